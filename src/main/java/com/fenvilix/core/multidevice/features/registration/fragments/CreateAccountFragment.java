package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.utils.EmailUtils;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.core.multidevice.features.registration.services.events.account.CreateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;

/**
 * Sign-up screen: e-mail, password and a name for this device. Submitting hands the details to
 * AccountController, which creates the account and then registers the device under that name.
 */
public class CreateAccountFragment extends PlayerBaseFragment implements IPlayFragment {

    public View view;
    public EditText emailText;
    public EditText passwordText;
    public EditText nicknameText;
    public Button submitButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.proto_account_create_fragment, container, false);
        wireView();
        return view;
    }

    public void wireView() {
        RegSettings regSettings = new RegSettings(context);

        emailText = view.findViewById(R.id.email_address);
        passwordText = view.findViewById(R.id.password);
        nicknameText = view.findViewById(R.id.device_nickname);
        submitButton = view.findViewById(R.id.submit_button);

        view.findViewById(R.id.root_layout).setOnTouchListener((v, event) -> {
            RegisterUtils.hideKeyboard(view, context);
            return true;
        });

        if (!TextUtils.isEmpty(regSettings.getDeviceNickName())) {
            nicknameText.setText(regSettings.getDeviceNickName());
        }

        // Enabled once both e-mail and password hold text.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(!TextUtils.isEmpty(emailText.getText().toString().trim())
                        && !TextUtils.isEmpty(passwordText.getText().toString()));
                FirebaseColor.detectButton(submitButton);
            }
        };
        emailText.addTextChangedListener(watcher);
        passwordText.addTextChangedListener(watcher);
        submitButton.setEnabled(false);
        FirebaseColor.detectButton(submitButton);
        submitButton.setOnClickListener(v -> submit(emailText.getText().toString().trim(),
                passwordText.getText().toString(), nicknameText.getText().toString().trim()));

        TextView logInLink = view.findViewById(R.id.existing_account_link);
        logInLink.setOnClickListener(v -> getPlayer().nav().replace(Hub.getInstance(context).getScene("Registration", "LOGIN")));

        TextView skipLink = view.findViewById(R.id.signInlaterText);
        if (regSettings.isSkipAllowed()) {
            skipLink.setOnClickListener(v -> {
                SkipRegController.go(context, "");
                AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Registration_Skipped, "Skipped from create account screen");
            });
        } else {
            skipLink.setVisibility(View.GONE);
        }
    }

    public final void submit(String email, String password, String nickname) {
        if (!validateFields(email, password)) {
            return;
        }
        RegSettings regSettings = new RegSettings(context);
        // The name is stored first: once the account exists the device is registered under it.
        regSettings.setDeviceNickName(nickname);
        regSettings.setUserLogin(true);

        UserDTO user = new UserDTO();
        user.setEmail(email);
        user.setPassword(password);
        AccountController.events(context).raiseEvent(IProgressEvent.class).raiseEvent(CreateUser.class, user);
    }

    /**
     * Only the first problem is reported.
     */
    private boolean validateFields(String email, String password) {
        if (TextUtils.isEmpty(email)) {
            Alerts.alertDialog(getActivity(), null, context.getString(R.string.common__must_enter_email));
            return false;
        }
        if (!EmailUtils.isEmailValid(email)) {
            Alerts.alertDialog(getActivity(), null, context.getString(R.string.common__email_invalid));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            Alerts.alertDialog(getActivity(), null, context.getString(R.string.common__must_enter_password));
            return false;
        }
        return true;
    }
}
