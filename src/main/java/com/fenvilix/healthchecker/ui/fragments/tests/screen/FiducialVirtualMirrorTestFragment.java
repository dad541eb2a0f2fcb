/*
 * Declares a front-camera mirror screen test that shares its layout, analytics events, limit
 * resources, fiducial code and diameter math with FiducialMirrorTestFragment. Its skip dialogs,
 * fraud config checks, overlay prompt, camera parameter upload and QR error alert are all empty.
 * QR detection is on unless setQrCodeEnabled turns it off, and abandoning QR detection is never
 * allowed.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.content.Context;
import android.hardware.Camera.CameraInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;

public class FiducialVirtualMirrorTestFragment extends DefaultScreenDamageTest {
    /**
     * Cached target diameter in pixels; -1 means not yet computed.
     */
    private int mirrorTestDiameter = -1;
    /**
     * Instance field holding the fiducial code that getCorrectFiducialCode returns.
     */
    private int CORRECT_FIDUCIAL_CODE = 643;

    /**
     * Both skip confirmations do nothing, so no skip dialog appears from this fragment.
     */
    @Override
    public void confirmSkipDialog(boolean userTriggeredFromTimeOutDialog) {
    }


    @Override
    public void confirmSkipDialog() {
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_fiducial_mirror_test;
    }

    @Override
    public int getCameraType() {
        return CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public int getCorrectFiducialCode() {
        return CORRECT_FIDUCIAL_CODE;
    }

    @Override
    public boolean isUsingMirror() {
        return true;
    }

    @Override
    public void onShutter() {
    }

    @Override
    public HealthAnalyticsEvent getScreenTestEvent_TimeOutDialogDisplayed() {
        return HealthAnalyticsEvent.MIRROR_TIMEOUT_DIALOG_DISPLAYED;
    }

    @Override
    public HealthAnalyticsEvent getScreenTestEvent_PhotoTaken() {
        return HealthAnalyticsEvent.MIRROR_PHOTO_TAKEN;
    }

    @Override
    public HealthAnalyticsEvent getScreenTestEvent_TargetLocated() {
        return HealthAnalyticsEvent.MIRROR_TARGET_LOCATED;
    }

    @Override
    public HealthAnalyticsEvent getScreenTestEvent_TestStarted() {
        return HealthAnalyticsEvent.MIRROR_TEST_STARTED;
    }

    @Override
    public HealthAnalyticsEvent getScreenTestEvent_TimeExtend() {
        return HealthAnalyticsEvent.MIRROR_TIME_EXTEND;
    }

    @Override
    public HealthAnalyticsEvent getScreenTestEvent_Skip() {
        return HealthAnalyticsEvent.MIRROR_SKIP;
    }

    @Override
    public HealthAnalyticsEvent getScreenTestEvent_SweetSpotDetected() {
        return HealthAnalyticsEvent.MIRROR_SWEET_SPOT_DETECTED;
    }

    @Override
    public HealthAnalyticsEvent getScreenTestEvent_SweetSpotMaintained() {
        return HealthAnalyticsEvent.MIRROR_SWEET_SPOT_MAINTAINED;
    }

    @Override
    public float getLowerLeanLimit() {
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.mirrorTestLowerLeanLimit, outValue, true);
        return outValue.getFloat();
    }

    @Override
    public float getUpperLeanLimit() {
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.mirrorTestUpperLeanLimit, outValue, true);
        return outValue.getFloat();
    }

    @Override
    public float getLowerTwistLimit() {
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.mirrorTestLowerTwistLimit, outValue, true);
        return outValue.getFloat();
    }

    @Override
    public float getUpperTwistLimit() {
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.mirrorTestUpperTwistLimit, outValue, true);
        return outValue.getFloat();
    }

    /**
     * Converts R.integer.mirrorTestDiameter from dp to pixels with the real display density and
     * caches it, so 200 at density 3.0 gives 600 px. getContext() is null when the fragment is
     * detached, so the first call must happen while it is attached.
     */
    @Override
    public int getDiameter() {
        if (mirrorTestDiameter == -1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            float testDiameter = (getContext().getResources().getInteger(R.integer.mirrorTestDiameter) * displayMetrics.density);
            mirrorTestDiameter = (int) testDiameter;
            return mirrorTestDiameter;
        }
        return mirrorTestDiameter;
    }

    /**
     * At 600 px the inner range is 450 px and the outer range is 660 px.
     */
    @Override
    public double getInnerDistanceRange() {
        return 0.75 * getDiameter();
    }

    @Override
    public double getOuterDistanceRange() {
        return 1.1 * getDiameter();
    }

    @Override
    public String getTargetDeviceTagCode() {
        return Hub.getSettings(context).getTagCode();
    }

    @Override
    public int getFiducialWidthDP() {
        return getContext().getResources().getInteger(R.integer.fiducialImageSize);
    }

    /**
     * Starts true and changes only through setQrCodeEnabled, not through any fraud setting.
     */
    private boolean isQRCodeEnabled = true;

    @Override
    public boolean isQrCodeEnabled() {
        return isQRCodeEnabled;
    }

    public void setQrCodeEnabled(boolean enabled) {
        isQRCodeEnabled = enabled;
    }

    /**
     * Always false, so QR detection can never be abandoned in this variant.
     */
    @Override
    public boolean isQrCodeAbandoned() {
        return false;
    }

    /**
     * No fraud config is read before starting, so isQrCodeEnabled depends only on
     * setQrCodeEnabled.
     */
    @Override
    public void beforeStart() {
    }

    @Override
    public void sendCameraParamsAndAbortQrDetection() {
    }

    @Override
    public void checkFraudConfig() {
    }

    @Override
    public void showAskOverlayDialog() {
    }

    @Override
    public void showQRErrorAlert() {
    }

}
