package com.fenvilix.framework.hub.interfaces;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

/**
 * A feature's plays by scene name.
 */
public interface IScene {
    Play getScene(String name);

    void setScene(String name, IPlay scene);
}
