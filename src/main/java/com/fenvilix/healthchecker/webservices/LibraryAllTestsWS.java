/*
 * Fetches the list of test configurations for a device from the server. getLibraryTests builds an
 * HMAC-keyed Retrofit service from the stored Context and returns an unexecuted Call, so the
 * caller decides whether it runs synchronously or asynchronously.
 */
package com.fenvilix.healthchecker.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class LibraryAllTestsWS {
    final private Context context;

    public LibraryAllTestsWS(Context context) {
        this.context = context;
    }

    /**
     * A new service and DeviceKeys are created on every call; tagCode fills the {tag_code} path
     * segment.
     */
    public Call<List<TestConfigDTO>> getLibraryTests(String tagCode) {
        return ServiceGenerator.createService(context, new DeviceKeys(context), GetLibraryAllTestsService.class).getLibraryTests(tagCode);
    }

    public interface GetLibraryAllTestsService {
        @GET("/api/v5/library/device/{tag_code}/tests")
        Call<List<TestConfigDTO>> getLibraryTests(@Path("tag_code") String tagCode);
    }
}
