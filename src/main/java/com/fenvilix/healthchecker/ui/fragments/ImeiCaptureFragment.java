/*
 * Asks the user to confirm capture of the device identifier and moves through the player's
 * navigation based on the outcome. Pressing confirm disables the button. On Android Q and later it
 * then starts the DeviceIDCaptureScene play in PlayerActivity, while older versions capture and
 * upload the IMEI directly and advance. A NoPermissionException makes it request the PHONE
 * permission. onRequestPermissionsResult then retries the capture, explains the need in a dialog,
 * or sends the user to app settings. selected re-enables the button whenever the player returns to
 * this screen.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.imei.DeviceIDCaptureScene;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.device.HealthCheckDeviceIdentifier;
import com.fenvilix.healthchecker.device.NoPermissionException;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

public class ImeiCaptureFragment extends PlayerBaseFragment
{
    private View view;
    /**
     * Kept as a field so the click handler, selected and setArrowListeners all toggle or wire the
     * same button.
     */
    private View confirmBtn;

    public ImeiCaptureFragment()
    {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_imei_capture, container, false);

        // The whole root view is announced as a heading to accessibility services.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
                info.setRoleDescription(context.getString(R.string.common__heading));
            }
        });

        confirmBtn = view.findViewById(R.id.confirmIdBtn);
        if(confirmBtn != null)
        {
            confirmBtn.setOnClickListener(view -> {
                //Disable button while the capture runs
                confirmBtn.setEnabled(false);

                try
                {
                    //New device ID support for Android Q
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        // On Q and later the button stays disabled after this call; selected
                        // re-enables it when the player comes back here.
                        PlayerActivity.run(context, DeviceIDCaptureScene.get().getPlay(context));
                    }
                    else
                    {
                        HealthCheckDeviceIdentifier.captureAndUploadIMEI(context);
                        // Reached only when the capture returned without throwing, so this path
                        // does not advance past a missing permission.
                        getPlayer().nav().goNext();
                    }

                }
                catch(NoPermissionException e){

                    // Re-enabling the button afterwards lets the user press confirm again once the
                    // permission has been answered.
                    PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.PHONE});

                    //Re-enable button
                    confirmBtn.setEnabled(true);
                }
            });
        }



        return view;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Returns early on an empty result, which Android delivers when a request is interrupted,
        // or when the fragment has no activity; only the first permission entry is examined.
        if(permissions.length == 0 || grantResults.length == 0 || getActivity() == null)
            return;

        else if(permissions[0].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE))
        {
            // Granted: repeat the pre-Q capture and advance; a NoPermissionException here is only
            // logged and leaves the user on this screen.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                try
                {
                    HealthCheckDeviceIdentifier.captureAndUploadIMEI(context);
                    getPlayer().nav().goNext();
                }
                catch(NoPermissionException e){
                    e.printStackTrace();
                }
            }
            else if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE))
                showPhonePermissionDialog();
            else
            {
                // Denied with no rationale to show, which after a denial means the user chose not
                // to be asked again, so only the settings screen can grant it now.
                showGoToSettingsDialog();
            }
        }

    }



    /**
     * Non-cancelable explanation dialog whose OK button asks for the PHONE permission again, then
     * dismisses.
     */
    private void showPhonePermissionDialog()
    {
        if (getActivity() == null)
            return;

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__permission_required_title))
                .setMessage(context.getString(R.string.health_checker__imei_permission_dialog))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper),
                        (dialog1, which) -> {
                            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.PHONE});
                            dialog1.dismiss();
                        })
                .create();

        dialog.show();
        // Colors are applied after show because an AlertDialog's buttons exist only once it has
        // been shown.
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    /**
     * Dialog for a permanently denied PHONE permission: OK opens this app's details page in system
     * settings, and Cancel shuts the player down.
     */
    private void showGoToSettingsDialog()
    {
        if (getActivity() == null)
            return;

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(context.getString(R.string.health_checker__phone_permission_always_denied))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper),
                        (dialog1, which) -> {
                            //Open app settings
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package URI naming this app makes the settings action open this
                            // app's own details page.
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        })
                .setNegativeButton(context.getString(R.string.common__cancel),
                        (dialog12, which) -> {
                            getPlayer().nav().shutDown();
                        })
                .create();

        dialog.show();
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Focus and key handling are registered again on every resume.
        setArrowListeners();
    }

    @Override
    public void selected() {
        super.selected();

        //Re-enable button upon returning to this fragment
        if(confirmBtn != null)
            confirmBtn.setEnabled(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setArrowListeners()
    {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) ->
        {
            return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
        });
        // The confirm button gets the same key routing so arrow keys still work while it holds
        // focus.
        confirmBtn.setOnKeyListener((v, keyCode, event) ->
        {
            return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
        });
    }
}
