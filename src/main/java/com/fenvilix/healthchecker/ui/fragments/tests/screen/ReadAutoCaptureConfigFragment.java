/*
 * Loads the fault-check provider list for the device's tag code each time this player step is
 * selected, stores it in the fault-check settings and moves the player on. selected() calls
 * readConfig(), which shows a progress bar and enqueues the providers request. Its success
 * callback hands the response to parseFCResponse(); a non-2xx response or a network failure
 * removes the progress bar and shows an error alert instead. When exactly one provider comes back
 * and the single-country resource flag is false, that provider is also saved as the chosen one,
 * and its id is sent to the server by sendSingleProviderToServer(), whose outcome is only logged.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.ProvidersWS;
import com.fenvilix.healthchecker.faultcheck.webservices.UpdateDeviceService;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCChannelDto;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderList;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ReadAutoCaptureConfigFragment extends PlayerBaseFragment  {

    private static final String TAG = "ReadConfigFragment";


    @Override
    public void selected() {
        super.selected();
        // The request is re-sent on every selection, so returning to this step reloads the
        // providers.
        readConfig();
    }

    /**
     * Only 2xx responses reach the storing branch; any other status goes to the error alert
     * without touching settings.
     */
    private void parseFCResponse(Response<List<FCProviderDTO>> response) {
        if (response.isSuccessful()) {
            List<FCProviderDTO> dataList = new ArrayList<>();
            // NOTE: if there is only one provider:
            // a. set faultCheckProviderCountry()
            // b. set faultCheckProviderName()
            // c. set faultCheckChannelType()
            List<FCProviderDTO> providerList = response.body();
            // With two or more providers nothing is preselected here; only the full list is stored
            // below.
            if (providerList.size() == 1) {
                String providerName = providerList.get(0).getName();
                Log.d(TAG, "providerName: " + providerName);

                // When this flag is true, the single provider is kept only in the stored list,
                // like in the multi-provider case.
                if (!context.getResources().getBoolean(R.bool.show_single_country_and_provider)) {
                    DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
                    // The provider's name, not its id, is what goes into the diagnostics settings;
                    // the id is what is sent to the server below.
                    settings.setProviderId(providerName);

                    FaultCheckSettings fcSettings = new FaultCheckSettings(context);

                    fcSettings.setFaultCheckProviderCountry(providerList.get(0).getRegion());
                    fcSettings.setFaultCheckProviderName(providerList.get(0).getName());
                    // The channel type comes from the first channel only, so this needs the
                    // provider to have at least one channel.
                    fcSettings.setFaultCheckChannelType(((FCChannelDto) providerList.get(0).getChannels().get(0)).getType());

                    sendSingleProviderToServer(providerList.get(0).getProviderId());
                }
            }

            // set the channel name in the dto
            // note: there may be multiple channels but we use just the first one
            for (FCProviderDTO x: providerList) {
                // Each provider takes the name of its first channel; get(0) needs a non-empty
                // channel list for every provider.
                x.setChannelName(((FCChannelDto) x.getChannels().get(0)).getName());

                dataList.add(x);
            }

            Log.d(TAG, "Providers Web Service call success() size: " + dataList.size());

            FaultCheckSettings settings = new FaultCheckSettings(context);
            FCProviderList providers = new FCProviderList();
            providers.setData(dataList);
            // The list is wrapped in FCProviderList and serialized with Gson, so readers must
            // deserialize the same wrapper type.
            settings.setFaultCheckProviders(new Gson().toJson(providers, FCProviderList.class));


            // The response can arrive after the fragment is detached; the check keeps the progress
            // bar and navigation calls from running on a missing activity.
            if (isAdded() && getActivity() != null){
                ProgressBar.remove();
                getPlayer().nav().goNext();
            }
        } else {
            // error
            Log.e(TAG, "Providers Retrofit failure(): " + response);
            if (isAdded() && getActivity() != null){
                ProgressBar.remove();
                Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), ErrorUtils.getFailureMessage(context, response));
            }
        }
    }

    private void readConfig() {
        // The tag code identifies this device to the providers service.
        String tagCode = Hub.getSettings(context).getTagCode();

        if (isAdded() && getActivity() != null) ProgressBar.add(getActivity());

        new ProvidersWS(context)
                .faultCheckProviders(tagCode)
                .enqueue(new Callback<List<FCProviderDTO>>() {
                    @Override
                    public void onFailure(@NonNull Call<List<FCProviderDTO>> call, @NonNull Throwable throwable) {
                        // onFailure covers transport errors where no HTTP response was received.
                        ProgressBar.remove();
                        if (isAdded() && getActivity() != null) {
                            Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), ErrorUtils.getErrorMessage(context, throwable));
                        }
                    }

                    @Override
                    public void onResponse(@NonNull Call<List<FCProviderDTO>> call, @NonNull Response<List<FCProviderDTO>> response) {
                        parseFCResponse(response);
                    }
                });
    }


    /**
     * Fire-and-forget: neither success nor failure changes settings or navigation; both are only
     * logged.
     */
    private void sendSingleProviderToServer(String providerId) {
        ISettings settings = new SettingsAdapter(context);
        DeviceDTO params = new DeviceDTO();
        params.setFaultCheckProviderId(providerId);

        new UpdateDeviceService(context).put(settings.getTagCode(), params)
                .enqueue(new Callback<DeviceAccessDTO>() {
                    @Override
                    public void onFailure(@NonNull Call<DeviceAccessDTO> call, @NonNull Throwable t) {
                        Timber.d("error sending providerId" + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(@NonNull Call<DeviceAccessDTO> call, @NonNull Response<DeviceAccessDTO> rsp) {
                        if (rsp.isSuccessful()) {
                            Timber.d("providerId sent to server");
                        } else {
                            Timber.d("providerId NOT sent to server");
                        }
                    }

                });
    }

}
