package com.fenvilix.framework.player;

import java.io.Serializable;

/**
 * Carries the player's stack through a saved instance state Bundle as one Serializable.
 */
public class SerializableHolder implements Serializable {
    private final Object object;

    public SerializableHolder(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
