package com.fenvilix.validation.webservices;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvilix.validation.webservices.dto.ValidationStatusDTO;

import retrofit2.Call;

/**
 * Holds no state. Each method builds a new TestSessionWebCall, so the session-id sync runs on
 * every call.
 */
public class ValidationWebservices {

    /**
     * Allows the application to manage the network request that pushes the last test sessionId onto the backend
     * service.
     *
     * @param context    the context the application is being run under.
     * @param globalName the tagCode device is registered under.
     */
    public Call<ValidationStatusDTO> sendLastTestSession(@NonNull Context context, @NonNull String globalName) {
        // The session id is synced between the two stores before the request is built, not when it
        // runs.
        return new TestSessionWebCall(context).sendSessionIDToServer(globalName);
    }

    /**
     * Allows the application to manage the network request that posts the answered cosmetic questions
     * for the current test session onto the backend service.
     *
     * @param context    the context the application is being run under.
     * @param globalName the tagCode device is registered under.
     */
    public Call<ValidationStatusDTO> postValidationCosmeticAnswers(@NonNull final Context context,
                                                                   @NonNull final String globalName) {
        // Posts only answered questions, under the same synced session id.
        return new TestSessionWebCall(context).postValidationCosmeticAnswers(globalName);
    }
}
