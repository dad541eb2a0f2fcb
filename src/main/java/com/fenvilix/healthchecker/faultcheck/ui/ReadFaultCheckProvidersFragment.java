/*
 * Shows a progress bar while waiting for the fault codes web service to report that the provider
 * list has been fetched. The fragment subscribes to hub events on selection, and both the received
 * and failed events remove the progress bar and unsubscribe. On success with the
 * show_single_country_and_provider flag set, the first stored provider id is sent to the server by
 * a PUT keyed by the tag code. Navigation moves on once that call returns or fails. Otherwise, and
 * on failure, the player goes straight to the next step.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCodesWS;
import com.fenvilix.healthchecker.faultcheck.webservices.UpdateDeviceService;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderList;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Waits for the fault check providers to be read. When only a single country and provider are shown,
 * the first provider Id is sent to the server before going to the next step; otherwise it goes
 * straight to the next step.
 */

public class ReadFaultCheckProvidersFragment extends PlayerBaseFragment
        implements FaultCodesWS.IFaultCodesReceivedEvent, FaultCodesWS.IFaultCodesFailedEvent {

    @Override
    public void selected() {
        super.selected();
        // Subscribing registers both onEvent overloads with the hub; each unsubscribes, so a
        // result is handled once per selection.
        Hub.getInstance(context).events().subscribe(this);
        if (isAdded() && getActivity() != null) {

            ProgressBar.add(getActivity());
        }
    }

    @Override
    public void onEvent(Context context) {
        // ProgressBar is static, so it is only touched while this fragment is attached to an
        // activity.
        if (isAdded() && getActivity() != null) {
            ProgressBar.remove();
        }
        Hub.getInstance(context).events().unSubscribe(this);
        FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);

        // The provider list is read back from settings as JSON, since the event carries only the
        // context.
        String jsonProviders = faultCheckSettings.getFaultCheckProviders();
        if (context.getResources().getBoolean(R.bool.show_single_country_and_provider)) {
            // Parses the list and takes its first entry; for example, a list holding one provider
            // with id P sends P.
            FCProviderList fcProviderList = new Gson().fromJson(jsonProviders, FCProviderList.class);
            List<FCProviderDTO> providerDTOList = fcProviderList.getData();
            FCProviderDTO fcProviderDTO = providerDTOList.get(0);
            sendSingleProviderToServer(fcProviderDTO.getProviderId());
        } else {
            getPlayer().nav().goNext();
        }
    }

    @Override
    public void onEvent(Context context, String error) {

        if (isAdded() && getActivity() != null) {
            ProgressBar.remove();
        }
        Hub.getInstance(context).events().unSubscribe(this);

        // A fetch error does not block the flow; the next step is shown without sending any
        // provider.
        getPlayer().nav().goNext();
    }

    private void sendSingleProviderToServer(String providerId) {

        if (isAdded() && getActivity() != null) {

            ProgressBar.add(getActivity());
        }
        // The tag code from shared settings selects which device record the PUT updates.
        ISettings settingsAdapter = new SettingsAdapter(context);

        // Only the provider id is set on the device object sent in the request body.
        DeviceDTO deviceDTO = new DeviceDTO();
        deviceDTO.setFaultCheckProviderId(providerId);

        UpdateDeviceService updateService = new UpdateDeviceService(context);

        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, possibly after the fragment has been detached.
        updateService.put(settingsAdapter.getTagCode(), deviceDTO).enqueue(new Callback<DeviceAccessDTO>() {

            @Override
            public void onResponse(@NotNull Call<DeviceAccessDTO> call, @NotNull Response<DeviceAccessDTO> response) {

                // Success and an HTTP error differ only in the log line; both continue below.
                if (response.isSuccessful()) {
                    Timber.d("providerId sent to server");
                } else {
                    Timber.d("providerId NOT sent to server");
                }

                // Progress removal and navigation happen only while the fragment is still
                // attached.
                if (isAdded() && getActivity() != null) {
                    ProgressBar.remove();
                    getPlayer().nav().goNext();
                }
            }

            @Override
            public void onFailure(@NotNull Call<DeviceAccessDTO> call, @NotNull Throwable t) {

                // A network failure is handled like a finished request: it is logged, then the
                // flow moves on.
                Timber.d("error sending providerId%s", t.getLocalizedMessage());

                if (isAdded() && getActivity() != null) {
                    ProgressBar.remove();
                    getPlayer().nav().goNext();
                }
            }
        });
    }
}
