/*
 * Builds an unexecuted Retrofit call that lists the fault check providers for a device tag code,
 * using the DeviceKeys overload of ServiceGenerator.createService. The result is a list of the
 * same FCProviderDTO type that FaultCheckTestConfigManager.storeProviders persists.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Webservices call for list of fault check providers
 */
public class ProvidersWS {

    private final Context context;

    public ProvidersWS(Context context) {
        this.context = context;
    }

    public interface FaultCheckProvidersService {
        @GET("/api/v5/faultcheck/device/{tag_code}/providers")
        Call<List<FCProviderDTO>> getFaultCheckProviders(
                @Path("tag_code") String tagCode);
    }

    /**
     * A new DeviceKeys and service are created on each call; for example, tag code AB12 requests
     * /api/v5/faultcheck/device/AB12/providers.
     */
    public Call<List<FCProviderDTO>> faultCheckProviders(String tagCode) {

        DeviceKeys deviceKeys = new DeviceKeys(context);

        FaultCheckProvidersService service = ServiceGenerator.createService(
                context, deviceKeys, FaultCheckProvidersService.class);

        return service.getFaultCheckProviders(tagCode);
    }
}
