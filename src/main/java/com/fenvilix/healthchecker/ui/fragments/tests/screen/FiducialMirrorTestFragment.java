/*
 * Configures a front-camera screen damage test that the user runs in a mirror, on top of
 * DefaultScreenDamageTest. It supplies the layout, the mirror analytics events, the lean and twist
 * limits, the target diameter and the QR fraud-check flags. beforeStart first runs
 * checkFraudConfig against the session's stored test configs, then checkIfFraudEnabledForLibrary,
 * which fetches the library config over the network only if no fraud config is flagged as fetched
 * yet. Both write the fraud-enabled and abandon-allowed flags into DiagnosticsSettingsAdapter, and
 * isQrCodeEnabled and isQrCodeAbandoned read those flags back. Skipping marks every screen and LCD
 * result as skipped and completes navigation, and a QR detection failure resets the camera and
 * offers retry or skip.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.features.utils.ClientSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckTestSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeType;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.webservices.LibraryAllTestsWS;
import com.fenvilix.healthchecker.webservices.QrErrorWS;
import com.fenvilix.healthchecker.webservices.dto.CameraParamsDto;

import java.util.ArrayList;
import java.util.List;

import jaltaria.diagnostics.DiagnosticsSessionManager;
import jaltaria.tracking.HealthEventSender;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FiducialMirrorTestFragment extends DefaultScreenDamageTest {
    /**
     * Cached target diameter in pixels; -1 means getDiameter has not computed it yet.
     */
    private int mirrorTestDiameter = -1;
    /**
     * Passed as the default to ClientSettings.getKeyValue for the day count shown in the skip
     * warning.
     */
    private final static int defaultDaysOfPurchas = 30;

    /**
     * Skip confirmation used from the timeout flow. When userTriggeredFromTimeOutDialog is true,
     * both buttons record the time of the answer in lastTimeOutQuestion and clear
     * timeOutScreenIsShowing before acting. Yes skips every screen sub-test and No only dismisses.
     */
    @Override
    public void confirmSkipDialog(boolean userTriggeredFromTimeOutDialog) {
        String msg = getString(R.string.health_checker__skip_warning_message);
        // Only the literal "%1$s" token is replaced, so a message reading "within %1$s days" with
        // a stored value of 30 becomes "within 30 days"; any other format specifier is left as it
        // is.
        msg = msg.replace("%1$s", "" + ClientSettings.getKeyValue(context, "warranty_daysfrompurchase", defaultDaysOfPurchas));

        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.health_checker__skip_warning_title)).setMessage(msg)
                .setPositiveButton(getString(R.string.common__yes), (d, w) -> {

                    if (userTriggeredFromTimeOutDialog) {
                        lastTimeOutQuestion = System.currentTimeMillis();
                        timeOutScreenIsShowing = false;
                    }

                    skipTest(d);
                }).setNegativeButton(context.getString(R.string.common__no), (d, w) -> {
                    if (userTriggeredFromTimeOutDialog) {
                        lastTimeOutQuestion = System.currentTimeMillis();
                        timeOutScreenIsShowing = false;
                    }

                    d.dismiss();
                }).create();
        // Touching outside does not dismiss the dialog, so the user must answer Yes or No.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Same dialog as the timeout variant but without the timeout bookkeeping; used by the overlay
     * permission dialog's skip button.
     */
    @Override
    public void confirmSkipDialog() {
        String msg = getString(R.string.health_checker__skip_warning_message);
        msg = msg.replace("%1$s", "" + ClientSettings.getKeyValue(context, "warranty_daysfrompurchase", defaultDaysOfPurchas));

        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.health_checker__skip_warning_title)).setMessage(msg)
                .setPositiveButton(getString(R.string.common__yes), (d, w) -> skipTest(d)).setNegativeButton(context.getString(R.string.common__no), (d, w) -> {
                    d.dismiss();
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Skips the whole screen test in one step. It sends the skip event, marks all six screen and
     * LCD result types as skipped and sets all seven test-ran flags so none of those tests is
     * offered again. It then dismisses the dialog before completing navigation.
     */
    private void skipTest(DialogInterface d) {
        HealthEventSender.sendEvent(context, getScreenTestEvent_Skip());
        TestBaseFragment.setResultStateOnSkip(context, TestResultType.DEVICE_SCREEN);
        TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_CRACK);
        TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_VERTICAL_LINES);
        TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN);
        TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_GHOST_IMAGES);
        TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS);

        new TestStateStorage(context).setScreenTestRan(true);
        new TestStateStorage(context).setLcdStarTestRan(true);
        new TestStateStorage(context).setLcdBlackInkSpotTestRan(true);
        new TestStateStorage(context).setLcdPinkTestRan(true);
        new TestStateStorage(context).setLcdGhostImagesTestRan(true);
        new TestStateStorage(context).setLcdPurpleInkStainTestRan(true);
        new TestStateStorage(context).setLcdVerticalLinesTestRan(true);

        d.dismiss();
        getPlayer().nav().complete();
    }

    /**
     * Both this fragment and the virtual mirror variant use the same layout.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_fiducial_mirror_test;
    }

    @Override
    public int getCameraType() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The same code is returned by FiducialVirtualMirrorTestFragment.
     */
    @Override
    public int getCorrectFiducialCode() {
        return 643;
    }

    @Override
    public boolean isUsingMirror() {
        return true;
    }

    /**
     * Nothing happens here when the shutter fires.
     */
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

    /**
     * The four limit getters read a float from a dimen resource through TypedValue, resolving
     * references, so the limits are tuned per resource configuration and not in code.
     */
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
     * Converts the dp size in R.integer.mirrorTestDiameter to pixels using the real display
     * density, and caches the result after the first call. For example, 200 at density 2.75 gives
     * 550 px. requireContext throws if the fragment is detached on the first call.
     */
    @Override
    public int getDiameter() {
        if (mirrorTestDiameter == -1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            float testDiameter = (requireContext().getResources().getInteger(R.integer.mirrorTestDiameter) * displayMetrics.density);
            mirrorTestDiameter = (int) testDiameter;
            return mirrorTestDiameter;
        }
        return mirrorTestDiameter;
    }

    /**
     * With a 550 px diameter the inner range is 412.5 px.
     */
    @Override
    public double getInnerDistanceRange() {
        return 0.75 * getDiameter();
    }

    /**
     * With a 550 px diameter the outer range is 605 px.
     */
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
     * The result reflects whatever checkFraudConfig or the library fetch last stored, so it can
     * change after the asynchronous fetch returns.
     */
    @Override
    public boolean isQrCodeEnabled() {
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        return diagnosticsSettingsAdapter.isFraudEnabled();
    }

    @Override
    public boolean isQrCodeAbandoned() {
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        return diagnosticsSettingsAdapter.isFraudAbandoned();
    }

    /**
     * Fetches the library test configs for this device's tag code, but only when no fraud config
     * is flagged as fetched. Because checkFraudConfig normally sets that flag, the request runs
     * when checkFraudConfig threw before setting it or did not run. The call is asynchronous, so
     * the flags update only after beforeStart returns.
     */
    private void checkIfFraudEnabledForLibrary() {
        final FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
        if (!faultCheckSettings.isFraudConfigFetched()) {
            DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
            LibraryAllTestsWS client = new LibraryAllTestsWS(context);
            client.getLibraryTests(Hub.getSettings(context).getTagCode()).enqueue(new Callback<List<TestConfigDTO>>() {
                @Override
                public void onResponse(@NotNull Call<List<TestConfigDTO>> call, @NotNull Response<List<TestConfigDTO>> response) {
                    FaultCheckTestSettings faultCheckTestSettings = new FaultCheckTestSettings(context);
                    // The flag is set before the success check, and again in onFailure, so an
                    // error response or a network failure also ends further fetch attempts.
                    faultCheckSettings.setIsFraudConfigFetched(true);
                    if (response.isSuccessful()) {
                        Log.d("response", "response successful");
                        try {
                            // Stores the whole config list first, because the next reads go
                            // through FaultCheckTestSettings rather than the response body.
                            faultCheckTestSettings.storeFraudCheckTestsConfig(response.body());
                            assert response.body() != null;
                            Log.d("response", response.body().toString());


                            // Missing attributes default to "false", and only a case-insensitive
                            // "true" enables the flag; "TRUE" enables it and "yes" does not.
                            String isEnabled = faultCheckTestSettings.getTestAttributeStringValue(TestResultType.DEVICE_SCREEN, TestAttributeType.FRAUD_ENABLED, "false");
                            diagnosticsSettingsAdapter.setFraudEnabled(isEnabled.equalsIgnoreCase("true"));
                            String isAbandonedEnabled = new FaultCheckTestSettings(context).getTestAttributeStringValue(TestResultType.DEVICE_SCREEN, TestAttributeType.ABANDON_FRAUD_ENABLED, "false");
                            diagnosticsSettingsAdapter.setFraudAbandoned(isAbandonedEnabled.equalsIgnoreCase("true"));


                        } catch (Exception e) {
                            // If storing or reading the config throws, the adapter flags keep
                            // their earlier values.
                            e.printStackTrace();
                        }
                    } else {
                        Log.d("response", "response not successful");
                    }
                }

                @Override
                public void onFailure(@NotNull Call<List<TestConfigDTO>> call, @NotNull Throwable t) {
                    faultCheckSettings.setIsFraudConfigFetched(true);
                    Log.d("response", "response failed");
                }
            });
        }
    }

    /**
     * The synchronous check must come first so that its fetched flag can suppress the network
     * request.
     */
    @Override
    public void beforeStart() {
        checkFraudConfig();
        checkIfFraudEnabledForLibrary();
    }

    /**
     * Builds a list of name/value camera diagnostics and uploads it without waiting. The response
     * is only logged, so a failed upload changes nothing here.
     */
    @Override
    public void sendCameraParamsAndAbortQrDetection() {
        List<CameraParamsDto> paramList = new ArrayList<>();

        CameraParamsDto fiducialWidthParam = new CameraParamsDto();
        fiducialWidthParam.setCameraParam("qr_code_length");
        // Fixed value, sent the same way on every call.
        fiducialWidthParam.setResult("350");

        paramList.add(fiducialWidthParam);

        CameraParamsDto brightnessParam = new CameraParamsDto();
        brightnessParam.setCameraParam("brightness");
        try {
            int currentBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            // Sent as a float string, so a stored brightness of 128 is reported as "128.0"; when
            // the setting is absent the value is "not found".
            brightnessParam.setResult(String.valueOf(((float) currentBrightness)));
        } catch (Settings.SettingNotFoundException e) {
            brightnessParam.setResult("not found");
        }

        paramList.add(brightnessParam);

        CameraParamsDto qrLocationParam = new CameraParamsDto();
        qrLocationParam.setCameraParam("qr_position");
        // True only when randomCodes is empty: size 0 gives "top", and any other size gives
        // "bottom".
        if (randomCodes.size() + 1 == 1) {
            qrLocationParam.setResult("top");
        } else
            qrLocationParam.setResult("bottom");

        paramList.add(qrLocationParam);

        CameraParamsDto deviceScreenWidth = new CameraParamsDto();
        deviceScreenWidth.setCameraParam("device_screen_width");
        // The metrics field must already be filled, because the width and height are read from it
        // as they stand.
        deviceScreenWidth.setResult(String.valueOf(metrics.widthPixels));
        paramList.add(deviceScreenWidth);

        CameraParamsDto deviceScreenHeight = new CameraParamsDto();
        deviceScreenHeight.setCameraParam("device_screen_height");
        deviceScreenHeight.setResult(String.valueOf(metrics.heightPixels));
        paramList.add(deviceScreenHeight);

        CameraParamsDto cameraFocusMode = new CameraParamsDto();
        cameraFocusMode.setCameraParam("focus_mode");
        // Needs an open camera; getParameters is called on it directly.
        String focusMode = camera.getParameters().getFocusMode();
        cameraFocusMode.setResult(focusMode);
        paramList.add(cameraFocusMode);

        QrErrorWS qrErrorWS = new QrErrorWS(context);
        qrErrorWS.uploadCameraParams(paramList).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("response", "response successful");
                    Log.d("response", response.body().toString());
                }
            }

            @Override
            public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                Log.d("response", "response failed");
            }
        });
    }

    /**
     * Reads fraud flags from the session's stored configs. A DiagnosticsSessionManager with no
     * stored configs turns both flags on and marks the config as fetched. Otherwise, each config
     * named "display-crack" is read by attribute position: index 0 must be "fraud-qr-codes" and
     * index 1 must be "fraud-qr-codes-allow-abandon". A name in the wrong position leaves that
     * flag unchanged.
     */
    @Override
    public void checkFraudConfig() {
        try {
            ITestSessionManager sessionManager = DiagnosticsSession.get(context).getTestSessionManager();

            FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
            DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
            List<? extends TestConfigDTO> matchingTestConfigs = sessionManager.getStoredTestConfig();

            if ((sessionManager instanceof DiagnosticsSessionManager && matchingTestConfigs.isEmpty())) {
                diagnosticsSettingsAdapter.setFraudEnabled(true);
                diagnosticsSettingsAdapter.setFraudAbandoned(true);
                faultCheckSettings.setIsFraudConfigFetched(true);
                return;
            }

            for (TestConfigDTO dto : matchingTestConfigs) {
                if (dto.getName().equals("display-crack")) {
                    try {
                        if (dto.getAttributes().get(0).getName().equals("fraud-qr-codes")) {
                            diagnosticsSettingsAdapter.setFraudEnabled(dto.getAttributes().get(0).getValue().equalsIgnoreCase("true"));
                        }

                        if (dto.getAttributes().get(1).getName().equals("fraud-qr-codes-allow-abandon")) {
                            diagnosticsSettingsAdapter.setFraudAbandoned(dto.getAttributes().get(1).getValue().equalsIgnoreCase("true"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        faultCheckSettings.setIsFraudConfigFetched(true);
                    }
                }
            }

            // Only reached when nothing above threw; the outer catch leaves the flag unset, which
            // lets the library fetch in beforeStart run.
            faultCheckSettings.setIsFraudConfigFetched(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 25 and above, when the app lacks permission to draw overlays, shows a dialog that
     * cannot be cancelled and sends the user to the system overlay permission screen for this
     * package. The result arrives through ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE.
     */
    @Override
    public void showAskOverlayDialog() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            if (!Settings.canDrawOverlays(context)) {
                AlertDialog.Builder dialogBuilder;
                try {
                    // requireActivity throws when the fragment is not attached, which the catch
                    // turns into a null builder.
                    dialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                            .setCancelable(false)
                            .setTitle(getString(R.string.health_checker__permission_required_title))
                            .setMessage(getString(R.string.health_checker__overlay_permission_dialog))
                            .setPositiveButton(getString(R.string.common__ok_upper), (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + context.getPackageName()));

                                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    dialogBuilder = null;
                }
                // no dialog can be shown when the builder could not be created
                if (dialogBuilder == null) {
                    return;
                }
                // The skip button exists only when the resource enables it, and it either asks for
                // confirmation or skips at once depending on a second resource flag.
                if (context.getResources().getBoolean(R.bool.showSkipButtonInTests)) {
                    dialogBuilder.setNegativeButton(getString(R.string.health_checker__skip_test), (dialog, which) -> {
                        if (context.getResources().getBoolean(R.bool.showConfirmSkipDialog)) {
                            confirmSkipDialog();
                        } else {
                            skipTest(dialog);
                        }
                    });
                }
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
                // Button colours are applied after show, once the dialog's buttons exist.
                FirebaseColor.applyColorToAlertButtons(dialog);
            }
        }
    }

    /**
     * Resets the detection state, releases the camera and sensor listeners, and then shows a retry
     * or skip dialog on the UI thread.
     */
    @Override
    public void showQRErrorAlert() {
        // Clearing these flags makes a retry start detection from scratch rather than continue the
        // failed attempt.
        sweetSpotMaintained = false;
        qrCodesDetected = false;
        userHasMovedDevice = true;
        Timber.d("QR alert shown");

        resetCameraAndListeners(sensorEventListener);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                                .setTitle(getString(R.string.health_checker__centered_qr_not_detected_alert_title))
                                .setMessage(getString(R.string.health_checker__multiple_qr_not_detected))
                                .setPositiveButton(getString(R.string.common__retry), (dialog, which) -> {
                                    // Retry hides the system bars and the QR layout again, then
                                    // restarts through the permission check rather than starting
                                    // the camera directly.
                                    ScreenTestUxHelper.hideSystemUI(getActivity());
                                    qrLayout.setVisibility(View.GONE);
                                    checkPermissionGrantedAndStartTest();
                                    dialog.dismiss();
                                });
                if (getResources().getBoolean(R.bool.showSkipButtonInTests)) {
                    alertDialogBuilder.setNegativeButton(getString(R.string.health_checker__skip_test), (dialog, which) -> {
                        if (context.getResources().getBoolean(R.bool.showConfirmSkipDialog)) {
                            // false skips the timeout bookkeeping in confirmSkipDialog, since this
                            // dialog is not the timeout one.
                            confirmSkipDialog(false);
                        } else {
                            skipTest(dialog);
                        }
                    });
                }
                alertDialogBuilder.setCancelable(false);
                // The dialog and its analytics event appear only while this test is selected and
                // the activity is alive; otherwise the builder is dropped.
                if (this.isSelected() && getActivity() != null && !getActivity().isFinishing()) {
                    HealthEventSender.sendEvent(context, getScreenTestEvent_TimeOutDialogDisplayed());
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    FirebaseColor.applyColorToAlertButtons(alertDialog);
                }
            });
        }
    }

}
