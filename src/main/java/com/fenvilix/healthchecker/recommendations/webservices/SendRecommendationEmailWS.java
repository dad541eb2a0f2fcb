/*
 * Builds Retrofit calls that ask the server to email recommendations to an address, either for the
 * current fault-check journey or for this device's stored fault report. Each public method reads
 * its ids from settings at call time and creates a service from one of the two nested interfaces.
 * It returns the Call without running it, so the caller decides when to enqueue or execute it.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class SendRecommendationEmailWS
{
  public final Context context;

  public SendRecommendationEmailWS(Context context)
  {
    this.context = context;
  }

  /**
   * The journey id comes from FaultCheckSettings, and the service is created with the stored API
   * key. The request is a GET that carries both values as path segments.
   */
  public Call<ResponseBody> sendJourneyEmail(String email)
  {
    String apiKey = new SettingsAdapter(context).getApiKey();
    FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
    return ServiceGenerator.createService(context, SendEmailBmpWSInterface.class, apiKey)
            .sendEmail(faultCheckSettings.getFaultCheckJourneyId(), email);
  }

  public Call<ResponseBody> sendFaultReportEmail(String email)
  {
    // The stored report id is turned into text so it can fill the fault_report_id path segment.
    String faultReportId = String.valueOf(new FaultCheckSettings(context).getFaultReportId());

    SendEmailWSInterface webServiceInterface = ServiceGenerator.createService(context, new DeviceKeys(context), SendEmailWSInterface.class);
    // The email address travels in the path, so an empty string is passed as the POST body.
    return webServiceInterface.sendEmail(Hub.getSettings(context).getTagCode(), faultReportId, email, "");
  }

  public interface SendEmailBmpWSInterface
  {
    @GET("/api/asset/journey/{journey_ID}/recommendations/email/{email}")
    @Headers("content-type:application/json")
    Call<ResponseBody> sendEmail(@Path("journey_ID") String journeyID, @Path("email") String email);
  }

  public interface SendEmailWSInterface
  {
    @Headers("content-type:application/json")
    @POST("/api/v5/faultcheck/device/{tag_code}/report/{fault_report_id}/recommendations/mail/{email_address}")
    Call<ResponseBody> sendEmail(@Path("tag_code") String tagCode,
                                 @Path("fault_report_id") String faultReportID,
                                 @Path("email_address") String email,
                                 @Body String body);
  }
}
