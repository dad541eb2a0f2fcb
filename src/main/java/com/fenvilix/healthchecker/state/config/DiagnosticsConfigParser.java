/*
 * Applies the Diagnostics component of the remote config to DiagnosticsSettingsAdapter, where
 * three features (data uptime, battery minimum percentage and battery uptime) each get an enabled
 * flag and an integer cutoff. onEvent first stores all three flags through enabled(), then walks
 * the component's features and stores the cutoffs read from their properties. Only a null map is
 * ignored; an empty map, or one without Diagnostics, stores all three flags as false and leaves
 * the cutoffs as they were.
 */
package com.fenvilix.healthchecker.state.config;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.FeatureDTO;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.List;
import java.util.Map;

public class DiagnosticsConfigParser implements IConfigEvent {

    //remote configs
    private final static String COMPONENT_DIAGNOSTICS = "Diagnostics";  //component name
    private final static String COMPONENT_DATA_UPTIME = "DataUptime"; //feature name
    private final static String COMPONENT_MIN_PERCENTAGE = "BatteryMinPercentage";
    private final static String COMPONENT_BATTERY_UPTIME = "BatteryUptime";

    //--------------------------------------------------------------------------

    private boolean enabled(Map<String, ComponentDTO> components, String componentName, String featureName) {
        // A feature counts as enabled only when the Diagnostics component exists, has a feature
        // list and is enabled itself; the first exact, case-sensitive name match decides, and
        // anything else gives false.
        ComponentDTO component = components.get(componentName);
        if (component != null && component.getFeatureDTOs() != null && component.isEnabled()) {
            List<FeatureDTO> features = component.getFeatureDTOs();
            for (FeatureDTO feature : features) {
                // Logs under the ENABLED tag each feature checked until the match.
                Log.d("ENABLED", feature.getFeature() + " " + feature.isEnabled());
                if (feature.getFeature().equals(featureName)) {
                    return feature.isEnabled();
                }
            }
        }

        return false;
    }

    //--------------------------------------------------------------------------
    //Action

    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> components) {
        // Only null returns early; an empty map still runs the flag writes below, each storing
        // false.
        if (components == null) {
            return;
        }

        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

        // ---- Diagnostics ----
        boolean dataUptime = enabled(components, COMPONENT_DIAGNOSTICS, COMPONENT_DATA_UPTIME);
        // Example: a disabled Diagnostics component with an enabled DataUptime feature still
        // stores false here.
        settingsAdapter.setDataReadingCutoffEnabled(dataUptime);
        boolean batteryMinPercentage = enabled(components, COMPONENT_DIAGNOSTICS, COMPONENT_MIN_PERCENTAGE);
        settingsAdapter.setBatteryPercentageCutoffEnabled(batteryMinPercentage);
        boolean batteryUptime = enabled(components, COMPONENT_DIAGNOSTICS, COMPONENT_BATTERY_UPTIME);
        settingsAdapter.setBatteryUptimeCutoffEnabled(batteryUptime);

        // The cutoffs below are read whether or not the component or its features are enabled.
        ComponentDTO diagnostics = components.get(COMPONENT_DIAGNOSTICS);
        if (diagnostics == null) {
            return;
        }

        List<FeatureDTO> features = diagnostics.getFeatureDTOs();
        if (features != null) {
            for (FeatureDTO feature : features) {
                // Every cutoff value, BatteryMinPercentage included, comes from the "Time"
                // property. It must be a String holding an integer: "24" stores 24, while "2.5"
                // leaves that cutoff as it was.
                try {
                    // Names match ignoring case here, unlike enabled(). The else-if chain lets
                    // each feature set at most one cutoff, and a repeated feature name overwrites
                    // the earlier value.
                    if (feature.getFeature().equalsIgnoreCase(COMPONENT_DATA_UPTIME)) {
                        if (feature.getProperty("Time") != null) {
                            settingsAdapter.setDataReadingCutoff(Integer.parseInt((String) feature.getProperty("Time")));
                        }
                    } else if (feature.getFeature().equalsIgnoreCase(COMPONENT_MIN_PERCENTAGE)) {
                        if (feature.getProperty("Time") != null) {
                            settingsAdapter.setBatteryPercentageCutoff(Integer.parseInt((String) feature.getProperty("Time")));
                        }
                    } else if (feature.getFeature().equalsIgnoreCase(COMPONENT_BATTERY_UPTIME)) {
                        if (feature.getProperty("Time") != null) {
                            settingsAdapter.setBatteryUptimeCutoff(Integer.parseInt((String) feature.getProperty("Time")));
                        }
                    }
                } catch (NumberFormatException e) {
                    // The catch sits inside the loop, so one bad value skips only that feature's
                    // cutoff and the remaining features are still processed.
                    Log.w("DiagnosticsConfigParser", "Invalid cutoff for " + feature.getFeature() + ": " + feature.getProperty("Time"));
                }
            }
        }
    }
}
