/*
 * Shows a please-wait spinner as a DialogFragment under a fixed tag, so add and remove find it
 * through the FragmentManager rather than a field. add commits the fragment only when none with
 * that tag exists, and remove dismisses it, allowing state loss. onCreateDialog builds a platform
 * ProgressDialog with an indeterminate spinner, and onStart tints that spinner before the dialog
 * is shown.
 */
package com.fenvilix.framework.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ProgressDialog extends DialogFragment {

    static final String PROGRESS_DIALOG = "PROGRESS_DIALOG";

    static public void add(FragmentManager fragmentManager) {
        // An existing instance is reused and only made non-cancellable; a new fragment starts
        // cancellable.
        ProgressDialog progressDialog = (ProgressDialog) fragmentManager.findFragmentByTag(PROGRESS_DIALOG);
        if (progressDialog == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            progressDialog = new ProgressDialog();
            fragmentTransaction.add(progressDialog, PROGRESS_DIALOG);
            // commitAllowingStateLoss lets this run after the activity has saved its state without
            // throwing, at the cost of the fragment possibly not being restored.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            progressDialog.setCancelable(false);
        }
    }

    static public void remove(FragmentManager fragmentManager) {
        try {
            ProgressDialog progressDialog = (ProgressDialog) fragmentManager.findFragmentByTag(PROGRESS_DIALOG);
            if (progressDialog != null) {
                // Dismisses only while the fragment is attached to an activity;
                // IllegalStateException from the dismiss is swallowed.
                Activity activity = progressDialog.getActivity();
                if (activity != null) {
                    progressDialog.dismissAllowingStateLoss();
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public @NotNull
    android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        // Retains the fragment across configuration changes, which the dismiss-message handling in
        // onDestroyView relies on.
        setRetainInstance(true);

        return android.app.ProgressDialog.show(getActivity(), "", getString(R.string.common__please_wait),
                true);
    }

    @Override
    public void onDestroyView() {
        android.app.Dialog dialog = getDialog();

        if (dialog != null && getRetainInstance()) {
            // Clearing the dismiss message keeps the retained fragment's dialog from being
            // dismissed when its view is torn down during a configuration change.
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Same colour rule as ProgressBar.setFirebaseColor: at most 4.5 contrast with white gives
        // black, or text_grey when FirebaseColor's flag is set.
        int color = requireContext().getResources().getColor(R.color.primary_color);
        if (FirebaseColor.isCustomisable(requireContext())) {
            color = FirebaseColor.configValues.getPrimaryColor();
        }
        double contrastRatio = FirebaseColor.calculateContrastRatio(requireContext(), color,
                Color.WHITE);
        if (FirebaseColor.isBlancco && contrastRatio <= 4.5) {
            color = requireContext().getResources().getColor(R.color.text_grey);
        } else {
            if (contrastRatio <= 4.5) {
                color = Color.BLACK;
            }
        }
        Dialog dialog = getDialog();
        Objects.requireNonNull(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // android.R.id.progress is the spinner inside the platform ProgressDialog's layout.
            android.widget.ProgressBar progressBar = window.findViewById(android.R.id.progress);
            if (progressBar != null) {
                Drawable drawable = progressBar.getIndeterminateDrawable();
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
        // Tinting comes before super.onStart, which is where DialogFragment shows the dialog.
        super.onStart();
    }
}
