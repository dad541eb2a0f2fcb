/*
 * Runs a loudspeaker check that plays test audio through the device speaker and reports which
 * sound was played. executeBehaviour reads the loop and multi-sound settings. startTest either
 * fills listOfSound from bundled raw resources or validates a configured MP3 path. initMediaPlayer
 * checks the configured volume, routes output to the speaker and picks one of three playback
 * paths, and each finished playback reaches onCompletion, which schedules another sound or reports
 * the result. Every result, error or termination goes through finishTest, which releases the
 * player and restores the saved music volume.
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

public class Loudspeaker extends TestParent implements ITestBehaviour, MediaPlayer.OnCompletionListener {
    /**
     * Raw resource ids to choose from; multi-sound playback removes each one after playing it so
     * it cannot be picked twice.
     */
    public ArrayList<Integer> listOfSound = new ArrayList<>();
    /**
     * Names of the sounds played in multi-sound mode, sent as the result data in that mode.
     */
    public ArrayList<String> listOfSoundPlayed = new ArrayList<>();
    public MediaPlayer mediaPlayer;
    public AudioManager audioManager;
    /**
     * Index into listOfSound of the sound chosen most recently.
     */
    public int inputNumber = -1;
    public boolean isLoop = true;
    /**
     * Name of the current sound (DOG, BELL, CAT, DRUM or MELODY), shown through onProgress and
     * sent as result data.
     */
    public String soundPlayed = "NA";
    public Result result;
    /**
     * Set by finishTest; while it is true, setResult and setError do nothing, so only the first
     * outcome is reported.
     */
    public boolean isResultSent = false;
    public Context mContext;
    /**
     * Music stream volume captured before the test changes it, written back by finishTest.
     */
    public int deviceVolumeLevel = 0;
    public boolean isMultipleSound = false;
    public Handler m_handler = new Handler();
    public Runnable m_handlerTask;
    final public static String TAG = "LoudspeakerTest";
    /**
     * Number of completed playbacks; in multi-sound mode the third completion ends the test.
     */
    public int soundplay = 0;
    /**
     * Posts the next multi-sound playback 300 ms after the previous one completes.
     */
    public final Handler handler = new Handler();
    /**
     * While the path still equals this literal default name, the bundled melody is used instead of
     * a file on storage.
     */
    public String defaultMp3FilePath = "sdk_melody.mp3";
    //Flag to load media player
    public boolean shouldLoadMediaPlayer = true;


    public Loudspeaker(Context context) {
        mContext = context;
    }

    public Loudspeaker(Context context, int testId) {
        mContext = context;
        mTestId = testId;
    }

    @Override
    public void executeBehaviour() {
        setUpTest();
    }

    @Override
    public void executeBehaviourBackground() {

    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "terminateExecution ", " ");
        finishTest();

    }

    @Override
    public void pauseExecution() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "pauseExecution ", " ");
        finishTest();
    }

    private void setUpTest() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", " ");
        // Settings are read again on each run and the played-names list is replaced, so a repeated
        // run starts with no recorded names.
        isLoop = getLoopValue(mContext, mTestId);
        isResultSent = false;
        listOfSoundPlayed = new ArrayList<>();
        isMultipleSound = getMultipleSoundsValue(mContext, mTestId);
        startTest();
    }

    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            deviceVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            JsonUtil jsonUtil = new JsonUtil();
            // In single-file mode for test 5006, a configured MP3 path must pass a type check, a
            // non-empty check and a format check. Each failed check reports state 10004 with its
            // own reason code (105, 123 or 149).
            if (jsonUtil.isSingleFilePlay(mContext, mTestId)) {
                Log.e("DSDK-4720", "isSingleFilePlay");
                // 5006: loudspeaker test
                if (mTestId == 5006) {
                    boolean isValueTypeValid = jsonUtil.isConfiguredFilePathValueTypeValid(mContext, mTestId);
                    if (isValueTypeValid) {
                        boolean isFilePathValueNonEmpty = jsonUtil.isConfiguredFilePathValueNonEmpty(mContext, mTestId);
                        if (isFilePathValueNonEmpty) {
                            boolean isFilePathValidFormat = jsonUtil.isConfiguredFilePathValidFormat(mContext, mTestId);
                            if (isFilePathValidFormat) {
                                defaultMp3FilePath = jsonUtil.getAudioFilePath(mContext, mTestId);

                                // The bundled melody is added four times, so the index 0 to 3
                                // drawn by playRandomSound always lands on it.
                                if (defaultMp3FilePath.equals("sdk_melody.mp3") ||
                                        new JsonUtil().getExecutionMode(mContext) == 0) {
                                    Log.e("DSDK-4905", "defaultMp3FilePath||foh");
                                    listOfSound.add(R.raw.melody);
                                    listOfSound.add(R.raw.melody);
                                    listOfSound.add(R.raw.melody);
                                    listOfSound.add(R.raw.melody);
                                } else {
                                    Log.e("DSDK-4720", "----- 4 ----");
                                    // A configured path is only checked here, not added to
                                    // listOfSound; initMediaPlayer later plays it through
                                    // playAudioFile. A missing file reports reason 123 and a file
                                    // not ending in .mp3 reports 149.
                                    File testSoundFile = new File(defaultMp3FilePath);
                                    boolean fileExists = testSoundFile.exists();
                                    if (fileExists) {
                                        boolean isMP3File = testSoundFile.getAbsolutePath().toString().endsWith(".mp3");
                                        if (!isMP3File) {
                                            setResult(10004, 149);
                                        }
                                    } else {
                                        setResult(10004, 123);
                                    }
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
                }
            } else {
                // Without single-file mode, test 5006 draws from four distinct sounds: dog, bell,
                // cat and drum.
                if (mTestId == 5006) {
                    listOfSound.add(R.raw.sdk_dog);
                    listOfSound.add(R.raw.sdk_bell);
                    listOfSound.add(R.raw.sdk_cat);
                    listOfSound.add(R.raw.sdk_drum);
                }
            }
            // 5009: loudspeaker test with dummy sounds
            if (mTestId == 5009) {
                listOfSound.add(R.raw.sdk_dog_dummy);
                listOfSound.add(R.raw.sdk_bell_dummy);
                listOfSound.add(R.raw.sdk_cat_dummy);
                listOfSound.add(R.raw.sdk_drum_dummy);
            }
            // Any setResult or setError above clears shouldLoadMediaPlayer, so a failed check
            // stops here and no playback starts.
            if (shouldLoadMediaPlayer) initMediaPlayer();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "excp " + e.getMessage());
            setError(e);
        }

    }

    public final void initMediaPlayer() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initMediaPlayer ", "");
        // The volume is captured again so that finishTest restores the level seen just before the
        // application volume is changed below.
        deviceVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        AppUtils appUtils = new AppUtils(mContext);
//        Set the volume value obtained from key value pair.
//        If the volume value lies outside the range (0-100]
//        fail the test.
        int volumeLevel = getVolumeLevel(mContext, mTestId);
        // Examples: a configured 0 or 150 ends the test here, before any routing or volume change;
        // values from 1 through 100 continue.
        if (volumeLevel <= 0 || volumeLevel > 100) {
            setResult(10004, 105);
            return;
        }

        Boolean result = null;
        // From Android 12 (API 31), output is routed by choosing the built-in speaker among the
        // available communication devices. The loop stops at the first match, and result stays
        // null when no speaker is listed, which is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int[] preferredDevices = {AudioDeviceInfo.TYPE_BUILTIN_SPEAKER};

            List<Integer> preferredDeviceList = new ArrayList<>();
            for (int deviceType : preferredDevices) {
                preferredDeviceList.add(deviceType);
            }
            List<AudioDeviceInfo> availableDevices = audioManager.getAvailableCommunicationDevices();

            for (int preferredDevice : preferredDeviceList) {
                for (AudioDeviceInfo device : availableDevices) {
                    if (device.getType() == preferredDevice) {
                        result = audioManager.setCommunicationDevice(device);
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initMediaPlayer ", "setCommunicationDevice type:" + preferredDevice + " result:" + result);
                        break;
                    }

                }
                if (result != null) {
                    break;
                }
            }
            if (result == null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initMediaPlayer ", "setCommunicationDevice type result is null");
            }

        } else {

            // Older releases use the speakerphone and wired-headset switches with normal audio
            // mode instead.
            if (audioManager != null) {
                audioManager.setWiredHeadsetOn(true);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }

        appUtils.setApplicationVolumeLevel(volumeLevel);

        // Multi-sound playback needs execution mode 0. A configured file plays only when its path
        // differs from the default name and the mode is not 0. Every other case plays one random
        // entry of listOfSound.
        if (isMultipleSound && new JsonUtil().getExecutionMode(mContext) == 0) {
            playMultipleSounds();
        } else if (!defaultMp3FilePath.equals("sdk_melody.mp3") &&
                new JsonUtil().getExecutionMode(mContext) != 0) {
            playAudioFile();
        } else {
            playRandomSound();
        }
    }


    private void playMultipleSounds() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playMultipleSounds ", "");
            // The bound is the current list size, which shrinks by one after each play: 4, then 3,
            // then 2 across the three sounds.
            inputNumber = new SecureRandom().nextInt(listOfSound.size());
            // Maps the resource id back to a name; the plain and dummy variants of a sound share
            // the same name.
            if (listOfSound.get(inputNumber) == R.raw.sdk_dog || listOfSound.get(inputNumber) == R.raw.sdk_dog_dummy) {
                soundPlayed = "DOG";
            } else if (listOfSound.get(inputNumber) == R.raw.sdk_bell || listOfSound.get(inputNumber) == R.raw.sdk_bell_dummy) {
                soundPlayed = "BELL";
            } else if (listOfSound.get(inputNumber) == R.raw.sdk_cat || listOfSound.get(inputNumber) == R.raw.sdk_cat_dummy) {
                soundPlayed = "CAT";
            } else if (listOfSound.get(inputNumber) == R.raw.sdk_drum || listOfSound.get(inputNumber) == R.raw.sdk_drum_dummy) {
                soundPlayed = "DRUM";
            } else if (listOfSound.get(inputNumber) == R.raw.melody) {
                soundPlayed = "MELODY";
            }
            mediaPlayer = MediaPlayer.create(mContext, listOfSound.get(inputNumber));
            listOfSoundPlayed.add(soundPlayed);
            mediaPlayer.start();

            mediaPlayer.getDuration();
            // The completion listener drives onCompletion, which schedules the next sound or
            // reports the result.
            mediaPlayer.setOnCompletionListener(this);
            if (!listOfSound.isEmpty()) {
                // Played sound is removed so that it is not picked again
                listOfSound.remove(inputNumber);
                if (sUpdateUIListner != null)
                    sUpdateUIListner.onProgress(soundPlayed);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playMultipleSounds ", "excp " + e.getMessage());
        }
    }

    private void playRandomSound() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playRandomSound ", "");
        // Index 0 to 3 matches the order in which sounds were added (dog, bell, cat, drum), or
        // picks one of the four melody copies in single-file mode.
        inputNumber = new SecureRandom().nextInt(4);
        JsonUtil jsonUtil = new JsonUtil();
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
        mediaPlayer.start();

        if (sUpdateUIListner != null) {
            sUpdateUIListner.onProgress(soundPlayed);
        }

        // While looping, MediaPlayer does not call the completion listener, so the test then ends
        // only through terminateExecution or pauseExecution.
        if (jsonUtil.isSingleFileInLoopMode(mContext, mTestId)) {
            mediaPlayer.setLooping(true);
        }
        mediaPlayer.getDuration();
        mediaPlayer.setOnCompletionListener(this);


    }

    private void playAudioFile() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playAudioFile ", "");
            soundPlayed = "MELODY";
            mediaPlayer = new MediaPlayer();
            // The configured path is read directly from storage. prepare blocks until the file is
            // ready and throws on unreadable data, which setError reports.
            mediaPlayer.setDataSource(defaultMp3FilePath);
            mediaPlayer.prepare();
            mediaPlayer.start();

            if (sUpdateUIListner != null) {
                sUpdateUIListner.onProgress(soundPlayed);
            }

            JsonUtil jsonUtil = new JsonUtil();
            if (jsonUtil.isSingleFileInLoopMode(mContext, mTestId)) {
                mediaPlayer.setLooping(true);
            }
            mediaPlayer.getDuration();
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playAudioFile ", "excp " + e.getMessage());
            e.printStackTrace();
            setError(e);

        }
    }

    /**
     * Shared cleanup for every outcome; setting isResultSent first means a later completion or
     * error callback cannot report a second result.
     */
    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", " ");
            isResultSent = true;
            stopPlayer();
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deviceVolumeLevel, 0);
            }
            listOfSound.clear();
            // audioManager is cleared, so a later run obtains it again in startTest.
            audioManager = null;
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reports the given state with the list of played names in multi-sound mode, otherwise with
     * the single name. Clearing shouldLoadMediaPlayer keeps startTest from starting playback after
     * an early result.
     */
    private void setResult(int testResultState) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResultState);
        shouldLoadMediaPlayer = false;
        if (!isResultSent) {
            finishTest();
            result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            if (isMultipleSound && new JsonUtil().getExecutionMode(mContext) == 0) {
                result.setData(listOfSoundPlayed);
            } else {
                result.setData(soundPlayed);
            }
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Works like setResult(int) but adds a reason code and always sends the single sound name.
     */
    private void setResult(int testResultState, int reason) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResultState + " Reason " + reason);
        shouldLoadMediaPlayer = false;
        if (!isResultSent) {
            finishTest();
            result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reason);
            result.setData(soundPlayed);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Reports the exception with state 2 and reason code 118.
     */
    private void setError(Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError  ", "error message " + e.getMessage());
        shouldLoadMediaPlayer = false;
        if (!isResultSent) {
            finishTest();
            result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result.setTestResult(2);
            result.setReasonCode(118);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }


    /**
     * Example in multi-sound mode: the first two completions raise soundplay to 1 and 2, and each
     * schedules another sound after 300 ms. The third completion raises it to 3 and reports state
     * 10001 with three names. Other modes report 10001 on the first completion.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onCompletion ", "");
        stopPlayer();
        soundplay = soundplay + 1;
        if (isMultipleSound && new JsonUtil().getExecutionMode(mContext) == 0) {

            if (soundplay < 3) {
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        playMultipleSounds();
                    }
                };
                handler.postDelayed(r, 300);

            } else {
                setResult(10001);
            }

        } else {
            setResult(10001);
        }

    }

    /**
     * Stops the player only if it is still playing, then releases and nulls it, so a second call
     * from onCompletion or finishTest does nothing.
     */
    private void stopPlayer() {

        if (mediaPlayer != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "stopPlayer ", " ");
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }


    }

}
