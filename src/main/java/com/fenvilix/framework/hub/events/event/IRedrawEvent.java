package com.fenvilix.framework.hub.events.event;

import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * Raised when the features' state changed and what shows them should be drawn again.
 */
public interface IRedrawEvent extends IEvent
{}
