/*
 * Shows and hides one app-wide, non-cancellable "please wait" dialog built from the
 * progress_dialog layout, keeping it in a static field so add and remove can be called from
 * anywhere. add builds a new dialog only when none is showing, stretches it to full width, posts
 * show to the UI thread and then tints its spinner. remove dismisses the dialog if it is showing.
 * setFirebaseColor picks the tint from the app's primary colour or a configured one and falls back
 * to a darker colour when contrast with white is too low.
 */
package com.fenvilix.framework.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;

import java.util.Objects;

public class ProgressBar {

    /**
     * Display a progress Bar. Customise the look by making changes to the
     * progress_dialog.xml file in the res/layout directory. Failures are
     * swallowed, so the bar will simply not appear.
     *
     * @param activity Activity to show the progress bar on.
     */
    @SuppressLint("InflateParams")
    public static void add(final Activity activity) {

        // A second add while a dialog is showing does nothing, so dialogs never stack.
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (activity != null) {
                try {
                    progressDialog = new Dialog(activity);
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View view = inflater.inflate(R.layout.progress_dialog, null);
                    progressDialog.setContentView(view);

                    TextView progressText = progressDialog
                            .findViewById(R.id.progress_dialog_text);
                    progressText.setText(activity.getResources().getString(
                            R.string.common__please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    Window window = progressDialog.getWindow();
                    // Throws inside the try when the dialog has no window, so the bar is simply
                    // not shown.
                    Objects.requireNonNull(window);
                    layoutParams.copyFrom(window.getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    progressDialog.getWindow().setAttributes(layoutParams);
                    // Showing is posted to the UI thread, but the tinting on the next line runs at
                    // once on the calling thread and does not wait for show.
                    activity.runOnUiThread(() -> progressDialog.show());
                    setFirebaseColor(activity);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Shared by add, remove and setFirebaseColor; replaced by each add that finds no dialog
     * showing.
     */
    private static Dialog progressDialog;

    public static void remove() {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Reads progressDialog, so it needs add to have created the dialog first; called before that,
     * it throws NullPointerException. Example: a colour with a contrast ratio of 3.0 against white
     * is at most 4.5, so it becomes black, or text_grey when FirebaseColor's flag checked first is
     * set.
     */
    public static void setFirebaseColor(Activity activity) {
        int color = activity.getResources().getColor(R.color.primary_color);
        if (FirebaseColor.isCustomisable(activity)) {
            color = FirebaseColor.configValues.getPrimaryColor();
        }
        double contrastRatio = FirebaseColor.calculateContrastRatio(activity, color,
                Color.WHITE);
        if (FirebaseColor.isBlancco && contrastRatio <= 4.5) {
            color = activity.getResources().getColor(R.color.text_grey);
        } else {
            if (contrastRatio <= 4.5) {
                color = Color.BLACK;
            }
        }
        android.widget.ProgressBar progressBar = progressDialog.findViewById(R.id.generic_progressBar);
        if (progressBar != null) {
            Drawable drawable = progressBar.getIndeterminateDrawable();
            if (drawable != null) {
                // MULTIPLY multiplies the drawable's own pixels by the tint, so the result still
                // depends on the drawable's colours, unlike the SRC_IN used by the fragment
                // dialogs.
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

}
