/*
 * Declares a registered event that is both an IEvent and an Events.IBackgroundEvent.
 */
package com.fenvilix.framework.hub.events.event;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;

public interface IRegisteredEvent extends IEvent, Events.IBackgroundEvent
{}
