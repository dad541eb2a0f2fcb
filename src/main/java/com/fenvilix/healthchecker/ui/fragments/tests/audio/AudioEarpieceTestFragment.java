/*
 * Configures the shared audio test flow for the earpiece by overriding the hooks of
 * AudioTestBaseFragment with its settings, strings, result type, analytics events and run flag.
 * Compared with the speaker and headphone tests, it uses output mode 0 instead of 3, a pre-play
 * pause of 2000 instead of 0, and a lower volume scale of 0.3 instead of 0.5.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;

import jaltaria.tracking.HealthEventSender;

public class AudioEarpieceTestFragment extends AudioTestBaseFragment {

    /**
     * With false, AudioEligibilityCheck rejects a connected wired headset, just as it always
     * rejects Bluetooth SCO or A2DP output.
     */
    @Override
    public boolean getAreHeadphonesRequired() {
        return false;
    }

    @Override
    public int getAudioOutputMode() {
        return 0;
    }

    @Override
    public int getPrePlayPauseDuration() {
        return 2000;
    }

    @Override
    public float getVolumeScale() {
        return 0.3f;
    }

    @Override
    public String getTestTitle() {
        return context.getString(R.string.health_checker__earpiece_test);
    }

    @Override
    public String getErrorDialogTitle() {
        return context.getString(R.string.health_checker__earpiece_status);
    }

    @Override
    public String getSkipDialogMessage() {
        return context.getString(R.string.health_checker__did_you_hear_earpiece_sounds);
    }

    @Override
    public TestResultType getTestResultType() {
        return TestResultType.DEVICE_AUDIO_EARPIECE_TEST;
    }

    @Override
    public void sendTestStartedEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_EARPIECE_TEST_STARTED);
    }

    @Override
    public void sendTestCompleteEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_EARPIECE_TEST_COMPLETE);
    }

    @Override
    public void sendTestSkippedEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_EARPIECE_TEST_SKIP);
    }

    @Override
    public void markTestAsRun() {
        // A new TestStateStorage is built from context on each call, and only the earpiece flag is
        // set.
        TestStateStorage testStateStorage = new TestStateStorage(context);
        testStateStorage.setAudioEarpieceTestRan(true);
    }
}
