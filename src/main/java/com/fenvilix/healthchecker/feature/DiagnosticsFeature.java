/*
 * Connects diagnostics to hub events and opens the web diagnostics screen. `initialise` stops any
 * running timers and subscribes a config parser plus an activation listener. On activation, that
 * listener launches the web tests when the `launch_web_tests` resource is true. `launchWebTests`
 * runs the webview play only when the hub reports the app as activated. `shutDown` removes these
 * subscriptions.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.config.DiagnosticsConfigParser;
import com.fenvilix.healthchecker.utils.TimerConfiguration;
import com.fenvilix.healthchecker.webview.WebviewFlow;

import jaltaria.diagnostics2.DiagnosticNotifier;

/**
 * Diagnostics Feature
 * -- launches the web diagnostics screen
 * <p>
 */
public class DiagnosticsFeature extends ConfigFeatureBase {
    private static final long serialVersionUID = 6941041117599989718L;
    private static final String TAG = "DiagnosticsFeature";
    public static String ID = ConfigFeature.Diagnostics.toString();

    public DiagnosticsFeature(Context context) {
        super(context);
    }

    /**
     * Kept in a field so the same instance can be passed to `unSubscribe` in `shutDown`.
     */
    protected IActivationEvent activationEvent = ctx -> {
        if (ctx.getResources().getBoolean(R.bool.launch_web_tests)) {
            Log.d(TAG, "launchWebTests()");
            launchWebTests();
        }
    };

    @Override
    public void initialise() {
        // make sure that any timers have been stopped
        TimerConfiguration timerConfiguration = new TimerConfiguration(this.context);
        // Timers are stopped before the diagnostics listeners are subscribed.
        timerConfiguration.stopTimers();
        //Listen for diagnostics configurations
        Hub.getInstance(this.context).events().subscribe(new DiagnosticsConfigParser());
        Hub.getInstance(this.context).events().subscribe(activationEvent);
    }

    @Override
    public String getFeatureId() { return ID; }

    @Override
    public ConfigFeature getConfigFeature() {
        return ConfigFeature.Diagnostics;
    }

    @Override
    public void shutDown() {
        // The notifier and parser are removed by class; the activation listener is removed by its
        // instance.
        Hub.getInstance(this.context).events()
                .unSubscribe(DiagnosticNotifier.class)
                .unSubscribe(DiagnosticsConfigParser.class);
        Hub.getInstance(this.context).events().unSubscribe(activationEvent);
    }

    public void launchWebTests(){
        // When not activated, this only logs and shows nothing.
        if (Hub.getInstance(this.context).isActivated()) {
            Log.d(TAG, "Diagnostics Feature is Activated");
            PlayBuilder builder = new PlayBuilder();
            WebviewFlow webLoad = new WebviewFlow();
            builder.play(webLoad.getPlay(this.context));
            PlayerActivity.run(this.context, builder.build());
        } else {
            Log.d(TAG, "Diagnostics Feature is not Activated");
        }
    }
}
