/*
 * Collects a licence code typed into four boxes, checks it, and finishes the player step. Each box
 * strips whitespace, moves focus on at four characters and re-evaluates whether the verify button
 * is enabled. On verify, the parts are joined with or without hyphens. The code is then either
 * sent to the subscription-code service, whose pin is stored before the pin-gathering method is
 * reported to the device service, or stored locally with no network call.
 */
package com.fenvilix.features.license;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceService;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by a player, since both the local path and the device update finish through
 * getPlayer().nav().complete().
 */
public class LicensePinFragment extends PlayerBaseFragment implements IPlayFragment{

    //region Fields
    final public String TAG = "LibraryCodeFragment";

    public View rootView;
    public EditText codeEntryOne;
    public EditText codeEntryTwo;
    public EditText codeEntryThree;
    public EditText codeEntryFour;
    public Button verifyButton;
    /**
     * Assembled on each valid verify click; submitCodeForVerification sends this value, so it must
     * be set before that call.
     */
    public String code;
    public ConstraintLayout rootLayout;

    /**
     * Created in onCreate, so view setup and all callbacks rely on onCreate having run first.
     */
    public SettingsAdapter settingsAdapter;

    //endregion

    //region Fragment Lifecycle Methods

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The retained instance keeps fields such as code and settingsAdapter across configuration
        // changes, while views are rebuilt in onCreateView.
        setRetainInstance(true);

        settingsAdapter = new SettingsAdapter(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_license_pin, container, false);

        setupViews();

        return rootView;
    }

    //endregion

    public final void updatePinGatheringToManual() {

        // The local setting is written before the network call, so it holds Manual even if the
        // update never reaches the server.
        settingsAdapter.setPinGatheringMethod("Manual");
        DeviceDTO device = new DeviceDTO();
        device.setPinGatheringMethod("Manual");
        new UpdateDeviceService(context)
                .put(settingsAdapter.getTagCode(), device).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {

                ProgressBar.remove();
                // A non-successful response only hides the progress bar and leaves the user on
                // this step, whereas a network failure still completes it.
                if (response.isSuccessful()) {
                    getPlayer().nav().complete();
                }
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {

                ProgressBar.remove();
                String errorMessage = ErrorUtils.getErrorMessage(LicensePinFragment.this.context, t);
                Log.e(TAG, Objects.requireNonNull(errorMessage));
                // Writes Manual and completes anyway, so a network failure does not block the
                // licence flow.
                settingsAdapter.setPinGatheringMethod("Manual");
                getPlayer().nav().complete();
            }
        });
    }

    @SuppressLint("LogNotTimber")
    public final void submitCodeForVerification() {

        Log.d(TAG, "submit()");

        // The progress bar added here is removed on every outcome, either in these callbacks or,
        // after a valid pin, in updatePinGatheringToManual's callbacks.
        ProgressBar.add(requireActivity());
        new SubscriptionCodeVerifyService(context).verifySubscriptionCode(code)
                .enqueue(new Callback<SubscriptionCodeDTO>() {
                    @Override
                    public void onResponse(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Response<SubscriptionCodeDTO> response) {

                        // Needs a successful response, a non-null body and status exactly 200, so
                        // a 201 with a body still takes the error branch.
                        if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                            //convert to json string and save
                            Gson gson = new Gson();
                            String jsonString = gson.toJson(response.body());
                            // The whole response is stored as JSON even when it holds no pin.
                            settingsAdapter.setLicenceResponse(jsonString);

                            // A null pin is treated as an error: the dialog text comes from
                            // settingsAdapter's stored licence error, not from this response.
                            if (response.body().getPin() == null) {
                                ProgressBar.remove();
                                String validationError = settingsAdapter.fetchLicenceErrorResponse();
                                Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), validationError);
                            } else {
                                settingsAdapter.setLicenceResponse(jsonString);
                                settingsAdapter.setIsLicenceKeyValid(true);
                                settingsAdapter.setLicensePin(response.body().getPin());

                                // The progress bar stays up through this second call, which
                                // removes it and completes the player on success.
                                updatePinGatheringToManual();
                            }
                        } else {
                            ProgressBar.remove();
                            String errorMsg = ErrorUtils.getFailureMessage(LicensePinFragment.this.context, response);
                            Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Throwable t) {

                        ProgressBar.remove();
                        String errorMessage = ErrorUtils.getErrorMessage(LicensePinFragment.this.context, t);
                        Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), errorMessage);
                    }
                });
    }


    //region View Methods

    public final void setupViews() {

        // The verify button is found first because every entry's text watcher enables or disables
        // it.
        setupVerifyButton();
        codeEntryOne = rootView.findViewById(R.id.code_entry_one);
        codeEntryTwo = rootView.findViewById(R.id.code_entry_two);
        codeEntryThree = rootView.findViewById(R.id.code_entry_three);
        codeEntryFour = rootView.findViewById(R.id.code_entry_four);

        setupCodeEntry(codeEntryOne);
        setupCodeEntry(codeEntryTwo);
        setupCodeEntry(codeEntryThree);
        setupCodeEntry(codeEntryFour);

        rootLayout = rootView.findViewById(R.id.root_layout);

        // Tapping the background dismisses the soft keyboard.
        rootLayout.setOnClickListener(v -> hideKeyboard());
    }

    public final void setupCodeEntry(EditText editText) {

        // Drops each whitespace character from inserted text, so pasting "AB 12" inserts "AB12".
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {

            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                char sourceChar = source.charAt(i);

                if (!Character.isWhitespace(sourceChar))
                    sb.append(sourceChar);
            }

            return sb.toString();
        };
        // A box accepts up to six characters, but focus only advances, and isValidPin only passes,
        // at exactly four.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), filter});

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Focus moves from box one to two, two to three, and three to four; reaching four
                // characters in the last box hides the keyboard instead.
                if (s.length() == 4) {

                    if (editText.getId() == R.id.code_entry_one) {
                        codeEntryTwo.requestFocus();
                    } else if (editText.getId() == R.id.code_entry_two) {
                        codeEntryThree.requestFocus();
                    } else if (editText.getId() == R.id.code_entry_three) {
                        codeEntryFour.requestFocus();
                    }

                    if (editText.getId() == R.id.code_entry_four) {

                        hideKeyboard();
                    }
                }

                // Runs on every edit, so deleting a character disables the button again.
                verifyButton.setEnabled(isValidPin(codeEntryOne.getText().toString(),
                        codeEntryTwo.getText().toString(),
                        codeEntryThree.getText().toString(),
                        codeEntryFour.getText().toString()));

                FirebaseColor.detectButton(verifyButton);
            }
        });
    }

    public final void hideKeyboard() {

        // Uses rootLayout's window token, so it may only run after setupViews has assigned
        // rootLayout.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //noinspection ConstantConditions
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }


    public final void setupVerifyButton() {

        verifyButton = rootView.findViewById(R.id.verify_button);
        verifyButton.setOnClickListener(view -> {
            hideKeyboard();
            String codeEntryOneString = codeEntryOne.getText().toString();
            String codeEntryTwoString = codeEntryTwo.getText().toString();
            String codeEntryThreeString = codeEntryThree.getText().toString();
            String codeEntryFourString = codeEntryFour.getText().toString();

            if (isValidPin(codeEntryOneString, codeEntryTwoString, codeEntryThreeString, codeEntryFourString)) {
                // Hyphens are added when isBMPEnabled is set or any character is not a digit.
                // ABCD, 1234, EFGH, 5678 gives ABCD-1234-EFGH-5678, while 1111, 2222, 3333, 4444
                // with isBMPEnabled off gives 1111222233334444.
                if (settingsAdapter.isBMPEnabled() || !TextUtils.isDigitsOnly(codeEntryOneString + codeEntryTwoString + codeEntryThreeString + codeEntryFourString)) {
                    code = codeEntryOneString.concat("-")
                            .concat(codeEntryTwoString).concat("-").
                                    concat(codeEntryThreeString).concat("-").
                                    concat(codeEntryFourString);
                } else {
                    code = codeEntryOneString.
                            concat(codeEntryTwoString).concat(codeEntryThreeString).
                            concat(codeEntryFourString);
                }

                // The code is verified remotely when the server URL contains a specific host
                // marker, or when earlyPinEntry is false, isBMPEnabled is off and the code is all
                // digits. For example, an all-digit code with both flags off goes to the server.
                // Away from that host, a code with any letter takes the local path.
                if (settingsAdapter.getServerUrl().contains("flipkart") || !(context.getResources().getBoolean(R.bool.earlyPinEntry) || settingsAdapter.isBMPEnabled()|| !TextUtils.isDigitsOnly(codeEntryOneString + codeEntryTwoString + codeEntryThreeString + codeEntryFourString))) {

                    submitCodeForVerification();
                } else {
                    // The local path skips verification: it records Manual, saves the code as both
                    // the PIN_ENTERED attribute and the licence pin, and completes the player at
                    // once.
                    new SettingsAdapter(context).setPinGatheringMethod("Manual");
                    settingsAdapter.setAttribute("PIN_ENTERED",code);
                    settingsAdapter.setLicensePin(code);
                    getPlayer().nav().complete();
                }
            }
        });
    }

    public final boolean isValidPin(String codeEntryOneString, String codeEntryTwoString, String codeEntryThreeString, String codeEntryFourString) {

        // All four parts must be exactly four characters long, for example 1234 in every box.
        return codeEntryOneString.trim().length() == 4 && codeEntryTwoString.trim().length() == 4 && codeEntryThreeString.trim().length() == 4 && codeEntryFourString.length() == 4;
    }

    //endregion
}
