/*
 * Supplies the rear-camera values that CameraFlashTestBaseFragment needs for its flash test: the
 * back-facing constant, the result type, the title string, the stored run flag and the analytics
 * events for start, skip and completion.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.hardware.Camera;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;
import jaltaria.tracking.HealthEventSender;

public class CameraBackFlashTestFragment extends CameraFlashTestBaseFragment {

    @Override public int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override public TestResultType getTestResultType() {
        return TestResultType.DEVICE_CAMERA_BACK_FLASH_TEST;
    }

    @Override public String getTestTitle() {
        return context.getString(R.string.health_checker__rear_flash_test);
    }

    /**
     * Writes the back flash run flag through a fresh TestStateStorage on each call; the base class
     * calls this from runTest and from the skip dialog's skip button.
     */
    @Override public void markTestAsRun() {
        TestStateStorage storage = new TestStateStorage(context);
        storage.setCameraBackFlashTestRan(true);
    }

    @Override public void sendTestCompleteEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_FLASH_TEST_COMPLETE);
    }

    @Override public void sendTestSkipEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_FLASH_TEST_SKIP);
    }

    @Override public void sendTestStartedEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.CAMERA_BACK_FLASH_TEST_STARTED);
    }
}
