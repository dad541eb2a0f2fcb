/*
 * Runs a wired-headset microphone check. It verifies the volume setting, the record-audio
 * permission and a plugged-in headset, then records the microphone into a file. recordRunnable
 * stops the recording and plays it back after COUNTER_TIME ticks, and playRunnable reports a pass
 * after COUNTER_TIME ticks. setUpTest, the headset broadcast receiver and the two Handler
 * runnables share state through public fields, chiefly isTestStarted, the connect and disconnect
 * flags, the recorder and the player. Every outcome goes through setResult or setError, which call
 * finishTest first; finishTest sets isTestStarted to 2, so only the first outcome of a run reaches
 * the listener.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.io.FileInputStream;

public class HeadsetMicrophone extends TestParent implements ITestBehaviour {

    /**
     * Number of one-second ticks each timer runnable counts before it ends its phase. The counters
     * are compared with >=, so the phase ends on the sixth run, about five seconds after the
     * first.
     */
    public int COUNTER_TIME = 5; //5 seconds
    public static final String TAG = "HeadsetMicrophone";
    public static final String PREFIX = "head_mic_audio";
    public static final String EXTENSION = ".mp3";
    public static final int HEADSET_DETECTION_TIMEOUT = 5;
    /**
     * Milliseconds between runs of recordRunnable and playRunnable, passed to postDelayed.
     */
    public static final int DELAY = 1000; //1 second
    public Context mContext;

    public boolean isPause = false;
    // 1 while the test is running, 2 once it has finished
    public int isTestStarted;
    public Handler playHandler, recordHandler;
    public AudioManager audioManager;
    public IntentFilter filter;
    public MediaRecorder recorder;
    public MediaPlayer player;
    public int volume;

    public SDKPermissionHandler mRequestPermissionHandler;
    public AppUtils appUtils;
    public int initTimerRemainingSeconds = 0;
    /**
     * Counts up despite the name: recordRunnable adds one after every run, including runs that
     * threw.
     */
    public int recordTimerRemainingSeconds = 0;
    /**
     * Counts up the same way, once per run of playRunnable.
     */
    public int playTimerRemainingSeconds = 0;
    /**
     * Set by startPlaying, but the checks in startTest and the receiver call the isPlaying()
     * method, which asks the player itself rather than this field.
     */
    public boolean isPlaying;
    /**
     * Cleared by startTest and startRecording. The receiver sets it on the first plug-in event, so
     * later plug-in events do not start another recording.
     */
    public boolean connectedFlag = false;
    /**
     * Set on the first detected unplug, so the reason 111 report and the timer cancel happen once
     * per run.
     */
    public boolean disconnectFlag = false;
    /**
     * Gates the receiver's unplug branch; recordRunnable clears it when recording time is up.
     */
    public boolean recordingFlag = false;
    public boolean isParallel = false;
    /**
     * True while headsetReceiver is registered. finishTest and unregisterReceiver check it because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public boolean registerFlag = false;
    public boolean isRecording = false;
    /**
     * Recording target created by startRecording. startPlaying reads it, and setResult(int)
     * attaches it to the Result.
     */
    public File file = null;
    public int count = 0;
    /**
     * Music stream volume as a percentage. For example, 7 of 15 steps gives 46.67, which is
     * rounded up to 47; finishTest passes it to setApplicationVolumeLevel.
     */
    public int deviceVolumeLevel = 0;


    /**
     * Only stores its collaborators; nothing is registered or recorded until executeBehaviour
     * runs.
     */
    public HeadsetMicrophone(Context context) {
        mContext = context;
        mRequestPermissionHandler = new SDKPermissionHandler();
        appUtils = new AppUtils(mContext);
    }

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
        // Stops everything and restores the audio settings without reporting a result. Because
        // isTestStarted becomes 2, any later setResult or setError call is ignored.
        finishTest();
    }

    @Override
    public void pauseExecution() {

    }


    /**
     * Builds the filter for headset plug broadcasts; startTest calls it before registering
     * headsetReceiver.
     */
    public void initialise() {
        filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    }

    /**
     * Checks the volume range, then the permission, then the headset. Each failure ends with
     * result 10004 and its own reason code: 105, 107 or 110. Only when all three pass is the test
     * volume applied and startTest called; any exception ends in setError.
     */
    private void setUpTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest ", " ");

            // Set here so that a failure reported before startTest still carries the test id.
            mTestId = 5004;
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Saved before the test volume is applied, so finishTest can put the user's level
            // back. It is kept as a percentage, rounded up so that converting it back gives the
            // same volume step.
            deviceVolumeLevel = (int) Math.ceil(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f
                    / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            //get the applicable volume level for this test and set it to the application
            int appVolume = getVolumeLevel(mContext, mTestId);
            // Accepts only 0 to 100, the same scale as deviceVolumeLevel; a value such as -1 or
            // 150 fails with reason 105.
            if (appVolume >= 0 && appVolume <= 100) {
                if (mRequestPermissionHandler.isPermissionGranted(mContext, Manifest.permission.RECORD_AUDIO)) {
                    AppUtils utils = new AppUtils(mContext);
                    if (utils.isHeadphoneConnected()) {
                        // Applied only after every check passes. Early failures still go through
                        // finishTest, which writes deviceVolumeLevel back.
                        utils.setApplicationVolumeLevel(appVolume);
                        startTest();
                    } else {
                        setResult(10004, 110);
                        return;
                    }
                } else {
                    setResult(10004, 107);
                }
            } else {
                setResult(10004, 105);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest ", "excp " + e.getMessage());
            setError(e);
        }
    }

    /**
     * counts the recording seconds; when the time is up, stops the recording
     * and starts the playback
     */
    public Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // With COUNTER_TIME 5, the counter reads 0 to 4 on the first five runs, which
                // reschedule. The sixth run sees 5 and ends recording, or reports reason 111
                // instead of playing back if an unplug was flagged.
                if (recordTimerRemainingSeconds >= COUNTER_TIME) {
                    recordingFlag = false;
                    if (disconnectFlag) {
                        setResult(10004, 111);
                    } else {
                        stopRecording();
                        cancelRecordTimer();
                        startPlayTask(0);
                    }
                } else {
                    // Rescheduled before the headset check so that cancelRecordTimer below removes
                    // this just-posted run. In the other order the timer would keep ticking after
                    // a disconnect.
                    recordHandler.postDelayed(this, DELAY);
                    if (!appUtils.isHeadphoneConnected() && !disconnectFlag) {
                        if (isTestStarted != 2) {
                            setResult(10004, 111);
                        }
                        disconnectFlag = true;
                        cancelRecordTimer();
                    }
                }
            } catch (Exception e) {
                appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadsetMic recordRunnable error " + e.getMessage());
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "recordRunnable ", "excp " + e.getMessage());
                setError(e);
            }
            // Placed after the try block, so a run that threw or ended the phase still advances
            // the counter.
            recordTimerRemainingSeconds = recordTimerRemainingSeconds + 1;
        }
    };


    /**
     * Creates a Handler on the calling thread's Looper and runs recordRunnable right away; the
     * runnable then reschedules itself every DELAY.
     */
    public final void startRecordTask(int delay) {
        count = 2;
        isRecording = true;
        recordHandler = new Handler();
        recordHandler.post(recordRunnable);
    }

    /**
     * Called by recordRunnable once recording time is up; it starts playback of the recorded file
     * directly.
     */
    public final void startPlayTask(int delay) {

        count = 3;
        startPlaying();

    }

    /**
     * Resets the run state and registers headsetReceiver. It starts recording only if a headset is
     * already in; otherwise recording waits for a plug-in broadcast with state 1.
     */
    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            mTestId = 5004;
            isTestStarted = 1;
            initialise();
            connectedFlag = false;
            disconnectFlag = false;
            recordingFlag = false;
            // registerReceiver
            mContext.registerReceiver(headsetReceiver, filter);
            registerFlag = true;
            if (appUtils.isHeadphoneConnected() && !isPlaying() && !isRecording) {
                startRecording();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "excp " + e.getMessage());
            setError(e);
        }
    }

    /**
     * runnable which stops the test and set the result based on the test
     * result state
     */
    public Runnable playRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                // After COUNTER_TIME ticks this branch reports a pass, 10001. It does not
                // reschedule, so the timer ends here.
                if (playTimerRemainingSeconds >= COUNTER_TIME) {
                    if (isTestStarted != 2)
                        setResult(10001);
                } else {
                    // Same order as in recordRunnable: reschedule first so that cancelPlayTimer
                    // can remove that run.
                    playHandler.postDelayed(this, DELAY);
                    if (!appUtils.isHeadphoneConnected() && !disconnectFlag) {
                        if (isTestStarted != 2) {
                            setResult(10004, 111);
                        }
                        disconnectFlag = true;
                        cancelPlayTimer();
                    }
                }
            } catch (Exception e) {
                appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadsetMic playRunnable error " + e.getMessage());
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playRunnable ", "excp " + e.getMessage());
                setError(e);
            }
            playTimerRemainingSeconds = playTimerRemainingSeconds + 1;
        }
    };

    /**
     * Plays the recorded file through a new MediaPlayer. When no file exists it only logs and
     * reports nothing; any error ends in setError.
     */
    public void startPlaying() {
        isPlaying = true;
        if (file != null) {
            try {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPlaying ", " ");
                player = new MediaPlayer();
                FileInputStream fis = new FileInputStream(file.getAbsoluteFile());
                // The descriptor is needed only while setDataSource runs, so the stream is closed
                // in finally, also when setDataSource throws.
                try {
                    player.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                if (player != null) {
                    player.prepare();
                    player.start();
                }
            } catch (Exception e) {
                appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadsetMic startPlaying " + e.getMessage());
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPlaying ", "excp " + e.getMessage());
                setError(e);
            }
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPlaying ", "file is null ");
        }
    }

    /**
     * Records the microphone as AAC in an MPEG-4 container, into a file named from PREFIX and
     * EXTENSION. isRecording is set only after start succeeds, so a failed prepare or start leaves
     * it false and goes to setError.
     */
    private void startRecording() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording ", " ");
            connectedFlag = false;
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            String deviceName = Build.MODEL;
            // These two models get an explicit 44100 Hz sampling rate; all others keep the
            // recorder's default.
            if (deviceName.equalsIgnoreCase("Cloud Glory 4G") || deviceName.equalsIgnoreCase("XT1706")) {
                recorder.setAudioSamplingRate(44100);
            }
            file = appUtils.createFile(PREFIX + EXTENSION);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            isRecording = true;
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startRecording ", "excp " + e.getMessage());
            setError(e);
        }
    }

    /**
     * Returns false when there is no player; otherwise asks the player.
     */
    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Marks the run finished first, so results raised by the steps below or by pending callbacks
     * are dropped. It then cancels both timers, routes audio back to the speaker in normal mode,
     * restores the saved volume, unregisters the receiver once and releases the recorder and the
     * player. It reports nothing itself; an exception in one step skips the steps after it and is
     * only printed.
     */
    public void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", " ");
            isTestStarted = 2;
            cancelRecordTimer();
            cancelPlayTimer();
            if (audioManager != null) {
                if (audioManager != null) {
                    audioManager.setWiredHeadsetOn(false);
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", " deviceVolumeLevel " + deviceVolumeLevel);
                AppUtils utils = new AppUtils(mContext);
                utils.setApplicationVolumeLevel(deviceVolumeLevel);

            }
            if (registerFlag) {
                if (mContext != null) {
                    mContext.unregisterReceiver(headsetReceiver);
                }
                registerFlag = false;
            }

            stopRecording();
            stopPlaying();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        // Stops and releases the recorder, then nulls it, so a second call does nothing.
        if (recorder != null && isRecording) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "stopRecording ", " ");
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Stops playback if it is in progress. The player is released and nulled, so a repeated
     * call does nothing.
     */
    public void stopPlaying() {
        if (player != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "stopPlaying ", " ");
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
    }

    /*
     * Stops play timer
     */
    public final void cancelPlayTimer() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "cancelPlayTimer ", " ");
        // Removes only pending runs of playRunnable; when playHandler was never created there is
        // nothing to cancel.
        if (playHandler != null && playRunnable != null) {
            playHandler.removeCallbacks(playRunnable);
        }
    }

    public final void cancelRecordTimer() {
        // Removes pending recordRunnable posts; it does nothing before startRecordTask has created
        // recordHandler.
        if (recordHandler != null && recordRunnable != null) {
            recordHandler.removeCallbacks(recordRunnable);
        }
    }

    /**
     * Handles ACTION_HEADSET_PLUG broadcasts while startTest has it registered.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "headsetReceiver ", "onReceive action" + intent.getAction());
            appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadsetMic onReceive action" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The state extra is 1 for plugged in and 0 for unplugged. The default of -1 marks
                // a missing extra and matches neither branch.
                int state = intent.getIntExtra("state", -1);
                // A plug-in starts recording only while the run is active and only on the first
                // such event since connectedFlag was cleared. The playing and recording checks
                // keep it from replacing a recorder that startTest already started.
                if (state == 1 && isTestStarted == 1) {
                    if (!connectedFlag) {
                        connectedFlag = true;
                        if (!isPlaying() && !isRecording) {
                            try {
                                startRecording();
                            } catch (Exception e) {
                                setError(e);
                            }
                        }
                    }
                }
                if (state == 0) {
                    // An unplug fails the run with reason 111 only while recordingFlag is set and
                    // no disconnect has been handled yet.
                    if (recordingFlag && !disconnectFlag) {
                        if (isTestStarted != 2) {
                            HeadsetMicrophone.this.setResult(10004, 111);
                        }
                        disconnectFlag = true;
                        cancelRecordTimer();

                    }
                }
            }
        }
    };

    /**
     * Returns the recorder's peak amplitude since the previous call. It needs a non-null recorder,
     * which exists only between startRecording and stopRecording.
     */
    public int getMaxAmplitude() {
        return recorder.getMaxAmplitude();
    }

    /**
     * Reports a final state with the recorded file as data. finishTest runs before the listener is
     * called, so any later call in the same run, when isTestStarted is 2, is ignored.
     */
    public void setResult(int testResultState) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState);
        if (isTestStarted != 2) {
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setData(file);
            finishTest();

            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Follows the same single-report rule, with a reason code and no data. The code is appended to
     * the SavedLogs preference even when the report itself is skipped.
     */
    public void setResult(int testResultState, int reasonCode) {
        appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadsetMic setResult reasonCode " + reasonCode);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState + " Reason " + reasonCode);
        if (isTestStarted != 2) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reasonCode);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Reports the exception with result state 10003 under the same single-report rule; every call
     * appends to SavedLogs.
     */
    public void setError(Exception e) {
        appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadsetMic setError error " + e.getMessage());
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setError ", " error message " + e.getMessage());
        if (isTestStarted != 2) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result.setTestResult(10003);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }


    //unregister Receiver
    public void unregisterReceiver() {
        // Guarded by registerFlag, so it can follow finishTest without unregistering twice.
        if (registerFlag) {
            mContext.unregisterReceiver(headsetReceiver);
            registerFlag = false;
        }
    }

}
