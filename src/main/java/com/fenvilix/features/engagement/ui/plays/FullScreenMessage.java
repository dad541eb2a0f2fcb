package com.fenvilix.features.engagement.ui.plays;

import android.content.Context;

import com.fenvilix.features.engagement.ui.fragments.FullScreenMessageFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;

/**
 * The scene that shows one message full screen (FullScreenMessageFragment reads its TITLE and BODY
 * params).
 */
public class FullScreenMessage implements IPlay {

    @Override
    public Play getPlay(Context context) {
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(FullScreenMessageFragment.class, "FullScreenMessage")
                        .orientation(Orientation.Portrait)
                        .build())
                .build();
    }
}
