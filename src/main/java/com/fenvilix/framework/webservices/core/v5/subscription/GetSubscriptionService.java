/*
 * Fetches a subscription in one of two ways: by device tag code, through a device-scoped path
 * built with DeviceKeys from the context, or by subscription id, through a global path that uses
 * GlobalKeys and needs no context for its keys.
 */
package com.fenvilix.framework.webservices.core.v5.subscription;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetSubscriptionService {

    public interface GetSubscriptionWS {
        @GET("/api/v5/device/{tagCode}/subscription/")
        Call<SubscriptionDTO> getSubscriptionWithTagcode(@Path("tagCode") String tagCode);

        @GET("/api/v5/subscription/{SubscriptionId}")
        Call<SubscriptionDTO> getSubscription(@Path("SubscriptionId") String SubscriptionId);
    }

    public Context context;

    public GetSubscriptionService(Context context) {
        this.context = context;
    }

    /**
     * Looks the subscription up through the device's tag code, with keys derived from the stored
     * context.
     */
    public Call<SubscriptionDTO> getSub(String tagCode) {
        return ServiceGenerator.createService(context, new DeviceKeys(context), GetSubscriptionWS.class).getSubscriptionWithTagcode(tagCode);
    }

    /**
     * Looks a subscription up by its id; GlobalKeys is created without the context, unlike the
     * DeviceKeys used by getSub.
     */
    public Call<SubscriptionDTO> get(String SubscriptionId) {
        return ServiceGenerator.createService(context, new GlobalKeys(), GetSubscriptionWS.class).getSubscription(SubscriptionId);
    }
}
