/*
 * Configures the shared audio test flow for the loudspeaker by overriding AudioTestBaseFragment's
 * hooks with its settings, strings, result type, analytics events and run flag. It uses the same
 * output mode 3, zero pre-play pause and 0.5 volume scale as the headphone test. Unlike that test,
 * it wants no headphones attached and keeps the inherited error dialog.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;

import jaltaria.tracking.HealthEventSender;

public class AudioSpeakerTestFragment extends AudioTestBaseFragment {

    @Override
    public boolean getAreHeadphonesRequired() {
        // With false, AudioEligibilityCheck rejects a plugged-in wired headset as well as any
        // Bluetooth SCO or A2DP output.
        return false;
    }

    @Override
    public int getAudioOutputMode() {
        return 3;
    }

    @Override
    public int getPrePlayPauseDuration() {
        return 0;
    }

    @Override
    public float getVolumeScale() {
        return 0.5f;
    }

    @Override
    public String getTestTitle() {
        return context.getString(R.string.health_checker__loudspeaker_intro_title);
    }

    @Override
    public String getErrorDialogTitle() {
        return context.getString(R.string.health_checker__loudspeaker_status);
    }

    @Override
    public String getSkipDialogMessage() {
        return context.getString(R.string.health_checker__did_you_hear_loudspeaker_sounds);
    }

    @Override
    public TestResultType getTestResultType() {
        return TestResultType.DEVICE_AUDIO_SPEAKER_TEST;
    }

    @Override
    public void sendTestStartedEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_SPEAKER_TEST_STARTED);
    }

    @Override
    public void sendTestCompleteEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_SPEAKER_TEST_COMPLETE);
    }

    @Override
    public void sendTestSkippedEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_SPEAKER_TEST_SKIP);
    }

    @Override
    public void markTestAsRun() {
        // Sets only the speaker flag, through a fresh TestStateStorage built from context.
        TestStateStorage testStateStorage = new TestStateStorage(context);
        testStateStorage.setAudioSpeakerTestRan(true);
    }
}
