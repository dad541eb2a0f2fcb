/*
 * Runs the intro step of a guided flow that obtains the device IMEI, IMEI2 and serial number by
 * one of several routes: a screen-recording activity when the stored gathering type is OCR, manual
 * entry in the "SettingsPart" part, or provisioning a managed work profile once Contacts
 * permission is granted. The button handler startImeiGathering picks the route, and the permission
 * callback and routeAfterContactsPermission lead to startProfileProvisioning. Its result in
 * onActivityResult starts retrieveContactsAndLaunchResult, which reads the values from an
 * "@"-prefixed clipboard string or from ContactProvider. That method polls every five seconds,
 * stores the values in SettingsAdapter and records the outcome under KEY_SUCCESS in the player's
 * scratch pad. onCreateView must run before the other handlers because it sets the shared context,
 * views, settingsAdapter and devicePolicyManager fields.
 */
package com.fenvilix.framework.imei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.imeigathering.ScreenRecordingActivity;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.provider.ContactProvider;
import com.fenvilix.framework.receivers.FetchImeiDeviceAdminReceiver;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Extends PlayerBaseFragment so that getPlayer() supplies the navigation and scratch pad that
 * every route uses to move on, complete or shut the flow down.
 */
@SuppressLint("LogNotTimber")
public class ImeiIntroFragment extends PlayerBaseFragment {

    public static final String TAG = "ImeiIntroFragment";

    /**
     * Scratch pad key holding a Boolean. It is true once values are stored and false when
     * gathering failed or is unsupported. Null means no outcome yet, and that keeps the retry loop
     * in retrieveContactsAndLaunchResult going.
     */
    public static final String KEY_SUCCESS = "SUCCESS";

    public final int initialState = 1;
    /**
     * Set from getContext() in onCreateView; every method that reads it assumes the view has
     * already been created.
     */
    public Context context;
    public TextView contactsTitle;
    public TextView contactsSubTitle;
    public TextView subDescription;
    public DevicePolicyManager devicePolicyManager;
    /**
     * Created at the end of onCreateView, so onResume and startImeiGathering, which both read
     * gatherImeiType from it, rely on that having run first.
     */
    public SettingsAdapter settingsAdapter;

    /**
     * Number of five-second retries already scheduled by retrieveContactsAndLaunchResult; polling
     * stops once it reaches 10.
     */
    public int retryCount;

    /**
     * Counts Contacts denials while ignoreManualEntry is set. The first denial asks again, and
     * later ones show the settings dialog.
     */
    public int permissionDenials;

    // ^ Common Vars

    public static final int CONTACTS_PERMISSION_REQUEST_CODE = 101;

    // ^ Request Code

    public final void startImeiGathering() {
        // ocr
        if (settingsAdapter.gatherImeiType().equalsIgnoreCase("OCR")
                && ScreenRecordingActivity.isScreenRecordingPermissionsGranted()
                && ScreenRecordingActivity.isOSScreenRecordingSupported(getContext())
                && (Locale.getDefault().getLanguage().equals("en") || !DeviceUtils.getDeviceConnection(context))) {

            // Only the OCR route reaches here. Supported devices hand over to
            // ScreenRecordingActivity under request code 405, which onActivityResult passes to the
            // superclass, and the outcome is picked up later in onResume through hasSavedData.
            if (ScreenRecordingActivity.isScreenRecordingSupported(getContext())) {
                Intent i = new Intent(context, ScreenRecordingActivity.class);
                startActivityForResult(i, 405);
            } else {
                // When recording is unsupported, a failed outcome is recorded and the flow moves
                // to the next part without keeping this one on the back stack.
                ProgressBar.remove();
                getPlayer().getScratchPad().putItem(KEY_SUCCESS, false);
                getPlayer().nav().backStack(false).goNext();
            }
        } else { // start profile provisioning
            // Gathering goes straight to manual entry, skipping contacts and the work profile, on
            // API levels above R (Android 12 and later), for the CopyAndPaste type, and for a
            // server URL containing the fixed substring.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                getPlayer().nav().backStack(false).goPart("SettingsPart");
            } else if(settingsAdapter.gatherImeiType().equalsIgnoreCase("CopyAndPaste")) {
                getPlayer().nav().backStack(false).goPart("SettingsPart");
            } else if(settingsAdapter.getServerUrl().contains("cellairis")){
                getPlayer().nav().backStack(false).goPart("SettingsPart");
            }
            else {
                // Both read and write Contacts are required. Missing either one starts a request
                // for both under CONTACTS_PERMISSION_REQUEST_CODE, which
                // onRequestPermissionsResult handles.
                if (!PermissionHelper.hasPermission(context, UserPermission.CONTACTS) || !PermissionHelper.hasPermission(context, UserPermission.CONTACTS_WRITE)) {
                    // When the system says a rationale is due, the request is made only after the
                    // user taps the positive button. Dismissing the cancelable dialog makes no
                    // request at all.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission-group.CONTACTS")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setCancelable(true);
                        builder.setTitle(context.getString(R.string.common__contacts_permission_title));
                        builder.setMessage(context.getString(R.string.common__contacts_permission_subtitle));
                        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            PermissionHelper.requestPermissions(getActivity(), getRequiredPermissions(), CONTACTS_PERMISSION_REQUEST_CODE);
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        FirebaseColor.applyColorToAlertButtons(alert); // set custom color
                    } else {
                        PermissionHelper.requestPermissions(getActivity(), getRequiredPermissions(), CONTACTS_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    // Permissions already held skip the request and go straight to routing.
                    routeAfterContactsPermission();
                }
            }
        }

    }

    /**
     * Returns the pair CONTACTS and CONTACTS_WRITE, the set that startImeiGathering both checks
     * and requests.
     */
    public final UserPermission[] getRequiredPermissions() {
        return UserPermission.builder().add(UserPermission.CONTACTS).add(UserPermission.CONTACTS_WRITE).build();
    }

    /**
     * Returns false when the policy service was not obtained, and otherwise whether this package
     * already owns a profile. routeAfterContactsPermission uses this to avoid provisioning a
     * second time.
     */
    public final boolean isProfileOwner() {
        //Determine if profile owner or not.
        if (devicePolicyManager == null) {
            Log.d(TAG, "manager is null");
            return false;
        } else {
            return devicePolicyManager.isProfileOwnerApp(context.getPackageName());
        }
    }

    /**
     * True when the user has two or more profiles. For example, a main user plus a work profile
     * gives size 2 and true, while a single main user gives false. onCreateView repeats the same
     * test inline to warn about an existing work profile.
     */
    public final boolean hasMultipleUserProfiles() {
        //Determine number of user profiles
        UserManager manager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        assert manager != null;
        List<UserHandle> userProfiles = manager.getUserProfiles();
        return !(userProfiles.size() < 2);
    }

    /**
     * Tells routeAfterContactsPermission whether work profile provisioning is possible on this
     * device at all.
     */
    public final boolean hasManagedUsersFeature() {
        // if true supports work profile
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MANAGED_USERS);
    }

    /**
     * Starts system managed-profile provisioning with FetchImeiDeviceAdminReceiver as the
     * profile's admin component; the result comes back to onActivityResult under request code 1.
     */
    @SuppressLint("QueryPermissionsNeeded")
    public final void startProfileProvisioning() {
        try {
            Intent intent = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);
            intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, new ComponentName(context, FetchImeiDeviceAdminReceiver.class));
            // If no activity can handle provisioning, the progress indicator is removed and the
            // flow moves on. Exceptions are only printed, which leaves the screen as it is.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startActivityForResult(intent, 1);
            } else {
                ProgressBar.remove();
                getPlayer().nav().backStack(false).goNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shown after repeated Contacts denials and cannot be dismissed without a choice. OK opens
     * this app's system details page, where the permission can be granted, and Cancel shuts the
     * player down.
     */
    public final void showPermissionDeniedDialog() {
        AlertDialog alert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(String.format(context.getString(R.string.common__permission_always_denied), "android.permission-group.CONTACTS"))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper), (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                })
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog, which) -> getPlayer().nav().shutDown())
                .create();

        alert.show();
        FirebaseColor.applyColorToAlertButtons(alert); // set custom color


    }


    /**
     * Request code 1 is the provisioning result from startProfileProvisioning. Every other code,
     * including 405 from the screen-recording route, goes to the superclass.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The progress indicator stays up while retrieval polls. It is removed on success,
                // by the timeout below, or by the later navigation.
                ProgressBar.add(getActivity());
                //Safety timeout in case no device identifier arrives.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    //Fall back to manual entry if no IMEI has been stored
                    if (TextUtils.isEmpty(new SettingsAdapter(context).getImei())) {
                        // Runs 90 seconds later, after retrieval's 10 retries of 5 seconds (50
                        // seconds) have ended. A fresh SettingsAdapter reads whatever retrieval
                        // stored in the meantime, and only an empty IMEI records failure and
                        // routes to manual entry. This also covers retrieval's failure path, which
                        // returns without navigating.
                        ProgressBar.remove();
                        getPlayer().getScratchPad().putItem(KEY_SUCCESS, false);
                        //route manual entry
                        getPlayer().nav().goPart("SettingsPart");
                    }
                }, (90 * 1000));

                // profile provisioning was successful
                retrieveContactsAndLaunchResult(context, getPlayer());
            } else {
                // Cancelled or failed provisioning falls back to manual entry.
                ProgressBar.remove();
                getPlayer().nav().goPart("SettingsPart");
            }
        } else
            //Call super OnActivityResult if not in the list of request codes
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates the intro layout, wires its buttons, and caches the views and services that later
     * callbacks read.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imei_intro, container, false);
        context = getContext();
        AppCompatButton profileButton = view.findViewById(R.id.new_work_profile);
        // From API 31 the profile button becomes a styled Continue button, matching
        // startImeiGathering, which sends those versions to manual entry.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            profileButton.setText(R.string.common__continue);
            profileButton.setTag("selected");
            FirebaseColor.applyCustomStyle(profileButton);
        }
        AppCompatButton manualEntryButton = view.findViewById(R.id.manual_entry);
        contactsTitle = view.findViewById(R.id.contacts_title);
        contactsSubTitle = view.findViewById(R.id.contacts_sub_title);
        subDescription = view.findViewById(R.id.sub_description);
        profileButton.setOnClickListener(v -> startImeiGathering());
        manualEntryButton.setOnClickListener(v -> getPlayer().nav().goPart("SettingsPart"));
        manualEntryButton.setVisibility(getManualEntryVisibility());

        // A Skip button appears only when the arguments carry "actionUrl". Its click opens that
        // URL through openWebPage, passing "tradeId" when present.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("actionUrl")) {
                AppCompatButton skip = view.findViewById(R.id.skip);
                skip.setVisibility(View.VISIBLE);
                skip.setOnClickListener(v -> openWebPage(
                        arguments.getString("actionUrl"),
                        arguments.getString("tradeId"))
                );
            }
        }

        // used later to check whether the application is the profile owner
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // determine number of user profiles
        UserManager manager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        List<UserHandle> userProfiles = manager.getUserProfiles();
        // Two or more user profiles means a work profile may already exist, so a dismissible
        // warning is shown before the user continues.
        if (!(userProfiles.size() < 2)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setCancelable(true);
            builder.setTitle(context.getString(R.string.common__warning));
            builder.setMessage(context.getString(R.string.common__existing_work_profile));
            builder.setPositiveButton(context.getString(R.string.common__understand), (dialog, which) -> {
                dialog.dismiss();
            });
            AlertDialog alert = builder.create();
            alert.show();
            FirebaseColor.applyColorToAlertButtons(alert); // set custom color
        }
        // Created last; onResume reads it, so this line must stay in onCreateView.
        settingsAdapter = new SettingsAdapter(context);
        return view;
    }

    /**
     * Only the Contacts request code is handled. Each result entry for the read permission or the
     * Contacts group is acted on, so write-permission entries are ignored here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CONTACTS_PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equalsIgnoreCase("android.permission.READ_CONTACTS") || permission.equalsIgnoreCase("android.permission-group.CONTACTS")) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        // With ignoreManualEntry set there is no manual-entry fallback. The first
                        // denial (permissionDenials 0) runs startImeiGathering again, which may
                        // show the rationale, and every later denial shows the settings dialog.
                        // Without the flag, a denial goes to manual entry.
                        if (context.getResources().getBoolean(R.bool.ignoreManualEntry)) {
                            if (permissionDenials == 0) {
                                this.startImeiGathering();
                            } else {
                                this.showPermissionDeniedDialog();
                            }
                            permissionDenials++;
                        } else {
                            getPlayer().nav().goPart("SettingsPart");
                        }
                    } else {
                        // A grant routes on to profile provisioning or completion.
                        routeAfterContactsPermission();
                    }
                }
            }
        }

    }

    /**
     * Re-evaluated on every resume, which also catches the return from ScreenRecordingActivity or
     * from the settings page, and sets the description texts for the active route.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (settingsAdapter.gatherImeiType().equalsIgnoreCase("OCR")
                && ScreenRecordingActivity.isScreenRecordingPermissionsGranted()
                && ScreenRecordingActivity.isOSScreenRecordingSupported(getContext())) {
            subDescription.setText(getResources().getString(R.string.common__device_identifier_manual_entry_description));
            contactsTitle.setVisibility(View.GONE);
            contactsSubTitle.setVisibility(View.GONE);

            // If the recording activity has saved data, the fetch-complete broadcast is sent and
            // the flow completes. With no saved data yet, the screen waits for the button.
            if (ScreenRecordingActivity.isScreenRecordingSupported(getContext())) {
                if (ScreenRecordingActivity.hasSavedData(getContext())) {
                    Intent intent = new Intent();
                    intent.setAction("com.fenvilix.framework.imei.FETCH_COMPLETE");
                    context.getApplicationContext().sendBroadcast(intent);
                    ProgressBar.remove();
                    getPlayer().nav().complete();
                }
            } else {
                // Devices without recording support record failure and skip ahead, the same way
                // startImeiGathering does.
                ProgressBar.remove();
                getPlayer().getScratchPad().putItem(KEY_SUCCESS, false);
                getPlayer().nav().backStack(false).goNext();
            }
        } else if (settingsAdapter.gatherImeiType().equalsIgnoreCase("CopyAndPaste")) {
            subDescription.setText(getResources().getString(R.string.common__device_identifier_manual_entry_description));
            contactsTitle.setVisibility(View.GONE);
        } else if (PermissionHelper.hasPermission(context, UserPermission.CONTACTS_GROUP) || PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
            // With the Contacts group or accounts permission already held, only the subtitle is
            // hidden.
            contactsSubTitle.setVisibility(View.GONE);
        } else {
            // Above API level R, the manual-entry text is shown and both contact texts are hidden.
            // Otherwise the profile text is shown, with the contact texts visible only while
            // neither permission is held.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                subDescription.setText(getResources().getString(R.string.common__device_identifier_manual_entry_description));
                contactsTitle.setVisibility(View.GONE);
                contactsSubTitle.setVisibility(View.GONE);
            } else {
                subDescription.setText(getResources().getString(R.string.common__device_identifier_profile_description));
                if (!PermissionHelper.hasPermission(context, UserPermission.CONTACTS_GROUP) && !PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
                    contactsSubTitle.setVisibility(View.VISIBLE);
                    contactsTitle.setVisibility(View.VISIBLE);
                } else {
                    contactsSubTitle.setVisibility(View.GONE);
                    contactsTitle.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Route flow once Contacts permission has been acquired.
     */
    public final void routeAfterContactsPermission() {
        // Devices without the managed-users feature cannot provision a profile. The flow completes
        // if a device identifier is already saved and otherwise goes to manual entry.
        if (!hasManagedUsersFeature()) {

            ProgressBar.remove();
            if (TextUtils.isEmpty(DeviceUtils.getSavedDeviceIdentifier(context))) {
                getPlayer().nav().goPart("SettingsPart");
            } else {
                getPlayer().nav().complete();
            }
        } else { // supports work profiles
            // A profile is provisioned only when this app does not yet own one; an existing
            // profile owner goes to manual entry instead.
            if (!isProfileOwner()) {
                startProfileProvisioning();
            } else {
                getPlayer().nav().backStack(false).goPart("SettingsPart");
            }
        }
    }

    /**
     * Manual entry is hidden when the ignoreManualEntry resource is true or on API levels above R,
     * and is visible otherwise.
     */
    public final int getManualEntryVisibility() {
        if (context.getResources().getBoolean(R.bool.ignoreManualEntry)) {
            return View.GONE;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * Returns the first clipboard item's text with every double quote removed, or null when there
     * is no clip, the clip is not plain text, or the item has no text. On API 28 and later the
     * clip is cleared after reading, so the value is taken only once.
     */
    public final String readClipboardImei() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String pasteData = null;
        Log.d(TAG, "doClipboardCheck()");

        assert clipboard != null;
        if (!(clipboard.hasPrimaryClip())) {
            Log.d(TAG, "doClipboardCheck() contains data");
        } else if (!(Objects.requireNonNull(clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
            Log.d(TAG, "doClipboardCheck() contains plain text()");
        } else {
            Log.d(TAG, "doClipboardCheck() contains data but not plain text()");
            ClipData firstClip = Objects.requireNonNull(clipboard.getPrimaryClip());
            ClipData.Item item = firstClip.getItemAt(0);
            if (item.getText() != null) {
                pasteData = item.getText().toString();
                pasteData = pasteData.replace("\"", "");   //remove double quotes
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) //clear the clipboard once it has been read
                    clipboard.clearPrimaryClip();
            }
        }
        Log.d(TAG, "doClipboardCheck() pasteData: " + pasteData);
        return pasteData;
    }

    public final void retrieveContactsAndLaunchResult(Context context, IPlayer player) {
        try {
            String imei;
            String imei2;
            String serialNumber;
            SettingsAdapter settingsAdapter = new SettingsAdapter(context);

            String clipboardData = readClipboardImei();

            // The clipboard route is tried before contacts, and a match marks the gathering method
            // as "Profile - Clipboard".
            if (clipboardData != null && clipboardData.startsWith("@")) {
                String[] clipboardDataArray = clipboardData.split("@");
                if (clipboardDataArray.length > 0) {
                    imei = clipboardDataArray[1];
                    imei2 = clipboardDataArray[2];
                    serialNumber = clipboardDataArray[3];

                    Log.d(TAG, "Profile - Clipboard");
                    settingsAdapter.setDeviceIdGatheringMethod("Profile - Clipboard");
                } else {
                    imei = null;
                    imei2 = null;
                    serialNumber = null;
                }
            } else {
                String bestData = ContactProvider.retrieveContacts("bl", context);
                String imei2Data = ContactProvider.retrieveContacts("num2", context);
                String serialNumberData = ContactProvider.retrieveContacts("sn", context);
                String[] imeiList = null;
                String[] imei2List = null;
                String[] serialNumberList = null;
                if (bestData != null) {
                    imeiList = bestData.split("-");
                }
                // For the contact route, the IMEI value decides whether anything is taken. IMEI2
                // and serial are read only alongside it and stay null when they have no "-" part.
                if (imeiList != null && imeiList.length > 1) {
                    Log.d(TAG, "retrieveContactAndLaunchImeiResult() success imei: " + imeiList[1]);
                    imei = imeiList[1];
                    if (imei2Data != null) {
                        imei2List = imei2Data.split("-");
                    }
                    if (imei2List != null && imei2List.length > 1) {
                        imei2 = imei2List[1];
                    } else {
                        imei2 = null;
                    }
                    if (serialNumberData != null) {
                        serialNumberList = serialNumberData.split("-");
                    }
                    if (serialNumberList != null && serialNumberList.length > 1) {
                        serialNumber = serialNumberList[1];
                    } else {
                        serialNumber = null;
                    }

                    Log.d(TAG, "Profile - Contact");
                    settingsAdapter.setDeviceIdGatheringMethod("Profile - Contact");

                } else {
                    imei = null;
                    imei2 = null;
                    serialNumber = null;
                }
            }

            Log.d(TAG, "retrieveContactAndLaunchImeiResult() name: " + imei);
            Log.d(TAG, "retrieveContactAndLaunchImeiResult() imei2: " + imei2);
            Log.d(TAG, "retrieveContactAndLaunchImeiResult() serialNumber: " + serialNumber);

            // Keep trying while no IMEI has been found and no result is recorded yet.
            if (TextUtils.isEmpty(imei) && player.getScratchPad().get(KEY_SUCCESS) == null && retryCount < 10) {
                // try again after five seconds
                Log.d(TAG, "retrieveContactAndLaunchImeiResult() attempt : " + retryCount);
                // With no IMEI and no recorded outcome, another attempt is posted 5 seconds later,
                // at most 10 times or about 50 seconds in all. A false KEY_SUCCESS, such as one
                // set by the 90-second timeout, stops further retries. The no-argument Handler
                // uses the calling thread's looper.
                Handler handler = new Handler();
                handler.postDelayed(() -> retrieveContactsAndLaunchResult(context, getPlayer()), 5 * 1000);
                retryCount++;
            } else {
                // Success needs an IMEI or a serial number longer than one character, so a serial
                // alone is enough. The values, including any nulls, are stored, and then
                // ImeiUtils.updateDeviceIMEI is called.
                if ((imei != null && imei.length() > 1) || (serialNumber != null && serialNumber.length() > 1)) {
                    Log.d(TAG, "retrieveContactAndLaunchImeiResult() success imei");

                    settingsAdapter.setImei(imei);
                    settingsAdapter.setImei2(imei2);
                    settingsAdapter.setSerialNumber(serialNumber); // backup

                    player.getScratchPad().putItem(KEY_SUCCESS, true);
                    new ImeiUtils().updateDeviceIMEI(context);
                } else {
                    Log.d(TAG, "retrieveContactAndLaunchImeiResult() failure");
                    player.getScratchPad().putItem(KEY_SUCCESS, false);
                }
                boolean launchResultPage = context.getResources().getBoolean(R.bool.launch_imei_result_page);
                // On failure the method returns without navigating or removing the progress
                // indicator. The 90-second timeout in onActivityResult then sends the user to
                // manual entry when no IMEI is stored.
                if (!(Boolean) player.getScratchPad().get(KEY_SUCCESS)) {
                    Log.d(TAG, "retrieveContactAndLaunchImeiResult() failure -> return");
                    return;
                }
                // The launch_imei_result_page flag chooses between showing the next part and
                // broadcasting FETCH_COMPLETE and completing the flow, the same completion that
                // onResume uses for the OCR route.
                if(launchResultPage) {
                    // Contact retrieval has succeeded
                    ProgressBar.remove();
                    getPlayer().nav().backStack(false).goNext();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.fenvilix.framework.imei.FETCH_COMPLETE");
                    context.getApplicationContext().sendBroadcast(intent);
                    ProgressBar.remove();
                    getPlayer().nav().complete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces the flow with a single web view part showing the URL. A tradeId adds the device
     * locale and trade id as query parameters and selects a different fragment tag.
     */
    public final void openWebPage(String url, String tradeId) {
        PlayBuilder builder;
        if (tradeId != null) {
            Locale locale = Locale.getDefault();
            // For example, language "en", country "US" and tradeId "T1" turn url into url +
            // "?LocaleID=en_US&TradeID=T1". The parameters are appended as they are, without
            // encoding.
            url = url + "?LocaleID=" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry() + "&TradeID=" + tradeId;
            Log.d(TAG, "fullURl: " + url);
            builder = PlayBuilder.Builder()
                    .addPart(PartBuilder.Builder()
                            .fragment(WebViewFragment.class, "HealthChecker/OnlineTradeIn")
                            .title(new SettingsAdapter(context).getAppName())
                            .param("URL", url)
                            .actionBarClose(true)
                            .transition(PagerTransition.None)
                            .build());
        } else {
            builder = PlayBuilder.Builder()
                    .addPart(PartBuilder.Builder()
                            .fragment(WebViewFragment.class, "PunchoutScreen")
                            .title(new SettingsAdapter(context).getAppName())
                            .param("URL", url)
                            .actionBarClose(true)
                            .transition(PagerTransition.None)
                            .build());
        }

        getPlayer().nav().backStack(false).replace(builder.build());
    }
}
