/*
 * Writes a list of SettingsDTO to a device's settings path with a PUT, signed with DeviceKeys. The
 * read side, GetDeviceSettingsService, returns a ConfigDTO from the same path, so the type sent
 * differs from the type read.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.SettingsDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Class used to reflect webservices and create a service
 */
public class UpdateDeviceSettingsService {

    public Context context;

    public UpdateDeviceSettingsService(Context context) {
        this.context = context;
    }

    public interface UpdateDeviceSettingsWS {
        @PUT("/api/v5/device/{tagCode}/settings")
        Call<Void> updateDevice(@Path("tagCode") String tagCode, @Body List<SettingsDTO> body);
    }

    public Call<Void> put(String tagCode, List<SettingsDTO> config) {
        // The config parameter becomes the JSON array body, and the returned Call must still be
        // executed or enqueued.
        return ServiceGenerator.createService(this.context, new DeviceKeys(this.context), UpdateDeviceSettingsWS.class).updateDevice(tagCode, config);
    }
}
