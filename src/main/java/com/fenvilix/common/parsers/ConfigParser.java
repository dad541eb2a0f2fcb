/*
 * Applies a remote configuration's component list to local settings and then notifies the rest of
 * the app. parse calls processConfig, which stores each recognised component's feature state and
 * upsell URL through the settings adapter built in the constructor. The component named General
 * also goes to applyComponentSettings for its PIN and location values. After a non-empty list,
 * processConfig records the settings timestamp, initialises the Hub and raises a redraw event.
 * parse then raises a config event with the components keyed by name and reports the outcome to an
 * optional task handler.
 */
package com.fenvilix.common.parsers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.FeatureDTO;

import java.util.HashMap;
import java.util.List;

public class ConfigParser
{
    public static final String TAG = "ConfigParser";

    // Component
    public static final String COMPONENT_GENERAL = "General";
    /**
     * Compared case-insensitively with the insurance_flow string resource to decide whether
     * PreSalesInsurance is remapped.
     */
    public static final String PRE_SALES_FLOW = "pre_sales";

    public Context _context;
    public ISettings settings;

    public ConfigParser(Context context)
    {
        this._context = context;
        // processConfig writes feature states through this adapter, while applyComponentSettings
        // writes PIN and location through Hub.getSettings instead.
        this.settings = new SettingsAdapter(context);
    }

    public final boolean processConfig(ConfigDTO config)
    {
        List<ComponentDTO> componentDTOs = config.getComponentDTOs();
        // An empty list leaves settings, the timestamp and events untouched and returns false.
        if(componentDTOs.isEmpty())
        {
            return false;
        }

        for(ComponentDTO componentDTO : componentDTOs)
        {
            final String name = componentDTO.getName();

            // This check and the next are independent, so a General component is also stored as a
            // feature if ConfigFeature recognises its name.
            if (name.equalsIgnoreCase(COMPONENT_GENERAL))
            {
                applyComponentSettings(componentDTO);
            }
            if(ConfigFeature.exists(name))
            {
                try
                {
                    // If valueOf throws for this name, the catch below logs it and skips only this
                    // component; the loop goes on.
                    ConfigFeature component = ConfigFeature.valueOf(componentDTO.getName());

                    // An enabled PreSalesInsurance is treated as Insurance when the insurance flow is pre_sales
                    if (componentDTO.isEnabled() &&
                            name.equalsIgnoreCase(ConfigFeature.PreSalesInsurance.name()) &&
                            _context.getResources().getString(R.string.insurance_flow).equalsIgnoreCase(PRE_SALES_FLOW)) {
                        component = ConfigFeature.Insurance;
                    }

                    // Enabled outranks upsell; for example, enabled false with upsell true gives
                    // AVAILABLE, and both false gives DISABLED.
                    if (componentDTO.isEnabled()) {
                        settings.setFeatureState(component, ConfigFeatureState.ENABLED);
                    } else if (componentDTO.isUpsellAvailable()) {
                        settings.setFeatureState(component, ConfigFeatureState.AVAILABLE);
                    } else {
                        settings.setFeatureState(component, ConfigFeatureState.DISABLED);
                    }
                    // The upsell URL is stored for every recognised component whatever its state,
                    // under the possibly remapped feature.
                    settings.setUpsellUrl(component, componentDTO.getUpsellUrl());
                }
                catch(Exception e)
                {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }
        }

        // Written after the whole loop, even if some components threw and were skipped.
        new PingTimeStamps(_context).setSettingsTimestamp(System.currentTimeMillis());
        Hub.getInstance(_context).initialise();
        // Raised only after the Hub is initialised, so listeners see the new settings.
        Hub.getInstance(_context).events().raiseEvent(IRedrawEvent.class);

        return true;
    }

    public void parse( ConfigDTO config )
    {
        parse(config, null);
    }

    public void parse( ConfigDTO config, ITaskHandler taskHandler )
    {
        if (!processConfig(config)){
            if (taskHandler != null){
                taskHandler.fail();
            }
            return;
        }
        // Keyed by component name, so a later component with a duplicate name overwrites an
        // earlier one.
        HashMap<String, ComponentDTO> componentDTOs = new HashMap<String, ComponentDTO>();
        for(ComponentDTO componentDTO : config.getComponentDTOs()) {
            componentDTOs.put(componentDTO.getName(), componentDTO);
        }
        // Raised after the redraw event from processConfig.
        Hub.getInstance(_context).events().raiseEvent(IConfigEvent.class, componentDTOs);

        // The handler is told of success only when processConfig returned true; an empty config
        // tells it of failure.
        if (taskHandler != null){
            taskHandler.succeed();
        }

    }

    /**
     * Reads the General component's features and updates the stored PIN and the location
     * agreement.
     */
    public final void applyComponentSettings(ComponentDTO componentDTO)
    {
        ISettings settings = Hub.getSettings(_context);
        List<FeatureDTO> features = componentDTO.getFeatureDTOs();
        try
        {
            for(FeatureDTO featureDTO : features)
            {
                // The PIN changes only when the code property is non-empty and differs from the
                // stored PIN, and only then is it marked acknowledged.
                if (featureDTO.getFeature().equalsIgnoreCase("Pin") && featureDTO.hasProperties())
                {
                    String code = (String) featureDTO.getProperties().get("code");
                    if(!TextUtils.isEmpty(code) && !settings.getPin().contentEquals(code))
                    {
                        settings.setPin(code);
                        settings.setPinAcknowledged(true);
                    }
                } else if (featureDTO.getFeature().equalsIgnoreCase("Location")) {
                    // Location counts as agreed only when the feature is both enabled and on;
                    // either flag false stores false.
                    settings.setLocationAgreed(featureDTO.isEnabled() && featureDTO.isFeatureOn());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
