/*
 * Wraps two HMAC-signed GET endpoints: one verifies an external quote identifier and the other
 * fetches the default pin for a tag code. The constructor builds one ServiceConfig from the server
 * URL in settings, with device keys for signing and a timeout of 8. It then creates the Retrofit
 * interface once, and both public methods just return unexecuted Calls from it.
 */
package com.fenvilix.validation.webservices;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.validation.webservices.dto.DefaultPinDTO;
import com.fenvilix.validation.webservices.dto.ExternalIdentifierDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Check the target service to verify the information related to the external Identifier.
 */

public class ExternalIdentifierAPI {

    public final VerifyRegistrationCodeInterface verifyRegistrationCodeInterface;

    public interface VerifyRegistrationCodeInterface {
        /**
         * The quote id fills the {quote_id} path segment, and Retrofit URL-encodes it as a path
         * value.
         */
        @GET(value = "/api/v5/infogathering/identifier/verify/{quote_id}")
        Call<ExternalIdentifierDTO> getResponse(@Path("quote_id") String quoteId);

        @GET(value = "/api/v5/infogathering/device/{tagCode}/pin/default")
        Call<DefaultPinDTO> getDefaultPin(@Path("tagCode") String tagCode);
    }

    public ExternalIdentifierAPI(@NonNull Context context) {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        String serverUrl = settingsAdapter.getServerUrl();

        ServiceConfig config = ServiceConfig.Create(context)
                .hmac(new DeviceKeys(context))
                .timeout(8)
                .endPoint(serverUrl);

        // The server URL is captured at construction, so a URL changed later in settings needs a
        // new instance.
        verifyRegistrationCodeInterface = ServiceGenerator.createService(VerifyRegistrationCodeInterface.class, config);
    }

    public Call<ExternalIdentifierDTO> verifyExternalIdentifier(@NonNull String globalQuoteId) {
        return verifyRegistrationCodeInterface.getResponse(globalQuoteId);
    }

    public Call<DefaultPinDTO> getDefaultPin(@NonNull String tagCode) {
        return verifyRegistrationCodeInterface.getDefaultPin(tagCode);
    }
}
