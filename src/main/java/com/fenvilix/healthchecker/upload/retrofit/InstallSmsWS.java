/*
 * Asks the server to share the download link with a phone number. The constructor fixes the server
 * URL from settings and a timeout of 60 in the service config. Each send wraps the number in a
 * request body and issues a PUT under the current tag code.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.upload.dto.PhoneNumber;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class InstallSmsWS {
        public static final String TAG = "InstallSmsWS";

        private final Context context;
        private final ShareLinkService service;
        private final SettingsAdapter settings;

    public InstallSmsWS(Context context) {
        this.context = context;

        settings = new SettingsAdapter(context);

        service = ServiceGenerator.createService(ShareLinkService.class,
                ServiceConfig.Create(context)
                        .endPoint(settings.getServerUrl())
                        .timeout(60));
    }


    /**
     * Returns an unexecuted call, so nothing is sent until the caller executes or enqueues it; the
     * tag code is read from settings here, at send time, not at construction.
     */
    public Call<String> send(String phoneNumber) {
        PhoneNumber request = new PhoneNumber();
        request.number = phoneNumber;

        return service.shareDownloadLink(settings.getTagCode(), request);
    }

    public interface ShareLinkService {
        @PUT("/api/v5/device/{tagCode}/shareDownloadLink")
        Call<String> shareDownloadLink(@Path("tagCode") String tagCode, @Body PhoneNumber phoneNumber);
    }
}
