/*
 * Asks the subscription service to register this device as an asset in the background, saves the
 * asset id from the response body and raises IBlanccoAssetGotEvent. A non-2xx reply or a transport
 * failure raises IFailEvent with a message from ErrorUtils and stores nothing.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.bmpwebservices;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterAsset implements IEvent, Events.IBackgroundEvent {

    public final static String TAG = RegisterAsset.class.getName();

    public final Events events;

    public RegisterAsset(Events events) {
        this.events = events;
    }

    /**
     * Raised after the asset id has been saved, so listeners can read it from settings.
     */
    public interface IBlanccoAssetGotEvent extends IEvent {}

    @Override
    public void onEvent(Context context) {
        Log.d(TAG, "onEvent()");

        // Created before the call and captured by the callback, which writes the asset id into it
        // once the response arrives.
        SettingsAdapter settings = new SettingsAdapter(context);

        SubscriptionCodeVerifyService service = new SubscriptionCodeVerifyService(context);
        Call<SubscriptionCodeGlobalDTO> call = service.registerAssetId();
        // The caller's own context is captured by the callbacks here, whereas GetConfiguration and
        // ValidateLicenseKey switch to the application context first.
        call.enqueue(new Callback<SubscriptionCodeGlobalDTO>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionCodeGlobalDTO> call,
                                   @NonNull Response<SubscriptionCodeGlobalDTO> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "/register-asset success");
                    SubscriptionCodeGlobalDTO dto = response.body();
                    String blanccoAssetId = dto.getBlancco_asset_id();
                    Log.d(TAG, "blanccoAssetId: " + blanccoAssetId);
                    settings.setBlanccoAssetId(blanccoAssetId);
                    events.raiseEvent(IBlanccoAssetGotEvent.class);
                } else {
                    Log.d(TAG, "/register-asset failure");
                    // Non-2xx replies take their message from the response; onFailure builds it
                    // from the throwable instead.
                    String errorMessage = ErrorUtils.getFailureMessage(context, response);
                    events.raiseEvent(IFailEvent.class, errorMessage);
                }
            }

            @Override
            public void onFailure(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Throwable t) {
                Log.e(TAG, "/register-asset onFailure: " + t.getMessage());
                String errorMessage = ErrorUtils.getErrorMessage(context, t);
                Log.e(TAG, errorMessage);
                events.raiseEvent(IFailEvent.class, errorMessage);
            }
        });
    }
}
