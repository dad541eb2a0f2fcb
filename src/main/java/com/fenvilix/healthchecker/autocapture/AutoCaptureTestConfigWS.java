/*
 * Builds the Retrofit call that fetches the test configuration list for one device tag code. The
 * service is created by ServiceGenerator from the held context and a DeviceKeys instance. The
 * returned Call is not yet run, and the caller chooses whether to enqueue or execute it.
 */
package com.fenvilix.healthchecker.autocapture;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public class AutoCaptureTestConfigWS {
    public final Context context;

    public AutoCaptureTestConfigWS(Context context) {
        this.context = context;
    }

    public Call<List<TestConfigDTO>> getTestConfigCall(String tagCode) {
        // A fresh service and DeviceKeys are made on every call; nothing is cached between
        // requests.
        AutoCaptureConfigWSInterface autoCaptureConfigWSInterface = ServiceGenerator.createService(context, new DeviceKeys(context), AutoCaptureConfigWSInterface.class);
        return autoCaptureConfigWSInterface.getTestConfigInfo(tagCode);
    }

    public interface AutoCaptureConfigWSInterface {
        @Headers({
                "content-type:application/json"
        })
        @GET("/api/v5/autocapture/device/{tag_code}/tests")
        Call<List<TestConfigDTO>> getTestConfigInfo(@Path("tag_code") String tagCode);
    }
}
