/*
 * Builds a Retrofit PUT call that sends a DeviceDTO for a given tag code and parses the reply as a
 * DeviceAccessDTO. Unlike SendFaultReportWS, the caller supplies the tag code here. The Call is
 * returned unexecuted.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class UpdateDeviceService {

    private final Context context;

    public UpdateDeviceService(Context c) {
        context = c;
    }

    public Call<DeviceAccessDTO> put(String tagCode, DeviceDTO deviceDTO) {

        // A new service proxy signed with DeviceKeys is created on each call; nothing is cached
        // between calls.
        UpdateDeviceWS service = ServiceGenerator.createService(context, new DeviceKeys(context), UpdateDeviceWS.class);
        return service.updateDevice(tagCode, deviceDTO);

    }

    public interface UpdateDeviceWS {

        @PUT("/api/v5/device/{tagCode}")
        Call<DeviceAccessDTO> updateDevice(@Path("tagCode") String tagCode, @Body DeviceDTO deviceDTO);
    }
}
