/*
 * Uploads screen-test photos for a device and checks its upload limit against the diagnostics
 * server, and sends a photo to a separate neural-net service to check for display defects. The
 * constructor reads the journey id once and builds an HMAC-signed service with a JSON Accept
 * header. getLimitInfo replaces that service, so the field holds whichever service was built last.
 * Each method returns an unexecuted call for the caller to run.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.framework.imeigathering.ScreenData;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;
import com.fenvilix.healthchecker.upload.dto.LimitCheckInfo;
import com.fenvilix.healthchecker.upload.dto.NeuralNetResponse;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ScreenTestsWS {
    private ScreenTestService serviceSelfie;
    private final ISettings settings;
    private final Context context;

    /**
     * Read once at construction, so a journey set in settings later is not seen by this instance.
     */
    private final String journeyId;
    private final String tagCode;

    public ScreenTestsWS(Context context, final String tagCode) {
        this.context = context;
        this.settings = new DiagnosticsSettingsAdapter(context);
        this.journeyId = settings.getJourneyId();
        this.tagCode = tagCode;

        // The "/api/v5/diagnostics/" suffix on the base only matters for relative paths; the
        // upload paths start with "/", so they resolve from the host root and drop it.
        serviceSelfie = ServiceGenerator.createService(ScreenTestService.class,
                ServiceConfig.Create(context)
                        .endPoint(settings.getDiagnosticsUrl() + "/api/v5/diagnostics/")
                        .hmac(new DeviceKeys(context))
                        .header("Accept", "application/json")
                        .timeout(2 * 60));
    }


    public Call<LimitCheckInfo> getLimitInfo() {
        // Rebuilt with the bare diagnostics URL because the limit-check path is relative and would
        // otherwise be appended after the suffix above; overwriting the field leaves the absolute
        // upload paths unaffected.
        serviceSelfie = ServiceGenerator.createService(ScreenTestService.class,
                ServiceConfig.Create(context)
                        .endPoint(settings.getDiagnosticsUrl())
                        .hmac(new DeviceKeys(context))
                        .header("Accept", "application/json")
                        .timeout(2 * 60));

        return serviceSelfie.getLimitCheck(tagCode);
    }

    /**
     * The tagCode argument shadows the field, so uploads go under the caller's tag code, not the
     * one given to the constructor.
     */
    public Call<ImageInfo> uploadImage(final String tagCode, File file) {
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(file, MediaType.parse("image/*"));

        final MultipartBody.Part body = MultipartBody.Part.createFormData("image", "screen_test.jpg", requestFile);

        // A null or empty journey id selects the same POST without the journey_id query parameter.
        if (TextUtils.isEmpty(journeyId)) {
            return serviceSelfie.uploadImage2(tagCode, body);
        }

        return serviceSelfie.uploadImageForJourney(tagCode, body, journeyId);
    }

    public Call<NeuralNetResponse> uploadImageToNeuralNet(Activity screenTestsActivity, File file) {
        RequestBody requestFile = RequestBody.create(file, MediaType.parse("image/*"));
        final MultipartBody.Part body = MultipartBody.Part.createFormData("file", "screen_test.jpg", requestFile);
        ScreenData screenData = new ScreenData(screenTestsActivity, true);

        // Obstructed is always sent as "false"; width and height are sent as decimal strings, so a
        // width of 1080 becomes "1080".
        return serviceSelfie.uploadNeuralNetImage(body, "false", "" + screenData.getScreenWidth(),"" + screenData.getScreenHeight());
    }

    public interface ScreenTestService {
        @GET("api/v5/diagnostics/device/{tagcode}/screen/limitCheck")
        Call<LimitCheckInfo> getLimitCheck(@Path("tagcode") String tagcode);

        @Multipart
        @POST("/api/v5/diagnostics/device/{tagcode}/screen")
        Call<ImageInfo> uploadImage2(@Path("tagcode") String tagcode,
                                @Part MultipartBody.Part image);

        @Multipart
        @POST("/api/v5/diagnostics/device/{tagcode}/screen")
        Call<ImageInfo> uploadImageForJourney(@Path("tagcode") String tagcode,
                                     @Part MultipartBody.Part image,
                                     @Query("journey_id") String journeyId);

        /**
         * The full URL in the annotation overrides the configured endpoint, so this request goes
         * to the neural-net host; the query parameters below are appended after the fixed test_for
         * list.
         */
        @Multipart
        @POST("https://neural.example/api/v1/front?test_for=display-crack&test_for=display-black-ink-spots&test_for=display-purple-ink-stain&test_for=display-ghost-images&test_for=display-coloured-vertical-lines")
        Call<NeuralNetResponse> uploadNeuralNetImage(@Part MultipartBody.Part image,
                                                     @Query("obstructed") String obstructed,
                                                     @Query("screen_width") String screenWidth,
                                                     @Query("screen_height") String screenHeight);
    }
}
