package com.fenvilix.features.metrics;

import android.content.Context;

import com.fenvilix.features.metrics.events.UploadEvent;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;

/**
 * Keeps one UploadEvent instance registered with the hub events while the feature is initialised.
 */
public class MetricsFeature extends FeatureBase {
    UploadEvent uploadEvent = new UploadEvent();

    public MetricsFeature(Context context) {
        super(context);
    }

    @Override
    public String getFeatureId() {
        return "Metrics";
    }

    @Override
    public void initialise() {
        Hub.getInstance(context).events().subscribe(uploadEvent);
    }

    @Override
    public void shutDown() {
        // Removes the same instance that initialise subscribed.
        Hub.getInstance(context).events().unSubscribe(uploadEvent);
    }
}
