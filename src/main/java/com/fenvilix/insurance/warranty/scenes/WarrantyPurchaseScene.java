/*
 * Builds the play WarrantyFlow runs at its WarrantyPurchaseScene checkpoint. The stored device
 * type decides whether a smart-watch screen comes first, and the insurance-status navigator is
 * always added last.
 */
package com.fenvilix.insurance.warranty.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.views.InsuranceStatusNavigationFragment;
import com.fenvilix.insurance.warranty.views.SmartWatchFragment;

public class WarrantyPurchaseScene implements IPlay {

    @Override
    public Play getPlay(Context context) {

        PlayBuilder builder = PlayBuilder.Builder();
        SettingsAdapter settings = new SettingsAdapter(context);
        // The device type is read from SettingsAdapter on each call. The check below is an exact,
        // case-sensitive match, so only "SMART_WATCH" adds the watch part.
        String deviceType = settings.getAttribute("DEVICE_TYPE");

        //add smart watch
        if(deviceType.equals("SMART_WATCH")) {
            builder.addPart(PartBuilder.Builder().fragment(SmartWatchFragment.class, "WARRANTY_SMART_WATCH")
                    .orientation(Orientation.Portrait).
                            transition(PagerTransition.None).
                            title(context.getString(R.string.common__app_name_title)).actionBarBack(false).build());
        }

        //add navigator
        builder.addPart(PartBuilder.Builder().fragment(InsuranceStatusNavigationFragment.class, "WARRANTY_NAVIGATION")
                .orientation(Orientation.Portrait).transition(PagerTransition.None).actionBarBack(false).backStack(false)
                .title(context.getString(R.string.common__app_name_title)).build());

        // For a smart watch the play holds two parts, watch then navigator; otherwise it holds
        // only the navigator. The navigator also sets backStack false, which the watch part leaves
        // at its default.
        return builder.build();
    }

    public static IPlay get() {
        return new WarrantyPurchaseScene();
    }

}
