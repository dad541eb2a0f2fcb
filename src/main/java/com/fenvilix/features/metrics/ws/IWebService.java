package com.fenvilix.features.metrics.ws;

import android.content.Context;

import com.fenvilix.features.metrics.database.model.UploadItem;

/**
 * A web service that sends one queued upload item; created by class name, so implementations
 * need a public no-argument constructor.
 */
public interface IWebService {
    /**
     * Sends the item; true when the server took it.
     */
    boolean exec(Context context, UploadItem item);

    /**
     * True when the item may only be sent over Wi-Fi.
     */
    boolean wifiOnly();
}
