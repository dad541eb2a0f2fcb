/*
 * Supplies the one-part play that WarrantyFlow.getPlayForStatus returns for status "PENDING".
 * getPlay wraps the single Part from getWarrantyPendingPart into a play, and get builds a new
 * scene on every call, so no state is shared between uses.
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
import com.fenvilix.insurance.warranty.views.WarrantyPendingFragment;

public class WarrantyPendingScene implements IPlay {

    @Override
    public Play getPlay(Context context){
        PlayBuilder builder = new PlayBuilder();
        builder.addPart(getWarrantyPendingPart(context));
        return builder.build();
    }

    /**
     * Its navigation settings match the complete scene: no back stack, no action-bar back, with a
     * drawer.
     */
    public Part getWarrantyPendingPart(Context context){
        // The fragment is registered under the tag "Warranty Pending", in portrait with the
        // app-name title. Changing backStack, actionBarBack or the drawer here makes this screen
        // diverge from the complete screen.
        PartBuilder builder = PartBuilder.Builder();

        builder.fragment(WarrantyPendingFragment.class,"Warranty Pending");
        builder.backStack(false);
        builder.actionBarBack(false);
        builder.title(context.getString(R.string.common__app_name_title));
        builder.extension(DrawerPlugin.class);
        builder.orientation(Orientation.Portrait);

        return builder.build();
    }


    public static IPlay get() {
        return new WarrantyPendingScene();
    }
}
