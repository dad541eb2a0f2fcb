/*
 * Reports whether more than FEATURE_COUNT_MINIMUM features are configured. With the value 1, two
 * or more features give true, and one or none give false.
 */
package com.fenvilix.insurance.scenes;

import android.content.Context;

import com.fenvilix.framework.hub.FeatureCollection;

public class SceneHelper {

    public static int FEATURE_COUNT_MINIMUM = 1;

    public static boolean hasMoreThanOneFeature(Context context) {
        return FeatureCollection.getInstance(context).getAllConfigFeatures().size() > FEATURE_COUNT_MINIMUM;
    }

}
