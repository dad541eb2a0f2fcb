package com.fenvilix.common.InhanceHttpV2.tasks;

/**
 * Told how a background task ended. Both callbacks do nothing unless overridden.
 */
public interface ITaskHandler {
    default void succeed() {
    }

    default void fail() {
    }
}
