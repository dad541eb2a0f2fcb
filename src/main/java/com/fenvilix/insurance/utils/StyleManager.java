package com.fenvilix.insurance.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.fenvilix.framework.hub.Hub;

public class StyleManager {

    /**
     * This method is used to make the device marketing name bold and bigger in the given text.
     *
     * @param pContext
     * @param pSetupText
     * @param pSpannable
     * @return the given spannable
     */
    public static Spannable updateFontSizeAndEmbolden(Context pContext, String pSetupText, Spannable pSpannable){
        // Mutates and returns the given spannable. Its text must match pSetupText so the indices
        // line up.
        String lmarketingName = Hub.getSettings(pContext).getMarketingName();
        if(!TextUtils.isEmpty(pSetupText)) {
            // indexOf finds only the first occurrence, so later repeats of the name stay unstyled.
            // INCLUSIVE_INCLUSIVE extends the bold and 1.2x size to text inserted at either edge.
            if(pSetupText.contains(lmarketingName)){
                // Embolden Device Name
                pSpannable.setSpan(new StyleSpan(Typeface.BOLD), pSetupText.indexOf(lmarketingName), pSetupText.indexOf(lmarketingName) + lmarketingName.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // Set Bigger Text for Device Name
                pSpannable.setSpan(new RelativeSizeSpan(1.2f), pSetupText.indexOf(lmarketingName), pSetupText.indexOf(lmarketingName) + lmarketingName.length(),  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return pSpannable;
    }

}
