/*
 * Sends a named command for a device and returns an unexecuted Retrofit call whose response Gson
 * maps to a PingResponseDTO. Requests are signed with DeviceKeys built from the stored context.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.PingResponseDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class SyncCommandService {
    public Context context;

    public SyncCommandService(Context context) {
        this.context = context;
    }

    /**
     * Despite the name post, the endpoint is an HTTP GET; the command goes in the URL, not a body.
     */
    public Call<PingResponseDTO> post(String tagCode, String command) {
        DeviceKeys keys = new DeviceKeys(context);
        SyncCommandWS syncCommandWS = ServiceGenerator.createService(context, keys, SyncCommandWS.class);
        return syncCommandWS.syncCommand(tagCode, command);
    }

    public interface SyncCommandWS {
        /**
         * command is a single URL-encoded segment, so a tag code "t1" and command "sync" give
         * /api/v5/device/t1/sync/command, while "a/b" would be sent as a%2Fb.
         */
        @GET("/api/v5/device/{tagCode}/{command}/command")
        Call<PingResponseDTO> syncCommand(
                @Path("tagCode") String tagCode,
                @Path("command") String command);

    }
}
