/*
 * Fetches the devices registered to a user's email from the devices service and stores them
 * through Core before letting registration continue. Any HTTP error raises IFailEvent with a
 * generic error string. A transport failure raises a message that ErrorUtils builds from the
 * throwable and logs it with its stack trace. On success the returned set is handed to
 * Core.addDevices and IContinueEvent is raised with no data.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.account;

import android.content.Context;
import android.util.Log;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.GetUserDevicesService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The event-handling class responsible for fetching the user's Devices and storing them.
 */
public class GetDevices implements ITypeEvent<UserDTO>, Events.IBackgroundEvent {

    public final static String TAG = GetDevices.class.getName();
    public final Events events;
    public Context context;

    public GetDevices(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context context, UserDTO userDTO) {

        // The application context is stored for the callbacks so the caller's context is not kept
        // alive.
        this.context = context.getApplicationContext();

        // Instantiate the Service, make the request, enqueue, and handle response
        new GetUserDevicesService(this.context).get(userDTO.getEmail()).enqueue(new Callback<Set<DeviceDTO>>() {
            @Override
            public void onResponse(@NotNull Call<Set<DeviceDTO>> call, @NotNull Response<Set<DeviceDTO>> response) {
                // No server error code is parsed here, unlike the account handlers, so every
                // non-2xx reply gets the same generic message.
                if (!response.isSuccessful()) {
                    events.raiseEvent(IFailEvent.class, ErrorUtils.getGenericErrorString(GetDevices.this.context));
                } else {
                    // The set is passed on as received; an empty set still stores nothing and lets
                    // registration continue.
                    Set<DeviceDTO> deviceDTO = response.body();

                    // Devices are stored before the continue event is raised, so the next step
                    // runs after they are saved.
                    new Core().addDevices(GetDevices.this.context, deviceDTO);

                    // Continue Registration
                    events.raiseEvent(IContinueEvent.class);
                }
            }

            @Override
            public void onFailure(@NotNull Call<Set<DeviceDTO>> call, @NotNull Throwable t) {
                // The failure event goes out before logging; Objects.toString writes "null" for a
                // missing message, and passing the throwable keeps the stack trace in the log.
                events.raiseEvent(IFailEvent.class, ErrorUtils.getErrorMessage(GetDevices.this.context, t));
                Log.e(TAG, Objects.toString(t.getLocalizedMessage()), t);
            }
        });

    }
}
