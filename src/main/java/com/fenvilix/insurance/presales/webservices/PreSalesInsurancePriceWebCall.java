/*
 * Builds two pre-sales insurance price requests and returns each as an unexecuted Retrofit Call.
 * The journey price request reuses the service created once in the constructor with the stored API
 * key, and sends the device locale in its body. The tag-code lookup instead creates a new service
 * signed with device keys on every call, so it never uses insurancePriceWSInterface.
 */
package com.fenvilix.insurance.presales.webservices;

import android.content.Context;

import com.google.gson.JsonObject;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.insurance.presales.webservices.dto.InsurancePriceDTO;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class PreSalesInsurancePriceWebCall {
    public final Context context;
    public final InsurancePriceWSInterface insurancePriceWSInterface;

    public PreSalesInsurancePriceWebCall(Context context) {
        // Only the application context is kept for later calls, but the settings and service set
        // up in this constructor still use the context passed in.
        this.context = context.getApplicationContext();
        SettingsAdapter settings = new SettingsAdapter(context);
        this.insurancePriceWSInterface = ServiceGenerator.createService(context, InsurancePriceWSInterface.class, settings.getApiKey());
    }

    public interface InsurancePriceWSInterface {
        @GET("/api/v5/insurance/sales/device/{tagCode}/price")
        Call<InsurancePriceDTO> getStatus(@Path("tagCode") String tagCode);

        @POST("/api/asset/journey/{journey_ID}/price")
        Call<InsurancePriceDTO> getPrice(@Path("journey_ID") String journeyId, @Body JsonObject currency);
    }

    public Call<InsurancePriceDTO> getInsurancePrice(String tagCode) {
        // A new device-key service is built on every call here; the API-key service stored in the
        // field is not involved.
        InsurancePriceWSInterface service = ServiceGenerator.createService(context, new DeviceKeys(context), InsurancePriceWSInterface.class);
        return service.getStatus(tagCode);
    }

    public Call<InsurancePriceDTO> getInitialPriceBMP() {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        Locale locale = context.getResources().getConfiguration().locale;
        JsonObject language = new JsonObject();
        // For example, English with country GB gives "en_GB"; a locale with no country gives "en_"
        // because getCountry returns an empty string.
        language.addProperty("locale",
                locale.getLanguage().toLowerCase() + "_" + locale.getCountry());

        return insurancePriceWSInterface.getPrice(settingsAdapter.getJourneyId(), language);
    }
}
