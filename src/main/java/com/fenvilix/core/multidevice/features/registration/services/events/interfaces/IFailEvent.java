package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IDataEvent;

/**
 * Raised on a registration controller's bus when a step fails; the payload is the message to show.
 */
public interface IFailEvent extends IDataEvent {
}
