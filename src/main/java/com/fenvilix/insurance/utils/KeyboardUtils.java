package com.fenvilix.insurance.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard.
     *
     * @param view    on which the focus is.
     * @param context context of the activity from where it is called.
     */
    static public void hideKeyboard(View view, Context context) {
        // Does nothing for a null view or when the input method service is unavailable. Flag 0
        // requests no special hide behaviour.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
