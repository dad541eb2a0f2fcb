package com.fenvilix.framework.hub.events;

/**
 * The Hub's event bus as its users see it: listeners subscribe by the event interface they
 * implement, and raising an event type notifies them with the given arguments.
 */
public interface IEvents {
    boolean hasEvent(Class<? extends Events.IEventType> event);

    IEvents raiseEvent(Class<? extends Events.IEventType> event, Object... args);

    <V extends Events.IEventType> IEvents subscribe(V listener);

    <V extends Events.IEventType> IEvents unSubscribe(V listener);

    IEvents unSubscribe(Class<? extends Events.IEventType> eventCls);
}
