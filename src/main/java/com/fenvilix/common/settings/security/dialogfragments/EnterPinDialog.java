/*
 * Reads a PIN from four single-character fields, moving focus forward on each change and checking
 * the PIN once the fourth field changes. The callback and message position are static and set by
 * newInstance, so every instance shares them and the latest call wins. A correct PIN calls back
 * with true and resets the failed attempt count in settings; a wrong one increments it, and at 3
 * or more this dialog opens a CountdownDialog and dismisses. onCreateDialog sets settings before
 * createDialog because hideForgotPinIfNoQuestion reads it.
 */
package com.fenvilix.common.settings.security.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.fenvilix.R;
import com.fenvilix.common.settings.security.SecurityManager;
import com.fenvilix.common.settings.security.base.BaseDialogFragment;
import com.fenvilix.common.settings.security.base.IDialogCallback;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EnterPinDialog extends BaseDialogFragment {

    /**
     * Assigned by createDialog; shakeError and verifyPin use it after creation.
     */
    public Dialog dialog;
    public List<EditText> pinFields;
    /**
     * Each field gets its own watcher, but this keeps only the last one created, which is the
     * fourth field's, so clearPinFields can detach and reattach it.
     */
    public TextWatcher textWatcher;
    public int failedPinAttempts;
    public ISettings settings;
    /**
     * Read by createDialog, so setContentView only takes effect when called before onCreateDialog.
     */
    public int layoutId = R.layout.fragment_enter_pin_dialog;
    /**
     * Static, so the one-argument newInstance leaves the value from an earlier two-argument call
     * in place.
     */
    public static int messagePosition;
    public static IDialogCallback callback;

    private Dialog createFullScreenDialog() {

        dialog = createDialog();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    private Dialog createTabletDialog() {

        dialog = createDialog();
        int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
        dialog.getWindow().setLayout(width, height);
        return dialog;
    }

    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fourth field's window token, so setupPinFields must already have filled
        // pinFields.
        imm.hideSoftInputFromWindow(pinFields.get(3).getWindowToken(), 0);
    }

    private Dialog createDialog() {

        dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        // Copies the host window's flags onto the dialog, including any FLAG_SHOW_WHEN_LOCKED that
        // CountdownDialog added to the activity.
        dialog.getWindow().addFlags(requireActivity().getWindow().getAttributes().flags);

        hideForgotPinIfNoQuestion(dialog);

        return dialog;
    }

    public static EnterPinDialog newInstance(IDialogCallback callback) {
        EnterPinDialog.callback = callback;
        return new EnterPinDialog();
    }

    public static EnterPinDialog newInstance(int message, IDialogCallback callback) {
        EnterPinDialog.callback = callback;
        EnterPinDialog.messagePosition = message;
        return new EnterPinDialog();
    }

    public final void hideForgotPinIfNoQuestion(Dialog dialog) {
        // An empty security question hides the forgotten PIN button, so SecurityQuestionDialog
        // cannot be reached from here.
        if (settings.getSecurityQuestion().isEmpty()) {
            dialog.findViewById(R.id.forgotten_pin_button).setVisibility(View.GONE);
        }
    }

    public final void setupFocusListener() {

        pinFields.get(0).setOnFocusChangeListener((view, hasFocus) -> {
                    InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Fires on both gaining and losing focus of the first field, toggling the
                    // keyboard each time.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
        );
    }

    public final void requestFirstFocus() {

        // Called after a wrong PIN so the next attempt starts in the first field.
        pinFields.get(0).setFocusable(true);
        pinFields.get(0).setFocusableInTouchMode(true);
        pinFields.get(0).requestFocus();
    }

    public final void addTextWatchers() {

        for (final EditText editText : pinFields) {
            editText.addTextChangedListener(textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fields are matched by identity, and onTextChanged also fires on deletions,
                    // so clearing fields one to three still moves focus forward until
                    // requestFirstFocus moves it back.
                    if (editText == pinFields.get(0)) {
                        pinFields.get(1).requestFocus();
                    } else if (editText == pinFields.get(1)) {
                        pinFields.get(2).requestFocus();
                    } else if (editText == pinFields.get(2)) {
                        pinFields.get(3).requestFocus();
                    } else if (editText == pinFields.get(3)) {
                        verifyPin();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    public final void clearPinFields() {

        // Detaching the fourth field's watcher keeps setText("") from calling verifyPin with an
        // empty PIN and counting another failure.
        pinFields.get(3).removeTextChangedListener(textWatcher);
        for (EditText editText : pinFields) {
            editText.setText("");
        }
        pinFields.get(3).addTextChangedListener(textWatcher);
    }

    public final void shakeError() {

        LinearLayout shake = dialog.findViewById(R.id.shake_me);
        Animation shakeFrame = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        shake.startAnimation(shakeFrame);
    }

    public final void checkFailedAttempts() {

        // For example, with 2 stored failures a third wrong PIN stores 3 and opens the countdown;
        // onCreateDialog also calls this, so opening with 3 or more jumps straight to it.
        if (settings.getFailedPinAttempts() >= 3) {
            SecurityManager securityManager = new SecurityManager();
            securityManager.Countdown(getActivity(), callback);

            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        settings = new SettingsAdapter(requireContext());

        Dialog dialog;

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // Runs before the window exists; even when it starts the countdown and dismisses, the
        // dialog below is still built and returned.
        checkFailedAttempts();

        if (isTablet) {
            dialog = createTabletDialog();
        } else {
            dialog = createFullScreenDialog();
        }

        setupPinFields(dialog);

        return dialog;
    }

    public void setContentView(int layoutId) {

        this.layoutId = layoutId;
    }

    private void setupPinFields(Dialog dialog) {

        pinFields = new ArrayList<>();

        pinFields.add(dialog.findViewById(R.id.pin_one));
        pinFields.add(dialog.findViewById(R.id.pin_two));
        pinFields.add(dialog.findViewById(R.id.pin_three));
        pinFields.add(dialog.findViewById(R.id.pin_four));

        setupFocusListener();
        addTextWatchers();
        setupForgotPinButton(dialog);
    }

    public final void setupForgotPinButton(Dialog dialog) {

        Button forgottenPinButton = dialog.findViewById(R.id.forgotten_pin_button);

        // Opens SecurityQuestionDialog and then dismisses this dialog.
        forgottenPinButton.setOnClickListener(view -> {
            SecurityQuestionDialog securityQuestionDialog = SecurityQuestionDialog.newInstance();
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            securityQuestionDialog.show(fm, "Security Dialog");
            dialog.dismiss();

        });
    }

    public final void verifyPin() {

        StringBuilder pin = new StringBuilder();
        for (EditText edit : pinFields) {
            // Only fields holding exactly one character contribute, so "1", "", "3", "4" yields
            // "134".
            if (edit.length() == 1) {
                pin.append(edit.getText().toString());
            }
        }

        if (pin.toString().equals(settings.getPin())) {
            final WeakReference<IDialogCallback> callbackWeakReference = new WeakReference<>(callback);
            callback = callbackWeakReference.get();
            // Reports success with the static messagePosition, which holds whatever the last
            // two-argument newInstance stored.
            callback.dialogCallback(true, messagePosition);

            // A correct PIN clears the failure count, so earlier mistakes never add up toward a
            // lockout.
            settings.setFailedPinAttempts(0);

            hideKeyboard();
            dialog.dismiss();
        } else {
            // The count is read from settings rather than the field, so failures carry across
            // dialog instances.
            failedPinAttempts = settings.getFailedPinAttempts() + 1;
            settings.setFailedPinAttempts(failedPinAttempts);

            // Checked before clearing, so the clear, shake and refocus still run on this dialog
            // even when the countdown has just replaced it.
            checkFailedAttempts();

            clearPinFields();
            shakeError();
            requestFirstFocus();
        }
    }
}
