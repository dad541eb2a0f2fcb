/*
 * Home feature that registers upsell cards and the dashboard scene at initialisation, picks what
 * to open at launch, and builds the side drawer. launch sets the Home registration checkpoint,
 * then tries these in order: a single configured feature; a priority feature whose stored
 * default_launched flag is false, when the fault-check providers resource is on; a priority
 * feature on first launch; and finally the dashboard. The default_launched flag in
 * SuperheroPrefsFile carries that state between launches. Here getPriorityLaunchFeature returns
 * null, so only the single-feature and dashboard paths run unless a subclass overrides it.
 */
package com.fenvilix.core.multidevice.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.cards.upsell.UpsellCardProvider;
import com.fenvilix.common.help.HelpContent;
import com.fenvilix.common.settings.SettingsHelper;
import com.fenvilix.core.AppCenterUtils;
import com.fenvilix.core.R;
import com.fenvilix.core.deviceguides.DeviceGuideConfigEvent;
import com.fenvilix.core.deviceguides.DeviceGuideContent;
import com.fenvilix.core.deviceguides.DeviceGuideSettings;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.upsell.RegisterCard;
import com.fenvilix.core.multidevice.features.upsell.UpsellCard;
import com.fenvilix.core.multidevice.player.plays.MyDashBoard;
import com.fenvilix.features.base.HomeFeatureBase;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.utils.RootedCheck;

import java.util.List;

public class MultiDeviceHomeFeature extends HomeFeatureBase {

    private String TAG = "multidevicehome";

    public MultiDeviceHomeFeature(Context context) {
        super(context);
    }

    @Override
    public void initialise() {
        super.initialise();

        UpsellCardProvider.put(UpsellCardProvider.UpsellCardType.UPSELL_CARD, new UpsellCard());
        UpsellCardProvider.put(UpsellCardProvider.UpsellCardType.REGISTER_CARD, new RegisterCard());
        // The PIN card slot is explicitly set to null rather than left unset.
        UpsellCardProvider.put(UpsellCardProvider.UpsellCardType.PIN_CARD, null);


        // launch later reads this scene back under the same name to run the dashboard.
        setScene(SCENE_DASHBOARD, MyDashBoard.get());

        SharedPreferences preferences = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        // grouped dashboard is set to false only when the file has no grouped_dashboard key, so an
        // existing stored value of either kind is kept.
        if (!preferences.contains("grouped_dashboard")) {
            settingsAdapter.setGroupedDashboard(false);
        }
        if (AppCenterUtils.isAppCenterOrDebugBuild(context)) {
            ServiceGenerator.setDebug(true);
        }

        // Subscribe to device guide configuration changes
        Hub.getInstance(context).events().subscribe(new DeviceGuideConfigEvent());
    }

    @Override
    public boolean launch(String... args) {
        RegistrationFlow.get(context).setState(RegistrationFlow.CheckPoint.Home);

        final SharedPreferences preferences = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);

        // Exactly one configured feature is opened directly and the dashboard is skipped. Zero, or
        // two or more, fall through to the next checks.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            launchSingleFeature(FeatureCollection.getInstance(context).getAllConfigFeatures().get(0));
            return true;
        }
        // This branch needs the flag to be present and false, so the default of true passed to
        // getBoolean is never used. Writing true afterwards makes the next launch skip this
        // branch.
        if (context.getResources().getBoolean(R.bool.showProvidersForFaultCheck)
                && getPriorityLaunchFeature() != null
                && preferences.contains("default_launched")
                && !preferences.getBoolean("default_launched", true)) {
            final SharedPreferences.Editor editor = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE).edit();
            launchSingleFeature(getPriorityLaunchFeature());
            editor.putBoolean("default_launched", true).apply();
            return true;
        }
        // With a priority feature and no stored flag, that feature opens and the flag is written
        // as true. Later launches then reach the dashboard unless the flag is set to false again.
        if (getPriorityLaunchFeature() != null && !preferences.contains("default_launched")) {
            final SharedPreferences.Editor editor = preferences.edit();

            launchSingleFeature(getPriorityLaunchFeature());
            editor.putBoolean("default_launched", true).apply();
            return true;
        }
        Log.d(TAG, "running dashboard");
        DashBoardPlayer.run(context, getScene(SCENE_DASHBOARD));
        return true;
    }

    /**
     * Opens the given feature through the hub by its feature ID.
     */
    private void launchSingleFeature(IFeature feature) {
        Hub.getInstance(context).launch(feature.getFeatureId());
        if (AppCenterUtils.isAppCenter() && !TextUtils.isEmpty(context.getResources().getString(R.string.hub__app_identifier))) {
        }
    }


    /**
     * This is the scene name used for the dashboard.
     */
    public static final String SCENE_DASHBOARD = "DASHBOARD";


    @Override
    public List<DrawerItem> getDrawerItems() {

        // The drawer order is device guides when available, then settings, then help, then a line
        // showing the tag code and version.
        DrawerItem.Builder builder = new DrawerItem.Builder();

        // Device guides goes first if we have one
        if (getDeviceGuidesItem() != null) {
            builder = builder.add(getDeviceGuidesItem());
        }

        // Construct Settings line item
        DrawerItem settings = DrawerItem.Builder.drawerItem(context.getString(R.string.common__settings), R.drawable.ic_settings);
        // The settings item starts the settings helper with the context that the run callback
        // receives.
        settings.run(context -> (new SettingsHelper()).launch(context));
        builder = builder.add(settings);

        // Add Help line item
        builder = builder.add(HelpContent.getSupportHelp(context));


        // The version text is a literal in this line, not read from the installed package, so it
        // changes only when this line is edited.
        builder = builder.add(DrawerItem.Builder.drawerItem(context.getString(R.string.common__tagcode_title) + " " + Hub.getSettings(context).getTagCode() + "\n" +
                context.getString(R.string.common__app_version) + ": 4.18.1 (RC2026.01)(3.11.1.0.foh)"));

        return builder.build();
    }

    public DrawerItem getDeviceGuidesItem() {

        DeviceGuideSettings deviceGuideSettings = new DeviceGuideSettings(context);

        // Guides appear only when they are enabled and a non-empty URL is configured. Otherwise
        // null is returned, and getDrawerItems then leaves the item out.
        if (deviceGuideSettings.isDeviceGuidesEnabled() && !TextUtils.isEmpty(deviceGuideSettings.getGuidesUrl())) {
            return DeviceGuideContent.getDeviceGuide(context);
        } else {
            return null;
        }
    }

    /**
     * Runs the rooted check again on every call; the result is not cached.
     */
    public boolean getRootedCardInfo() {
        return new RootedCheck().isDeviceRooted();
    }

    /**
     * Returning null disables both priority-launch branches in launch. An override that returns a
     * feature enables them.
     */
    public IFeature getPriorityLaunchFeature() {
        return null;
    }
}
