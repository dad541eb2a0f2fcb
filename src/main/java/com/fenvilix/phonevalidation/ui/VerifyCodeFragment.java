/*
 * Runs the verification-code screen: six single-digit fields feed the PhoneValidationViewModel
 * shared with the activity, and a submit button asks the model to check the code. onCreateView
 * must run first, because it inflates the layout, binds the model and wires every view before
 * selected, unSelected or the listeners touch them. Status events from the model's
 * codeValidationStatus and codeReadStatus streams both come back through eventObserver, which
 * drives the progress indicator, error dialogs, snackbars and navigation to completion. A separate
 * path asks for RECEIVE_SMS through an indefinite snackbar and records a refusal in
 * PhoneValidationSettings.
 */
package com.fenvilix.phonevalidation.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.phonevalidation.R;
import com.fenvilix.phonevalidation.model.Event;
import com.fenvilix.phonevalidation.model.PhoneValidationViewModel;
import com.fenvilix.phonevalidation.model.ValidationStatus;
import com.fenvilix.phonevalidation.state.PhoneValidationSettings;
import com.fenvilix.phonevalidation.ui.utils.Alerts;
import com.fenvilix.phonevalidation.ui.utils.CodeEntryTextWatcher;
import com.fenvilix.phonevalidation.ui.utils.MarkdownUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.markdown4j.Markdown4jProcessor;

/**
 * Presents the verification code input UI.
 */
public class VerifyCodeFragment extends PhoneValidationBaseFragment {
    public static final String TAG = "VerifyCodeFrag";
    /**
     * Request code sent with the RECEIVE_SMS request made by the snackbar action in showSnackbar.
     */
    public static final int SMS_PERMISSION_REQ_CODE_SUBMIT = 101;
    /**
     * Server error codes compared with ErrorResponse.getErrorCode() in eventObserver to choose a
     * specific message; any other code gets the generic error string.
     */
    public static final String INVALID_ERROR = "207";
    public static final String EXPIRED_ERROR = "208";

    /**
     * Kept so unSelected can dismiss it; stays null until showSnackbar first builds one.
     */
    public Snackbar permissionSnackbar;

    /**
     * Taken from the activity's scope, so every fragment of the same activity that asks for it
     * gets this same instance and its stored code.
     */
    public PhoneValidationViewModel mViewModel;

    public View view;

    public Button submitBtn;

    /**
     * The six digit fields in entry order; assigned in wireViews and given listeners in
     * initCodeEntryFields.
     */
    public EditText codeEditText1;
    public EditText codeEditText2;
    public EditText codeEditText3;
    public EditText codeEditText4;
    public EditText codeEditText5;
    public EditText codeEditText6;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.verify_code_fragment, container, false);

        mViewModel = ViewModelProviders
                .of(requireActivity())
                .get(PhoneValidationViewModel.class);

        // Both streams go to the one observer, bound to the view lifecycle so delivery stops when
        // the view is destroyed.
        mViewModel.codeValidationStatus.observe(getViewLifecycleOwner(), eventObserver);
        mViewModel.codeReadStatus.observe(getViewLifecycleOwner(), eventObserver);

        // wireViews assigns the field references that initCodeEntryFields uses, so this order must
        // stay.
        wireViews();

        initCodeEntryFields();

        return view;
    }

    @Override
    public void selected() {
        super.selected();
        // Looked up on each selection so the text shows the model's current number; a layout
        // without this view is skipped.
        TextView numDisplayText = view.findViewById(R.id.numDisplayText);

        if (numDisplayText != null) {
            numDisplayText.setText(mViewModel.getFormattedPhoneNumber());
        }
    }

    @Override
    public void unSelected() {
        super.unSelected();
        // The permission snackbar never times out, so it has to be dismissed here when the screen
        // is left.
        if (permissionSnackbar != null) {
            permissionSnackbar.dismiss();
        }
    }

    private void wireViews() {

        Button skipButton = view.findViewById(R.id.skip_button);
        Button resendBtn = view.findViewById(R.id.resendCodeBtn);
        submitBtn = view.findViewById(R.id.codeSubmitBtn);

        codeEditText1 = view.findViewById(R.id.codeEditText1);
        codeEditText2 = view.findViewById(R.id.codeEditText2);
        codeEditText3 = view.findViewById(R.id.codeEditText3);
        codeEditText4 = view.findViewById(R.id.codeEditText4);
        codeEditText5 = view.findViewById(R.id.codeEditText5);
        codeEditText6 = view.findViewById(R.id.codeEditText6);

        // Listen for touches on the background container
        View container = view.findViewById(R.id.root_layout);
        // Returning true consumes every touch on the background, so such a touch only closes the
        // keyboard.
        container.setOnTouchListener((v, event) -> {

            // hide the keyboard
            hideKeyboard(view, context);

            // consume the touch event
            return true;
        });

        if (skipButton != null) {
            // When skipping is not allowed the button is removed from layout; otherwise a tap
            // cancels the whole flow.
            if (!skipOptionAllowed()) {
                skipButton.setVisibility(View.GONE);
            }
            else {
                skipButton.setOnClickListener(v -> getPlayer().nav().cancel());
            }

        }

        if (resendBtn != null) {

            // The resend string is converted from markdown to HTML and then to styled text; if
            // processing throws IOException the button keeps the text from the layout.
            if (MarkdownUtils.isMarkdownLibAvailable()) {
                Markdown4jProcessor processor = new Markdown4jProcessor();
                try {
                    String htmlString = processor.process(context.getString(R.string.registration__signup__verify_sms_resend));
                    resendBtn.setText(HtmlUtils.fromHtml(context, htmlString));
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                resendBtn.setText(context.getString(R.string.registration__resend_code));
            }

            // All six fields are cleared before going back to the previous step, so no old digits
            // remain when this screen is shown again.
            resendBtn.setOnClickListener(view -> {
                resetCodeEditTexts();
                getPlayer().nav().goBack();
            });
        }

        if (submitBtn != null) {
            submitBtn.setOnClickListener(view -> {
                // The check reads the code held by the model, not the fields, so it relies on the
                // watchers having copied the digits in.
                if (!TextUtils.isEmpty(mViewModel.getVerificationCode())) {
                    mViewModel.submitCodeClicked();
                }
                else {
                    // An empty stored code shows a short toast and nothing is submitted.
                    Toast.makeText(context, R.string.registration__empty_code, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Resets the code entry fields
     */
    public final void resetCodeEditTexts() {
        codeEditText1.setText("");
        codeEditText2.setText("");
        codeEditText3.setText("");
        codeEditText4.setText("");
        codeEditText5.setText("");
        codeEditText6.setText("");
    }

    /**
     * Initializes the code entry fields, adding auto forward behavior.
     *
     */
    public final void initCodeEntryFields() {

        // Focus starts on the first field so typing begins at digit one.
        codeEditText1.requestFocus();

        // Each of the first five fields gets a watcher holding the next field weakly and its
        // zero-based position, 0 through 4; the sixth field, position 5, is handled separately
        // below.
        codeEditText1.addTextChangedListener(new CodeEntryTextWatcher(new WeakReference<>(codeEditText2), mViewModel, 0));
        codeEditText2.addTextChangedListener(new CodeEntryTextWatcher(new WeakReference<>(codeEditText3), mViewModel, 1));
        codeEditText3.addTextChangedListener(new CodeEntryTextWatcher(new WeakReference<>(codeEditText4), mViewModel, 2));
        codeEditText4.addTextChangedListener(new CodeEntryTextWatcher(new WeakReference<>(codeEditText5), mViewModel, 3));
        codeEditText5.addTextChangedListener(new CodeEntryTextWatcher(new WeakReference<>(codeEditText6), mViewModel, 4));

        // add listener for last edit text so we can enable the submit button
        codeEditText6.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();

                // Only a non-empty value is written to position 5; clearing the field leaves the
                // model's stored digit as it was, while the button below is disabled.
                if (!TextUtils.isEmpty(text)) {
                    mViewModel.setVerificationCodeAt(5, text);
                }

                // enable the submit button only while the sixth digit is filled
                if (submitBtn != null) submitBtn.setEnabled(!TextUtils.isEmpty(text));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

    }

    /**
     * Created with the fragment instance, so it exists before onCreateView registers it with both
     * streams.
     */
    public final Observer<Event<ValidationStatus>> eventObserver = new Observer<Event<ValidationStatus>>() {
        @Override
        public void onChanged(@Nullable Event<ValidationStatus> validationStatusEvent) {
            // Events arriving while this fragment is not the selected step are ignored, so status
            // changes meant for another step show nothing here.
            if ((validationStatusEvent!= null) && isSelected()) {

                // A null content from getContentIfNotHandled, or a status with an empty value,
                // ends handling before the progress indicator is touched.
                ValidationStatus status = validationStatusEvent.getContentIfNotHandled();

                if (status == null || TextUtils.isEmpty(status.getCurrentStatus())) {
                    return;
                }

                // The indicator is removed for every non-empty status; the in-progress and reading
                // cases add it back, and an unlisted status just leaves it removed.
                ProgressBar.remove();

                String userVerificationStatus = status.getCurrentStatus();
                switch (userVerificationStatus) {
                    case "ERROR":
                        ErrorResponse errorResponse = status.getErrorResponse();
                        if (errorResponse != null) {
                            String errorMessage;
                            String errorCode = errorResponse.getErrorCode();
                            // For example, code "208" shows the expired-code message, "207" the
                            // invalid-code one and "500" the generic error; a null ErrorResponse
                            // shows no dialog at all.
                            switch (errorCode) {
                                case INVALID_ERROR:
                                    errorMessage = context.getResources().getString(R.string.common__code_invalid_error);
                                    break;
                                case EXPIRED_ERROR:
                                    errorMessage = context.getResources().getString(R.string.common__code_expired_error);
                                    break;
                                default:
                                    errorMessage = ErrorUtils.getGenericErrorString(context);
                            }
                            Alerts.showErrorDialog(getActivity(), errorMessage);
                        }
                        break;
                    case "CODE_VALIDATED":
                        // complete flow
                        getPlayer().nav().complete();
                        break;
                    case "WEBCALL_IN_PROGRESS":
                        // Both the web call and SMS reading states show the blocking progress
                        // indicator again after the removal above.
                        ProgressBar.add(requireActivity());
                        break;
                    case "READING_CODE":
                        ProgressBar.add(requireActivity());
                        break;
                    case "NO_CODE_FOUND":
                        // Reading found no code, so a snackbar tells the user to type it in.
                        SnackBarProvider.showSnackBar(view, getString(R.string.registration__sms_detect_failed));
                        break;
                }
            }
        }
    };

    /**
     * Hides the Android keyboard
     *
     */
    public static void hideKeyboard(View view, Context context) {
        // A null view does nothing; the view's window token tells the input manager which window's
        // keyboard to close.
        if (view != null) {

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        }
    }

    public final void showSnackbar() {
        // Without an attached activity there is no content view to anchor the snackbar, so nothing
        // is shown.
        if (getActivity() == null) {
            return;
        }

        permissionSnackbar = SnackBarProvider.createSnackBar(getActivity().findViewById(android.R.id.content),
                context.getString(R.string.registration__ask_sms_detect), Snackbar.LENGTH_INDEFINITE);

        // Allow more lines to fit the text
        View snackbarLayout = permissionSnackbar.getView();
        // The message view is found by the Material library's own id; if it is missing the default
        // line limit stays.
        TextView text = snackbarLayout.findViewById(com.google.android.material.R.id.snackbar_text);
        if (text != null) {
            text.setMaxLines(5);
        }

        // Tapping OK requests RECEIVE_SMS with SMS_PERMISSION_REQ_CODE_SUBMIT; show() is chained
        // after the action is set.
        permissionSnackbar.setAction(context.getString(R.string.common__ok_upper),
                view -> ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECEIVE_SMS}, SMS_PERMISSION_REQ_CODE_SUBMIT)).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is read; a grant, or an empty result array, changes nothing
        // here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // When the system says a rationale should be shown the snackbar is offered again;
            // otherwise the setting is saved so it is not offered in future.
            if (getActivity() != null && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECEIVE_SMS)) {
                showSnackbar();
            }
            else {
                // Don't show the permission snackbar again
                PhoneValidationSettings settings = new PhoneValidationSettings(context);
                settings.setShowSmsPermissionSnackbar(false);
            }
        }
    }

}
