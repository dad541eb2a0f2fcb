/*
 * Builds the two pre-sales eligibility requests and returns each as an unexecuted Retrofit Call.
 * requestValidity reads the stored condition questions through InsuranceTestManager and keeps only
 * the answered ones. It posts them for a device tag code and test result session, through a
 * service signed with device keys that uses a timeout of 60 and the stored server URL.
 * validatePriceBmp creates a separate API-key service on each call and asks the server to validate
 * the stored journey id.
 */
package com.fenvilix.insurance.presales.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.lease.webservices.dto.ConditionAssessment;
import com.fenvilix.healthchecker.webservices.dto.Question;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.presales.webservices.dto.EligibilityBmpDTO;
import com.fenvilix.insurance.presales.webservices.dto.EligibilityDTO;
import com.fenvilix.insurance.webservices.dto.TestStatusDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class PreSalesInsuranceValidityWebCall {

    public final Context context;
    public final InsuranceValidityInterface insuranceValidityInterface;

    public PreSalesInsuranceValidityWebCall(Context context) {
        SettingsAdapter settings = new SettingsAdapter(context);
        ServiceConfig config = ServiceConfig.Create(context)
                .hmac(new DeviceKeys(context))
                .timeout(60)
                .endPoint(settings.getServerUrl());
        insuranceValidityInterface = ServiceGenerator.createService(InsuranceValidityInterface.class, config);
        // The context is stored after the service is built. validatePriceBmp relies on it, while
        // requestValidity uses the context passed as its own argument.
        this.context = context;
    }

    public interface InsuranceValidityInterface {
        @POST("/api/v5/insurance/sales/device/{tag_code}/results/{test_result_session_id}/validate")
        Call<EligibilityDTO> getResponse(@Path("tag_code") String tagCode, @Path("test_result_session_id") String testResultSessionId, @Body TestStatusDTO testStatus);
    }

    /**
     * Not part of the device-key service above; validatePriceBmp creates it on each call with
     * API-key authorisation instead.
     */
    public interface ValidatePriceBmpInterface {
        @GET("/api/asset/journey/{journey_ID}/validate")
        Call<EligibilityBmpDTO> validatePrice(@Path("journey_ID") String journeyId);

    }

    public Call<EligibilityDTO> requestValidity(Context context, String tagCode, long testResultSessionId) {
        TestStatusDTO dto = new TestStatusDTO();
        InsuranceTestManager testManager = new InsuranceTestManager(context);

        List<ConditionAssessment> conditionAssessmentList = new ArrayList<>();
        for (Question question : testManager.getStoredQuestions()) {
            // Null questions and unanswered questions are skipped. An empty stored list, or one
            // with nothing answered, still sends an empty condition assessment list.
            if (question != null && question.getSelectedAnswer() != null) {
                ConditionAssessment conditionAssessment = new ConditionAssessment();
                conditionAssessment.setQuestion(question.getQuestionId());
                conditionAssessment.setAnswer(question.getSelectedAnswer().getAnswerValue());
                conditionAssessmentList.add(conditionAssessment);
            }
        }

        dto.setConditionAssessment(conditionAssessmentList);
        // The numeric session id goes into the path as its decimal string, so 42 becomes "42".
        return insuranceValidityInterface.getResponse(tagCode, String.valueOf(testResultSessionId), dto);
    }

    public Call<EligibilityBmpDTO> validatePriceBmp() {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        String apyKey = settingsAdapter.getApiKey();
        ValidatePriceBmpInterface service = ServiceGenerator.createService(context, ValidatePriceBmpInterface.class, apyKey);
        return service.validatePrice(settingsAdapter.getJourneyId());
    }

}
