package com.fenvilix.features.engagement.events.intefaces;

import android.os.Bundle;

import com.fenvilix.framework.hub.events.category.ITypeEvent;

/**
 * Carries a stored engagement Message (in the Bundle) to be shown; delivered on the main thread,
 * since showing it starts a notification or a screen.
 */
public interface IEngagementEvent extends ITypeEvent<Bundle> {
}
