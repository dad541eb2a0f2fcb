/*
 * Registers the device with the server and activates it when the user agrees to the terms, as a
 * chain of asynchronous calls that share state through stored settings. The agree button shows a
 * progress overlay and starts createDevice, which gets a tag code if none is stored and then hands
 * off to createSubscription. A successful subscription stores its id and expiry, parses the
 * returned config, copies the customer settings and, if an email is saved, links the user and
 * fetches their devices. Later steps read the tag code from settings rather than taking it as a
 * parameter, so it must be stored before they run. Activation and moving to the next screen happen
 * only in the config parser's success handler.
 */
package com.fenvilix.diagnostics.features.registration.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.blancco.core.R;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.device.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.CreateSubscriptionDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionSettingsDTO;
import com.fenvilix.framework.webservices.core.v5.device.CreateDeviceService;
import com.fenvilix.framework.webservices.core.v5.device.SetDeviceUserService;
import com.fenvilix.framework.webservices.core.v5.subscription.CreateSubscriptionService;
import com.fenvilix.framework.webservices.core.v5.user.GetUserDevicesService;

import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsFragment extends com.fenvilix.core.multidevice.features.registration.fragments.TermsFragment {

    public static final String TAG = "com.fenvilix.diagnostics.features.registration.fragments.TermsFragment";

    /**
     * Setting a listener here replaces any listener the superclass attached to the same agree
     * button; the null check skips wiring when the layout has no such button.
     */
    @Override
    public void wireView() {
        super.wireView();
        View button = view.findViewById(R.id.agree_button);
        if (button != null) {
            button.setOnClickListener(view -> {
                // The overlay added here is removed only where the chain ends: a failed or
                // unsuccessful device or subscription call, or either config parser handler.
                ProgressBar.add(requireActivity());
                createDevice(context);
            });
        }
    }

    /**
     * Creates the device on the server only when no tag code is stored yet, then continues to
     * createSubscription. A non-successful response or a network failure removes the overlay and
     * shows a generic server error.
     */
    public final void createDevice(Context context) {
        SettingsAdapter settings = new SettingsAdapter(context);
        // With a stored tag code, for example from an earlier tap whose subscription step failed,
        // device creation is skipped and only the subscription is retried.
        if (!TextUtils.isEmpty(settings.getTagCode())) {
            createSubscription(context);
        } else {
            DeviceDTO deviceDTO = RegisterUtils.createDto(context, "");
            deviceDTO.setName("");
            CreateDeviceService createDeviceService = new CreateDeviceService(context);
            createDeviceService.post(deviceDTO).enqueue(new Callback<DeviceAccessDTO>() {
                @Override
                public void onResponse(@NonNull Call<DeviceAccessDTO> call, @NonNull Response<DeviceAccessDTO> response) {
                    if (!response.isSuccessful()) {
                        ProgressBar.remove();
                        Alerts.alertDialog(getActivity(), "", "Server error");
                        return;
                    }
                    DeviceAccessDTO deviceAccessDTO = response.body();
                    // Storing the tag code must come first, because createSubscription reads it
                    // back from settings to address its request.
                    settings.setTagCode(deviceAccessDTO.getTagCode());
                    createSubscription(context);
                }

                @Override
                public void onFailure(@NonNull Call<DeviceAccessDTO> call, @NonNull Throwable t) {
                    Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                    ProgressBar.remove();
                    Alerts.alertDialog(getActivity(), "", "Server error");
                }
            });
        }
    }

    /**
     * Posts a subscription request under the stored tag code. The customer comes from the brand id
     * and the product code from the device type.
     */
    public final void createSubscription(Context context) {
        SettingsAdapter settings = new SettingsAdapter(context);
        CreateSubscriptionDTO createSubscriptionDTO = new CreateSubscriptionDTO();
        createSubscriptionDTO.setCustomer(settings.getBrandId());
        createSubscriptionDTO.setProductCode(settings.getDeviceType());

        CreateSubscriptionService createSubscriptionService = new CreateSubscriptionService(context);
        createSubscriptionService.post(settings.getTagCode(), createSubscriptionDTO).enqueue(new Callback<SubscriptionSettingsDTO>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionSettingsDTO> call, @NonNull Response<SubscriptionSettingsDTO> response) {
                if (!response.isSuccessful()) {
                    ProgressBar.remove();
                    Alerts.alertDialog(getActivity(), "", "Server error");
                    return;
                }

                SubscriptionSettingsDTO responseDto = response.body();

                // Expiry is stored as epoch milliseconds and only when present, so a response
                // without one leaves any earlier stored expiry in place.
                settings.setSubscriptionId(responseDto.getSubscriptionDTO().getSubscriptionId());
                if (responseDto.getSubscriptionDTO().getExpiry() != null)
                    settings.setSubscriptionExpiry(responseDto.getSubscriptionDTO().getExpiry().getTime());

                ConfigDTO config = responseDto.getConfigDTO();
                // Activation is marked, the activation event raised and the player advanced only
                // on parse success; parse failure shows the same error as the network paths.
                new ConfigParser(context).parse(config, new ITaskHandler() {
                    @Override
                    public void succeed() {
                        Hub.getSettings(context).setActivated(true);
                        Hub.getInstance(context).events().raiseEvent(IActivationEvent.class);
                        ProgressBar.remove();
                        getPlayer().goNext();
                    }

                    @Override
                    public void fail() {
                        ProgressBar.remove();
                        Alerts.alertDialog(getActivity(), "", "Server error");
                    }
                });

                // These calls follow the call to parse rather than sitting in its handlers, so
                // customer settings are copied and the user linked whichever handler parse
                // invokes.
                readCustomerSettings(context, responseDto.getCustomerDto());

                // User linking runs only when an email has been saved, and its outcome never
                // touches the overlay or navigation.
                if (!TextUtils.isEmpty(settings.getEmail()))
                    setUser(context);
            }

            @Override
            public void onFailure(@NonNull Call<SubscriptionSettingsDTO> call, @NonNull Throwable t) {
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                ProgressBar.remove();
                Alerts.alertDialog(getActivity(), "", "Server error");
            }
        });
    }

    /**
     * Links the saved email to the device identified by the stored tag code, then fetches that
     * user's devices. A non-successful response stops the chain silently and a network failure is
     * only logged.
     */
    public final void setUser(Context context) {
        SettingsAdapter settings = new SettingsAdapter(context);
        String email = settings.getEmail();

        SetDeviceUserDTO setDeviceUserDTO = new SetDeviceUserDTO();
        setDeviceUserDTO.setEmail(email);

        SetDeviceUserService setDeviceUserService = new SetDeviceUserService(context);
        setDeviceUserService.post(settings.getTagCode(), setDeviceUserDTO).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                if (!response.isSuccessful())
                    return;

                getUserDevices(context);
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
            }
        });
    }

    /**
     * Fetches the devices registered to the saved email and hands the returned set to
     * Core.addDevices. Non-successful responses are ignored and failures only logged.
     */
    public final void getUserDevices(Context context) {
        SettingsAdapter settings = new SettingsAdapter(context);
        GetUserDevicesService getUserDevicesService = new GetUserDevicesService(context);
        getUserDevicesService.get(settings.getEmail()).enqueue(new Callback<Set<DeviceDTO>>() {
            @Override
            public void onResponse(@NonNull Call<Set<DeviceDTO>> call, @NonNull Response<Set<DeviceDTO>> response) {
                if (!response.isSuccessful()) {
                    return;
                }

                new Core().addDevices(context, response.body());
            }

            @Override
            public void onFailure(@NonNull Call<Set<DeviceDTO>> call, @NonNull Throwable t) {
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
            }
        });
    }

    /**
     * Copies the server URL, ping URL and interval, SMS activation number, call-centre number and
     * diagnostics URL into the hub settings through chained setters.
     */
    public final void readCustomerSettings(Context context, CustomerSettingsDTO customerSettings) {
        Hub.getSettings(context)
                .setServerUrl(customerSettings.getServerUrl())
                .setPingUrl(customerSettings.getPingUrl())
                .setPingInterval(customerSettings.getPingInterval())
                .setActivationNumber(customerSettings.getServerSmsNo())
                .setCallCentreNo(customerSettings.getCallCentreNo())
                .setDiagnosticsUrl(customerSettings.getDiagnosticsUrl());

        // Records when the customer configuration was last applied, in epoch milliseconds.
        new PingTimeStamps(context).setCustomerConfigTimestamp(System.currentTimeMillis());
    }
}
