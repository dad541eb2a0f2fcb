package com.fenvilix.common.settings.interfaces;

/**
 * Binds a setting item to where its value lives and what happens when it is used.
 */
public interface IBinder {
}
