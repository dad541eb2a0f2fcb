/*
 * Receives the remote config component map through IConfigEvent.onEvent, returns at once for a
 * null or empty map, and otherwise checks whether the FaultCheck component is among the keys.
 */
package com.fenvilix.healthchecker.state.config;

import android.content.Context;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

public class FaultCheckConfigParser implements IConfigEvent {
    //remote configs
    private final static String COMPONENT_FAULT_CHECK = "FaultCheck";

    //--------------------------------------------------------------------------
    //Action

    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> components) {

        // Null and empty maps are treated alike.
        if (components == null || components.isEmpty()) {
            return;
        }

        // ---- FaultCheck ----
        if (components.containsKey(COMPONENT_FAULT_CHECK)) {
        }
    }
}
