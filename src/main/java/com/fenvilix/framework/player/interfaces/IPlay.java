package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import com.fenvilix.framework.player.data.Play;

/**
 * A scene: builds the Play that the player runs.
 */
public interface IPlay {
    Play getPlay(Context context);
}
