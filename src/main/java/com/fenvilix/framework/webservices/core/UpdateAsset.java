/*
 * Handles a background event by asking SubscriptionCodeVerifyService to update the asset ID. The
 * call is sent asynchronously with Retrofit's enqueue, so onEvent returns before any answer
 * arrives. On a successful response with a body, the callback stores the returned identifier in
 * SettingsAdapter and then raises IBlanccoUpdateAssetEvent through the Events instance given to
 * the constructor. Network or conversion failures are only logged.
 */
package com.fenvilix.framework.webservices.core;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateAsset implements IEvent, Events.IBackgroundEvent {

    public static final String TAG = UpdateAsset.class.getCanonicalName();

    /**
     * Hub used to announce a completed update. The caller supplies it, and the callback uses it
     * after onEvent has returned.
     */
    public final Events events;

    public UpdateAsset(final Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(final Context context) {
        Log.d(TAG, "onEvent()");
        // Created before the request so that the callback can capture it together with context.
        final SettingsAdapter settings = new SettingsAdapter(context);

        new SubscriptionCodeVerifyService(context).updateAssetId()
                .enqueue(new Callback<SubscriptionCodeGlobalDTO>() {
                    @Override
                    public void onResponse(@NonNull Call<SubscriptionCodeGlobalDTO> call,
                            @NonNull Response<SubscriptionCodeGlobalDTO> response) {
                        // Non-2xx responses and empty bodies are ignored. Nothing is stored and
                        // no event is raised.
                        if (response.isSuccessful() && response.body() != null) {
                            Log.d(TAG, "/update-asset success");
                            // The identifier is stored exactly as returned, with no null or empty
                            // check.
                            final String blanccoAssetIdentifier = response.body().getBlancco_asset_id();
                            Log.d(TAG, "blanccoAssetIdentifier: " + blanccoAssetIdentifier);
                            // The value is saved before the event is raised, so listeners reacting
                            // to the event read the new identifier from settings.
                            settings.setBlanccoAssetId(blanccoAssetIdentifier);
                            events.raiseEvent(IBlanccoUpdateAssetEvent.class);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<SubscriptionCodeGlobalDTO> call,
                            @NonNull Throwable t) {
                        // Only failures reported through onFailure reach this log. Unsuccessful
                        // HTTP responses end silently in onResponse.
                        Log.e(TAG, "/update-asset onFailure: " + t.getMessage());
                        Log.e(TAG, ErrorUtils.getErrorMessage(context, t));
                    }
                });
    }

    /**
     * Marker interface with no members. Raising it by class tells listeners that a new asset
     * identifier was stored.
     */
    public interface IBlanccoUpdateAssetEvent extends IEvent {

    }
}
