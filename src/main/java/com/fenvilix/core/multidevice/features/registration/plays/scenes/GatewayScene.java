/*
 * Returns null when the hub settings report the user as already registered. Otherwise it builds a
 * one-part play showing the gateway screen in portrait, with no title or transition, the
 * skip-registration extension and no action-bar padding. The action bar is transparent with black
 * icons, and no complete event is added.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.fragments.GatewayFragment;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;

public class GatewayScene implements IPlay {
    @Override
    public Play getPlay(Context context) {
        // Checked on every getPlay call, so the same scene stops producing a play as soon as
        // registration is recorded.
        if (Hub.getSettings(context).getRegistered()) {
            // Already registered
            return null;
        }

        return PlayBuilder.Builder().addPart(PartBuilder.Builder()
                .fragment(GatewayFragment.class, "Registration/GatewayScreen")
                .title(null)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .extension(SkipRegController.SkipRegExt.class)
                .padActionBar(false)
                .build()).actionBarColorRes(R.color.transparent).iconColorRes(R.color.black)
                .build();
    }

    public static IPlay get()
    {
        return new GatewayScene();
    }

}
