/*
 * Shows the PIN reset layout in a grey, untitled dialog that fills the window, and attaches a
 * click listener to its submit button. isTablet starts false and is not read from resources here,
 * so createDialog is used unless a caller sets the field before onCreateDialog runs.
 */
package com.fenvilix.common.settings.security.dialogfragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.fenvilix.R;
import com.fenvilix.common.settings.security.base.BaseDialogFragment;

public class ResetPinDialog extends BaseDialogFragment {

    /**
     * Public, so a caller can set it before the dialog is shown to choose createTabletDialog.
     */
    public boolean isTablet = false;

    public static ResetPinDialog newInstance() {
        return new ResetPinDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog;

        if (isTablet) {
            dialog = createTabletDialog();
        } else {
            dialog = createDialog();
        }

        setupSubmitButton(dialog);

        return dialog;
    }

    private Dialog createDialog() {

        Dialog dialog;

        dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));

        dialog.setContentView(R.layout.fragment_pin_reset_dialog);
        // MATCH_PARENT in both directions makes the dialog fill the window.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    private Dialog createTabletDialog() {

        Dialog dialog;

        dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));

        dialog.setContentView(R.layout.fragment_pin_reset_dialog);
        // Uses the same MATCH_PARENT size as createDialog, not the popup dimension resources the
        // other dialogs use.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    public final void setupSubmitButton(Dialog dialog) {

        // If the layout has no view with this id, findViewById returns null and setOnClickListener
        // throws NullPointerException.
        Button pinSubmitButton = dialog.findViewById(R.id.pin_submit_button);
        pinSubmitButton.setOnClickListener(view -> {
        });
    }
}
