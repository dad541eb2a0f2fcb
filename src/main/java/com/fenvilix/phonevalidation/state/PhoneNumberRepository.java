/*
 * Keeps the device's phone number and verified flag in PhoneValidationSettings and runs the two
 * server steps, sending the number and checking the code, through PhoneValidationService. Each
 * validate method returns a new LiveData that first holds WEBCALL_IN_PROGRESS and later receives
 * one ERROR or CODE_VALIDATED status from its Retrofit callback. The number is saved locally
 * before its request is sent and, once the server accepts it, is also pushed to the device record
 * with UpdateDeviceService. Every request uses the tag code from Hub settings for the repository's
 * context.
 */
package com.fenvilix.phonevalidation.state;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.phonenumber.PhoneNumberDTO;
import com.fenvilix.framework.webservices.core.dto.phonenumber.VerificationCodeDTO;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceService;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.phonevalidation.interfaces.IRepository;
import com.fenvilix.phonevalidation.model.Event;
import com.fenvilix.phonevalidation.model.ValidationStatus;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneNumberRepository implements IRepository {

    public final Context context;
    public final PhoneValidationSettings settings;

    public PhoneNumberRepository(Context context) {
        // The application context is kept so that the repository and the callbacks it enqueues
        // hold no Activity.
        this.context = context.getApplicationContext();
        this.settings = new PhoneValidationSettings(context);
    }

    @Override
    public String getPhoneNumber() {
        return settings.getDevicePhoneNo();
    }


    /**
     * Update phone number in SharedPreferences
     * @param phonenumber
     */
    public void updatePhoneNumber(String phonenumber) {
        // A null or empty number is ignored by setDevicePhoneNo, so the stored number stays as it
        // was.
        settings.setDevicePhoneNo(phonenumber);
    }

    @Override
    public void setVerificationComplete(boolean phoneVerificationComplete) {
        settings.setPhoneVerified(phoneVerificationComplete);
    }

    @Override
    public boolean isVerificationComplete() {
        // Reads false until setVerificationComplete(true) has been called at least once.
        return  settings.isPhoneVerified();
    }

    /**
     * Call the web service to validate the number.
     * @param phonenumber
     * @return
     */
    @Override
    public LiveData<Event<ValidationStatus>> validatePhoneNumber(final String phonenumber) {
        final MutableLiveData<Event<ValidationStatus>> statusMutableLiveData = new MutableLiveData<>();
        PhoneNumberDTO phoneNumberDTO = new PhoneNumberDTO();
        phoneNumberDTO.setPhoneNumber(phonenumber);

        // The number is stored before the request, so getPhoneNumber returns it even when the call
        // later fails.
        updatePhoneNumber(phonenumber);
        // A fresh LiveData keeps this value until an observer attaches. setValue must run on the
        // main thread, so this method must be called from it.
        statusMutableLiveData.setValue(new Event<>(new ValidationStatus("WEBCALL_IN_PROGRESS")));
        new PhoneValidationService(context).validateNumber(Hub.getSettings(context).getTagCode(), phoneNumberDTO).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                if (response.isSuccessful()) {
                    // The Context overload also sends the number to the device record on the
                    // server; its result is not reported.
                    updatePhoneNumber(context, phonenumber);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // After a 2000 ms delay on the main looper, CODE_VALIDATED is published first
                    // and only then is the verified flag written.
                    handler.postDelayed(() -> {
                        statusMutableLiveData.setValue(new Event<>(new ValidationStatus("CODE_VALIDATED")));
                        PhoneNumberRepository.this.setVerificationComplete(true);
                    }, ( 2 * 1000));
                } else {
                    ValidationStatus status = new ValidationStatus("ERROR");
                    // Observers receive the error parsed from the failed response so that they can
                    // branch on its error code.
                    status.setErrorResponse(ErrorUtils.parseError(response));
                    statusMutableLiveData.setValue(new Event<>(status));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                ValidationStatus status = new ValidationStatus("ERROR");
                // Network failures carry an empty ErrorResponse, because the server sent no error
                // body.
                status.setErrorResponse(new ErrorResponse());
                statusMutableLiveData.setValue(new Event<>(status));
            }
        });
        return statusMutableLiveData;
    }

    /**
     * Only sets the phone number on the DTO when it is non-empty. Both callbacks are empty, so
     * success and failure of the update look the same to callers.
     */
    public final void updatePhoneNumber(Context context, final String phoneNumber) {

        String tagCode = Hub.getSettings(context).getTagCode();
        DeviceDTO device = new DeviceDTO();
        if (!TextUtils.isEmpty(phoneNumber)) {
            device.setPhoneNumber(phoneNumber);
        }

        new UpdateDeviceService(context)
                .put(tagCode, device)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {

                    }

                    @Override
                    public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {

                    }
                });
    }

    /**
     * Call the web service to verify the code.
     * @param code
     * @return
     */
    @Override
    public LiveData<Event<ValidationStatus>> validateCode(final String code) {
        final MutableLiveData<Event<ValidationStatus>> statusMutableLiveData = new MutableLiveData<>();
        VerificationCodeDTO verificationCodeDTO = new VerificationCodeDTO();
        verificationCodeDTO.setVerificationCode(code);
        statusMutableLiveData.setValue(new Event<>(new ValidationStatus("WEBCALL_IN_PROGRESS")));
        new PhoneValidationService(context).verifyCode(Hub.getSettings(context).getTagCode(), verificationCodeDTO).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                if (response.isSuccessful()) {
                    // The flag is persisted before CODE_VALIDATED is published, so an observer
                    // reacting to it already sees isVerificationComplete() return true.
                    PhoneNumberRepository.this.setVerificationComplete(true);
                    statusMutableLiveData.setValue(new Event<>(new ValidationStatus("CODE_VALIDATED")));
                } else {
                    ValidationStatus status = new ValidationStatus("ERROR");
                    status.setErrorResponse(ErrorUtils.parseError(response));
                    statusMutableLiveData.setValue(new Event<>(status));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                ValidationStatus status = new ValidationStatus("ERROR");
                status.setErrorResponse(new ErrorResponse());
                statusMutableLiveData.setValue(new Event<>(status));
            }
        });
        return statusMutableLiveData;
    }
}
