package com.fenvilix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;


import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.start.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsFromTheManifestAndTheHubHoldsItsFeatures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof Application);

        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        assertTrue(controller.get().isFinishing());

        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        List<String> named = new ArrayList<>();
        for (String key : info.metaData.keySet()) {
            if (key.toLowerCase().startsWith("feature"))
                named.add(info.metaData.getString(key));
        }
        List<String> loaded = new ArrayList<>();
        for (FeatureCollection.FeatureEntry entry : FeatureCollection.getInstance(context).entries)
            loaded.add(entry.feature.getClass().getName());
        assertEquals(named.size(), loaded.size());
        assertTrue(loaded.containsAll(named));
    }
}
