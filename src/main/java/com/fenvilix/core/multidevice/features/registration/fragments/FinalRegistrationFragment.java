/*
 * Shows the last onboarding screen: intro text, a terms link, a continue button and, when sign-up
 * is allowed, skip and login links. Continue stores terms acceptance, then either completes
 * navigation at once or, when the onboarding-button setting is on, checks phone and location
 * permissions. With both held it logs analytics and, after two seconds on the main thread, starts
 * the BMP or diagnostics flow; otherwise a snackbar asks for them, and onRequestPermissionsResult
 * records the answers and starts the same delayed flow. wireView relies on view being inflated
 * first.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.BmpController;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

import java.util.Locale;

public class FinalRegistrationFragment extends PlayerBaseFragment implements IPlayFragment  {
    /**
     * Root of the inflated layout; wireView looks up every child through it, so it must be
     * assigned before wireView runs.
     */
    public View view;
    /**
     * Host activity, cast from getActivity(); the cast throws ClassCastException if the fragment
     * is hosted by any other activity type.
     */
    public PlayerActivity playerActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so onCreate runs once per instance.
        setRetainInstance(true);
        playerActivity = (PlayerActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reassigned here because a retained fragment keeps its instance across configuration
        // changes while onCreateView runs again for each new activity, so the value from onCreate
        // could point at the destroyed one.
        playerActivity = (PlayerActivity) getActivity();
        view = inflater.inflate(R.layout.final_registration_fragment, container, false);
        wireView();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        selected();
    }
    private void wireView() {
        TextView intro = view.findViewById(R.id.intro_text);
        Button continueButton = view.findViewById(R.id.continue_button);

        TextView tcsText = view.findViewById(R.id.tcsText);
        final TextView laterText = view.findViewById(R.id.signInlaterText);
        final TextView loginText = view.findViewById(R.id.sign_up_new_ac);
        // Read once per view creation and captured by the click listeners below.
        final RegSettings settings = RegSettings.get(context);

        MarkdownParser parser = new MarkdownParser();
        intro.setText(parser.getSpannable(context, R.string.registration__onboarding_tile_final, true));

        tcsText.setText(new MarkdownParser().getSpannable(context, R.string.registration__onboarding__t_and_c, true));

        continueButton.setText(context.getString(R.string.registration__onboarding__getstarted));

        tcsText.setOnClickListener(v -> {
            String eulaURL;
            // With BMP enabled the URL is a fixed base and path plus a lang query from the default
            // locale, so en_US gives ?lang=en_US; otherwise a translated link resource is used.
            if (settings.isBMPEnabled()) {
                eulaURL = String.format("%s%s%s", "https://www.portal-vendor.example", "/webportal/eula", "?lang=" + Locale.getDefault());
            } else {
                eulaURL = new AboutContent(context).getTranslation(R.string.tsandcs_link_path);
            }
            PlayerActivity.run(context, WebView.getPlay(context.getString(R.string.common__eula_text), eulaURL));

        });


        continueButton.setOnClickListener(v -> {
            // Terms acceptance is stored first, before the null check, so it is recorded even if
            // no activity is attached.
            Hub.getSettings(v.getContext().getApplicationContext()).setTermsAccepted(true);
            if (playerActivity != null) {
                // The onboarding-button setting chooses between the permission check with a
                // delayed hand-off and completing navigation at once.
                if (settings.isShowOnboardingButton()) {
                    UserPermission phoneState = UserPermission.PHONE;
                    UserPermission loactionFine = UserPermission.LOCATION;
                    UserPermission[] permissionsNeeded = UserPermission.builder()
                            .add(phoneState)
                            .add(loactionFine)
                            .build();

                    // Location agreement is saved whenever location is already held, even if phone
                    // permission is missing and the snackbar is shown below.
                    if (PermissionHelper.hasPermission(playerActivity.getApplicationContext(), loactionFine)) {
                        Hub.getSettings(playerActivity.getApplicationContext()).setLocationAgreed(true);
                    }

                    // Both permissions must already be granted to skip the request; any missing
                    // one shows the snackbar instead.
                    if (PermissionHelper.hasPermission(playerActivity.getApplicationContext(), phoneState) && PermissionHelper.hasPermission(playerActivity.getApplicationContext(), loactionFine)) {
                        AnalyticsTracker.sendCustomEvent(playerActivity.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
                        AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");

                        if(new SettingsAdapter(context).isBMPEnabled()) {
                            // The 2000 ms delay is posted on the main looper; getPlayer() is
                            // evaluated when the runnable fires, not when it is posted.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> BmpController.go(context, false, getPlayer()), 2000);
                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> DiagnosticsController.go(context, ""), 2000);
                        }
                    } else {
                        permissionSnackbar(playerActivity, playerActivity.getApplicationContext().getString(R.string.health_checker__identify_device_permission), permissionsNeeded, getResources().getColor(R.color.snackbar_action_text_color));
                    }
                } else {
                    // With the setting off no permission is requested, location is marked agreed
                    // and navigation finishes immediately.
                    Hub.getSettings(playerActivity.getApplicationContext()).setLocationAgreed(true);
                    getPlayer().nav().complete();
                }
            }
        });

        if (settings.isSignUpAllowed()) {
            laterText.setText(new MarkdownParser().getSpannable(context, R.string.registration__onboarding__later, true));
            laterText.setOnClickListener(v -> {
                SkipRegController.go(context, "");
                AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Registration_Skipped, "Skipped from get started screen");
            });
            // Replaces the current scene with the login scene rather than launching a new one.
            loginText.setOnClickListener(v -> getPlayer().nav().replace(Hub.getInstance(context).getScene("Registration", "LOGIN")));
        } else {
            // GONE drops the skip text from layout, while INVISIBLE keeps the login text's space
            // so surrounding views do not shift.
            laterText.setVisibility(View.GONE);
            loginText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds an indefinite snackbar on the activity's content view whose OK action requests the
     * given permissions through that activity; it is static so other screens can reuse it.
     */
    public static void permissionSnackbar(Activity activity, String message, UserPermission[] permissionsNeeded, int actionTextColor) {
        Snackbar snackbar = SnackBarProvider.createSnackBar(
                activity.findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_INDEFINITE
        );
        snackbar.setActionTextColor(actionTextColor);
        snackbar.setAction(activity.getString(R.string.common__ok_upper), v -> PermissionHelper.requestPermissions(activity, permissionsNeeded));
        TextView snackBarView = snackbar.getView().findViewById(R.id.snackbar_text);
        // The text view lookup may find nothing, hence the null check; when found, long messages
        // may wrap to five lines.
        if (snackBarView != null) snackBarView.setMaxLines(5);
        snackbar.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // permissions and grantResults are parallel arrays; location stores and logs either
        // outcome, while phone is only logged when granted.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Hub.getSettings(playerActivity).setLocationAgreed(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
                else
                    AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");

            } else if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsTracker.sendCustomEvent(playerActivity.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
            }
        }
        // The hand-off runs after the loop whatever the results: with location denied and phone
        // granted, locationAgreed becomes false, the denied and IMEI events are sent, and the flow
        // still starts 2 s later; an empty result also reaches here.
        if(new SettingsAdapter(context).isBMPEnabled()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> BmpController.go(context, false, getPlayer()), 2000);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> DiagnosticsController.go(context, ""), 2000);
        }
    }
}
