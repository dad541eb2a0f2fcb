package com.fenvilix.core.multidevice.features.registration.services.events.interfaces;

import com.fenvilix.framework.hub.events.category.IEvent;

/**
 * Raised on a registration controller's bus when a step starts, so the progress bar is shown.
 */
public interface IProgressEvent extends IEvent {
}
