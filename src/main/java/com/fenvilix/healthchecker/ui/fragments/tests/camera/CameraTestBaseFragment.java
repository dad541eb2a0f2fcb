/*
 * Runs one camera hardware check as a test page, passing when the camera works and failing or
 * skipping when the user chooses so. Pressing start checks the camera permission and then takes
 * one of two paths: face detection, where a Mobile Vision detector feeds FaceTracker callbacks
 * from a CameraSource preview, or a fallback, where CameraTestFallback takes a photo and answers
 * through a local broadcast. A detected face, or a successful broadcast followed by a short photo
 * display, ends in setResultOk, which posts a PASSED TestResult and advances the page. The skip
 * dialog can post FAILED, record a skip, or resume searching. isFallbackEnabled picks the path and
 * is set at creation by a device check, or later when Play services or the detector is
 * unavailable.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.ui.views.AutoFitTextureView;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.io.IOException;

import jaltaria.facedetect.FacialDetectCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply the camera facing, the texts, the analytics events and how a run is recorded;
 * this base class owns the views, the camera lifecycle, permission prompts and result posting.
 */
public abstract class CameraTestBaseFragment extends TestBaseFragment
        implements FacialDetectCallback, View.OnClickListener {

    private final String TAG = "CameraTestBaseFragment";

    /**
     * Set in onRequestPermissionsResult when camera access is denied and the system will show no
     * rationale. It is never reset, so later start presses show the "always denied" message
     * instead of requesting again.
     */
    private boolean noCameraPermissionsDontAskAgain = false;
    /**
     * Latch that lets only the first face callback pass the test. Any click clears it, so a face
     * seen while the skip dialog is open is ignored. The dialog's "No" button and
     * startFacialRecognition set it back.
     */
    private boolean isSearchingForFace = true;
    /**
     * Null until startFacialRecognition builds it. releaseCamera and a failed preview start set it
     * back to null, so a non-null value means a source that onResume may restart.
     */
    private CameraSource cameraSource = null;
    private View view;
    private FaceDetector detector;
    private TextView statusText;
    private Snackbar snackbar;
    private ConstraintLayout statusLayout;
    private LottieAnimationView statusImage;
    private LottieAnimationView lottieAnimationView;
    private ConstraintLayout cameraBaseLayout;
    /**
     * Request code that onActivityResult matches to retry starting the test.
     */
    private static final int RC_HANDLE_GOOGLE_PLAY_SERVICES_UPDATE = 9001;
    private GraphicOverlay faceOverlay;
    private CameraSourcePreview cameraPreview;
    private AutoFitTextureView mTextureView;
    private ImageView capturedImageView;
    /**
     * Created only in startFallback and used afterwards by the receiver, analyseImageAndExit, the
     * timer and onDestroy.
     */
    private CameraTestFallback cameraTestFallback;
    private CapturedImageTimer timer;
    /**
     * Registered in startFallback. Every unregister site nulls it first or checks it, so the same
     * receiver is not unregistered twice along those paths.
     */
    private BroadcastReceiver cameraFallbackTestReceiver;
    /**
     * Chooses the fallback photo path over face detection. It starts false and is only ever set to
     * true, by the device check in onCreateView or by setFallbackViews.
     */
    private boolean isFallbackEnabled = false;
    /**
     * The dialog last shown and whether it is still open. onResume uses them to show it again with
     * its button colours reapplied.
     */
    private AlertDialog currentDialog;
    private boolean isDialogShowing;
    private RelativeLayout fallBackLayout;
    private AppCompatButton skipButton;
    private AppCompatButton testStart;
    private TextView titleText;
    /**
     * Delay in milliseconds before goNextWithDelay advances to the next test when TalkBack is off.
     */
    private final static int autoAdvanceMillis = 2000;
    private TextView noteText;
    private TextView fallbackSkip;
    private TextView testInstructions;

    public abstract TestResultType getTestResultType();

    public abstract void sendTestStartedEvent();

    public abstract void sendTestCompleteEvent();

    public abstract void sendTestSkipEvent();

    public abstract int getCameraImageResourceId();

    public abstract String getTestTitle();

    public abstract String getSkipDialogMessage();

    public abstract String getFallbackSkipDialogMessage();

    public abstract String getFallbackInstructionString();

    public abstract String getInstructionString();

    /**
     * Compared against CameraSource.CAMERA_FACING_FRONT and CAMERA_FACING_BACK, and passed to both
     * camera paths as the lens to open.
     */
    public abstract int getCameraFacing();

    /**
     * Called after both a pass and a fail; onResume reads TestStateStorage's per-facing "ran"
     * flags to decide whether the skip button shows.
     */
    public abstract void markTestAsRun();

    /**
     * Clears dialog tracking so a newly created fragment does not reopen a dialog in onResume.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        currentDialog = null;
        isDialogShowing = false;
    }

    /**
     * Builds the detector and wires the views; nothing camera-related starts until the start
     * button is pressed.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_camera_test_detect_face, container, false);
        // The detector is built without a processor; startFacialRecognition attaches one. onResume
        // and startFacialRecognition both check isOperational before relying on it.
        detector = new FaceDetector.Builder(context)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .build();
        // Devices matched by this check go straight to the fallback path, so wireViews hides the
        // skip button and installs the fallback views.
        if (HuaweiServicesCheck.isHuaweiPhone(context)) {
            isFallbackEnabled = true;
        }
        if (skipButton != null) {
            skipButton.setEnabled(false);
        }
        // Must run before any lifecycle callback, since onResume and setArrowListeners dereference
        // the fields it fills.
        wireViews(view);
        return view;
    }

    /**
     * Releases the detection camera. The fallback teardown sits in a try block so any exception it
     * throws, for example when fallback was chosen but start was never pressed and
     * cameraTestFallback was never created, is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
        if(isFallbackEnabled){
            try {
                cameraTestFallback.finishTest();
                if (cameraFallbackTestReceiver != null) {
                    context.unregisterReceiver(cameraFallbackTestReceiver);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the preview is stopped; cameraSource is kept, so onResume can restart it through
     * startCameraPreview.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }


    /**
     * The system returns false from shouldShowRequestPermissionRationale both when the permission
     * was granted and when the user chose not to be asked again; the follow-up check tells the two
     * apart.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                    permission)) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Only the front-facing test starts detection right after a grant; for the
                    // back camera the user presses start again.
                    if (getCameraFacing() == CameraSource.CAMERA_FACING_FRONT) {
                        startFacialRecognition();
                    }
                } else {
                    // A denial with no rationale means requests would be ignored, so later start
                    // presses show the "always denied" message.
                    noCameraPermissionsDontAskAgain = true;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Also called directly by selected(), so this runs both on the lifecycle resume and whenever
     * the page becomes current.
     */
    @Override
    public void onResume() {
        super.onResume();
        setArrowListeners();
        // Key listeners are set for every page, but unselected pages stop here; selected() calls
        // onResume again when this page becomes current.
        if (!isSelected()) {
            return;
        }
        // Restarts a preview that onPause stopped, using the still-held cameraSource.
        if (cameraSource != null) {
            startCameraPreview();
        }
        if (!isFallbackEnabled) {
            cameraBaseLayout.setVisibility(View.VISIBLE);
            fallBackLayout.setVisibility(View.INVISIBLE);
            if (skipButton != null) {
                skipButton.setEnabled(true);
            }
        }
        // If Play services is missing or outdated, the detector is not operational, or the check
        // throws, the page switches to fallback views. The layout itself changes only when
        // startFallback runs.
        try {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int code = api.isGooglePlayServicesAvailable(requireActivity());
            if (code != ConnectionResult.SUCCESS || !detector.isOperational()) {
                setFallbackViews();
            }
        } catch (Exception e) {
            setFallbackViews();
        }
        // testStart is hidden once detection has started or a result is shown; the skip button
        // then appears only if storage records that this facing's test has run before.
        if (testStart.getVisibility() == View.INVISIBLE) {
            TestStateStorage storage = new TestStateStorage(context);
            if (getCameraFacing() == CameraSource.CAMERA_FACING_FRONT &&
                    storage.hasCameraFrontTestRan()) {
                skipButton.setVisibility(View.VISIBLE);
            } else if (getCameraFacing() == CameraSource.CAMERA_FACING_BACK
                    && storage.hasCameraBackTestRan()) {
                skipButton.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();

        // Dismissing and showing again redraws the dialog after the resume and reapplies its
        // button colours.
        if (isDialogShowing) {
            if (currentDialog != null) {
                FirebaseColor.applyColorToAlertButtons(currentDialog);
                currentDialog.dismiss();
                currentDialog.show();
            }
        }
    }

    /**
     * Calling onResume here runs the checks that were skipped while the page was unselected, then
     * reports the start event.
     */
    @Override
    public void selected() {
        super.selected();
        onResume();
        sendTestStartedEvent();
    }

    /**
     * Failures are ignored; the test keeps waiting for a face or a user choice.
     */
    @Override
    public void onFacialDetectFailure() {

    }

    /**
     * Invoked by the FaceTracker instances created in FaceTrackerFactory.
     */
    @Override
    public void onFacialDetectSuccess() {
        // The latch is cleared before posting, so repeated callbacks queue at most one UI update.
        if (isSearchingForFace) {
            isSearchingForFace = false;
            if (getActivity() != null) {
                // Switches to the UI thread for view work; the isSelected and isAdded check drops
                // a success that arrives after the user moved on or the fragment detached.
                getActivity().runOnUiThread(() -> {
                    if (isSelected() && isAdded()) {
                        setResultOk();
                    }
                });
            }
        }

    }

    /**
     * Switches instructions to the fallback text and shows the fallback skip link.
     */
    @SuppressLint("SetTextI18n")
    private void setFallbackViews() {
        isFallbackEnabled = true;
        fallbackSkip = view.findViewById(R.id.camera_fallback_skip);
        fallbackSkip.setVisibility(View.VISIBLE);
        fallbackSkip.setOnClickListener(this);
        testInstructions.setText(getFallbackInstructionString());
        // These two views are found only here, so this must run before startFallback or
        // analyseImageAndExit use them.
        mTextureView =
                view.findViewById(R.id.texture);
        capturedImageView =
                view.findViewById(R.id.imageView_sdk_capturedImage);
    }

    /**
     * Reached from a detected face and from CapturedImageTimer.onFinish. Order: feedback,
     * completion event, pass UI, camera release, PASSED result on the bus, run marked, then the
     * advance scheduled.
     */
    private void setResultOk() {
        userFeedBack();
        sendTestCompleteEvent();
        statusImage.setAnimation(com.fenvilix.R.raw.lottie_pass_animation);
        statusText.setText(context.getString(R.string.health_checker__nice_work));
        statusLayout.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_button));
        skipButton.setTextColor(ContextCompat.getColor(context,R.color.answer_selected_text_color));
        if (testStart != null) {
            testStart.setVisibility(View.INVISIBLE);
        }
        if(fallbackSkip != null){
            fallbackSkip.setVisibility(View.GONE);
        }
        releaseCamera();
        TestResult testResult = new TestResult(getTestResultType());
        testResult.setState("PASSED");
        TestResultBus.onTestResult(testResult);
        markTestAsRun();
        goNextWithDelay(skipButton, statusText);
    }

    /**
     * Gives a physical cue on success: a beep in power-save mode, otherwise a vibration.
     */
    private void userFeedBack() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // In power-save mode the alarm stream beeps instead of vibrating.
        if (powerManager != null && powerManager.isPowerSaveMode()) { // Power saving mode is ON
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);// play a beep
            if (audioManager != null) {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                // Saves the alarm volume, raises it to maximum, starts a 200 ms beep with
                // ToneGenerator volume 100, then restores the saved volume.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(
                        AudioManager.STREAM_ALARM), 0);
                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                // The generator is freed 400 ms later, after the 200 ms tone has ended.
                new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 400);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
            }
        } else {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // API 26 and above use VibrationEffect for a 1000 ms one-shot; older versions use the
            // long-only vibrate overload with the same duration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (vibrator != null) {
                    vibrator.vibrate(1000);
                }
            }
        }
    }

    /**
     * Reached from the skip dialog's "Yes", from a non-success verify broadcast, and from an
     * exception while starting the fallback. It mirrors setResultOk without the feedback cue and
     * posts FAILED.
     */
    private void setTestResultFail() {
        statusImage.setAnimation(com.fenvilix.R.raw.lottie_fail_animation);
        statusText.setText(context.getString(R.string.health_checker__test_result_fail));
        statusLayout.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_button));
        skipButton.setTextColor(ContextCompat.getColor(context,R.color.answer_selected_text_color));
        if (testStart != null) {
            testStart.setVisibility(View.INVISIBLE);
        }
        if(fallbackSkip != null){
            fallbackSkip.setVisibility(View.GONE);
        }
        TestResult testResult = new TestResult(getTestResultType());
        testResult.setState("FAILED");
        TestResultBus.onTestResult(testResult);
        sendTestCompleteEvent();
        markTestAsRun();
        releaseCamera();
        goNextWithDelay(skipButton, statusText);
    }

    /**
     * Finds the views into fields, installs click listeners and sets texts and the intro
     * animation. Called once per inflated view.
     */
    private void wireViews(final View view) {
        skipButton = view.findViewById(R.id.camera_test_skip_button);
        skipButton.setOnClickListener(this);
        // The fallback note is markdown, turned into HTML and then into styled text for the
        // TextView.
        MarkdownParser parser = new MarkdownParser();
        noteText = view.findViewById(R.id.note_text);
        testInstructions = view.findViewById(R.id.test_instructions);
        cameraBaseLayout = view.findViewById(R.id.camera_base_layout);
        fallBackLayout = view.findViewById(R.id.camera_test_fallback_layout);
        // On the fallback path the main skip button is hidden; the fallback skip link from
        // setFallbackViews takes its place.
        if (isFallbackEnabled) {
            skipButton.setVisibility(View.GONE);
            setFallbackViews();
        } else {
            testInstructions.setText(getInstructionString());
        }
        String htmlStringMarkdown = parser.getHTMLFromMarkdown(context.getString(R.string.health_checker__camera_fallback_note));
        CharSequence charSequence = HtmlUtils.fromHtml(context, htmlStringMarkdown);
        noteText.setText(charSequence);
        testStart = view.findViewById(R.id.camera_test_start);
        testStart.setOnClickListener(this);
        titleText = view.findViewById(R.id.title_text_view);
        titleText.setText(getTestTitle());
        lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
        lottieAnimationView.enableMergePathsForKitKatAndAbove(true);
        lottieAnimationView.setAnimation(getCameraImageResourceId());
        lottieAnimationView.setContentDescription(getTestTitle());
        statusImage = view.findViewById(R.id.statusImage);
        statusText = view.findViewById(R.id.statusTextView);
        statusLayout = view.findViewById(R.id.test_status_layout);
        // The preview and overlay are used by startCameraPreview, and the overlay is handed to
        // every FaceTracker.
        cameraPreview = view.findViewById(R.id.preview);

        faceOverlay = view.findViewById(R.id.faceOverlay);
    }

    /**
     * Handles the skip button, the fallback skip link and the start button.
     */
    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        // Runs for every click, so an open skip dialog cannot be overtaken by a face detection;
        // the start path sets the latch again in startFacialRecognition.
        isSearchingForFace = false;
        if (viewId == R.id.camera_test_skip_button) {
            showSkipDialog();
        } else if (viewId == R.id.camera_fallback_skip) {
            showSkipDialog();
        } else if (viewId == R.id.camera_test_start) {
            startPreviewOnceCameraPermissionAllowed();
        }
    }

    /**
     * Offers three outcomes: "Yes" fails the test, "No" resumes the test, and the neutral button
     * records a skip and navigates at once without the auto-advance delay.
     */
    private void showSkipDialog() {

        // Set before the activity check, so it stays true if no dialog could be built.
        isDialogShowing = true;
        if (getActivity() == null) {
            return;
        }
        String message;
        // The message depends on which path the test is on.
        if (isFallbackEnabled) {
            message = getFallbackSkipDialogMessage();
        } else {
            message = getSkipDialogMessage();
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(getTestTitle())
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.common__yes), (dialog1, which) -> {
                    setTestResultFail();
                    isDialogShowing = false;
                    dialog1.dismiss();
                })
                .setNegativeButton(context.getString(R.string.common__no), (dialog12, which) -> {
                    // Resumes face searching. It also unregisters the fallback receiver and nulls
                    // it, so later verify broadcasts are not delivered here.
                    isSearchingForFace = true;
                    if (cameraFallbackTestReceiver != null) {
                        context.unregisterReceiver(cameraFallbackTestReceiver);
                        cameraFallbackTestReceiver = null;
                    }
                    isDialogShowing = false;
                    dialog12.dismiss();
                })
                .setNeutralButton(getString(R.string.health_checker__skip_test), (dialog13, which) -> {
                    // Stores the skip state through the base class, then frees the camera before
                    // leaving the page.
                    TestBaseFragment.setResultStateOnSkip(context, getTestResultType());
                    sendTestSkipEvent();
                    isDialogShowing = false;
                    dialog13.dismiss();
                    releaseCamera();
                    getPlayer().nav().goNext();
                })
                .create();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        currentDialog = dialog;
        dialog.show();
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    /**
     * Stops the preview before releasing the source, then nulls the source so startCameraPreview
     * skips it. A second call finds nothing to do.
     */
    private void releaseCamera() {
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Moves to the next test after a result is shown, timed or user-driven depending on TalkBack.
     */
    @Override
    public void goNextWithDelay(View button, View headingView) {
        // Without TalkBack, the skip button is hidden and navigation is posted 2000 ms later on
        // the current thread's looper.
        if (!AccessibilityOverride.isTalkBackEnabled(context)) {
            skipButton.setVisibility(View.GONE);
            new Handler().postDelayed(() -> {
                getPlayer().nav().goNext();
            }, autoAdvanceMillis);
        } else {
            // With TalkBack, nothing advances on its own. Focus moves to the status text so it is
            // read out.
            headingView.setFocusableInTouchMode(true);
            headingView.requestFocus();
            skipButton.setVisibility(View.VISIBLE);
            // Replaces the skip dialog listener, so the button now acts as a plain "next".
            skipButton.setOnClickListener(view -> getPlayer().nav().goNext());
        }
    }

    /**
     * Dismisses any permission snackbar so it does not stay over the next page.
     */
    @Override
    public void unSelected() {
        super.unSelected();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * A result for the Play services request code retries starting the test.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_HANDLE_GOOGLE_PLAY_SERVICES_UPDATE) {
            startPreviewOnceCameraPermissionAllowed();
        }
    }

    /**
     * Entry point of the start button. With permission it starts the chosen path; without it, it
     * explains or requests first.
     */
    private void startPreviewOnceCameraPermissionAllowed() {

        // Resource flag that picks an AlertDialog over a snackbar for permission messages.
        boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);

        // With permission, detection starts and start is swapped for skip; on the fallback path
        // the photo flow starts instead.
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            if (!isFallbackEnabled) {
                startFacialRecognition();
                testStart.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.VISIBLE);
            } else {
                startFallback();
            }
            return;
        }
        // After a permanent denial, only the "always denied" message is shown, because a new
        // request would be ignored.
        if (noCameraPermissionsDontAskAgain) {
            if (isSdk) {
                isDialogShowing = true;
                String message = String.format(requireActivity().getString(com.fenvilix.R.string.common__permission_always_denied),
                        UserPermission.getPermissionDisplayName(requireActivity(), UserPermission.CAMERA));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle(context.getString(R.string.common__permission_title))
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.common__ok), (dialog, which) -> {
                            isDialogShowing = false;
                            dialog.dismiss();
                        });

                AlertDialog dialog = builder.create();
                currentDialog = dialog;
                dialog.show();
                FirebaseColor.applyColorToAlertButtons(dialog);
            } else {
                // The snackbar variant comes from PermissionHelper; tapping its body dismisses it.
                snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.CAMERA);
                snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                snackbar.getView().setOnClickListener(v -> snackbar.dismiss());
            }
        } else {
            // First-time case: explain why the camera is needed, then request it from the OK
            // action. The grant result arrives in onRequestPermissionsResult.
            if (isSdk) {
                isDialogShowing = true;
                String message = getString(com.fenvilix.R.string.common__permission_camera);

                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle(context.getString(R.string.common__permission_title))
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.common__ok), (dialog, which) -> {
                            isDialogShowing = false;
                            dialog.dismiss();

                            // Permission may have been granted since the prompt opened. Then
                            // detection starts directly, or on the fallback path the start button
                            // is enabled again.
                            if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
                                PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
                            } else if (!isFallbackEnabled) {
                                startFacialRecognition();
                            } else {
                                testStart.setEnabled(true);
                            }
                        });

                AlertDialog dialog = builder.create();
                currentDialog = dialog;
                dialog.show();
                FirebaseColor.applyColorToAlertButtons(dialog);
            } else {
                snackbar = SnackBarProvider.createSnackBar(requireActivity().findViewById(android.R.id.content),
                        context.getString(R.string.common__permission_camera), Snackbar.LENGTH_INDEFINITE);

                // Lets the permission explanation use up to five lines in the snackbar.
                TextView snackbarText = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                if (snackbarText != null) {
                    snackbarText.setMaxLines(5);
                }
                snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color))
                        .setAction(requireActivity().getString(com.fenvilix.R.string.common__ok_upper), view12 -> {
                            if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
                                PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
                            } else if (!isFallbackEnabled) {
                                startFacialRecognition();
                            } else {
                                testStart.setEnabled(true);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Sets up detection with a camera source and starts the preview.
     */
    private void startFacialRecognition() {
        // If the detector is not operational, only the fallback views are installed, so the user
        // must press start again to enter startFallback.
        if (!detector.isOperational()) {
            setFallbackViews();
        } else {
            // MultiProcessor calls the factory for each newly detected face, so every tracked face
            // gets its own FaceTracker reporting to this fragment.
            MultiProcessor.Factory<Face> factory = new FaceTrackerFactory();
            detector.setProcessor(new MultiProcessor.Builder<>(factory).build());
            // Preview size and frame rate are requests; CameraSource picks from what the camera
            // supports.
            cameraSource = new CameraSource.Builder(context, detector)
                    .setRequestedPreviewSize(640, 480)
                    .setFacing(getCameraFacing())
                    .setRequestedFps(30f)
                    .build();
            // Re-arms the latch that onClick cleared when start was pressed.
            isSearchingForFace = true;
            startCameraPreview();
        }
    }

    /**
     * Hands key events to AccessibilityOverride; the returned boolean tells the view whether the
     * key was consumed.
     */
    private boolean handleKeyEvent(View view, int keyCode, KeyEvent ev) {
        return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, ev);
    }

    /**
     * Called on every onResume and relies on wireViews having filled these fields.
     */
    public void setArrowListeners() {
        skipButton.setOnKeyListener(this::handleKeyEvent);
        testStart.setOnKeyListener(this::handleKeyEvent);
        cameraBaseLayout.setOnKeyListener(this::handleKeyEvent);
        statusImage.setOnKeyListener(this::handleKeyEvent);
        lottieAnimationView.setOnKeyListener(this::handleKeyEvent);
    }

    /**
     * Starts the preview with the face overlay when a source exists.
     */
    private void startCameraPreview() {
        Log.d(TAG, "" + cameraSource.getCameraFacing());
        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource, faceOverlay);
            } catch (IOException e) {
                // If the preview cannot start, the source is released and nulled, so onResume does
                // not retry it and a new start press builds a fresh one.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Runs after a "success" broadcast. It stops the fallback camera, marks the image as verified
     * and unregisters the receiver, so no later broadcast can change the result.
     */
    private void analyseImageAndExit() {
        cameraTestFallback.unlockFocus();
        cameraTestFallback.closeCamera();
        cameraTestFallback.isImageVerified = true;
        if (cameraFallbackTestReceiver != null) {
            context.unregisterReceiver(cameraFallbackTestReceiver);
            cameraFallbackTestReceiver = null;
        }
        // View changes go to the UI thread.
        requireActivity().runOnUiThread(() -> {
            mTextureView.setVisibility(View.INVISIBLE);
            capturedImageView.setVisibility(View.VISIBLE);
            // The captured photo shows for 2500 ms; onFinish then calls setResultOk, which with
            // TalkBack off adds 2000 ms more, so about 4.5 s pass from the broadcast to the next
            // page.
            int fallbackTimerDuration = 2500;
            int timerInterval = 1000;
            timer = new CapturedImageTimer(fallbackTimerDuration, timerInterval);
            timer.start();
        });

    }

    /**
     * Swaps to the fallback layout and starts the photo capture that ends in a
     * VerifyCompleteReceiver broadcast.
     */
    private void startFallback() {
        cameraBaseLayout.setVisibility(View.INVISIBLE);
        fallBackLayout.setVisibility(View.VISIBLE);
        // Registered as not exported, so only broadcasts from this app arrive. It is registered
        // before the test starts, so an early verify result is not missed.
        IntentFilter filter = new IntentFilter("com.fenvilix.healthchecker.CAMERA_VERIFY_COMPLETE");
        cameraFallbackTestReceiver = new VerifyCompleteReceiver();
        ContextCompat.registerReceiver(context, cameraFallbackTestReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Uses the texture view found in setFallbackViews.
        cameraTestFallback = new CameraTestFallback(getActivity(), context, getCameraFacing(), mTextureView);
        // The background thread is started before startTest.
        cameraTestFallback.startBackgroundThread();
        try {
            cameraTestFallback.startTest();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while starting the capture fails the test immediately.
            setTestResultFail();
        }

    }

    /**
     * Builds the per-face trackers for the MultiProcessor installed in startFacialRecognition.
     */
    public class FaceTrackerFactory implements MultiProcessor.Factory<Face> {
        @NotNull
        @Override
        public Tracker<Face> create(@NotNull Face face) {
            // Each tracker shares the overlay and reports to this fragment through
            // FacialDetectCallback.
            return new FaceTracker(faceOverlay, 0, CameraTestBaseFragment.this);
        }
    }

    /**
     * Receives the fallback's verify result. Receivers registered with the default handler run on
     * the main thread.
     */
    public class VerifyCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The outcome is a string extra; a case-insensitive "success" passes the image on for
            // display, and any other value fails the test.
            String getBroadcastMessage = intent.getExtras().getString("getBroadcastMessage");
            if (getBroadcastMessage.equalsIgnoreCase("success")) {
                analyseImageAndExit();
            } else {
                setTestResultFail();
            }
        }
    }

    /**
     * Shows the captured photo for a fixed time, then passes the test.
     */
    public class CapturedImageTimer extends CountDownTimer {
        public CapturedImageTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The image is decoded from the fallback's file and rotated in the constructor, not
            // per tick. A failure is only printed, and the timer still runs to a pass.
            try {
                cameraTestFallback.myBitmap = BitmapFactory.decodeFile(cameraTestFallback.mFile.getAbsolutePath());
                capturedImageView.setImageBitmap(cameraTestFallback.rotateImageBitmap(cameraTestFallback.myBitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only the end of the countdown matters, so ticks do nothing.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Marks the fallback result as set and restores the camera layout, then reports the pass
         * through setResultOk.
         */
        @Override
        public void onFinish() {
            cameraTestFallback.isResultSet = true;
            cameraBaseLayout.setVisibility(View.VISIBLE);
            fallBackLayout.setVisibility(View.INVISIBLE);
            setResultOk();
        }
    }
}
