package com.fenvilix.framework.hub.events.category;

import android.content.Context;

import com.fenvilix.framework.hub.events.Events;

/**
 * An event whose payload is a string.
 */
public interface IDataEvent extends Events.IEventType {
    void onEvent(Context context, String data);
}
