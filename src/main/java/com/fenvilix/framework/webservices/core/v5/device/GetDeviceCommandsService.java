/*
 * Fetches the list of pending commands for a device by tag code and signs the request with
 * DeviceKeys taken from the stored context. An empty list from the server comes back as an empty
 * List rather than as an error.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.CommandDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Gets command requests for device commands
 */
public class GetDeviceCommandsService {

    public interface DeviceCommandsWS {
        @GET("/api/v5/device/{tagCode}/commands")
        Call<List<CommandDTO>> getDeviceCommands(@Path("tagCode") String tagCodeLeader);
    }

    public Context context;

    public GetDeviceCommandsService(Context context) {
        this.context = context;
    }

    public Call<List<CommandDTO>> get(String tagCode) {
        // The proxy is created anew on every invocation, and the request goes out only when the
        // returned Call is run.
        return ServiceGenerator.createService(this.context, new DeviceKeys(this.context), DeviceCommandsWS.class).getDeviceCommands(tagCode);
    }
}
