/*
 * Collects an external identifier from the user, checks it with the server and then either moves
 * on into the validation flow or asks for a PIN. Typing enables the continue button only when the
 * text is exactly the required length. Tapping it calls verifyActivationCode, which on a valid
 * answer stores the sign-out flag. It then uses a license PIN already in settings or, if there is
 * none, asks the server for a default PIN by tag code. When a PIN is found, saveStateAndProceed
 * writes the identifier, the verified flag and the PIN before replacing the screen with the flow's
 * start scene; otherwise the PIN entry screen is launched.
 */
package com.fenvilix.validation.validation.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.license.LicensePinFragment;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.utils.KeyboardUtils;
import com.fenvilix.validation.R;
import com.fenvilix.validation.ValidationFlow;
import com.fenvilix.validation.ValidationFlowParent;
import com.fenvilix.validation.utils.AlertUtils;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.webservices.ExternalIdentifierAPI;
import com.fenvilix.validation.webservices.dto.DefaultPinDTO;
import com.fenvilix.validation.webservices.dto.ExternalIdentifierDTO;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("LogNotTimber")
public class ExternalIdentifierFragment extends PlayerBaseFragment implements IPlayFragment {

    /**
     * The continue button is enabled only at exactly this length: 7 characters leaves it disabled,
     * 8 enables it, and a 9th disables it again.
     */
    public final int REGISTRATION_CODE_LENGTH = 8;
    public EditText externalIdentifierEditText;
    public View view;
    public Button continueButton;
    public final String TAG = "ExternalIdentifier";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in a field because wireViews looks up every child from it and
        // the touch handler hides the keyboard through it.
        view = inflater.inflate(R.layout.fragment_activation_code, container, false);
        wireViews();
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void wireViews() {
        // Touching the root area hides the keyboard; returning true consumes the touch.
        view.findViewById(R.id.root_layout).setOnTouchListener((view, motionEvent) -> {
            KeyboardUtils.hideKeyboard(this.view, context);
            return true;
        });

        ImageView registrationQuestion = view.findViewById(R.id.registration_question);
        registrationQuestion.setOnClickListener(view -> showHelpDialog());

        externalIdentifierEditText = view.findViewById(R.id.registrationCodeEditText);
        // Plain text input, so the identifier may hold letters as well as digits.
        externalIdentifierEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        externalIdentifierEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void afterTextChanged(Editable editable) {
                // Checked after every edit, so pasting or deleting updates the button just as
                // typing does.
                if (editable.toString().length() == REGISTRATION_CODE_LENGTH) {
                    KeyboardUtils.hideKeyboard(view, context);
                    continueButton.setEnabled(true);
                    // Called after setEnabled in both branches, so it always receives the button
                    // in its new enabled state.
                    FirebaseColor.detectButton(continueButton);

                } else {
                    continueButton.setEnabled(false);
                    FirebaseColor.detectButton(continueButton);
                }
            }
        });

        // The button's enabled state changes only in the watcher above, so until the first edit it
        // keeps whatever state the layout gives it.
        continueButton = view.findViewById(R.id.submitButton);
        continueButton.setOnClickListener(view -> {
            Editable e = externalIdentifierEditText.getText();
            String externalIdentifier = e.toString();

            // The raw text is sent as typed, with no trimming or case change.
            verifyActivationCode(externalIdentifier);
        });
    }

    @Override
    public void selected() {
        super.selected();
        // Set every time this screen becomes the selected one, before any identifier has been
        // checked.
        ClientSettings.setKeyValue(context, "isFromExternalIdentifier", true);
    }

    private void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(context.getString(R.string.validation__external_identifier_help_message))
                .setTitle(context.getString(R.string.validation__external_identifier_help_title));
        builder.setPositiveButton(R.string.common__ok, (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void verifyActivationCode(String externalIdentifier) {

        // A progress indicator is shown for the request; both the response and the failure
        // callback remove it before showing any alert.
        ProgressBar.add(requireActivity());
        ExternalIdentifierAPI api = new ExternalIdentifierAPI(context);
        Call<ExternalIdentifierDTO> call = api.verifyExternalIdentifier(externalIdentifier);

        call.enqueue(new Callback<ExternalIdentifierDTO>() {
            @Override
            public void onResponse(@NotNull Call<ExternalIdentifierDTO> call, @NotNull Response<ExternalIdentifierDTO> response) {
                ProgressBar.remove();

                if (response.isSuccessful()) {

                    ExternalIdentifierDTO externalIdentifierDTO = response.body();

                    // An invalid identifier writes no settings and leaves the user on this screen
                    // with an alert.
                    if (externalIdentifierDTO.getValid()) {
                        // Stored as true only when the server string equals "true" ignoring case,
                        // so "TRUE" gives true while "yes" or "1" give false.
                        ClientSettings.setKeyValue(context, "isGoogleSignOutEnabled", externalIdentifierDTO.getShowGoogleSignout().equalsIgnoreCase("true"));

                        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
                        String licensePin = settingsAdapter.getLicensePin();
                        // A license PIN already saved in settings takes precedence; the default
                        // PIN request is made only when the stored PIN is null or empty.
                        if (!TextUtils.isEmpty(licensePin)) {
                            saveStateAndProceed(licensePin, externalIdentifier);
                        } else {
                            getDefaultPin(externalIdentifier);
                        }
                    } else {
                        AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error),
                            context.getString(R.string.validation__external_id_invalid_error_message));
                    }
                } else {
                    // A non-success HTTP status shows the message ErrorUtils builds from the
                    // response; a network or parsing error goes to onFailure instead.
                    AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error),
                            ErrorUtils.getFailureMessage(context, response));
                }
            }
            @Override
            public void onFailure(@NotNull Call<ExternalIdentifierDTO> call, @NotNull Throwable t) {
                ProgressBar.remove();
                AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error),
                        ErrorUtils.getErrorMessage(context, t));
            }
        });
    }

    /**
     * Requests a default PIN for the tag code held in the Hub settings. The try block covers only
     * building and enqueuing the call; the callbacks run later, outside it.
     */
    public final void getDefaultPin(String externalIdentifier) {
        try {
            ProgressBar.add(requireActivity());
            ExternalIdentifierAPI api = new ExternalIdentifierAPI(context);
            String tagCode = Hub.getSettings(context).getTagCode();
            Call<DefaultPinDTO> call = api.getDefaultPin(tagCode);

            call.enqueue(new Callback<DefaultPinDTO>() {
                @Override
                public void onResponse(@NotNull Call<DefaultPinDTO> call, @NotNull Response<DefaultPinDTO> response) {
                    ProgressBar.remove();

                    if (response.isSuccessful()) {
                        DefaultPinDTO defaultPinDTO = response.body();
                        // An empty or null default PIN is not an error: it sends the user to
                        // manual PIN entry instead.
                        String defaultPin = defaultPinDTO.getDefaultPin();
                        Log.d(TAG, "defaultPin received");

                        if (!TextUtils.isEmpty(defaultPin)) {
                            SettingsAdapter settingsAdapter = new SettingsAdapter(context);
                            // Records where the PIN came from; a PIN that was already stored goes
                            // to saveStateAndProceed without this being set.
                            settingsAdapter.setPinGatheringMethod("DefaultPinAPI");
                            saveStateAndProceed(defaultPin, externalIdentifier);
                        } else {
                            Log.d(TAG, "showPinScreen()");
                            // The identifier is not saved on this path; saveStateAndProceed is not
                            // called here.
                            showPinScreen();
                        }

                    } else {
                        AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error),
                                ErrorUtils.getFailureMessage(context, response));
                    }
                }

                @Override
                public void onFailure(@NotNull Call<DefaultPinDTO> call, @NotNull Throwable t) {
                    ProgressBar.remove();
                    AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error),
                            ErrorUtils.getErrorMessage(context, t));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Saves the verified identifier and the PIN, then enters the validation flow at its Start
     * checkpoint.
     */
    public final void saveStateAndProceed(String pin, String externalIdentifier) {
        // All settings are written before navigating so that the start scene can read the
        // identifier, the verified flag and the PIN.
        ClientSettings.setKeyValue(context, "isExternalIdentifier", externalIdentifier);
        ClientSettings.setKeyValue(context, "isExternalIdentifierVerified", true);
        new SettingsAdapter(context).setLicensePin(pin);
        // Uses replace, whereas showPinScreen uses launch with a back stack entry.
        getPlayer().nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.Start));
    }

    private void showPinScreen() {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);

        // A single-part play that shows LicensePinFragment in portrait, titled with the app name,
        // with no page transition, and with the action bar back button and back stack turned on.
        Play licenseEntry =
                PlayBuilder.Builder()
                        .addPart(PartBuilder.Builder()
                                .fragment(LicensePinFragment.class, "Validation/PinEntryCodeScreen")
                                .title(settingsAdapter.getAppName())
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.None)
                                .actionBarBack(true)
                                .backStack(true)
                                .build())
                        .build();

        getPlayer().nav().launch(licenseEntry);
    }
}
