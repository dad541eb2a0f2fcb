/*
 * Shows a non-cancelable alert with one OK button on a given activity, and keeps the last alert
 * shown in a static field so other code can close it later.
 */
package jaltaria.evaluation;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.healthchecker.R;

public class DialogHelper {
    /**
     * Holds only the most recent dialog; each showAlert call overwrites it, so dismissAlert cannot
     * reach earlier ones.
     */
    public static AlertDialog currentDialog;

    public static void showAlert(Activity activity, String title, String message) {
        if (activity == null)
            return;
        currentDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(title == null ? activity.getText(R.string.common__error) : title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getText(R.string.common__ok), null)
                .create();
        currentDialog.show();
        FirebaseColor.applyColorToAlertButtons(currentDialog);
    }

    public static void dismissAlert() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }
}
