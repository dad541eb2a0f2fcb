/*
 * Creates the Retrofit call that fetches the fault check configuration for one device tag code,
 * using the DeviceKeys overload of ServiceGenerator.createService. The returned call is not yet
 * executed; FaultCodesWS.getFaultCheckConfig enqueues it.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultCheckConfigDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * Webservices call for the fault check configuration of a device
 */
public class FaultCheckConfigWS {

    private final Context context;

    public FaultCheckConfigWS(Context context) { this.context = context; }

    public interface ListFaultCodesService {
        @Headers("content-type:application/json")
        @GET("/api/v5/faultcheck/device/{tagCode}/config")
        Call<FaultCheckConfigDTO> faultCheckConfig(
                @Path("tagCode") String tagCode);
    }

    /**
     * tagCode fills the {tagCode} path segment, which Retrofit URL-encodes by default. A fresh
     * DeviceKeys and service are built for each call.
     */
    public Call<FaultCheckConfigDTO> getFaultCheckConfig(String tagCode) {

        DeviceKeys deviceKeys = new DeviceKeys(context);

        ListFaultCodesService service = ServiceGenerator.createService(
                context, deviceKeys, ListFaultCodesService.class);

        return service.faultCheckConfig(tagCode);

    }

}
