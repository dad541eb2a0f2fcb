/*
 * Base for features whose state is read from the settings adapter: each subclass names its
 * ConfigFeature, and enabled and hasState compare against the state getState returns for it, so
 * overriding getState changes both. initialise only calls initEnabled, which does nothing.
 */
package com.fenvilix.features.base;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.FeatureBase;

public abstract class ConfigFeatureBase extends FeatureBase
{
    public ConfigFeatureBase(Context applicationContext)
    {
        super(applicationContext);
    }

    public abstract ConfigFeature getConfigFeature();

    public boolean enabled() {
        return hasState(ConfigFeatureState.ENABLED);
    }

    public ConfigFeatureState getState(ConfigFeature feature) {
        return settingsAdapter.getFeatureState(feature);
    }

    public boolean hasState(ConfigFeatureState state)
    {
        return getState(getConfigFeature()) == state;
    }

    @Deprecated
    public void initEnabled() {
        return;
    }

    @Override
    public void initialise() {
        initEnabled();
    }
}
