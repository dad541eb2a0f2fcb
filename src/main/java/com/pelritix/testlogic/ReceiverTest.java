/*
 * Plays a short sound through the phone's earpiece route and reports which sound was played.
 * executeBehaviour resets state and reads the volume, loop and multi-sound settings. startTest
 * saves the audio mode, volume and speaker state, builds the list of sound resources and, unless a
 * result was already produced, routes audio to the earpiece and starts a MediaPlayer. onCompletion
 * either schedules the next sound or sends the result. Every ending passes through finishTest,
 * which sets isResultSent so only the first result, error or stop reaches the listener, and
 * restores the saved audio settings.
 */
package com.pelritix.testlogic;

import android.content.Context;
import android.media.AudioAttributes;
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
 * This class verify whether Sound is playing from the Receiver or not.
 */
public class ReceiverTest extends TestParent implements ITestBehaviour, MediaPlayer.OnCompletionListener {

    public static final String TAG = "ReceiverTest";
    public MediaPlayer mediaPlayer;
    /**
     * Index into listOfSound picked for the current sound; -1 until the first pick.
     */
    public int inputNumber = -1;
    public AudioManager audioManager;
    public Context mContext;
    /**
     * Music stream volume saved before the test changes it, written back by finishTest.
     */
    public int musicStreamVolume;
    /**
     * Configured volume, accepted only from 1 to 100 and applied through setApplicationVolumeLevel
     * just before each start.
     */
    public int volumeLevel;
    public Result result;
    public boolean isLoop = true;
    /**
     * Raw resource ids to choose from; in multi-sound mode each played id is removed so no sound
     * repeats within one run.
     */
    public ArrayList<Integer> listOfSound = new ArrayList<>();
    /**
     * Name of the last sound started, sent as the result data outside multi-sound mode.
     */
    public String soundPlayed = "NA";
    /**
     * Audio mode written back by finishTest; initialiseAudioSetting overwrites the value first
     * read in startTest.
     */
    public int currentMode = AudioManager.MODE_NORMAL;
    private boolean wasSpeakerphoneOn;
    /**
     * Set by finishTest; once true, setResult and setError send nothing.
     */
    public boolean isResultSent = false;
    public boolean isMultipleSound = false;
    /**
     * Number of completed plays, which onCompletion uses to stop after three sounds.
     */
    public int soundplay = 0;
    /**
     * Names of the sounds played in multi-sound mode, in play order, sent as the result data in
     * that mode.
     */
    public ArrayList<String> listOfSoundPlayed = new ArrayList<>();
    /**
     * Created with the constructing thread's Looper, so delayed replays run on that thread;
     * finishTest removes any that are still pending.
     */
    public final Handler handler = new Handler();
    public String defaultMp3FilePath = "sdk_melody.mp3";
    /**
     * Cleared by every result and error path, so startTest does not start playback once a result
     * was sent.
     */
    public boolean shouldLoadMediaPlayer = true;

    public ReceiverTest(Context context) {
        mContext = context;
    }

    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "executeBehaviour ", " ");
        setUpTest();
    }

    @Override
    public void terminateExecution() {
        // Clears both sound lists, then ends the test; finishTest marks it as sent, so no result
        // follows.
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "ReceiverTest ", "terminateExecution ");
        if (listOfSoundPlayed != null) {
            listOfSoundPlayed.clear();
        }
        if (listOfSound != null) {
            listOfSound.clear();
        }
        finishTest();
    }

    @Override
    public void pauseExecution() {
        // Ends the test like terminateExecution but keeps the lists; the next setUpTest resets
        // them anyway.
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "ReceiverTest ", "pauseExecution ");
        finishTest();
    }

    /**
     * Resets per-run state so the object can be reused, then starts only for a volume from 1 to
     * 100. For example, 0 or 150 sends state 10004 with reason 105 instead. Any exception becomes
     * an error result.
     */
    private void setUpTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", " ");
            mTestId = 5001;
            isResultSent = false;
            shouldLoadMediaPlayer = true;
            soundplay = 0;
            soundPlayed = "NA";
            listOfSound.clear();
            listOfSoundPlayed = new ArrayList<>();
            volumeLevel = getVolumeLevel(mContext, mTestId);
            if (volumeLevel > 0 && volumeLevel <= 100) {
                isLoop = getLoopValue(mContext, mTestId);
                isMultipleSound = getMultipleSoundsValue(mContext, mTestId);
                startTest();
            } else {
                setResult(10004, 105);
            }
        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Saves volume, mode and speaker state before anything changes them. In single-file mode a
     * chain of checks validates the configured path, and each failure sends state 10004 with its
     * own reason code. Otherwise four different animal and instrument sounds are loaded. A failure
     * leaves shouldLoadMediaPlayer false, so the headphone check that follows can only send a
     * result if none was sent yet.
     */
    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            musicStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            currentMode = audioManager.getMode();
            wasSpeakerphoneOn = audioManager.isSpeakerphoneOn();
            // A configured audio file is used only if it is not the default one and execution mode is not 0
            JsonUtil jsonUtil = new JsonUtil();
            if (jsonUtil.isSingleFilePlay(mContext, mTestId)) {
                if (jsonUtil.isConfiguredFilePathValueTypeValid(mContext, mTestId)) {
                    if (jsonUtil.isConfiguredFilePathValueNonEmpty(mContext, mTestId)) {
                        if (jsonUtil.isConfiguredFilePathValidFormat(mContext, mTestId)) {
                            defaultMp3FilePath = jsonUtil.getAudioFilePath(mContext, mTestId);
                            // A default file or execution mode 0 adds four copies of the melody,
                            // so playRandomSound's index from 0 to 3 always lands on a valid
                            // entry.
                            if (defaultMp3FilePath.equals("sdk_melody.mp3") || new JsonUtil().getExecutionMode(mContext) == 0) {
                                listOfSound.add(R.raw.melody);
                                listOfSound.add(R.raw.melody);
                                listOfSound.add(R.raw.melody);
                                listOfSound.add(R.raw.melody);
                            } else {
                                // A custom file that exists and ends in .mp3 leaves listOfSound
                                // empty; initMediaPlayer then plays it from its path through
                                // playAudioFile.
                                File sourceFile = new File(defaultMp3FilePath);
                                if (sourceFile.exists()) {
                                    if (!sourceFile.getAbsolutePath().toString().endsWith(".mp3")) {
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
            } else {
                listOfSound.add(R.raw.sdk_dog);
                listOfSound.add(R.raw.sdk_bell);
                listOfSound.add(R.raw.sdk_cat);
                listOfSound.add(R.raw.sdk_drum);
            }

            // Connected headphones end the test with a reason code before any sound starts.
            if (new AppUtils(mContext).isHeadphoneConnected()) {
                setResult(10004, 110);
            } else {
                if (shouldLoadMediaPlayer) {
                    /*
                     * play audio sound
                     */
                    initMediaPlayer();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "excp " + e.getMessage());
            setError(e);
        }
    }

    /**
     * Chooses one of three play paths, each first routing audio to the earpiece. Multi-sound needs
     * execution mode 0, and a custom path needs a non-default file and a non-zero mode. Every
     * other case, including the melody copies, goes to playRandomSound.
     */
    private void initMediaPlayer() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initMediaPlayer ", " ");
        if (isMultipleSound && new JsonUtil().getExecutionMode(mContext) == 0) {
            initialiseAudioSetting();
            playMultipleSounds();
        } else if (!defaultMp3FilePath.equals("sdk_melody.mp3") && new JsonUtil().getExecutionMode(mContext) != 0) {
            initialiseAudioSetting();
            playAudioFile();
        } else {
            initialiseAudioSetting();
            playRandomSound();
        }
    }

    /**
     * From API level S it searches the available communication devices for the built-in earpiece
     * and selects the first match. Older versions turn the speakerphone off and switch to in-call
     * mode for two listed models or in-communication mode for all others. There the mode is read
     * before the switch, so finishTest restores the pre-test mode.
     */
    private void initialiseAudioSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Integer communicationDevice = null;
            List<Integer> mCommunicationDevices = new ArrayList<>();
            mCommunicationDevices.add(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE);

            List<AudioDeviceInfo> devices = audioManager.getAvailableCommunicationDevices();
            Boolean result = null;
            for (Integer _type : mCommunicationDevices) {
                for (AudioDeviceInfo device : devices) {
                    if (device.getType() == _type) {
                        result = audioManager.setCommunicationDevice(device);
                        communicationDevice = _type;
                        Log.d(TAG, "initialiseAudioSetting setCommunicationDevice type:" + _type + " result:" + result);
                        break;
                    }
                }
                // A non-null result means a device was selected, so the search stops; with no
                // earpiece found it stays null and only a log line follows.
                if (result != null) {
                    break;
                }
            }
            currentMode = audioManager.getMode();
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initialiseAudioSetting ", "currentMode " + currentMode);
            if (communicationDevice == null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initialiseAudioSetting ", "setCommunicationDevice result is null ");
            }
        } else {
            audioManager.setSpeakerphoneOn(false);
            currentMode = audioManager.getMode();

            String mModelId = Build.MODEL;
            if (mModelId.equalsIgnoreCase("Nova_R1") || mModelId.equalsIgnoreCase("TA-1004")) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }
        // Read again before setApplicationVolumeLevel runs, so it still holds the user's volume
        // for finishTest to restore.
        musicStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Picks a random remaining sound, names it from its resource id, plays it and removes it from
     * the list. With four sounds the picks are from 0 to 3, then 0 to 2, then 0 to 1; onCompletion
     * stops after three, so one sound is never played. Exceptions here are only logged, and no
     * result is sent from this method.
     */
    private void playMultipleSounds() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playMultipleSounds ", "");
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
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build();
            // The voice-communication usage puts playback on the communication route that
            // initialiseAudioSetting set up.
            mediaPlayer = MediaPlayer.create(mContext, listOfSound.get(inputNumber), audioAttributes, 1);

            listOfSoundPlayed.add(soundPlayed);
            new AppUtils(mContext).setApplicationVolumeLevel(0, volumeLevel);
            mediaPlayer.start();
            mediaPlayer.getDuration();
            mediaPlayer.setOnCompletionListener(this);
            // Removing the picked index keeps the next nextInt bound equal to the count of sounds
            // left.
            if (!listOfSound.isEmpty()) {
                listOfSound.remove(inputNumber);
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onProgress(soundPlayed);
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playMultipleSounds ", "excp " + e.getMessage());
        }
    }

    /**
     * Play Random Sound
     */
    private void playRandomSound() {
        // The bound of 4 matches the four entries that both default branches of startTest add to
        // listOfSound.
        inputNumber = new SecureRandom().nextInt(4);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playRandomSound ", "inputNumber " + inputNumber);
        // In single-file mode all four entries are the melody, so the name does not depend on the
        // index.
        if (new JsonUtil().isSingleFilePlay(mContext, mTestId)) {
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
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .build();
        mediaPlayer = MediaPlayer.create(mContext, listOfSound.get(inputNumber), audioAttributes, 1);

        if (sUpdateUIListner != null) {
            sUpdateUIListner.onProgress(soundPlayed);
        }

        // While looping, the player repeats and onCompletion is not called, so the test ends
        // through another path such as terminateExecution.
        if (new JsonUtil().isSingleFileInLoopMode(mContext, mTestId)) {
            mediaPlayer.setLooping(true);
        }
        mediaPlayer.setOnCompletionListener(this);
        new AppUtils(mContext).setApplicationVolumeLevel(0, volumeLevel);
        mediaPlayer.start();
    }

    /**
     * Plays the configured file from its path. prepare runs synchronously, so a file that cannot
     * be opened throws before start and becomes an error result.
     */
    private void playAudioFile() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playAudioFile ", " ");
            soundPlayed = "MELODY";
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(audioAttributes);
            mediaPlayer.setDataSource(defaultMp3FilePath);
            mediaPlayer.prepare();
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onProgress(soundPlayed);
            }
            if (new JsonUtil().isSingleFileInLoopMode(mContext, mTestId)) {
                mediaPlayer.setLooping(true);
            }
            mediaPlayer.setOnCompletionListener(this);
            new AppUtils(mContext).setApplicationVolumeLevel(0, volumeLevel);
            mediaPlayer.start();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playAudioFile ", "excp " + e.getMessage());
            setError(e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onCompletion ", "");
        stopPlayer();
        soundplay++;
        if (isMultipleSound && new JsonUtil().getExecutionMode(mContext) == 0) {
            if (soundplay < 3) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playMultipleSounds();
                    }
                }, 300);
            } else {
                setResult(10001);
            }
        } else {
            setResult(10001);
        }
    }

    private void stopPlayer() {
        // Stops playback if still active and releases the player.
        if (mediaPlayer != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "stopPlayer ", "");
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Attaches data: the list of played names in multi-sound mode, otherwise the single name.
     * finishTest runs before the Result is built, so audio is restored and any later call is
     * ignored.
     */
    private void setResult(int testResultState) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState);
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
     * Same guard as the other overload, but it sets a reason code and no sound data;
     * configuration, volume and headphone failures use it.
     */
    private void setResult(int testResultState, int reason) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState + " Reason " + reason);
        shouldLoadMediaPlayer = false;
        if (!isResultSent) {
            finishTest();
            result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reason);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Reports an exception as state 2 with reason 118, carrying the exception itself; it is
     * ignored once a result was sent.
     */
    public void setError(Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setError ", " error message " + e.getMessage());
        shouldLoadMediaPlayer = false;
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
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
     * Can run more than once: after the first call mediaPlayer and audioManager are null, so only
     * the flag and the handler steps repeat.
     */
    private void finishTest() {
        try {
            // Set first, so a completion or error arriving during teardown sends nothing.
            isResultSent = true;
            handler.removeCallbacksAndMessages(null);
            stopPlayer();
            // Restores the saved routing, mode and music volume. Nulling the manager
            // afterwards makes any later call skip this restore.
            if (audioManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    audioManager.clearCommunicationDevice();
                } else {
                    audioManager.setSpeakerphoneOn(wasSpeakerphoneOn);
                }
                audioManager.setMode(currentMode);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicStreamVolume, 0);
            }
            audioManager = null;
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void executeBehaviourBackground() {

    }
}
