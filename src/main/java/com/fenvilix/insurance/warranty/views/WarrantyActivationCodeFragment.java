/*
 * Collects a warranty activation code, keeps its digits-only form saved as the user types, and
 * checks it with a web call before moving the player flow forward. Each edit runs
 * afterTextChanged, which enables the continue button only for a 16-digit code and stores the
 * digits under "activationcode" and as the insurance warranty code. selected() restores the stored
 * value and, when location permission is held, queues a location update. Continue shows a progress
 * indicator and sends the tag code plus the digits. The server's product fields are stored, then
 * the flow advances, shows a training-pin dialog that advances on OK, or shows an invalid-code
 * dialog.
 */
package com.fenvilix.insurance.warranty.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.features.location.v5.UpdateLocationService;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.utils.AlertUtils;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.KeyboardUtils;
import com.fenvilix.insurance.warranty.webservices.VerifyWarrantyCodeWebcall;
import com.fenvilix.insurance.webservices.dto.WarrantyCodeDTO;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarrantyActivationCodeFragment extends PlayerBaseFragment implements IPlayFragment {

    public EditText warrantyEditText;
    public Button continueButton;
    /**
     * Inflated root view, kept so the keyboard helper can be called from listeners and from
     * inputFieldsChanged.
     */
    public View view;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_warranty_activationcode, container, false);
        // Touching anywhere on the root hides the keyboard, and returning true consumes the touch.
        view.findViewById(R.id.root_layout).setOnTouchListener((v, motionEvent) -> {
            KeyboardUtils.hideKeyboard(view, context);
            return true;
        });

        view.findViewById(R.id.warranty_question).setOnClickListener((View v) -> showHelpDialog(getString(R.string.insurance__warrantyhelp_title), getString(R.string.insurance__warrantyhelp_description)));

        warrantyEditText = view.findViewById(R.id.warranty_code_edittext);
        warrantyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button state is updated before the digits are saved, so both use the same
                // parsed text from this edit.
                inputFieldsChanged();
                saveWithFilledValues();
            }
        });

        continueButton = view.findViewById(R.id.submitButton);
        // Starts disabled; only the text watcher, onResume or fillFieldWithSavedValues can enable
        // it, and only for a valid code.
        continueButton.setEnabled(false);
        // Sends the stripped digits, not the raw text, so formatting characters never reach the
        // server.
        continueButton.setOnClickListener((View v) -> makeVerifyWarrantyCodeWebcall(parsedWarrantyCode()));

        return view;
    }

    public final void inputFieldsChanged() {
        boolean warrantyCode = checkWarrantyCode(parsedWarrantyCode());
        this.continueButton.setEnabled(warrantyCode);
        // The keyboard hides as soon as the code becomes valid, for example on typing the
        // sixteenth digit.
        if (warrantyCode) {
            KeyboardUtils.hideKeyboard(view, context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the button from the current text on every resume, with the same 16-digit
        // rule.
        this.continueButton.setEnabled(checkWarrantyCode(parsedWarrantyCode()));
    }

    @Override
    public void selected() {
        super.selected();
        fillFieldWithSavedValues();
        // If location permission is missing, nothing is requested and no location work is queued.
        makeLocationRequest();
    }

    public final void makeLocationRequest() {
        if (PermissionHelper.hasPermission(context, UserPermission.LOCATION)) {
            Intent locationIntent = new Intent(context, UpdateLocationService.class);
            UpdateLocationService.enqueueWork(context, locationIntent);
        }
    }

    public final void fillFieldWithSavedValues() {
        // setText fires the text watcher, which already re-saves the same digits and updates the
        // button; the explicit call below repeats that check.
        warrantyEditText.setText(ClientSettings.getKeyValue(context, "activationcode", ""));
        inputFieldsChanged();
    }

    public final void saveWithFilledValues() {
        // The same digits are written to two separate settings: a generic key and the dedicated
        // warranty-code setting.
        ClientSettings.setKeyValue(context, "activationcode", parsedWarrantyCode());
        ClientSettings.setInsuranceWarrantyCode(context, parsedWarrantyCode());
    }

    public final boolean checkWarrantyCode(String warrantyCode) {
        // Counts digits after stripping, so "1234 5678 9012 3456" passes with 16, while 15 or 17
        // digits fail.
        return warrantyCode.length() == 16;
    }

    /**
     * Strips every non-digit character from the entered code.
     *
     * @return a string of numbers only
     */
    public final String parsedWarrantyCode() {
        // Example: "12-34 ab5" becomes "12345"; an empty field gives "" and therefore a disabled
        // button.
        return warrantyEditText.getText().toString().replaceAll("\\D+", "");
    }

    /**
     * Shared by the help icon and the invalid-code response; OK only dismisses, so the user stays
     * on this step.
     */
    public final void showHelpDialog(String title, String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(description).setTitle(title);

        builder.setPositiveButton(R.string.common__ok, (dialog, id) -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Colour is applied after show(), when the dialog's button views exist.
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    public final void showTestPinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(R.string.insurance__training_pin_description).setTitle(R.string.insurance__training_pin_title);

        builder.setPositiveButton(R.string.common__ok, (dialog, id) -> {
            dialog.dismiss();
            // For a training pin the flow advances only after the user confirms this dialog.
            getPlayer().nav().goNext();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    public final void makeVerifyWarrantyCodeWebcall(String warrantyCode) {
        // Added before the request; both callbacks remove it first, so it is cleared on success,
        // HTTP error and transport failure.
        ProgressBar.add(requireActivity());

        VerifyWarrantyCodeWebcall request = new VerifyWarrantyCodeWebcall(context);
        request.verifyWarrantyCode(Hub.getSettings(context).getTagCode(), warrantyCode).enqueue(new Callback<WarrantyCodeDTO>() {
            @Override
            public void onResponse(@NotNull Call<WarrantyCodeDTO> call, @NotNull Response<WarrantyCodeDTO> response) {
                ProgressBar.remove();
                if (response.isSuccessful()) {
                    WarrantyCodeDTO codeDTO = response.body();

                    // Product fields are stored before the pin checks, so even an invalid or
                    // inactive pin overwrites the saved values.
                    ClientSettings.setKeyValue(context, "warranty_productname", codeDTO.getProductName());
                    ClientSettings.setKeyValue(context, "warranty_producttype", codeDTO.getProductType());
                    ClientSettings.setKeyValue(context, "active_pin", codeDTO.isActivePin());
                    ClientSettings.setKeyValue(context, "warranty_daysfrompurchase", codeDTO.getDaysFromPurchase());
                    ClientSettings.setKeyValue(context, "warranty_daystoregistration", codeDTO.getDaysToRegistration());

                    // Both flags must be true; a valid but inactive pin falls through to the
                    // invalid-code dialog.
                    if (codeDTO.isPinValid() && codeDTO.isActivePin()) {
                        if (codeDTO.isTrainingPin()) {
                            showTestPinDialog();
                        } else {
                            getPlayer().nav().goNext();
                        }
                    } else {
                        showHelpDialog(context.getString(R.string.insurance__warrantycode_invalid_title) ,context.getString(R.string.insurance__warrantycode_invalid));
                    }
                } else {
                    // Any non-success HTTP status shows the generic invalid-code message with an
                    // empty title.
                    AlertUtils.failureAlertDialog(getActivity(), "", context.getString(R.string.insurance__warrantycode_invalid), Boolean.FALSE);
                }
            }

            @Override
            public void onFailure(@NotNull Call<WarrantyCodeDTO> call, @NotNull Throwable t) {
                ProgressBar.remove();
                // Network or parsing failures show the message ErrorUtils builds from the
                // throwable.
                AlertUtils.failureAlertDialog(getActivity(), "", ErrorUtils.getErrorMessage(context, t));
            }
        });
    }
}
