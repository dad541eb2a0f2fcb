/*
 * First setup screen: it shows how many readings monitoring needs, and OK registers the device
 * with the battery library. The registration uses the fixed key, plus the brand id and server URL
 * from SettingsAdapter and the saved device identifier. The fragment is the library's registration
 * listener, and onCreateView sets it before any click can call register. On success, a
 * non-cancellable battery-level alert appears whose OK advances to the next part; on error, only
 * the reason code is logged.
 */
package jaltaria.battery;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.pelritix.PelriTix;
import com.pelritix.common.RegistrationListener;
import com.pelritix.communicator.ErrorModel;
import com.pelritix.communicator.RegistrationResult;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;

public class BatterySetUpFragment extends PlayerBaseFragment implements RegistrationListener {

    /**
     * Passed unchanged as the key argument of PelriTix.register.
     */
    public final String registrationKey = "MfzLqor3UVCoDEPdALvHOrbY6N2zbkZ4KjRmSYDk7b0k2EByQnHwRMeTWKrEJY0Fur1DK8C/xZF+kn8z+b1shxWUpDwz4NqU24SA+7wDX3zAlAZJkegITQHlrMZM7p7J9wz1+ziuSbOSunvY4JuaosRHupgz1XNN2UUbKQUSPc4=";


    @Override
    public void onComplete(RegistrationResult registrationResult) {
        // An unsuccessful result that isn't reported through onError does nothing, leaving the
        // user on this screen.
        if (registrationResult.isRegistrationSuccessful()) {
            AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle("")
                    .setMessage(getString(R.string.health_checker__ba_battery_level_alert))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.common__ok), (dialogInterface, i) -> {
                        getPlayer().nav().goNext();
                    }).create();
            alertDialog.show();
            // Colours are applied after show, because the dialog's buttons only exist once it is
            // shown.
            FirebaseColor.applyColorToAlertButtons(alertDialog);
        }
    }

    @Override
    public void onError(ErrorModel errorModel) {
        Log.e("BASetupFrag", "Results error " + errorModel.getReasonCode());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_battery_analyzer_set_up, container, false);

        TextView measurementSetupTextView=v.findViewById(R.id.caption_one_text_view);
        // The reading count shown comes from SESSION_COUNT_KEY, which reads as 1 if never stored.
        measurementSetupTextView.setText(String.format(getString(R.string.health_checker__ba_readings_subtitle),BatteryPrefs.getIntPref(context,BatteryPrefs.SESSION_COUNT_KEY)));
        Button okButton = v.findViewById(R.id.ok_button);
        PelriTix.getInstance().setRegistrationListener(this);
        // Captured by the click lambda, so brand id and server URL are read at click time, not at
        // creation.
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);

        okButton.setOnClickListener((View view) -> {
            PelriTix.getInstance().register(
                    getActivity(),
                    registrationKey,
                    settingsAdapter.getBrandId(),
                    DeviceUtils.getSavedDeviceIdentifier(context),
                    settingsAdapter.getServerUrl());

        });


        return v;
    }

    @Override
    public void selected() {
        super.selected();
        // Calls onResume directly each time this part is selected, on top of the normal lifecycle
        // call.
        onResume();
    }

    @Override
    public void unSelected() {
        super.unSelected();
    }

    /* Returns whether the app is exempt from battery optimizations. */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final boolean isBatteryOptimizationDisabled(Context context) {

        // Asks PowerManager whether this package is exempt from battery optimizations; the method
        // needs API 23 or later.
        boolean ignoringBatteryOptimizations = false;

        String packageName = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        assert powerManager != null;
        ignoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);

        return ignoringBatteryOptimizations;
    }
}
