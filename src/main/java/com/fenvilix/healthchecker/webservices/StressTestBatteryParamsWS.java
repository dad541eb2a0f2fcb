/*
 * Asks a separate configuration server for battery stress-test parameters. batteryParams builds
 * the request DTO from the device's manufacturer, model, OS release, a fixed configuration label
 * and the saved device identifier, then POSTs it and expects the same DTO type back.
 */
package com.fenvilix.healthchecker.webservices;

import android.content.Context;
import android.os.Build;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.webservices.dto.StressTestBatteryParamsDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class StressTestBatteryParamsWS {

	private final Context context;

	public StressTestBatteryParamsWS(Context context) {
		this.context = context;
	}

	public Call<StressTestBatteryParamsDTO> batteryParams() {
		String serverUrl = "https://battery-config.example/prod/";
		// Uses its own endpoint and timeout instead of the settings server URL, and sends no HMAC
		// keys, unlike the other services here.
		ServiceConfig config = ServiceConfig.Create(context)
				.endPoint(serverUrl)
				.timeout(60);

        StressTestBatteryParamsDTO registrationCodeRequestBodyDto = new StressTestBatteryParamsDTO(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, "PartnerBatteryOct2022QA", DeviceUtils.getSavedDeviceIdentifier(context));
        return ServiceGenerator.createService(StressTestBatteryParamsService.class, config).getBatteryParams(registrationCodeRequestBodyDto);
    }

	public interface StressTestBatteryParamsService {
		/**
		 * Authenticates with a fixed API-key header instead of device keys.
		 */
		@Headers("x-api-key:YOUR_API_KEY")
		@POST("getConfigurations")
		Call<StressTestBatteryParamsDTO> getBatteryParams(@Body StressTestBatteryParamsDTO registrationCodeRequestBodyDto);
	}
}
