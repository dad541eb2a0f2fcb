/*
 * Collects an email address, checks it and asks the shared RecommendationSendEmailManager to send
 * the recommendations to it, with a progress overlay shown while the request runs. The manager
 * reports back through the observer callbacks. On success the fragment logs an analytics event,
 * removes the overlay and moves the player to its next part. On failure it removes the overlay and
 * shows an error dialog. The fragment registers as observer in selected() and unregisters in
 * unSelected(), so it receives callbacks only between those two calls.
 */
package jaltaria.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.recommendations.webservices.RecommendationSendEmailManager;

import jaltaria.tracking.HealthEventSender;

import retrofit2.Response;

/**
 * Fragment for collecting the email address the recommendations are sent to.
 */
public class RecommendationSendEmailFragment extends PlayerBaseFragment implements RecommendationSendEmailManager.RecommendationSendEmailObserver {

    public EditText emailEditText;
    public TextInputLayout emailInputLayout;
    public View rootView;
    /**
     * True from showProgress() until hideProgress(), so the overlay is never added twice or
     * removed when it was not added.
     */
    public boolean progressShowing;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_recommendations_send_email, container, false);
        emailInputLayout = rootView.findViewById(R.id.emailTextInputLayout);
        // The field is taken from the TextInputLayout rather than by id, so the error shown by
        // validateEmailInput sits on the same layout.
        emailEditText = emailInputLayout.getEditText();
        assert emailEditText != null;
        emailEditText.setFocusable(true);
        emailEditText.setFocusableInTouchMode(true);
        AppCompatButton sendEmailButton = rootView.findViewById(R.id.recommendation_send_email_button);

        sendEmailButton.setOnClickListener(view -> sendEmailIfValid());

        // Closes the soft keyboard as soon as the field loses focus, for example when the user
        // taps the send button.
        emailEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard();
            }
        });

        return rootView;
    }

    @Override
    public void onFailureSendEmail(final Response response) {
        // The overlay is removed before the dialog opens so it does not cover the dialog.
        hideProgress();
        // getActivity() is null once the fragment is detached; in that case no dialog is shown.
        if (getActivity() != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setMessage(context.getString(R.string.recommendations__send_email_error))
                    .setCancelable(false)
                    .setPositiveButton(context.getText(R.string.common__ok), null)
                    .create();
            alertDialog.show();
            // AlertDialog creates its buttons when it is shown, so they are coloured after show().
            FirebaseColor.applyColorToAlertButtons(alertDialog);
        }
    }

    @Override
    public void onSuccessSendEmail() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.RECOMMENDATIONS_EMAIL_SENT);
        hideProgress();
        // Moves on to the part after this one, which is the email confirmation in the play built
        // by RecommendationSummaryFragment.buildEmailPlay.
        getPlayer().nav().goNext();
    }

    @Override
    public void selected() {
        // The observer is added before super.selected() so that it is already registered when the
        // fragment becomes active.
        RecommendationSendEmailManager.getInstance(context).addObserver(this);
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_EMAIL_IMEI_TEST_COMPLETE);
        super.selected();
    }

    @Override
    public void unSelected() {
        super.unSelected();
        RecommendationSendEmailManager.getInstance(context).removeObserver(this);
    }

    public final void hideKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    public final void hideProgress() {
        if (progressShowing) {
            ProgressBar.remove();
            progressShowing = false;
        }
    }

    public final boolean isValidEmail(final String emailAddress) {
        return !TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    public final void sendEmail(final String emailAddress) {
        RecommendationSendEmailManager.getInstance(context).sendEmail(emailAddress);
    }

    public final void sendEmailIfValid() {
        if (validateEmailInput()) {
            showProgress();
            sendEmail(emailEditText.getEditableText().toString().trim());
        }
    }

    public final void showProgress() {
        if (!progressShowing) {
            progressShowing = true;
            ProgressBar.add(getActivity());
        }
    }

    /**
     * Returns false without showing an error if the view has not been built yet. Otherwise it sets
     * an error message on an invalid address, or clears any earlier message on a valid one.
     */
    public final boolean validateEmailInput() {
        if (emailInputLayout == null) {
            return false;
        }
        final EditText editText = emailInputLayout.getEditText();
        if (editText == null) {
            return false;
        }
        if (isValidEmail(editText.getEditableText().toString().trim())) {
            emailInputLayout.setError("");
            return true;
        } else {
            emailInputLayout.setError(context.getString(R.string.recommendations__invalid_email_address));
            return false;
        }
    }
}
