/*
 * Collects an auth code on a registration screen. The next button starts disabled, and a text
 * watcher enables it only while the field is non-empty, clearing any error as the user types.
 * submit checks the field again, then validateField applies the RegSettings rule and stores the
 * trimmed code. Only after that does the flow continue through DeviceController.go.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class AuthCodeFragment extends PlayerBaseFragment implements IPlayFragment {

    public final String TAG = "AuthCodeFragment";

    public View view;

    public EditText policyNo;
    public TextInputLayout policyNoTextInputLayout;
    public Button nextButton;

    public RegSettings regSettings;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with regSettings, across activity recreation; onCreateView still
        // rebuilds the view.
        setRetainInstance(true);
        regSettings = RegSettings.get(context);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.proto_authcode_verify, container, false);
        // Must follow the inflate, since both configure methods look up children of view.
        wireView();

        return view;
    }

    public AuthCodeFragment() {
        // Required empty public constructor
    }

    private void wireView() {
        configureNextButton();
        configurePolicyField();
    }

    public final void configureNextButton() {
        nextButton = view.findViewById(R.id.next_button);
        // Stays disabled until the watcher sees text.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(view -> {
            Log.d(TAG, "onClick(view)");
            submit();
        });
    }

    public final void configurePolicyField() {
        policyNo = view.findViewById(R.id.policy_no_edittext);
        policyNoTextInputLayout = view.findViewById(R.id.policy_no_wrapper);
        policyNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears the error shown by a failed validateField.
                if(AuthCodeFragment.this.policyNoTextInputLayout != null) {
                    AuthCodeFragment.this.policyNoTextInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable edt) {
                String text = policyNo.getText().toString();
                nextButton.setEnabled(!TextUtils.isEmpty(text));
            }
        });
    }

    public final void submit() {
        Log.d(TAG, "submit()");
        // Repeats the empty check because submit is public and can be called without the button
        // being enabled.
        if(!TextUtils.isEmpty(policyNo.getText().toString())) {
            if (validateField(policyNo.getText().toString())){
                // Passes an empty string, unlike ChooseDeviceFragment, which passes the stored
                // device nickname.
                DeviceController.go(context, "");
            }
        }
    }

    public final boolean validateField(String policyNumber) {
        Log.d(TAG, "validateField(): policyNo: " + policyNumber);
        // When a code is required, an empty code or one shorter than 4 characters fails: "123" is
        // rejected and "1234" passes. Length is checked before trimming, so " 12 " passes and is
        // stored as "12". When no code is required, any text passes.
        if (regSettings.isAuthCodeRequired() && (TextUtils.isEmpty(policyNumber) || policyNumber.length() < 4)) {
            Log.d(TAG, "isAuthCodeRequired() policyNo: " + policyNumber);
            policyNoTextInputLayout.setError(context.getString(R.string.common__error_missing_information));
            return false;
        } else {
            Log.d(TAG, "validateFields(): setAuthCode()");
            regSettings.setAuthCode(policyNumber.trim());
            return true;
        }
    }
}
