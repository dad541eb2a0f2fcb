/*
 * Background job that sends diagnostic test results to the web service. Results come from the
 * Intent's ResultList extra when present, otherwise from TestResultProvider. When both the stored
 * settings and the live session manager hold a positive session id, the results update that
 * session. Otherwise they are uploaded as a new set, and the returned session id is stored in both
 * places. A SENDTESTRESULTS broadcast follows in every case, including when the request failed.
 */
package com.fenvilix.healthchecker.collection.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.webservices.TestResultUploadWS;
import com.fenvilix.healthchecker.webservices.dto.TestUploadResponseDTO;

import java.util.List;

public class ResultsIntentService extends JobIntentService {
    public static final String LOG_TAG = "ResultsIntentService";
    public static final int JOB_ID = 91240;

    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, ResultsIntentService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        TestResultProvider testResultProvider = new TestResultProvider(getApplicationContext());
        List<TestResult> results = null;
        if (intent.hasExtra("ResultList"))
            results = (List) intent.getSerializableExtra("ResultList");
        else
            results = testResultProvider.testResults();
        TestUploadResponseDTO response = null;
        TestResultUploadWS testResultUploadWS = new TestResultUploadWS(this);
        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(getApplicationContext());
        // Both ids must be positive. If either is zero or negative, a new session is created even
        // if the other one is set.
        if(settingsAdapter.getTestSessionId()>0 && DiagnosticsSession.get(getApplicationContext()).getTestSessionManager().getTestSessionId()>0){
            try {
                // The call runs synchronously because the job already runs off the main thread.
                // Any failure is only logged and leaves response null.
                response = testResultUploadWS.updateResults(settingsAdapter.getTestSessionId(), results).execute().body();
            } catch (Exception e) {
                Log.e(LOG_TAG,e.toString());
            }
        }
        else {
            try {
                response = testResultUploadWS.uploadAll(results).execute().body();
                // A null body, for example from an error response, leaves both stored session ids
                // unchanged.
                if (response != null) {
                    DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(getApplicationContext());
                    settings.setTestSessionId(response.getTestSessionId());
                    // The id is written to the persisted settings and to the in-memory session
                    // manager so that the next run's check above takes the update path.
                    DiagnosticsSession.get(getApplicationContext()).getTestSessionManager().setTestSessionId(response.getTestSessionId());
                }

            } catch (Exception e) {
                Log.e(LOG_TAG,e.toString());
            }
        }
        // Sent even when the upload failed or returned nothing, so listeners cannot take this
        // broadcast as a sign of success.
        final Intent sendTestResultsIntent = new Intent();
        sendTestResultsIntent.setAction("com.fenvilix.healthchecker.SENDTESTRESULTS");
        getApplicationContext().sendBroadcast(sendTestResultsIntent);
    }
}
