/*
 * Applies the remote config component map to DiagnosticsSettingsAdapter for device-health options.
 * onEvent resolves each option through one of two enabled() overloads, either a component's own
 * flag or a named feature inside the DeviceHealth component. It writes every result to the
 * settings, so an option missing from a non-empty map is stored as false. After the flags it walks
 * the DeviceHealth features again and passes each crack-detection feature to
 * setCrackThresholdValue, which parses its Percentage property into the stored threshold.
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

public class DeviceHealthConfigParser implements IConfigEvent {
    /**
     * Key of the component whose features hold the FEATURE_ names below; DialCallCentre and
     * ChatBot are read only by their component-level flag.
     */
    private final static String COMPONENT_DEVICE_HEALTH = "DeviceHealth";
    private final static String COMPONENT_DIAL_CALL_CENTRE = "DialCallCentre";
    private final static String COMPONENT_CHATBOT = "ChatBot";

    /**
     * Feature names compared with FeatureDTO.getFeature(): enabled() compares them
     * case-sensitively, while the threshold loop in onEvent ignores case.
     */
    private final static String FEATURE_TRADE = "Diagnostics_TradeIn";
    private final static String FEATURE_MIRROR_TEST = "Mirror";
    private final static String FEATURE_BUDDY = "Buddy";
    private final static String FEATURE_CRACK_DETECTION = "Crack_detection_threshold";
    private final static String FEATURE_PIN = "Pin";
    private final static String FEATURE_PID_REQUIRED = "pid_needed";

    private static final String TAG = "DeviceHealthConfigParse";

    //--------------------------------------------------------------------------

    private boolean enabled(Map<String, ComponentDTO> components, String componentName) {
        // Only the component-level flag counts here; its features are not examined, and a
        // component absent from the map reads as false.
        ComponentDTO component = components.get(componentName);
        if (component != null) {
            return component.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * Three conditions must hold before any feature is searched: the component exists, has a
     * feature list and is itself enabled, so a disabled component turns every one of its features
     * off. The first feature whose name matches exactly decides the result, later duplicates are
     * ignored, and no match gives false.
     */
    private boolean enabled(Map<String, ComponentDTO> components, String componentName, String featureName) {
        ComponentDTO component = components.get(componentName);
        if (component != null && component.getFeatureDTOs() != null && component.isEnabled()) {
            List<FeatureDTO> features = component.getFeatureDTOs();
            for (FeatureDTO feature : features) {
                // Logs every feature examined, up to and including the match.
                Log.d(TAG, feature.getFeature() + " " + feature.isEnabled());
                if (feature.getFeature().equals(featureName)) {
                    return feature.isEnabled();
                }
            }
        }

        return false;
    }

    private void setCrackThresholdValue(Context context, FeatureDTO feature) {
        // Without properties, or with a missing or non-numeric "Percentage", the stored threshold
        // is left as it was, e.g. "12.5" stores 12.5f.
        if (!feature.hasProperties()) return;
        String percentage = (String) feature.getProperty("Percentage");
        if (percentage == null) return;
        // Builds its own adapter from the context instead of reusing the one created in onEvent.
        DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
        try {
            adapter.setThresholdValue(Float.valueOf(percentage));
        } catch (NumberFormatException e) {
            Log.w(TAG, "Invalid crack threshold percentage: " + percentage);
        }
    }

    //--------------------------------------------------------------------------
    //Action

    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> components) {
        // A null or empty map leaves all stored settings unchanged, whereas a non-empty map
        // lacking these components resets every flag below to false.
        if (components == null || components.isEmpty()) {
            return;
        }

        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

        // ---- DialCallCentre ----
        boolean dialCallCentreEnabled = enabled(components, COMPONENT_DIAL_CALL_CENTRE);
        // Example: a map holding only DeviceHealth makes dialCallCentreEnabled false, and that
        // false is written to the settings.
        settingsAdapter.setDialCallCentreEnabled(dialCallCentreEnabled);

        // ---- ChatBot ----
        boolean chatBotEnabled = enabled(components, COMPONENT_CHATBOT);
        settingsAdapter.setChatBotEnabled(chatBotEnabled);

        // ---- Trade ----
        boolean tradeEnabled = enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_TRADE);
        settingsAdapter.setTradeEnabled(tradeEnabled);

        // ---- Mirror ----
        boolean mirrorTestEnabled = enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_MIRROR_TEST);
        settingsAdapter.setMirrorTestEnabled(mirrorTestEnabled);

        // ---- Buddy ----
        boolean buddyEnabled = enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_BUDDY);
        settingsAdapter.setBuddyEnabled(buddyEnabled);

        // ---- CrackDetection ----
        boolean crackDetection = enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_CRACK_DETECTION);
        // Only the enabled flag is stored here; the numeric threshold is written further down and
        // does not depend on this flag.
        settingsAdapter.setCrackThresholdEnabled(crackDetection);

        // ---- Pin ----
        boolean pinCheckEnabled = enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_PIN);
        settingsAdapter.setPinCheckEnabled(pinCheckEnabled);

        // ---- ProviderID ----
        boolean requirePID = enabled(components, COMPONENT_DEVICE_HEALTH, FEATURE_PID_REQUIRED);
        settingsAdapter.setProviderIdEnabled(requirePID);
        // The threshold pass needs a DeviceHealth entry; without it the stored threshold keeps its
        // previous value.
        if (!components.containsKey(COMPONENT_DEVICE_HEALTH)) {
            return;
        }

        List<FeatureDTO> features = components.get(COMPONENT_DEVICE_HEALTH).getFeatureDTOs();
        if (features != null) {
            for (FeatureDTO feature : features) {
                // Matching ignores case, so a feature named "crack_detection_threshold" still has
                // its Percentage stored even though enabled() would not match it. Duplicates are
                // each processed, leaving the last valid value stored, and this runs even when the
                // component or feature is disabled.
                if (feature.getFeature().equalsIgnoreCase(FEATURE_CRACK_DETECTION)) {
                    setCrackThresholdValue(context, feature);
                }
            }
        }
    }
}
