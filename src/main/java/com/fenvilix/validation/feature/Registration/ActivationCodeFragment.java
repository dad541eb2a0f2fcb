/*
 * Shows an activation-code entry screen inside the player framework and drives a chain of web
 * calls from it. When the fragment is selected, it marks the activation-code path in client
 * settings and fetches the product list. The list is put on the player's scratch pad and announced
 * as a ProductsApiResponseEvent. Submitting a code verifies it against the hub's tag code; a valid
 * code is saved and flagged, and then the default PIN is requested. A non-empty default PIN is
 * stored and the flow moves to the user registration checkpoint, while an empty one opens the
 * manual PIN entry screen.
 */
package com.fenvilix.validation.feature.Registration;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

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
import com.fenvilix.validation.webservices.ProductsApi;
import com.fenvilix.validation.webservices.RegistrationCodeApi;
import com.fenvilix.validation.webservices.dto.DefaultPinDTO;
import com.fenvilix.validation.webservices.dto.ProductsDTO;
import com.fenvilix.validation.webservices.dto.RegistrationCodeDTO;

import java.net.HttpURLConnection;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("LogNotTimber")
public class ActivationCodeFragment extends PlayerBaseFragment implements IPlayFragment {

    public View view;
    public EditText registrationCodeEditText;
    /**
     * The exact length the text watcher requires before enabling Continue: 16 characters enables
     * it, while 15 or 17 leave it disabled.
     */
    public final int REGISTRATION_CODE_LENGTH = 16;
    public Button continueButton;
    public final String TAG = "ActivationCodeFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated without attaching it to the container and kept in a field, because
        // wireViews and the keyboard-hiding listeners look up and use it later.
        view = inflater.inflate(R.layout.fragment_activation_code, container, false);
        wireViews();
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void wireViews() {

        // A touch anywhere on the root layout dismisses the soft keyboard; returning true consumes
        // the touch.
        view.findViewById(R.id.root_layout).setOnTouchListener((v, event) -> {
            KeyboardUtils.hideKeyboard(view, context);
            return true;
        });
        ImageView helpIcon = view.findViewById(R.id.registration_question);
        helpIcon.setOnClickListener(v -> showHelpDialog());
        registrationCodeEditText = view.findViewById(R.id.registrationCodeEditText);
        // The watcher refers to continueButton, which is assigned a few lines below; this works
        // because afterTextChanged only fires on later edits, after wireViews has returned.
        registrationCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the length is checked, not the characters. Reaching 16 also hides the
                // keyboard, and any other length, including empty, disables Continue again.
                if (editable.toString().length() == REGISTRATION_CODE_LENGTH) {
                    KeyboardUtils.hideKeyboard(view, context);
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
            }
        });
        continueButton = view.findViewById(R.id.submitButton);
        // The text is sent exactly as typed, with no trimming or case change, so the server sees
        // the raw input.
        continueButton.setOnClickListener(v -> {
            String activationCode = registrationCodeEditText.getText().toString();
            verifyActivationCode(activationCode);
        });
    }

    @Override
    public void selected() {
        super.selected();
        ClientSettings.setKeyValue(context, "isFromActivationCode", true);
        getProducts();
    }

    private void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(context.getString(R.string.validation_reg_code_help_text))
                .setTitle(context.getString(R.string.validation__reg_code_help_title));
        builder.setPositiveButton(R.string.common__ok, (dialog, id) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a progress bar, then asynchronously verifies the code for the current tag code; the
     * outcome is handled entirely in the callback.
     */
    public final void verifyActivationCode(String activationCode) {
        ProgressBar.add(requireActivity());
        RegistrationCodeApi registrationCodeVerificationApi = new RegistrationCodeApi(context);
        final String tagCode = Hub.getSettings(context).getTagCode();
        registrationCodeVerificationApi.verifyRegistrationCode(tagCode, activationCode).enqueue(new Callback<RegistrationCodeDTO>() {
            @Override
            public void onResponse(@NotNull Call<RegistrationCodeDTO> call, @NotNull Response<RegistrationCodeDTO> response) {
                // The progress bar is removed before any branching, so each outcome, success or
                // error, clears it.
                ProgressBar.remove();
                if (response.isSuccessful()) {
                    // An HTTP success can still carry an invalid code; isPinValid decides between
                    // continuing and showing the invalid-code alert.
                    if (response.body().isPinValid()) {
                        // These persisted values let NavigationFragment send a returning user
                        // straight to the UserRegistration checkpoint.
                        ClientSettings.setKeyValue(context, "activationCode", activationCode);
                        ClientSettings.setKeyValue(context, "isActivationCodeVerified", true);
                        getDefaultPin();
                    } else {
                        AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), context.getString(R.string.validation__reg_code_invalid));
                    }
                } else {
                    // A non-2xx status is turned into a user message by
                    // ErrorUtils.getFailureMessage. A transport failure below uses getErrorMessage
                    // instead.
                    AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), ErrorUtils.getFailureMessage(context, response));
                }
            }

            @Override
            public void onFailure(@NotNull Call<RegistrationCodeDTO> call, @NotNull Throwable t) {
                ProgressBar.remove();
                AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), ErrorUtils.getErrorMessage(context, t));
            }
        });
    }

    /**
     * Runs only after a successful code verification. The try/catch logs exceptions thrown while
     * starting the call, such as requireActivity failing when the fragment is no longer attached.
     */
    public final void getDefaultPin() {
        try {
            ProgressBar.add(requireActivity());
            RegistrationCodeApi registrationCodeVerificationApi = new RegistrationCodeApi(context);
            final String tagCode = Hub.getSettings(context).getTagCode();
            registrationCodeVerificationApi.getDefaultPin(tagCode).enqueue(new Callback<DefaultPinDTO>() {
                @Override
                public void onResponse(@NotNull Call<DefaultPinDTO> call, @NotNull Response<DefaultPinDTO> response) {
                    ProgressBar.remove();
                    if (response.isSuccessful()) {
                        String defaultPIN = response.body().getDefaultPin();
                        Log.d(TAG, "defaultPin received");
                        // TextUtils.isEmpty treats both null and "" as no default PIN, which sends
                        // the user to manual entry.
                        if (!TextUtils.isEmpty(defaultPIN)) {
                            new SettingsAdapter(context).setLicensePin(defaultPIN);
                            // Records that the licence PIN came from the default-PIN service and
                            // not from manual entry.
                            new SettingsAdapter(context).setPinGatheringMethod("DefaultPinAPI");
                            getPlayer().nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.UserRegistration));
                        } else {
                            Log.d(TAG, "showPinScreen()");
                            showPinScreen();
                        }

                    } else {
                        AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), ErrorUtils.getFailureMessage(context, response));
                    }
                }

                @Override
                public void onFailure(@NotNull Call<DefaultPinDTO> call, @NotNull Throwable t) {
                    ProgressBar.remove();
                    AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), ErrorUtils.getErrorMessage(context, t));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-part play hosting LicensePinFragment in portrait, with no pager transition and
     * both the back-stack and action-bar back flags set. The play is then launched on top of the
     * current navigation.
     */
    private void showPinScreen() {
        String featureId = "Validation/PinEntryCodeScreen";
        Play play = PlayBuilder.Builder()
                .addPart(
                        PartBuilder.Builder()
                                .fragment(LicensePinFragment.class, featureId)
                                .title(new SettingsAdapter(context).getAppName())
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.None)
                                .actionBarBack(true)
                                .backStack(true)
                                .build())
                .build();
        getPlayer().nav().launch(play);
    }

    /**
     * Shows no progress bar. Every outcome raises ProductsApiResponseEvent, so listeners always
     * hear back and can tell success from failure by apiSuccess.
     */
    public final void getProducts() {
        final String tagCode = Hub.getSettings(context).getTagCode();
        ProductsApi productsApi = new ProductsApi(context);
        productsApi.getProducts(tagCode).enqueue(new Callback<ProductsDTO>() {

            @Override
            public void onResponse(@NotNull Call<ProductsDTO> call, @NotNull Response<ProductsDTO> response) {
                // This empty DTO is what the failure branch sends, carrying only apiSuccess false.
                ProductsDTO productsDTO = new ProductsDTO();
                // Only status 200 counts as success; any other 2xx status falls through to the
                // failure event.
                if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                    productsDTO = response.body();
                    productsDTO.setApiSuccess(true);
                    // The "productsList" and "modelId" keys are how later screens read the fetched
                    // data from the scratch pad.
                    getPlayer().getScratchPad().putItem("productsList", productsDTO.getProducts());
                    getPlayer().getScratchPad().putItem("modelId", productsDTO.getModelID());
                    Hub.getInstance(context).events().raiseEvent(ProductTypeFragment.ProductsApiResponseEvent.class, productsDTO);
                } else {
                    productsDTO.setApiSuccess(false);
                    Hub.getInstance(context).events().raiseEvent(ProductTypeFragment.ProductsApiResponseEvent.class, productsDTO);
                }
            }

            @Override
            public void onFailure(@NotNull Call<ProductsDTO> call, @NotNull Throwable t) {
                // Transport failures produce the same failure event as a non-200 response.
                ProductsDTO productsDTO = new ProductsDTO();
                productsDTO.setApiSuccess(false);
                Hub.getInstance(context).events().raiseEvent(ProductTypeFragment.ProductsApiResponseEvent.class, productsDTO);
            }
        });
    }
}
