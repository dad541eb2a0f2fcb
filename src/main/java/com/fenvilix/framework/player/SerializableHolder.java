package com.fenvilix.framework.player;

import java.io.Serializable;

/**
 * Carries the player's stack through a saved instance state Bundle as one Serializable.
 */
public class SerializableHolder<T> implements Serializable {
    private final T object;

    public SerializableHolder(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }
}
