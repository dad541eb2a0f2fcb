/*
 * Automatic front-camera test that fills the hooks of CameraTestBaseFragment. It supplies a
 * front-camera intro animation, two caption and skip-message pairs, the front result type and
 * title, the front ran-flag, three analytics events and facing value 1. Each fallback string
 * stands beside a normal one, so the base class can pick either set without further input from
 * this class.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;
import jaltaria.tracking.HealthEventSender;

public class CameraFrontTestFragment extends CameraTestBaseFragment {

    /**
     * A raw resource holding a Lottie animation, not a drawable id.
     */
    @Override
    public int getCameraImageResourceId() {
        return R.raw.intro_lottie_front_camera;
    }

    @Override
    public String getFallbackInstructionString() {
        return context.getString( R.string.health_checker__front_camera_fallback_intro_caption );
    }

    @Override
    public String getFallbackSkipDialogMessage() {
        return context.getString( R.string.health_checker__did_you_hold_camera_fallback );
    }

    @Override
    public String getInstructionString() {
        return context.getString( R.string.health_checker__front_camera_intro_caption );
    }

    @Override
    public String getSkipDialogMessage() {
        return context.getString( R.string.health_checker__front_camera_skip_message );
    }

    @Override
    public TestResultType getTestResultType() {
        return TestResultType.DEVICE_CAMERA_FRONT_TEST;
    }

    /**
     * Read through the fragment's getResources(), which needs the fragment to be attached; the
     * other strings go through context instead.
     */
    @Override
    public String getTestTitle() {
        return getResources().getString( R.string.health_checker__front_camera_intro_title );
    }

    @Override
    public void markTestAsRun() {
        // Only the front-camera flag is set; the front-flash flag in CameraFrontFlashTestFragment
        // is separate.
        TestStateStorage ts = new TestStateStorage( context );
        ts.setCameraFrontTestRan( true );
    }

    @Override
    public void sendTestCompleteEvent() {
        HealthEventSender.sendEvent( context, HealthAnalyticsEvent.CAMERA_FRONT_TEST_COMPLETE );
    }

    @Override
    public void sendTestSkipEvent() {
        HealthEventSender.sendEvent( context, HealthAnalyticsEvent.CAMERA_FRONT_TEST_SKIP );
    }

    @Override
    public void sendTestStartedEvent() {

        HealthEventSender.sendEvent( context, HealthAnalyticsEvent.CAMERA_FRONT_TEST_STARTED );
    }

    @Override
    public int getCameraFacing() {

        // front
        return 1;
    }
}
