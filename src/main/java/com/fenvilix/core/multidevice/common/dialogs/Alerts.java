/*
 * Shows modal error dialogs over an activity. One is a plain alert with a single dismiss button.
 * The other reports a subscription failure, and its button either restarts device registration or
 * raises progress and device-created events, depending on whether a tag code is stored. Both
 * return silently for a null activity, build a non-cancelable dialog in the app's alert style,
 * show it, and only then pass the shown dialog to the button colouring helper.
 */
package com.fenvilix.core.multidevice.common.dialogs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;

public class Alerts {

    /**
     * A null title falls back to the common error string. The OK button has no listener, so
     * tapping it only dismisses the dialog.
     */
    public static void alertDialog(Activity activity, String title, String message) {
        if (activity == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(title == null ? activity.getText(R.string.common__error) : title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getText(R.string.common__ok), null)
                .create();

        dialog.show();
        FirebaseColor.applyColorToAlertButtons(dialog);
    }


    /**
     * Launch a message about an error when subscribing.
     *
     * @param player  The current activity the user is on
     * @param message Message to display
     */
    public static void subscriptionFailureAlert(final PlayerActivity player, String message) {
        if (player == null) {
            return;
        }
        // The button handler uses the application context, not the player activity, for its
        // settings lookup and its registration calls.
        final Context context = player.getApplicationContext();
        AlertDialog dialog = new AlertDialog.Builder(player, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(player.getText(com.fenvilix.core.R.string.common__ok), (dialogInterface, which) -> {
                    String tagcode = Hub.getSettings(context).getTagCode();
                    // A null or empty tag code sends the user back into device registration with
                    // an empty argument. Otherwise the progress event is raised, and the
                    // device-created event is raised on the object that call returns.
                    if (TextUtils.isEmpty(tagcode)) {
                        DeviceController.go(context, "");
                    } else {
                        DeviceController.events(context).raiseEvent(IProgressEvent.class).raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
                    }
                }).create();

        dialog.show();
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

}
