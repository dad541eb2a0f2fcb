/*
 * Fetches the auto-capture test configuration list for a tag code, stores it, and reports the
 * outcome to registered observers. getInstance hands out one lazily created manager. Callers
 * register with addObserver before calling fetchTestConfigs, or they miss the callback, and they
 * detach with removeObserver. Each fetch builds a new web-service wrapper and enqueues the call
 * asynchronously. On success the list is saved through FaultCheckTestSettings before observers
 * hear of it, while HTTP errors and transport failures both end in notifyFailure.
 */
package com.fenvilix.healthchecker.autocapture;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenvilix.healthchecker.faultcheck.state.FaultCheckTestSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoCaptureTestConfigManager extends ContextWrapper {
    /**
     * Volatile, so the double-checked locking in getInstance never publishes a half-built manager
     * to another thread.
     */
    public static volatile AutoCaptureTestConfigManager instance = null;
    /**
     * Notified in registration order; addObserver keeps entries unique by equals.
     */
    public final ArrayList<AutoCaptureTestConfigObserver> observers = new ArrayList<>();

    public AutoCaptureTestConfigManager(Context base) {
        super(base);
    }

    /**
     * The context given on the first call becomes the wrapper's base for good; later calls return
     * the same manager and ignore their argument.
     */
    public static AutoCaptureTestConfigManager getInstance(Context context) {

        if (instance == null) {
            synchronized (AutoCaptureTestConfigManager.class) {
                // Second check inside the lock: two threads that both saw null outside cannot each
                // create a manager.
                if (instance == null) {
                    instance = new AutoCaptureTestConfigManager(context);
                }
            }
        }

        return instance;

    }

    public void removeObserver(AutoCaptureTestConfigObserver observer) {
        observers.remove(observer);
    }

    public void fetchTestConfigs(String tagCode) {
        final AutoCaptureTestConfigWS autoCaptureTestConfigWS = new AutoCaptureTestConfigWS(this);
        autoCaptureTestConfigWS.getTestConfigCall(tagCode).enqueue(new Callback<List<TestConfigDTO>>() {
            @Override
            public void onResponse(@NotNull Call<List<TestConfigDTO>> call, @NotNull Response<List<TestConfigDTO>> response) {
                if (response.isSuccessful()) {
                    List<TestConfigDTO> testConfigDTOS = response.body();
                    // Saved before notifying, so an observer that reads FaultCheckTestSettings
                    // inside its callback already sees this list.
                    saveTestConfigs(testConfigDTOS);
                    notifySuccess(testConfigDTOS);
                } else {
                    // Non-2xx responses reach observers with the raw response. Transport errors go
                    // to onFailure, which tells observers with a null response.
                    notifyFailure(response);
                }
            }

            @Override
            public void onFailure(@NotNull Call<List<TestConfigDTO>> call, @NotNull Throwable t) {
                notifyFailure(null);
            }
        });
    }

    public void addObserver(AutoCaptureTestConfigObserver observer) {
        // A repeated add is ignored, so one observer gets each notification once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void notifySuccess(List<TestConfigDTO> testConfigs) {
        for (AutoCaptureTestConfigObserver observer : observers) {
            observer.onSuccessAutoCaptureTestConfigQuery(testConfigs);
        }
    }

    public void notifyFailure(Response response) {
        for (AutoCaptureTestConfigObserver observer : observers) {
            observer.onFailureAutoCaptureTestConfigQuery(response);
        }
    }

    public final void saveTestConfigs(List<TestConfigDTO> testConfigs) {
        // The retrieved flag is set first, then the list is stored, each through its own
        // FaultCheckTestSettings built on this context.
        new FaultCheckTestSettings(this).setTestConfigsRetrieved(true);
        new FaultCheckTestSettings(this).storeTestsConfig(testConfigs);
    }

    public interface AutoCaptureTestConfigObserver {
        void onSuccessAutoCaptureTestConfigQuery(List<TestConfigDTO> testConfigs);

        void onFailureAutoCaptureTestConfigQuery(Response response);
    }
}
