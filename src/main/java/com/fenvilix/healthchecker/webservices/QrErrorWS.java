/*
 * Uploads a list of camera parameter results to the QR-error endpoint. The device tag code is read
 * from Hub settings when the call is built rather than passed in, and the returned Call is not
 * executed here.
 */
package com.fenvilix.healthchecker.webservices;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.webservices.dto.CameraParamsDto;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class QrErrorWS {

	final private Context context;

	public QrErrorWS(Context context) {
		this.context = context;
	}
	
	public Call<ResponseBody> uploadCameraParams(List<CameraParamsDto> paramsList) {
		// The tag code is read at call time, so a tag code changed in settings applies to the next
		// upload.
		return ServiceGenerator.createService(context, new DeviceKeys(context), CameraParamsUploadService.class).uploadCameraParams(Hub.getSettings(context).getTagCode(), paramsList);
	}

    public interface CameraParamsUploadService {
        @POST("/api/v5/diagnostics/qr/error/device/{tag_code}/results")
        Call<ResponseBody> uploadCameraParams(@Path("tag_code") String device_id, @Body List<CameraParamsDto> camerasResults);
    }
}
