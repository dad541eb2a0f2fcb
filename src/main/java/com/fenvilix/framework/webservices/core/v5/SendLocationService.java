/*
 * Upload job that PUTs a queued location to the device location endpoint and records the outcome
 * in local settings. Unlike the other services, it runs the request synchronously inside exec and
 * returns whether the upload succeeded, so it must run off the main thread. The tag code is read
 * from the Hub settings, not passed in.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.LocationDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class SendLocationService extends UploadWSBase<LocationDTO> {

    @Override
    public boolean exec(Context context, UploadItem uploadItem) {

        // getData comes from the base class and recovers the LocationDTO carried by the queued
        // item.
        LocationDTO locationData = getData(uploadItem);
        Call<Void> responseCall;
        try {
            responseCall = ServiceGenerator.createService(context, new DeviceKeys(context), SendLocationWS.class)
                    .sendLocation(Hub.getSettings(context).getTagCode(), locationData);
            // execute blocks until the server answers or an IOException is thrown.
            Response<Void> response = responseCall.execute();
            // These writes happen for any HTTP response, including error statuses: the sent flag
            // records the failure while the coordinates are still stored.
            SettingsAdapter adapter = new SettingsAdapter(context);
            adapter.setLocationSent(response.isSuccessful());
            // Latitude and longitude must be non-null, because a null would throw a
            // NullPointerException that the IOException handler does not catch.
            adapter.setLatitude(locationData.getLatitude().toString());
            adapter.setLongitude(locationData.getLongitude().toString());
            return response.isSuccessful();
        } catch (IOException e) {
            // On a network or I/O failure nothing is written to settings, and false is returned.
            return false;
        }
    }

    @Override
    public boolean wifiOnly() {
        return false;
    }

    public interface SendLocationWS {

        @PUT("/api/v5/device/{tagCode}/location")
        Call<Void> sendLocation(@Path("tagCode") String tagCode, @Body LocationDTO locationData);
    }
}
