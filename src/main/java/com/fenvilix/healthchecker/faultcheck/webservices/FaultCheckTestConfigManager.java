/*
 * Keeps one process-wide manager that persists retrieved test configurations and provider lists
 * and passes the outcome of a test config query to registered observers. FaultCodesWS obtains it
 * with the application context, stores the tests through storeConfigInformation, notifies the
 * observers and then stores the providers. The manager makes no network calls itself, so the
 * notify methods deliver only what a caller hands them. Because it is a ContextWrapper, it uses
 * itself as the Context for its settings objects.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.Gson;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckTestSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCChannelDto;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderList;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Stores the retrieved test configurations and providers, and maintains a list of observers that are informed
 * of success or failure of the test configuration query.
 */
public class FaultCheckTestConfigManager extends ContextWrapper {

    /**
     * Volatile so that the double-checked locking in get publishes a fully constructed instance to
     * other threads.
     */
    private static volatile FaultCheckTestConfigManager instance;

    public interface FaultCheckTestConfigObserver {
        void onSuccessFaultCheckTestConfigQuery(List<TestConfigDTO> testConfigDTO);
        void onFailureFaultCheckTestConfigQuery(Response response);
    }

    private final ArrayList<FaultCheckTestConfigObserver> observers = new ArrayList<>();

    private FaultCheckTestConfigManager(Context context) {
        super(context);
    }

    /**
     * The Context passed on the first call becomes the wrapped base context for the life of the
     * process. Once the instance exists, later arguments are ignored.
     */
    public static FaultCheckTestConfigManager get(Context context) {
        if (instance == null) {
            synchronized (FaultCheckTestConfigManager.class) {
                if (instance == null) {
                    instance = new FaultCheckTestConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Calls every registered observer, in registration order, with the failed response. Nothing is
     * stored.
     */
    public void notifyObserversFailure(Response response) {
        for (FaultCheckTestConfigObserver observer : observers) {
            observer.onFailureFaultCheckTestConfigQuery(response);
        }
    }

    public void notifyObserversSuccess(List<TestConfigDTO> testConfigDTOS) {
        for (FaultCheckTestConfigObserver observer : observers) {
            observer.onSuccessFaultCheckTestConfigQuery(testConfigDTOS);
        }
    }

    /**
     * An observer that is already registered, as judged by equals, is not added again, so it is
     * notified once per event even if it is registered twice.
     */
    public void registerObserver(FaultCheckTestConfigObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(FaultCheckTestConfigObserver observer) {
        observers.remove(observer);
    }

    /**
     * Store the retrieved test configuration information into the test settings.
     */
    public void storeConfigInformation(List<TestConfigDTO> testConfigDTOList) {
        // Mark the test configs as retrieved
        new FaultCheckTestSettings(this).setTestConfigsRetrieved(true);

        // Store test information in preferences
        new FaultCheckTestSettings(this).storeTestsConfig(testConfigDTOList);
    }

    /**
     * Picks the only provider automatically when the list has exactly one entry and the
     * show_single_country_and_provider resource is false, then saves all providers as
     * FCProviderList JSON. Each provider needs at least one channel, because the first channel
     * supplies its channel name and, during automatic selection, the channel type. providerList
     * must be non-null, since size() is called on it first.
     */
    public void storeProviders(Context context, List<FCProviderDTO> providerList) {
        List<FCProviderDTO> fcProviderDTOList = new ArrayList<>();

        // A list of two or more entries skips automatic selection, and so does an empty list. An
        // empty list still reaches the loop and stores a wrapper with an empty data list.
        if (providerList.size() == 1) {
            String providerId = providerList.get(0).getName();
            if (!context.getResources().getBoolean(R.bool.show_single_country_and_provider)) {
                new DiagnosticsSettingsAdapter(context).setProviderId(providerId);

                // If we have a single entry list store selected country, provider, and channel
                FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
                faultCheckSettings.setFaultCheckProviderCountry(providerList.get(0).getRegion());
                faultCheckSettings.setFaultCheckProviderName(providerList.get(0).getName());
                faultCheckSettings.setFaultCheckChannelType(providerList.get(0).getChannels().get(0).getType());
                faultCheckSettings.setIsTestSelectionEnabled(providerList.get(0).isTestSelectionEnabled());
            }
        }

        // Iterate over providers
        for (FCProviderDTO fcProviders : providerList) {
            // setChannelName changes the caller's own DTO objects; the new list holds those same
            // objects, not copies.
            String channelName = fcProviders.getChannels().get(0).getName();
            // Set the channelName property from the first channel
            fcProviders.setChannelName(channelName);
            fcProviderDTOList.add(fcProviders);
        }
        Gson gson = new Gson();

        FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);

        FCProviderList fcProviderList = new FCProviderList();
        fcProviderList.setData(fcProviderDTOList);

        String fcProviderListJson = gson.toJson(fcProviderList, FCProviderList.class);

        faultCheckSettings.setFaultCheckProviders(fcProviderListJson);
    }
}
