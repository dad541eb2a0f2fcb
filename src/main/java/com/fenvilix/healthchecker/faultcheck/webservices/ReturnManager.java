/*
 * Fetches return information from a web service, saves its reference code, fault flag and expiry
 * into FaultCheckSettings, and passes the result to registered observers. A caller registers an
 * observer and then calls getReturnInformation. When SettingsAdapter reports BMP enabled, the
 * request goes through getBMPReturnInformation instead of the date-based query. Both paths handle
 * responses the same way: a successful body is stored and then sent to observers, an unsuccessful
 * response is sent on as is, and a transport failure reaches observers as null.
 * getStoredReturnInfo and hasStoredReturnInformation read back what was last saved.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.date.DateUtils;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.ReturnInfoDTO;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReturnManager extends ContextWrapper {
    /**
     * Volatile so that the double-checked locking in get publishes a fully constructed instance to
     * other threads.
     */
    private static volatile ReturnManager instance = null;
    /**
     * Observers in registration order; each notification walks this list in that order.
     */
    private final ArrayList<ReturnInfoObserver> observers = new ArrayList<>();

    /**
     * On failure the observer gets the error Response for an unsuccessful HTTP status, or null
     * when the call produced no response at all.
     */
    public interface ReturnInfoObserver {
        void onSuccessReturnInfoQuery(ReturnInfoDTO info);

        void onFailureReturnInfoQuery(Response response);
    }

    /**
     * The Context passed on the first call becomes the wrapped base for the whole process;
     * contexts passed on later calls are ignored.
     */
    public static ReturnManager get(Context context) {
        if (instance == null) {
            synchronized (ReturnManager.class) {
                if (instance == null) {
                    instance = new ReturnManager(context);
                }
            }
        }
        return instance;
    }

    private ReturnManager(Context context) {
        super(context);
    }

    private long getStoredExpiryDate() {
        return new FaultCheckSettings(this).getReturnExpiryDate();
    }

    private String getStoredReturnCode() {
        return new FaultCheckSettings(this).getReturnCode();
    }

    /**
     * Queries the BMP return endpoint, which takes no dates; the callback matches the one in
     * getReturnInformation.
     */
    public void getBMPReturnInformation() {
        GetReturnInfoWS returnInfoWS = new GetReturnInfoWS(this);
        Call<ReturnInfoDTO> call = returnInfoWS.getFCReturnInfo();
        call.enqueue(new Callback<ReturnInfoDTO>() {
            @Override
            public void onResponse(@NotNull Call<ReturnInfoDTO> call, @NotNull Response<ReturnInfoDTO> response) {
                if (response.isSuccessful()) {
                    final ReturnInfoDTO info = response.body();
                    // Stored before observers are told, so an observer that calls
                    // getStoredReturnInfo sees the new values.
                    storeReturnInformation(info);
                    notifyObserversSuccess(info);
                } else {
                    notifyObserversFailure(response);
                }
            }

            @Override
            public void onFailure(@NotNull Call<ReturnInfoDTO> call, @NotNull Throwable t) {
                // The Throwable is dropped, so observers cannot tell a network error from any
                // other failure with no response.
                notifyObserversFailure(null);
            }
        });
    }

    public void getReturnInformation(long testDate, long purchaseDate) {

        SettingsAdapter settings = new SettingsAdapter(this);

        // The BMP setting is read on every call, so the branch follows the current setting and not
        // the one in force when the instance was created.
        if(!settings.isBMPEnabled()) {

            GetReturnInfoWS returnInfoWS = new GetReturnInfoWS(this);
            Call<ReturnInfoDTO> call = returnInfoWS.getReturnInfo(testDate, purchaseDate);
            call.enqueue(new Callback<ReturnInfoDTO>() {
                @Override
                public void onResponse(@NotNull Call<ReturnInfoDTO> call, @NotNull Response<ReturnInfoDTO> response) {
                    if (response.isSuccessful()) {
                        final ReturnInfoDTO info = response.body();
                        storeReturnInformation(info);
                        notifyObserversSuccess(info);
                    } else {
                        notifyObserversFailure(response);
                    }
                }

                @Override
                public void onFailure(@NotNull Call<ReturnInfoDTO> call, @NotNull Throwable t) {
                    notifyObserversFailure(null);
                }
            });

        } else {
            getBMPReturnInformation();
        }
    }

    public ReturnInfoDTO getStoredReturnInfo() {
        // Only the reference code and its expiry are filled from storage; the stored fault flag is
        // not copied into the result.
        ReturnInfoDTO returnInfoDTO = new ReturnInfoDTO();
        returnInfoDTO.setReferenceCode(getStoredReturnCode());
        returnInfoDTO.setReferenceCodeExpiry(getStoredExpiryDate());
        return returnInfoDTO;
    }

    public boolean hasStoredReturnInformation() {
        // TextUtils.isEmpty is true for both null and "", so a code never stored and an empty code
        // both give false.
        return !TextUtils.isEmpty(getStoredReturnCode());

    }

    public void notifyObserversFailure(Response response) {
        for (ReturnInfoObserver listener : observers) {
            listener.onFailureReturnInfoQuery(response);
        }
    }

    public void notifyObserversSuccess(ReturnInfoDTO info) {
        for (ReturnInfoObserver observer : observers) {
            observer.onSuccessReturnInfoQuery(info);
        }
    }

    public void registerObserver(ReturnInfoObserver observer) {
        // Uses equals, so registering the same observer twice leaves one entry and one
        // notification per event.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ReturnInfoObserver observer) {
        observers.remove(observer);
    }

    public void storeReturnInformation(ReturnInfoDTO info) {
        FaultCheckSettings settings = new FaultCheckSettings(this);
        settings.setFaultFound(info.getFaultFound());
        settings.setReturnCode(info.getReferenceCode());
        // Prefers the FC expiry string, converted to milliseconds by DateUtils.formatUTCtoMillis;
        // only when that string is null is the numeric referenceCodeExpiry stored unchanged.
        if (info.getFCReferenceCodeExpiry() != null) {
            settings.setReturnExpiryDate(DateUtils.formatUTCtoMillis(info.getFCReferenceCodeExpiry()));
        } else {
            settings.setReturnExpiryDate(info.getReferenceCodeExpiry());
        }
    }
}
