/*
 * Entry screen of the battery analyser. When the showLicenceKeyScreen resource is true, the OK
 * button stays disabled until the licence key is valid, and a pin dialog offers to enter one. OK
 * checks permissions, then launches device-ID capture if no IMEI is saved, or the
 * BatteryAnalyzerFlow otherwise. Whenever the button is enabled in onResume, the started flag and
 * the difference threshold resource are written to BatteryPrefs. The pin entry runs as its own
 * play whose LicenceCompleteEvent enables the button on success or sends the user home.
 */
package jaltaria.battery;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.license.LicensePinFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.imei.DeviceIDCaptureScene;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.batteryanalyzer.BatteryAnalyzerFlow;
import com.fenvilix.healthchecker.feature.BatteryAnalyzerFeature;

public class BatteryIntroFragment extends PlayerBaseFragment {

    public Button okButton;
    public SettingsAdapter settingsAdapter;
    /**
     * Set after the first automatic launch in onResume so later resumes of the same fragment
     * instance don't launch the flow again.
     */
    public boolean flowStarted;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_analyzer_intro, container, false);
        // Created here, and recreated in onResume if still null, because the click handler,
        // permission result and completion event all read it.
        settingsAdapter = new SettingsAdapter(context);

        okButton = view.findViewById(R.id.ok_button);
        okButton.setOnClickListener((View v) -> {
            onOkClicked();
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the permissions instead of the request code, so a denied request leaves the
        // screen unchanged.
        if (PermissionHelper.hasRequiredPermissions(context, BatteryAnalyzerFeature.ID)) {
            if (TextUtils.isEmpty(settingsAdapter.getImei())) {
                // Without a saved IMEI, device-ID capture runs first; otherwise the analyser flow
                // starts directly.
                getPlayer().nav().backStack(false).launch(DeviceIDCaptureScene.get().getPlay(context));
            } else {
                getPlayer().nav().backStack(false).launch(new BatteryAnalyzerFlow().getPlay(context));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (settingsAdapter == null) {
            settingsAdapter = new SettingsAdapter(this.context);
        }
        //check if the licencekey screen is enabled.
        //if true then pin is required to enable OK button. Otherwise, enable it by default.

        if (this.context.getResources().getBoolean(R.bool.showLicenceKeyScreen)) {
            if (settingsAdapter.isLicenceKeyValid()) {
                okButton.setEnabled(true);
                BatteryPrefs.setBoolPref(this.context,BatteryPrefs.IS_STARTED_KEY,true);
                BatteryPrefs.setIntPref(this.context,BatteryPrefs.DIFFERENCE_THRESHOLD_KEY,this.context.getResources().getInteger(R.integer.difference_threshold));
            } else {
                okButton.setEnabled(false);
                if (this.context.getResources().getBoolean(R.bool.showLicenceKeyScreen) && !settingsAdapter.isLicenceKeyValid()) {
                    String pinRequiredTitle = this.context.getString(com.fenvilix.R.string.registration__pin_required);
                    String pinRequiredMessage = this.context.getString(R.string.fault_check__pin_required);
                    // Shown on every resume while the key is invalid, since this check runs each
                    // time.
                    showPinRequiredDialog(pinRequiredTitle, pinRequiredMessage);
                }
            }
        } else {
            BatteryPrefs.setBoolPref(this.context,BatteryPrefs.IS_STARTED_KEY,true);
            // Same preference writes as the valid-licence branch, so both enabled paths leave
            // identical state.
            BatteryPrefs.setIntPref(this.context,BatteryPrefs.DIFFERENCE_THRESHOLD_KEY,this.context.getResources().getInteger(R.integer.difference_threshold));
            okButton.setEnabled(true);
        }

        // Once an IMEI is saved, the first resume launches the flow without waiting for OK;
        // flowStarted blocks repeat launches.
        if (!TextUtils.isEmpty(settingsAdapter.getImei())&&!flowStarted) {
            getPlayer().nav().backStack(false).launch(new BatteryAnalyzerFlow().getPlay(this.context));
            flowStarted=true;
        }

    }

    @Override
    public void selected() {
        super.selected();
    }

    @Override
    public void unSelected() {
        super.unSelected();
    }

    public final void onOkClicked() {
        if (!PermissionHelper.hasRequiredPermissions(context, BatteryAnalyzerFeature.ID)) {
            // 101 is the request code; onRequestPermissionsResult handles the result without
            // comparing it.
            PermissionHelper.requestPermissions(getActivity(), getRequiredPermissions(), 101);
        } else {
            if (TextUtils.isEmpty(settingsAdapter.getImei())) {
                // Device-ID capture is launched here without backStack(false), unlike the
                // permission-result path.
                getPlayer().nav().launch(DeviceIDCaptureScene.get().getPlay(context));
            } else {
                getPlayer().nav().backStack(false).launch(new BatteryAnalyzerFlow().getPlay(context));
            }
        }
    }

    /**
     * The permission set the OK path requests, built through the UserPermission builder.
     */
    public final UserPermission[] getRequiredPermissions() {
        return UserPermission.builder()
                .add(UserPermission.STORAGE)
                .add(UserPermission.CONTACTS_WRITE)
                .add(UserPermission.CONTACTS)
                .add(UserPermission.PHONE)
                .build();
    }

    public final void showPinRequiredDialog(String title, String message) {
        // Non-cancellable, so the user has to pick either going home or entering a pin.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getText(R.string.common__cancel), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    Hub.getInstance(context).goHome();

                })
                .setNeutralButton(context.getText(R.string.common__enter_pin), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    // Builds a one-part play showing LicensePinFragment with no transition and no
                    // back stack, attaching LicenceCompleteEvent to receive its outcome.
                    PlayBuilder playBuilder = new PlayBuilder();
                    playBuilder.addPart(PartBuilder.Builder()
                            .fragment(LicensePinFragment.class, "/LibraryCodeVerifyScreen")
                            .title(getString(R.string.hub__app_name))
                            .transition(PagerTransition.None)
                            .backStack(false)
                            .build())

                            .addEvent(LicenceCompleteEvent.class)
                            .build();
                    PlayerActivity.run(context, playBuilder.build());
                })
                .create();

        dialog.show();

    }


    /**
     * Inner, not static, so it can reach the enclosing fragment's settingsAdapter and okButton; a
     * completed pin entry with a key that is still invalid leaves the button disabled.
     */
    public class LicenceCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            if (completed) {
                if (settingsAdapter.isLicenceKeyValid()) {
                    okButton.setEnabled(true);
                }
            } else {
                Hub.getInstance(context).goHome();
            }
        }
    }
}
