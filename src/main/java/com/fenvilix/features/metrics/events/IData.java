package com.fenvilix.features.metrics.events;

/**
 * A payload for the upload queue: it names, by class name, the web service (an IWebService)
 * that sends it.
 */
public interface IData {
    String getWebService();
}
