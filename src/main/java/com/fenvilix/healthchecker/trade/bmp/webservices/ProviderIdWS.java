/*
 * Builds a Retrofit GET that checks a provider id against the trade-in client endpoint. It uses a
 * service created from the context and its DeviceKeys, and returns the call without running it.
 */
package com.fenvilix.healthchecker.trade.bmp.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.webservices.dto.ProviderIdValidDto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public class ProviderIdWS {
    public Context context;

    public ProviderIdWS (Context context) {
        this.context = context;
    }

    public Call<ProviderIdValidDto> verifyProviderId(String apiKey, String pid) {
        Context theContext = context;
        ProviderIdService service = ServiceGenerator.createService(theContext, new DeviceKeys(theContext), ProviderIdService.class);
        // The first argument, named apiKey here, fills the {tag_code} path segment and pid fills
        // {pid}, so the path becomes /api/v5/tradein/client/<apiKey>/verify/<pid>.
        return service.verifyPID(apiKey, pid);
    }

    public interface ProviderIdService {
        @Headers("content-type:application/json")
        @GET("/api/v5/tradein/client/{tag_code}/verify/{pid}")
        Call<ProviderIdValidDto> verifyPID(@Path("tag_code") String tag_code, @Path("pid") String pid);
    }
}
