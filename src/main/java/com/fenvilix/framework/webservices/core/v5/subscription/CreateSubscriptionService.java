/*
 * Builds a Retrofit call that creates a subscription for the device with the given tag code by
 * posting a CreateSubscriptionDTO, and yields the resulting settings as a SubscriptionSettingsDTO
 * once the call is executed.
 */
package com.fenvilix.framework.webservices.core.v5.subscription;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.subscription.CreateSubscriptionDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionSettingsDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class CreateSubscriptionService {

    public interface CreateSubscriptionWS {
        @POST("/api/v5/device/{tagCode}/createsubscription")
        Call<SubscriptionSettingsDTO> createSubscription(@Path("tagCode") String tagCode, @Body CreateSubscriptionDTO createSubscriptionDTO);
    }

    public Context context;

    public CreateSubscriptionService(Context context) {
        this.context = context;
    }

    /**
     * A new proxy is built on every call with DeviceKeys from the stored context, so the context
     * must be set before post is used; the tag code fills the {tagCode} path segment.
     */
    public Call<SubscriptionSettingsDTO> post(String tagCode, CreateSubscriptionDTO createSubscriptionDTO) {
        return ServiceGenerator.createService(context, new DeviceKeys(context), CreateSubscriptionWS.class).createSubscription(tagCode, createSubscriptionDTO);
    }
}
