package com.pelritix.testlogic.dualvideo

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread for the dual video fragments, and drops what is still pending when
 * their views go away.
 */
object ViewUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Queues the action on the main thread. */
    fun runOnUiThread(action: () -> Unit) {
        mainHandler.post(action)
    }

    /** Drops every action queued by runOnUiThread that has not run yet. */
    fun cancelCallbacks() {
        mainHandler.removeCallbacksAndMessages(null)
    }
}
