/*
 * Re-links this install to an existing device record. It uses the record's tag code to request a
 * fresh access token and stores the returned key and secret. It then saves the tag code in the Hub
 * settings and copies the record's URL password into private preferences when one exists. Finally
 * it raises IDeviceReAttachedEvent carrying the same Device. Error responses raise IFailEvent with
 * the generic message, and failed calls raise it with a message built from the throwable.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.v5.device.RequestDeviceTokenService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReAttachDevice implements ITypeEvent<Device>, Events.IBackgroundEvent {
    
    public final Events events;
    public Context context;
    
    public ReAttachDevice(Events events) {
        this.events = events;
    }
    
    @Override
    public void onEvent(Context context, final Device myDevice) {
        this.context = context.getApplicationContext();
        
        final String tagcode = myDevice.tagCode;
        // An empty or null tag code returns without raising any event, so neither the success nor
        // the fail listeners are told.
        if (TextUtils.isEmpty(tagcode)) return;
        
        final ISettings settings = Hub.getSettings(this.context);
        // setup the task
        RequestDeviceTokenService service = new RequestDeviceTokenService(this.context);
        Call<AccessTokenDTO> call = service.get(tagcode);
        call.enqueue(new Callback<AccessTokenDTO>() {
            @Override
            public void onResponse(Call<AccessTokenDTO> call, Response<AccessTokenDTO> response) {
                if (!response.isSuccessful()) {
                    events.raiseEvent(IFailEvent.class, ErrorUtils.getGenericErrorString(ReAttachDevice.this.context));
                } else {
                    AccessTokenDTO accessTokenDto = response.body();
                    
                    // set hmac keys
                    KeysAdapter keysAdapter = new KeysAdapter(ReAttachDevice.this.context);
                    keysAdapter.setDeviceKey(accessTokenDto.getKey());
                    keysAdapter.setDeviceSecret(accessTokenDto.getSecret());
                    
                    // The tag code is stored only after the keys, and only on success, so a failed
                    // attempt leaves the previous tag code in place.
                    settings.setTagCode(tagcode);
                    
                    if (myDevice.getData() != null && !TextUtils.isEmpty(myDevice.getData().getUrlPassword())) {
                        // This local variable shadows the ISettings named settings inside the
                        // block. apply updates the preferences in memory at once and writes them
                        // to disk in the background.
                        SharedPreferences settings = ReAttachDevice.this.context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("urlPassword", myDevice.getData().getUrlPassword());
                        editor.apply();
                    }
                    
                    // The Device passed in is handed on unchanged, so listeners get the record
                    // that was re-attached.
                    events.raiseEvent(IDeviceReAttachedEvent.class, myDevice);
                }
            }
            
            @Override
            public void onFailure(Call<AccessTokenDTO> call, Throwable t) {
                String errorMsg = ErrorUtils.getErrorMessage(ReAttachDevice.this.context, t);
                events.raiseEvent(IFailEvent.class, errorMsg);
            }
        });
    }
    
    public interface IDeviceReAttachedEvent extends ITypeEvent<Device> {
    }
}
