/*
 * Holds the state of the phone validation screens and turns user input and received SMS messages
 * into repository calls. Setting the formatted number or the code on its MutableLiveData makes a
 * switchMap run the matching repository check, and callers observe the resulting status LiveData.
 * At construction it starts the Play services SMS Retriever and registers a receiver that pulls a
 * six-digit code from an incoming message and feeds it into the same code check, reporting
 * progress on codeReadStatus. onCleared unregisters the receiver.
 */
package com.fenvilix.phonevalidation.model;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.fenvilix.phonevalidation.SmsHelper;
import com.fenvilix.phonevalidation.interfaces.IRepository;
import com.fenvilix.phonevalidation.state.PhoneNumberRepository;

public class PhoneValidationViewModel extends AndroidViewModel {

    public LiveData<Event<ValidationStatus>> codeValidationStatus;
    public LiveData<Event<ValidationStatus>> phoneNumValidationStatus;
    public MutableLiveData<Event<ValidationStatus>> codeReadStatus;
    public final MutableLiveData<String> verificationCodeMLD;
    public final MutableLiveData<String> formattedPhoneNumberMLD;
    /**
     * Collects code digits one position at a time through setVerificationCodeAt; it starts empty.
     */
    public final StringBuilder codeStringBuilder;
    public String phoneNumber;
    public String prefix;
    /**
     * Created as a PhoneNumberRepository in the constructor; the switchMap lambdas read this field
     * on each call, so a repository swapped in through setRepository is used from then on.
     */
    public IRepository repository;
    public BroadcastReceiver msgReceiver;

    public PhoneValidationViewModel(@NonNull Application application) {
        super(application);
        verificationCodeMLD = new MutableLiveData<>();
        formattedPhoneNumberMLD = new MutableLiveData<>();
        codeReadStatus = new MutableLiveData<>();
        repository = new PhoneNumberRepository(application.getApplicationContext());
        codeStringBuilder = new StringBuilder();

        //switch maps re-run the matching repository call whenever the input changes
        codeValidationStatus = Transformations.switchMap(verificationCodeMLD,
               (code) -> repository.validateCode(code));
        phoneNumValidationStatus = Transformations.switchMap(formattedPhoneNumberMLD,
               (number) -> repository.validatePhoneNumber(number));

        //start getting ready to read an sms message
        startSMSRetriever(application.getApplicationContext());
        // Registering here ties the receiver to this view model's lifetime, which is why onCleared
        // must unregister it.
        registerBroadcastReceiver();

    }

    public final void startSMSRetriever(Context context) {
        Task<Void> task = SmsRetriever.getClient(context).startSmsRetriever();
        // A failure to start is only logged; no status is posted, so the screens are not told that
        // automatic reading failed.
        task.addOnSuccessListener(aVoid -> Log.d(TAG, "start success")).addOnFailureListener(e -> Log.e(TAG, e.toString()));
    }

    @VisibleForTesting
    public void setRepository(IRepository repository) {
        this.repository = repository;
    }

    public static final String TAG = "PhoneValViewmodel";

    @Override
    public void onCleared() {
        super.onCleared();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the error is logged rather than raised.
        try {
            getApplication().getApplicationContext().unregisterReceiver(msgReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public void setPhoneNumber(String aNumber) {
        phoneNumber = aNumber;
    }

    public String getVerificationCode() {
        return codeStringBuilder.toString();
    }

    /**
     * Replaces the character at index with code; on an empty builder replace(0, 1, "4") appends
     * "4", but an index past the current length throws, so digits must be filled from 0 with no
     * gaps. An empty code is ignored.
     */
    public void setVerificationCodeAt(int index, String code) {
        if (!TextUtils.isEmpty(code)) {
            codeStringBuilder.replace(index, index+1, code);
        }
    }

    /**
     * Uses the prefix and number set earlier; if either is missing, the formatted value is "" and
     * the switchMap still runs the repository check with it.
     */
    public void submitPhoneNumberClicked() {
        String formattedPhoneNum = formatInternationalNumber(prefix, phoneNumber);
        formattedPhoneNumberMLD.setValue(formattedPhoneNum);
    }

    /**
     * An empty code never reaches the repository. setValue must be called on the main thread.
     */
    public final void validateCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        verificationCodeMLD.setValue(code);
    }

    public void submitCodeClicked() {
        String code = codeStringBuilder.toString();
        validateCode(code);
    }

    /**
     * Prefix "0044" with number "07700900123" becomes "+447700900123", and "+33" with "612345678"
     * becomes "+33612345678"; a bare "00" prefix is kept as is, because its length must exceed 2
     * to be converted.
     */
    public final String formatInternationalNumber(String prefix, String phoneNum) {
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(phoneNum)) {
            return "";
        }

        //change to international code if necessary
        StringBuilder formatter = new StringBuilder();
        if (prefix.startsWith("00") && prefix.length() > 2) {
            formatter.append("+").append(prefix.substring(2));
        } else {
            formatter.append(prefix);
        }

        //if the user entered the local number with a leading zero, subtract it
        if (phoneNum.startsWith("0")) {
            formatter.append(phoneNum.substring(1));
        } else {
            formatter.append(phoneNum);
        }
        return formatter.toString();
    }

    public String getPrefix() { return prefix; }

    public void setPrefix(String aPrefix) {
        prefix = aPrefix;
    }

    /**
     * Returns the last number submitted, or null before any submission.
     */
    public String getFormattedPhoneNumber() {
        return formattedPhoneNumberMLD.getValue();
    }

    public final void registerBroadcastReceiver(){
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        msgReceiver = new SmsBroadcastReceiver();
        // The receiver is exported but restricted to senders holding SmsRetriever.SEND_PERMISSION;
        // the null handler makes onReceive run on the main thread, which is what lets it call
        // setValue.
        ContextCompat.registerReceiver(getApplication().getApplicationContext(),
                msgReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
    }

    class SmsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                BaseBundle extras = intent.getExtras();
                if (extras != null) {
                    // If the status extra is missing, handling ends without any status posted.
                    Status smsRetrieverStatus = (Status)extras.get(SmsRetriever.EXTRA_STATUS);
                    if (smsRetrieverStatus == null)
                        return;

                    // Only SUCCESS and TIMEOUT are handled, and other codes are ignored; on
                    // success READING_CODE is posted first, then either the code goes through
                    // validateCode or NO_CODE_FOUND is posted.
                    switch (smsRetrieverStatus.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            codeReadStatus.setValue(new Event<>(new ValidationStatus(ValidationStatus.STATUS_READING_CODE_IN_SMS)));
                            String fullMessage = (String)extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            String code = new SmsHelper().findCodeinSms(fullMessage);
                            if (!TextUtils.isEmpty(code)) {
                                validateCode(code);
                            } else {
                                codeReadStatus.setValue(new Event<>(new ValidationStatus(ValidationStatus.STATUS_SMS_SEARCH_FAILED)));
                            }
                            break;
                        // A timeout is only logged; nothing is posted and the retriever is not
                        // restarted here.
                        case CommonStatusCodes.TIMEOUT:
                            Log.d(TAG, "SMS wait timeout");
                            break;
                    }
                }
            }
        }
    }
}
