package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * Raised on a registration controller's bus when a step is done and the player moves to its next part.
 */
public interface IContinueEvent extends IEvent {
}
