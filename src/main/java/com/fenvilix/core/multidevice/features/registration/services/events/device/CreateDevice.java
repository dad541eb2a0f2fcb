/*
 * Registers this device with the server and stores the credentials and details it returns. The
 * create type passed to onEvent selects how RegisterUtils builds the device DTO. That DTO is
 * posted, and on success the returned tag code is written into the same DTO before it is stored.
 * Marketing name, asset id, colour options and the device key and secret are saved next, and only
 * then is IDeviceCreatedEvent raised. Error responses and failed calls raise IFailEvent with a
 * message ErrorUtils builds from the response or the throwable.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.ModelColourOption;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.device.CreateDeviceService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateDevice implements ITypeEvent<String>, Events.IBackgroundEvent {
    
    public static final String TAG = CreateDevice.class.getName();
    
    public final Events events;
    public Context context;
    
    public CreateDevice(Events events) {
        this.events = events;
    }
    
    @Override
    public void onEvent(Context context, String createType) {
        this.context = context.getApplicationContext();
        
        // Final so the callback can add the tag code to this same instance and then store it.
        final DeviceDTO device = RegisterUtils.createDto(this.context, createType);
        
        // Create Device
        CreateDeviceService service = new CreateDeviceService(this.context);
        Call<DeviceAccessDTO> call = service.post(device);
        call.enqueue(new Callback<DeviceAccessDTO>() {
            @Override
            public void onResponse(@NotNull Call<DeviceAccessDTO> call, @NotNull Response<DeviceAccessDTO> response) {
                if (!response.isSuccessful()) {
                    // The message is built from the error response itself rather than being a
                    // fixed generic string.
                    String errorMsg = ErrorUtils.getFailureMessage(CreateDevice.this.context, response);
                    events.raiseEvent(IFailEvent.class, errorMsg);
                    return;
                }
                
                DeviceAccessDTO deviceAccessDto = response.body();
                
                // Must run before storeDto below, otherwise the stored device would lack the tag
                // code the server assigned.
                device.setTagCode(deviceAccessDto.getTagCode());
                
                SettingsAdapter settingsAdapter = new SettingsAdapter(CreateDevice.this.context.getApplicationContext());
                settingsAdapter.setMarketingName(deviceAccessDto.getMarketingName());
                settingsAdapter.setBlanccoAssetId(deviceAccessDto.getBlanccoAssetId());
                // Store Device
                RegisterUtils.storeDto(CreateDevice.this.context, device);
                
                List<ModelColourOption> colourList = deviceAccessDto.getModelColourOptionList();
                // A null or empty list writes nothing, so any colour list stored earlier is left
                // as it was.
                if (null != colourList && !colourList.isEmpty()) {
                    Gson gson = new Gson();
                    // The TypeToken keeps the List<ModelColourOption> element type for Gson, which
                    // would otherwise see only the erased List class.
                    String json = gson.toJson(colourList, new TypeToken<List<ModelColourOption>>() {
                    }.getType());
                    settingsAdapter.setDeviceColourList(json);
                    
                }
                // Key and secret are saved before the created event so that the next steps find
                // them in the KeysAdapter.
                KeysAdapter keysAdapter = new KeysAdapter(CreateDevice.this.context);
                keysAdapter.setDeviceKey(deviceAccessDto.getAccessTokenDTO().getKey());
                keysAdapter.setDeviceSecret(deviceAccessDto.getAccessTokenDTO().getSecret());
                
                events.raiseEvent(IDeviceCreatedEvent.class);
            }
            
            @Override
            public void onFailure(@NotNull Call<DeviceAccessDTO> call, @NotNull Throwable t) {
                String errorStr = ErrorUtils.getErrorMessage(CreateDevice.this.context, t);
                // The same text is logged and sent with the fail event.
                Log.e(TAG, errorStr);
                events.raiseEvent(IFailEvent.class, errorStr);
            }
        });
    }
    
    public interface IDeviceCreatedEvent extends IEvent {
    }
}
