/*
 * Singleton that sends a recommendation email through one of two requests and tells registered
 * observers how it went. sendEmail reads the BMP setting on each call: with BMP on it sends the
 * journey email, and otherwise the fault report email, both with the given subject. A 2xx reply
 * calls onSuccessSendEmail, a non-2xx reply passes its Response to onFailureSendEmail, and a
 * thrown error passes null there.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendationSendEmailManager extends ContextWrapper {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile RecommendationSendEmailManager instance;
    public final ArrayList<RecommendationSendEmailObserver> observers = new ArrayList<>();

    public interface RecommendationSendEmailObserver {
        void onSuccessSendEmail();
        void onFailureSendEmail(Response response);
    }

    public RecommendationSendEmailManager(Context context) {
        super(context);
    }

    public static RecommendationSendEmailManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RecommendationSendEmailManager.class) {
                if (instance == null) {
                    // Wraps the application context rather than the caller's context.
                    instance = new RecommendationSendEmailManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Removing an observer that is not registered does nothing.
     */
    public void removeObserver(RecommendationSendEmailObserver observer) {
        if (this.observers.contains(observer)) {
            this.observers.remove(observer);
        }
    }

    public void addObserver(RecommendationSendEmailObserver observer) {
        if (!this.observers.contains(observer)) {
            this.observers.add(observer);
        }
    }

    public void sendEmail(final String subject) {

        SettingsAdapter settings = new SettingsAdapter(this);
        boolean bmpEnabled =  settings.isBMPEnabled();

        if (bmpEnabled) {
            SendRecommendationEmailWS webService = new SendRecommendationEmailWS(this);
            webService.sendJourneyEmail(subject).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        notifySendEmailSuccess();
                    } else {
                        notifySendEmailFailure(response);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // No HTTP response exists for a thrown error, so observers must accept a null
                    // Response.
                    notifySendEmailFailure(null);
                }
            });
        } else {
            SendRecommendationEmailWS webService = new SendRecommendationEmailWS(this);
            webService.sendFaultReportEmail(subject).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        notifySendEmailSuccess();
                    } else {
                        notifySendEmailFailure(response);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    notifySendEmailFailure(null);
                }
            });
        }
    }

    public void notifySendEmailSuccess() {
        // A copy is iterated: an observer leaves its page here (goNext), which removes it.
        for (RecommendationSendEmailObserver observer : new ArrayList<>(this.observers))
            observer.onSuccessSendEmail();
    }

    /**
     * Unlike the success path, the live list is iterated here, so observers must not unregister
     * inside onFailureSendEmail.
     */
    public void notifySendEmailFailure(Response response) {
        for (RecommendationSendEmailObserver observer : this.observers)
            observer.onFailureSendEmail(response);
    }
}
