/*
 * Shows a modal error message: showErrorDialog builds a non-cancelable AlertDialog with the given
 * text and one OK button, then colours its buttons.
 */
package com.fenvilix.phonevalidation.ui.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;

public class Alerts {

    public static void showErrorDialog(Activity activity, String message) {
        if (activity == null) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, com.fenvilix.phonevalidation.R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getApplicationContext().getText(R.string.common__ok), null)
                .create();

        dialog.show();

        // Colouring follows show(), since an AlertDialog creates its buttons only when shown.
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

}
