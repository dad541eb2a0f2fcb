/*
 * Runs a record-then-playback microphone check inside the test flow. Once RECORD_AUDIO is granted,
 * startTest records about five seconds from the microphone into a file, then plays the file back
 * so the user can judge what was captured. Two Handler-driven runnables tick once per DELAY to
 * update a countdown label, and the record runnable stops the recorder and starts playback when
 * its counter reaches COUNTER_TIME. When playback completes, the streams are closed and choice
 * buttons appear. The user's choice, or an exception along the way, becomes a PASSED or FAILED
 * TestResult posted on TestResultBus, and the next test follows two seconds later.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;

import java.io.File;
import java.io.FileInputStream;

import jaltaria.tracking.HealthEventSender;

public class MicrophoneHuaweiTestFragment extends TestBaseFragment implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "MPHTF";
    /**
     * Tick period of both countdown runnables in milliseconds; goNextWithDelay waits twice this,
     * 2000 ms.
     */
    protected static final int DELAY = 1000;
    private static final int MICROPHONE_TEST = 100;
    private static final int PERMISSION_RECORD_AUDIO = 101;
    private final boolean isParallel = false;
    /**
     * Length in ticks of both the recording and the playback countdowns, and the first number
     * shown on the label.
     */
    protected int COUNTER_TIME = 5;
    private AudioManager audioManager;
    private MediaPlayer player;
    private MediaRecorder recorder;
    /**
     * Set once recorder.start() succeeds and cleared by closeTestStreams; stopRecording acts only
     * while it is set, and startTest will not open a new recorder while it is set.
     */
    private boolean isRecording = false;
    public File file = null;
    static final String PREFIX = "mic_audio";
    static final String EXTENSION = ".mp3";
    private int count = 0;
    /**
     * Set to 1 while startTest runs and to 2 by closeTestStreams; playRunnable checks for 2.
     */
    private int isTestStarted;
    private Handler recordHandler, playHandler;
    private ImageView imageViewRecording;
    private TextView textViewRecording;
    /**
     * Navigation part opened when the audio recording permission is denied.
     */
    private final String settingsPart = "SettingsPart";
    private final int COUNT_DOWN_LENGTH = 3;
    private TextView repeatButton;
    /**
     * These count ticks already elapsed, starting at 0; the labels show COUNTER_TIME minus the
     * value.
     */
    int recordTimerRemainingSeconds = 0;
    int playTimerRemainingSeconds = 0;
    boolean connectedFlag = false;
    boolean disconnectFlag = false;
    boolean recordingFlag = false;
    private AppCompatButton skipButton;
    private LottieAnimationView lottieAnimationView;
    private LottieAnimationView statusImage;
    private TextView statusText;
    private Button positiveButton, negativeButton;
    private TextView microphone_intro_text;
    private TextView microphone_description_text;

    /**
     * MediaPlayer calls this when playback of the recording ends. Timers and both media objects
     * are torn down before the choice buttons are shown, so a repeat starts without a live
     * recorder or player.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        closeTestStreams();
        microphone_description_text.setText(getContext().getResources().getString(R.string.sdk__front_microphone_test_statusscreen_primaryinfo));
        microphone_intro_text.setText(getContext().getResources().getString(R.string.sdk__microphone_recording_test_title));
        showConfirmLayout(true);
    }

    /**
     * Resets the shared counters so a repeated run counts down from COUNTER_TIME again. After a
     * full run the record counter stands at COUNTER_TIME + 1, so without this reset the first tick
     * of a repeat would stop recording at once.
     */
    private void beginTest() {

        count = 0;
        isRecording = false;
        recordTimerRemainingSeconds = 0;
        playTimerRemainingSeconds = 0;

        startTest();
    }

    /**
     * Marks the run finished (isTestStarted 2) and removes pending ticks before the media objects
     * are stopped, so neither runnable fires again after this.
     */
    private void closeTestStreams() {
        isRecording = false;
        isTestStarted = 2;

        cancelRecordTimer();
        cancelPlayTimer();

        stopRecording();
        stopPlaying();


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // All views are looked up here; showConfirmLayout, the result methods and both runnables
        // dereference these fields.
        View v = inflater.inflate(R.layout.fragment_microphone_fallbacktest, container, false);
        imageViewRecording = v.findViewById(R.id.imageViewRecording);
        textViewRecording = v.findViewById(R.id.textViewRecording);
        skipButton = v.findViewById(R.id.button_test_skip_button);
        microphone_intro_text = v.findViewById(R.id.microphone_intro_text);
        positiveButton = v.findViewById(R.id.positiveBtn);
        negativeButton = v.findViewById(R.id.negativeBtn);
        repeatButton = v.findViewById(R.id.repeatButton);
        microphone_description_text = v.findViewById(R.id.microphone_description_text);

        // Disabling covers only this synchronous call; the recording itself continues on later
        // handler ticks.
        repeatButton.setOnClickListener((View v1) -> {
            repeatButton.setEnabled(false);
            showConfirmLayout(false);
            beginTest();
            repeatButton.setEnabled(true);
        });

        // positiveBtn reports FAILED and negativeBtn reports PASSED, each through showPassFail.
        positiveButton.setOnClickListener((View v1) -> {
            showPassFail("FAILED");
        });

        negativeButton.setOnClickListener((View v1) -> {
            showPassFail("PASSED");
        });

        lottieAnimationView = v.findViewById(R.id.test_animation);
        lottieAnimationView.enableMergePathsForKitKatAndAbove(true);

        statusImage = v.findViewById(R.id.statusImage);
        statusText = v.findViewById(R.id.statusTextView);
        statusImage.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
        // The choice buttons start hidden and appear only when playback completes.
        showConfirmLayout(false);

        return v;
    }

    @Override
    public void goNextWithDelay(View sourceView, View targetView) {
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(() -> getPlayer().nav().goNext(), DELAY * 2);
    }

    @Override
    @SuppressLint("NewApi")
    public void selected() {
        super.selected();
        skipButton.setEnabled(true);
        statusImage.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
        repeatButton.setVisibility(View.INVISIBLE);
        // Now that isSelected is true, calling onResume marks the test as run through runTest
        // before the permission check starts recording.
        onResume();
        doPermissionsCheck();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume events for an unselected page do nothing, so the test is marked as run only when
        // it is the current one.
        if (!isSelected()) {
            return;
        }
        if (skipButton != null) {
            skipButton.setEnabled(true);
            skipButton.setVisibility(View.VISIBLE);
        }

        runTest();
    }

    private void screenAskUserResponse() {

    }

    /**
     * Returns false when no player exists yet, so startTest can call it before any playback has
     * happened.
     */
    private boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Sets STREAM_MUSIC to 90% of its maximum before recording; startPlaying later raises it to
     * the maximum.
     */
    public void initialise() {
        audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        setApplicationVolumeLevel(90);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void doPermissionsCheck() {
        // Without RECORD_AUDIO, the permission request is sent and onRequestPermissionsResult
        // starts the test. With it, recording starts at once.
        if (!PermissionHelper.hasPermission(context, UserPermission.RECORD_AUDIO)) {
            PermissionHelper.requestPermissions(getActivity(), getUserPermissions(), PERMISSION_RECORD_AUDIO);
        } else {
            startTest();
        }
    }

    private UserPermission[] getUserPermissions() {
        return UserPermission.builder()
                .add(UserPermission.RECORD_AUDIO)
                .build();
    }

    /**
     * Retry restarts the test. Skip stores a skipped state for DEVICE_MICROPHONE_TEST, sends the
     * skip event and moves on without delay. Nothing is shown when the fragment has no activity.
     */
    private void showErrorDialog(String erroMsg) {
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.common__error))
                .setMessage(erroMsg)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), (dialog, which) -> startTest())
                .setNegativeButton(getString(R.string.health_checker__skip_test), (dialog, which) -> {
                    setResultStateOnSkip(context, TestResultType.DEVICE_MICROPHONE_TEST);
                    HealthEventSender.sendEvent(context, HealthAnalyticsEvent.MICROPHONE_TEST_SKIP);
                    dialog.dismiss();
                    getPlayer().nav().goNext();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    /**
     * The start event and the switch away from the choice layout happen before the try block. Any
     * exception after that, such as requireContext in initialise on a detached fragment, fails the
     * test.
     */
    private void startTest() {
        sendTestStartedEvent();

        showConfirmLayout(false);

        imageViewRecording.setImageResource(R.drawable.sdk_recording_audio_icon);

        try {
            microphone_description_text.setText(context.getResources().getString(R.string.sdk__front_microphone_test_instructionscreen_primaryinfo));
            microphone_intro_text.setText(context.getResources().getString(R.string.health_checker__microphone_test));
            imageViewRecording.setVisibility(View.VISIBLE);
            textViewRecording.setVisibility(View.VISIBLE);
            // Skipping stays disabled while recording; selected and onResume enable it again.
            skipButton.setEnabled(false);

            isTestStarted = 1;
            initialise();
            connectedFlag = false;
            disconnectFlag = false;
            recordingFlag = false;

            // A new recording starts only when nothing is playing and isRecording is clear, so a
            // second start during a run does not open another recorder.
            if (!isPlaying() && !isRecording) {
                startRecording();
            } else {
                log("Could not restart recording since stream failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            setTestResultFail();
        }

    }


    private void cancelRecordTimer() {
        if (recordHandler != null && recordRunnable != null) {
            recordHandler.removeCallbacks(recordRunnable);
        }
    }

    private void cancelPlayTimer() {
        if (playHandler != null && playRunnable != null) {
            playHandler.removeCallbacks(playRunnable);
        }
    }

    public void stopRecording() {
        // Only stops while isRecording is true. MediaRecorder.stop() throws a RuntimeException if
        // no audio data was captured since start(); the recorder is released all the same.
        if (recorder != null && isRecording) {
            try {
                recorder.stop();
            } finally {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Creates a fresh MediaRecorder for each run, writing AAC in an MPEG-4 container to one fixed
     * file, so each run replaces the previous recording.
     */
    private void startRecording() {
        try {
            connectedFlag = false;
            recorder = new MediaRecorder();

            // Some device models need a different audio source and an explicit sampling rate
            if (Build.MODEL.equalsIgnoreCase("YOGA Tablet 2-830LC")) {
                recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            } else {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // These models get an explicit 44100 Hz sampling rate; other models use the recorder's
            // default.
            if (Build.MODEL.equalsIgnoreCase("Cloud Glory 4G") || Build.MODEL.equalsIgnoreCase("YOGA Tablet 2-830LC") || Build.MODEL.equalsIgnoreCase("XT1706")) {
                recorder.setAudioSamplingRate(44100);
            }
            // getExternalFilesDir returns null when external storage is unavailable; the resulting
            // exception fails the test through the catch below.
            File folder = new File(requireContext().getExternalFilesDir(null).getParent());

            File file = new File(folder, PREFIX + EXTENSION);
            // Either branch leaves an empty file at this path before the recorder opens it.
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            } else {
                file.createNewFile();
            }
            this.file = file;
            recorder.setOutputFile(file.getAbsolutePath());
            // prepare must follow every setter and come before start. isRecording is set only
            // after start returns.
            recorder.prepare();
            recorder.start();

            isRecording = true;
            startRecordTask();

        } catch (Exception e) {
            e.printStackTrace();
            setTestResultFail();
        }
    }

    /**
     * Plays the recorded file through its file descriptor, then sets normal audio mode and raises
     * STREAM_MUSIC to its maximum. playRunnable is posted at once to start the playback countdown.
     * A null file only logs, and any failure while opening or preparing fails the test.
     */
    public void startPlaying() {
        if (file != null) {
            try {
                player = new MediaPlayer();
                FileInputStream stream = new FileInputStream(file.getAbsoluteFile());
                player.setDataSource(stream.getFD());
                if (player != null) {
                    player.prepare();
                    player.start();
                    player.setOnCompletionListener(this);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    playHandler = new Handler();
                    playHandler.post(playRunnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                setTestResultFail();
            }
        } else {
            log("audio file to play is null");
        }
    }

    /**
     * stop is called only while playing; reset and release always run. Clearing the field makes
     * isPlaying return false afterwards.
     */
    public void stopPlaying() {
        if (player != null) {

            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_RECORD_AUDIO:
                for (int index = 0; index < permissions.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        getPlayer().nav().goPart(settingsPart);
                    } else {
                        startTest();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes at error level under its own literal tag.
     */
    private void log(String message) {
        Log.e("MHTF", message);
    }

    /**
     * Runs once at post time and then every DELAY ms. With COUNTER_TIME 5 the label counts 5, 4,
     * 3, 2, 1 on the ticks at 0 to 4 seconds, and the tick at about 5 seconds stops the recorder
     * and starts playback. Any exception ends the ticking without advancing the counter and, while
     * the fragment is attached, fails the test.
     */
    private final Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (recordTimerRemainingSeconds >= COUNTER_TIME) {
                    recordingFlag = false;
                    stopRecording();
                    cancelRecordTimer();
                    startPlayTask();
                } else {
                    // A detached fragment makes requireActivity throw. The catch then only stops
                    // ticking, because isAdded is false.
                    requireActivity().runOnUiThread(() -> {
                        imageViewRecording.setImageResource(R.drawable.sdk_recording_audio_icon);
                        String text = String.format(context.getResources().getString(R.string.health_checker__micrecsec), (COUNTER_TIME - recordTimerRemainingSeconds));
                        textViewRecording.setText(text);
                    });
                    // Only this branch reposts, so the stop branch ends the chain.
                    recordHandler.postDelayed(this, DELAY);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) {
                    setTestResultFail();
                }
                return;
            }

            // Reached only when no exception occurred. After the stop branch this leaves the
            // counter at COUNTER_TIME + 1 until beginTest resets it.
            recordTimerRemainingSeconds = recordTimerRemainingSeconds + 1;
        }
    };

    /**
     * Ticks once per DELAY while the recording plays. With COUNTER_TIME 5 the label shows 5, 4, 3,
     * 2, 1 on the first five ticks. On the sixth tick the counter equals 5, the label shows 0 and
     * no further tick is posted. The end of playback is handled separately by onCompletion.
     */
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                updateMicrophone();
                if (playTimerRemainingSeconds >= COUNTER_TIME) {
                    // isTestStarted is 2 once closeTestStreams has run.
                    if (isTestStarted != 2) {
                        screenAskUserResponse();
                    }
                } else {
                    updateMicrophone();
                    playHandler.postDelayed(this, DELAY);
                }
            } catch (Exception e) {
                e.printStackTrace();
                setTestResultFail();
                return;
            }

            playTimerRemainingSeconds = playTimerRemainingSeconds + 1;
        }
    };

    /**
     * Switches the icon to the play image and shows COUNTER_TIME minus the elapsed playback ticks,
     * posted to the UI thread.
     */
    private void updateMicrophone() {
        requireActivity().runOnUiThread(() -> {
            imageViewRecording.setImageResource(R.drawable.playbutton);
            String text = String.format(context.getResources().getString(R.string.health_checker__micplaysec), (COUNTER_TIME - playTimerRemainingSeconds));
            textViewRecording.setText(text);
        });
    }

    /**
     * Posting with no delay makes the first tick show the full COUNTER_TIME at once. The
     * no-argument Handler uses the looper of the calling thread.
     */
    private void startRecordTask() {
        count = 2;
        isRecording = true;
        recordHandler = new Handler();
        recordHandler.post(recordRunnable);
    }


    /**
     * Called only from the final record tick, after the recorder has been stopped.
     */
    private void startPlayTask() {
        count = COUNT_DOWN_LENGTH;
        startPlaying();
    }


    /**
     * Shows the fail animation and text, hides skip and repeat, posts a FAILED result for
     * DEVICE_MICROPHONE_TEST and schedules navigation. Every call posts its own result and
     * schedules its own navigation.
     */
    private void setTestResultFail() {
        sendTestCompleteEvent();

        statusImage.setVisibility(View.VISIBLE);
        statusImage.setAnimation(com.fenvilix.R.raw.lottie_fail_animation);
        statusText.setVisibility(View.VISIBLE);
        statusText.setTextColor(context.getResources().getColor(com.fenvilix.R.color.fail_icon_color));
        statusText.setText(context.getString(R.string.health_checker__test_result_fail));
        skipButton.setVisibility(View.GONE);
        repeatButton.setVisibility(View.GONE);

        TestResult result = new TestResult(TestResultType.DEVICE_MICROPHONE_TEST);
        result.setState("FAILED");
        TestResultBus.onTestResult(result);

        goNextWithDelay(skipButton, statusText);
    }

    /**
     * Same steps as setTestResultFail, but with the pass animation, a PASSED result and the skip
     * button also disabled.
     */
    private void setResultOk() {
        sendTestCompleteEvent();

        statusImage.setVisibility(View.VISIBLE);
        statusImage.setAnimation(com.fenvilix.R.raw.lottie_pass_animation);
        statusText.setVisibility(View.VISIBLE);
        statusText.setTextColor(context.getResources().getColor(com.fenvilix.R.color.pass_text_color));
        statusText.setText(context.getString(R.string.health_checker__nice_work));
        skipButton.setVisibility(View.GONE);
        repeatButton.setVisibility(View.GONE);
        TestResult result = new TestResult(TestResultType.DEVICE_MICROPHONE_TEST);

        result.setState("PASSED");
        TestResultBus.onTestResult(result);
        skipButton.setEnabled(false);

        goNextWithDelay(skipButton, statusText);
    }

    /**
     * Matching ignores case. Any other string only reveals the status views.
     */
    private void showPassFail(String passOrFail) {
        repeatButton.setVisibility(View.GONE);
        statusImage.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        if (passOrFail.equalsIgnoreCase("FAILED")) {
            setTestResultFail();
        }

        if (passOrFail.equalsIgnoreCase("PASSED")) {
            setResultOk();
        }
    }

    /**
     * true shows the three choice buttons and hides the recording icon, label and main animation.
     * false hides the buttons and shows the animation but leaves the icon and label untouched, so
     * startTest makes those visible itself. Exceptions, such as null views before onCreateView,
     * are only logged.
     */
    private void showConfirmLayout(boolean status) {
        try {
            if (status) {
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                repeatButton.setVisibility(View.VISIBLE);
                imageViewRecording.setVisibility(View.GONE);
                textViewRecording.setVisibility(View.GONE);
                lottieAnimationView.setVisibility(View.INVISIBLE);
            } else {
                positiveButton.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
                repeatButton.setVisibility(View.GONE);
                lottieAnimationView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            log("showConfirmLayout() " + e);
        }
    }

    /**
     * A detached fragment is skipped, because markTestAsRun builds its storage from the context.
     */
    private void runTest() {
        if (!isAdded()) {
            return;
        }

        markTestAsRun();
    }

    private void markTestAsRun() {
        TestStateStorage storage = new TestStateStorage(context);
        storage.setMicrophoneTestRan(true);
    }

    private void sendTestStartedEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.MICROPHONE_TEST_STARTED);
    }

    private void sendTestCompleteEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.MICROPHONE_TEST_COMPLETE);
    }

    /**
     * volume is a percentage of the STREAM_MUSIC maximum, computed with integer division: with a
     * maximum of 15 and volume 90, 15 * 90 / 100 = 13. Flags of 0 change the level without showing
     * the system volume UI. Failures are only printed.
     */
    public void setApplicationVolumeLevel(int volume) {
        try {
            AudioManager audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
            int index = 0;

            if (audioManager != null) {
                index = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume) / 100;
            }
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
