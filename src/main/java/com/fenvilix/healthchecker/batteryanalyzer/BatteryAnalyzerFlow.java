/*
 * Describes the battery analyzer screens as player Parts and picks the first one in getPlay from
 * stored progress. Each part factory binds one fragment under the feature ID plus
 * "/BatteryAnalyzer" and uses the shared card title. Most factories then vary navigation by the
 * configured feature count: with exactly one feature they attach DrawerPlugin, otherwise they show
 * an action-bar back arrow. getPlay checks completion first, then a reading in progress, then
 * permissions and a stored device ID. So a finished analysis always opens the summary, even when
 * the reading-started flag is still set.
 */
package com.fenvilix.healthchecker.batteryanalyzer;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.imei.DeviceIDCaptureScene;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.BatteryAnalyzerFeature;

import jaltaria.battery.BatteryAnalyzerFragment;
import jaltaria.battery.BatteryHealthFragment;
import jaltaria.battery.BatteryHistoryFragment;
import jaltaria.battery.BatteryIntroFragment;
import jaltaria.battery.BatteryReadingsFragment;
import jaltaria.battery.BatterySetUpFragment;
import jaltaria.battery.BatteryPrefs;
import jaltaria.battery.BatteryOptimizationFragment;
import jaltaria.battery.BatteryStartFragment;
import jaltaria.battery.BatteryAnalyzerSummaryFragment;

public class BatteryAnalyzerFlow implements IPlay {

    /**
     * Named "ReadingPart". With one feature it gets the drawer but leaves actionBarBack at the
     * builder's default instead of setting it false.
     */
    private Part getReadingsPart(Context context) {
        PlayBuilder pb = new PlayBuilder();

        PartBuilder part = PartBuilder.Builder();
        part.fragment(BatteryReadingsFragment.class, BatteryAnalyzerFeature.ID + "/BatteryAnalyzer")
                .title(context.getString(R.string.health_checker__battery_analyzer_card_title))
                .name("ReadingPart")
                .transition(PagerTransition.None);

        // The test is exactly one; with zero or two or more configured features the else branch
        // shows the back arrow.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            part.extension(DrawerPlugin.class);
        } else {
            part.actionBarBack(true);
        }

        pb.addPart(part.build());

        return part.build();
    }

    /**
     * backStack(false) is set whatever the feature count, unlike the charge-status and start parts
     * where it depends on that count.
     */
    private Part getSetUpPart(Context context) {
        PlayBuilder pb = new PlayBuilder();

        PartBuilder part = PartBuilder.Builder();
        part.fragment(BatterySetUpFragment.class, BatteryAnalyzerFeature.ID + "/BatteryAnalyzer")
                .title(context.getString(R.string.health_checker__battery_analyzer_card_title))
                .backStack(false)
                .transition(PagerTransition.None);

        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            part.extension(DrawerPlugin.class);
        } else {
            part.actionBarBack(true);
        }

        pb.addPart(part.build());

        return part.build();
    }

    /**
     * The part getPlay picks once permissions are granted and a device ID is stored. With one
     * feature the back arrow is turned off explicitly and the drawer added.
     */
    private Part getSettingsPart(Context context) {
        PlayBuilder pb = new PlayBuilder();

        PartBuilder part = PartBuilder.Builder();
        part.fragment(BatteryOptimizationFragment.class, BatteryAnalyzerFeature.ID + "/BatteryAnalyzer")
                .title(context.getString(R.string.health_checker__battery_analyzer_card_title))
                .name("SettingsPart")
                .transition(PagerTransition.None);

        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            part.actionBarBack(false);
            part.extension(DrawerPlugin.class);
        } else {
            part.actionBarBack(true);
        }

        pb.addPart(part.build());

        return part.build();
    }

    /**
     * Always shows the back arrow and never the drawer, whatever the feature count.
     */
    public Part getBatteryHealthDetailsPart(Context context) {
        PlayBuilder pb = new PlayBuilder();

        PartBuilder part = PartBuilder.Builder();
        part.fragment(BatteryHealthFragment.class, BatteryAnalyzerFeature.ID + "/BatteryAnalyzer")
                .title(context.getString(R.string.health_checker__battery_analyzer_card_title))
                .actionBarBack(true)
                .name("HealthDetailsPart")
                .transition(PagerTransition.None);

        pb.addPart(part.build());

        return part.build();
    }

    /**
     * Sets no transition, unlike the other parts. With one feature it drops both the back arrow
     * and the back stack and adds the drawer; otherwise it keeps both.
     */
    public Part getChargeStatusPart(Context context) {
        PlayBuilder pb = new PlayBuilder();

        PartBuilder part = PartBuilder.Builder();
        part.fragment(BatteryAnalyzerFragment.class, BatteryAnalyzerFeature.ID + "/BatteryAnalyzer");
        part.name("ChargeStatusPart");
        part.title(context.getString(R.string.health_checker__battery_analyzer_card_title));

        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            part.actionBarBack(false);
            part.backStack(false);
            part.extension(DrawerPlugin.class);
        } else {
            part.backStack(true);
            part.actionBarBack(true);
        }

        pb.addPart(part.build());

        return part.build();
    }

    /**
     * Same navigation as the health details part: back arrow always, no drawer.
     */
    public Part getHistoryPart(Context context) {
        PlayBuilder pb = new PlayBuilder();

        PartBuilder part = PartBuilder.Builder();
        part.fragment(BatteryHistoryFragment.class, BatteryAnalyzerFeature.ID + "/BatteryAnalyzer")
                .title(context.getString(R.string.health_checker__battery_analyzer_card_title))
                .actionBarBack(true)
                .name("HistoryPart")
                .transition(PagerTransition.None);

        pb.addPart(part.build());

        return part.build();
    }

    /**
     * Chosen by getPlay when the required permissions are missing. backStack(false) is fixed, and
     * with one feature the back arrow is turned off for the drawer.
     */
    public Part getIntroPart(Context context) {
        PlayBuilder pb = new PlayBuilder();

        PartBuilder part = PartBuilder.Builder();
        part.fragment(BatteryIntroFragment.class, BatteryAnalyzerFeature.ID + "/BatteryAnalyzer")
                .title(context.getString(R.string.health_checker__battery_analyzer_card_title))
                .backStack(false)
                .transition(PagerTransition.None);

        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            part.actionBarBack(false);
            part.extension(DrawerPlugin.class);
        } else {
            part.actionBarBack(true);
        }

        pb.addPart(part.build());

        return part.build();
    }

    @Override
    public Play getPlay(Context context) {
        PlayBuilder pb = new PlayBuilder();

        // Order decides the screen: "isBaComplete" wins over "isReadingStarted". For example, both
        // true gives the summary, and only the second true gives charge status.
        if (BatteryPrefs.getBoolPref(context, "isBaComplete")) {
            pb.addPart(getSummaryPart(context));
        } else if (BatteryPrefs.getBoolPref(context, "isReadingStarted")) {
            pb.addPart(getChargeStatusPart(context));
        } else {
            // Reached only when neither flag is set. Permissions are checked against this
            // feature's ID, and TextUtils.isEmpty below treats a null or empty stored device ID
            // the same.
            if (PermissionHelper.hasRequiredPermissions(context, BatteryAnalyzerFeature.ID)) {
                // No device ID stored yet: launch the capture flow instead of adding a part
                if (TextUtils.isEmpty(new SettingsAdapter(context).getImei())) {
                    final Play play = DeviceIDCaptureScene.get().getPlay(context);
                    PlayerActivity.run(context, play);
                } else {
                    pb.addPart(getSettingsPart(context));
                }

            } else {
                pb.addPart(getIntroPart(context));
            }
        }


        // The Play holds the one part chosen above, or none in the device ID capture branch.
        return pb.build();
    }

    /**
     * Named "StartMonitoringPart"; getPlay does not pick it. With one feature it adds the drawer
     * and turns off both back arrow and back stack, otherwise it enables both.
     */
    public Part getStartPart(Context context) {
        PlayBuilder pb = new PlayBuilder();

        PartBuilder part = PartBuilder.Builder();
        part.fragment(BatteryStartFragment.class, BatteryAnalyzerFeature.ID + "/BatteryAnalyzer")
                .title(context.getString(R.string.health_checker__battery_analyzer_card_title))
                .name("StartMonitoringPart")
                .transition(PagerTransition.None);

        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            part.extension(DrawerPlugin.class);
            part.actionBarBack(false);
            part.backStack(false);
        } else {
            part.backStack(true);
            part.actionBarBack(true);
        }


        pb.addPart(part.build());

        return part.build();
    }

    /**
     * Opened first by getPlay once "isBaComplete" is set. The single-feature case adds the drawer
     * and turns off the back arrow, but back stack is left at the builder default.
     */
    public Part getSummaryPart(Context context) {
        PlayBuilder pb = new PlayBuilder();

        PartBuilder part = PartBuilder.Builder();
        part.fragment(BatteryAnalyzerSummaryFragment.class, BatteryAnalyzerFeature.ID + "/BatteryAnalyzer")
                .title(context.getString(R.string.health_checker__battery_analyzer_card_title))
                .name("SummaryPart")
                .transition(PagerTransition.None);

        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            part.extension(DrawerPlugin.class);
            part.actionBarBack(false);
        } else {
            part.actionBarBack(true);
        }

        pb.addPart(part.build());

        return part.build();
    }
}
