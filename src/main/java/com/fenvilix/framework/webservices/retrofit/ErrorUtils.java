/*
 * Turns failed network calls into user-facing strings from app resources and parses server error
 * bodies. getErrorMessage handles thrown exceptions, getFailureMessage handles HTTP responses by
 * status code, and parseError reads the error body into an ErrorResponse, falling back to an empty
 * instance.
 */
package com.fenvilix.framework.webservices.retrofit;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilix.R;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import retrofit2.Response;

public class ErrorUtils {


    public static final String LOG_TAG = "ErrorUtils";

    public static String getNetworkErrorString(Context context){
        return context.getString(R.string.registration__network_problem_message);
    }

    public static String getErrorMessage(Context context, Throwable t){
        // Only a socket timeout gets its own text. Every other Throwable, including other
        // IOExceptions, maps to the network problem string.
        if(t instanceof SocketTimeoutException){
            return context.getString(R.string.common__network_timeout);
        }
        return context.getString(R.string.registration__network_problem_message);
    }

    public static String getGenericErrorString(Context context){
        return context.getString(R.string.registration__error);
    }

    public static String getFailureMessage(Context context, Response<?> response){
        // The default covers a null response and any status without a branch, for example 401 or
        // 502. Only 403 changes it, to common__pin_expired_alert_message, while 404 and 500 keep
        // the same text.
        String msg = context.getString(R.string.common__internal_server_error);


        if(response != null){
            if(response.code() == HttpURLConnection.HTTP_NOT_FOUND){
                msg = context.getString(R.string.common__internal_server_error);
            }
            else if(response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR){
                msg = context.getString(R.string.common__internal_server_error);
            }
            else if(response.code() == 403){
                msg = context.getString(R.string.common__pin_expired_alert_message);
            }
        }

        return msg;
    }

    public static ErrorResponse parseError(Response<?> response) {
        ErrorResponse error = new ErrorResponse();

        if(response != null && response.errorBody()!= null) {
            try {
                Gson gson = new Gson();

                // The error body stream can be read only once, so only the first parseError on a
                // given response can see the JSON.
                ErrorResponse parsed = gson.fromJson(response.errorBody().charStream(), ErrorResponse.class);
                if (parsed != null) {
                    error = parsed;
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, String.valueOf(e.getMessage()));
            }
        }

        return error;
    }

}
