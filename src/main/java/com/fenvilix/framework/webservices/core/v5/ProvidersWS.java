/*
 * Wraps one device-signed GET that lists the providers for a tag code. The list comes back as an
 * unexecuted Retrofit call, and Gson maps each array element to a ProviderDto.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit service class for getting the providers from the web service
 */
public class ProvidersWS {
    public final Context context;

    public ProvidersWS(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new DeviceKeys from the context and a new service proxy; nothing is
     * cached between calls.
     */
    public Call<List<ProviderDto>> providers(String tagCode) {
        DeviceKeys keys = new DeviceKeys(context);
        ProvidersService providersService = ServiceGenerator.createService(context, keys, ProvidersService.class);
        return providersService.getProviders(tagCode);
    }

    public interface ProvidersService {
        /**
         * The response is a JSON array, so Gson produces a List; a path segment named tag_code is
         * filled from tagCode.
         */
        @GET("/api/v5/tradein/device/{tag_code}/providers")
        Call<List<ProviderDto>> getProviders(@Path("tag_code") String tagCode);
    }
}
