/*
 * Tests the microphone by recording a short clip and playing it back. setUpTest checks
 * RECORD_AUDIO. startTest then sets the volume through initialise and starts a MediaRecorder that
 * writes AAC in an MPEG-4 container to a file from AppUtils. Two handler runnables act as
 * one-second tickers: recordRunnable stops the recorder after COUNTER_TIME ticks and starts
 * playback of that file, and playRunnable reports a result after its own count. Reported outcomes
 * go through setResult or setError, which check isTestStarted against 2, run finishTest to cancel
 * timers and release the recorder and player, and pass a Result to TestParent's static UI
 * listener.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class MicrophoneRecording extends TestParent implements ITestBehaviour, MediaPlayer.OnCompletionListener {

    public Context mContext;
    public static final String TAG = "MicrophoneRecording";
    public Handler recordHandler;
    /**
     * Counts runs of recordRunnable. It starts at 0 and grows by one per run, and recording stops
     * once it reaches COUNTER_TIME.
     */
    public int recordTimerRemainingSeconds;
    public Handler playHandler;
    /**
     * Counts runs of playRunnable the same way; reaching COUNTER_TIME triggers the result.
     */
    public int playTimerRemainingSeconds;
    public boolean connectedFlag;
    public boolean disconnectFlag;
    public boolean recordingFlag;
    public boolean isParallel;
    public boolean isPlaying;
    public boolean isRecording;
    public static final String PREFIX = "mic_audio";
    public static final String EXTENSION = ".mp3";
    public File file;
    public int count;
    /**
     * With DELAY at 1000 ms, a COUNTER_TIME of 5 means each ticker reposts itself five times, so
     * its stopping run comes about five seconds after the first post.
     */
    public int COUNTER_TIME = 5;
    public static final int DELAY = 1000;
    public MediaRecorder recorder;
    public MediaPlayer player;
    public SDKPermissionHandler mRequestPermissionHandler;
    public AudioManager audioManager;
    /**
     * Holds 0 before start, 1 once startTest runs and 2 after finishTest. The result methods treat
     * 2 as already reported, so only the first outcome reaches the listener.
     */
    public int isTestStarted;
    public AppUtils appUtils;

    /**
     * The permission handler and AppUtils are created up front because setUpTest and initialise
     * use them; the audio manager is fetched later, in initialise.
     */
    public MicrophoneRecording(Context mContext) {
        recordTimerRemainingSeconds = 0;
        playTimerRemainingSeconds = 0;
        connectedFlag = false;
        disconnectFlag = false;
        recordingFlag = false;
        isParallel = false;
        isPlaying = false;
        isRecording = false;
        file = null;
        count = 0;
        this.mContext = mContext;
        mRequestPermissionHandler=new SDKPermissionHandler();
        appUtils = new AppUtils(mContext);

    }

    /**
     * Entry point: from here the test runs synchronously up to starting the recorder, and later
     * steps come from the handler runnables and the player's completion callback.
     */
    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviour ", " ");
        setUpTest();
    }

    @Override
    public void executeBehaviourBackground() {

    }

    @Override
    public void terminateExecution() {
        // Stops timers, recorder and player without reporting. finishTest sets isTestStarted to 2,
        // so any result a runnable tries to send afterwards is dropped.
        finishTest();
    }

    @Override
    public void pauseExecution() {

    }

    public void initialise() {
        // startPlaying uses audioManager, so initialise must run before playback. The app volume
        // is also set to level 90 through AppUtils.
        audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        appUtils.setApplicationVolumeLevel(90);
    }

    private void setUpTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest ", " ");
            mTestId = 5007;
            // Without RECORD_AUDIO the test ends at once through setResult with state 10004 and
            // reason 107, and no recorder is created.
            if (mRequestPermissionHandler.isPermissionGranted(mContext, Manifest.permission.RECORD_AUDIO)) {
                startTest();

            } else {
                setResult(10004, 107);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest ", "excp " + e.getMessage());
            setError(e);
        }
    }

    private void startRecordTask(int arg) {
        count = 2;
        isRecording = true;
        // Handler() binds to the calling thread's Looper, so this needs a thread with a Looper and
        // recordRunnable then runs on that thread. Posting with no delay makes the first check run
        // right away.
        recordHandler = new Handler();
        recordHandler.post(recordRunnable);
    }

    private void startPlayTask(int arg) {
        // Reached from recordRunnable after the recorder has been stopped and released, so the
        // file is complete before startPlaying opens it.
        count = 3;
        startPlaying();
    }

    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            mTestId = 5007;
            isTestStarted = 1;
            initialise();
            connectedFlag = false;
            disconnectFlag = false;
            recordingFlag = false;
            // The guard blocks a second start while the player is active or a recording is marked
            // as running, so only one recorder is set up at a time.
            if (isPlaying() || isRecording) {
                return;
            }
            startRecording();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "excp " + e.getMessage());
            setError(e);
        }
    }

    private void startRecording() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording ", " ");
            connectedFlag = false;
            recorder = new MediaRecorder();
            // Some models need a specific audio source and a fixed sampling rate.
            String modelName = Build.MODEL;
            if (modelName.equalsIgnoreCase("YOGA Tablet 2-830LC")) {
                recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            } else {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            // The setter order follows MediaRecorder's state rules: source, then output format,
            // then encoder and sampling rate, then output file, and prepare must succeed before
            // start. Calling them out of order throws IllegalStateException.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (modelName.equalsIgnoreCase("Cloud Glory 4G") || modelName.equalsIgnoreCase("YOGA Tablet 2-830LC") || modelName.equalsIgnoreCase("XT1706")) {
                recorder.setAudioSamplingRate(44100);
            }
            // The name comes from two constants and never changes, so each run writes to whatever
            // path AppUtils.createFile returns for that name.
            file = appUtils.createFile(PREFIX + EXTENSION);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // isRecording is set only after start succeeds, and stopRecording requires it before
            // calling stop.
            isRecording = true;
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording ", "excp " + e.getMessage());
            // On any failure the half-configured recorder is released and cleared, so
            // getMaxAmplitude and stopRecording see no recorder; then the failure is reported.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            setError(e);
        }
    }


    public void startPlaying() {
        isPlaying = true;
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPlaying ", "");
        if (file != null) {
            try {
                player = new MediaPlayer();
                // The stream is closed right after setDataSource; MediaPlayer lets the caller
                // close the descriptor once that call returns.
                FileInputStream fileInputStream = new FileInputStream(file.getAbsoluteFile());
                try {
                    FileDescriptor fd = fileInputStream.getFD();
                    player.setDataSource(fd);
                } finally {
                    fileInputStream.close();
                }
                if (player != null) {
                    player.prepare();
                    player.start();
                    // When the clip ends, the completion listener calls stopPlaying, which
                    // releases the player.
                    player.setOnCompletionListener(this);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    // Raises the music stream to its maximum. Flags of 0 mean no volume UI is
                    // shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    playHandler = new Handler();
                }
            } catch (Exception e) {
                setError(e);

            }
        }else{
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPlaying ", "file is null");
        }

    }

    private boolean isPlaying() {
        // Differs from the isPlaying field: this asks the live player, so it returns false once
        // stopPlaying has cleared player.
        return (player != null && player.isPlaying());
    }

    /**
     * Order matters: timers are removed first so no runnable fires against a recorder or player
     * that is being released. Exceptions are only logged because this runs inside the result
     * paths.
     */
    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "");
            isTestStarted = 2;
            cancelRecordTimer();
            cancelPlayTimer();
            stopRecording();
            stopPlaying();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void stopRecording() {

        // Both checks are needed: recorder exists after setup, but stop is valid only once start
        // has succeeded.
        if (recorder != null && isRecording) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "stopRecording ", "");
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Ignored; the recorder is released below.
            }

            // reset returns the recorder to idle before release frees it. Clearing the field makes
            // later calls skip this block.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    public int getMaxAmplitude() {
        // Returns the largest amplitude sampled since the previous call, or 0 when there is no
        // recorder, e.g. before startRecording or after stopRecording.
        if (recorder != null)
            return (recorder.getMaxAmplitude());
        else
            return 0;

    }

    public void stopPlaying() {
        // Stops the player if it is playing, and releases it in any case.
        if (player != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "stopPlaying ", "");
            if (player.isPlaying()) {
                player.stop();
            }
            // Clearing player makes isPlaying() false and turns repeat calls, e.g. from
            // onCompletion and then finishTest, into no-ops.
            player.reset();
            player.release();
            player = null;
        }
    }

    private void cancelPlayTimer() {
        // The handlers exist only once something has created them; before that, cancelling does
        // nothing.
        if (playHandler != null && playRunnable != null) {
            playHandler.removeCallbacks(playRunnable);
        }
    }

    private void cancelRecordTimer() {
        if (recordHandler != null && recordRunnable != null) {
            recordHandler.removeCallbacks(recordRunnable);
        }
    }

    /**
     * Attaches the recorded file as data. finishTest runs before the listener, so the recorder and
     * player are released first, and it sets isTestStarted to 2, so a second call stops at the
     * guard.
     */
    public void setResult(int testResultState) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState);
        if (isTestStarted != 2) {
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(file);
            finishTest();
            TestParent.UpdateUIListener mUIListener = TestParent.sUpdateUIListner;
            if (mUIListener != null) {
                mUIListener.onComplete(result);
            }
        }
    }

    /**
     * Variant with a reason code and no file; it marks the test finished itself before tearing
     * down.
     */
    public void setResult(int testResultState, int reasonCode) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState + " Reason " + reasonCode);
        if (isTestStarted != 2) {
            isTestStarted = 2;
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reasonCode);
            TestParent.UpdateUIListener mUIListener = TestParent.sUpdateUIListner;
            if (mUIListener != null) {
                mUIListener.onComplete(result);
            }
        }
    }


    /**
     * Reports state 10003 with the exception; like the other result paths, it fires at most once
     * per test.
     */
    public void setError(Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setError ", " error message " + e.getMessage());
        if (isTestStarted != 2) {
            isTestStarted = 2;
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result.setTestResult(10003);
            TestParent.UpdateUIListener mUIListener = TestParent.sUpdateUIListner;
            if (mUIListener != null) {
                mUIListener.onComplete(result);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onCompletion ", "");
        stopPlaying();
    }

    /**
     * Each run either reposts itself after DELAY or, once the counter reaches COUNTER_TIME, stops
     * the recording and moves to playback. Trace with COUNTER_TIME 5: runs that see 0, 1, 2, 3 and
     * 4 repost, and the sixth sees 5 and stops, about five seconds after the first post.
     */
    public Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (recordTimerRemainingSeconds >= COUNTER_TIME) {
                    recordingFlag = false;
                    stopRecording();
                    cancelRecordTimer();
                    startPlayTask(0);
                } else {
                    recordHandler.postDelayed(this, DELAY);
                }


            } catch (Exception e) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "recordRunnable ", "excp " + e.getMessage());
                setError(e);

            }
            // The increment sits outside the try, so it also happens on the stopping run and after
            // an error.
            recordTimerRemainingSeconds++;
        }
    };

    /**
     * Follows the same pattern as recordRunnable. When the counter reaches COUNTER_TIME it reports
     * state 10001 with the recorded file, unless the test has already finished.
     */
    public Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (playTimerRemainingSeconds >= COUNTER_TIME) {
                    if (isTestStarted != 2) {
                        setResult(10001);
                    }
                } else {
                    playHandler.postDelayed(this, DELAY);
                }
            } catch (Exception e) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playRunnable ", "excp " + e.getMessage());
                setError(e);
            }

            playTimerRemainingSeconds++;
        }
    };
}
