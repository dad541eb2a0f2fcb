/*
 * Wraps one shared Events hub for the cosmetic questions flow: callers fetch the process-wide
 * instance, chain subscribe, unsubscribe and clear calls on it, and call raiseAnswerUpdatedEvent
 * to raise the IAnswerUpdatedEvent type through that hub.
 */
package com.fenvilix.insurance.cosmetic.questions;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;

public class QuestionEvents {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    public static volatile QuestionEvents instance;
    public final Events events;

    public QuestionEvents(Context context) {
        events = new Events(context);
    }

    public static QuestionEvents getInstance(Context context) {
        if (instance == null) {
            synchronized (QuestionEvents.class) {
                if (instance == null) {
                    // Stores the application context, so the shared instance does not keep the
                    // caller's context alive.
                    instance = new QuestionEvents(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public QuestionEvents subscribe(Events.IEventType eventType) {
        events.subscribe(eventType);
        return this;
    }

    public QuestionEvents unsubscribe(Class<? extends Events.IEventType> eventType) {
        events.unSubscribe(eventType);
        return this;
    }

    public QuestionEvents clearEvents() {
        events.clear();
        return this;
    }

    public void raiseAnswerUpdatedEvent() {
        events.raiseEvent(IAnswerUpdatedEvent.class);
    }

    public interface IAnswerUpdatedEvent extends IEvent {
    }
}
