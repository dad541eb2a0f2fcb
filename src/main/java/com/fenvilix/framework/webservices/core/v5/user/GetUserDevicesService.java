/*
 * Reads a user's devices and can save them locally. get returns an unexecuted call signed with
 * UserKeys built from the context, with userToken in the {email} path segment. store enqueues that
 * call and passes a successful, non-null body to Core.addDevices.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.UserKeys;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetUserDevicesService {
    public Context context;

    public GetUserDevicesService(Context context) {
        this.context = context;
    }

    public Call<Set<DeviceDTO>> get(String userToken) {
        UserKeys keys = new UserKeys(this.context);
        GetUserDevicesWS webservice = ServiceGenerator.createService(this.context, keys, GetUserDevicesWS.class);
        return webservice.readUserDevices(userToken);
    }

    public void store(final String userToken) {
        Call<Set<DeviceDTO>> call = get(userToken);
        // The callback runs on Retrofit's default callback executor, which on Android is the main
        // thread, so addDevices runs there.
        call.enqueue(new Callback<Set<DeviceDTO>>() {
            @Override
            public void onResponse(@NotNull Call<Set<DeviceDTO>> call, @NotNull Response<Set<DeviceDTO>> response) {
                Set<DeviceDTO> devices = response.body();
                // A non-2xx status or a missing body leaves local data untouched.
                if (!response.isSuccessful() || devices == null) {
                    return;
                }
                assert devices != null;
                // context is read from the field when the response arrives, so reassigning it
                // after store changes which Context addDevices receives.
                new Core().addDevices(context, devices);
            }

            @Override
            public void onFailure(@NotNull Call<Set<DeviceDTO>> call, @NotNull Throwable t) {

            }
        });
    }

    public interface GetUserDevicesWS {
        @GET("/api/v5/user/{email}/readuserdevices")
        Call<Set<DeviceDTO>> readUserDevices(@Path(value = "email") String userToken);
    }
}
