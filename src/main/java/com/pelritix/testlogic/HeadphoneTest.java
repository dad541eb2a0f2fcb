/*
 * Runs a headphone audio check: it reads the configured volume and play options for test 5002,
 * builds a list of sound resources, and plays them only when a headphone is detected. setUpTest
 * validates the volume, startTest picks the sound list and playback path, and onCompletion either
 * schedules the next sound or reports success. Every outcome goes through setResult or setError,
 * which call finishTest to restore audio routing and the saved music volume, stop the player and
 * set isResultSent. Once that flag is set, no later outcome reaches sUpdateUIListner. The
 * shouldLoadMediaPlayer flag, cleared by any result, keeps startTest from playing after a failure
 * has been reported.
 */
package com.pelritix.testlogic;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for MediaPlayer completion so that each finished sound drives the next step of the run.
 */
public class HeadphoneTest extends TestParent implements ITestBehaviour, MediaPlayer.OnCompletionListener {
    public int musicStreamVolume;
    public static final String TAG = "HeadphoneTest";
    public Context mContext;
    public AppUtils appUtils;
    public Result result;
    public MediaPlayer mediaPlayer;
    /**
     * Index into listOfSound chosen at random; -1 until the first pick.
     */
    public int inputNumber = -1;
    public boolean isLoop = true;
    /**
     * Raw resource ids queued for playback; in multiple-sound mode each played entry is removed so
     * no sound repeats within a run.
     */
    public ArrayList<Integer> listOfSound = new ArrayList<>();
    /**
     * Label sent to the UI and put in the result; it stays "NA" until a sound is chosen and is not
     * reset between runs.
     */
    public String soundPlayed = "NA";
    public int isTestStarted = 0;
    /**
     * Set by finishTest and cleared only in setUpTest; the result methods send nothing while it is
     * true.
     */
    public boolean isResultSent = false;
    public AudioManager audioManager;
    /**
     * Configured level, accepted only in the range 1 to 100.
     */
    public int volumeLevel = 0;
    /**
     * Music stream volume read before the test, which finishTest writes back.
     */
    public int deviceVolumeLevel = 0;
    /**
     * True only after initialiseAudioSetting has saved deviceVolumeLevel, so finishTest restores
     * the volume only when a value was actually saved.
     */
    private boolean isAudioSettingInitialised = false;
    public boolean isMultipleSound = false;
    /**
     * Number of completed sounds in the current run; reset in setUpTest.
     */
    public int soundplay=0;
    /**
     * Bound to the Looper of the thread that constructs the test; finishTest removes its pending
     * callbacks.
     */
    public final Handler handler = new Handler();
    /**
     * Labels in play order, sent as the result data in multiple-sound mode.
     */
    public ArrayList<String> listOfSoundPlayed = new ArrayList<>();
    /**
     * The value "sdk_melody.mp3" selects the bundled melody; any other value is treated as a file
     * path on the device.
     */
    public String defaultMp3FilePath = "sdk_melody.mp3";

    public HeadphoneTest(Context context) {
        this.mContext = context;
    }

    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "executeBehaviour ", " ");
        setUpTest();
    }

    @Override
    public void executeBehaviourBackground() {

    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "terminateExecution ", " ");
        // Drops queued sounds; finishTest then stops playback and sets isResultSent, so no result
        // is sent for this run afterwards.
        listOfSoundPlayed.clear();
        listOfSound.clear();
        finishTest();
    }

    @Override
    public void pauseExecution() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "pauseExecution ", " ");
        // Ends playback and blocks further results but keeps the lists; nothing here restarts the
        // run.
        finishTest();
    }

    private void setUpTest() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", " ");
        // Test id used for every configuration lookup and in every Result built below.
        mTestId = 5002;
        // Both flags must be reset so a rerun can report and play again after an earlier
        // finishTest or result.
        isResultSent = false;
        shouldLoadMediaPlayer = true;
        soundplay = 0;
        listOfSound.clear();
        listOfSoundPlayed.clear();
        volumeLevel = getVolumeLevel(mContext, 5002);
        appUtils = new AppUtils(mContext);
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", " volumeLevel " + volumeLevel);
        // A volume of 0 or 150, for example, reports 10004 with reason 105 without touching audio
        // routing.
        if (volumeLevel > 0 && volumeLevel <= 100) {
            isLoop = getLoopValue(mContext, mTestId);//call to get loop value
            isMultipleSound = getMultipleSoundsValue(mContext, mTestId);//call to get isMultipeSounds value
            startTest();
        } else
            setResult(10004, 105);
    }

    private void startTest() {

        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            JsonUtil jsonUtil = new JsonUtil();
            // In single-file mode each failing check reports 10004 with its own reason code; that
            // also clears shouldLoadMediaPlayer, so the headphone step below plays nothing.
            if (jsonUtil.isSingleFilePlay(mContext, mTestId)) {
                if (jsonUtil.isConfiguredFilePathValueTypeValid(mContext, mTestId)) {
                    if (jsonUtil.isConfiguredFilePathValueNonEmpty(mContext, mTestId)) {
                        if (jsonUtil.isConfiguredFilePathValidFormat(mContext, mTestId)) {
                            defaultMp3FilePath = jsonUtil.getAudioFilePath(mContext, mTestId);
                            // Four copies of the melody keep the list at four entries, so the
                            // nextInt(4) index in playRandomSound is always valid.
                            if (defaultMp3FilePath.equals("sdk_melody.mp3") || new JsonUtil().getExecutionMode(mContext) == 0) {
                                listOfSound.add(R.raw.melody);
                                listOfSound.add(R.raw.melody);
                                listOfSound.add(R.raw.melody);
                                listOfSound.add(R.raw.melody);

                            } else {
                                // For a custom path only existence and the .mp3 ending are checked
                                // here; listOfSound stays empty and playAudioFile later plays
                                // defaultMp3FilePath directly.
                                File file = new File(defaultMp3FilePath);
                                if (file.exists()) {
                                    if (!file.getAbsolutePath().toString().endsWith(".mp3")) {
                                        setResult(10004, 149);
                                    }
                                } else
                                    setResult(10004, 123);
                            }
                        } else {
                            setResult(10004, 149);
                        }
                    } else {
                        setResult(10004, 123);
                    }
                } else {
                    setResult(10004, 105);
                }


            } else {
                // The order matches the switch in playRandomSound: index 0 is DOG, 1 BELL, 2 CAT
                // and 3 DRUM.
                listOfSound.add(R.raw.sdk_dog);
                listOfSound.add(R.raw.sdk_bell);
                listOfSound.add(R.raw.sdk_cat);
                listOfSound.add(R.raw.sdk_drum);

            }
            AppUtils appUtils = new AppUtils(mContext);
            boolean isHeadphoneConnected = appUtils.isHeadphoneConnected();
            if (isHeadphoneConnected) {
                initialiseAudioSetting();
                // False once any result has been sent above, so a validation failure does not also
                // start playback.
                if (shouldLoadMediaPlayer) {
                    // Multiple sounds play only in execution mode 0, a custom file only when the
                    // path is not the default and the mode is not 0; every other case plays one
                    // random pick.
                    if (isMultipleSound && new JsonUtil().getExecutionMode(mContext) == 0)
                        playMultipleSounds();
                    else if (!defaultMp3FilePath.equals("sdk_melody.mp3") && new JsonUtil().getExecutionMode(mContext) != 0)
                        playAudioFile();
                    else playRandomSound();
                }
            } else {
                setResult(10004, 111);
            }

        } catch (Exception excp) {
            // The message is appended to the "SavedLogs" preference before setError reports result
            // 2 with reason 118.
            appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadphoneTest startTest " + excp.getMessage());
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "excp " + excp.getMessage());
            setError(excp);

        }
    }

    public final void initialiseAudioSetting() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initialiseAudioSetting ", "");
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // On Android 12 and later, routing uses the communication-device API; the music volume is
        // saved first so finishTest can restore it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            deviceVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            isAudioSettingInitialised = true;

            // device types tried in order of preference for routing the test audio
            List<Integer> targetTypes = new ArrayList<>();
            targetTypes.add(AudioDeviceInfo.TYPE_USB_HEADSET);
            targetTypes.add(AudioDeviceInfo.TYPE_USB_DEVICE);
            targetTypes.add(AudioDeviceInfo.TYPE_USB_ACCESSORY);
            targetTypes.add(AudioDeviceInfo.TYPE_WIRED_HEADSET);
            targetTypes.add(AudioDeviceInfo.TYPE_WIRED_HEADPHONES);

            List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();

            Boolean result = null;

            // The outer loop runs by preference, so a USB headset wins over wired headphones
            // whatever order the device list has.
            for (Integer type : targetTypes) {
                for (AudioDeviceInfo device : devices) {
                    if (device.getType() == type) {
                        result = audioManager.setCommunicationDevice(device);
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initialiseAudioSetting ",
                                "setCommunicationDevice type:" + type + " result:" + result);
                        break;
                    }
                }
                // result becomes non-null after the first matching device is tried, even if
                // setCommunicationDevice returned false, so later types are not tried.
                if (result != null) break; // stop at first match
            }

            if (result == null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initialiseAudioSetting ",
                        "setCommunicationDevice targetType NOT FOUND!!");
            }
        } else {
            // Older versions use the headset and speakerphone flags; if audioManager is null
            // nothing is saved and isAudioSettingInitialised stays false.
            if (audioManager != null) {
                audioManager.setWiredHeadsetOn(true);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                deviceVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                isAudioSettingInitialised = true;
            }
        }
    }

    public final void playMultipleSounds() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playMultipleSounds ", "");

                // The pick comes from the remaining entries: with four sounds and three plays, the
                // range is 4, then 3, then 2, so each played sound differs.
                inputNumber = new SecureRandom().nextInt(listOfSound.size());
                if (listOfSound.get(inputNumber) == R.raw.sdk_dog) {
                    soundPlayed = "DOG";
                } else if (listOfSound.get(inputNumber) == R.raw.sdk_bell) {
                    soundPlayed = "BELL";
                } else if (listOfSound.get(inputNumber) == R.raw.sdk_cat) {
                    soundPlayed = "CAT";
                } else if (listOfSound.get(inputNumber) == R.raw.sdk_drum) {
                    soundPlayed = "DRUM";
                }
                // MediaPlayer.create returns a player that is already prepared, so start can
                // follow directly.
                mediaPlayer = MediaPlayer.create(mContext, listOfSound.get(inputNumber));
                listOfSoundPlayed.add(soundPlayed);
                mediaPlayer.start();
                mediaPlayer.getDuration();
                mediaPlayer.setOnCompletionListener(this);
                AppUtils appUtils = new AppUtils(mContext);
                appUtils.setApplicationVolumeLevel(volumeLevel);

                if (!listOfSound.isEmpty()) {
                    // inputNumber is an int, so this removes by position, which is the entry just
                    // played.
                    listOfSound.remove(inputNumber);
                    if (sUpdateUIListner != null) {
                        sUpdateUIListner.onProgress(soundPlayed);
                    }
                }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playMultipleSounds ", "excp " + e.getMessage());
            setError(e);
        }

    }

    public final void playRandomSound() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playRandomSound ", "");

        // Gives 0 to 3, which relies on listOfSound holding at least four entries; both list
        // branches in startTest provide four.
        inputNumber = new SecureRandom().nextInt(4);
        JsonUtil jsonUtil = new JsonUtil();
        // In single-file mode the label is MELODY whatever the index is.
        if (jsonUtil.isSingleFilePlay(mContext, mTestId)) {
            soundPlayed = "MELODY";
        } else {
            switch (inputNumber) {
                case 0:
                    soundPlayed = "DOG";
                    break;
                case 1:
                    soundPlayed = "BELL";
                    break;
                case 2:
                    soundPlayed = "CAT";
                    break;
                case 3:
                    soundPlayed = "DRUM";
                    break;
            }
        }

        mediaPlayer = MediaPlayer.create(mContext, listOfSound.get(inputNumber));
        mediaPlayer.setOnCompletionListener(this);
        // apply the configured application volume
        AppUtils appUtils = new AppUtils(mContext);
        appUtils.setApplicationVolumeLevel(volumeLevel);
        if (sUpdateUIListner != null) {
            sUpdateUIListner.onProgress(soundPlayed);
        }
        // While looping, the completion callback does not fire, so onCompletion never reports
        // success for this run.
        if (jsonUtil.isSingleFileInLoopMode(mContext, mTestId)) {
            mediaPlayer.setLooping(true);
        }
        mediaPlayer.start();
    }

    public final void playAudioFile() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playAudioFile ", "");
                soundPlayed = "MELODY";
                // setDataSource and the synchronous prepare throw on a missing or unreadable file,
                // which ends in setError.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(defaultMp3FilePath);
                mediaPlayer.prepare();
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playAudioFile ", " volumeLevel " + volumeLevel);
                AppUtils appUtils = new AppUtils(mContext);
                appUtils.setApplicationVolumeLevel(volumeLevel);
                mediaPlayer.start();
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onProgress(soundPlayed);
                }
                JsonUtil jsonUtil = new JsonUtil();
                // Looping is set after start, so the completion callback is not reached for a
                // looping file either.
                if (jsonUtil.isSingleFileInLoopMode(mContext, mTestId)) {
                    mediaPlayer.setLooping(true);
                }
                mediaPlayer.getDuration();
                mediaPlayer.setOnCompletionListener(this);


        } catch (Exception excp) {
            appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadphoneTest playAudioFile " + excp.getMessage());

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playAudioFile ", "excp " + excp.getMessage());
            excp.printStackTrace();
            setError(excp);

        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onCompletion ", "");
        // The player is released before anything else. In multiple mode soundplay goes 1, 2, 3
        // over three completions: after 1 and 2 the next sound starts 300 ms later, and at 3 the
        // test reports success.
        stopPlayer();
        soundplay++;
        if (isMultipleSound && new JsonUtil().getExecutionMode(mContext) == 0) {
            if (soundplay < 3) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playMultipleSounds();
                    }
                }, 300); // 300ms delay between sounds
            } else {
                setResult(10001);
            }

        } else {
            // Single-sound and file paths report success after one completion.
            setResult(10001);
        }
    }

    public final void stopPlayer() {
        // The player is stopped while it is playing, then released and dropped.
        if (mediaPlayer != null) {
            // stop is called only while playing, but reset and release always run; setting the
            // field to null lets later calls skip this block.
            if (mediaPlayer.isPlaying()) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "stopPlayer ", "");
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * Set in setUpTest and cleared by every result method; startTest checks it before playing.
     */
    public boolean shouldLoadMediaPlayer=true;
    /**
     * Reports a plain state with no reason code; the data is the list of labels in multiple mode,
     * otherwise the single label.
     */
    private void setResult(final int testResultState) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState);
        shouldLoadMediaPlayer=false;
        if (!isResultSent) {
            // finishTest runs before the result is built, so audio is restored before the listener
            // sees it, and it sets isResultSent.
            finishTest();
            result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            if (isMultipleSound && new JsonUtil().getExecutionMode(mContext) == 0)
                result.setData(listOfSoundPlayed);
            else result.setData(soundPlayed);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Reports a state with a reason code and no sound data.
     */
    private void setResult(final int testResultState, int reasonCode) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState + " Reason " + reasonCode);
        shouldLoadMediaPlayer=false;
        if (!isResultSent) {
            finishTest();
            result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reasonCode);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }


    /**
     * Reports failure as state 2 with reason 118 and attaches the exception; the message is also
     * appended to the "SavedLogs" preference.
     */
    public void setError(Exception excp) {
        appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadphoneTest setError " + excp.getMessage());

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setError ", " error message " + excp.getMessage());
        shouldLoadMediaPlayer=false;
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(excp);
            result.setTestResult(2);
            result.setReasonCode(118);
            if (sUpdateUIListner != null)
                sUpdateUIListner.onComplete(result);
        }
    }

    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", " ");
            isResultSent = true;
            // The volume is restored only when initialiseAudioSetting saved one; otherwise routing
            // and volume are left as they are.
            if (audioManager != null && isAudioSettingInitialised) {
                if (audioManager != null) {
                    audioManager.setWiredHeadsetOn(false);
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        audioManager.clearCommunicationDevice();
                    }
                }
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", " deviceVolumeLevel " + deviceVolumeLevel);
                AppUtils appUtils = new AppUtils(mContext);
                // Writes back the music volume read in initialiseAudioSetting; flag 0 means no
                // volume UI is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deviceVolumeLevel, 0);
                isAudioSettingInitialised = false;
            }
            audioManager = null;
            // Drops any pending delayed playMultipleSounds so that no sound starts after the test
            // has ended.
            handler.removeCallbacksAndMessages(null);
            stopPlayer();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "excp " + e.getMessage());
            e.printStackTrace();
        }


    }

}
