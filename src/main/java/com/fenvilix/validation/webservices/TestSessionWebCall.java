/*
 * Sends a validation test session id to the backend for a tag code, or posts the answered cosmetic
 * questions for it. Both public methods first reconcile the session id between ClientSettings and
 * DiagnosticsSettingsAdapter. They then build an HMAC-signed Retrofit interface and return an
 * unexecuted Call keyed by tag code and session id. Under this reconciliation, the first call
 * copies the diagnostics id into ClientSettings, and later calls push that saved id back into the
 * diagnostics settings.
 */
package com.fenvilix.validation.webservices;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.lease.webservices.dto.ConditionAssessment;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.webservices.dto.Question;
import com.fenvilix.validation.devicehealth.ValidationTestManager;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.webservices.dto.ValidationStatusDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * A utility class for sending the testSession ID onto the service host.
 */
public class TestSessionWebCall {

    /**
     * Held as the application context so that a long-lived instance does not keep an Activity
     * alive.
     */
    public final Context context;


    public TestSessionWebCall(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * This method allows the caller to send the testSession ID to the service host.
     *
     * @param tagCode the tagCode the device is registered to
     */
    public Call<ValidationStatusDTO> sendSessionIDToServer(String tagCode) {

        final DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(this.context);
        // A value of -1 means no validation session id has been saved yet, so the current
        // diagnostics id is recorded. Otherwise the saved id overwrites the diagnostics id so both
        // stores agree. Example: saved -1 and diagnostics 42 makes both 42; saved 42 and
        // diagnostics 57 resets diagnostics to 42, and 42 is sent.
        if (ClientSettings.getValidationTestSessionId(context) == -1) {
            ClientSettings.setValidationTestSessionId(context, diagnosticsSettingsAdapter.getTestSessionId());
        } else {
            diagnosticsSettingsAdapter.setTestSessionId(ClientSettings.getValidationTestSessionId(context));
        }
        long sessionID = diagnosticsSettingsAdapter.getTestSessionId();
        // Unlike the other wrappers here, no server URL or timeout is passed; only the context and
        // device keys are given.
        TestSessionProviderInterface testSessionProviderInterface = ServiceGenerator.createService(context, new DeviceKeys(context), TestSessionProviderInterface.class);

        Log.d("SETTINGS-ADAP", "sendSessionIDToServer: " + sessionID);
        return testSessionProviderInterface.getResponse(tagCode, sessionID);
    }

    public Call<ValidationStatusDTO> postValidationCosmeticAnswers(String tagCode) {
        final DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(this.context);
        // Uses the same session id reconciliation as sendSessionIDToServer, so whichever method is
        // called first, both send the same id.
        if (ClientSettings.getValidationTestSessionId(context) == -1) {
            ClientSettings.setValidationTestSessionId(context, diagnosticsSettingsAdapter.getTestSessionId());
        } else {
            diagnosticsSettingsAdapter.setTestSessionId(ClientSettings.getValidationTestSessionId(context));
        }
        long sessionID = diagnosticsSettingsAdapter.getTestSessionId();


        TestSessionProviderInterface testSessionProviderInterface = ServiceGenerator.createService(context, new DeviceKeys(context), TestSessionProviderInterface.class);

        ValidationTestManager validationTestManager = new ValidationTestManager(context);
        List<Question> questions = validationTestManager.getStoredQuestions();
        List<ConditionAssessment> answers = new ArrayList<>();
        // Null entries are skipped as well, and an empty list is posted when nothing was answered.
        for (Question question : questions) {
            // Only answered questions are sent
            if (question != null && question.getSelectedAnswer() != null) {
                ConditionAssessment conditionAssessment = new ConditionAssessment();
                conditionAssessment.setQuestion(question.getQuestionId());
                conditionAssessment.setAnswer(question.getSelectedAnswer().getAnswerValue());
                answers.add(conditionAssessment);
            }
        }

        return testSessionProviderInterface.postValidation(tagCode, sessionID, answers);
    }

    public interface TestSessionProviderInterface {

        @GET(value = "/api/v5/validation/device/{tagCode}/results/{testsession}/validate")
        Call<ValidationStatusDTO> getResponse(@Path("tagCode") String tagCode,
                                              @Path("testsession") long sessionID);

        @POST(value = "/api/v5/validation/device/{tagCode}/results/{testsession}/validation")
        Call<ValidationStatusDTO> postValidation(@Path("tagCode") String tagCode,
                                                 @Path("testsession") long sessionID,
                                                 @Body List<ConditionAssessment> answers);

    }

}
