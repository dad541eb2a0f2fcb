/*
 * Offers ways to capture the device IMEI: a copy-and-paste test, an automatic read that needs
 * PHONE permission, and a work-profile test. The Android version hides either the automatic or the
 * work-profile button. The automatic path writes both IMEIs into two settings stores and replaces
 * the current play with a one-part results play. Without permission it shows a rationale snackbar
 * or asks the system, and onRequestPermissionsResult runs the check again. The test paths register
 * a static broadcast receiver before launching the test play. When a FETCH_COMPLETE broadcast
 * arrives, the receiver unregisters itself and swaps in the same results play.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.TestSequencePlay;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.util.ArrayList;

public class IntroImeiCaptureFragment extends IntroBaseFragment implements View.OnClickListener
{
    /**
     * The inflated root, which setArrowListeners uses, so onCreateView must run before onResume
     * calls it.
     */
    private View view;
    /**
     * Static, so an intro shown again after the user backed out of a capture drops the earlier
     * receiver. The receiver outlives this fragment, which is destroyed when the capture play
     * launches.
     */
    private static BroadcastReceiver imeiFetchCompleteReceiver;

    /**
     * Skips ids the layout lacks, so a missing button causes no error.
     */
    private void attachOnClick(View layout, @IdRes int id)
    {
        Button button;

        button = layout.findViewById(id);
        if (button != null)
            button.setOnClickListener(this);
    }

    /**
     * With PHONE permission granted, it stores the IMEIs and shows the results. Otherwise it shows
     * a rationale snackbar or requests the permission directly.
     */
    private void checkPermissionGranted() {
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
            // Both IMEI slots go to both settings stores, so either store can be read later.
            diagnosticsSettingsAdapter.setDeviceImei(DeviceUtils.getDeviceIMEI(context));
            diagnosticsSettingsAdapter.setDeviceImei2(DeviceUtils.getDeviceIMEI2(context));

            SettingsAdapter settingsAdapter = new SettingsAdapter(context);
            settingsAdapter.setImei(DeviceUtils.getDeviceIMEI(context));
            settingsAdapter.setImei2(DeviceUtils.getDeviceIMEI2(context));
            // replace swaps the current play for the results play rather than stacking it.
            getPlayer().nav().replace(getImeiResultsPlay(context));
        } else
          if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_PHONE_STATE))
            showPermissionSnackbar(this.requireActivity(), context.getString(R.string.health_checker__identify_device_permission), new UserPermission[] {UserPermission.PHONE});
          else
            PermissionHelper.requestPermissions(this.getActivity(), new UserPermission[] {UserPermission.PHONE});
    }

    /**
     * Builds the single portrait part that shows ImeiCaptureResultFragment. It has a back arrow,
     * joins the back stack and has no pager transition.
     */
    private static Part getImeiIntroPart(Context context) {
        PartBuilder part = new PartBuilder();

        part.fragment(ImeiCaptureResultFragment.class, ConfigFeature.Core + "/ImeiResultScreen").title(context.getString(com.fenvilix.R.string.common__device_identity_title)).
                actionBarBack(true).backStack(true).orientation(Orientation.Portrait).transition(PagerTransition.None);

        return part.build();
    }

    /**
     * A play that holds just the one results part. Both the permission path and the broadcast
     * receiver use it.
     */
    private static Play getImeiResultsPlay(Context context) {
        PlayBuilder play = new PlayBuilder();
        ArrayList<Part> parts = new ArrayList<>();

        parts.add(getImeiIntroPart(context));

        play.addParts(parts);

        return play.build();
    }

    /**
     * Registered before the capture play launches so its completion broadcast is not missed. On
     * first delivery the receiver unregisters itself and swaps in the results play. Each call
     * unregisters any earlier receiver before registering a new one.
     */
    private void registerImeiFetchCompleteReceiver() {
        // Only broadcasts with this action reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.fenvilix.framework.imei.FETCH_COMPLETE");

        // Removes any earlier receiver first, so only one is registered at a time.
        unregisterImeiFetchCompleteReceiver();

        imeiFetchCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The unregister runs only while the static field still holds a receiver, but the
                // play replacement runs on every delivery.
                if (imeiFetchCompleteReceiver != null) {
                    context.unregisterReceiver(imeiFetchCompleteReceiver);
                    imeiFetchCompleteReceiver = null;
                }
                // Uses the player of the fragment instance that created this receiver.
                getPlayer().nav().replace(getImeiResultsPlay(context));
            }
        };
        // Registered on the fragment's context, while onReceive unregisters through the context
        // the broadcast is delivered with.
        context.registerReceiver(imeiFetchCompleteReceiver, intentFilter);
    }

    /**
     * Safe to call when nothing is registered, because the null check makes it a no-op.
     */
    private void unregisterImeiFetchCompleteReceiver() {
        if (imeiFetchCompleteReceiver != null) {
            context.unregisterReceiver(imeiFetchCompleteReceiver);
            imeiFetchCompleteReceiver = null;
        }
    }

    /**
     * The snackbar stays until its OK action is tapped, and that tap requests the given
     * permissions.
     */
    private void showPermissionSnackbar(Activity activity, String message, UserPermission[] permissions)
    {
        Snackbar snackBar;
        TextView textView;

        snackBar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        textView = snackBar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Allows up to five lines so that a long rationale message is not cut short.
        if (textView != null)
            textView.setMaxLines(5);

        snackBar.setAction(activity.getString(com.fenvilix.R.string.common__ok_upper), view -> PermissionHelper.requestPermissions(activity, permissions)).show();
    }

    /**
     * The receiver is registered before launch, so a fast completion broadcast is still caught.
     */
    private void startImeiCapture(TestType testType) {
        PlayBuilder copyPasteIMEI = new PlayBuilder();

        try {
            registerImeiFetchCompleteReceiver();
            // The test play is built with TestSequencePlay's all-tests completion event class.
            copyPasteIMEI.play(TestLauncher.getTestPlay(context, testType, TestSequencePlay.AllTestsSceneCompleteEvent.class));
            getPlayer().nav().launch(copyPasteIMEI.build());
        } catch (NotAvailableException e) {
            // When the test is unavailable, the receiver is dropped, so no stale receiver waits
            // for a broadcast that cannot come.
            unregisterImeiFetchCompleteReceiver();
            e.printStackTrace();
            Toast.makeText(context, testType + " not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Copy-paste and work-profile start a capture test. The automatic button goes through the
        // permission check.
        if (view.getId() == R.id.intro_copy_paste_button)
            startImeiCapture(TestType.DEVICE_IMEI_COPY_AND_PAST_CAPTURE);
        else if (view.getId() == R.id.intro_automatically_button)
            checkPermissionGranted();
        else if (view.getId() == R.id.intro_work_profile_button)
            startImeiCapture(TestType.DEVICE_IMEI_WORK_PROFILE_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks again when permission was granted or a rationale may still be shown. When neither
        // holds, as after a permanent denial, nothing more happens.
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE)
                || ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_PHONE_STATE))
            checkPermissionGranted();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Focus and the key listener are set again on each resume.
        setArrowListeners();
    }

    /**
     * Lets the root take focus in touch mode so that its key listener receives key events.
     */
    public void setArrowListeners() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // IMEI_CAPTURE_LAYOUT can swap the layout, with fragment_intro as the default.
        view = inflater.inflate(getArguments().getInt("IMEI_CAPTURE_LAYOUT", R.layout.fragment_intro), container, false);
        // Tells accessibility services that the root is a heading and gives it a localized role
        // description.
        AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
                info.setRoleDescription(context.getString(R.string.common__heading));
            }
        };
        ViewCompat.setAccessibilityDelegate(view, accessibilityDelegate);

        attachOnClick(view, R.id.intro_copy_paste_button);
        Button copPasteView = view.findViewById(R.id.intro_copy_paste_button);
        // Parses the string as HTML, then toString() drops the styling, so only the plain text
        // reaches the button.
        copPasteView.setText(Html.fromHtml(getString(R.string.health_checker__intro_imei_capture_test_one)).toString());

        attachOnClick(view, R.id.intro_automatically_button);
        attachOnClick(view, R.id.intro_work_profile_button);
        // Below Q hide the work profile button, from Q on hide the automatically button
        TextView buttonView = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            buttonView = view.findViewById(R.id.intro_work_profile_button);
        } else {
            buttonView = view.findViewById(R.id.intro_automatically_button);
        }
        // Hides the button only if it exists and is not already gone.
        if(buttonView!=null && buttonView.getVisibility()!=View.GONE){
            buttonView.setVisibility(View.GONE);
        }

        return view;
    }
}
