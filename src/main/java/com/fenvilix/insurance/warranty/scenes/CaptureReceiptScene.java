/*
 * Wraps the receipt-capture screen as a one-part play: getPlay builds a single Part from
 * getCaptureReceiptPart and returns it, and get creates a fresh instance on each call.
 */
package com.fenvilix.insurance.warranty.scenes;

import android.content.Context;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.warranty.views.CaptureReceiptFragment;

public class CaptureReceiptScene implements IPlay {

    @Override
    public Play getPlay(Context context){
        PlayBuilder builder = new PlayBuilder();

        builder.addPart(getCaptureReceiptPart(context));

        return builder.build();
    }

    /**
     * The part is tagged "Capture Receipt", portrait, with the app-name title, and its back
     * settings are left at the builder's defaults. This differs from the back-enabled part
     * WarrantyStartScene builds for the same fragment.
     */
    public Part getCaptureReceiptPart(Context context){
        PartBuilder builder = PartBuilder.Builder();

        builder.fragment(CaptureReceiptFragment.class,"Capture Receipt");
        builder.orientation(Orientation.Portrait);
        builder.title(context.getString(R.string.common__app_name_title));

        return builder.build();
    }


    public static IPlay get() {
        return new CaptureReceiptScene();
    }
}
