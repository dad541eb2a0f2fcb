/*
 * Receives the remote config component map through IConfigEvent.onEvent and returns at once for a
 * null or empty map; otherwise it checks whether the Lease component is among the keys. It also
 * has a helper that reads a component's own enabled flag.
 */
package com.fenvilix.healthchecker.state.config;

import android.content.Context;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

public class LeaseConfigParser implements IConfigEvent {
    //remote configs
    private final static String COMPONENT_LEASE = "Lease"; //component name

    //--------------------------------------------------------------------------

    private boolean enabled(Map<String, ComponentDTO> components, String componentName) {
        // Reports the component's own enabled flag, with a component missing from the map read as
        // false; its features are not consulted.
        ComponentDTO component = components.get(componentName);
        if (component != null) {
            return component.isEnabled();
        } else {
            return false;
        }
    }

    //--------------------------------------------------------------------------
    //Action

    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> components) {
        // Null and empty maps both return before the Lease check.
        if (components == null || components.isEmpty()) {
            return;
        }

        // ---- Lease ----
        if (components.containsKey(COMPONENT_LEASE)) {
        }

    }
}
