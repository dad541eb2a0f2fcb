/*
 * Front-camera flash test that fills the hooks of CameraFlashTestBaseFragment. It supplies the
 * front-facing camera index, the front-flash result type and intro title, the stored ran-flag, and
 * the started, complete and skip analytics events.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;
import jaltaria.tracking.HealthEventSender;

public class CameraFrontFlashTestFragment extends CameraFlashTestBaseFragment {

    @Override
    public TestResultType getTestResultType() {
        return TestResultType.DEVICE_CAMERA_FRONT_FLASH_TEST;
    }

    @Override
    public String getTestTitle() {
        return context.getString( R.string.health_checker__front_flash_intro_title );
    }

    @Override
    public void markTestAsRun() {

        // A new TestStateStorage is built from the fragment's context on each call, and only the
        // front-flash flag is set.
        TestStateStorage ts = new TestStateStorage( context );
        ts.setCameraFrontFlashTestRan( true );
    }

    @Override
    public void sendTestCompleteEvent() {

        HealthEventSender.sendEvent( context, HealthAnalyticsEvent.CAMERA_FRONT_FLASH_TEST_COMPLETE );
    }

    @Override
    public void sendTestSkipEvent() {

        HealthEventSender.sendEvent( context, HealthAnalyticsEvent.CAMERA_FRONT_FLASH_TEST_SKIP );
    }

    @Override
    public void sendTestStartedEvent() {

        HealthEventSender.sendEvent( context, HealthAnalyticsEvent.CAMERA_FRONT_FLASH_TEST_STARTED );
    }

    /**
     * 1 matches Camera.CameraInfo.CAMERA_FACING_FRONT, the value CameraManualConfirm compares
     * against.
     */
    @Override
    public int getCameraFacing() {

        // front
        return 1;
    }
}
