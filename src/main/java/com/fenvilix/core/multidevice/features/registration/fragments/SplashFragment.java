/*
 * Decides where the app goes at startup. Two seconds after each resume it reads the stored license
 * pin and chooses a route from that pin, the BMP flag and boolean resources: hand off to
 * BmpController, verify the pin, fetch a default pin, or open the pin entry screen. Verifying a
 * pin (doPinLicense) and fetching a default pin (callDefaultPin) both continue into
 * doCustomerSettings. That method downloads customer configuration once, writes it into
 * SettingsAdapter, RegSettings and PingTimeStamps, repaints colours and then tells the player
 * navigation to complete. The ISettings field is built in onCreateView and read later by the
 * delayed routing and by doPinLicense. A network failure during pin verification offers a Retry
 * that runs the routing again.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenvilix.ConfigValues;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.BmpController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.features.license.LicensePinFragment;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.DefaultPinDTO;
import com.fenvilix.framework.webservices.core.dto.FieldDTO;
import com.fenvilix.framework.webservices.core.dto.RegistrationConfigDTO;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.v5.CustomerSettingsService;
import com.fenvilix.framework.webservices.core.v5.DefaultPinService;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("LogNotTimber")
public class SplashFragment extends PlayerBaseFragment implements IPlayFragment {

    public static final String TAG = "SplashFragment";
    /**
     * Assigned in onCreateView and replaced each time the view is recreated. The delayed routing
     * in onResume and the success path of doPinLicense read and write the license pin, BMP flag,
     * server URL and colours through it.
     */
    public ISettings settings;

    /**
     * A single handler for each fragment instance, kept in a field so that onResume and onPause
     * can cancel a routing run that has not fired yet.
     */
    private final Handler routingHandler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so the routing handler and the
        // anonymous callbacks, which capture this fragment, still refer to the same object;
        // onCreateView still runs again and rebuilds settings.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        settings = new SettingsAdapter(context);
        return inflater.inflate(R.layout.splash_screen, container, false);
    }

    @Override
    public void selected() {
        super.selected();
    }

    /**
     * Launches a one-part play holding LicensePinFragment, locked to portrait, with no transition,
     * no action-bar back and back stack turned off. It is reached from routing when no pin is
     * stored and manual entry is wanted, and from callDefaultPin when a pin or BMP already exists.
     */
    public final void showPinScreen() {

        // Navigate to Pin Entry Screen
        final Play play = PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(LicensePinFragment.class, "Registration/PinEntryCodeScreen")
                        .title(new SettingsAdapter(context).getAppName())
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .actionBarBack(false)
                        .backStack(false)
                        .build())
                .build();
        getPlayer().nav().launch(play);
    }

    /**
     * Fetches only while the "customerSettingsGot" flag is false. Once it is true, navigation
     * completes straight away.
     */
    public void doCustomerSettings() {

        // Two stores are written below: RegSettings takes registration, contact and monitoring
        // values, and SettingsAdapter takes customer feature values.
        final RegSettings settings = new RegSettings(context);
        final SettingsAdapter clientSettings = new SettingsAdapter(context);
        // The once-only flag lives in a private shared preferences file; the callback captures
        // pref so it can set the flag later.
        SharedPreferences pref = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        // only get settings if not got already
        if (!pref.getBoolean("customerSettingsGot", false)) {

            // A detached fragment has no activity for the progress overlay, so the fetch is
            // skipped entirely and navigation is not completed either.
            if (!isAdded())
                return;
            ProgressBar.add(requireActivity());
            CustomerSettingsService customerSettingsService = new CustomerSettingsService(context);
            // The request is keyed by the brand id, device type and license pin as RegSettings
            // holds them at this moment.
            customerSettingsService
                    .get(settings.getBrandId(), settings.getDeviceType(), settings.getLicensePin())
                    .enqueue(new Callback<CustomerSettingsDTO>() {
                        @Override
                        public void onResponse(@NotNull Call<CustomerSettingsDTO> call, @NotNull Response<CustomerSettingsDTO> response) {

                            ProgressBar.remove();
                            // An unsuccessful HTTP status shows the failure message and still
                            // completes navigation, but the flag stays false, so the next call
                            // fetches again.
                            if (!response.isSuccessful()) {
                                Alerts.alertDialog(SplashFragment.this.getActivity(), "", ErrorUtils.getFailureMessage(context, response));
                                if (isAdded())
                                    getPlayer().nav().complete();
                                return;
                            }

                            // The once-only flag is written as soon as a successful response
                            // arrives, before any value is applied; from then on,
                            // doCustomerSettings goes straight to completing navigation.
                            CustomerSettingsDTO dto = response.body();

                            Log.d(TAG, "dto.getComponents(): " + dto.getComponents());

                            //only once ever
                            pref.edit().putBoolean("customerSettingsGot", true).apply();

                            //customer settings
                            if (dto.getTemperatureUnit() != null)
                                clientSettings.setTemperatureUnit(dto.getTemperatureUnit());
                            // The temperature unit is kept when the server sends none, whereas the
                            // agent-id flag is overwritten with the server value on every
                            // successful fetch.
                            clientSettings.setGatherAgentId(dto.isGatherAgentId());

                            // Only the first info-gathering entry is inspected, compared
                            // case-insensitively. A match turns external identifiers on; nothing
                            // here turns them off.
                            if (dto.getComponentsAndFeatures() != null &&
                                    dto.getComponentsAndFeatures().getInfogathering() != null &&
                                    !dto.getComponentsAndFeatures().getInfogathering().isEmpty() &&
                                    dto.getComponentsAndFeatures().getInfogathering().get(0).equalsIgnoreCase("external_identifier")
                            )
                                clientSettings.setExternalIdentifier(true);

                            // For both the IMEI type and the lease flow type, only the first list
                            // entry is stored; a null or empty list leaves the earlier value in
                            // place.
                            if (dto.getComponentsAndFeatures() != null &&
                                    dto.getComponentsAndFeatures().getGatheringImei() != null &&
                                    !dto.getComponentsAndFeatures().getGatheringImei().isEmpty()
                            )
                                clientSettings.setGatherImeiType(dto.getComponentsAndFeatures().getGatheringImei().get(0));

                            if (dto.getComponentsAndFeatures() != null &&
                                    dto.getComponentsAndFeatures().getLease() != null &&
                                    !dto.getComponentsAndFeatures().getLease().isEmpty()
                            )
                                clientSettings.setLeaseFlowType(dto.getComponentsAndFeatures().getLease().get(0));

                            //reg settings
                            if (dto.getIntroCards() != null) {
                                List<String> introCards = dto.getIntroCards();
                                // Each entry is followed by a comma, so ["a", "b"] becomes "a,b,"
                                // and an empty list becomes an empty string; the stored string
                                // therefore carries a trailing comma.
                                StringBuilder sb = new StringBuilder();
                                for (String s : introCards)
                                    sb.append(s).append(",");
                                String introCardsString = sb.toString();

                                settings.setIntroCards(introCardsString);
                            }

                            RegistrationConfigDTO registrationConfig = dto.getRegistrationConfigDTO();
                            if (registrationConfig != null) {
                                // Fields are matched by name, case-insensitively, against phone,
                                // login and policy. Other names are ignored, and a repeated name
                                // overwrites the flags set by the earlier one.
                                List<FieldDTO> fields = registrationConfig.getFields();
                                if (fields != null && !fields.isEmpty()) {
                                    for (FieldDTO field : fields) {
                                        if (field.getName().equalsIgnoreCase("phone")) {
                                            settings.setPhoneShowOn(field.isShow())
                                                    .setPhoneMandatoryOn(field.isMandatory())
                                                    .setPhoneValidationOn(field.isValidate());
                                            settings.setPhoneExplainOn(field.isExplain());
                                        }
                                        if (field.getName().equalsIgnoreCase("login")) {
                                            settings.setLoginShowOn(field.isShow())
                                                    .setLoginMandatoryOn(field.isMandatory())
                                                    .setLoginValidationOn(field.isValidate())
                                                    .setLoginExplainOn(field.isExplain());
                                        }
                                        if (field.getName().equalsIgnoreCase("policy")) {
                                            // The policy field drives the auth code: the field is
                                            // hidden when show is false, and the code is required
                                            // when mandatory is true.
                                            settings.setHideAuthField(!field.isShow());
                                            settings.setAuthCodeRequired(field.isMandatory());
                                            settings.setAuthCodeValidationOn(field.isValidate());
                                            settings.setAuthCodeExplainOn(field.isExplain());
                                        }
                                    }

                                } else {
                                    // no field list, fall back to the phone validation flag
                                    settings.setPhoneValidationOn(registrationConfig.isPhoneValidationRequired());
                                }
                                if (registrationConfig.getSocialSignIns() != null) {
                                    List<String> signIns = registrationConfig.getSocialSignIns();
                                    // Joined the same way as the intro cards, with a comma after
                                    // every entry.
                                    StringBuilder sb = new StringBuilder();
                                    for (String s : signIns)
                                        sb.append(s).append(",");
                                    String socialSignIns = sb.toString();
                                    settings.setSocialSignIns(socialSignIns);
                                }

                                // These three flags are copied whenever a registration config is
                                // present, whether or not it has a field list.
                                settings.setSignUpAllowed(registrationConfig.isSignUpAllowed());
                                settings.setUsePhoneAsAuthCode(registrationConfig.isPhoneAsPolicy());
                                settings.setSkipAllowed(registrationConfig.isSkipAllowed());
                            }

                            // Contact and monitoring values are written even when the registration
                            // config is absent.
                            settings.setActivationNumber(dto.getServerSmsNo())
                                    .setCallCentreNo(dto.getCallCentreNo())
                                    .setPingInterval(dto.getPingInterval())
                                    .setPingUrl(dto.getPingUrl())
                                    .setDiagnosticsUrl(dto.getDiagnosticsUrl());


                            // Records when customer configuration was last fetched.
                            PingTimeStamps pingTimeStamps = new PingTimeStamps(context);
                            pingTimeStamps.setCustomerConfigTimestamp(System.currentTimeMillis());

                            //repaint
                            FirebaseColor.configValues = new ConfigValues().fromSharedPreferences(context);
                            // Colour values now sit in preferences, so the config is reloaded
                            // first and detectViews then re-applies colours to the activity's
                            // views; without an activity, only the reload happens.
                            if (getActivity() != null)
                                FirebaseColor.detectViews(getActivity());

                            // Completion waits 1.5 s after the repaint. This handler is not
                            // routingHandler, so onPause does not cancel it, and the fragment may
                            // be detached by then, hence the isAdded check.
                            new Handler().postDelayed(() -> {
                                if (isAdded())
                                    getPlayer().nav().complete();
                            }, 1500);
                        }

                        @Override
                        public void onFailure(@NotNull Call<CustomerSettingsDTO> call, @NotNull Throwable t) {

                            // The overlay is removed only when an activity exists. Navigation
                            // completes if the fragment is still added, and the flag is untouched,
                            // so a later call fetches again.
                            if (getActivity() != null) {
                                ProgressBar.remove();
                            }
                            Log.d(TAG, "Retrofit Error: " + t.getMessage());
                            String errorMessage = ErrorUtils.getErrorMessage(context, t);
                            Alerts.alertDialog(getActivity(), "", errorMessage);
                            if (isAdded())
                                getPlayer().nav().complete();
                        }
                    });

        } else if (isAdded()) {
            // Settings were fetched before, so navigation completes at once; a detached fragment
            // does nothing.
            getPlayer().nav().complete();
        }
    }

    /**
     * Requests a default license pin when none is stored, then runs doCustomerSettings whatever
     * the outcome; when BMP is on or a pin already exists, it opens the pin screen instead and
     * fetches nothing.
     */
    public final void callDefaultPin() {
        final SettingsAdapter settings = new SettingsAdapter(context);
        final String licenseKey = settings.getLicensePin();
        if (settings.isBMPEnabled()||!TextUtils.isEmpty(licenseKey)) {

            showPinScreen();
            return;
        }

        final DefaultPinService service = new DefaultPinService(context);
        service.get().enqueue(new Callback<DefaultPinDTO>() {
            @Override
            public void onResponse(@NotNull Call<DefaultPinDTO> call, @NotNull Response<DefaultPinDTO> response) {

                // A non-null default pin becomes the stored license pin and is marked valid. A
                // null pin or any other status only marks it invalid and leaves any stored pin as
                // it was.
                if (response.isSuccessful() && response.code() == 200) {

                    if (response.body().getDefaultPin() == null) {

                        settings.setIsLicenceKeyValid(false);

                    } else {

                        final String licenseKey = response.body().getDefaultPin();
                        settings.setLicensePin(licenseKey);
                        settings.setIsLicenceKeyValid(true);
                    }
                } else {

                    settings.setIsLicenceKeyValid(false);
                }

                doCustomerSettings();
            }

            @Override
            public void onFailure(@NotNull Call<DefaultPinDTO> call, @NotNull Throwable t) {
                 // A network failure sets no validity flag and still continues to customer
                 // settings.
                 doCustomerSettings();
            }
        });
    }

    /**
     * Verifies the pin with the global subscription service and, on a clean answer, stores the
     * server URL, brand, logo, pin and colours before fetching customer settings.
     */
    public final void doPinLicense(final String pin) {

        //set serverUrl, brandId and colours
        SubscriptionCodeVerifyService subscriptionCodeVerifyService = new SubscriptionCodeVerifyService(context);
        subscriptionCodeVerifyService
                .verifySubscriptionCodeGlobal(pin)
                .enqueue(new Callback<SubscriptionCodeGlobalDTO>() {
                    @Override
                    public void onResponse(@NotNull Call<SubscriptionCodeGlobalDTO> call, @NotNull Response<SubscriptionCodeGlobalDTO> response) {

                        // Apply new values
                        if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                            try {

                                SubscriptionCodeGlobalDTO dto = response.body();

                                if (dto.getError() != null){

                                    // settings here is still the ISettings field; the RegSettings
                                    // local declared below is not yet in scope. With early pin
                                    // entry the PIN_ENTERED attribute is blanked, and the server's
                                    // error is shown in an OK-only dialog without reaching
                                    // doCustomerSettings.
                                    if (context.getResources().getBoolean(R.bool.earlyPinEntry)) {
                                        settings.setAttribute("PIN_ENTERED", "");
                                    }
                                    com.fenvilix.common.utils.Alerts.alertOkOnlyDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), response.body().getError().getErrorMessage());
                                    return;
                                }

                                // This local shadows the field for the rest of the block, which is
                                // why the writes below reach the field through
                                // SplashFragment.this.settings.
                                RegSettings settings = new RegSettings(context);
                                String serverUrl = dto.getServerUrl();

                                if (!serverUrl.startsWith("http") && !serverUrl.startsWith("https"))
                                    serverUrl = "https://" + serverUrl;

                                settings.setServerUrl(serverUrl)
                                        .setBrandId(dto.getBrandId())
                                        .setLogoText(dto.getLogoText())
                                        .setLogoURL(dto.getLogoURL());
                                // The verified pin is stored only after an error-free body, so the
                                // next resume routes straight back to doPinLicense with it.
                                SplashFragment.this.settings.setLicensePin(pin);

                                SplashFragment.this.settings.setPrimaryColor(dto.getPrimaryColor());
                                // The touch-test colour mirrors the primary colour.
                                SplashFragment.this.settings.setTouchTestColor(dto.getPrimaryColor());
                                SplashFragment.this.settings.setSecondaryColor(dto.getSecondaryColor());
                                SplashFragment.this.settings.setTertiaryColor(dto.getTertiaryColor());
                                SplashFragment.this.settings.setCheckContrast(dto.isCheckContrast());

                                //need to set this again
                                FirebaseColor.configValues = new ConfigValues().fromSharedPreferences(context);

                                //change colors
                                FirebaseColor.detectViews(requireActivity());


                            } catch (Exception e) {
                                // An exception while applying values is only printed; execution
                                // then falls through to doCustomerSettings with whatever had been
                                // stored before the throw.
                                e.printStackTrace();
                            }

                        } else {

                            // A failed status stops the flow only with early pin entry; otherwise
                            // it falls through, and customer settings are fetched using the values
                            // already stored.
                            if (context.getResources().getBoolean(R.bool.earlyPinEntry)) {
                                settings.setAttribute("PIN_ENTERED", "");
                                com.fenvilix.common.utils.Alerts.alertOkOnlyDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), ErrorUtils.getFailureMessage(context, response));
                                return;
                            }
                        }
                        Log.d(TAG, "doCustomerSettings()");
                        // Reached after a successful apply, after a caught exception, or after a
                        // failed status without early pin entry.
                        doCustomerSettings();
                    }

                    @Override
                    public void onFailure(@NotNull Call<SubscriptionCodeGlobalDTO> call, @NotNull Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());

                        String errorMessage = ErrorUtils.getErrorMessage(context, t);
                        // For transport failures, the dialog's Retry restarts the whole routing
                        // after two seconds, and its OK shuts the player down.
                        alertRetryDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), errorMessage);
                    }
                });
    }

    @SuppressLint("IntentReset")
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Routing runs 2 s after every resume; each resume, including Retry from the dialog,
        // replaces any run still pending.
        routingHandler.removeCallbacksAndMessages(null);
        routingHandler.postDelayed(() -> {

            // With a stored pin, BMP already on goes to BmpController. With portal switching
            // allowed, a digits-only pin such as "123456" selects the non-BMP portal and is
            // verified, while any other pin, such as "AB12", selects BMP. Without switching, the
            // pin is simply verified.
            final String licenseKey = settings.getLicensePin();
            if (!TextUtils.isEmpty(licenseKey)) {
                if (settings.isBMPEnabled()) {
                    BmpController.go(context,true, getPlayer());
                } else if (context.getResources().getBoolean(R.bool.allow_portal_switching)) {
                    if (TextUtils.isDigitsOnly(licenseKey)) {
                        //switch to erasure core
                            settings.setServerUrl("https://demo.portal.example");
                            settings.setIsBMPEnabled(false);
                            doPinLicense(licenseKey);
                    }else {
                        //set bmp here
                         settings.setServerUrl("https://bmp.portal.example");
                        settings.setIsBMPEnabled(true);
                        BmpController.go(context,true, getPlayer());
                    }
                } else {
                    doPinLicense(licenseKey);
                }
            } else {
                // No stored pin: with the licence-key screen enabled, a default pin is fetched
                // only when both BMP and early pin entry are off, and otherwise the pin screen
                // opens. With the screen disabled, callDefaultPin is called, and it may itself
                // open the pin screen when BMP is on.
                if (context.getResources().getBoolean(R.bool.showLicenceKeyScreen)) {
                    if (!settings.isBMPEnabled() && !context.getResources().getBoolean(R.bool.earlyPinEntry)){

                        callDefaultPin();
                    }                        else
                                    showPinScreen();

                } else {
                    callDefaultPin();
                }
            }

        }, 2000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending routing run so it never fires while paused; the next resume schedules
        // it again.
        routingHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Without an activity it returns, so no dialog and no retry path exist in that case. A null
     * title falls back to the common error string, and the dialog cannot be cancelled, so one of
     * the buttons must be chosen.
     */
    public void alertRetryDialog(final Activity activity, final IPlayer player, String title, String message) {

        if (activity == null)
            return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        CharSequence dialogTitle = title;
        if (title == null)
            dialogTitle = activity.getText(R.string.common__error);

        final AlertDialog alert = builder
                .setTitle(dialogTitle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getText(R.string.common__ok), (dialog, which) -> {
                    player.nav().shutDown();
                })
                .setNegativeButton(activity.getText(R.string.common__retry), (dialog, which) -> {
                    dialog.dismiss();
                    // Calling onResume directly also runs super.onResume again without a real
                    // pause in between.
                    onResume();
                })
                .create();
        alert.show();
        // Button colours are applied after show, because the dialog's buttons exist only once it
        // is shown.
        FirebaseColor.applyColorToAlertButtons(alert);
    }


}
