/*
 * Stand-in for com.samsung.android.sdk.penremote.ButtonEvent (Samsung S Pen Remote SDK), which no
 * registry here serves. A pen is a device and is not rebuilt; only the members the app calls are
 * here.
 */
package com.samsung.android.sdk.penremote;

/** Reads an S Pen button event: its first value is the action. */
public class ButtonEvent {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;

    private final SpenEvent event;

    public ButtonEvent(SpenEvent event) {
        this.event = event;
    }

    /** ACTION_DOWN when the button was pressed, ACTION_UP when it was released. */
    public int getAction() {
        return (int) event.getValue(0);
    }
}
