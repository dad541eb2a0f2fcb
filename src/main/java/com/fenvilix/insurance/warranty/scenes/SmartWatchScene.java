/*
 * Wraps the smart-watch screen as a one-part play: getPlay adds the Part from getSmartWatchPart
 * and builds it, and get creates a new scene on each call.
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
import com.fenvilix.insurance.warranty.views.SmartWatchFragment;

public class SmartWatchScene implements IPlay {

    @Override
    public Play getPlay(Context context){
        PlayBuilder builder = new PlayBuilder();

        builder.addPart(getSmartWatchPart(context));

        return builder.build();
    }

    /**
     * The part is tagged "Smart Watch", portrait, with the app-name title. WarrantyPurchaseScene
     * builds its own part for this fragment instead, with a different tag, no pager transition and
     * action-bar back off.
     */
    public Part getSmartWatchPart(Context context){
        PartBuilder builder = PartBuilder.Builder();

        builder.fragment(SmartWatchFragment.class,"Smart Watch");
        builder.orientation(Orientation.Portrait);
        builder.title(context.getString(R.string.common__app_name_title));

        return builder.build();
    }


    public static IPlay get() {
        return new SmartWatchScene();
    }
}
