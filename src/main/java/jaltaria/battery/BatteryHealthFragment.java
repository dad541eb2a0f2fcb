/*
 * Shows the result of the battery wear analysis: a pass or fail animation, the health percentage
 * with its calculation time, current versus designed capacity, and the session count.
 * updateHealthDetails reads a JSON object stored under "batteryInfo" in the player's scratch pad
 * and fills the views from its BatteryWear_Result section. It runs once when the views are bound
 * and again each time the screen is selected.
 */
package jaltaria.battery;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.framework.date.DateUtils;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;

import org.json.JSONObject;

public class BatteryHealthFragment extends PlayerBaseFragment {
    public LottieAnimationView healthIcon;
    public TextView resultText;
    /**
     * Kept as a field, so if Battery_Health is missing it keeps an earlier value, though the
     * result text is then not updated.
     */
    public int batteryHealthPercent;
    public TextView capacityText;
    public String logTag = "batteryHealthStatus";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_battery_analyzer_health_details, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void selected() {
        super.selected();
        updateHealthDetails();
    }

    public final void bindViews(View rootView) {
        healthIcon = rootView.findViewById(R.id.test_result_icon);
        healthIcon.enableMergePathsForKitKatAndAbove(true);
        resultText = rootView.findViewById(R.id.test_result);
        capacityText = rootView.findViewById(R.id.battery_capacity_text);
        TextView cyclesCountText = rootView.findViewById(R.id.cycles_count_text);
        // The session count pref appears on both sides of the slash, so 3 becomes "3/3".
        String numberOfCycles = BatteryPrefs.getIntPref(this.context, "session_count") + "";
        String cycleText = numberOfCycles + "/" + numberOfCycles;
        cyclesCountText.setText(cycleText);
        updateHealthDetails();
    }

    public final void updateHealthDetails() {

        // When nothing is stored under this key, batteryInfo is null and no view is updated.
        JSONObject batteryInfo = (JSONObject) getPlayer().getScratchPad().get("batteryInfo");
        try {
            int capacity = 0;
            String designedCapacity = null;
            long calculationTime = 0;
            // wear_threshold is the allowed wear in percent; health must exceed 100 minus it to
            // pass.
            int batteryThreshold = BatteryPrefs.getIntPref(this.context, "wear_threshold");
            if (batteryInfo != null && batteryInfo.has("BatteryWear_Result")) {
                JSONObject batteryResult = batteryInfo.getJSONObject("BatteryWear_Result");
                if (batteryResult.has("Current_Capacity")) {
                    capacity = batteryResult.getInt("Current_Capacity");
                    Log.d(logTag, "current capacity " + capacity);
                }
                if (batteryResult.has("Designed_Capacity")) {
                    designedCapacity = batteryResult.getString("Designed_Capacity");
                    Log.d(logTag, "capacity " + designedCapacity);
                }
                // A missing Current_Capacity shows as 0mAh, because capacity starts at 0.
                capacityText.setText(capacity + "mAh" + "/" + designedCapacity + "mAh");

                if (batteryResult.has("Battery_Health")) {
                    batteryHealthPercent = batteryResult.getInt("Battery_Health");
                    // With a threshold of 20, a health of 81 passes and 80 fails, since the
                    // comparison is strict.
                    if (batteryHealthPercent > (100 - batteryThreshold))
                        healthIcon.setAnimation(com.fenvilix.R.raw.lottie_pass_animation);
                    else
                        healthIcon.setAnimation(com.fenvilix.R.raw.lottie_fail_animation);
                    Log.d(logTag, "health " + batteryHealthPercent);
                }
                if (batteryResult.has("Battery_Health") && batteryResult.has("Date_time")) {
                    // Date_time is a string of seconds; multiplying by 1000 gives the milliseconds
                    // passed to formatDate. A non-numeric value throws and is caught below,
                    // leaving the result text unchanged.
                    calculationTime = Long.parseLong(batteryResult.getString("Date_time"));
                    String formattedTime = DateUtils.formatDate(calculationTime * 1000);
                    resultText.setText(batteryHealthPercent + "% on " + formattedTime);
                    Log.d(logTag, "calculation time " + calculationTime);
                }
                // This value is only logged and never shown.
                if (batteryResult.has("Date_time")) {
                    long dateTimeUnformatted = Long.valueOf(batteryResult.getString("Date_time"));
                    Log.d(logTag, "datetime " + dateTimeUnformatted);
                }
            }
        } catch (Exception e) {
            // Any JSON or parse error stops the update at that point, and views already set keep
            // their new values.
            e.printStackTrace();
        }

    }
}
