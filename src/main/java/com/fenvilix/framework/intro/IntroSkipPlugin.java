/*
 * Gives the intro player a skip button on every page except the last and a continue button on the
 * last page. add inflates both into main_content, bind switches which one shows, and remove takes
 * both away. Either button finishes the activity directly, without requesting permissions. The
 * permission result hook records whether location was granted in the hub settings and then
 * finishes.
 */
package com.fenvilix.framework.intro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fenvilix.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.lang.ref.WeakReference;

public class IntroSkipPlugin extends IndicatorPlugin
{
    /**
     * Both views are set together in add, so they are either both present or both null.
     */
    View skipView;
    View continueView;
    WeakReference<PlayerActivity> playerActivityWeakReference;

    public void add(PlayerActivity activity, Instance instance) {
        super.add(activity, instance);

        // Both click handlers read the activity through this reference, so a click after it is
        // collected does nothing.
        this.playerActivityWeakReference = new WeakReference<>(activity);

        ViewGroup mainLayout = activity.findViewById(R.id.main_content);

        if (mainLayout != null) {
            // Both layouts are inflated without attaching, then added at the end in
            // skip-then-continue order.
            skipView = LayoutInflater.from(activity).inflate(R.layout.intro_skip_button, mainLayout, false);
            continueView = LayoutInflater.from(activity).inflate(R.layout.card_intro_continue_button, mainLayout, false);

            View skipButton = skipView.findViewById(R.id.skip_button);
            if (skipButton != null) {
                skipButton.setOnClickListener(v -> {
                    PlayerActivity playerActivity = playerActivityWeakReference.get();

                    // Skip and continue both finish the player; only their visibility differs.
                    if (playerActivity != null)
                        playerActivity.finish();
                });
            }

            View continueButton = continueView.findViewById(R.id.continue_button);
            if (continueButton != null) {
                continueButton.setOnClickListener(v -> {
                    PlayerActivity playerActivity = playerActivityWeakReference.get();

                    if (playerActivity != null) {
                        playerActivity.finish();
                    }
                });
            }

            mainLayout.addView(skipView);
            mainLayout.addView(continueView);
        }
    }

    public void bind(PlayerActivity activity, Instance instance) {
        super.bind(activity, instance);

        // Exactly one button shows: on a 4-page intro, positions 0 to 2 show skip and position 3
        // shows continue.
        if (continueView != null && skipView != null) {
            continueView.setVisibility(instance.position == instance.size() - 1 ? View.VISIBLE : View.GONE);
            skipView.setVisibility(instance.position != instance.size() - 1 ? View.VISIBLE : View.GONE);
        }
    }

    public IExtension.IHooks getHooks() {
        return new IExtension.IHooks() {
            public boolean onBackPressed(PlayerActivity activity) {
                return true;
            }

            public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {
            }

            public boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item) {
                return false;
            }

            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {
            }

            public void onStart(PlayerActivity activity) {
            }

            public void onStop(PlayerActivity activity) {
            }

            public void onResume(PlayerActivity activity) {
            }

            public void onPause(PlayerActivity activity) {
            }

            public void onSaveInstanceState(PlayerActivity activity, Bundle bundle) {
            }

            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                // Scans for the first location permission and stops there. For example, CAMERA and
                // ACCESS_FINE_LOCATION with results GRANTED and DENIED match at index 1 and store
                // false.
                for (int x = 0; x < permissions.length; x++) {
                    String permission = permissions[x];

                    // Matches the fine location permission or the location group name, ignoring
                    // case; coarse location alone does not match.
                    if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equalsIgnoreCase(Manifest.permission_group.LOCATION)) {
                        boolean locationGranted = grantResults[x] == PackageManager.PERMISSION_GRANTED;
                        // Only a matching entry updates the setting; with no location entry the
                        // stored value stays as it was.
                        Hub.getSettings(activity).setLocationAgreed(locationGranted);
                        break;
                    }
                }

                // Finishes after every permission result, whether or not location was present or
                // granted.
                activity.finish();
            }
        };
    }

    public int indicatorFromBottom(Context context) {
        // 70dp, converted to pixels for the current display.
        return DimensionUtils.toPx(context, 70);
    }

    public void remove(PlayerActivity activity) {
        super.remove(activity);

        // Unlike IntroPlugin, there is no closing check, so both views are removed whenever remove
        // runs and main_content is present.
        ViewGroup mainLayout = activity.findViewById(R.id.main_content);

        if (mainLayout != null) {
            if (skipView != null) {
                mainLayout.removeView(skipView);
            }

            if (continueView != null) {
                mainLayout.removeView(continueView);
            }
        }
    }
}
