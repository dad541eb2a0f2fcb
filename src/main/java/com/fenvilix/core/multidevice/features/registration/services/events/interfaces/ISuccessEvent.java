package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * Raised on a registration controller's bus when its chain of steps has succeeded.
 */
public interface ISuccessEvent extends IEvent {
}
