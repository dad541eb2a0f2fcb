/*
 * Shows a non-cancellable indeterminate progress dialog as a DialogFragment under a fixed tag, so
 * add and remove work on the same fragment. The dialog text comes from the arguments when given
 * and from a default string otherwise. onStart tints the spinner with the app's primary color or a
 * remotely configured one.
 */
package com.fenvilix.core.multidevice.features.registration.services.dialogs;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.core.R;

import java.util.Objects;

public class ProgressDialog extends DialogFragment {
    public static final String PROGRESS_DIALOG = "PROGRESSDIALOG";
    public static final String DIALOG_TEXT_KEY = "dialogText";

    public static void add(FragmentManager supportFragmentManager) {
        add(supportFragmentManager, "");
    }

    public static void add(@NonNull FragmentManager supportFragmentManager, String text) {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        // Committing with state loss allowed lets the dialog be shown even after the activity has
        // saved its state, at the cost of the transaction not being restored.
        ft.add(ProgressDialog.newDialogInstance(text), PROGRESS_DIALOG);
        ft.commitAllowingStateLoss();

    }

    public static void remove(FragmentManager supportFragmentManager) {
        ProgressDialog dialog = (ProgressDialog) supportFragmentManager
                .findFragmentByTag(PROGRESS_DIALOG);
        // Does nothing when no fragment with the tag is present.
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public static ProgressDialog newDialogInstance(String text) {
        ProgressDialog progressDialog = new ProgressDialog();
        // Empty or null text adds no arguments, so onCreateDialog falls back to the please-wait
        // string.
        if (!TextUtils.isEmpty(text)) {
            Bundle args = new Bundle();
            args.putString(DIALOG_TEXT_KEY, text);
            progressDialog.setArguments(args);
        }
        return progressDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retaining the instance keeps the fragment across configuration changes; onDestroyView
        // checks this flag.
        setRetainInstance(true);
        setCancelable(false);

        String text;
        if (getArguments() != null && getArguments().containsKey(DIALOG_TEXT_KEY)) {
            text = getArguments().getString(DIALOG_TEXT_KEY);
        } else {
            text = getString(R.string.common__please_wait);
        }

        return android.app.ProgressDialog.show(getActivity(), "", text, true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is torn down during a configuration change.
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        int color = (
            requireContext().getResources().getColor(R.color.primary_color)
            );
        // A customisable config overrides the resource color.
        if(FirebaseColor.isCustomisable(requireContext())) {
            color = FirebaseColor.configValues.getPrimaryColor();
        }
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        if (window != null) {
            ProgressBar progressBar = window.findViewById(android.R.id.progress);
            if (progressBar != null) {
                Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
                if (indeterminateDrawable != null) {
                    // SRC_IN replaces the spinner's own color with the chosen one while keeping
                    // its shape.
                    indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }

        super.onStart();
    }
}
