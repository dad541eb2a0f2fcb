/*
 * Re-sends the device record for the tag code stored in RegSettings, using the stored nickname as
 * the device name. onEvent builds the DTO with RegisterUtils.createDto, sets only the tag code and
 * PUTs it asynchronously. On success the callback updates or stores the local DTO, saves its phone
 * number in RegSettings and raises IPhoneNoUpdatedEvent. On any error it raises IFailEvent. No
 * phone number is set here, so the number sent and saved is whatever createDto put in the DTO.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdatePhoneNumber implements IEvent, Events.IBackgroundEvent {

    public static final String TAG = UpdatePhoneNumber.class.getName();
    public final Events events;
    public Context context;


    public UpdatePhoneNumber(Events events) {
        this.events = events;
    }


    @Override
    public void onEvent(Context context) {

        // The application context is kept because the callback reads it after onEvent has
        // returned.
        this.context = context.getApplicationContext();

        RegSettings settings = new RegSettings(this.context);

        String tagCode = settings.getTagCode();

        /* create and send the device data */
        final DeviceDTO deviceDTO = RegisterUtils.createDto(this.context, settings.getDeviceNickName());

        deviceDTO.setTagCode(tagCode);
        UpdateDeviceService updateDeviceService = new UpdateDeviceService(this.context);


        updateDeviceService.put(tagCode, deviceDTO).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {

                // A non-2xx reply raises IFailEvent and returns before anything is stored locally.
                if (!response.isSuccessful()) {
                    String message = ErrorUtils.getFailureMessage(UpdatePhoneNumber.this.context, response);
                    events.raiseEvent(IFailEvent.class, message);
                    return;
                }

                // When updateStoredDto returns false, the DTO is saved with storeDto instead, so
                // one of the two calls runs on every success.
                if (!RegisterUtils.updateStoredDto(UpdatePhoneNumber.this.context, deviceDTO)) {
                    RegisterUtils.storeDto(UpdatePhoneNumber.this.context, deviceDTO);
                }

                // save on preferences
                RegSettings settings = RegSettings.get(UpdatePhoneNumber.this.context);
                settings.setDevicePhoneNo(deviceDTO.getPhoneNumber());

                events.raiseEvent(IPhoneNoUpdatedEvent.class);

            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                // Transport errors, such as no network, end here and raise the same IFailEvent as
                // a rejected request.
                String message = ErrorUtils.getErrorMessage(UpdatePhoneNumber.this.context, t);
                events.raiseEvent(IFailEvent.class, message);
            }
        });

    }


    public interface IPhoneNoUpdatedEvent extends IEvent {

    }
}
