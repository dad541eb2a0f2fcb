/*
 * Holds two customer calls against the settings server, both on one HMAC-keyed Retrofit service
 * built in the constructor with a short timeout. One posts an e-mail address under the device's
 * tag code, and the other checks an external identifier for a journey. Neither call is executed
 * here.
 */
package com.fenvilix.healthchecker.webservices;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.webservices.dto.EmailDTO;
import com.fenvilix.healthchecker.webservices.dto.VerifyCustomerDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * ===============================================================================
 * (Class) VerifyCustomerWS
 * ===============================================================================
 * Documentation:
 * Web service calls that send the customer's e-mail address and verify
 * an external identifier against the server.
 * ===============================================================================
 */
public class VerifyCustomerWS {

	/**
	 * Built once in the constructor and shared by both methods, so the server URL is the one in
	 * settings at construction time.
	 */
	private final VerifyCustomerService verifyRegistrationCodeInterface;
	private final Context context;

	public VerifyCustomerWS(Context context) {
		ISettings adapter = new SettingsAdapter(context);
		this.context = context;
		String serverUrl = adapter.getServerUrl();

		DeviceKeys keys = new DeviceKeys(context);

		// An 8 timeout, shorter than the other services here, limits how long the verification
		// calls can wait.
		ServiceConfig config = ServiceConfig.Create(context).hmac(keys).timeout(8).endPoint(serverUrl);

		verifyRegistrationCodeInterface = ServiceGenerator.createService(VerifyCustomerService.class, config);
	}

	/**
	 * Wraps the address in an EmailDTO, and reads the tag code from a fresh SettingsAdapter at
	 * call time.
	 */
	public Call<Void> sendEmailAddress(String emailAddress) {
		EmailDTO emailDTO = new EmailDTO();
		emailDTO.setEmail(emailAddress);
		return verifyRegistrationCodeInterface.submitUserInformation(new SettingsAdapter(context).getTagCode(), emailDTO);
	}

	/**
	 * Both values are passed straight through: the identifier as a path segment and journeyId as a
	 * query parameter.
	 */
	public Call<VerifyCustomerDTO> verifyExternalIdentifier(String externalIdentifier, String journeyId) {
		return verifyRegistrationCodeInterface.verifyIdentifier(externalIdentifier, journeyId);
	}

	/**
	 * ===============================================================================
	 * (Interface) VerifyCustomerService
	 * ===============================================================================
	 * Documentation:
	 * This is a Retrofit interface, used to define the Headers Query and
	 * Body (if applicable), of the HTTP request for the particular
	 * WebServices endpoint.
	 * ===============================================================================
	 */
	public interface VerifyCustomerService {

		/**
		 * The tag code in the path decides which device the e-mail is stored against.
		 */
		@POST("/api/v5/infogathering/device/{tag_code}/user/information")
		Call<Void> submitUserInformation(@Path("tag_code") String tagCode, @Body EmailDTO emailDTO);

		/**
		 * The response body is mapped to VerifyCustomerDTO.
		 */
		@GET("/api/v5/infogathering/identifier/verify/{externalIdentifier}")
		Call<VerifyCustomerDTO> verifyIdentifier(@Path("externalIdentifier") String externalIdentifier, @Query("journey_id") String journeyId);
	}


}
