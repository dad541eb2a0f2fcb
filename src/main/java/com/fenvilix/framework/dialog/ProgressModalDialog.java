/*
 * Shows a blocking progress dialog with a caller-supplied message as a DialogFragment under a
 * fixed tag. add stores the message in a static field and commits a new fragment. onCreateDialog
 * later reads that field to build a platform ProgressDialog. remove flushes pending transactions
 * and dismisses every fragment carrying the tag, and onStart tints the spinner with the same
 * contrast rule as the other progress dialogs.
 */
package com.fenvilix.framework.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ProgressModalDialog extends DialogFragment {
    private final static String DIALOGTAG = "PROGRESSMODALDIALOG";

    /**
     * Shared by all instances and read only in onCreateDialog, so a dialog created or recreated
     * later shows the message from the most recent add.
     */
    private static String mDialogMessage = "";

    /**
     * Unlike ProgressDialog.add there is no lookup by tag, so each call commits another fragment
     * under the same tag.
     */
    static public void add(String message, FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mDialogMessage = message;
        Fragment progressDailog = new ProgressModalDialog();
        fragmentTransaction.add(progressDailog, DIALOGTAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    static public void remove(FragmentManager fragmentManager) {
       try {
           // Running pending commits first lets a fragment added just before this call be found
           // and dismissed.
           fragmentManager.executePendingTransactions();
           for (Fragment fragment : fragmentManager.getFragments()) {
               // Checks every fragment because repeated add calls can leave several with this tag,
               // and each of them is dismissed; any exception is swallowed.
               if (fragment instanceof ProgressModalDialog && DIALOGTAG.equals(fragment.getTag())) {
                   ((ProgressModalDialog) fragment).dismissAllowingStateLoss();
               }
           }
       } catch (Exception ignored) {

       }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setRetainInstance(true);

        return android.app.ProgressDialog.show(getActivity(), "",
                mDialogMessage, true);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Turns off dismissal by back press and outside touch; DialogFragment passes the flag to
        // the dialog before it is shown in onStart.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        if (dialog != null && getRetainInstance()) {
            // Clearing the dismiss message keeps the retained fragment's dialog from being
            // dismissed when its view is destroyed during a configuration change.
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }
    @Override
    public void onStart() {
        // Contrast of at most 4.5 against white switches the tint to black, or to text_grey when
        // FirebaseColor's flag is set.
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
            android.widget.ProgressBar progressBar = window.findViewById(android.R.id.progress);
            if (progressBar != null) {
                Drawable drawable = progressBar.getIndeterminateDrawable();
                if (drawable != null) {
                    // SRC_IN replaces the spinner's colours with the solid tint and keeps only its
                    // shape.
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
        super.onStart();
    }
}
