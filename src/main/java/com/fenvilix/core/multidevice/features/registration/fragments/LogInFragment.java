/*
 * Signs a user in with either an email and password or Google Sign-In, and hands each outcome to
 * AccountController as events rather than calling a service itself. onCreate builds a
 * GoogleApiClient that asks for the email and an ID token tied to the server client id. The Google
 * button starts the sign-in activity with RC_SIGN_IN, and onActivityResult turns a successful
 * account into a GoogleAccessDTO and RegSettings flags before raising LoginWithGoogle. On the
 * email form, the submit button is enabled only while both fields have text; submit checks the
 * fields again, sets the login flags and raises a progress event followed by AuthenticateUser.
 * RegSettings decides whether the Google, sign-up and skip options appear, and TalkBack changes
 * how the text fields take focus.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.core.multidevice.features.registration.services.events.account.AuthenticateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.LoginWithGoogle;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

public class LogInFragment extends PlayerBaseFragment implements IPlayFragment {

    /**
     * Request code shared by startActivityForResult in the Google button's listener and the
     * matching case in onActivityResult.
     */
    public static final int RC_SIGN_IN = 232;

    public View loginView;
    public GoogleApiClient googleApiClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the googleApiClient built below across configuration
        // changes instead of building it again.
        setRetainInstance(true);

        // Requesting an ID token for the server client id makes the returned account carry the
        // token that is forwarded as GoogleAccessDTO. Requesting the email supplies the address
        // saved to hub settings.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(context.getString(R.string.hub__server_client_id))
                .build();

        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loginView = inflater.inflate(R.layout.proto_account_login_fragment, container, false);
        wireView();

        return loginView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When TalkBack is on, wireView makes both fields non-focusable. Touch focus is restored
        // on each resume only when TalkBack is off.
        if(!AccessibilityOverride.isTalkBackEnabled(context)) {
            loginView.findViewById(R.id.password).setFocusableInTouchMode(true);
            loginView.findViewById(R.id.email_address).setFocusableInTouchMode(true);
        }
    }

    @Override
    public void selected() {
        super.selected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RC_SIGN_IN:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // A successful result with a non-null account is the only path that starts the
                // Google login.
                if (result.isSuccess()) {
                    GoogleSignInAccount account = result.getSignInAccount();
                    if (account != null) {
                        GoogleAccessDTO googleAccess = new GoogleAccessDTO();
                        googleAccess.setIdToken(account.getIdToken());
                        // The email and both RegSettings flags are written before the event is
                        // raised, so they are in place when LoginWithGoogle is handled.
                        Hub.getSettings(context).setEmail(account.getEmail());
                        RegSettings regSettings = new RegSettings(context);
                        regSettings.setGoogleLogin(true);
                        regSettings.setDeviceNickNameRequired(true);
                        AccountController.events(context).raiseEvent(LoginWithGoogle.class, googleAccess);
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    AccountController.events(context).raiseEvent(IFailEvent.class, context.getString(R.string.registration__google_login_failed));
                }
                break;
        }
    }

    public void wireView() {

        final SignInButton googleButton = loginView.findViewById(R.id.sign_in_google_button);
        // The cast throws if or_layout is some other view type. A missing view gives null, which
        // the code below checks.
        final View or = (FrameLayout)loginView.findViewById(R.id.or_layout);

        final Button loginButton = loginView.findViewById(R.id.submit_button);
        TextView forgotPasswordLink = loginView.findViewById(R.id.forgot_password_link);
        final EditText passwordTextbox = loginView.findViewById(R.id.password);
        final EditText usernameTextbox = loginView.findViewById(R.id.email_address);
        TextView signUpNewAccount = loginView.findViewById(R.id.sign_up_new_ac);
        TextView skipSignIn = loginView.findViewById(R.id.signInlaterText);
        RegSettings regSettings = new RegSettings(context);

        FirebaseColor.detectButton(loginButton);
        // Touching the root hides the keyboard, and returning true consumes the touch.
        loginView.findViewById(R.id.root_layout).setOnTouchListener((v, event) -> {
                RegisterUtils.hideKeyboard(loginView, context);
                return true;
            }
        );

        // An empty social sign-in setting hides the Google button and its divider. INVISIBLE keeps
        // their space in the layout, and the button is still wired below.
        if (TextUtils.isEmpty(regSettings.getSocialSignIns())) {
            if (or != null) or.setVisibility(View.INVISIBLE);
            if (googleButton != null) googleButton.setVisibility(View.INVISIBLE);
        }

        if (googleButton != null) {
            setGoogleButtonText(googleButton, context.getString(R.string.registration__google_signin));

            googleButton.setOnClickListener(v -> {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            });
        }

        // The email is trimmed but the password is not, so leading or trailing spaces in a
        // password are sent as typed.
        loginButton.setOnClickListener(v -> submit(usernameTextbox.getText().toString().trim(), passwordTextbox.getText().toString()));
        // The button starts disabled; the two text watchers below enable it once both fields have
        // text.
        loginButton.setEnabled(false);
        FirebaseColor.detectButton(loginButton);

        if (forgotPasswordLink != null) {
            forgotPasswordLink.setOnClickListener( v -> {
                ISettings hubSettings = Hub.getSettings(context);
                AboutContent content = new AboutContent(context);
                // The forgot-password URL comes from translating the hub's base URL with a string
                // resource, and the result opens in a WebView run through PlayerActivity.
                String url = content.getTranslation(hubSettings.getForgotPasswordBaseUrl(), context.getString(R.string.common__forgot_password_url));
                PlayerActivity.run(context, WebView.getPlay(context.getString(R.string.registration__forgot_password), url));
            });
        }

        if (AccessibilityOverride.isTalkBackEnabled(context)) {
            passwordTextbox.setFocusable(false);
            passwordTextbox.setFocusableInTouchMode(false);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                passwordTextbox.setScreenReaderFocusable(false);
            }
        }
        passwordTextbox.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Enter on the password field submits just like the button. Matching only ACTION_DOWN
        // keeps a single key press, which also sends ACTION_UP, from submitting twice.
        passwordTextbox.setOnKeyListener((v, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                submit(usernameTextbox.getText().toString().trim(), passwordTextbox.getText().toString());
                return true;
            }
            return false;
        });
        passwordTextbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                FirebaseColor.detectButton(loginButton);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The email is trimmed and the password is not. Example: email "  " with password
                // "x" leaves the button disabled, while email "a" with password " " enables it.
                String userName = ((EditText)loginView.findViewById(R.id.email_address)).getText().toString().trim();
                loginButton.setEnabled(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(s.toString()));
                FirebaseColor.detectButton(loginButton);
            }
        });
        if (AccessibilityOverride.isTalkBackEnabled(context)) {
            usernameTextbox.setFocusable(false);
            usernameTextbox.setFocusableInTouchMode(false);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                usernameTextbox.setScreenReaderFocusable(false);
            }
        }
        usernameTextbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                FirebaseColor.detectButton(loginButton);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = passwordTextbox.getText().toString();
                // Same rule as the password watcher, seen from the email field, so whichever field
                // changes last decides the enabled state.
                loginButton.setEnabled(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(password));
                FirebaseColor.detectButton(loginButton);
            }
        });

        // When sign-up is allowed, the link gets markdown-styled text in the primary color, and
        // tapping it replaces the current scene with the Registration CREATEACCOUNT scene.
        if (!regSettings.isSignUpAllowed()) {
            signUpNewAccount.setVisibility(View.GONE);
        }
        else {
            MarkdownParser spannableBuilder = new MarkdownParser();
            signUpNewAccount.setText(spannableBuilder.getSpannable(context, R.string.registration__signin__new_account, getResources().getColor(R.color.primary_color)));
            signUpNewAccount.setOnClickListener(v -> {
                getPlayer().nav().replace(Hub.getInstance(context).getScene("Registration", "CREATEACCOUNT" ));
            } );
        }
        // Skip is offered only when sign-up is not allowed and skipping is allowed; in every other
        // case the skip text is hidden.
        if (!regSettings.isSignUpAllowed() && regSettings.isSkipAllowed()) {
            if (skipSignIn != null) {
                skipSignIn.setOnClickListener(v -> {
                    // Skipping hands off to SkipRegController with an empty string, then logs that
                    // the skip came from this screen.
                    SkipRegController.go(context, "");
                    AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Registration_Skipped, "Skipped from login screen");
                });
            }
        }
        else if (skipSignIn != null) {
            skipSignIn.setVisibility(View.GONE);
        }
    }

    public final void submit(String username, String password) {
        // The fields are checked again here because the Enter key path calls submit even while the
        // button is disabled.
        if(validateFields(username, password)) {

            UserDTO user = new UserDTO();
            user.setEmail(username);
            user.setPassword(password);

            RegSettings regSettings = new RegSettings(context);
            // The login flags are set before the events are raised, so handlers see them.
            regSettings.setUserLogin(true);
            regSettings.setDeviceNickNameRequired(true);

            // The call chain raises a progress event first, then AuthenticateUser carrying the
            // email and password.
            AccountController.events(context).raiseEvent(IProgressEvent.class).raiseEvent(AuthenticateUser.class, user);
        }
    }

    private boolean validateFields(String username, String password) {
        // The email is checked first, so when both fields are empty only the email alert appears.
        // Both alerts have a null title.
        if (TextUtils.isEmpty(username)) {
            Alerts.alertDialog(getActivity(), null, context.getString(R.string.common__must_enter_email));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            Alerts.alertDialog(getActivity(), null, context.getString(R.string.common__must_enter_password));
            return false;
        }
        return true;
    }

    private void setGoogleButtonText(SignInButton button, String hint) {
        // Only direct children are searched, and only the first TextView is relabelled. If there
        // is no TextView child, the label is left unchanged.
        for (int i = 0; i < button.getChildCount(); i++) {
            View view = button.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setText(hint);
                return;
            }
        }
    }

}
