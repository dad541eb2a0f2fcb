/*
 * Applies the server-sent "DeviceGuide" component to DeviceGuideSettings, saving its enabled flag
 * and its DeviceGuideUrl property. If the map has no such key, the stored settings are left as
 * they were.
 */
package com.fenvilix.core.deviceguides;

import android.content.Context;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

public class DeviceGuideConfigEvent implements IConfigEvent {
	public static final String DEVICE_GUIDE = "DeviceGuide";

	@Override
	public void onEvent(Context context, Map<String, ComponentDTO> result) {
		if(result.containsKey(DEVICE_GUIDE)) {
			ComponentDTO component = result.get( DEVICE_GUIDE );

			DeviceGuideSettings deviceGuideSettings = new DeviceGuideSettings(context);
			deviceGuideSettings.setDeviceGuidesEnabled( component.isEnabled() );
			// The property must be a String or null, or the cast throws ClassCastException.
			// DeviceGuideContent later fills the {language_code} and {device_model} placeholders
			// in the URL read back from getGuidesUrl.
			deviceGuideSettings.setGuidesUrl( (String) component.getProperty( "DeviceGuideUrl" ) );
		}
	}
}
