/*
 * Shows monitoring progress: completed charge sessions out of SESSION_COUNT_KEY, a segmented
 * progress bar, and buttons to view history, take another reading, stop monitoring, or go on to
 * the health calculation. onCreateView inflates rootView before initViews, which looks up every
 * view and then calls bindListeners. bindListeners wires the clicks and also fills the progress
 * text and bar from the library's remaining charge count. Once no sessions remain, the screen
 * switches to its complete state.
 */
package jaltaria.battery;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelritix.common.BatteryInfo;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.common.utils.view.SegmentedProgressBar;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;

import java.util.ArrayList;
import java.util.List;

public class BatteryReadingsFragment extends PlayerBaseFragment {

	public Button viewHistoryButton;
	public Button stopMonitoringButton;
	public Button takeReadingButton;
	public Button calculateButton;
	public TextView title;
	public TextView subtitle;
	public TextView readingCount;
	public SegmentedProgressBar progressBar;
	public View rootView;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_battery_analyzer_readings, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void selected() {
		super.selected();
	}

	public final void initViews() {
		viewHistoryButton = rootView.findViewById(R.id.view_health_history_button);
		stopMonitoringButton = rootView.findViewById(R.id.stop_monitoring_button);
		title = rootView.findViewById(R.id.title);
		subtitle = rootView.findViewById(R.id.subtitle_text_view);
		takeReadingButton = rootView.findViewById(R.id.take_another_reading_button);
		readingCount = rootView.findViewById(R.id.reading_count_text_view);
		progressBar = rootView.findViewById(R.id.reading_progressbar);
		// One division per planned session; with the count never stored, the default gives a
		// single division.
		progressBar.setDivisions(BatteryPrefs.getIntPref(context,BatteryPrefs.SESSION_COUNT_KEY));
		calculateButton = rootView.findViewById(R.id.calculate_battery_health_button);
		bindListeners();
	}

	public final void bindListeners(){

		viewHistoryButton.setOnClickListener(view -> {
			getPlayer().nav().goPart("HistoryPart");
		});

		takeReadingButton.setOnClickListener(view -> {
			// Another reading is only allowed while the device is charging; otherwise an alert
			// asks the user to connect the charger.
			if(isCharging()) {
				getPlayer().nav().backStack(false).goPart("ChargeStatusPart");
			} else {
				Alerts.alertDialog(getActivity(), getPlayer(),"",getString(R.string.health_checker__ba_connect_charger));
			}
		});

		stopMonitoringButton.setOnClickListener(view -> {
			try
			{
				// Stopping needs confirmation in a non-cancellable dialog; Cancel just dismisses
				// it.
				new androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
						.setCancelable(false)
						.setTitle(getString(R.string.health_checker__battery_analyzer_card_title))
						.setMessage(getString(R.string.health_checker__ba_stop_monitoring_error))
						.setNegativeButton(getString(R.string.common__cancel), (dialog, which) -> dialog.dismiss())
						.setPositiveButton(getString(R.string.common__stop), (dialog, which) -> {
							try{
								// Stops the service, clears the reading-started and complete
								// flags, then returns to StartMonitoringPart; an exception skips
								// the steps after it.
								BatteryInfo.getInstance().stopForegroundService(context);
								BatteryPrefs.setBoolPref(context,BatteryPrefs.IS_READING_STARTED_KEY,false);
								BatteryPrefs.setBoolPref(context,BatteryPrefs.IS_COMPLETE_KEY,false);
								getPlayer().nav().goPart("StartMonitoringPart");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}).show();

			} catch(Exception e){
				e.printStackTrace();
			}
		});

		calculateButton.setOnClickListener(v -> {
			// go to next screen
			getPlayer().nav().goNext();
		});

		// Get the possible session count and the remaining cycle count
		try {
			int totalSessionCount = BatteryPrefs.getIntPref(context,BatteryPrefs.SESSION_COUNT_KEY);
			int remainingSessions = BatteryInfo.getInstance().getRemainingChargeCount(context);
			// Example: total 3 and remaining 1 give 2 completed, shown as "2/3", with divisions 0
			// and 1 enabled.
			int completedSessions=totalSessionCount - remainingSessions;
			readingCount.setText(completedSessions + "/" + totalSessionCount);

			List<Integer> l=new ArrayList<>();
			// A negative completed count, when remaining exceeds the total, leaves the list empty.
			for(int i=0;i<completedSessions;i++){
				l.add(i);
			}
			progressBar.setEnabledDivisions(l);
			// No remaining sessions hides the stop and reading buttons and shows the calculate
			// button.
			if (remainingSessions == 0) {
				title.setText(getString(R.string.health_checker__ba_monitoring_complete));
				subtitle.setText(getString(R.string.health_checker__ba_all_readings_taken));
				stopMonitoringButton.setVisibility(View.GONE);
				takeReadingButton.setVisibility(View.GONE);
				calculateButton.setVisibility(View.VISIBLE);
			} else {
				subtitle.setText(String.format(getString(R.string.health_checker__ba_reading_recorded_subtitle),completedSessions));
			}
		} catch (Exception e){
			// If the library throws, the count text, bar and subtitle keep their layout defaults.
			e.printStackTrace();
		}
	}

	public final boolean isCharging(){
		// Registering a null receiver for ACTION_BATTERY_CHANGED returns the sticky battery intent
		// without registering anything.
		Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// -1 when the extra is absent, which counts as not charging; USB, AC and wireless power
		// all count as charging.
		int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		return (chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_AC || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS);
	}
}
