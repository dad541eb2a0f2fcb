/*
 * Fetches the device's configuration from the server for the tag code held in Hub settings, then
 * applies it. onEvent starts an asynchronous GET and returns at once. The Retrofit callback either
 * raises IFailEvent with a message, or parses the body with ConfigParser, marks the device
 * activated, raises IActivationEvent on the Hub's own event bus and then raises
 * IConfigReceivedEvent on the bus passed to the constructor. The callback reads the context field,
 * which onEvent sets before the request starts.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.v5.device.GetDeviceSettingsService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReadDeviceConfig implements IEvent, Events.IBackgroundEvent {

    public static final String TAG = ReadDeviceConfig.class.getName();
    public final Events events;
    public Context context;


    public ReadDeviceConfig(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context context) {
        // The application context is kept because the callback reads it after onEvent has
        // returned.
        this.context = context.getApplicationContext();
        String tagCode = Hub.getSettings(this.context).getTagCode();

        GetDeviceSettingsService getDeviceSettingsService = new GetDeviceSettingsService(this.context);
        getDeviceSettingsService.get(tagCode).enqueue(new Callback<ConfigDTO>() {

            @Override
            public void onResponse(@NonNull Call<ConfigDTO> call, @NonNull Response<ConfigDTO> response) {

                // A non-2xx reply stops here with a failure event; nothing is parsed and the
                // activated flag is not touched.
                if (!response.isSuccessful()) {
                    String errorMessage = ErrorUtils.getFailureMessage(ReadDeviceConfig.this.context, response);
                    events.raiseEvent(IFailEvent.class, errorMessage);
                    return;
                }

                ConfigDTO configDTO = response.body();

                ConfigParser configParser = new ConfigParser(ReadDeviceConfig.this.context);
                configParser.parse(configDTO);
                // Activation is recorded only after the configuration has been parsed, and the two
                // events follow in this order.
                Hub.getSettings(ReadDeviceConfig.this.context).setActivated(true);
                Hub.getInstance(ReadDeviceConfig.this.context).events().raiseEvent(IActivationEvent.class);
                events.raiseEvent(IConfigReceivedEvent.class);
            }

            @Override
            public void onFailure(@NonNull Call<ConfigDTO> call, @NonNull Throwable t) {
                // String.valueOf turns a null localized message into the text "null", so the
                // logger is never handed null.
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                String errorMessage = ErrorUtils.getErrorMessage(ReadDeviceConfig.this.context, t);
                events.raiseEvent(IFailEvent.class, errorMessage);
            }

        });
    }

    public interface IConfigReceivedEvent extends IEvent {

    }
}
