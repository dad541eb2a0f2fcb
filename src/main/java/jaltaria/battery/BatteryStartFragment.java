/*
 * Starts a battery wear analysis session once the battery level is inside an allowed range. The
 * start button checks the level and, if it is outside the range, shows an alert that cancels
 * navigation. If the foreground service already runs, it jumps straight to the charge status part.
 * Otherwise it fetches the fuel gauge behind a progress dialog, and only a valid gauge leads to
 * startWearAnalysis. startWearAnalysis writes the session settings to BatteryPrefs, starts the
 * wear service with matching input data, and then opens the charge status part.
 */
package jaltaria.battery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelritix.common.BatteryInfo;
import com.pelritix.common.BatteryInputData;
import com.pelritix.common.FuelGuageListner;
import com.pelritix.communicator.FuelGuage;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.dialog.ProgressModalDialog;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.batteryanalyzer.BatteryAnalyzerFlow;

public class BatteryStartFragment extends PlayerBaseFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored before the subtitle is formatted, so the session count shown is 3 even on first
        // use. The threshold shown is the resource value that startWearAnalysis stores.
        BatteryPrefs.setIntPref(context, "session_count", 3);
        View viewInflate = inflater.inflate(R.layout.fragment_battery_analyzer_start, container, false);
        ((TextView) viewInflate.findViewById(R.id.subtitle_text_view)).setText(String.format(getString(R.string.health_checker__ba_charge_your_device_subtitle), getResources().getInteger(R.integer.difference_threshold), BatteryPrefs.getIntPref(context, "session_count")));
        ((Button) viewInflate.findViewById(R.id.start_button)).setOnClickListener(view -> {
            // Any exception from the level check, the service check or navigation is caught here,
            // and the user stays on this screen.
            try {
                if (isBatteryWithinRange()) {
                    if (!BatteryInfo.getInstance().isFGServiceRunning(context)) {
                        fetchFuelGauge();
                    } else {
                        getPlayer().nav().launch(new PlayBuilder().play(new PlayBuilder().addPart(new BatteryAnalyzerFlow().getChargeStatusPart(context)).build()).build());
                    }
                } else {
                    showStartAlert();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return viewInflate;
    }

    @Override
    public void selected() {
        super.selected();
    }

    public final void fetchFuelGauge() {
        try {
            ProgressModalDialog.add(context.getResources().getString(R.string.common__please_wait), this.requireActivity().getSupportFragmentManager());
            // The progress dialog added above is removed on error or when the lookup completes.
            BatteryInfo.getInstance().getFuelGuageDetail(context, new FuelGuageListner() {
                @Override
                public void OnError(Exception exc) {
                    ProgressModalDialog.remove(BatteryStartFragment.this.requireActivity().getSupportFragmentManager());
                    exc.printStackTrace();
                }

                @Override
                public void OnNext(int i) {
                }

                @Override
                public void OnComplete(FuelGuage fuelGuage) {
                    ProgressModalDialog.remove(BatteryStartFragment.this.requireActivity().getSupportFragmentManager());
                    // A null or invalid gauge only removes the progress dialog. Nothing is started
                    // and no message is shown.
                    if (fuelGuage != null && fuelGuage.isValidGuage()) {
                        onFuelGaugeValid(BatteryStartFragment.this);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onFuelGaugeValid(BatteryStartFragment batteryStartFragment) {
        batteryStartFragment.startWearAnalysis();
    }

    // Reads the designed battery capacity (mAh) through the hidden PowerProfile API
    @SuppressLint({"PrivateApi"})
    public final double getDesignedCapacity() {
        // If invoke returns null, unboxing throws, and the catch returns the fallback instead of
        // 0.0.
        double capacity = 0.0d;
        try {
            Object newInstance = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
            capacity = (Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity", new Class[0]).invoke(newInstance, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure gives the fixed fallback of 3400.0 instead of an error.
            return 3400.0d;
        }
        return capacity;
    }

    public final boolean isBatteryWithinRange() {
        // Reads integer battery property 4 and accepts it only strictly between 10 and 95: 11 and
        // 94 pass, 10 and 95 fail.
        int intProperty = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(4);
        return intProperty > 10 && intProperty < 95;
    }

    public final void showStartAlert() {
        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle("")
                .setMessage(getString(R.string.battery_analyzer_start_alert_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common__ok), (dialogInterface, id) -> {
                    // Clearing "isReadingStarted" and cancelling navigation makes this alert a
                    // dead end; the user must come back when the level is in range.
                    BatteryPrefs.setBoolPref(context, "isReadingStarted", false);
                    dialogInterface.dismiss();
                    getPlayer().nav().cancel();
                })
                .create();
        dialog.show();
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    public final void startWearAnalysis() {
        // The flag and all prefs below are written before the service starts, so they stay set
        // even if starting the service throws.
        BatteryPrefs.setBoolPref(context, "isBaStarted", true);
        BatteryInputData batteryInputData = new BatteryInputData();
        batteryInputData.setBatteryDifferenceThreshold(getResources().getInteger(R.integer.difference_threshold));
        batteryInputData.setSessionThreshold(3);
        // The capacity is truncated to an int, so 3400.7 becomes 3400.
        batteryInputData.setDesignedCapacity((int) getDesignedCapacity());
        batteryInputData.setDurationDifference(730);
        BatteryPrefs.setIntPref(context, "difference_threshold", getResources().getInteger(R.integer.difference_threshold));
        // Matches setSessionThreshold(3) above. The summary screen subtracts the remaining charge
        // count from this to count the readings taken.
        BatteryPrefs.setIntPref(context, "session_count", 3);
        // The summary screen reads this threshold and calls a battery good only when its health is
        // above 100 − 34 = 66.
        BatteryPrefs.setIntPref(context, "wear_threshold", 34);

        try {
            BatteryInfo.getInstance().startBatteryWearService(context, batteryInputData);
            // Reached only if the service started without throwing. The charge status part is then
            // launched with backStack(false).
            getPlayer().nav().backStack(false).launch(new PlayBuilder().play(new PlayBuilder().addPart(new BatteryAnalyzerFlow().getChargeStatusPart(context)).build()).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
