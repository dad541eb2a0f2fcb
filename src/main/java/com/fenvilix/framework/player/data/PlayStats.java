/*
 * Read-only view over an Instance that forwards the position, parts, screen name and size on every
 * call. The values therefore reflect the Instance when each getter runs, not when the PlayStats
 * was constructed.
 */
package com.fenvilix.framework.player.data;

import com.fenvilix.framework.player.Instance;

import java.util.List;

/**
 * Structure which controller can send to the calling activity via its listeners
 */
public class PlayStats {

    private final Instance      instance;

    public PlayStats( Instance instance) {
        this.instance = instance;
    }

    public int getCurrentPosition() {
        return instance.position;
    }

    public List<Part> getParts() {
        return instance.getParts();
    }

    public String getPlayName() {
        return instance.getScreenName();
    }

    public int getTotalParts() {
        return instance.size();
    }

}
