/*
 * Launches the shared player activity for a Play, with MessagePlayer as the activity class that
 * opens.
 */
package com.fenvilix.features.engagement;

import android.content.Context;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;

@Deprecated
public class MessagePlayer extends PlayerActivity {

    public static void run(Context context, Play play) {
        PlayerActivity.run(MessagePlayer.class, context, play);
    }
}
