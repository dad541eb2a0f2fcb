/*
 * Fills in the rear-camera specifics for the camera test run by CameraTestBaseFragment, giving it
 * the back-facing camera constant, a raw resource id, normal and fallback instruction and
 * skip-dialog strings, the result type and the title. The remaining overrides record that the test
 * has run and send its start, skip and completion analytics events, each tagged as the back camera
 * test.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.hardware.Camera;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;
import jaltaria.tracking.HealthEventSender;

public class CameraBackTestFragment extends CameraTestBaseFragment {

    @Override public int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override public int getCameraImageResourceId() {
        return (R.raw.intro_lottie_rear_camera);
    }

    @Override public String getFallbackInstructionString() {
        return context.getString(R.string.health_checker__rear_camera_fallback_intro_caption);
    }

    @Override public String getFallbackSkipDialogMessage() {
        return context.getString(R.string.health_checker__did_you_hold_camera_fallback);
    }

    @Override public String getInstructionString() {
        return context.getString(R.string.health_checker__back_camera_intro_caption);
    }

    @Override public String getSkipDialogMessage() {
        return context.getString(R.string.health_checker__rear_camera_skip_message);
    }

    @Override
    public TestResultType getTestResultType() {
        return TestResultType.DEVICE_CAMERA_BACK_TEST;
    }

    @Override
    public String getTestTitle()
    {
        return getResources().getString(R.string.health_checker__back_camera_intro_title);
    }

    @Override
    public void markTestAsRun() {
        // A new TestStateStorage is built per call and only the back camera run flag is set to
        // true; nothing here clears it.
        TestStateStorage storage = new TestStateStorage(context);
        storage.setCameraBackTestRan(true);
    }

    @Override
    public void sendTestCompleteEvent() {
        // The three event methods differ only in the HealthAnalyticsEvent constant passed to
        // HealthEventSender with the stored context.
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_TEST_COMPLETE);
    }

    @Override
    public void sendTestSkipEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_TEST_SKIP);
    }

    @Override
    public void sendTestStartedEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_TEST_STARTED);
    }
}
