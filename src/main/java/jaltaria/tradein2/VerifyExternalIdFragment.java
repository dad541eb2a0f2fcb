/*
 * Lets the user enter a national ID so the trade-in journey can check it with a web service before
 * continuing. bindViews picks the country from saved settings or the device locale, and that
 * choice sets the prompt text and which pattern validateInput applies. The continue button unlocks
 * once the input is long enough, and a click runs validation. Input that passes goes to
 * verifyExternalId, which makes an asynchronous call and stores the result as a flag. A valid ID
 * returns to the previous screen, while an invalid ID or a failed HTTP status replaces the screen
 * with the email recommendations play.
 */
package jaltaria.tradein2;

import android.annotation.SuppressLint;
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

import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.utils.KeyboardUtils;
import com.fenvilix.healthchecker.webservices.VerifyCustomerWS;
import com.fenvilix.healthchecker.webservices.dto.VerifyCustomerDTO;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jaltaria.evaluation.DialogHelper;
import jaltaria.trade.TradeTestPrefs;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("LogNotTimber")
public class VerifyExternalIdFragment extends PlayerBaseFragment implements IPlayFragment {


    public final String TAG = "VerifyExternalIdFragment";
    public View rootView;
    public Button continueButton;
    public EditText codeEditText;
    /**
     * Shortest input that enables the continue button; it applies to both countries, so it is only
     * a first gate before the regex check.
     */
    public final int codeMinLength = 6;
    /**
     * Set in bindViews and read by validateInput, so bindViews must run before any validation.
     */
    public String countryCode;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_verify_external_id, container, false);

        bindViews();
        return rootView;

    }

    @Override
    public void selected() {
        super.selected();
    }

    /* Input validation: for Peru (DNI) 6 to 12 letters or digits with at least one digit; otherwise (RUT) "X-Y" format with X-> 7 or 8 numbers and Y number or any of the following characters (k,K)
     */
    public final void validateInput() {


        // For Peru the lookahead requires at least one digit among 6 to 12 letters or digits, so
        // "ABCDEF" fails and "ABC123" passes. Any other country needs 7 or 8 digits, a hyphen,
        // then one digit or K, as in "12345678-k".
        String regex = countryCode.equalsIgnoreCase("pe") ? "^(?=.*\\d)[a-zA-Z0-9]{6,12}$" : "\\d{7,8}-[0-9Kk]";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(codeEditText.getText().toString());

        // matches() tests the whole string, so trailing spaces or extra characters fail even
        // though the pattern has no anchors.
        if (matcher.matches()) {

            // The ID is upper-cased before sending, so "12345678-k" is sent as "12345678-K".
            verifyExternalId(codeEditText.getText().toString().toUpperCase());

        } else {

            // The error text follows the same country split; for the hyphen format, "12345678k"
            // gets the missing-hyphen message and "12-345" gets the general invalid message.
            if (countryCode.equalsIgnoreCase("pe"))
                codeEditText.setError(context.getResources().getString(R.string.trade_in__invalid_entel_dni));
            else if (!codeEditText.getText().toString().contains("-"))
                codeEditText.setError(context.getResources().getString(R.string.trade_in__hyphen_missing_entel_rut));
            else
                codeEditText.setError(context.getResources().getString(R.string.trade_in__invalid_entel_rut));

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindViews() {

        TextView screenTitleText = rootView.findViewById(R.id.screenTitleTxt);
        screenTitleText.setText(context.getResources().getString(R.string.common__welcome));

        Button continueButton = rootView.findViewById(R.id.submitButton);
        continueButton.setText(context.getResources().getString(R.string.common__continue));

        TextView subtitleTextView = rootView.findViewById(R.id.subtitleTextView);
        TextInputLayout hintTextView = rootView.findViewById(R.id.registration_code_wrapper);

        codeEditText = rootView.findViewById(R.id.registrationCodeEditText);

        SettingsAdapter settingsAdapter = new SettingsAdapter(context);

        // A saved country code wins, and the device locale's country is used only when the setting
        // is empty.
        if (!TextUtils.isEmpty(settingsAdapter.getCountryCode()))
            countryCode = settingsAdapter.getCountryCode();
        else
            countryCode = Locale.getDefault().getCountry();


        if (countryCode.equalsIgnoreCase("pe")) {
            subtitleTextView.setText(context.getResources().getString(R.string.trade_in__enter_entel_dni));
            hintTextView.setHint(context.getResources().getString(R.string.trade_in__entel_dni));
        } else {
            subtitleTextView.setText(context.getResources().getString(R.string.trade_in__enter_entel_rut));
            hintTextView.setHint(context.getResources().getString(R.string.trade_in__entel_rut));
        }

        // Returning true consumes each touch on the root layout, so tapping outside the field only
        // hides the keyboard.
        rootView.findViewById(R.id.root_layout).setOnTouchListener((v, event) -> {
            KeyboardUtils.hideKeyboard(rootView, context);
            return true;
        });


        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {


                // The button turns on at 6 characters and back off below that. A 6-character
                // hyphen-format entry such as "123456" can be submitted but is rejected in
                // validateInput, because that format needs at least 9 characters.
                if (s.toString().length() >= codeMinLength) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }

                FirebaseColor.detectButton(continueButton);

            }
        });

        // This binds the local button found above, the same view whose enabled state the text
        // watcher toggles.
        continueButton.setOnClickListener(view -> validateInput());

    }

    public final void verifyExternalId(String externalId) {

        // The progress overlay is added here and removed first thing in both callbacks, so every
        // outcome clears it.
        ProgressBar.add(requireActivity());

        VerifyCustomerWS loginWS = new VerifyCustomerWS(context);

        // The journey id from settings is sent with the ID so the check is tied to the current
        // trade-in journey.
        Call<VerifyCustomerDTO> call = loginWS.verifyExternalIdentifier(externalId, new SettingsAdapter(context).getJourneyId());
        call.enqueue(new Callback<VerifyCustomerDTO>() {
            @Override
            public void onFailure(@NotNull Call<VerifyCustomerDTO> call, @NotNull Throwable t) {

                ProgressBar.remove();

                String errorValues = ErrorUtils.getErrorMessage(context, t);

                DialogHelper.showAlert(getActivity(), context.getResources().getString(R.string.common__error), errorValues);
            }

            @Override
            public void onResponse(@NotNull Call<VerifyCustomerDTO> call, @NotNull Response<VerifyCustomerDTO> response) {
                ProgressBar.remove();

                TradeTestPrefs prefs;

                // Only a 2xx response with a valid result counts as verified. A non-2xx status is
                // treated like an invalid ID and goes to the email screen, not to the error
                // dialog.
                if (response.isSuccessful()) {
                    VerifyCustomerDTO result = response.body();
                    assert result != null;

                    if (result.getValid()) {

                        prefs = new TradeTestPrefs(context);
                        // The flag is stored before navigation, so later screens can read whether
                        // verification passed.
                        prefs.setFlag("IS_EXTERNAL_ID_VERIFIED", true);
                        // Returns to the previous screen without a back-stack entry, so this
                        // screen cannot be reached again with Back.
                        getPlayer().nav().backStack(false).goBack();

                    } else {

                        prefs = new TradeTestPrefs(context);
                        prefs.setFlag("IS_EXTERNAL_ID_VERIFIED", false);
                        navigateToEmail();

                    }
                } else {

                    prefs = new TradeTestPrefs(context);
                    prefs.setFlag("IS_EXTERNAL_ID_VERIFIED", false);
                    navigateToEmail();

                }
            }
        });
    }

    /**
     * Builds a one-part play for the email recommendations screen, titled with the app name and
     * shown without a transition. It replaces the current screen with no back-stack entry.
     */
    public final void navigateToEmail() {
        Play play = PlayBuilder.Builder().addPart(PartBuilder.Builder().fragment(EmailRecommendationsFragment.class, "HealthChecker/EmailFragment").title(new SettingsAdapter(context).getAppName()).transition(PagerTransition.None).build()).hasActionBarIcon(true).build();
        getPlayer().nav().backStack(false).replace(play);
    }

}
