/*
 * Player extension that adds a continue card to the activity's main content and, once the user
 * answers the OS permission prompt, records the outcome and closes the activity. add inflates the
 * card and wires its button either to request the permissions from the player config or, when
 * there are none, to finish. The hooks' onRequestPermissionsResult then handles the answer, and
 * remove takes the card out again. The card view is kept in a field between add and remove.
 */
package com.fenvilix.framework.permissions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.fenvilix.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.services.LocationPrefService;

import java.lang.ref.WeakReference;

public class PermissionsPlugin extends IndicatorPlugin {

    /**
     * Held weakly and read through get() in the click handler; once the reference is cleared, a
     * click does nothing.
     */
    private WeakReference<PlayerActivity> playerActivityWeakReference;
    private View continueView;

    @Override
    public void add(final PlayerActivity activity, Instance instance) {
        super.add(activity, instance);
        playerActivityWeakReference = new WeakReference<>(activity);
        ViewGroup mainView = activity.findViewById(R.id.main_content);
        if (mainView != null) {
            // Inflated with attachToRoot false and added explicitly below, so continueView is the
            // card itself and can be removed later.
            continueView = LayoutInflater.from(activity).inflate(R.layout.card_permission_continue_button, mainView, false);
            View button = continueView.findViewById(R.id.continue_button);
            if (button != null) {
                button.setOnClickListener(v -> {
                    PlayerActivity playerActivity = playerActivityWeakReference.get();
                    if (playerActivity != null) {
                        UserPermission[] permissions = playerActivity.getConfig().getPermissions();
                        // With null or empty config permissions there is nothing to ask, so the
                        // activity is closed instead.
                        if (permissions != null && permissions.length > 0) {
                            PermissionHelper.requestPermissions(activity, permissions);
                        } else {
                            playerActivity.finish();
                        }
                    }
                });
            }
            mainView.addView(continueView);
        }
    }

    @Override
    public IExtension.IHooks getHooks() {
        return new IExtension.IHooks() {
            @Override
            public void onStart(PlayerActivity getActivity) {}

            @Override
            public void onStop(PlayerActivity getActivity) {}

            @Override
            public void onPause(PlayerActivity getActivity) {}

            @Override
            public void onResume(PlayerActivity getActivity) {}

            @Override
            public boolean onBackPressed(PlayerActivity getActivity) {
                return true;
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity getActivity, MenuItem item) {
                return false;
            }

            @Override
            public void onSaveInstanceState(PlayerActivity getActivity, Bundle outState) {}

            @Override
            public void onCreateOptionsMenu(PlayerActivity getActivity, Menu menu) {}

            @Override
            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {}

            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, @NonNull String[] permissions,
                                                   @NonNull int[] grantResults) {
                // permissions and grantResults are parallel arrays, so index i pairs each name
                // with its result.
                for (int i = 0; i < permissions.length; i++) {
                    // Location is matched case-insensitively against either the fine-location
                    // permission or the location group name.
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) ||
                            permissions[i].equalsIgnoreCase(Manifest.permission_group.LOCATION)) {
                        // Stores whether location was granted, then queues LocationPrefService
                        // work with the application context, which outlives the activity finished
                        // below.
                        Hub.getSettings(activity).setLocationAgreed(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                        Intent locationPrefServiceIntent = new Intent(activity.getApplicationContext(), LocationPrefService.class);
                        LocationPrefService.enqueueWork(activity.getApplicationContext(), locationPrefServiceIntent);
                        // Ends the loop, so permissions after the first location entry are not
                        // examined and none of them are excluded.
                        break;
                    }

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // A denial with no rationale to show means the OS will no longer prompt,
                        // so the permission is passed to PermissionHelper.setExcludedPermission.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                            // Names with no matching UserPermission are skipped.
                            UserPermission permission = UserPermission.getUserPermissionFromString(permissions[i]);
                            if (permission != null) {
                                PermissionHelper.setExcludedPermission(activity, permission);
                            }
                        }
                    }
                }

                // The activity closes after every permission result, whether granted or denied.
                activity.finish();
            }
        };
    }

    @Override
    public void remove(PlayerActivity activity) {
        super.remove(activity);
        ViewGroup mainView = activity.findViewById(R.id.main_content);
        // Guards against a remove with no earlier successful add, where no card was inflated.
        if (mainView != null && continueView != null) {
            mainView.removeView(continueView);
        }
    }
}
