package com.fenvilix.framework.hub.events.category;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;

/**
 * An event with a typed payload and whether the work it reports completed.
 */
public interface ITypeCompleteEvent<T> extends Events.IEventType {
    void onEvent(Context context, T data, boolean complete);
}
