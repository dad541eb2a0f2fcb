/*
 * Shows the onboarding screen, with a branded logo and powered-by text, an intro built from
 * markdown in the TEXT argument, a terms link and a punch-out button. It then starts the flow from
 * the get-started button. A tap passes a Play services check and a permission primer dialog, then
 * reaches askPermission, which either continues at once or requests permissions and leaves
 * onRequestPermissionsResult or onActivityResult to continue. Each path ends on the next scene or
 * on the BMP or diagnostics controller. The static hideTsAndCs, set in wireView, picks the path,
 * so the view must be wired before any tap.
 */
package com.fenvilix.diagnostics.features.registration.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.blancco.core.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.core.multidevice.features.registration.services.BmpController;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;

import org.markdown4j.Markdown4jProcessor;

/**
 * Fields are public and are set in onCreate, onCreateView and wireView; the later flow methods
 * rely on them already holding values.
 */
public class DiagOnboardingFragment extends PlayerBaseFragment implements IPlayFragment {

    public static final String TAG = "DiagOnboardingFragment";
    /**
     * Read from the hideTsAndCsLink boolean resource in wireView. Being static, it is shared by
     * every instance and keeps its value after this fragment goes away. When true, getStarted does
     * not record terms acceptance and the permission paths move to the next scene instead of
     * starting a controller.
     */
    public static boolean hideTsAndCs;
    public PlayerActivity playerActivity;
    public FusedLocationProviderClient fusedLocationClient;
    public Button getStartedButton;
    public View view;
    /**
     * Markdown for the intro text; stays empty unless a TEXT argument is supplied.
     */
    public String onboardingText = "";

    /**
     * Request code handed to the Play services error dialog when the get-started tap finds the
     * services unavailable.
     */
    public static final int RC_HANDLE_GOOGLE_PLAY_SERVICES_UPDATE = 9001;
    /**
     * Request code for the location settings resolution started in enableLocationServices.
     */
    public final int REQUEST_ENABLE_LOCATION_SERVICES = 200;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields such as onboardingText across configuration changes.
        setRetainInstance(true);
        playerActivity = (PlayerActivity) getActivity();
        // Kept for getLocation, which reads the last known location from it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        SharedPreferences superheroPrefs = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        if (superheroPrefs != null) {
            // TermsController.go runs only while the customerSettingsGot flag is unset; the flag
            // is written right after the call, so later creations skip it.
            if (!superheroPrefs.getBoolean("customerSettingsGot", false)) {
                TermsController.go(playerActivity);
                superheroPrefs.edit().putBoolean("customerSettingsGot", true).apply();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.diag_onboarding_fragment, container, false);
        // Fetched again because a retained instance skips onCreate on recreation while the
        // activity may be a new one.
        playerActivity = (PlayerActivity) getActivity();

        // Without a TEXT argument the earlier value is kept, which for a retained instance may be
        // text from a previous creation.
        if ((getArguments() != null)
                && getArguments().containsKey("TEXT")) {
            onboardingText = getArguments().getString("TEXT");
        }

        // wireView reads the view field, so it must run after the inflate assigns it.
        wireView();

        FirebaseColor.updateToolbarAndStatusBarColor(requireActivity());
        FirebaseColor.detectViews(requireActivity());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("StringFormatInvalid")
    private void wireView() {
        TextView introText = view.findViewById(R.id.intro_text);
        TextView brandedText = view.findViewById(R.id.powered_by_text);
        ImageView logoImage = view.findViewById(R.id.intro_image);

        RegSettings settings = new RegSettings(context);
        try {
            String customerName = settings.getLogoText();
            String customerUrl = settings.getLogoURL();

            if (brandedText != null) {
                // Logo and powered-by text are set up only when the powered-by view exists and the
                // brand id differs from one specific value.
                if (!context.getString(R.string.common__brand_id).equals("sasktel")) {
                    // A substring test, so a URL with a query string after .png still passes; a
                    // .svg URL leaves the image view in its layout visibility.
                    if (!TextUtils.isEmpty(customerUrl) &&
                            (customerUrl.contains(".jpg") ||
                            customerUrl.contains(".jpeg") ||
                            customerUrl.contains(".png"))) {
                        //Picasso won't work with svg type
                        logoImage.setVisibility(View.VISIBLE);
                        // Scaled to fit within 800 by 800 with the aspect ratio kept; a failed
                        // load shows ic_logo instead.
                        Picasso.get()
                                .load(customerUrl)
                                .resize(800, 800)
                                .centerInside()
                                .error(R.drawable.ic_logo)
                                .into(logoImage);
                    }

                    if (!TextUtils.isEmpty(customerName)) {
                        // The space is prepended before formatting, so a name X is inserted as "
                        // X" into the powered-by string.
                        brandedText.setText(String.format(context.getString(com.fenvilix.R.string.registration__onboarding__powered_by), " "+customerName));
                        brandedText.setVisibility(View.VISIBLE);
                    } else {
                        brandedText.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading settings or setting up branding is only logged, and the rest
            // of the view is still wired.
            e.printStackTrace();
        }

        Markdown4jProcessor markdown4jProcessor = new Markdown4jProcessor();
        // Starts as the raw text, so if processing fails the unconverted markdown is still shown
        // through fromHtml.
        String resulttxt = onboardingText;
        try {
            resulttxt = markdown4jProcessor.process(onboardingText);
            // With the paragraph tags removed, fromHtml adds no block breaks, and separate
            // paragraphs run together.
            resulttxt = resulttxt.replace("<p>","");
            resulttxt = resulttxt.replace("</p>","");
        } catch (IOException e) {
            e.printStackTrace();
        }
        introText.setText(HtmlUtils.fromHtml(context, resulttxt));

        getStartedButton = view.findViewById(R.id.continue_button);
        getStartedButton.setText(context.getString(com.fenvilix.R.string.registration__onboarding__getstarted));
        getStartedButton.setOnClickListener(view -> {
            // On devices matched by this device check the Play services test is skipped and the
            // flow starts at once.
            if (HuaweiServicesCheck.isHuaweiPhone(context))
                getStarted();
            else {
                int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireActivity());
                // Any result other than SUCCESS stops here. The error dialog shows only if one
                // exists for that code, and getStarted is not called, so the user must tap again
                // after resolving it.
                if (result != ConnectionResult.SUCCESS) {
                    Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(requireActivity(), result, RC_HANDLE_GOOGLE_PLAY_SERVICES_UPDATE);
                    if (dialog != null)
                        dialog.show();
                } else {
                    getStarted();
                }
            }
        });

        // wire up the link to Terms & Conditions
        TextView termsAndCondsLink = view.findViewById(R.id.tcsText);

        // Reset on every wiring, so it matches the current resources before any tap reads it.
        hideTsAndCs = context.getResources().getBoolean(R.bool.hideTsAndCsLink);

        int linkTextColor = context.getResources().getColor(R.color.primary_color);
        // A customised primary color replaces the resource color for the link text.
        if (FirebaseColor.isCustomisable(context))
            linkTextColor = FirebaseColor.configValues.getPrimaryColor();

        if (hideTsAndCs) {
            termsAndCondsLink.setVisibility(View.GONE);
        } else {
            try {
                String terms = context.getString(com.fenvilix.R.string.registration__agree_to_terms_html);

                termsAndCondsLink.setText(HtmlUtils.fromHtml(context, terms));
                termsAndCondsLink.setLinkTextColor(linkTextColor);
                termsAndCondsLink.setOnClickListener(v -> {
                    String url;

                    // With BMP enabled, the URL is a fixed portal path with the default locale as
                    // the lang parameter, for example lang=en_US. Otherwise it is a translated
                    // path taken from AboutContent.
                    if (settings.isBMPEnabled()) {
                        url = String.format("%s%s%s", "https://www.vendor.example", "/webportal/eula", "?lang="+Locale.getDefault());
                    } else {
                        AboutContent aboutContent = new AboutContent(context);
                        url = aboutContent.getTranslation(R.string.tsandcs_link_path);
                    }
                    // Opens the chosen URL in a web view scene titled with the EULA text.
                    PlayerActivity.run(context, WebView.getPlay(context.getString(com.fenvilix.R.string.common__eula_text), url));
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // When the punch-out button is shown, it opens the store page in a browser
        AppCompatButton punchoutButton = view.findViewById(R.id.punchout_button);
        if (punchoutButton != null) {
            // The listener is attached only when the layout already shows the button at wiring
            // time.
            if (punchoutButton.getVisibility() == View.VISIBLE) {
                punchoutButton.setOnClickListener(v -> {
                    Uri speedUri = Uri.parse("https://shop.example/");
                    Intent speedIntent = new Intent(Intent.ACTION_VIEW, speedUri);
                    try {
                        startActivity(speedIntent);
                    } catch (ActivityNotFoundException e) {
                        // A device with no app to open the page only logs the failure.
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * When the terms link is shown, tapping get started records the terms as accepted in hub
     * settings. With the link hidden, acceptance is left to the terms scene that askPermission
     * routes to.
     */
    public final void getStarted() {
        if (!hideTsAndCs) {
            Hub.getSettings(view
                    .getContext()
                    .getApplicationContext())
                    .setTermsAccepted(true);
        }

        String permissionPrimer = context.getResources().getString(com.fenvilix.R.string.common__permissions_primer);

        // The primer markdown becomes a spannable and then a String through concatenation, so the
        // dialog receives plain text.
        showPermissionAlertDialog(getActivity(),
                context.getResources().getString(com.fenvilix.R.string.common__permissions_title),
                "" + new MarkdownParser().getSpannable(context, permissionPrimer));
    }

    public final void showPermissionAlertDialog(final Activity activity, String title, String message) {
        // With a null activity, for example when detached, no dialog is shown and the flow stops
        // here.
        if (activity == null)
            return;

        // Not cancelable, so OK is the only way out of the dialog, and it calls askPermission.
        AlertDialog.Builder dialogBuilder  =
                new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                        .setTitle(title == null ? activity.getText(R.string.common__error) : title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(activity.getText(R.string.common__ok), (dialog, which) -> askPermission() );

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    public final void askPermission() {
        UserPermission phonePermission = UserPermission.PHONE;
        UserPermission locationPermission = UserPermission.LOCATION;

        UserPermission.Builder builder = UserPermission.builder();

        builder.add(phonePermission);

        // The phone permission is always requested; location is added only when askLocationUpFront
        // is true.
        if (context.getResources().getBoolean(R.bool.askLocationUpFront)) {
            builder.add(locationPermission);
        }

        UserPermission[] permissions = builder.build();

        // Refreshes the location-agreed setting from the current grant before deciding how to
        // continue.
        Hub.getSettings(context).setLocationAgreed(PermissionHelper.hasPermission(context, locationPermission));

        // Continues only when every requested permission is granted and GPS or network location is
        // on. For example, with phone granted and both providers off, it takes the else branch
        // even if location was not requested.
        if (haveAllRequestedPermissions(context, permissions) && locationServicesAreOn()) {
            getLocation();
            AnalyticsTracker.sendCustomEvent(context,
                    "PROCESS_START",
                    "IMEI_TEST_STARTED",
                    "IMEI_TEST_STARTED");

            if (PermissionHelper.hasPermission(context, locationPermission))
                AnalyticsTracker.sendAnalyticsEvent(context,
                        "PROCESS_START",
                        AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED,
                        "LOCATION_PERMISSION_GRANTED");

            // With the link hidden and terms not yet accepted, the next scene follows; otherwise
            // BMP or diagnostics starts. Each branch waits two seconds on the main looper.
            if (hideTsAndCs && !new RegSettings(context).getTermsAccepted()) {
                Log.d(TAG, "askPermission() Launch Terms & Conditions");
                new Handler(Looper.getMainLooper()).postDelayed(() -> getPlayer().nav().goNext(), 2000);
            } else {
                if (new SettingsAdapter(context).isBMPEnabled()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> BmpController.go(context, false, getPlayer()), 2000);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> DiagnosticsController.go(context, ""), 2000);
                }
            }
        } else {
            // Disabling the button blocks another tap while the requests are pending.
            getStartedButton.setEnabled(false);

            // The settings prompt and the permission request are both launched here; the settings
            // check finishes asynchronously.
            if (!locationServicesAreOn()) {
                enableLocationServices(getActivity());
            }

            PermissionHelper.requestPermissions(getActivity(), permissions);
        }
    }

    /**
     * True when either the GPS or the network provider is enabled; a missing LocationManager or a
     * NullPointerException from a provider query counts as off.
     */
    private boolean locationServicesAreOn() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        if (lm != null) {
            try {
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (NullPointerException npe) {
                gpsEnabled = false;
            }
        }

        if (lm != null) {
            try {
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (NullPointerException npe) {
                networkEnabled = false;
            }
        }

        if (!gpsEnabled && !networkEnabled)
            return false;
        return true;
    }

    @SuppressLint("VisibleForTests")
    public final void enableLocationServices(Activity activity) {
        // Begin by checking if the device has the necessary location settings.
        Log.v(TAG, "Setting up location service");
        // Describes balanced-accuracy updates every 2000 ms, no faster than every 1000 ms, only so
        // the settings client can check whether device settings satisfy it; no updates are
        // requested.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        SettingsClient client = LocationServices.getSettingsClient(activity);

        Task<LocationSettingsResponse> task =
                client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(activity, locationSettingsResponse -> Log.v(TAG, "Location services enabled."));

        // RESOLUTION_REQUIRED opens the system prompt to turn location on, with the result tagged
        // REQUEST_ENABLE_LOCATION_SERVICES. SETTINGS_CHANGE_UNAVAILABLE is only logged, and other
        // codes fall through silently.
        task.addOnFailureListener(activity, e -> {
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    Log.w(TAG, "Location service not enabled, user prompt");
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(activity,
                                REQUEST_ENABLE_LOCATION_SERVICES);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Log.e(TAG, "Unable to start resolution intent");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // Location settings are not satisfied. However, we have no way to fix the
                    // settings, so we won't show the dialog.
                    Log.w(TAG, "Location settings not satisfied and can't " +
                            "be changed");
                    break;
            }
        });
    }

    /**
     * Determines the full list of necessary permissions have all been granted or not
     */
    public final boolean haveAllRequestedPermissions(Context context, UserPermission[] permissions) {
        // Uses hasPermissionSdk rather than hasPermission; an empty array yields true.
        for (UserPermission permission : permissions) {
            if (!PermissionHelper.hasPermissionSdk(context, permission))
                return false;
        }

        return true;
    }

    /**
     * Records the location permission result, handles a refused phone permission and
     * then continues to the next step of the flow.
     *
     * @param requestCode  .
     * @param permissions  .
     * @param grantResults .
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Walks permissions and grantResults in parallel by index; the platform supplies the two
        // arrays at equal length.
        for (int i = 0; i < permissions.length; i++) {
            // Only fine location is matched, so a coarse-only entry does not update the
            // location-agreed setting.
            if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Hub.getSettings(context).setLocationAgreed(grantResults[i] == PackageManager.PERMISSION_GRANTED);

                if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    AnalyticsTracker.sendAnalyticsEvent(context.getApplicationContext(),
                            "PROCESS_START",
                            AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED,
                            "LOCATION_PERMISSION_DENIED");
                } else {
                    getLocation();
                    AnalyticsTracker.sendAnalyticsEvent(context.getApplicationContext(),
                            "PROCESS_START",
                            AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED,
                            "LOCATION_PERMISSION_GRANTED");
                }
            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                // A refused phone permission is requested again when a rationale may be shown;
                // otherwise a snackbar reports it as always denied.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(playerActivity,
                            Manifest.permission.READ_PHONE_STATE)) {
                        PermissionHelper.requestPermissions(playerActivity, new UserPermission[]{UserPermission.PHONE});
                    } else {
                        PermissionHelper.permissionAlwaysDeniedSnackbar(playerActivity, UserPermission.PHONE);
                    }

                    // Returning here skips any remaining entries and the navigation below.
                    return;
                } else {
                    AnalyticsTracker.sendCustomEvent(context.getApplicationContext(),
                            "PROCESS_START",
                            "IMEI_TEST_STARTED",
                            "IMEI_TEST_STARTED");
                }
            }
        }

        // Unlike askPermission, this goes to the next scene whenever the link is hidden, without
        // checking terms acceptance and without the delay.
        if (hideTsAndCs) {
            Log.d(TAG, "onRequestPermissionsResult() Launch Terms Scene");
            getPlayer().nav().goNext();
        } else {
            if (new SettingsAdapter(context).isBMPEnabled()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> BmpController.go(context, false, getPlayer()), 2000);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(() -> DiagnosticsController.go(context, ""), 2000);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public final void getLocation() {
        // Asynchronous. On success with a non-null location, the coordinates are stored as
        // strings, so 51.5 and -0.12 become "51.5" and "-0.12". A null result stores nothing.
        fusedLocationClient.getLastLocation().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                Location lastLocation = task.getResult();

                double lat = lastLocation.getLatitude();
                double lng = lastLocation.getLongitude();

                new SettingsAdapter(context).setLatitude(""+lat);
                new SettingsAdapter(context).setLongitude(""+lng);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 43434 is handled. If the phone permission is now granted it continues
        // like a permission result; otherwise it shows the always-denied snackbar.
        if (requestCode == 43434) {
            if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
                if (hideTsAndCs) {
                    Log.d(TAG, "OnActivityResult() Launch Terms Scene");
                    getPlayer().nav().goNext();
                } else {
                    if (new SettingsAdapter(context).isBMPEnabled()) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> BmpController.go(context, false, getPlayer()), 2000);
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> DiagnosticsController.go(context, ""), 2000);
                    }
                }
            } else {
                UserPermission permission = UserPermission.PHONE;
                PermissionHelper.permissionAlwaysDeniedSnackbar(playerActivity, permission);
            }
        }

        // Every request code, handled or not, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
