/*
 * Abstracts phone verification state: it records whether verification is complete, gives the
 * stored number, and returns LiveData of Event-wrapped ValidationStatus results for code and
 * number checks.
 */
package com.fenvilix.phonevalidation.interfaces;

import androidx.lifecycle.LiveData;

import com.fenvilix.phonevalidation.model.Event;
import com.fenvilix.phonevalidation.model.ValidationStatus;

public interface IRepository {

    void setVerificationComplete(boolean complete);
    boolean isVerificationComplete();
    String getPhoneNumber();
    LiveData<Event<ValidationStatus>> validateCode(String code);
    LiveData<Event<ValidationStatus>> validatePhoneNumber(String number);

}
