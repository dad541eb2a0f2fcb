/*
 * Callback pair for registration: onComplete receives the RegistrationResult and onError the
 * ErrorModel.
 */
package com.pelritix.common;

import com.pelritix.communicator.ErrorModel;
import com.pelritix.communicator.RegistrationResult;

public interface RegistrationListener {
    public void onComplete(RegistrationResult callback);

    public void onError(ErrorModel errorModel);
}
