/*
 * Runs a lockout timer: the stored countdown is shown in whole seconds and written back to
 * settings on every tick, so a recreated dialog resumes from the saved time. When the timer ends
 * it zeroes both the countdown and the failed PIN attempt count and dismisses itself, letting
 * EnterPinDialog start counting again. onCreateDialog loads settings, builds a tablet or
 * full-screen window from the isTablet resource, then starts the timer in setupViews;
 * onDestroyView cancels it.
 */
package com.fenvilix.common.settings.security.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvilix.R;
import com.fenvilix.common.settings.security.base.BaseDialogFragment;
import com.fenvilix.common.settings.security.base.IDialogCallback;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;

public class CountdownDialog extends BaseDialogFragment {

    /**
     * Assigned by createDialog and dismissed by MyCounter.onFinish, so a dialog must be built
     * before the timer starts.
     */
    public Dialog dialog;
    public ISettings settings;
    public TextView firstDigit;
    public TextView secondDigit;
    private MyCounter counter;

    public static CountdownDialog newInstance(IDialogCallback callback) {

        return new CountdownDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        settings = new SettingsAdapter(requireContext());
        // A stored value of zero or less means no lockout is under way, so a new 30000 ms (30
        // second) one begins; a positive value resumes the time left.
        if (settings.getCountdown() <= 0) {
            settings.setCountdown(30000);
        }

        Dialog dialog;

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            dialog = createTabletDialog();
        } else {
            dialog = createFullScreenDialog();
        }

        setupViews(dialog);

        return dialog;
    }

    public final Dialog createFullScreenDialog() {

        dialog = createDialog();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public final Dialog createTabletDialog() {

        dialog = createDialog();
        // Tablet windows take their size from the popup dimension resources instead of filling the
        // screen.
        int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
        dialog.getWindow().setLayout(width, height);
        return dialog;
    }

    public final void hideKeyboard() {

        InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, 0);
    }

    public final Dialog createDialog() {

        dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_countdown_timer_dialog);
        // The flag is added to the host activity's window, not the dialog's, so it stays set after
        // the dialog closes.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        return dialog;
    }

    public final void setupViews(final Dialog dialog) {

        hideKeyboard();

        firstDigit = dialog.findViewById(R.id.firstDigit);
        secondDigit = dialog.findViewById(R.id.secondDigit);

        // Fire X seconds from now with 1 second interval
        counter = new MyCounter(settings.getCountdown(), 1000);
        counter.start();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops ticks from touching views and settings after the view is gone; nulling
        // lets a later setupViews start a new timer.
        if (counter != null) {
            counter.cancel();
            counter = null;
        }
        super.onDestroyView();
    }

    /**
     * An inner class, so it reads the fragment's settings, dialog and digit views directly.
     */
    public class MyCounter extends CountDownTimer {

        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Both counters are cleared so the next EnterPinDialog neither resumes a lockout nor
            // reopens this countdown straight away.
            settings.setCountdown(0);
            settings.setFailedPinAttempts(0);

            dialog.dismiss();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 29999 ms shows as 29.
            long seconds = millisUntilFinished / 1000;
            String secondsLeft = String.valueOf(seconds);

            // With two-digit seconds, such as 25, this gives "2" and "5"; with three digits, such
            // as 120, it gives "1" and "20".
            String digit1 = secondsLeft.substring(0, 1);
            String digit2 = secondsLeft.substring(1);

            // With one digit, such as 7, the split would give "7" and "", so the display is
            // shifted to "0" and "7".
            if (seconds < 10) {
                digit1 = "0";
                digit2 = secondsLeft.substring(0, 1);
            }

            firstDigit.setText(digit1);
            secondDigit.setText(digit2);
            // Persisting every tick keeps the remaining time, accurate to within one interval, if
            // the dialog is closed or recreated.
            settings.setCountdown(millisUntilFinished);
        }
    }
}
