/*
 * Stand-in for com.samsung.android.sdk.penremote.SpenEventListener (Samsung S Pen Remote SDK),
 * which no registry here serves. A pen is a device and is not rebuilt; only the member the app
 * calls is here.
 */
package com.samsung.android.sdk.penremote;

/** Receives the events of an S Pen unit (button or air motion). */
public interface SpenEventListener {
    void onEvent(SpenEvent event);
}
