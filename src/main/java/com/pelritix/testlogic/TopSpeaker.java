/*
 * Plays a sound through the built-in speaker and reports to the UI listener which sound was
 * played. setUpTest resets per-run state and startTest validates the test configuration, filling
 * listOfSound with four bundled clips, four copies of a bundled melody, or choosing an external
 * MP3 path. initMediaPlayer routes output, sets the volume and then starts one of three players;
 * onCompletion either schedules another clip or reports the result. Every result path (setResult,
 * setError) runs finishTest once, guarded by isResultSent, which releases the players and restores
 * the music stream volume captured in startTest.
 */
package com.pelritix.testlogic;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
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

public class TopSpeaker extends TestParent implements ITestBehaviour, MediaPlayer.OnCompletionListener {

    public static final String TAG = "TopSpeakerTest";
    public static final int SAMPLE_RATE = 44100;
    /**
     * Minimum buffer size for 44.1 kHz mono 16-bit PCM, computed once when the class is loaded and
     * used to build audioTrackLeft.
     */
    public static final int BUFFER_SIZE = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

    public Context mContext;
    public MediaPlayer mediaPlayer;
    public AudioTrack audioTrackLeft;
    public AudioManager audioManager;
    public Result result;

    public ArrayList<Integer> listOfSound = new ArrayList<>();
    public ArrayList<String> listOfSoundPlayed = new ArrayList<>();

    public int inputNumber = -1;
    public boolean isLoop = true;
    public String soundPlayed = "NA";
    public boolean isResultSent = false;
    /**
     * Music stream volume read before the test changes it, so finishTest can put it back.
     */
    public int deviceVolumeLevel = 0;
    public boolean isMultipleSound = false;
    public Handler m_handler = new Handler();
    public Runnable m_handlerTask;
    /**
     * Count of completed clips in the current run; onCompletion compares it with 3 in
     * multiple-sound mode.
     */
    public int soundplay = 0;
    public final Handler handler = new Handler();
    /**
     * While this keeps its initial value the bundled melody resource is played; any other value is
     * treated as an external file path.
     */
    public String defaultMp3FilePath = "sdk_melody.mp3";
    /**
     * Cleared by both setResult overloads and setError, so a configuration failure reported inside
     * startTest stops initMediaPlayer from running afterwards.
     */
    public boolean shouldLoadMediaPlayer = true;

    public TopSpeaker(Context mContext) {
        this.mContext = mContext;
    }

    public TopSpeaker(Context mContext, int mTestId) {
        this.mContext = mContext;
        this.mTestId = mTestId;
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
        // Flags are re-read per test id and counters reset, so a reused instance does not carry
        // the previous run's progress into this one.
        isLoop = getLoopValue(mContext,mTestId);
        isResultSent = false;
        shouldLoadMediaPlayer = true;
        soundplay = 0;
        listOfSoundPlayed = new ArrayList<>();
        isMultipleSound = getMultipleSoundsValue(mContext,mTestId);

        startTest();
    }

    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            deviceVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioTrackLeft = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE, AudioTrack.MODE_STREAM);

            JsonUtil jsonUtil = new JsonUtil();
            // Each configuration check that fails reports 10004 with its own reason code (105, 123
            // or 149); setResult then clears shouldLoadMediaPlayer, so no playback starts.
            if(jsonUtil.isSingleFilePlay(mContext, mTestId)){
                Log.e("DSDK-4720","isSingleFilePlay");
                if(jsonUtil.isConfiguredFilePathValueTypeValid(mContext, mTestId)){
                    if(jsonUtil.isConfiguredFilePathValueNonEmpty(mContext, mTestId)){
                        if(jsonUtil.isConfiguredFilePathValidFormat(mContext, mTestId)){
                            defaultMp3FilePath = jsonUtil.getAudioFilePath(mContext, mTestId);
                            // An external file is used only when the configured path differs from
                            // the default and the execution mode is non-zero; otherwise the melody
                            // is added four times so playRandomSound's index 0 to 3 always finds
                            // an entry.
                            if(!defaultMp3FilePath.equals("sdk_melody.mp3") && new JsonUtil().getExecutionMode(mContext) != 0){
                                Log.e("DSDK-4720","----- 4 ----");
                                File file = new File(defaultMp3FilePath);
                                // An existing file whose path ends in .mp3 sets no result and
                                // falls through to playback; a missing file reports reason 123,
                                // any other extension 149.
                                if(file.exists()){
                                    if(!file.getAbsolutePath().toString().endsWith(".mp3")){
                                        setResult(10004, 149);
                                    }
                                }else{
                                    setResult(10004, 123);
                                }
                            }else{
                                Log.e("DSDK-4905","defaultMp3FilePath||foh");
                                listOfSound.add(R.raw.melody);
                                listOfSound.add(R.raw.melody);
                                listOfSound.add(R.raw.melody);
                                listOfSound.add(R.raw.melody);
                            }
                        }else{
                            setResult(10004, 149);
                        }
                    }else{
                        setResult(10004, 123);
                    }
                }else{
                    setResult(10004, 105);
                }
            }else{
                // The order here matters: playRandomSound maps index 0, 1, 2, 3 to DOG, BELL, CAT,
                // DRUM, which matches this list.
                listOfSound.add(R.raw.sdk_dog);
                listOfSound.add(R.raw.sdk_bell);
                listOfSound.add(R.raw.sdk_cat);
                listOfSound.add(R.raw.sdk_drum);
            }

            if (shouldLoadMediaPlayer) {
                initMediaPlayer();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "excp " + e.getMessage());
            setError(e);
        }
    }

    private void initMediaPlayer() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initMediaPlayer ", "");
        // Volume is read again here because it can change between startTest and this call.
        deviceVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        AppUtils appUtils = new AppUtils(mContext);
        int volumeLevel = getVolumeLevel(mContext, mTestId);

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initMediaPlayer ", "volumeLevel " + volumeLevel);
        // Only a configured level from 1 to 100 starts playback; 0, negative or larger values
        // report 10004 with reason 105.
        if (volumeLevel > 0 && volumeLevel <= 100) {
            // On API 31 and later the first preferred device type that has a matching available
            // communication device is selected; with only the built-in speaker listed, commResult
            // stays null when no speaker is offered. Older versions use the legacy speakerphone
            // and mode setters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ArrayList<Integer> preferredAudioOutputsForTestTypes = new ArrayList<>();
                preferredAudioOutputsForTestTypes.add(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);

                List<AudioDeviceInfo> availableCommunicationDevices = audioManager.getAvailableCommunicationDevices();
                Boolean commResult = null;
                for (Integer type : preferredAudioOutputsForTestTypes) {
                    for (AudioDeviceInfo audioDeviceInfo : availableCommunicationDevices) {
                        if (audioDeviceInfo.getType() == type) {
                            commResult = audioManager.setCommunicationDevice(audioDeviceInfo);
                            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initMediaPlayer ", "setCommunicationDevice type:" + type + " result:" + commResult);
                            break;
                        }
                    }
                    // stop at the first preferred type that was found
                    if (commResult != null) {
                        break;
                    }
                }
                if (commResult == null) {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "initMediaPlayer ", "setCommunicationDevice type result is null");
                }
            } else {
                if (audioManager != null) {
                    audioManager.setWiredHeadsetOn(true);
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
            // Volume is applied after routing; finishTest restores the level saved in
            // deviceVolumeLevel.
            appUtils.setApplicationVolumeLevel(volumeLevel);

            // The same mode rules as startTest pick the player: multiple clips only in execution
            // mode 0, the external file only when its path is non-default and the mode is
            // non-zero, else one random clip.
            if (isMultipleSound && new JsonUtil().getExecutionMode(mContext) == 0) {
                playMultipleSounds();
            }else{
                if(!defaultMp3FilePath.equals("sdk_melody.mp3") && new JsonUtil().getExecutionMode(mContext) != 0) {
                    playAudioFile();
                }else{
                    playRandomSound();
                }
            }
        } else {
            setResult(10004, 105);
        }
    }

    private void playMultipleSounds() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playMultipleSounds ", "");
            // Picks a random index among the clips still in the list; the clip is removed after it
            // starts, so with four clips and three plays no clip repeats. Example: size 4, index 2
            // gives CAT, and the list shrinks to 3.
            inputNumber = new SecureRandom().nextInt(listOfSound.size());
            // The name is found by comparing resource IDs, because the index no longer matches a
            // fixed position once clips have been removed.
            if (listOfSound.get(inputNumber) == R.raw.sdk_dog) {
                soundPlayed = "DOG";
            } else if (listOfSound.get(inputNumber) == R.raw.sdk_bell) {
                soundPlayed = "BELL";
            } else if (listOfSound.get(inputNumber) == R.raw.sdk_cat) {
                soundPlayed = "CAT";
            } else if (listOfSound.get(inputNumber) == R.raw.sdk_drum) {
                soundPlayed = "DRUM";
            }

            mediaPlayer = MediaPlayer.create(mContext, listOfSound.get(inputNumber));
            listOfSoundPlayed.add(soundPlayed);

            audioTrackLeft.play();
            mediaPlayer.start();
            // Full volume on the left channel and silence on the right.
            mediaPlayer.setVolume(1.0f, 0.0f);
            mediaPlayer.getDuration();

            mediaPlayer.setOnCompletionListener(this);
            if (!listOfSound.isEmpty()) {
                // inputNumber is a primitive int, so this removes by index, not by the Integer
                // value.
                listOfSound.remove(inputNumber);
                if(sUpdateUIListner != null)
                    sUpdateUIListner.onProgress(soundPlayed);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext,Log.INFO,TAG,"playMultipleSounds ", "excp "+e.getMessage());
            setError(e);
        }
    }

    private void playRandomSound() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playRandomSound ", "");
        // Index is 0 to 3, so listOfSound must hold at least four entries, which both non-file
        // branches of startTest ensure.
        inputNumber = new SecureRandom().nextInt(4);

        // In single-file mode all four entries are the melody, so the name is MELODY whatever the
        // index.
        if(new JsonUtil().isSingleFilePlay(mContext,mTestId)){
            soundPlayed = "MELODY";
        }else {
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
        audioTrackLeft.play();
        mediaPlayer.start();
        mediaPlayer.setVolume(1.0f, 0.0f);
        if(sUpdateUIListner != null)
            sUpdateUIListner.onProgress(soundPlayed);

        // A looping player does not reach completion, so playback runs until terminateExecution or
        // pauseExecution calls finishTest.
        if (new JsonUtil().isSingleFileInLoopMode(mContext,mTestId)) {
            mediaPlayer.setLooping(true);
        }

        mediaPlayer.getDuration();
        mediaPlayer.setOnCompletionListener(this);
    }

    private void playAudioFile(){
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playAudioFile ", "");

            soundPlayed = "MELODY";
            mediaPlayer = new MediaPlayer();
            // The path is loaded and prepared synchronously; a bad path or an unreadable file
            // throws and is reported through setError.
            mediaPlayer.setDataSource(defaultMp3FilePath);
            mediaPlayer.prepare();
            audioTrackLeft.play();
            mediaPlayer.start();
            mediaPlayer.setVolume(1.0f, 0.0f);
            if(sUpdateUIListner != null)
                sUpdateUIListner.onProgress(soundPlayed);

            if (new JsonUtil().isSingleFileInLoopMode(mContext,mTestId)) {
                mediaPlayer.setLooping(true);
            }

            mediaPlayer.getDuration();
            mediaPlayer.setOnCompletionListener(this);
        }catch(Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "playAudioFile ", "excp " + e.getMessage());
            e.printStackTrace();
            setError(e);
        }
    }

    /**
     * isResultSent is set first, so any later setResult or setError call sends nothing. The player
     * and track are released and the saved volume is restored; exceptions are only logged.
     */
    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", " ");
            isResultSent = true;
            stopPlayer();
            if (audioTrackLeft != null) {
                audioTrackLeft.release();
                audioTrackLeft = null;
            }
            if (audioManager != null)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deviceVolumeLevel, 0);

            listOfSound.clear();
            audioManager = null;
        }catch (Exception e){
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "excp " +e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Result from onCompletion: in multiple-sound mode the data is the list of every clip name
     * played, otherwise the single name in soundPlayed. finishTest runs before the result is
     * built.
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
            /* below method should be after setData method because we are using data in callback */
            if (sUpdateUIListner != null) {
                LoggerSDK.getInstance().debugLog(mContext, "onComplete sUpdateUIListner not null");
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Used for configuration failures; data is whatever soundPlayed holds at that moment, which is
     * "NA" on a fresh instance before any sound is chosen.
     */
    private void setResult(int testResultState, int reasonCode) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResultState + " Reason " + reasonCode);
        shouldLoadMediaPlayer = false;
        if (!isResultSent) {
            finishTest();
            result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reasonCode);
            result.setData(soundPlayed);
            /* below method should be after setData method because we are using data in callback */
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * Reports test result 2 with reason 118 and the exception attached, after tearing down
     * playback through finishTest.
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

    @Override
    public void onCompletion(MediaPlayer mp) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onCompletion ", "");
        // The finished player is released before the next one is created, so only one MediaPlayer
        // is held at a time.
        stopPlayer();
        soundplay++;
        if (isMultipleSound && new JsonUtil().getExecutionMode(mContext) == 0) {
            // Example: the first completion makes soundplay 1 and the second makes it 2, each
            // scheduling another clip 300 ms later; the third makes it 3 and reports 10001 with
            // three names.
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

    /**
     * After a natural completion isPlaying() is false, so only a playing player is stopped; the
     * player is released and the field cleared in either case.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "stopPlayer ", " ");
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
