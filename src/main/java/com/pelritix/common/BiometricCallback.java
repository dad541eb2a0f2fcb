package com.pelritix.common;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callback specific to biometric manager.
 * 
 * This interface will provide call back on recieving the result from
 * user from biometric input.
 */
public interface BiometricCallback {

    /**
     * callback on sucessfull authentication
     */
    public void onAuthenticationSuccessful();

    /**
     * callback on authentication failed
     */
    public void onAuthenticationFailed();

    /**
     * callback on authentication error
     * @param errorCode -- failure error code
     * @param errString -- description of error
     */
    public void onAuthenticationError(int errorCode, @Nullable CharSequence errString);

    /**
     * callback on authentication help
     * @param helpCode help error code
     * @param helpString help error description
     */
    public void onAuthenticationHelp(int helpCode, @NotNull CharSequence helpString);

    /**
     * callback on authentication cancelled
     */
    public void onAuthenticationCancelled();
}
