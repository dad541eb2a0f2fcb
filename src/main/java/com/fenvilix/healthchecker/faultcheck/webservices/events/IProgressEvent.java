package com.fenvilix.healthchecker.faultcheck.webservices.events;

import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * Raised on the fault-check services bus when a request starts, so the progress bar is shown.
 */
public interface IProgressEvent extends IEvent {
}
