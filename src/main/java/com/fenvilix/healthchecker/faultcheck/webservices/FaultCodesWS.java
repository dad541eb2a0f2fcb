/*
 * Fetches the fault check configuration by one of two routes and applies it to local settings:
 * consumeFaultCheckLicense reads it from the configuration nested in the license response, and
 * getFaultCheckConfig reads it from the device config endpoint. Both success paths save thresholds
 * and fault codes, flag a changed journey id, record the new journey id and set the isUsdkEnabled
 * flag from the first test. They store tests and providers only on the first retrieval, then raise
 * IFaultCodesReceivedEvent through the Hub. A non-successful HTTP status raises
 * IFaultCodesFailedEvent with a message from ErrorUtils; a network failure raises it only on the
 * config route.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckTestSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.bmp.dto.FCConsumeLicenseDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCFaultCodeDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultCheckConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.recommendations.state.RecommendationThresholdSharedPrefs;

import java.util.List;

import jaltaria.evaluation.LeasePrefs;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests the fault check configuration (fault codes, tests, providers, thresholds) and stores it.
 */
public class FaultCodesWS {

    private static final String TAG = "FaultCodesWS";
    private final Context context;

    public FaultCodesWS(Context context) {
        this.context = context;
    }

    /**
     * Gets the license call from ConsumeFeatureLicenseWS and handles the reply asynchronously; the
     * method returns before any setting changes.
     */
    public void consumeFaultCheckLicense() {
        // Created before enqueuing and captured by the callback, so every write in the success
        // path goes through this one settings object.
        final FaultCheckSettings fcSettings = new FaultCheckSettings(context);

        Call<FCConsumeLicenseDTO> call = new ConsumeFeatureLicenseWS(context).getConsumeFeatureLicense();

        call.enqueue(new Callback<FCConsumeLicenseDTO>() {
            @Override
            public void onFailure(@NotNull Call<FCConsumeLicenseDTO> call, @NotNull Throwable t) {
                // A network or conversion failure is only logged here. No failed event is raised,
                // so Hub listeners receive neither event for this request.
                Log.e(TAG, ErrorUtils.getErrorMessage(context, t));
            }

            @Override
            public void onResponse(@NotNull Call<FCConsumeLicenseDTO> call, @NotNull Response<FCConsumeLicenseDTO> response) {
                if (response.isSuccessful()) {

                    FCConsumeLicenseDTO ntfConfigDTO = response.body();

                    List<FCFaultCodeDTO> faultCodeDTOList = ntfConfigDTO.getNtfConfiguration().getFaultCodes();

                    RecommendationThresholdSharedPrefs prefs = new RecommendationThresholdSharedPrefs(context);
                    prefs.saveThresholds(ntfConfigDTO.getNtfConfiguration().getThresholds());

                    // Store in Settings
                    fcSettings.setFaultCodeList(faultCodeDTOList);

                    List<TestConfigDTO> testConfigDTOList = ntfConfigDTO.getNtfConfiguration().getTests();

                    // This comparison must run before the journey id is overwritten below;
                    // otherwise both ids would always be equal. The flag is set only when a
                    // journey id was stored and it differs ignoring case: stored "J1" against new
                    // "j1" leaves it unset, "J1" against "J2" sets it, and an empty stored id
                    // never sets it. Nothing here clears the flag.
                    if (!Hub.getSettings(context).getJourneyId().isEmpty() &&
                            !Hub.getSettings(context).getJourneyId().equalsIgnoreCase(ntfConfigDTO.getJourneyId())) {
                        fcSettings.setBoolean("journeyIdExpired", true);
                    }

                    // Store the journey ID in Settings
                    fcSettings.setFaultCheckJourneyId(ntfConfigDTO.getJourneyId());
                    // The id is written to both FaultCheckSettings and the Hub settings, so the
                    // next response is compared against it. GetReturnInfoWS.getFCReturnInfo reads
                    // the FaultCheckSettings copy.
                    Hub.getSettings(context).setJourneyId(ntfConfigDTO.getJourneyId());


                    // get(0) throws on an empty test list, and a null list throws as well. The
                    // catch then writes false to both stores, so the flag is written in every
                    // case. Only the first test's value counts.
                    try {
                        LeasePrefs.setBoolean(context, "isUsdkEnabled", testConfigDTOList.get(0).isUsdk());
                        fcSettings.setIsUsdkEnabled(testConfigDTOList.get(0).isUsdk());
                    } catch (Exception e) {
                        fcSettings.setIsUsdkEnabled(false);
                        LeasePrefs.setBoolean(context, "isUsdkEnabled", false);
                    }

                    // Only store configs if we have not stored selected config previously
                    if (!new FaultCheckTestSettings(context).hasTestConfigsRetrieved()) {
                        // storeConfigInformation sets the retrieved flag, so this block is skipped
                        // on later responses. Observers are notified and providers stored only on
                        // the first successful retrieval, and newer test lists are not saved.
                        FaultCheckTestConfigManager
                                .get(context.getApplicationContext())
                                .storeConfigInformation(testConfigDTOList);

                        // Call back the observers that have successfully updated.
                        FaultCheckTestConfigManager
                                .get(context.getApplicationContext())
                                .notifyObserversSuccess(testConfigDTOList);

                        // Store providers
                        FaultCheckTestConfigManager
                                .get(context.getApplicationContext())
                                .storeProviders(context, ntfConfigDTO.getNtfConfiguration().getProviders());
                    }

                    // Raise event to notify listener that codes have been received.
                    Hub.getInstance(context).events().raiseEvent(IFaultCodesReceivedEvent.class);

                } else {

                    // For a non-2xx status this logs the code, e.g. "response code: 404", then
                    // raises the failed event with the message that ErrorUtils builds from the
                    // response.
                    Log.e(TAG, "response code: " + response.code());

                    String errorMsg = ErrorUtils.getFailureMessage(context, response);

                    // Raise event to notify listener that the call failed
                    Hub.getInstance(context).events().raiseEvent(IFaultCodesFailedEvent.class, errorMsg);
                }
            }
        });
    }

    /**
     * Downloads the fault check configuration for this device's tag code and stores it.
     */
    public void getFaultCheckConfig() {
        String tagCode = Hub.getSettings(context).getTagCode();

        Call<FaultCheckConfigDTO> call = new FaultCheckConfigWS(context).getFaultCheckConfig(tagCode);

        call.enqueue(new Callback<FaultCheckConfigDTO>() {
            @Override
            public void onFailure(@NotNull Call<FaultCheckConfigDTO> call, @NotNull Throwable t) {
                // Unlike the license route, a network failure here also raises
                // IFaultCodesFailedEvent, carrying the same message that is logged.
                Log.e(TAG, ErrorUtils.getErrorMessage(context, t));
                Hub.getInstance(context).events().raiseEvent(IFaultCodesFailedEvent.class, ErrorUtils.getErrorMessage(context, t));
            }

            @Override
            public void onResponse(@NotNull Call<FaultCheckConfigDTO> call, @NotNull Response<FaultCheckConfigDTO> response) {
                if (response.isSuccessful()) {

                    FaultCheckConfigDTO faultCheckConfigDTO = response.body();

                    List<FCFaultCodeDTO> faultCodeDTOList = faultCheckConfigDTO.getFaultCodes();

                    // Store in Settings
                    FaultCheckSettings fcSettings = new FaultCheckSettings(context);
                    fcSettings.setFaultCodeList(faultCodeDTOList);

                    List<TestConfigDTO> testConfigDTOList = faultCheckConfigDTO.getTests();

                    FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);

                    RecommendationThresholdSharedPrefs prefs = new RecommendationThresholdSharedPrefs(context);
                    prefs.saveThresholds(faultCheckConfigDTO.getThresholds());

                    // As on the license route, this comparison must run before the new journey id
                    // is stored.
                    if (!Hub.getSettings(context).getJourneyId().isEmpty() &&
                            !Hub.getSettings(context).getJourneyId().equalsIgnoreCase(faultCheckConfigDTO.getJourneyId())) {
                        faultCheckSettings.setBoolean("journeyIdExpired", true);
                    }

                    // Store the journey ID in Settings
                    faultCheckSettings.setFaultCheckJourneyId(faultCheckConfigDTO.getJourneyId());
                    Hub.getSettings(context).setJourneyId(faultCheckConfigDTO.getJourneyId());

                    // Falls back to false in both stores when the test list is empty or null.
                    try {
                        LeasePrefs.setBoolean(context, "isUsdkEnabled", testConfigDTOList.get(0).isUsdk());
                        faultCheckSettings.setIsUsdkEnabled(testConfigDTOList.get(0).isUsdk());
                    } catch (Exception e) {
                        faultCheckSettings.setIsUsdkEnabled(false);
                        LeasePrefs.setBoolean(context, "isUsdkEnabled", false);
                    }

                    // Only store configs if we have not stored selected config previously
                    if (!new FaultCheckTestSettings(context).hasTestConfigsRetrieved()) {
                        // This uses the same hasTestConfigsRetrieved check as the license route,
                        // so tests, observer callbacks and providers are handled only while that
                        // flag is unset.
                        FaultCheckTestConfigManager
                                .get(context.getApplicationContext())
                                .storeConfigInformation(testConfigDTOList);

                        // Call back the observers that have successfully updated.
                        FaultCheckTestConfigManager
                                .get(context.getApplicationContext())
                                .notifyObserversSuccess(testConfigDTOList);

                        // Store providers
                        FaultCheckTestConfigManager
                                .get(context.getApplicationContext())
                                .storeProviders(context, faultCheckConfigDTO.getProviders());
                    }

                    // Raise event to notify listener that codes have been received.
                    Hub.getInstance(context).events().raiseEvent(IFaultCodesReceivedEvent.class);

                } else {

                    // A non-2xx reply is handled the same way as on the license route.
                    Log.e(TAG, "response code: " + response.code());

                    String errorMsg = ErrorUtils.getFailureMessage(context, response);

                    // Raise event to notify listener that the call failed
                    Hub.getInstance(context).events().raiseEvent(IFaultCodesFailedEvent.class, errorMsg);
                }
            }
        });
    }

    // Interface to listen for codes failed event
    public interface IFaultCodesFailedEvent extends ITypeEvent<String> { }

    // Interface to listen for codes received event
    public interface IFaultCodesReceivedEvent extends IEvent { }

}
