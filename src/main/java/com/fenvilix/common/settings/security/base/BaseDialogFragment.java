/*
 * Base for the security dialogs that, each time one starts, tints the indeterminate drawable of
 * any progress bar with id android.R.id.progress in its window. The colour comes from the
 * primary_color resource unless FirebaseColor reports the context as customisable, in which case
 * FirebaseColor.configValues supplies it.
 */
package com.fenvilix.common.settings.security.base;

import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;

import java.util.Objects;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        int colorPrimary;

        colorPrimary = requireContext().getResources().getColor(R.color.primary_color);
        if (FirebaseColor.isCustomisable(requireContext())) {
            colorPrimary = FirebaseColor.configValues.getPrimaryColor();
        }

        // requireNonNull throws NullPointerException when getDialog returns null.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        if (window != null) {
            ProgressBar progressBar;
            progressBar = window.findViewById(android.R.id.progress);
            if (progressBar != null) {
                if (progressBar.getIndeterminateDrawable() != null) {
                    progressBar.getIndeterminateDrawable().setColorFilter(colorPrimary, android.graphics.PorterDuff.Mode.SRC_IN);
                }
            }
        }

        // The tint is applied before super.onStart, which shows the dialog.
        super.onStart();
    }
}
