/*
 * Builds the staff login play: the staff member details screen followed by the staff hand-back
 * screen, both portrait, with no pager transition and the same staff login title. Unlike the
 * splash and terms scenes, getPlay never returns null and attaches no extension or completion
 * event.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.fragments.StaffHandBackFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.StaffMemberDetailsFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;

public class StaffLoginScene implements IPlay{

    public StaffLoginScene()
    {

    }

    @Override
    public Play getPlay(Context context) {

        // Parts play in the order they are added, and the title is read from resources through the
        // given context on each call.
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder().fragment(StaffMemberDetailsFragment.class, "Staff Details Screen").title(context.getString(R.string.registration__title_staff_login)).orientation(Orientation.Portrait).transition(PagerTransition.None).build())
                .addPart(PartBuilder.Builder().fragment(StaffHandBackFragment.class, "Staff Handback Screen").title(context.getString(R.string.registration__title_staff_login)).orientation(Orientation.Portrait).transition(PagerTransition.None).build())
                .build();
    }

    public static IPlay get() {
        return new StaffLoginScene();
    }
}
