package com.fenvilix.common.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks e-mail addresses typed by the user.
 */
public class EmailUtils {

    public static boolean isEmailValid(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }
}
