/*
 * Shows the charge-monitoring screen of a three-cycle battery analysis, with one progress bar per
 * charging cycle. Each bar fills as the battery percentage rises above a stored starting level,
 * until the configured threshold has been gained. Each time the screen is selected or resumed,
 * selected() asks the battery info singleton how many cycles remain and routes to showCycleOne,
 * showCycleTwo or showCycleThree. Each of those calls updateChargeTarget to compute
 * chargeRemaining and chargeMessage. Progress is kept in BatteryPrefs: the per-cycle done flags,
 * the starting level and the threshold are read and written there. Dialogs ask the user to connect
 * a charger or to confirm stopping, and navigation goes through getPlayer().
 */
package jaltaria.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.common.BatteryInfo;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.utils.Notifications;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.batteryanalyzer.BatteryAnalyzerFlow;

public class BatteryAnalyzerFragment extends PlayerBaseFragment {

    public TextView cycleOneLevelText;
    public TextView cycleTwoLevelText;
    public TextView cycleThreeLevelText;
    public ProgressBar cycleOneProgress;
    public ProgressBar cycleTwoProgress;
    public ProgressBar cycleThreeProgress;
    public LottieAnimationView animationView;
    public TextView healthStatusText;
    public Button stopMonitoringButton;
    public View rootView;
    /**
     * Cycles still to run, as reported by the battery info singleton; 3, 2, 1 and 0 select the
     * first, second or third cycle or the finished state.
     */
    public int chargeCount;
    /**
     * Percentage points gained since the stored starting level, never below zero; set by
     * updateChargeTarget.
     */
    public int chargeRemaining;
    /**
     * Percentage points each cycle must gain; it is also the max of every progress bar, so a full
     * bar means a finished cycle.
     */
    public int differenceThreshold;
    /**
     * Text shown under the active cycle naming the percentage to charge up to, or empty when the
     * stored starting level is above 100.
     */
    public String chargeMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound here because selected() and the dialogs use the bound fields.
        rootView = inflater.inflate(R.layout.fragment_battery_analyzer_charge_status, container, false);
        bindViews();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-runs selected() so the bars reflect the battery level read at resume time.
        selected();
    }

    @Override
    public void selected() {
        super.selected();
        try {
            // If this throws, chargeCount keeps its previous value, which is 0 on the first call
            // and so shows the finished state.
            chargeCount = BatteryInfo.getInstance().getRemainingChargeCount(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // There is nothing to ask for when all cycles are done or a charger is already plugged in;
        // otherwise the connect-charger dialog is shown while the animation plays.
        if (chargeCount == 0 || isCharging()) {
            animationView.cancelAnimation();
        } else {
            showConnectChargerDialog();
            animationView.playAnimation();
        }
        // Written on every selection, so reopening the screen always marks reading as started and
        // the analysis as not complete.
        BatteryPrefs.setBoolPref(context, "isReadingStarted", true);
        BatteryPrefs.setBoolPref(context, "isBaComplete", false);
        differenceThreshold = BatteryPrefs.getIntPref(context, "difference_threshold");
        try {
            // Setting the max before any setProgress call keeps the progress values from being
            // clamped to an older max.
            cycleTwoProgress.setMax(differenceThreshold);
            cycleOneProgress.setMax(differenceThreshold);
            cycleThreeProgress.setMax(differenceThreshold);
            // With zero cycles left, every bar is filled, the per-cycle texts are hidden and the
            // health status link is shown.
            if (chargeCount == 0) {
                healthStatusText.setVisibility(View.VISIBLE);
                cycleOneProgress.setProgress(differenceThreshold);
                cycleTwoProgress.setProgress(differenceThreshold);
                cycleThreeProgress.setProgress(differenceThreshold);
                cycleOneLevelText.setVisibility(View.GONE);
                cycleTwoLevelText.setVisibility(View.GONE);
                cycleThreeLevelText.setVisibility(View.GONE);
            } else if (chargeCount == 1) {
                showCycleThree();
            } else if (chargeCount == 2) {
                showCycleTwo();
            } else if (chargeCount == 3) {
                showCycleOne();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int readBatteryLevel() {
        int batteryLevel = 0;
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as an integer percentage, so
        // chargeRemaining and the charge target are both in percentage points.
        BatteryManager bat = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        batteryLevel = bat.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return batteryLevel;
    }

    public final boolean isCharging() {

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent,
        // which gives the current plug state without a subscription.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        assert batteryStatus != null;

        // The default of -1 matches none of the plug types, so a missing extra reads as not
        // charging.
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return chargePlug == BatteryManager.BATTERY_PLUGGED_AC
                || chargePlug == BatteryManager.BATTERY_PLUGGED_USB
                || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    /**
     * Earlier cycles are drawn full; the done flag then decides whether the third bar tracks live
     * progress or shows the disconnect message.
     */
    public final void showCycleThree() {
        cycleOneProgress.setProgress(differenceThreshold);
        cycleTwoProgress.setProgress(differenceThreshold);
        cycleOneLevelText.setVisibility(View.GONE);
        cycleTwoLevelText.setVisibility(View.GONE);
        cycleThreeLevelText.setVisibility(View.VISIBLE);
        if (!BatteryPrefs.getBoolPref(context, "ba_cycle_three_done")) {
            updateChargeTarget();
            // Reaching the threshold ends the cycle: the flag is persisted and the starting level
            // reset to 1 so the next cycle captures a fresh one. With threshold 20 and start 40, a
            // reading of 60 gives 20 and finishes the cycle, while 55 gives 15 and a partly filled
            // bar.
            if (chargeRemaining>= differenceThreshold) {
                cycleThreeLevelText.setText(context.getString(R.string.battery_analyzer_disconnect_message));
                BatteryPrefs.setBoolPref(context, "ba_cycle_three_done", true);
                BatteryPrefs.setIntPref(context, "initial_battery_level", 1);
            } else {
                cycleThreeProgress.setProgress(chargeRemaining);
                cycleThreeLevelText.setText(chargeMessage);
            }
        } else {
            cycleThreeLevelText.setText(context.getString(R.string.battery_analyzer_disconnect_message));
            cycleThreeProgress.setProgress(differenceThreshold);
        }
    }

    /**
     * Same pattern as showCycleThree for the middle cycle: cycle one is drawn full, cycle three
     * empty, and the ba_cycle_two_done flag chooses between live progress and the finished
     * message.
     */
    public final void showCycleTwo() {
        cycleOneProgress.setProgress(differenceThreshold);
        cycleThreeProgress.setProgress(0);
        cycleTwoLevelText.setVisibility(View.VISIBLE);
        cycleOneLevelText.setVisibility(View.GONE);
        cycleThreeLevelText.setVisibility(View.GONE);
        if (!BatteryPrefs.getBoolPref(context, "ba_cycle_two_done")) {
            updateChargeTarget();
            if (chargeRemaining>= differenceThreshold) {
                cycleTwoLevelText.setText(context.getString(R.string.battery_analyzer_disconnect_second_message));
                BatteryPrefs.setBoolPref(context, "ba_cycle_two_done", true);
                BatteryPrefs.setIntPref(context, "initial_battery_level", 1);
            } else {
                cycleTwoProgress.setProgress(chargeRemaining);
                cycleTwoLevelText.setText(chargeMessage);
            }
        } else {
            cycleTwoLevelText.setText(context.getString(R.string.battery_analyzer_disconnect_second_message));
            cycleTwoProgress.setProgress(differenceThreshold);
        }
    }

    /**
     * For the first cycle, later bars are emptied and the ba_cycle_one_done flag decides whether
     * live progress or the finished message is shown.
     */
    public final void showCycleOne() {
        cycleTwoProgress.setProgress(0);
        cycleThreeProgress.setProgress(0);
        cycleOneLevelText.setVisibility(View.VISIBLE);
        cycleTwoLevelText.setVisibility(View.GONE);
        cycleThreeLevelText.setVisibility(View.GONE);
        if (!BatteryPrefs.getBoolPref(context, "ba_cycle_one_done")) {
            updateChargeTarget();
            if (chargeRemaining>= differenceThreshold) {
                cycleOneLevelText.setText(context.getString(R.string.battery_analyzer_disconnect_second_message));
                BatteryPrefs.setBoolPref(context, "ba_cycle_one_done", true);
                BatteryPrefs.setIntPref(context, "initial_battery_level", 1);
            } else {
                cycleOneProgress.setProgress(chargeRemaining);
                cycleOneLevelText.setText(chargeMessage);
            }
        } else {
            cycleOneLevelText.setText(context.getString(R.string.battery_analyzer_disconnect_second_message));
            cycleOneProgress.setProgress(differenceThreshold);
        }
    }

    // An initial level of 1 means no starting level has been stored yet.
    public final void updateChargeTarget() {
        // The first call after a reset captures the current level and persists it, so later calls
        // measure against the same base.
        int initialLevel = BatteryPrefs.getIntPref(context, "initial_battery_level");
        // This local shadows the field; both are loaded from the same pref key.
        int differenceThreshold = BatteryPrefs.getIntPref(context, "difference_threshold");
        if (initialLevel == 1) {
            initialLevel = readBatteryLevel();
            BatteryPrefs.setIntPref(context, "initial_battery_level", initialLevel);
        }

        // The message names the level to charge up to, so a start of 40 with threshold 20 yields
        // 60.
        if (initialLevel > 100)
            chargeMessage = "";
        else
            chargeMessage = String.format(context.getString(R.string.battery_analyzer_charge_until_percent), differenceThreshold + initialLevel);
        // Clamped at zero, so a battery that drained below its starting level shows an empty bar
        // rather than a negative value.
        chargeRemaining = readBatteryLevel() - initialLevel;
        if (chargeRemaining < 0)
            chargeRemaining = 0;
    }

    /**
     * Looks up every view in rootView first, then attaches click listeners, which need
     * healthStatusText and stopMonitoringButton to be bound.
     */
    public final void bindViews() {
        cycleOneProgress = rootView.findViewById(R.id.progress_cycle_one);
        cycleTwoProgress = rootView.findViewById(R.id.progress_cycle_two);
        cycleThreeProgress = rootView.findViewById(R.id.progress_cycle_three);
        cycleOneLevelText = rootView.findViewById(R.id.cycle_one_battery_level);
        cycleTwoLevelText = rootView.findViewById(R.id.cycle_two_battery_level);
        cycleThreeLevelText = rootView.findViewById(R.id.cycle_three_battery_level);
        animationView = rootView.findViewById(R.id.lottieAnimationView);
        healthStatusText = rootView.findViewById(R.id.view_health_status);
        stopMonitoringButton = rootView.findViewById(R.id.stop_monitoring_button);
        setupClickListeners();
    }

    public final void setupClickListeners() {
        // Tapping the health status text, which selected() shows when no cycles remain, launches
        // the analyzer flow's summary part through the player navigator.
        healthStatusText.setOnClickListener(v -> {
            PlayBuilder nextPart = new PlayBuilder()
                    .play(new PlayBuilder()
                            .addPart(new BatteryAnalyzerFlow().getSummaryPart(context))
                            .build());
            PlayBuilder builder = nextPart;
            getPlayer().nav().backStack(false).launch(builder.build());
        });
        stopMonitoringButton.setOnClickListener(v -> {

            try {
                // Stopping asks for confirmation in a non-cancelable dialog; any failure while
                // building or showing it is only printed.
                AlertDialog.Builder oBuild = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
                oBuild.setCancelable(false)
                        .setTitle(context.getString(R.string.health_checker__battery_analyzer_card_title))
                        .setMessage(context.getString(R.string.health_checker__ba_stop_monitoring_error))
                        .setNegativeButton(context.getString(R.string.common__cancel), (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .setPositiveButton(context.getString(R.string.common__stop), (dialog, which) -> {
                            try {
                                // On confirm, the monitoring service is stopped and the prefs
                                // reset, with the starting level set back to the 1 sentinel,
                                // before the flow's start part is launched.
                                BatteryInfo.getInstance().stopForegroundService(context);
                                BatteryPrefs.setBoolPref(context, "isReadingStarted", false);
                                BatteryPrefs.setBoolPref(context, "isBaComplete", false);
                                BatteryPrefs.setIntPref(context, "initial_battery_level", 1);
                                PlayBuilder nextPart = new PlayBuilder()
                                        .play(new PlayBuilder()
                                                .addPart(new BatteryAnalyzerFlow().getStartPart(context))
                                                .build());
                                PlayBuilder builder = nextPart;
                                getPlayer().nav().backStack(false).launch(builder.build());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Loops until a charger is connected: OK while unplugged dismisses this dialog and shows a new
     * one, while Cancel cancels navigation through the player.
     */
    public final void showConnectChargerDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle("")
                .setMessage(context.getString(R.string.health_checker__ba_connect_charger))
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog, which) -> {
                    dialog.dismiss();
                    getPlayer().nav().cancel();
                })
                .setPositiveButton(context.getString(R.string.common__ok), (dialog, which) -> {
                    if (isCharging()) {
                        dialog.dismiss();
                        // Once charging, a notification states the threshold and session count,
                        // and the animation stops.
                        showMonitoringNotification();
                        animationView.cancelAnimation();
                    } else {
                        dialog.dismiss();
                        animationView.playAnimation();
                        showConnectChargerDialog();
                    }
                }).create();
        alertDialog.show();
        // Button colors are applied after show(), once the dialog's buttons exist.
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    /**
     * Informational alert whose only button dismisses it and cancels navigation through the
     * player.
     */
    public final void showStartAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle("")
                .setMessage(context.getString(R.string.battery_analyzer_start_alert_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok), (dialog, which) -> {
                    dialog.dismiss();
                    getPlayer().nav().cancel();
                }).create();
        alertDialog.show();
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    public final void showMonitoringNotification() {
        // The subtitle format is filled with the threshold first and the session count second, in
        // that order.
        int batteryDiff = BatteryPrefs.getIntPref(this.context, "difference_threshold");
        int remainingCharges = BatteryPrefs.getIntPref(this.context, "session_count");
        Notifications.createNotification(this.context,
                this.context.getString(R.string.health_checker__ba_monitoring_started),
                String.format(this.context.getString(R.string.health_checker__ba_charge_your_device_subtitle),
                        batteryDiff,
                        remainingCharges));
    }
}
