/*
 * Links this device to the user's stored email address on the server. If RegSettings already
 * records the attach, it raises IDeviceAttachedToUserEvent at once without a network call;
 * otherwise it posts the email under the tag code from the Hub settings. A successful response or
 * a 301 both set the stored flag and raise the attached event. Any other status raises IFailEvent
 * with the generic message, and a failed call raises it with the network message.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.device.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.core.v5.device.SetDeviceUserService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachDeviceToUser implements IEvent, Events.IBackgroundEvent {
    
    public final Events events;
    public Context context;
    
    public AttachDeviceToUser(Events events) {
        this.events = events;
    }
    
    @Override
    public void onEvent(Context context) {
        this.context = context.getApplicationContext();
        final RegSettings settings = new RegSettings(this.context);
        
        // This flag makes reruns of the step skip the request once an earlier attach went through.
        if (settings.isDeviceUserSet()) {
            events.raiseEvent(IDeviceAttachedToUserEvent.class);
            return;
        }
        
        String emailAddress = settings.getEmail();
        
        SetDeviceUserDTO deviceUser = new SetDeviceUserDTO();
        deviceUser.setEmail(emailAddress);
        
        SetDeviceUserService service = new SetDeviceUserService(this.context);
        Call<Void> call = service.post(Hub.getSettings(this.context).getTagCode(), deviceUser);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                if (response.isSuccessful()) {
                    settings.setDeviceUserSet(true);
                    events.raiseEvent(IDeviceAttachedToUserEvent.class);
                } else if (response.code() == HttpURLConnection.HTTP_MOVED_PERM) {
                    settings.setDeviceUserSet(true);
                    events.raiseEvent(IDeviceAttachedToUserEvent.class);
                } else {
                    // The flag stays false here, so the next run of this step posts again.
                    events.raiseEvent(IFailEvent.class, ErrorUtils.getGenericErrorString(AttachDeviceToUser.this.context));
                }
            }
            
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                String errorStr = ErrorUtils.getNetworkErrorString(AttachDeviceToUser.this.context);
                events.raiseEvent(IFailEvent.class, errorStr);
            }
        });
    }
    
    public interface IDeviceAttachedToUserEvent extends IEvent {
    }
}
