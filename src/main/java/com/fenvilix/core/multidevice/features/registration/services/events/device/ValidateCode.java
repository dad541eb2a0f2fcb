/*
 * Submits a verification code entered by the user to the server, for the tag code in RegSettings,
 * and reports the outcome as events. If the server rejects the request, the callback maps the
 * error code to a message for the user and raises IFailEvent. If it accepts, the callback marks
 * the phone as verified and raises ICodeValidated. A transport failure raises IFailEvent with the
 * network error text.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.phonenumber.VerificationCodeDTO;
import com.fenvilix.framework.webservices.core.v5.phonenumber.VerifyCodeService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ValidateCode implements ITypeEvent<String>, Events.IBackgroundEvent {

    public static final String PREFS_NAME = "SuperheroPrefsFile";
    /**
     * These are compared, ignoring case, with the error code parsed from a rejected response to
     * choose the invalid-code or expired-code message.
     */
    public static final String INVALID_ERROR = "207";
    public static final String EXPIRED_ERROR = "208";
    public String TAG = "ValidateCode";
    public final Events events;
    public Context context;

    public ValidateCode(Events events) {
        this.events = events;
    }


    @Override
    public void onEvent(Context context, String verificationCode) {
        this.context = context.getApplicationContext();

        // Only the tag code is read from these settings; it identifies the device whose code is
        // checked.
        final SettingsAdapter settings = new RegSettings(this.context);

        VerificationCodeDTO verificationCodeDTO = new VerificationCodeDTO();
        verificationCodeDTO.setVerificationCode(verificationCode);

        VerifyCodeService verifyCodeService = new VerifyCodeService(this.context);

        verifyCodeService.post(settings.getTagCode(), verificationCodeDTO).enqueue(new Callback<Void>() {

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {

                if (!response.isSuccessful()) {

                    // The error code is parsed from the error body, so it is read only on the
                    // non-2xx branch.
                    String errorCode = ErrorUtils.parseError(response).getErrorCode();

                    String message;
                    // For example, a rejection with code "208" matches EXPIRED_ERROR and shows the
                    // expired-code string, while any code other than "207" or "208" falls back to
                    // the generic error text.
                    if (errorCode.equalsIgnoreCase(INVALID_ERROR)) {
                        message = ValidateCode.this.context.getResources().getString(R.string.common__code_invalid_error);
                    } else if (errorCode.equalsIgnoreCase(EXPIRED_ERROR)) {
                        message = ValidateCode.this.context.getResources().getString(R.string.common__code_expired_error);
                    } else {
                        message = ErrorUtils.getGenericErrorString(ValidateCode.this.context);
                    }

                    events.raiseEvent(IFailEvent.class, message);

                } else {

                    Log.d(TAG, "success->ICodeValidated");
                    RegSettings settings = RegSettings.get(ValidateCode.this.context);
                    // The verified flag is written before ICodeValidated is raised, so it is
                    // already set when raiseEvent is called.
                    settings.setPhoneVerified(true);

                    events.raiseEvent(ICodeValidated.class);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {

                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                // Here the message is the fixed network error string, not one built from the
                // throwable as in the other handlers.
                String errorMessage = ErrorUtils.getNetworkErrorString(ValidateCode.this.context);
                events.raiseEvent(IFailEvent.class, errorMessage);
            }
        });

    }




    public interface ICodeValidated extends IEvent {

    }

}
