/*
 * Describes a play with a single part that shows InsuranceStatusNavigationFragment in portrait,
 * titled with the stored app name. It does not check the feature count. The back button and back
 * stack are both off, and no drawer extension is added.
 */
package com.fenvilix.insurance.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.views.InsuranceStatusNavigationFragment;

public class InsuranceStatusNavigationScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.addPart(getPostTestsNavigation(context));
        return playBuilder.build();
    }

    public Part getPostTestsNavigation(Context context) {
        PartBuilder partBuilder = PartBuilder.Builder();
        partBuilder.fragment(InsuranceStatusNavigationFragment.class, "INSURANCE_NAVIGATION");
        SettingsAdapter settings = new SettingsAdapter(context);
        partBuilder.title(settings.getAppName());

        // Both stay off whatever the feature count, so this part shows no action-bar back arrow
        // and is not kept on the back stack.
        partBuilder.actionBarBack(false);
        partBuilder.backStack(false);
        partBuilder.orientation(Orientation.Portrait);
        return partBuilder.build();
    }

    public static IPlay get() {
        return new InsuranceStatusNavigationScene();
    }
}
