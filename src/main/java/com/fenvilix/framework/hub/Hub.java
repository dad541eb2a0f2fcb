/*
 * Central entry point that owns the executors, the events object and the feature collection, and
 * routes requests by feature id to the matching enabled feature. getInstance creates one shared
 * Hub, runs init to build these parts in order and start the enabled features, then publishes it.
 * Each activation call uses a new Activate built from the stored context.
 */
package com.fenvilix.framework.hub;

import android.content.Context;

import com.fenvilix.common.licensing.Activate;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.IEvents;
import com.fenvilix.framework.hub.executors.InhanceExecutors;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.hub.interfaces.IHub;
import com.fenvilix.framework.hub.interfaces.IScene;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.Arrays;
import java.util.List;

public class Hub implements IHub {

    public static volatile IHub instance;
    public static final Object lock = new Object();
    /**
     * Set only while init runs inside getInstance, so a nested getInstance on the same thread gets
     * the hub under construction instead of creating a second one.
     */
    private static Hub creating;

    public static volatile ISettings settings;
    public Context context;
    public Events events;
    public FeatureCollection features;
    public InhanceExecutors executors;

    /**
     * constructor
     *
     * @param context application context.
     */
    public Hub(Context context) {
        this.context = context;
    }

    /**
     * provides the hub singleton.
     *
     * @param context application context.
     * @return hub
     */
    public static Hub getInstance(Context context) {
        // Other threads block on the lock until init finishes. If init throws, creating is cleared
        // and instance stays null, so the next call starts over.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    if (creating != null) {
                        return creating;
                    }
                    Hub hub = new Hub(context.getApplicationContext());
                    creating = hub;
                    try {
                        hub.init();
                    } finally {
                        creating = null;
                    }
                    instance = hub;
                }
            }
        }
        return (Hub) instance;
    }

    /**
     * provides settings interface.
     *
     * @param context application context.
     * @return settings
     */
    public static ISettings getSettings(Context context) {
        // Created on the first call from that call's context and reused afterwards, so a context
        // passed later is ignored.
        if(settings == null) {
            settings = new SettingsAdapter(context);
        }
        return settings;
    }


    /**
     * initialize the hub.
     */
    public final void init() {
        // Order matters here: features must be set before initialise, which starts the enabled
        // features through FeatureCollection.initialise.
        executors = new InhanceExecutors();
        events = new Events(context);
        features = FeatureCollection.getInstance(context);
        initialise();
    }

    @Override
    public void activate(String pinNumber) {
        Activate activate = new Activate(context);
        activate.activate(pinNumber);
    }

    @Override
    public void activateApiKey(String apiKey) {
        Activate activate = new Activate(context);
        activate.activateApiKey(apiKey);
    }

    @Override
    public IEvents events() {
        return events;
    }

    @Override
    public boolean isFeatureEnabled(String featureId) {
        return false;
    }

    @Override
    public boolean exec(String featureId, String name, Object parameter) {
        // Only enabled features are found, so an unknown or disabled id returns false.
        IFeature feature = features.getFeature(featureId);
        if(feature != null) {
            return feature.exec(name, parameter);
        }
        return false;
    }

    @Override
    public InhanceExecutors executors() {
        return executors;
    }

    @Override
    public UserPermission[] getFeaturePermissions(String featureId) {
        List<IFeature> features = this.features.getFeatures();
        for (IFeature feature : features) {
            if (feature.getFeatureId().equalsIgnoreCase(featureId)) {
                return feature.getUserPermissions();
            }
        }
        // Returns an empty array, not null, when no enabled feature has this id.
        return new UserPermission[]{};
    }

    @Override
    public String getFeatureStatus(String featureId) {
        // Lists enabled features only. For example, with two enabled features the text starts
        // "Feature Count: 2" and has one line per feature. The line whose id matches, ignoring
        // case, is wrapped in asterisks.
        StringBuilder status = new StringBuilder();
        List<IFeature> features = this.features.getFeatures();

        status.append("Feature Count: " + features.size() + "\n");

        for (IFeature feature : features) {
            if (feature.getFeatureId().equalsIgnoreCase(featureId)) {
                status.append("*FeatureID: " + feature.getFeatureId() + " name: " + feature.getName() +
                        " enabled: " + feature.enabled() + "*\n");
            } else {
                status.append("FeatureID: " + feature.getFeatureId() + " name: " + feature.getName() +
                        " enabled: " + feature.enabled() + "\n");
            }
        }
        return status.toString();
    }

    @Override
    public Play getScene(String featureId, String sceneName) {
        // The feature is reached through its IScene side. The result is null when no enabled
        // feature has this id.
        IScene scene = features.getFeature(featureId);
        if(scene == null) {
            return null;
        }
        return scene.getScene(sceneName);
    }

    @Override
    public void goHome() {
        // Routes to the enabled feature whose id is "Home", ignoring case.
        launch("Home");
    }

    @Override
    public IHub initialise() {
        features.initialise();
        return this;
    }

    @Override
    public boolean isActivated() {
        Activate activate = new Activate(context);
        return activate.isActivated();
    }

    @Override
    public boolean launch(String... parameters) {
        // At least one argument is required, and the first is the feature id. For example,
        // launch("Sms", "a", "b") calls launch("a", "b") on Sms, while a lone id calls launch()
        // with no arguments.
        String featureId = parameters[0];
        IFeature feature = features.getFeature(featureId);

        if(feature != null) {
            if(parameters.length > 1) {
                String[] params = Arrays.copyOfRange(parameters, 1, parameters.length);
                return feature.launch(params);
            } else {
                return feature.launch();
            }
        }
        return false;
    }

    @Override
    public IHub setScene(String featureId, String sceneName, IPlay scene) {
        features.setScene(featureId, sceneName, scene);
        return this;
    }
}
