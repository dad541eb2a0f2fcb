/*
 * Application-wide hub for the recommendation web calls. Each fetch method builds a Retrofit call
 * through a web-service class and enqueues it, then routes the result through a static forward
 * method into a notify method that calls every registered observer. Non-2xx responses go to the
 * query's own failure callback with the raw Response. Any thrown error from any of the three
 * queries goes to the single onConnectivityFailure callback, with a message from ErrorUtils.
 * Observers register with addObserver before fetching and unregister with removeObserver, and the
 * observer list is the state shared between callers.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.recommendations.webservices.dto.BMPRecommendationDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationMaxOSVersionDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationThresholdDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendationManager extends ContextWrapper {

	/**
	 * Volatile so the double-checked locking in getInstance(Context) publishes a fully built
	 * instance.
	 */
	public static volatile RecommendationManager instance;
	/**
	 * Held in registration order and notified in that order; addObserver keeps out duplicates by
	 * equals.
	 */
	public final ArrayList<RecommendationObserver> observers = new ArrayList<>();
	
	/**
	 * Each query has a success callback and an HTTP-failure callback, while network or conversion
	 * errors from all three queries share onConnectivityFailure.
	 */
	public interface RecommendationObserver {

        void onSuccessRecommendationQuery(List<RecommendationDTO> response);
        void onFailureRecommendationQuery(Response response);

        void onSuccessMaxOSQuery(RecommendationMaxOSVersionDTO response);
        void onFailureMaxOSQuery(Response response);

        void onSuccessThresholdQuery(List<RecommendationThresholdDTO> response);
        void onFailureThresholdQuery(Response response);

        void onConnectivityFailure(String errorMessage);
	}
	
	public RecommendationManager(Context context) {
		super(context);
	}

	/**
	 * Wraps the context given on the first call; later calls return the same instance and ignore
	 * their context.
	 */
	public static RecommendationManager getInstance(Context context) {
		if(instance == null)
		{
			synchronized (RecommendationManager.class) {
				if (instance == null) {
					instance = new RecommendationManager(context);
				}
				
			}	
		}
		
		return instance;		
	}
	
	/**
	 * Returns null until getInstance(Context) has run at least once.
	 */
	public static RecommendationManager getInstance() {		
		return instance;
	}
	
	public void removeObserver(RecommendationObserver observer) {		
		this.observers.remove(observer);
	}
	
	public void addObserver(RecommendationObserver observer) {
		if (! this.observers.contains(observer))
			this.observers.add(observer);
	}
	
	/**
	 * This and the other notify methods loop over the live list, so an observer must not add or
	 * remove observers from inside a callback, or the loop throws ConcurrentModificationException.
	 */
	public final void notifySuccessfulRecommendationQuery(List<RecommendationDTO> recommendations){
		for (RecommendationObserver observer : this.observers)
			observer.onSuccessRecommendationQuery(recommendations);
	}

	public final void notifyFailureRecommendationQuery(Response response){
		for (RecommendationObserver observer : this.observers)
			observer.onFailureRecommendationQuery(response);
	}

    public final void notifySuccessfulMaxOSQuery(RecommendationMaxOSVersionDTO maxOSVersionDTO){
        for (RecommendationObserver observer : this.observers)
            observer.onSuccessMaxOSQuery(maxOSVersionDTO);
    }

    public final void notifyFailureMaxOSQuery(Response response){
        for (RecommendationObserver observer : this.observers)
            observer.onFailureMaxOSQuery(response);
    }

    public final void notifySuccessfulThresholdQuery(List<RecommendationThresholdDTO> thresholdOSVersionDTO){
        for (RecommendationObserver observer : this.observers)
            observer.onSuccessThresholdQuery(thresholdOSVersionDTO);
    }

    public final void notifyFailureThresholdQuery(Response response){
        for (RecommendationObserver observer : this.observers)
            observer.onFailureThresholdQuery(response);
    }

    public final void notifyConnectFailure(String error){
		for (RecommendationObserver observer : this.observers)
			observer.onConnectivityFailure(error);
	}

    /**
     * Asynchronous: returns at once, and observers hear the outcome through onSuccessMaxOSQuery,
     * onFailureMaxOSQuery or onConnectivityFailure.
     */
    public void fetchMaxOSVersion(String deviceTagId) {

        RecommendationMaxOSVersionWS webService = new RecommendationMaxOSVersionWS(this);
        webService.buildMaxOSVersionCall(deviceTagId).enqueue(new Callback<RecommendationMaxOSVersionDTO>() {
            @Override
            public void onResponse(@NonNull Call<RecommendationMaxOSVersionDTO> call, @NonNull Response<RecommendationMaxOSVersionDTO> response) {

                if (response.isSuccessful()) {
                    // A successful response may still have a null body, which is forwarded
                    // unchanged.
                    RecommendationMaxOSVersionDTO recommendations = response.body();
                    forwardSuccessfulMaxOSQuery(RecommendationManager.this, recommendations);

                } else {
                    forwardFailureMaxOSQuery(RecommendationManager.this, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<RecommendationMaxOSVersionDTO> call, @NonNull Throwable error) {
                // The error text is resolved with the singleton as context, not with
                // RecommendationManager.this.
                String errorMessage = ErrorUtils.getErrorMessage(RecommendationManager.getInstance(), error);
                forwardConnectifyFailure(RecommendationManager.this, errorMessage);
            }
        });
    }

    /**
     * The tag passed here becomes the brand_id path segment of the customer thresholds request.
     */
    public void fetchThresholds(String deviceTagId) {

        RecommendationThresholdsWS webService = new RecommendationThresholdsWS(this);
        webService.buildThresholdsCall(deviceTagId).enqueue(new Callback<List<RecommendationThresholdDTO>>() {
            @Override
            public void onResponse(@NonNull Call<List<RecommendationThresholdDTO>> call, @NonNull Response<List<RecommendationThresholdDTO>> response) {

                if (response.isSuccessful()) {
                    List<RecommendationThresholdDTO> recommendations = response.body();
                    forwardSuccessThresholdQuery(RecommendationManager.this, recommendations);

                } else {
                    forwardFailureThresholdQuery(RecommendationManager.this, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<RecommendationThresholdDTO>> call, @NonNull Throwable error) {
                String errorMessage = ErrorUtils.getErrorMessage(RecommendationManager.getInstance(), error);
                forwardConnectifyFailure(RecommendationManager.this, errorMessage);
            }
        });
    }

    /**
     * The BMP setting picks the endpoint. With BMP on, tagID and timeSince are not used and the
     * journey recommendations are fetched; otherwise the device report endpoint gets both.
     */
    public void fetchRecommendations(final String tagID, long timeSince) {

        SettingsAdapter settings = new SettingsAdapter(this.getApplicationContext());
        boolean bmpEnabled =  settings.isBMPEnabled();

        if (bmpEnabled) {
            RecommendationsWS webService = new RecommendationsWS(this);
            webService.buildBmpRecommendationsCall().enqueue(new Callback<BMPRecommendationDTO>() {
                @Override
                public void onResponse(@NonNull Call<BMPRecommendationDTO> call, @NonNull Response<BMPRecommendationDTO> response) {
                    if (response.isSuccessful()) {
                        BMPRecommendationDTO recommendations = response.body();
                        // On the BMP path a null body becomes an empty list, so observers never
                        // get null there; the other path forwards the body as is.
                        forwardSuccessfulRecommendationQuery(RecommendationManager.this, recommendations != null ? recommendations.getRecommendations() : new ArrayList<>());
                    } else {
                        forwardFailureRecommendationQuery(RecommendationManager.this, response);
                    }
                }
                @Override
                public void onFailure(@NonNull Call<BMPRecommendationDTO> call, @NonNull Throwable error) {
                    String errorMessage = ErrorUtils.getErrorMessage(RecommendationManager.getInstance(), error);
                    forwardConnectifyFailure(RecommendationManager.this, errorMessage);
                }
            });
        } else {
            RecommendationsWS webService = new RecommendationsWS(this);
            webService.buildRecommendationsCall(tagID, timeSince).enqueue(new Callback<List<RecommendationDTO>>() {
                @Override
                public void onResponse(@NonNull Call<List<RecommendationDTO>> call, @NonNull Response<List<RecommendationDTO>> response) {
                    if (response.isSuccessful()) {
                        List<RecommendationDTO> recommendations = response.body();
                        forwardSuccessfulRecommendationQuery(RecommendationManager.this, recommendations);
                    } else {
                        forwardFailureRecommendationQuery(RecommendationManager.this, response);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<RecommendationDTO>> call, @NonNull Throwable error) {
                    String errorMessage = ErrorUtils.getErrorMessage(RecommendationManager.getInstance(), error);
                    forwardConnectifyFailure(RecommendationManager.this, errorMessage);
                }
            });
        }
	}

    /**
     * The static forwarders take raw types, so no element type is checked between the callback and
     * the notify methods.
     */
    public static void forwardFailureRecommendationQuery(RecommendationManager manager, Response response) {
        manager.notifyFailureRecommendationQuery(response);
    }

    public static void forwardSuccessfulRecommendationQuery(RecommendationManager manager, List recommendations) {
        manager.notifySuccessfulRecommendationQuery(recommendations);
    }

    public static void forwardFailureMaxOSQuery(RecommendationManager manager, Response response) {
        manager.notifyFailureMaxOSQuery(response);
    }

    public static void forwardSuccessfulMaxOSQuery(RecommendationManager manager, RecommendationMaxOSVersionDTO maxOSVersionDTO) {
        manager.notifySuccessfulMaxOSQuery(maxOSVersionDTO);
    }

    public static void forwardFailureThresholdQuery(RecommendationManager manager, Response response) {
        manager.notifyFailureThresholdQuery(response);
    }

    public static void forwardSuccessThresholdQuery(RecommendationManager manager, List response) {
        manager.notifySuccessfulThresholdQuery(response);
    }


    /**
     * Used by every onFailure handler, whatever the query.
     */
    public static void forwardConnectifyFailure(RecommendationManager manager, String errorMessage) {
        manager.notifyConnectFailure(errorMessage);
    }
}
