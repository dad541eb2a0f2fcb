/*
 * Supplies the one-part play that WarrantyFlow.getPlayForStatus returns for status "INSURED":
 * getPlay wraps the Part from getWarrentyCompletePart, and get returns a new instance each time.
 */
package com.fenvilix.insurance.warranty.scenes;

import android.content.Context;

import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.warranty.views.WarrantyCompleteFragment;

public class WarrantyCompleteScene implements IPlay {

    @Override
    public Play getPlay(Context context){
        PlayBuilder builder = new PlayBuilder();
        builder.addPart(getWarrentyCompletePart(context));
        return builder.build();

    }

    /**
     * Sets backStack and actionBarBack to false and adds the DrawerPlugin extension, the same
     * navigation settings WarrantyPendingScene uses. The tag is "Warranty Complete" and the title
     * is the app name.
     */
    public Part getWarrentyCompletePart(Context context){
        PartBuilder builder = PartBuilder.Builder();

        builder.fragment(WarrantyCompleteFragment.class,"Warranty Complete");
        builder.backStack(false);
        builder.actionBarBack(false);
        builder.title(context.getString(R.string.common__app_name_title));
        builder.extension(DrawerPlugin.class);
        builder.orientation(Orientation.Portrait);

        return builder.build();
    }


    public static IPlay get() {
        return new WarrantyCompleteScene();
    }
}
