/*
 * Asks for a provider ID, checks it with a web service together with the stored tag code, and when
 * it is valid stores it and moves to the next part. The send key on the keyboard and the submit
 * button both call handleSubmission, which hands the trimmed text to runIdVerification. A progress
 * overlay is added before the request and removed in each response and failure branch. Errors
 * appear in a non-cancelable dialog, which is skipped if the fragment has been detached. The
 * keyboard is forced visible when the page is selected and hidden on submit.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.bmp.webservices.ProviderIdWS;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.webservices.dto.ProviderIdValidDto;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProviderIdFragment extends PlayerBaseFragment {

    TextInputLayout inputLayout;
    TextInputEditText editText;
    private View view;

    /**
     * Clears focus and hides the keyboard, then validates the text and starts the request. Empty
     * input stops here with an inline error.
     */
    private void handleSubmission() {

        if (editText != null) {

            editText.clearFocus();

            if (getActivity() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

            // Trimming means "  123 " is sent as "123", and input of only spaces counts as empty.
            String enteredVal = Objects.requireNonNull(editText.getText()).toString().trim();

            // The error stays on the field until a later submission clears it.
            if (TextUtils.isEmpty(enteredVal) && inputLayout != null) {
                inputLayout.setErrorEnabled(true);
                inputLayout.setError(context.getString(R.string.health_checker__enter_cid));
                return;
            }

            if (inputLayout != null) {
                inputLayout.setErrorEnabled(false);
            }

            // Added before the request; every callback branch below removes it.
            ProgressBar.add(getActivity());
            runIdVerification(enteredVal);
        }
    }

    private void runIdVerification(final String providerId) {

        // The stored tag code goes with the ID, so the service checks the pair.
        String tagCode = Hub.getSettings(context).getTagCode();
        ProviderIdWS providerIdWS = new ProviderIdWS(context);
        providerIdWS.verifyProviderId(tagCode, providerId).enqueue(new Callback<ProviderIdValidDto>() {
            @Override
            public void onResponse(@NonNull Call<ProviderIdValidDto> call, @NonNull Response<ProviderIdValidDto> response) {

                // An HTTP success still needs the body's valid flag before the ID is accepted.
                if (response.isSuccessful()) {

                    ProviderIdValidDto providerIdValidDto = response.body();

                    ProgressBar.remove();

                    assert providerIdValidDto != null;
                    if (providerIdValidDto.isValid()) {

                    DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
                    // The ID is stored only after the service accepts it.
                    diagnosticsSettingsAdapter.setProviderId(providerId);

                    // move to the next part, unless the user has left the page meanwhile
                    if (isAdded()) {
                        getPlayer().nav().goNext();
                    }
                    } else {
                        // An ID the service rejects gets the same message as an empty field.
                        showErrorDialog(context.getString(R.string.health_checker__enter_cid));
                    }
                } else {
                    // A non-success HTTP status shows a generic message.
                    ProgressBar.remove();
                    showErrorDialog(context.getString(R.string.common__whoops));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ProviderIdValidDto> call, @NonNull Throwable t) {
                // A transport failure, such as no network, shows the lost-connection message.
                ProgressBar.remove();
                showErrorDialog(context.getString(R.string.common__lost_wifi_connection));
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; only OK closes it.
     */
    private void showErrorDialog(String message) {
        // Nothing is shown once the user has left the page while the request was pending.
        if (!isAdded()) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            .setMessage(message).setCancelable(false)
            .setPositiveButton(context.getString(R.string.common__ok),
                (dialogInterface, which) ->
                    dialogInterface.dismiss());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Called after show(), once the dialog's buttons exist.
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_provider_id, container, false);

        inputLayout = view.findViewById(R.id.editTextLayout);
        editText = view.findViewById(R.id.providerIdEditTxt);

        if (editText != null) {

            // Only the send action submits and consumes the event. Other actions return false and
            // keep their default handling.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    handleSubmission();
                    return true;
                }

                return false;
            });
        }

        Button btnSubmit = view.findViewById(R.id.submitButton);
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(v -> handleSubmission());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        setArrowListeners();
    }

    @Override
    public void selected() {
        super.selected();

        if (getActivity() != null) {
            // Opening this page forces the keyboard up, and handleSubmission hides it again.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The root takes focus in touch mode so that its key listener gets key events. It relies on
     * onCreateView having set view.
     */
    public void setArrowListeners() {

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }
}
