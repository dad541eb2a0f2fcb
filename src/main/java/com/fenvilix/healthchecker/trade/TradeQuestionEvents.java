package com.fenvilix.healthchecker.trade;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * A process-wide holder for trade question events, built on one Events instance.
 */
public class TradeQuestionEvents {

    /**
     * volatile together with the synchronized re-check in getInstance ensures only one instance is
     * created across threads.
     */
    public static volatile TradeQuestionEvents instance;
    public final Events events; // events instance, which manages and hosts every event subscribed to an Android context


    /**
     * Base constructor for this helper class
     *
     * @param context - android context
     */
    public TradeQuestionEvents(Context context) {
        this.events = new Events(context);
    }

    /**
     * Singleton instance creator
     *
     * @param context - android context
     * @return - the instance of this class
     */
    public static TradeQuestionEvents getInstance(Context context) {
        if (null == instance) {
            synchronized (TradeQuestionEvents.class) {
                if (null == instance) {
                    // The application context of the first caller is handed to Events and kept
                    // for the life of the singleton. Later calls ignore their context.
                    instance = new TradeQuestionEvents(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * raises event for {@link IAnswerUpdatedEvent}
     */
    public void raiseAnswerUpdated() {
        // Notifies every subscriber of IAnswerUpdatedEvent registered on this instance's events.
        this.events.raiseEvent(IAnswerUpdatedEvent.class);
    }

    /**
     * subscribes to event passed to this method
     *
     * @param event - event object, of type {@link Events.IEventType}
     * @return - the instance of this class, to allow for chaining
     */
    public TradeQuestionEvents subscribe(Events.IEventType event) {
        this.events.subscribe(event);
        return this;
    }

    /**
     * un-subscribes from event passed to this method
     *
     * @param event - un-subscribe from this event, of type {@link Events.IEventType}
     * @return - the instance of this class, to allow chaining
     */
    public TradeQuestionEvents unsubscribe(Class<? extends Events.IEventType> event) {
        this.events.unSubscribe(event);
        return this;
    }

    /**
     * clears all subscriptions from this instance
     *
     * @return - the instance of this class, to allow chaining
     */
    public TradeQuestionEvents clearSubscriptions() {
        this.events.clear();
        return this;
    }

    /**
     * Event to notify all observers of an answer update
     */
    public interface IAnswerUpdatedEvent extends IEvent {

    }
}
