/*
 * Builds the multipart POST that uploads a smartwatch image with its PIN and capture date for a
 * device tag. The service is generated once in the constructor from the stored server URL, with
 * device-key HMAC and a timeout of 30. uploadSmartWatchImage converts a SmartWatchImageRequestBody
 * into parts and returns the Call without running it.
 */
package com.fenvilix.insurance.warranty.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public class UploadSmartWatchImageWebcall {

    public interface SmartWatchImageInterface {
        /**
         * The quote inside the image part name adds a filename attribute to the
         * Content-Disposition header, so the upload arrives as a file named Image.jpg. The date
         * goes under the DateTaken name, not the field's own name.
         */
        @Multipart
        @POST("/api/v5/insurance/device/{tagCode}/smartwatch")
        Call<Void> getResponse(@Path("tagCode") String tagCode, @Part("Pin") RequestBody pin,
                               @Part("DateTaken") long dateTaken,
                               @Part("Image\"; filename=\"Image.jpg\" ") RequestBody file);
    }

    public SmartWatchImageInterface sendToInsuranceProviderInterface;

    public UploadSmartWatchImageWebcall(Context context) {
        String baseURL = new SettingsAdapter(context).getServerUrl();

        sendToInsuranceProviderInterface = ServiceGenerator.createService(
                SmartWatchImageInterface.class,
                ServiceConfig.Create(context).hmac(new DeviceKeys(context)).timeout(30).endPoint(baseURL));

    }

    public Call<Void> uploadSmartWatchImage(String tagCode, SmartWatchImageRequestBody smartWatchImageRequestBody) {
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("image/*"),
                        smartWatchImageRequestBody.getSmartwatchImage());


        return this.sendToInsuranceProviderInterface.getResponse(tagCode,
                RequestBody.create(
                        MediaType.parse("text"),
                        smartWatchImageRequestBody.getPin()),
                smartWatchImageRequestBody.getSmartWatchImageDate(),
                requestFile);
    }
}
