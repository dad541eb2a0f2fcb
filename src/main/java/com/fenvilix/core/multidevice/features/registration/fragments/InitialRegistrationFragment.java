/*
 * Shows the opening onboarding screen: intro and terms text rendered from Markdown, a terms link
 * and a continue button. On first creation it also runs TermsController once, guarded by a
 * SharedPreferences flag. Continue stores terms acceptance and, when the onboarding-button setting
 * is on, checks phone and location permissions, starting the BMP or diagnostics flow after two
 * seconds when both are held, or asking for them with a snackbar. onRequestPermissionsResult
 * records the answers and starts the same delayed flow.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.R;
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

import org.markdown4j.Markdown4jProcessor;

public class InitialRegistrationFragment extends PlayerBaseFragment implements IPlayFragment {
    public View view;
    /**
     * Set in onCreate for TermsController and refreshed in onCreateView, because a retained
     * instance is reattached to each new activity.
     */
    public PlayerActivity playerActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        playerActivity = (PlayerActivity) getActivity();
        // The flag is read before and written after TermsController.go, so the call happens only
        // while the flag is unset; apply() writes asynchronously.
        SharedPreferences prefs = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        if(prefs!=null && !prefs.getBoolean("customerSettingsGot", false)){
            TermsController.go(playerActivity);
            prefs.edit().putBoolean("customerSettingsGot", true).apply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerActivity = (PlayerActivity) getActivity();
        view = inflater.inflate(R.layout.initial_registration_fragment, container, false);
        wireView();
        return view;
    }

    private void wireView() {
        TextView intro = view.findViewById(R.id.intro_text);
        // Converts Markdown string resources to HTML inside the try block below.
        Markdown4jProcessor processor = new Markdown4jProcessor();

        Button continueButton = view.findViewById(R.id.continue_button);

        TextView tcsText = view.findViewById(R.id.tcsText);
        final RegSettings settings = RegSettings.get(context);

        continueButton.setText(context.getString(R.string.registration__onboarding__getstarted));

        continueButton.setOnClickListener(v -> {
            // Acceptance is saved on every tap before any setting or permission is checked.
            Hub.getSettings(view.getContext().getApplicationContext()).setTermsAccepted(true);
            if (settings.isShowOnboardingButton()) {
                if (playerActivity != null) {
                    UserPermission phoneState = UserPermission.PHONE;
                    UserPermission loactionFine = UserPermission.LOCATION;
                    UserPermission[] permissionsNeeded = UserPermission.builder()
                            .add(phoneState)
                            .add(loactionFine)
                            .build();

                    // Location agreement is stored as soon as location is held, even when phone
                    // permission is missing.
                    if (PermissionHelper.hasPermission(playerActivity.getApplicationContext(), loactionFine)) {
                        Hub.getSettings(playerActivity.getApplicationContext()).setLocationAgreed(true);
                    }

                    // Only when both permissions are already granted does the flow proceed;
                    // otherwise the snackbar asks for both.
                    if (PermissionHelper.hasPermission(playerActivity.getApplicationContext(), phoneState) && PermissionHelper.hasPermission(playerActivity.getApplicationContext(), loactionFine)) {
                        AnalyticsTracker.sendCustomEvent(playerActivity.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
                        AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");

                        // Here the BMP choice reads RegSettings, while the permission callback
                        // reads SettingsAdapter.
                        if(settings.isBMPEnabled()) {
                            // Delayed 2000 ms on the main looper; getPlayer() is called when the
                            // runnable fires.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> BmpController.go(context, false, getPlayer()), 2000);
                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> DiagnosticsController.go(context, ""), 2000);
                        }
                    } else {
                        permissionSnackbar(playerActivity, playerActivity.getApplicationContext().getString(R.string.health_checker__identify_device_permission), permissionsNeeded);
                    }
                }
            } else {
                // With the setting off, location is marked agreed without asking and navigation
                // completes.
                Hub.getSettings(playerActivity.getApplicationContext()).setLocationAgreed(true);
                getPlayer().nav().complete();
            }
        });
        // Any exception from processing or rendering stops this block, leaving later texts unset
        // and the terms link without a click listener.
        try {
            String html = processor.process(context.getString(R.string.registration__onboarding_tile_opening));
            // Paragraph tags are stripped so the text renders without paragraph spacing; for
            // example <p>Hi</p> becomes Hi.
            html = html.replace("<p>", "").replace("</p>", "");
            Spanned sp = HtmlUtils.fromHtml(context, html);
            intro.setText(sp);
            html = processor.process(context.getString(R.string.registration__onboarding__t_and_c));
            html = html.replace("<p>", "").replace("</p>", "");
            Spanned spannable = HtmlUtils.fromHtml(context, html);
            tcsText.setText(spannable);
            tcsText.setOnClickListener(v -> {
                // The EULA link always comes from the translated resource path, with no locale
                // query appended.
                String eulaURL = new AboutContent(context).getTranslation(R.string.common__path_eula);
                PlayerActivity.run(context, WebView.getPlay(context.getString(R.string.common__eula_text), eulaURL));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Indefinite snackbar on the activity's content view; its OK action requests the listed
     * permissions through the activity, and a found text view may wrap to five lines.
     */
    public static void permissionSnackbar(Activity activity, String message, UserPermission[] permissionsNeeded) {
        Snackbar snackbar = SnackBarProvider.createSnackBar(
                activity.findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_INDEFINITE
        );
        snackbar.setAction(activity.getString(R.string.common__ok_upper), v -> PermissionHelper.requestPermissions(activity, permissionsNeeded));
        TextView snackBarView = snackbar.getView().findViewById(R.id.snackbar_text);
        if (snackBarView != null) snackBarView.setMaxLines(5);
        snackbar.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Walks the parallel arrays: location results are stored and logged as granted or denied,
        // phone results are logged only when granted, other entries are ignored.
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

        // Reached after every callback regardless of results: if location is denied the flag
        // becomes false, yet the BMP or diagnostics flow still starts 2 s later; an empty result
        // array also reaches here.
        if(new SettingsAdapter(context).isBMPEnabled()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> BmpController.go(context, false, getPlayer()), 2000);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> DiagnosticsController.go(context, ""), 2000);
        }
    }

}
