/*
 * Decides whether to show a permissions intro for phone and location access. It returns null when
 * the "PERMISSIONS" reminder is absent or when both permissions are already granted. Otherwise it
 * builds an intro play with the framework's Intro builder, asking for the full list with a
 * permissions indicator. The complete event, on success, writes false under the reminder key and
 * launches the hub's "Registration" entry. It stops the player in either outcome.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.intro.Intro;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.permissions.PermissionsPlugin;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Intro
 */
public class PermissionsScene implements IPlay {

    public static final String PERMISSIONS_KEY = "PERMISSIONS";

    @Override
    public Play getPlay(Context context) {
        Reminders reminders = new Reminders(context);

        if (!reminders.hasReminder(PermissionsScene.PERMISSIONS_KEY)) {
            return null;
        }

        UserPermission phone = UserPermission.PHONE;
        UserPermission location = UserPermission.LOCATION;

        UserPermission.Builder permissionBuilder = UserPermission.builder();
        permissionBuilder.add(phone);
        permissionBuilder.add(location);
        // The resulting array holds phone then location, in the order they were added.
        UserPermission[] permissions = permissionBuilder.build();

        // Returns at the first missing permission, but the intro receives the whole array.
        // Example: phone granted and location not gives an intro for both.
        for (UserPermission permission : permissions) {
            if (!PermissionHelper.hasPermission(context, permission)) {
                return Intro.Builder(context)
                        .screenName("Registration/Permissions")
                        .permissions(permissions)
                        .indicator(PermissionsPlugin.class)
                        .build(PermissionIntroComplete.class);
            }
        }

        // Reached only when every requested permission is granted; the reminder is left unchanged,
        // since only the complete event writes it.
        return null;
    }

    public static IPlay get() {
        return new PermissionsScene();
    }

    /**
     * Success alone updates the reminder and starts registration; stop runs in both cases.
     */
    public static class PermissionIntroComplete implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                Reminders reminders = new Reminders(context);
                reminders.setReminder(PermissionsScene.PERMISSIONS_KEY, Boolean.FALSE);
                Hub.getInstance(context).launch("Registration");
            }
            player.stop();
        }
    }
}
