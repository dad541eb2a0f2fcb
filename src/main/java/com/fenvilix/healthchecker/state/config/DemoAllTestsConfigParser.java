/*
 * Receives the remote config component map through IConfigEvent.onEvent and returns straight away
 * when the map is null or empty; otherwise it checks whether the diagnostics_lib_demo component is
 * among the keys.
 */
package com.fenvilix.healthchecker.state.config;

import android.content.Context;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

public class DemoAllTestsConfigParser implements IConfigEvent {
    //remote configs
    private final static String COMPONENT_DEMO_ALL_TESTS = "diagnostics_lib_demo";


    //--------------------------------------------------------------------------
    //Action

    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> components) {

        // A null map and an empty map are handled alike.
        if (components == null || components.isEmpty()) {
            return;
        }

        // ---- diagnostics_lib_demo ----
        if (components.containsKey(COMPONENT_DEMO_ALL_TESTS)) {
        }

    }

}
