/*
 * Registers FraudConfig for hub config events while the feature runs, so signal flare settings
 * from configuration are saved and its timer started. Shutdown unsubscribes it and cancels the
 * signal flare alarms.
 */
package com.fenvilix.features.fraud;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.features.location.utils.SignalFlareTimer;
import com.fenvilix.framework.hub.Hub;

public class FraudFeature extends ConfigFeatureBase {

    /**
     * Interval that FraudConfig passes to SignalFlareTimer.start when the signal flare feature is
     * enabled.
     */
    public static int SIGNAL_FLARE_INTERVAL = 20;

    public FraudFeature(Context context) {
        super(context);
    }

    @Override
    public String getFeatureId() {
        return "Fraud";
    }

    @Override
    public ConfigFeature getConfigFeature() {
        return ConfigFeature.Fraud;
    }

    @Override
    public void initialise() {

        Hub.getInstance(context).events().subscribe(new FraudConfig());
    }

    @Override
    public void shutDown() {
        Log.d("FraudFeature", "Shutdown");
        Hub.getInstance(context).events().unSubscribe(FraudConfig.class);

        // Cancel the alarms
        SignalFlareTimer.cancel(context);
    }
}
