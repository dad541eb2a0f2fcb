/*
 * Receiver for screen broadcasts that serves two purposes. When the DeviceHealth feature is
 * enabled and the session is waiting for a power-button press, any broadcast here counts as that
 * press and ends the wait. It then logs a SCREEN event: screen-on records only a start time and
 * screen-off records only an end time, each as a separate row. Other actions are ignored.
 */
package com.fenvilix.healthchecker.collection.triggers;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.model.Event;
import com.fenvilix.healthchecker.session.DiagnosticsSession;

import java.util.Date;

import jaltaria.scheduling.DiagnosticsReceiver;

/**
 * {@code ScreenEventsReceiver} is the receiver that keeps track of events for the screen on/off features
 */
public class ScreenEventsReceiver extends DiagnosticsReceiver {
    public static final String LOG_TAG = "hc.ScreenEventsReceiver";

    @Override
    public void runDiagnostics() {
        // The power-button check runs before the action is inspected, so it fires even for a
        // broadcast with a null or unrelated action.
        if (settings.getFeatureState(ConfigFeature.DeviceHealth).equals(ConfigFeatureState.ENABLED)) {
            // see if the power button is being waited on
            if (DiagnosticsSession.get(appContext).isWaitingForPowerButton()) {
                DiagnosticsSession.get(appContext).setHasReceivedPowerButton(true);
                DiagnosticsSession.get(appContext).setWaitingForPowerButton(false);
            }
        }
        // A null action stops processing here, after any power-button handling, so no event is
        // logged.
        if(receivedIntent.getAction() == null)
            return;

        if (receivedIntent.getAction().equals("com.fenvilix.SCREEN_ON")) {
            Event event = new Event(Event.Type.SCREEN);
            event.startTime = new Date();
            new EventDao(appContext).addReading(event);
        } else if (receivedIntent.getAction().equals("com.fenvilix.SCREEN_OFF")) {
            // The screen-off reading sets only endTime, leaving startTime unset; pairing it with a
            // screen-on row happens outside this method.
            Event event = new Event(Event.Type.SCREEN);
            event.endTime = new Date();
            new EventDao(appContext).addReading(event);
        }
    }

}
