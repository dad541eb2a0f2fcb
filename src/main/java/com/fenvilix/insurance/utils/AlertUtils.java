/*
 * Shows a failure dialog with one OK button over an activity, and keeps the last dialog built in a
 * shared static field so that dismissDialog can close it later. The first overload always finishes
 * the activity when OK is pressed. The second either finishes the activity or only closes the
 * dialog, depending on its flag.
 */
package com.fenvilix.insurance.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.insurance.R;

public class AlertUtils {

    /**
     * Holds only the most recently created dialog; each call overwrites it, so dismissDialog
     * closes just the latest one.
     */
    public static AlertDialog alertDialog = null;

    public static void failureAlertDialog(final Activity activity, final String title,
            final String message) {

        // With no activity, nothing is shown and the shared field keeps its previous dialog.
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        // A null title becomes an empty string, and the dialog cannot be cancelled, so the OK
        // button is the only way to close it.
        alertDialog = builder.setTitle((title == null) ? "" : title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getText(R.string.common__ok),
                        (DialogInterface dialog, int id) -> {

                            activity.finish();

                        }).create();

        alertDialog.show();
        // Called after show(), since AlertDialog buttons exist only once the dialog has been
        // shown.
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    public static void failureAlertDialog(final Activity activity, final String title,
            final String message, Boolean finish) {

        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        alertDialog = builder.setTitle((title == null) ? "" : title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getText(R.string.common__ok),
                        (DialogInterface dialog, int id) -> {
                            // True closes the whole activity; false closes only the dialog and
                            // leaves the activity running.
                            if (finish) {
                                activity.finish();
                            } else {
                                dialog.dismiss();
                            }
                        }).create();

        alertDialog.show();
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    public static void dismissDialog() {
        // Skips a dialog that was never created or is already closed.
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
