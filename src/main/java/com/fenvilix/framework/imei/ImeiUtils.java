/*
 * Sends the device's identifiers to the server and returns a Bundle that is filled in only when
 * the request's callback runs. With BMP enabled it asks the subscription service to update the
 * asset id. Otherwise it builds a DeviceDTO from the IMEIs, RAM, serial, MEID and the configured
 * gathering methods and PUTs it under the tag code. Both paths write success, plus error on
 * failure, into the same Bundle, so callers get it empty and must check later for the success key,
 * as ImeiResultFragment does with a timer.
 */
package com.fenvilix.framework.imei;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceService;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImeiUtils {

    public final String logTag = "imeiutils";

    /**
     * Returns at once; the Bundle has no keys until a callback writes them, so a caller that reads
     * it right away sees neither success nor error.
     */
    public Bundle updateDeviceIMEI(Context context) {
        final Bundle result = new Bundle();

        if (new SettingsAdapter(context).isBMPEnabled()) {
            SubscriptionCodeVerifyService ws = new SubscriptionCodeVerifyService(context);
            // Only the asset-id request is sent in this branch; no device details are gathered.
            ws.updateAssetId().enqueue(new Callback<SubscriptionCodeGlobalDTO>() {

                @Override
                public void onResponse(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Response<SubscriptionCodeGlobalDTO> response) {
                    if (!response.isSuccessful()) {
                        Log.e(logTag, "update device failed");

                        try {
                            result.putBoolean("success", false);
                            // The error is the HTTP status written as text, so a 500 response
                            // stores "500".
                            result.putString("error", response.code() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            result.putBoolean("success", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Throwable t) {
                    // This failure path also removes the shared progress overlay before recording
                    // the failure.
                    ProgressBar.remove();
                    // The stored error is a generic network message from ErrorUtils, not the
                    // throwable's own text.
                    String error = ErrorUtils.getNetworkErrorString(context);
                    try {
                        result.putBoolean("success", false);
                        result.putString("error", error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            String tagCode = Hub.getSettings(context).getTagCode();
            final DeviceDTO deviceDTO = new DeviceDTO();
            // Each identifier is set only when its getter returns non-empty text; otherwise that
            // DTO field is left unset.
            if (!TextUtils.isEmpty(DeviceUtils.getDeviceIMEI(context))) {
                deviceDTO.setIMEI(DeviceUtils.getDeviceIMEI(context));
            }
            if (!TextUtils.isEmpty(DeviceUtils.getDeviceIMEI2(context))) {
                deviceDTO.setIMEI2(DeviceUtils.getDeviceIMEI2(context));
            }
            if (!TextUtils.isEmpty(StorageUtils.getTotalRAM(context))) {
                deviceDTO.setRAM(StorageUtils.getTotalRAM(context));
            }
            if (!TextUtils.isEmpty(DeviceUtils.getDeviceSerial(context))) {
                deviceDTO.setSerialNum(DeviceUtils.getDeviceSerial(context));
            }
            if (!TextUtils.isEmpty(DeviceUtils.getDeviceMEID(context))) {
                deviceDTO.setMEID(DeviceUtils.getDeviceMEID(context));
            }

            // The gathering methods come from stored settings and are likewise sent only when
            // non-empty.
            String imeiGatheringMethod = new SettingsAdapter(context).getDeviceIdGatheringMethod();
            if (!TextUtils.isEmpty(imeiGatheringMethod)) {
                deviceDTO.setImeiGatheringMethod(imeiGatheringMethod);
            }
            String pinGatheringMethod = new SettingsAdapter(context).getPinGatheringMethod();

            if (!TextUtils.isEmpty(pinGatheringMethod)) {
                deviceDTO.setPinGatheringMethod(pinGatheringMethod);
            }

            // The tag code is set even when it is empty, and the same value addresses the PUT
            // request.
            deviceDTO.setTagCode(tagCode);

            UpdateDeviceService updateDeviceService = new UpdateDeviceService(context);
            // The PUT has a Void body, so only the HTTP status decides success.
            updateDeviceService.put(tagCode, deviceDTO).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                    if (!response.isSuccessful()) {
                        Log.e(logTag, "update device failed");

                        try {
                            result.putBoolean("success", false);
                            result.putString("error", response.code() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            result.putBoolean("success", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                    String error = ErrorUtils.getNetworkErrorString(context);
                    // Logs the throwable's message but stores the generic network error for the
                    // caller.
                    Log.e(logTag, "update device failed" + t.getLocalizedMessage());

                    try {
                        result.putBoolean("success", false);
                        result.putString("error", error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return result;
    }
}
