package com.fenvilix.healthchecker.faultcheck.webservices.events;

import com.fenvilix.framework.hub.events.category.ITypeEvent;

/**
 * Raised on the fault-check services bus when a request fails; the payload is the message shown.
 */
public interface IServiceFailEvent extends ITypeEvent<String> {
}
