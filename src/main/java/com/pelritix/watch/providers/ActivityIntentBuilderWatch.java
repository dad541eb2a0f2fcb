/*
 * Maps a screen test ID to an explicit Intent for one of three watch test activities, putting the
 * ID and icon name in an Object array under "extra_input". Any ID other than 2001, 2003 or 2006
 * yields null, so callers must check the result.
 */
package com.pelritix.watch.providers;

import android.content.Context;
import android.content.Intent;

import com.pelritix.watch.testlogic.ui.LCDColorSDKActivityWatch;
import com.pelritix.watch.testlogic.ui.PixelDamageSDKActivityWatch;
import com.pelritix.watch.testlogic.ui.TouchGridSDKActivityWatch;

/**
 * ActivityIntentBuilder is help to provide intent based on the passing test id
 * */
public class ActivityIntentBuilderWatch {
    public static final String TAG = "ActivityIntentBuilder";
    public Context mContext;
    /**
     * Set only by the two-argument constructor; getIntent does not read it.
     */
    public boolean isCalledFromParentTest;

    public ActivityIntentBuilderWatch(Context context) {
        mContext = context;
    }

    public ActivityIntentBuilderWatch(Context windowContext, boolean isCalledFromParentTest) {
        this.isCalledFromParentTest = isCalledFromParentTest;
        mContext = windowContext;
    }

    /**
     * For example, getIntent(2003, icon) builds an Intent for LCDColorSDKActivityWatch carrying
     * {2003, icon}, while getIntent(2002, icon) returns null.
     */
    public Intent getIntent(int testId,String iconName) {
        Intent intent = null;

        switch (testId) {

            case 2001:
                intent = new Intent(mContext, TouchGridSDKActivityWatch.class);
                intent.putExtra("extra_input", new Object[]{testId,iconName});
                break;

            case 2003:
                intent = new Intent(mContext, LCDColorSDKActivityWatch.class);
                intent.putExtra("extra_input", new Object[]{testId,iconName});
                break;

            case 2006:
                intent = new Intent(mContext, PixelDamageSDKActivityWatch.class);
                intent.putExtra("extra_input", new Object[]{testId,iconName});
                break;
        }
        return intent;
    }

}
