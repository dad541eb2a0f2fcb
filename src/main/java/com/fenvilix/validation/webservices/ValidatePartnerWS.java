/*
 * Sends the answered validation questions to a partner-validation endpoint for the current
 * journey. getPartnerValidity loads the stored questions through ValidationTestManager and turns
 * the answered ones into BmpConditionAssessment entries. It wraps them in a BmpValidatePartnerDTO
 * and posts it with the journey id from settings. Instead of HMAC keys, the request carries
 * headers: an API key from app resources and the license pin from settings. getServiceConfig
 * builds these headers afresh on each call.
 */
package com.fenvilix.validation.webservices;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.session.bmp.BmpConditionAssessment;
import com.fenvilix.healthchecker.webservices.dto.Question;
import com.fenvilix.validation.devicehealth.ValidationTestManager;
import com.fenvilix.validation.webservices.dto.BmpValidatePartnerDTO;
import com.fenvilix.validation.webservices.dto.ValidatePartnerDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * API that validates the partner data.
 */
public class ValidatePartnerWS {
    public final Context context;

    public ValidatePartnerWS(@NonNull final Context context) {
        this.context = context;
    }

    public interface ValidatePartnerService {
        @POST("/api/asset/journey/{journey_id}/validate-partner")
        Call<ValidatePartnerDTO> validateWithPartner(@Path("journey_id") String journeyId,
                                                     @Body BmpValidatePartnerDTO bmpValidatePartnerDTO);
    }

    /**
     * Settings and resources are read anew on each call, so a changed journey id, pin or server
     * URL takes effect on the next request. The returned Call is not executed.
     */
    @NonNull
    public Call<ValidatePartnerDTO> getPartnerValidity() {

        ValidationTestManager validationTestManager = new ValidationTestManager(context);

        List<BmpConditionAssessment> answers = getBmpConditionAssessments(validationTestManager);
        BmpValidatePartnerDTO bmpValidatePartnerDTO = new BmpValidatePartnerDTO();
        bmpValidatePartnerDTO.setAnswers(answers);

        ServiceConfig serviceConfig = getServiceConfig();

        final SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        return ServiceGenerator.createService(ValidatePartnerService.class, serviceConfig).
                validateWithPartner(settingsAdapter.getJourneyId(), bmpValidatePartnerDTO);
    }

    /**
     * Static, so it needs no instance. Null questions and questions without a selected answer are
     * skipped, so the result may be empty but is never null.
     */
    @NonNull
    public static List<BmpConditionAssessment> getBmpConditionAssessments(ValidationTestManager validationTestManager) {
        List<Question> questions = validationTestManager.getStoredQuestions();

        List<BmpConditionAssessment> answers = new ArrayList<>();
        for (Question question : questions) {
            if (question != null && question.getSelectedAnswer() != null) {
                final BmpConditionAssessment bmpConditionAssessment = new BmpConditionAssessment();
                bmpConditionAssessment.setQuestionId(question.getQuestionId());
                bmpConditionAssessment.setAnswer(question.getSelectedAnswer().getAnswerValue());
                answers.add(bmpConditionAssessment);
            }
        }
        return answers;
    }

    /**
     * The timeout of 120 is far longer than the 8 used by the other endpoints here, and this
     * config sets no HMAC keys.
     */
    public final ServiceConfig getServiceConfig() {
        SettingsAdapter adapter = new SettingsAdapter(context);
        String serverUrl = adapter.getServerUrl();
        String key = context.getResources().getString(R.string.api_key);
        return ServiceConfig.Create(context)
                .header("Content-Type", "application/json")
                .header("x-bms-proxy-api-key", key)
                .header("license_key", adapter.getLicensePin())
                .endPoint(serverUrl)
                .timeout(120);
    }
}
