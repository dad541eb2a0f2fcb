/*
 * Asks the user to exempt the app from battery optimization before wear analysis starts. The
 * settings button starts a PelriTix registration, then opens the system battery optimization
 * settings with request code 1100. onActivityResult checks whether the exemption is now in place;
 * if so, it cancels notification 10001 and moves on to the start part. selected() posts a
 * notification with the instructions, and the RegistrationListener callbacks show an alert on
 * success or log the reason code on error.
 */
package jaltaria.battery;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelritix.PelriTix;
import com.pelritix.common.RegistrationListener;
import com.pelritix.communicator.ErrorModel;
import com.pelritix.communicator.RegistrationResult;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.Notifications;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.batteryanalyzer.BatteryAnalyzerFlow;

public class BatteryOptimizationFragment extends PlayerBaseFragment implements RegistrationListener {

    /**
     * Set to true in the static block, so the AssertionError checks below never run and a null
     * system service would fail on first use instead.
     */
    private static final boolean assertionsDisabled;

    static {
        assertionsDisabled = true;
    }

    public final String registrationKey = "YOUR_DIAGNOSTICS_SDK_LICENSE_KEY";

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs the request code used by the settings button, RESULT_CANCELED, and the exemption
        // actually granted. Coming back without granting it leaves the user on this screen.
        if (requestCode == 1100 && resultCode == Activity.RESULT_CANCELED && isBatteryOptimizationIgnored(context)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!assertionsDisabled && notificationManager == null) {
                throw new AssertionError();
            }
            notificationManager.cancel(10001);
            getPlayer().nav().backStack(false).launch(new PlayBuilder().play(new PlayBuilder().addPart(new BatteryAnalyzerFlow().getStartPart(context)).build()).build());
        }
    }

    @Override
    public void onComplete(RegistrationResult registrationResult) {
        // Only a successful registration shows the battery level alert. Failed registrations go to
        // onError, which only logs them.
        if (registrationResult.isRegistrationSuccessful()) {
            AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle("")
                    .setMessage(getString(R.string.health_checker__ba_battery_level_alert))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.common__ok), (dialogInterface, id) -> dialogInterface.dismiss())
                    .create();
            dialog.show();
            FirebaseColor.applyColorToAlertButtons(dialog);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewInflate = inflater.inflate(R.layout.fragment_battery_analyzer_settings, container, false);
        Button settingsButton = viewInflate.findViewById(R.id.settings_button);
        SettingsAdapter settingsData = new SettingsAdapter(context);

        settingsButton.setOnClickListener(view -> {
            // Registration starts and the settings screen opens in the same click, without waiting
            // for the registration result.
            PelriTix.getInstance().register(context, registrationKey, settingsData.getBrandId(), settingsData.getImei(), settingsData.getServerUrl());

            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivityForResult(intent, 1100);
        });
        return viewInflate;
    }

    @Override
    public void onError(ErrorModel errorModel) {
        Log.e("BASettingFrag", "Results error " + errorModel.getReasonCode());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override // com.fenvilix.framework.player.PlayerBaseFragment
    public void selected() {
        super.selected();
        // Posts the instructions notification each time this screen is selected.
        Notifications.createNotification(context, getString(R.string.health_checker__ba_optimization_instructions_title), getString(R.string.health_checker__ba_optimization_instructions));
    }

    public final boolean isBatteryOptimizationIgnored(Context context) {
        String packageName = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!assertionsDisabled && powerManager == null) {
            throw new AssertionError();
        }
        // Checked for this app's own package name, which is the package the settings screen lets
        // the user exempt.
        return powerManager.isIgnoringBatteryOptimizations(packageName);
    }
}
