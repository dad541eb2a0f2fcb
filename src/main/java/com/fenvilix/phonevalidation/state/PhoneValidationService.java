/*
 * Wraps a Retrofit interface for the two phone validation endpoints, created by ServiceGenerator
 * and signed with DeviceKeys for the given context. Each method returns an unstarted Call that the
 * caller must enqueue or execute.
 */
package com.fenvilix.phonevalidation.state;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.phonenumber.PhoneNumberDTO;
import com.fenvilix.framework.webservices.core.dto.phonenumber.VerificationCodeDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class PhoneValidationService {
	
	public ValidationWebservices service;

	public interface ValidationWebservices {

		/**
		 * The tag code fills the {tagCode} path segment, and the DTO is serialized as the request
		 * body. The Void result means only the HTTP status is used.
		 */
		@POST("/api/v5/device/{tagCode}/phoneNumber/validateAndroid")
		Call<Void> validateNumber(@Path("tagCode") String tagCode, @Body PhoneNumberDTO phoneNumber);

		@POST("/api/v5/device/{tagCode}/phoneNumber/verify")
		Call<Void> verifyCode(@Path("tagCode") String tagCode, @Body VerificationCodeDTO verificationCode);
	}

	public PhoneValidationService(Context context) {
		// A new Retrofit service is built every time this class is constructed.
		service = ServiceGenerator.createService(context.getApplicationContext(), new DeviceKeys(context), ValidationWebservices.class);
	}

	/**
	 * Validate Number
	 *  @param tagCode
	 * @param phoneNumber
	 */
	public Call<Void> validateNumber(String tagCode, PhoneNumberDTO phoneNumber) {
		// Only creates the call; nothing is sent until the call is enqueued.
		return service.validateNumber(tagCode, phoneNumber);
	}

	/**
	 *  Verify Code
	 * @param verificationCode
	 */
	public Call<Void> verifyCode(final String tagCode, final VerificationCodeDTO verificationCode) {
		return service.verifyCode(tagCode, verificationCode);
	}
}
