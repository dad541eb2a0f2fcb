/*
 * Handles configuration events carrying a component map keyed by name; a null or empty map is
 * ignored, and no state is kept between events.
 */
package jaltaria.config;

import android.content.Context;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

public class RecommendationConfigListener implements IConfigEvent {

    public static final String RECOMMENDATIONS_KEY = "Recommendations";

    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> componentDTOMap) {
        if (null != componentDTOMap && !componentDTOMap.isEmpty()) {
            // result is not used
            componentDTOMap.containsKey(RECOMMENDATIONS_KEY);
        }
    }
}
