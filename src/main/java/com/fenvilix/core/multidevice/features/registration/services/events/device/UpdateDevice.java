/*
 * Sends an edited device name and optional phone number to the server for the device named by the
 * event's tag code. onEvent builds a fresh DTO with RegisterUtils.createDto, sets the phone number
 * and tag code on it, and PUTs it asynchronously. On success the callback updates or stores the
 * local copy of the DTO, saves its phone number in RegSettings and raises IDeviceUpdatedEvent. On
 * any error it raises IFailEvent with a message. Only the tag code, name and phone number of the
 * incoming device are read; its other fields are not copied.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Update the Device Name and the Phone number
 */
public class UpdateDevice implements ITypeEvent<DeviceDTO>, Events.IBackgroundEvent {


    public static final String TAG = UpdateDevice.class.getName();
    public final Events events;
    public Context context;

    public UpdateDevice(Events events) {
        this.events = events;
    }


    @Override
    public void onEvent(Context context, @NonNull DeviceDTO device) {


        // Without a tag code there is no device to address, so the event is dropped quietly and no
        // failure event is raised.
        if (TextUtils.isEmpty(device.getTagCode())) {
            return;
        }

        final String tagCode = device.getTagCode();

        // The application context is kept because the callback reads it after onEvent has
        // returned.
        this.context = context.getApplicationContext();

        /* create and send the device data */
        String deviceName = device.getName();

        String phoneNumber = "";
        if (!TextUtils.isEmpty(device.getPhoneNumber())) {
            phoneNumber = device.getPhoneNumber();
        }

        final DeviceDTO deviceDTO = RegisterUtils.createDto(this.context, deviceName);

        // When the event carries no phone number, the DTO keeps whatever number createDto gave it
        // instead of being cleared.
        if (!TextUtils.isEmpty(phoneNumber)) {
            deviceDTO.setPhoneNumber(phoneNumber);
        }

        deviceDTO.setTagCode(tagCode);
        UpdateDeviceService updateDeviceService = new UpdateDeviceService(this.context);

        updateDeviceService.put(tagCode, deviceDTO).enqueue(new Callback<Void>() {

            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                if (!response.isSuccessful()) {
                    String message = ErrorUtils.getFailureMessage(UpdateDevice.this.context, response);
                    events.raiseEvent(IFailEvent.class, message);
                    return;
                }

                // When updateStoredDto returns false, the DTO is saved with storeDto instead, so
                // exactly one of the two calls is made on success.
                if (!RegisterUtils.updateStoredDto(UpdateDevice.this.context, deviceDTO)) {
                    RegisterUtils.storeDto(UpdateDevice.this.context, deviceDTO);
                }

                // save on preferences
                RegSettings settings = RegSettings.get(UpdateDevice.this.context);
                // The number saved is the one actually sent: the event's number, or the one from
                // createDto when the event had none.
                settings.setDevicePhoneNo(deviceDTO.getPhoneNumber());

                events.raiseEvent(IDeviceUpdatedEvent.class);

            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                String message = ErrorUtils.getErrorMessage(UpdateDevice.this.context, t);
                events.raiseEvent(IFailEvent.class, message);
            }
        });

    }


    public interface IDeviceUpdatedEvent extends IEvent {

    }
}
