/*
 * Pulls a six-digit verification code out of SMS text.
 */
package com.fenvilix.phonevalidation;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsHelper {

    public static final String REGEX_SIX_DIGITS = "[0-9]{6}";

    public String findCodeinSms(String smsText) {
        if (TextUtils.isEmpty(smsText)) {
            return "";
        }
        Pattern codePattern = Pattern.compile(REGEX_SIX_DIGITS);
        // Splits on single spaces and returns the first six-digit run in any word, so
        // "code:123456." yields "123456" and a seven-digit word yields its first six digits; null,
        // empty or codeless text gives "".
        String[] words = smsText.split(" ");
        for (String word: words) {
            Matcher m = codePattern.matcher(word);
            if (m.find())
                return word.substring(m.start(), m.end());
        }

        return "";
    }

}
