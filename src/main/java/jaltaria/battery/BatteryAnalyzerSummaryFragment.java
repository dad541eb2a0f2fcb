/*
 * Shows the stored battery wear result and lets the user open details or history, or stop or
 * restart monitoring. onCreateView inflates the layout, binds views and click handlers in
 * initViews, then calls loadBatteryInfo, which runs again on every selected(). loadBatteryInfo
 * reads the wear threshold from BatteryPrefs and the wear result from BatteryInfo, fills the arc,
 * the capacity text and the caption, then hands the good/bad verdict to showHealthStatus.
 * showHealthStatus also turns the remaining charge count into progress text. When no charges
 * remain, it finishes the session by clearing the reading flags and stopping the foreground
 * service.
 */
package jaltaria.battery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelritix.common.BatteryInfo;
import com.fenvilix.common.utils.view.ArcProgressBar;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.batteryanalyzer.BatteryAnalyzerFlow;

import org.json.JSONObject;

public class BatteryAnalyzerSummaryFragment extends PlayerBaseFragment {
    public TextView batteryCapacityTextView;
    public TextView captionTextView;
    public ArcProgressBar healthProgressBar;
    /**
     * Last Battery_Health value read; showHealthStatus also saves it as the health percentage when
     * the battery is good.
     */
    public int healthStatus;
    public TextView healthSummaryTextView;
    public LinearLayout badBatteryLayout;
    public Button viewBarcodeButton;
    public final String logTag = "BatteryAnalyzerSummary";
    /**
     * Starts at 0 and is kept between loads, so a result without Current_Capacity shows the
     * previous value.
     */
    public int currentCapacity = 0;
    public View rootView;
    public TextView stopMonitoringButton;
    public TextView startMonitoringButton;

    /**
     * Reloaded from prefs on each loadBatteryInfo; a battery counts as good when its health is
     * above 100 minus this value.
     */
    public int wearThreshold;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // initViews must run before loadBatteryInfo, because loading writes to the view fields
        // that initViews assigns.
        rootView = layoutInflater.inflate(R.layout.fragment_battery_analyzer_summary, viewGroup, false);
        initViews();
        loadBatteryInfo();
        return rootView;
    }

    @Override
    public void selected() {
        super.selected();
        // Reloads on every selection, so results that change while the screen is hidden appear
        // when it returns.
        loadBatteryInfo();
    }

    public final void initViews() {
        Button healthDetailsButton = rootView.findViewById(R.id.health_details_button);
        Button button = rootView.findViewById(R.id.history_button);
        healthSummaryTextView = rootView.findViewById(R.id.health_summary_text_view);
        captionTextView = rootView.findViewById(R.id.caption_text_view);
        badBatteryLayout = rootView.findViewById(R.id.bad_battery_layout);
        batteryCapacityTextView = rootView.findViewById(R.id.battery_capacity_text_view);
        healthDetailsButton.setOnClickListener(view -> {
            try {
                // Stores the current battery information in the player scratch pad under
                // "batteryInfo" for the details part. If the lookup throws, the details part is
                // still launched without a fresh item.
                JSONObject batteryInformation = BatteryInfo.getInstance().getBatteryInformation(context);
                getPlayer().getScratchPad().putItem("batteryInfo", batteryInformation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getPlayer().nav().launch(new PlayBuilder().play(new PlayBuilder().addPart(new BatteryAnalyzerFlow().getBatteryHealthDetailsPart(context)).build()).build());
        });

        TextView stopButton = rootView.findViewById(R.id.stop_monitoring_button);
        stopMonitoringButton = stopButton;
        // The stop dialog can't be dismissed by tapping outside it. Only the positive button stops
        // the service, clears both "isReadingStarted" and "isBaComplete", and sends the user back
        // to the start part.
        stopButton.setOnClickListener(view -> {
            try {
                new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                        .setCancelable(false)
                        .setTitle(getString(R.string.health_checker__battery_analyzer_card_title))
                        .setMessage(getString(R.string.health_checker__ba_stop_monitoring_error))
                        .setNegativeButton(getString(R.string.common__cancel),
                                (dialog, id) -> dialog.dismiss())
                        .setPositiveButton(getString(R.string.common__stop),
                                (dialog, id) -> {
                                    try {
                                        BatteryInfo.getInstance().stopForegroundService(context);
                                        BatteryPrefs.setBoolPref(context, "isReadingStarted", false);
                                        BatteryPrefs.setBoolPref(context, "isBaComplete", false);
                                        getPlayer().nav().launch(new PlayBuilder().play(new PlayBuilder().addPart(new BatteryAnalyzerFlow().getStartPart(context)).build()).build());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        TextView startButton = rootView.findViewById(R.id.start_monitoring_button);
        startMonitoringButton = startButton;
        // Goes to the start part without stopping the service or changing any prefs, unlike the
        // stop button.
        startButton.setOnClickListener(view -> {
            getPlayer().nav().launch(new PlayBuilder().play(new PlayBuilder().addPart(new BatteryAnalyzerFlow().getStartPart(context)).build()).build());
        });
        healthProgressBar = rootView.findViewById(R.id.health_status_progress_bar);
        button.setOnClickListener(view -> {
            getPlayer().nav().launch(new PlayBuilder().play(new PlayBuilder().addPart(new BatteryAnalyzerFlow().getHistoryPart(context)).build()).build());
        });
    }

    @SuppressLint({"LogNotTimber", "SetTextI18n"})
    public final void loadBatteryInfo() {
        try {
            // Any exception in this block, such as a missing nested key or a Date_time that isn't
            // numeric, skips all the steps after it without changing the views further.
            wearThreshold = BatteryPrefs.getIntPref(context, "wear_threshold");
            JSONObject batteryInformation = BatteryInfo.getInstance().getBatteryInformation(context);
            Log.d(logTag, "Health fragment batteryInfo " + batteryInformation.toString());
            if (batteryInformation.has("BatteryWear_Result")) {
                JSONObject wearResult = batteryInformation.getJSONObject("BatteryWear_Result");
                if (wearResult.has("Reason")) {
                    int i = wearResult.getInt("Reason");
                    // Only a result whose Reason is 9251 is displayed. Any other reason, or a
                    // result without Reason, leaves the views as they were.
                    if (i == 9251) {
                        Log.d(logTag, "reason " + i);
                        if (wearResult.has("Current_Capacity")) {
                            currentCapacity = wearResult.getInt("Current_Capacity");
                            healthProgressBar.setBatteryCapacityText("" + currentCapacity);
                            Log.d(logTag, "current capacity " + currentCapacity);
                        }
                        if (wearResult.has("Battery_Health")) {
                            healthStatus = wearResult.getInt("Battery_Health");
                            // Uses currentCapacity from the step above, or the earlier value if
                            // Current_Capacity was absent.
                            healthProgressBar.setBatteryCapacityText("" + currentCapacity);
                            healthProgressBar.setProgress(healthStatus);
                            // For example, with wearThreshold 34 the cut-off is 66: health 67 is
                            // good, and health 66 is bad.
                            showHealthStatus(healthStatus > 100 - wearThreshold);
                            Log.d(logTag, "health " + healthStatus);
                        }
                        if (wearResult.has("Date_time")) {
                            Log.d(logTag, "calculation time " + Long.parseLong(wearResult.getString("Date_time")));
                        }
                        if (wearResult.has("Designed_Capacity")) {
                            String str = wearResult.getString("Designed_Capacity");
                            // The designed capacity string gets a unit suffix, so "4000" is shown
                            // as "4000mAh".
                            batteryCapacityTextView.setText(str + "mAh");
                            Log.d(logTag, "capacity " + str);
                        }
                        if (wearResult.has("Date_time")) {
                            Log.d(logTag, "datetime " + Long.parseLong(wearResult.getString("Date_time")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"SetTextI18n"})
    public final void showHealthStatus(boolean isGood) {
        // The verdict is saved on every call. The health percentage is saved only in the good
        // branch, so a bad result keeps the last good percentage.
        BatteryPrefs.setBoolPref(context, "battery_health_status", isGood);
        if (isGood) {
            badBatteryLayout.setVisibility(View.GONE);
            BatteryPrefs.setFloatPref(context, "battery_health_percentage", (float) healthStatus);
            // The caption shows the cut-off, 100 minus wearThreshold; for example, 66 when the
            // threshold is 34.
            captionTextView.setText(String.format(getString(R.string.health_checker__ba_good_battery_status_title), 100 - wearThreshold));
            healthProgressBar.setHealthStatusText(getString(R.string.health_checker__battery_status_good).toUpperCase());
            healthProgressBar.setFinishedStrokeColor(getResources().getColor(R.color.pass_icon_color));
        } else {
            healthProgressBar.setHealthStatusText(getString(R.string.health_checker__battery_status_bad).toUpperCase());
            healthProgressBar.setFinishedStrokeColor(getResources().getColor(R.color.fail_icon_color));
            badBatteryLayout.setVisibility(View.VISIBLE);
            captionTextView.setText(String.format(getString(R.string.health_checker__ba_bad_battery_status), 100 - wearThreshold));
            // The barcode button and the reference code are looked up only when the battery is
            // bad, because they sit in the layout that this branch makes visible.
            viewBarcodeButton = rootView.findViewById(R.id.view_barcode_button);
            viewBarcodeButton.setOnClickListener(view -> {
            });
            ((TextView) rootView.findViewById(R.id.reference_code_text_view)).setText(getString(R.string.battery_analyzer_reference_code));
        }
        try {
            int remainingChargeCount = BatteryInfo.getInstance().getRemainingChargeCount(context);
            int sessionCount = BatteryPrefs.getIntPref(context, "session_count");
            // With session_count 3: 2 remaining charges give 1 reading, 1 remaining gives 2
            // readings, and 0 remaining reaches the completion branch. 3 remaining gives 0
            // readings and leaves the summary text unchanged.
            int readingsTaken = sessionCount - remainingChargeCount;
            if (readingsTaken == 1) {
                healthSummaryTextView.setText(String.format(getString(R.string.health_checker__ba_first_reading_taken_title), remainingChargeCount));
            } else if (readingsTaken == 2) {
                healthSummaryTextView.setText(String.format(getString(R.string.health_checker__ba_second_reading_recoded_title), remainingChargeCount));
            } else if (remainingChargeCount == 0) {
                stopMonitoringButton.setVisibility(View.GONE);
                BatteryPrefs.setBoolPref(context, "isBaComplete", true);
                BatteryPrefs.setBoolPref(context, "isReadingStarted", false);
                // Stops the foreground service only if it is running, then marks the analysis
                // complete so a new session must start from the start part.
                if (BatteryInfo.getInstance().isFGServiceRunning(context)) {
                    BatteryInfo.getInstance().stopForegroundService(context);
                }
                healthSummaryTextView.setText(String.format(getString(R.string.health_checker__ba_all_readings_recoded_title), Integer.valueOf(sessionCount)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
