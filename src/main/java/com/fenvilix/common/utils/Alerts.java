/*
 * Builds and shows modal alert dialogs on an activity in two styles; on the button that ends the
 * flow, each also tells the player's navigator to cancel. A null activity makes either method a
 * no-op, and a null title falls back to the shared error string.
 */
package com.fenvilix.common.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class Alerts {
    public static void alertDialog(Activity activity, IPlayer player, String title, String message) {
        if (activity == null) {
            return;
        }

        // The dialog is not cancelable, so a back press or an outside tap cannot close it; OK only
        // dismisses, while Cancel also calls player.nav().cancel().
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).setTitle(title == null ? activity.getText(R.string.common__error) : title).setMessage(message).setCancelable(false).setPositiveButton(activity.getText(R.string.common__ok), (loDialog, which) -> loDialog.dismiss()).setNegativeButton(activity.getText(R.string.common__cancel), (loDialog, which) -> {
            loDialog.dismiss();
            player.nav().cancel();
        }).create();

        dialog.show();

        // Colouring runs after show() because the dialog's buttons are only created once it is
        // shown.
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    public static void alertOkOnlyDialog(Activity activity, IPlayer player, String title, String message) {
        if (activity == null) {
            return;
        }

        // With a single button, acknowledging the message cancels the player's navigation as well
        // as closing the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).setTitle(title == null ? activity.getText(R.string.common__error) : title).setMessage(message).setCancelable(false).setPositiveButton(activity.getText(R.string.common__ok), (loDialog, which) -> {
            loDialog.dismiss();
            player.nav().cancel();
        }).create();

        dialog.show();

        FirebaseColor.applyColorToAlertButtons(dialog);
    }
}
