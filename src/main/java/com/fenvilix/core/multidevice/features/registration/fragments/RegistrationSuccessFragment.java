/*
 * Drives the registration success screen, from the "get started" button through location services,
 * permissions and overlay access to a device update on the server. wireView fills in the layout
 * and shows hints for missing overlay or location permission. The button first makes sure device
 * location is on, asking through a Play services settings dialog if it is not. startButtonAction
 * then requests permissions, and the answers arrive in onRequestPermissionsResult. That handler
 * may show the background-location dialog or open the overlay settings screen, and results from
 * those return through onActivityResult. The flow ends in doUpdateDeviceService, which saves
 * location consent, starts location work and moves the player to the next step.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.core.R;
import com.fenvilix.features.location.v5.UpdateLocationService;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceService;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationSuccessFragment extends PlayerBaseFragment implements IPlayFragment {

    public static final String TAG = "RegSuccessFragment";
    /**
     * Set to true whenever onRequestPermissionsResult reaches its end without returning early; it
     * is read there, together with the last location grant result, to decide whether to navigate
     * onward.
     */
    public boolean firstTime = false;
    /**
     * Holds the inflated layout; wireView looks up every child view from it, so it must be
     * assigned before wireView runs.
     */
    public View view;
    /**
     * Request code for the location-settings resolution dialog; onActivityResult sends it to
     * startButtonAction.
     */
    public static final int REQUEST_ENABLE_LOCATION_SERVICES = 100;
    public static final int REQUEST_ENABLE_LOCATION_ALL_THE_TIME = 43434;
    /**
     * Request code for the overlay settings screen; onActivityResult goes straight to the device
     * update with it, whether or not access was granted.
     */
    public static final int SYSTEM_ALERT_WINDOW_PERMISSION = 42450;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as firstTime
        // survive while the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.proto_success, container, false);
        // Called after view is assigned, because wireView reads its children from that field.
        wireView();
        return view;
    }

    private void wireView() {
        TextView backgroundLocationText = view.findViewById(R.id.success_footer_text);
        // The footer is filled only when the layout already shows it; the markdown string is
        // turned into HTML and then into styled text.
        if(backgroundLocationText.getVisibility() == View.VISIBLE) {
            MarkdownParser markdownParser = new MarkdownParser();
            backgroundLocationText.setText(HtmlUtils.fromHtml(context,markdownParser.getHTMLFromMarkdown(context.getString(R.string.common__permission_change_settings_message))));
        }
        View getStartedbtn = view.findViewById(R.id.get_started_btn);
        // findViewById returns null when the layout has no view with this id, so the click
        // listener is only set when the button exists.
        if(getStartedbtn != null) {
            getStartedbtn.setOnClickListener(view -> {
                // If GPS or network location is already on, the permission flow starts right away;
                // otherwise the location-settings check runs first.
                if(locationServicesAreOn()) {
                    startButtonAction();
                } else {
                    startButtonActionWhenLocationEnabled(getActivity());
                }
            });
        }
        TextView drawOverAppsText = view.findViewById(R.id.draw_over_other_apps);
        boolean canDrawOverlays = Settings.canDrawOverlays(context);
        // The overlay and accuracy hints are only ever made visible here, never hidden again, so
        // they reflect the state when the view was created.
        if (!canDrawOverlays) {
            drawOverAppsText.setVisibility(View.VISIBLE);
        }

        TextView locationAccuracyText = view.findViewById(R.id.location_accuracy);
        boolean hasLocationAccuracyPermission = PermissionHelper.hasPermission(context, UserPermission.LOCATION);
        if(!hasLocationAccuracyPermission) {
            locationAccuracyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when either the GPS or the network provider is enabled, so GPS off with network
     * on still counts as on. A null LocationManager or a NullPointerException from either check
     * leaves that flag false.
     */
    public final boolean locationServicesAreOn() {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        if(locationManager != null) {
            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(NullPointerException ex) {
                //do nothing...
            }
        }

        if(locationManager != null) {
            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(NullPointerException ex) {
                //do nothing...
            }
        }
        return (gps_enabled || network_enabled);

    }

    /**
     * The parameter shadows the context field. It scopes both listeners to this activity's
     * lifecycle and launches the resolution dialog from that activity.
     */
    public final void startButtonActionWhenLocationEnabled(Activity context) {
        Log.v(TAG, "Setting up location service");

        LocationRequest locationRequest = LocationRequest.create();
        // These settings describe the request whose device settings are checked; no location
        // updates are requested here.
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(context);

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // On success only a log line is written, so the flow does not continue from this path.
        task.addOnSuccessListener(context, (LocationSettingsResponse locationSettingsResponse) -> {
            Log.v(TAG, "Location services enabled.");
        });

        task.addOnFailureListener(context, e -> {
            // Failures from checkLocationSettings arrive as ApiException, and its status code
            // picks the branch.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                // A system dialog can switch location on; its result comes back with
                // REQUEST_ENABLE_LOCATION_SERVICES.
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    Log.w(TAG, "Location service not enabled, user prompt");
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(context, REQUEST_ENABLE_LOCATION_SERVICES);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Log.e(TAG, "Unable to start resolution intent");
                    }
                    break;
                // The settings cannot be changed from here, so this case is only logged; other
                // status codes match no case and nothing happens.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.w(TAG, "Location settings not satisfied and can't be changed");
                    break;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so both accepting and declining the dialog proceed to the
        // permission step.
        if(requestCode == REQUEST_ENABLE_LOCATION_SERVICES) {
           startButtonAction();
        }

        if(requestCode == REQUEST_ENABLE_LOCATION_ALL_THE_TIME) {
            startButtonAction();
        }

        if(requestCode == SYSTEM_ALERT_WINDOW_PERMISSION) {
            doUpdateDeviceService();
        }

    }

    public final void startButtonAction() {

        // All four permissions are requested together, but only camera and location are checked.
        // For example, with camera granted and location denied, all four are requested with code
        // 333.
        UserPermission[] p = UserPermission.builder()
                .add(UserPermission.LOCATION)
                .add(UserPermission.CAMERA)
                .add(UserPermission.CONTACTS_WRITE)
                .add(UserPermission.CONTACTS)
                .build();
        if(PermissionHelper.hasPermission(context, UserPermission.CAMERA) && PermissionHelper.hasPermission(context,UserPermission.LOCATION)) {
            doUpdateDeviceService();
        } else {
            Log.d(TAG, "requestPermissions()");
            // Request code 333 is one of the two codes handled in onRequestPermissionsResult.
            PermissionHelper.requestPermissions(getPlayer().getActivity(), p, 333);
        }
    }

    @TargetApi(23)
    public void askOverlayPermission(){
        // The package URI opens the overlay setting for this app only; the result returns as
        // SYSTEM_ALERT_WINDOW_PERMISSION.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+context.getPackageName())), SYSTEM_ALERT_WINDOW_PERMISSION);
    }

    /**
     * Handles the location permission results and continues with the background location dialog,
     * the overlay permission or the device update.
     * @param requestCode : integer request code originated in requestPermissions(android.app.Activity, String[], int)
     * @param permissions : The requested permissions. Never null.
     * @param grantResults : The grant results for the corresponding permissions which is either PackageManager#PERMISSION_GRANTED or PackageManager#PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Holds the grant result of the last location entry examined: 0 for PERMISSION_GRANTED, -1
        // for PERMISSION_DENIED.
        int permissionIdx  = 0;
        // 333 comes from startButtonAction and 666 from the background-location dialog.
        if (requestCode == 333 || requestCode == 666) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // Only fine and background location entries drive the flow; camera and contacts
                // results are ignored.
                if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                    permissionIdx=grantResults[i];
                    Log.d(TAG,"onRequestPermissionsResult() grantResult :"+permissionIdx);
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        Log.d(TAG,"onRequestPermissionsResult() "+permission + " granted");
                        // Above Q, that is API 30 and later, background location must be asked for
                        // separately, so the explanatory dialog is shown first. On API 29 and
                        // below the flow goes straight to the overlay check.
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ){
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                showBackgroundLocationPermissionDialog();
                                return;
                            }else {
                                boolean canDrawOverlays = Settings.canDrawOverlays(context);
                                if(!canDrawOverlays) {
                                    askOverlayPermission();
                                    return;
                                } else {
                                    // Unlike the other branches this one does not return, so the
                                    // loop goes on to any later location entry.
                                    doUpdateDeviceService();
                                }
                            }
                        } else {
                            boolean canDrawOverlays = Settings.canDrawOverlays(context);
                            if(!canDrawOverlays) {
                                askOverlayPermission();
                                return;
                            } else {
                                doUpdateDeviceService();
                            }
                        }
                    }else {
                        // A denied location permission does not stop the flow: the overlay check
                        // and device update still follow, and the update still sends
                        // locationAgreed as true.
                        boolean canDrawOverlays = Settings.canDrawOverlays(context);
                        if(!canDrawOverlays) {
                            askOverlayPermission();
                            return;
                        } else {
                            doUpdateDeviceService();
                            return;
                        }
                    }
                }
            }
        }
        if(permissionIdx == -1 && firstTime){
            getPlayer().nav().goNext();
        }
        else{
            // Reached when no branch returned, for example with another request code, no location
            // entry in the results, or after the non-returning update branch.
            firstTime = true;
        }
    }

    public final void showBackgroundLocationPermissionDialog(){
        // The dialog cannot be cancelled, so the user must choose Settings or Cancel.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setCancelable(false)
                .setTitle(context.getString(R.string.common__background_location_permssion))
                .setMessage(context.getString(R.string.common__permission_background_location))
                .setPositiveButton(getString(R.string.common__settings), (dialog, which) -> {
                    dialog.dismiss();
                    UserPermission[] permissions = UserPermission.builder()
                            .add(UserPermission.BACKGROUND_LOCATION)
                            .build();
                    // Code 666 returns to onRequestPermissionsResult, which then checks overlay
                    // access before updating.
                    PermissionHelper.requestPermissions(getPlayer().getActivity(), permissions, 666);
                })
                .setNegativeButton(getString(R.string.common__cancel), (dialog, which) -> {
                    dialog.dismiss();
                    // Cancel skips both the background request and the overlay check and goes
                    // straight to the device update.
                    doUpdateDeviceService();
                });
        alertDialogBuilder.show();
    }

    public final void doUpdateDeviceService() {
        Log.d(TAG,"doUpdateDeviceService()");
        // Only locationAgreed is set on the DTO; other fields keep the values they had after
        // construction.
        DeviceDTO deviceDTO = new DeviceDTO();
        deviceDTO.setLocationAgreed(true);
        // The progress indicator is shown before the network call, and every callback path removes
        // it.
        ProgressBar.add(getActivity());
        UpdateDeviceService updateService = new UpdateDeviceService(context);
        // The PUT is keyed by the tag code from the hub settings; enqueue runs it asynchronously
        // and delivers the result to the callbacks below.
        Call<Void> call = updateService.put(Hub.getSettings(context).getTagCode(), deviceDTO);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                if (response.isSuccessful()) {
                    try {
                        // Removal is wrapped so that an error while dismissing the progress
                        // indicator does not skip saving consent or starting location work.
                        ProgressBar.remove();
                    } catch (Exception e) {
                        Log.d(TAG, "Exception: " + e.getMessage());
                    }
                    AnalyticsTracker.sendAnalyticsEvent(context, AnalyticsTracker.EventAction.BUTTON_PRESS,
                            "Location permission accepted from registration success");
                    // The local consent flag is set only after the server accepts the update.
                    Hub.getSettings(context).setLocationAgreed(true);
                    Log.d(TAG, "Find location");
                    Log.d(TAG, "hasPermission: "
                            + (PermissionHelper.hasPermission(context, UserPermission.LOCATION) || PermissionHelper.hasPermission(context, UserPermission.COARSE_LOCATION)));

                    Log.d(TAG, "location agreed: " + Hub.getSettings(context).getLocationAgreed());
                    Intent mServiceIntent = new Intent(context, UpdateLocationService.class);
                    // Hands the intent to UpdateLocationService as queued background work.
                    UpdateLocationService.enqueueWork(context, mServiceIntent);

                } else {
                    ProgressBar.remove();
                    Toast.makeText(context, context.getString(R.string.common__remote_preferences_failed_save_crouton), Toast.LENGTH_LONG).show();
                }
                // Runs after both successful and unsuccessful responses, so a rejected save still
                // advances the flow after the toast.
                getPlayer().nav().goNext();
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                // A network failure shows the same message as a rejected response and still moves
                // to the next step.
                ProgressBar.remove();
                Toast.makeText(context, context.getString(R.string.common__remote_preferences_failed_save_crouton), Toast.LENGTH_LONG).show();
                getPlayer().nav().goNext();
            }
        });

    }
}
