/*
 * Places a get-started card under the player's main content during the diagnostics intro and uses
 * it to start diagnostics once permissions allow. A click marks the terms accepted and gathers the
 * phone permission, plus location when askLocationUpFront is set. If all of them are held, it
 * starts DiagnosticsController at once; otherwise a snackbar's action asks for them. The
 * permission result hook then records the location choice, logs analytics and starts diagnostics
 * whatever the answers were. The card is created in add, shown in bind and detached in remove.
 */
package com.fenvilix.diagnostics.features.registration.plays;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blancco.core.R;
import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.lang.ref.WeakReference;

public class DiagIntroPlugin extends IndicatorPlugin {

    /**
     * Set on every add; the listener reads it at click time and does nothing further if the
     * activity has been collected.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;

    /**
     * The inflated continue card, or null when main_content was not found.
     */
    View continueView;

    @Override
    public void add(PlayerActivity context, Instance instance) {
        super.add(context, instance);

        // WeakReference avoids holding the activity strongly from the click listener
        playerActivityWeakReference = new WeakReference<>(context);

        ViewGroup parent = context.findViewById(R.id.main_content);

        if(parent != null) {
            // Inflated with attachToRoot false, so the layout params come from parent but the view
            // is attached explicitly further down.
            this.continueView = LayoutInflater.from(context).inflate(R.layout.card_intro_continue_button, parent, false);
            Button b = this.continueView.findViewById(R.id.continue_button);
            if (b != null) {


                final String buttonText = b.getContext().getString(R.string.health_checker__get_started_upper);

                b.setText(buttonText);

                b.setOnClickListener((b1) -> {
                    // Terms are recorded as accepted on every click, before any permission check
                    // and even if the activity reference is gone.
                    Hub.getSettings(b1.getContext().getApplicationContext()).setTermsAccepted(true);
                    final PlayerActivity ctx = playerActivityWeakReference.get();
                    if (ctx != null) {

                        final UserPermission PHONE_PERMISSION = UserPermission.PHONE;
                        final UserPermission LOCATION_PERMISSION = UserPermission.LOCATION;
                        UserPermission.Builder requestPermissions = UserPermission.builder();
                        // add required permissions
                        requestPermissions.add(PHONE_PERMISSION);

                        // add optional permissions
                        if(ctx.getApplicationContext().getResources().getBoolean(R.bool.askLocationUpFront)) {
                            requestPermissions.add(LOCATION_PERMISSION);
                        }

                        UserPermission[] permissions = requestPermissions.build();

                        // An already granted location permission counts as agreement here, even
                        // when it was not requested because askLocationUpFront is off.
                        if(PermissionHelper.hasPermission(ctx.getApplicationContext(), LOCATION_PERMISSION)) {
                            Hub.getSettings(ctx.getApplicationContext()).setLocationAgreed(true);
                        }

                        // Example: with askLocationUpFront false only PHONE is checked, so a
                        // denied location permission does not block the start.
                        if(haveAllRequestedPermissions(ctx, permissions)) {
                            AnalyticsTracker.sendCustomEvent(ctx.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
                            if(PermissionHelper.hasPermission(ctx.getApplicationContext(), LOCATION_PERMISSION)) {
                                AnalyticsTracker.sendAnalyticsEvent(ctx.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
                            }
                            // Starts diagnostics with an empty string argument; the permission
                            // result hook ends with the same call.
                            DiagnosticsController.go(ctx, "");
                        } else {
                            String button_message = ctx.getApplicationContext().getString( R.string.health_checker__identify_device_permission );
                            // Otherwise the snackbar asks for the whole requested set again,
                            // including any permission already held.
                            permissionSnackbar(ctx, button_message, permissions);
                        }
                    }
                });
            }

            // The card is added even when the button was missing from the layout.
            parent.addView(continueView);

            FirebaseColor.detectButton(b);
        }
    }

    /**
     * Returns false at the first permission not held, and true for an empty array.
     */
    private boolean haveAllRequestedPermissions(PlayerActivity ctx, UserPermission[] permissions){
        for (UserPermission p : permissions) {
            if (!PermissionHelper.hasPermission(ctx.getApplicationContext(), p)) {
                return false;
            }
        }
        return true;
    }

    private void permissionSnackbar(Activity ctx, String msg, UserPermission[] requestedPermissions) {
        // Indefinite length keeps the message showing until the user taps the action or it is
        // dismissed some other way.
        Snackbar snackbar = SnackBarProvider.createSnackBar(ctx.findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);
        TextView tv = snackbar.getView().findViewById(com.fenvilix.R.id.snackbar_text);
        if (tv != null) {
            // Allows up to five lines so the longer permission explanation is not cut short.
            tv.setMaxLines(5);
        }
        snackbar.setAction(ctx.getString(R.string.common__ok_upper), (View view) ->
                PermissionHelper.requestPermissions(ctx, requestedPermissions)
        ).show();
    }

    @Override
    public void bind(PlayerActivity context, Instance instance) {
        super.bind(context, instance);
        if(this.continueView != null) {
            // Shows the card again each time the plugin is bound to an instance.
            this.continueView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void remove(PlayerActivity context) {
        super.remove(context);

        // While the player is closing, the card is left in place and only super.remove runs.
        if (context.nav().isClosing()) {
            return;
        }

        ViewGroup parent = context.findViewById(R.id.main_content);

        if(parent != null && this.continueView != null) {
            parent.removeView(this.continueView);
        }

    }

    @Override
    public int indicatorFromBottom(Context context) {
        // Places the indicator 70 dp from the bottom, converted to pixels for the screen density.
        return DimensionUtils.toPx(context, 70);
    }

    @Override
    public IExtension.IHooks getHooks() {
        // Only the back press and permission result hooks do anything; every other callback is
        // empty.
        return new IExtension.IHooks() {
            @Override
            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {

            }
            @Override
            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem menuItem) {
                return false;
            }
            @Override
            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle bundle) {

            }
            @Override
            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent intent) {

            }
            @Override
            public void onStart(PlayerActivity playerActivity) {

            }
            @Override
            public void onStop(PlayerActivity playerActivity) {

            }
            @Override
            public void onResume(PlayerActivity playerActivity) {
            }
            @Override
            public void onPause(PlayerActivity playerActivity) {

            }
            @Override
            public boolean onBackPressed(PlayerActivity playerActivity) {
                // Every back press gets true from this hook.
                return true;
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                // permissions and grantResults are parallel arrays, so index i pairs each
                // permission name with its result; any request code is handled the same way.
                for(int i = 0; i < permissions.length; i++) {
                    if(permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Fine location sets the stored agreement to true only when granted, so a
                        // denial clears any earlier agreement.
                        Hub.getSettings(activity).setLocationAgreed(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            AnalyticsTracker.sendAnalyticsEvent(activity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
                        } else {
                            AnalyticsTracker.sendAnalyticsEvent(activity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
                        }
                    } else if(permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // A denied phone permission sends no event, but diagnostics still
                            // start below.
                            AnalyticsTracker.sendCustomEvent(activity.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
                        }
                    }
                }
                
                // Runs after the loop whatever was granted, including for an empty result array.
                DiagnosticsController.go(activity, "");
            }
        };
    }
}
