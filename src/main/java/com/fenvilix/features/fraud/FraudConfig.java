package com.fenvilix.features.fraud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvilix.features.location.utils.SignalFlareTimer;
import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.FeatureDTO;

import java.util.List;
import java.util.Map;

/**
 * setup of the features from the boot strapper configuration
 */
public class FraudConfig implements IConfigEvent {

    public static final String FRAUD_FEATURE_ID = "Fraud";
    public static final String SIGNAL_FLARE_FEATURE_ID = "SignalFlare";

    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> params) {

        // If no parameters were passed
        if (params == null || params.isEmpty())
            return;

        // Look for features supported for this feature Id, if not found, get out of here
        if (!params.containsKey(FRAUD_FEATURE_ID))
            return;

        // Look for the Fraud features
        final ComponentDTO component = params.get(FRAUD_FEATURE_ID);
        // Once the key is present, the component is assumed non-null.
        List<FeatureDTO> features = component.getFeatureDTOs();

        if (features != null) {

            // Feature names are compared case-insensitively, and the loop stops at the first
            // match.
            for (FeatureDTO feature : features) {

                // Only the first signal flare feature is applied
                if (feature.getFeature().equalsIgnoreCase(SIGNAL_FLARE_FEATURE_ID)) {

                    //save the settings
                    saveSignalFlareLowLevel(context, feature);

                    // The low level is saved even when the feature is disabled. Only the timer
                    // start depends on the enabled flag.
                    if (feature.isEnabled())
                        SignalFlareTimer.start(context, FraudFeature.SIGNAL_FLARE_INTERVAL);

                    return;
                }
            }
        }
    }

    /**
     * Stores the "lowLevel" property under "signalFlareLowLevel" in "SuperheroPrefsFile". Missing
     * properties or an empty value leave any stored value unchanged.
     */
    public final void saveSignalFlareLowLevel(Context context, FeatureDTO feature) {

        if (!feature.hasProperties())
            return;

        SharedPreferences.Editor editor = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE).edit();

        // The cast assumes the property is a String. Any other type throws ClassCastException.
        String value = (String) feature.getProperty("lowLevel");

        if (TextUtils.isEmpty(value))
            return;

        editor.putString("signalFlareLowLevel", value).apply();
    }
}
