/*
 * Requests the default PIN for this app's brand. The brand id comes from a string resource, and
 * the service is keyed with GlobalKeys. The Retrofit call is returned unexecuted.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.framework.webservices.core.dto.DefaultPinDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class DefaultPinService {
    public final Context context;

    public DefaultPinService(Context context) {
        this.context = context;
    }

    public Call<DefaultPinDTO> get() {
        // The brand is fixed by the app's resources, so callers pass nothing.
        String brandId = context.getResources().getString(R.string.common__brand_id);
        GlobalKeys publicKeys = new GlobalKeys();
        DefaultPin dp = ServiceGenerator.createService(context, publicKeys, DefaultPin.class);
        return dp.getDefaultPin(brandId);
    }

    public interface DefaultPin {
        /**
         * This path has no leading slash, so Retrofit resolves it against the base URL's path
         * instead of the host root as the other endpoints here do.
         */
        @GET("api/v5/infogathering/customer/{brand_id}/pin/default")
        Call<DefaultPinDTO> getDefaultPin(@Path("brand_id") String brandId);
    }
}
