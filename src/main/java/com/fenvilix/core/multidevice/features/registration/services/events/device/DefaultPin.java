/*
 * Makes sure a licence PIN is available before registration moves on. When BMP is enabled or a PIN
 * is already stored, IDefaultPinEvent is raised straight away; otherwise a default PIN is
 * requested from the server. A 200 response with a PIN stores it and marks the licence key valid.
 * A missing PIN or any other response marks the key invalid, and IDefaultPinEvent is still raised
 * in both cases. Only a failed call raises IFailEvent.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.DefaultPinDTO;
import com.fenvilix.framework.webservices.core.v5.DefaultPinService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DefaultPin implements IEvent, Events.IBackgroundEvent {
    
    public static final String TAG = DefaultPin.class.getName();
    public final Events events;
    public Context context;
    
    public DefaultPin(Events events) {
        this.events = events;
    }
    
    @Override
    public void onEvent(Context context) {
        this.context = context.getApplicationContext();
        final SettingsAdapter clientSettings = new SettingsAdapter(this.context);
        String licensePin = clientSettings.getLicensePin();
        
        // Only fetch a default PIN when BMP is disabled and no licence PIN is stored
        if (clientSettings.isBMPEnabled() || !TextUtils.isEmpty(licensePin)) {
            events.raiseEvent(IDefaultPinEvent.class);
        } else {
            DefaultPinService service = new DefaultPinService(this.context);
            Call<DefaultPinDTO> call = service.get();
            call.enqueue(new Callback<DefaultPinDTO>() {
                @Override
                public void onResponse(@NotNull Call<DefaultPinDTO> call,
                        @NotNull Response<DefaultPinDTO> response) {
                    // isSuccessful accepts any 2xx code, and the extra check narrows it: a 204
                    // response, for example, falls to the else branch and marks the key invalid.
                    if (response.isSuccessful() && response.code() == 200) {
                        DefaultPinDTO defaultPinDto = response.body();
                        if (defaultPinDto.getDefaultPin() == null) {
                            // The stored licence PIN is not touched here, so it stays empty.
                            clientSettings.setIsLicenceKeyValid(false);
                        } else {
                            clientSettings.setLicensePin(defaultPinDto.getDefaultPin());
                            clientSettings.setIsLicenceKeyValid(true);
                        }
                    } else {
                        clientSettings.setIsLicenceKeyValid(false);
                    }
                    
                    // Raised for valid and invalid keys alike; the next step has to read the
                    // validity flag to tell them apart.
                    events.raiseEvent(IDefaultPinEvent.class);
                }
                
                @Override
                public void onFailure(@NotNull Call<DefaultPinDTO> call,
                        @NotNull Throwable t) {
                    String errorStr = ErrorUtils.getErrorMessage(DefaultPin.this.context, t);
                    events.raiseEvent(IFailEvent.class, errorStr);
                }
            });
        }
    }
    
    public interface IDefaultPinEvent extends IEvent {
    }
}
