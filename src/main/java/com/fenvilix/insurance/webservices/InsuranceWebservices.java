/*
 * Groups two insurance-related requests: pushing the device's identifiers to the server, and
 * reporting the last test session for an insurance tag. Each method builds its service or helper
 * object fresh and returns the Call unexecuted.
 */
package com.fenvilix.insurance.webservices;

import android.content.Context;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceService;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.webservices.dto.InsuranceStatusDTO;

import retrofit2.Call;

public class InsuranceWebservices {

    public InsuranceWebservices() {
    }

    /**
     * The DTO's IMEI, IMEI2, MEID and serial come from the device itself and the phone number from
     * ClientSettings. The imei argument is used only as the key passed to put.
     */
    public Call<Void> updateDevice(Context context, String imei) {
        DeviceDTO deviceDTO = new DeviceDTO();
        deviceDTO.setIMEI(DeviceUtils.getDeviceIMEI(context));
        deviceDTO.setIMEI2(DeviceUtils.getDeviceIMEI2(context));
        deviceDTO.setMEID(DeviceUtils.getDeviceMEID(context));
        deviceDTO.setSerialNum(DeviceUtils.getDeviceSerial(context));
        deviceDTO.setPhoneNumber(ClientSettings.getPhoneNumber(context));

        UpdateDeviceService updateService = new UpdateDeviceService(context);
        return updateService.put(imei, deviceDTO);
    }

    public Call<InsuranceStatusDTO> sendLastTestSession(Context context, String insuranceTagCode, long testSessionId, String pin) {

        // The numeric session id is sent as text, so 123 becomes "123". A new TestSessionWebcall
        // is built on each call.
        return new TestSessionWebcall(context).sendSessionIDToServer(insuranceTagCode, String.valueOf(testSessionId), pin);

    }
}
