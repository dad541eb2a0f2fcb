/*
 * Fetches the customer settings for a brand, product and license. Each call builds a service keyed
 * with GlobalKeys, which need no context, unlike the device-keyed services, and returns an
 * unexecuted Retrofit call for the caller to run.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class CustomerSettingsService {
    public final Context context;

    public CustomerSettingsService(Context context) {
        this.context = context;
    }

    /**
     * The three arguments fill the path in the order brand, product, license, and each becomes one
     * URL-encoded segment.
     */
    public Call<CustomerSettingsDTO> get(String brandId, String productCode, String license) {
        GlobalKeys publicKeys = new GlobalKeys();
        CustomerSettingsWS service = ServiceGenerator.createService(context, publicKeys, CustomerSettingsWS.class);
        return service.customerSettings(brandId, productCode, license);
    }

    public interface CustomerSettingsWS {
        /**
         * For example, brand "b1", product "p2" and license "x" produce
         * /api/v5/customer/b1/settings/p2/x.
         */
        @GET("/api/v5/customer/{brandId}/settings/{productCode}/{license}")
        Call<CustomerSettingsDTO> customerSettings(@Path("brandId") String brandId, @Path("productCode") String productCode, @Path("license") String license);
    }
}
