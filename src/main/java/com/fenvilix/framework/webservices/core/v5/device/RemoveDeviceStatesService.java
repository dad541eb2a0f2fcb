/*
 * Deletes one recorded state of a device by building a DELETE path from the tag code, the state
 * name and that state's timestamp. The timestamp must be turned into a string before it can go
 * into the path, so delete formats it as UTC with millisecond precision.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.StateDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Path;

/**
 * Class implements a retrofit service
 */
public class RemoveDeviceStatesService {

    public interface RemoveDeviceStatesWS {
        /**
         * All three values are path segments, so the server identifies the entry from the state
         * name and the exact formatted time.
         */
        @DELETE("/api/v5/device/{tagCode}/state/{state}/{timestamp}")
        Call<Void> removeDeviceStates(@Path("tagCode") String tagcode, @Path("state") String state, @Path("timestamp") String timestamp);
    }


    public Context context;

    public RemoveDeviceStatesService(Context context) {
        this.context = context;
    }

    public Call<Void> delete(String tagCode, StateDTO stateObj) {

        RemoveDeviceStatesWS removeDeviceStatesWS = ServiceGenerator.createService(this.context, new DeviceKeys(this.context), RemoveDeviceStatesWS.class);

        // A null stateObj fails here with a NullPointerException before any request is built.
        String state = stateObj.getState();

        Date timestamp = stateObj.getTimeStamp();
        // The 'Z' is literal text, so the output is correct only because the formatter's zone is
        // forced to UTC on the next line; for example, epoch millisecond 0 becomes
        // 1970-01-01T00:00:00.000Z.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A local formatter is used because SimpleDateFormat is not thread-safe, and a null
        // timestamp makes format throw.
        String timestampString = sdf.format(timestamp);

        return removeDeviceStatesWS.removeDeviceStates(tagCode, state, timestampString);
    }



}
