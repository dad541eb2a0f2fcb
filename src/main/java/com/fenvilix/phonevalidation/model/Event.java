package com.fenvilix.phonevalidation.model;

/**
 * A value posted through LiveData that is to be acted on once: after getContentIfNotHandled has
 * handed it out, later calls return null (for example when an observer is attached again).
 */
public class Event<T> {

    private final T content;
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }
}
