/*
 * Keeps one shared Events object per process so callers can subscribe handlers, unsubscribe them
 * by type, clear them, and raise an answer-updated event keyed by the IAnswerUpdatedEvent
 * interface. The subscribe, unsubscribe and clear methods return this, so calls can be chained.
 */
package com.fenvilix.validation;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;

public class QuestionEvents
{
    public final Events events;

    public QuestionEvents(Context context)
    {
        events = new Events(context);
    }

    /**
     * volatile makes sure a thread passing the unsynchronized first check never sees a half-built
     * instance.
     */
    public static volatile QuestionEvents instance;
    public static QuestionEvents getInstance(final Context context)
    {
        if (QuestionEvents.instance == null)
        {
            synchronized (QuestionEvents.class)
            {
                if (QuestionEvents.instance == null)
                {
                    // Only the first caller's context is used, and only its application context is
                    // kept; contexts passed on later calls are ignored.
                    QuestionEvents.instance = new QuestionEvents(context.getApplicationContext());
                }
            }
        }

        return QuestionEvents.instance;
    }

    public QuestionEvents subscribe(final Events.IEventType eventType)
    {
        events.subscribe(eventType);
        return this;
    }

    public QuestionEvents unsubscribe(final Class<? extends Events.IEventType> eventType)
    {
        events.unSubscribe(eventType);
        return this;
    }

    public QuestionEvents clearEvents()
    {
        events.clear();
        return this;
    }

    public interface IAnswerUpdatedEvent extends IEvent {}

    public void raiseAnswerUpdatedEvent()
    {
        events.raiseEvent(IAnswerUpdatedEvent.class);
    }
}
