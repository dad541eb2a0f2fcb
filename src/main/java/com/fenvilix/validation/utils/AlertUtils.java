/*
 * Shows a non-cancelable error alert on an Activity and keeps the latest one in a static field, so
 * dismissDialog can close it from elsewhere.
 */
package com.fenvilix.validation.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.validation.R;

public class AlertUtils {

    public static AlertDialog alertDialog;
    public static void failureAlertDialog(Activity context,String title,String message) {
        if (context == null) {
            return;
        }

        // A null title falls back to the common error string, and the OK button has no listener,
        // so it only closes the dialog.
        AlertDialog.Builder alertDialogueBuilder = new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle)
                .setTitle(title == null ? context.getText(R.string.common__error) : title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getText(R.string.common__ok), null);

        alertDialog = alertDialogueBuilder.create();
        alertDialog.show();
    }

    public static void dismissDialog(){
        if ((alertDialog != null) && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
