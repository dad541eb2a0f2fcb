/*
 * Decides whether the stored license pin is valid and records the result in SettingsAdapter. When
 * the BMP flag is set or no pin is stored, the key is marked invalid and no request is made.
 * Otherwise the pin goes to the subscription verification service, and the callback stores the
 * response JSON and the validity flag. The skip path and every received response raise
 * IVerifyLicenseEvent. Only a transport failure raises IFailEvent instead, and that path leaves
 * the validity flag unchanged.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Verify the License Pin
 */
public class VerifyLicense implements IEvent, Events.IBackgroundEvent {


    public static final String TAG = VerifyLicense.class.getName();
    public final Events events;
    public Context context;


    public VerifyLicense(Events events) {
        this.events = events;
    }


    @Override
    public void onEvent(Context context) {
        this.context = context.getApplicationContext();

        String pin = new SettingsAdapter(this.context).getLicensePin();
        final SettingsAdapter clientSettings = new SettingsAdapter(this.context);


        //check if license Pin is required
        if (clientSettings.isBMPEnabled() || TextUtils.isEmpty(pin)) {
            events.raiseEvent(IVerifyLicenseEvent.class);
            clientSettings.setIsLicenceKeyValid(false);
        } else {
            SubscriptionCodeVerifyService subscriptionCodeVerifyService = new SubscriptionCodeVerifyService(this.context);

            subscriptionCodeVerifyService.verifySubscriptionCode(pin).enqueue(new Callback<SubscriptionCodeDTO>() {

                @Override
                public void onResponse(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Response<SubscriptionCodeDTO> response) {

                    // Only HTTP 200 counts as success; any other 2xx code is treated like an error
                    // response, marking the key invalid and storing no JSON.
                    if (response.isSuccessful() && response.code() == 200) {

                        // The whole response body is turned into JSON with Gson and saved before
                        // the pin is checked.
                        String json = new Gson().toJson(response.body());

                        clientSettings.setLicenceResponse(json);

                        // A 200 body counts as valid only when it carries a pin; a null pin marks
                        // the key invalid, but the JSON is still saved.
                        if (response.body().getPin() == null) {
                            clientSettings.setIsLicenceKeyValid(false);
                        } else {
                            clientSettings.setIsLicenceKeyValid(true);
                        }

                    } else {
                        clientSettings.setIsLicenceKeyValid(false);
                    }

                    events.raiseEvent(IVerifyLicenseEvent.class);
                }

                @Override
                public void onFailure(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Throwable t) {
                    String message = ErrorUtils.getErrorMessage(VerifyLicense.this.context, t);
                    events.raiseEvent(IFailEvent.class, message);
                }
            });

        }
    }


    public interface IVerifyLicenseEvent extends IEvent {

    }
}
