/*
 * Shows the latest battery wear result as a one-row list and lets the user restart monitoring.
 * onCreateView calls loadBatteryHealth first, which fills evaluationItem from the JSON returned by
 * the BatteryInfo singleton. setupViews then wraps that item in a list for HistoryAdapter, so the
 * load has to run before setup. The wear threshold stored in BatteryPrefs drives both the
 * pass/fail decision and the subtitle percentage. The restart button stops the running foreground
 * service, and startMonitoring begins a new wear session and moves to the charge-status part.
 */
package jaltaria.battery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.common.BatteryInfo;
import com.pelritix.common.BatteryInputData;
import com.fenvilix.framework.date.DateUtils;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.batteryanalyzer.BatteryAnalyzerEvaluationItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class BatteryHistoryFragment extends PlayerBaseFragment {

    /**
     * Set by loadBatteryHealth; its health, pass flag and date stay unset when the JSON lacks
     * BatteryWear_Result or Battery_Health.
     */
    public BatteryAnalyzerEvaluationItem evaluationItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_battery_analyzer_history, container, false);
        // get the latest battery health result as the list item
        loadBatteryHealth();

        setupViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void selected() {
        super.selected();
    }

    /* Render the views and populate the UI */
    public final void setupViews(View view) {
        // The list holds exactly one entry, the latest result, so the recycler shows a single row.
        ArrayList<BatteryAnalyzerEvaluationItem> lst = new ArrayList<>();
        lst.add(evaluationItem);
        RecyclerView rv = view.findViewById(R.id.battery_history_recycler_view);
        HistoryAdapter historyAdapter = new HistoryAdapter(context, lst);
        TextView subtitle=view.findViewById(R.id.subtitle_text);
        // getIntPref returns 1 for a key never stored, so an unset threshold gives a subtitle
        // value of 99.
        int wearPercent=BatteryPrefs.getIntPref(context,BatteryPrefs.WEAR_THRESHOLD_KEY);
        // The formatted number is the minimum healthy percentage: a threshold of 20 shows 80.
        subtitle.setText(String.format(getString(R.string.health_checker__ba_good_battery_status_title),(100-wearPercent)));
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(historyAdapter);


        Button restartButton = view.findViewById(R.id.restart_button);
        restartButton.setOnClickListener(view1 -> {
            try {
                // Only acts while the foreground service is running; otherwise the click does
                // nothing, and any exception from the library is printed and swallowed.
                if (BatteryInfo.getInstance().isFGServiceRunning(context)) {
                    // resets the monitoring and starts again from zero
                    BatteryInfo.getInstance().stopForegroundService(context);
                    startMonitoring();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Starts a new wear session with fixed parameters, then navigates to ChargeStatusPart; if the
     * start throws, the navigation is skipped and the error is only logged.
     */
    public final void startMonitoring() {
        // start monitoring
        BatteryInputData inputData=new BatteryInputData();
        inputData.setBatteryDifferenceThreshold(2);
        inputData.setSessionThreshold(3);
        // The designed capacity from getBatteryCapacity is truncated to int and is 0 whenever
        // reflection fails.
        inputData.setDesignedCapacity((int)getBatteryCapacity());
        inputData.setDurationDifference(730);


        try {
            BatteryInfo.getInstance()
                    .startBatteryWearService(context, inputData);
            // go to next screen
            getPlayer().nav().goPart("ChargeStatusPart");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BATTERY_GUAGE", " startBatteryService  error " + e.getMessage());
        }
    }

    /**
     * Method that returns the battery capacity using reflection
     * <p>
     *
     * @return Battery capacity as double, or 0 if it cannot be read
     */
    @SuppressLint("PrivateApi")
    public final double getBatteryCapacity() {
        // Reads the designed capacity by reflection on the platform's internal PowerProfile class:
        // it constructs an instance with the context, then invokes its no-argument
        // getBatteryCapacity.
        Object powerProfile;
        double batteryCapacity = 0;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            powerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context.class).newInstance(context);
            // The cast unboxes the Double returned by invoke; any failure in lookup, construction
            // or invocation lands in the catch and leaves 0.
            batteryCapacity = (double) Class.forName(POWER_PROFILE_CLASS).getMethod("getBatteryCapacity").invoke(powerProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }


    /**
     * Builds a fresh evaluationItem from BatteryWear_Result in the library's battery information;
     * every exception is caught, so a partial parse keeps whatever fields were already set.
     */
    public final void loadBatteryHealth() {
        try {
            // Defaults to 1 when never stored, as with every int read through BatteryPrefs.
            int wearThreshold= BatteryPrefs.getIntPref(context,BatteryPrefs.WEAR_THRESHOLD_KEY);
            JSONObject batteryInformation  =  BatteryInfo.getInstance().getBatteryInformation(context);
            evaluationItem = new BatteryAnalyzerEvaluationItem();
            Log.d("BatteryHealthhistory", "Health fragment batteryInfo " + batteryInformation.toString());

            if (batteryInformation.has("BatteryWear_Result")) {
                JSONObject batteryWearResult = batteryInformation.getJSONObject("BatteryWear_Result");

                if (batteryWearResult.has("Battery_Health")) {
                    int health = batteryWearResult.getInt("Battery_Health"); // in percentage value
                    // Passing needs health strictly above 100 minus the threshold: with threshold
                    // 20, a health of 81 passes and 80 fails.
                    boolean isPass = health > (100-wearThreshold);
                    evaluationItem.setIsPass(isPass);
                    // Stored as text such as "85%", which the adapter concatenates with the date
                    // text.
                    evaluationItem.setBatteryHealthPercentage(health + "%");
                    Log.d("BatteryHealthhistory", "health " + health);
                }

                if (batteryWearResult.has("Battery_Health")) {
                    // Date_time is read as a string of seconds and multiplied by 1000 for
                    // DateUtils; a non-numeric value throws NumberFormatException, caught below,
                    // after health and pass are already set.
                    long calculationTime = Long.parseLong(batteryWearResult.getString("Date_time"));
                    String formatted = DateUtils.formatDate(calculationTime * 1000L);
                    if (batteryWearResult.has("Current_Capacity")) {
                        int currentCapacity = batteryWearResult.getInt("Current_Capacity");
                        // The date text is set only when Current_Capacity is present, so a row
                        // reads like "85% (3000mAh) on " followed by the formatted date.
                        evaluationItem.setDate(" (" + currentCapacity + "mAh)" + " on " + formatted);
                        Log.d("BatteryHealthhistory", "current capacity " + currentCapacity);
                    }
                    Log.d("BatteryHealthhistory", "calculation time " + calculationTime);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each evaluation item to a row showing its text and a green tick or red cross depending
     * on isPass.
     */
    public static class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        public final ArrayList<BatteryAnalyzerEvaluationItem> mValues;
        public final Context context;


        public HistoryAdapter(Context context, ArrayList<BatteryAnalyzerEvaluationItem> mValues) {
            this.mValues = mValues;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return this.mValues.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            final BatteryAnalyzerEvaluationItem item = mValues.get(position);
            // The row text is the percentage followed directly by the date text, which begins with
            // a space.
            holder.resultText.setText(item.getBatteryHealthPercentage() + item.getDate());
            holder.resultText.setTextAppearance(context, 0);
            if(item.isPass()) {
                holder.resultIcon.setImageResource(com.fenvilix.R.drawable.ic_tick_green);
            } else {
                holder.resultIcon.setImageResource(com.fenvilix.R.drawable.ic_x_red);
            }

        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.battery_health_history_row_item, parent, false);

            return new HistoryViewHolder(view);
        }

        /* Test Results Item */
        public static class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView resultIcon;
            public TextView resultText;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                resultIcon = itemView.findViewById(R.id.test_result_icon);
                resultText = itemView.findViewById(R.id.test_result);
            }

            @Override
            public void onClick(View view) {
            }
        }


    }
}
