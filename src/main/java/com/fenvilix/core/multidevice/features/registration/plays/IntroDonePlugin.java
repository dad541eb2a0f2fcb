/*
 * Adds a continue button to the player screen's main layout and uses it to finish the intro.
 * Pressing it records terms acceptance and, when the phone and location permissions are both
 * already held, marks location agreed and hands control to TermsController.go. Otherwise it shows
 * an indefinite snackbar whose OK action requests both permissions, and the permission-result hook
 * then stores whether location was granted, records terms acceptance and calls TermsController.go
 * as well. add creates and attaches the button, bind makes it visible, and remove detaches it
 * unless the activity is closing.
 */
package com.fenvilix.core.multidevice.features.registration.plays;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.lang.ref.WeakReference;

public class IntroDonePlugin extends IndicatorPlugin {

    View continueView;
    /**
     * Held weakly so the click handler does not keep the activity alive; the handler checks for
     * null before using it.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;

    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {
        super.add(playerActivity, instance);
        playerActivityWeakReference = new WeakReference<>(playerActivity);

        ViewGroup mainLayout = playerActivity.findViewById(R.id.main_content);
        if (mainLayout != null) {
            // Inflated with attachToRoot false so the listener is set first and the view is added
            // explicitly further down.
            continueView = LayoutInflater.from(playerActivity).inflate(R.layout.card_intro_continue_button, mainLayout, false);
            Button button = continueView.findViewById(R.id.continue_button);
            if (button != null) {
                button.setOnClickListener(v -> {

                    // Terms acceptance is recorded on every press, before and regardless of the
                    // permission check.
                    Hub.getSettings(v.getContext().getApplicationContext()).setTermsAccepted(true);

                    PlayerActivity currentActivity = playerActivityWeakReference.get();
                    if (currentActivity != null) {

                        UserPermission locationPermission = UserPermission.LOCATION;
                        UserPermission phonePermission = UserPermission.PHONE;

                        // Both permissions go into one array so a single request covers them.
                        UserPermission[] userPermissions = UserPermission.builder().add(phonePermission).add(locationPermission).build();

                        // Both must already be held; if either one is missing, the snackbar path
                        // asks for both again.
                        if (PermissionHelper.hasPermission(currentActivity.getApplicationContext(), phonePermission) && PermissionHelper.hasPermission(currentActivity.getApplicationContext(), locationPermission)) {
                            Hub.getSettings(currentActivity.getApplicationContext()).setLocationAgreed(true)
                                    .setTermsAccepted(true);
                            TermsController.go(currentActivity);
                        } else {
                            String location = currentActivity.getString(R.string.common__location);
                            String lblPermission = currentActivity.getString(R.string.common__phone_permission);
                            // The message is the explanation, a space, then the location label and
                            // the phone label separated by a comma.
                            String action1Text = currentActivity.getString(R.string.common__permissions_explanation_1) + " " + location + ", " + lblPermission;
                            permissionSnackbar(currentActivity, action1Text, userPermissions);
                        }
                    }
                });
            }

            mainLayout.addView(continueView);

            FirebaseColor.detectButton(button);
        }
    }

    private void permissionSnackbar(Activity activity, String text, UserPermission[] userPermissions) {
        // Indefinite length keeps the snackbar up until its action is used or it is dismissed; the
        // text view is allowed five lines so the combined message is not cut short.
        Snackbar mySnackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
        TextView textView = mySnackbar.getView().findViewById(R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(5);
        }

        mySnackbar.setActionTextColor(Color.WHITE).setAction(activity.getString(R.string.common__ok_upper), view -> {
            // The permission-result hook below is what records the outcome and moves the flow on.
            PermissionHelper.requestPermissions(activity, userPermissions);
        }).show();
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {
        super.bind(playerActivity, instance);
        if (continueView != null) {
            continueView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
        super.remove(playerActivity);

        // When the activity is closing, no removal of the continue view is attempted.
        if (playerActivity.nav().isClosing()) {
            return;
        }

        ViewGroup mainLayout = playerActivity.findViewById(R.id.main_content);
        if (mainLayout != null) {
            if (continueView != null) {
                mainLayout.removeView(continueView);
            }
        }
    }

    @Override
    public int indicatorFromBottom(Context context) {
        // The indicator offset from the bottom is 70, converted by DimensionUtils.toPx for this
        // context.
        return DimensionUtils.toPx(context, 70);
    }

    @Override
    public IExtension.IHooks getHooks() {
        return new IExtension.IHooks() {
            @Override
            public void onStart(PlayerActivity playerActivity) {

            }

            @Override
            public void onResume(PlayerActivity playerActivity) {

            }

            @Override
            public void onPause(PlayerActivity playerActivity) {

            }

            @Override
            public void onStop(PlayerActivity playerActivity) {

            }

            @Override
            public boolean onBackPressed(PlayerActivity playerActivity) {
                // Reports every back press as handled; the empty hooks take no action.
                return true;
            }

            @Override
            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle outState) {

            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem item) {
                return false;
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity playerActivity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                // Walks the parallel permissions and grantResults arrays and stops at the first
                // location entry, whether fine, coarse or the location group; other entries are
                // ignored.
                for (int ii = 0; ii < permissions.length; ii++) {
                    String permission = permissions[ii];
                    if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION) || permission.equalsIgnoreCase(Manifest.permission_group.LOCATION)) {
                        // Example: permissions {phone, ACCESS_FINE_LOCATION} with results
                        // {PERMISSION_GRANTED, PERMISSION_DENIED} skips index 0 and stores false
                        // at index 1; with no location entry at all, the flag is left unchanged.
                        Hub.getSettings(playerActivity).setLocationAgreed(grantResults[ii] == PackageManager.PERMISSION_GRANTED);
                        break;
                    }
                }
                // Terms acceptance and TermsController.go follow whatever was granted or denied,
                // so a refusal still moves the flow on.
                Hub.getSettings(playerActivity).setTermsAccepted(true);

                TermsController.go(playerActivity);

            }
        };
    }
}
