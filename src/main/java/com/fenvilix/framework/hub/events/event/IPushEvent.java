/*
 * Declares a push event whose typed payload is an Android Bundle, also marked as an
 * Events.IBackgroundEvent.
 */
package com.fenvilix.framework.hub.events.event;

import android.os.Bundle;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;

public interface IPushEvent extends ITypeEvent<Bundle>, Events.IBackgroundEvent
{}
