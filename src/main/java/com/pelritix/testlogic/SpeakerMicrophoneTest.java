/*
 * Runs a speaker-to-microphone check: it plays one-second sine tones at configured frequencies
 * through the loudspeaker and, while each plays, records from the device microphone and estimates
 * the dominant frequency by counting zero crossings. setUpTest checks permission, headphones,
 * volume and the frequency list, then the test runs once per audio source in microphoneList (MIC
 * first, then CAMCORDER). Each run walks thresholdList one RecorderTask at a time until a tone is
 * heard or the list ends. RecorderTask outcomes set static per-frequency flags, which
 * validateFrequencies turns into one Result per source in resultList; the final Result goes to
 * sUpdateUIListner. isResultSent, set by finishTest, stops further tasks and result delivery once
 * a result has gone out, and the saved music volume is restored before that happens.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;
import com.pelritix.util.FrequencyRecordingTaskComplete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance drives one test run, but the per-frequency and microphone-working flags are static
 * and so shared by all instances.
 */
public class SpeakerMicrophoneTest extends TestParent implements FrequencyRecordingTaskComplete, RequestPermissionListener, ITestBehaviour {
    public static final String TAG = "SpeakerMicrophoneTest";
    public final int playDuration = 1;
    public int sampleRate = 44100;      // Hz
    /**
     * Sizes one second of tone. numSamples and the two buffers are fixed once from the initial
     * sampleRate of 44100, giving 44100 samples and 88200 bytes of 16-bit PCM. Assigning
     * sampleRate later does not resize them.
     */
    public final int numSamples = sampleRate * playDuration;
    public final double sample[] = new double[numSamples];
    public final byte generatedSnd[] = new byte[2 * numSamples];
    /**
     * Audio sources still to test. The head is the current one, and frequencyrecordingcomplete
     * removes it by value when its run ends.
     */
    public ArrayList<Integer> microphoneList = new ArrayList<>();
    public ArrayList<Result> resultList = new ArrayList<>();
    public int microphoneType = 1;
    public int microphoneTestId = 0;
    /**
     * Detection thresholds in input-frequency order, each 500 Hz below its tone. startExecution
     * always takes the head, and thresholdFreqMap gives the tone to play for it.
     */
    public ArrayList<Integer> thresholdList = new ArrayList<>();
    public HashMap<Integer, Integer> thresholdFreqMap = new HashMap<>();
    /**
     * Written by onPostExecute and executeNext, then read and reset to false by
     * validateFrequencies after each source.
     */
    public static boolean getismicrophoneworking = false;
    public static boolean get6000f = false;
    public static boolean get8000f = false;
    public static boolean get12000f = false;
    public static boolean get13000f = false;
    public static boolean get15000f = false;
    /**
     * Set by the latest RecorderTask.init from the peak sample of its last buffer. executeNext
     * copies it into the static flag.
     */
    public boolean ismicrophoneworking = false;
    public int volumeLevel = 0;
    public ArrayList<Integer> inputFrequencyList = new ArrayList<>();
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds this
     * object; playSound runs there.
     */
    public Handler handler = new Handler();
    public AudioTrack audioTrack;
    public double freqOfTone = 300;
    /**
     * Highest frequency estimate of each finished RecorderTask. It is attached to the per-source
     * Result and cleared by buildResult.
     */
    public ArrayList<Integer> playedFreqList = new ArrayList<>();
    public AudioManager audioManager;
    public FrequencyRecordingTaskComplete mfrequencytaskcomplete;
    public Context mContext;
    public SDKPermissionHandler mRequestPermissionHandler;
    /**
     * Gate for the whole flow. finishTest sets it, after which setResult, setError, queued tasks
     * and executeNext do no more than call finishTest.
     */
    public boolean isResultSent = false;
    public boolean isparallel = false;
    public RecorderTask recorderTask;
    /**
     * Music stream volume read before the test, so setDeviceVolume can put it back.
     */
    public int deviceVolumeLevel = 0;


    /***
     * Constructor for SpeakerMicrophoneTest class
     * @param context context
     */
    public SpeakerMicrophoneTest(Context context) {
        mContext = context;
        mRequestPermissionHandler = new SDKPermissionHandler();

    }



    /***
     * Constructor for SpeakerMicrophoneTest class
     * @param context context
     * @param isParralel true if the test runs as part of a quick check
     */
    public SpeakerMicrophoneTest(Context context, boolean isParralel) {
        // When isParralel is true, setUpTest reads the volume and frequencies from the quick-check
        // configuration instead.
        mContext = context;
        isparallel = isParralel;
        mRequestPermissionHandler = new SDKPermissionHandler();
        LoggerSDK.getInstance().log(mContext,Log.ERROR,TAG,"constructor ", "isparralel");

    }

    /***
     * executeBehaviour for test and sets up the test
     */
    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "executeBehavoiur ", " ");
        // Both entry points take the same path through setUpTest.
        setUpTest();
    }

    /***
     * terminateExecution stops the test and restores the device volume
     */
    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "terminateExecution ", " ");
        // Volume is restored before finishTest because finishTest nulls audioManager, after which
        // setDeviceVolume can no longer act.
        setDeviceVolume();
        finishTest();
    }

    /***
     * executeBehaviourBackground for test and sets up the test
     */
    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "executeBehaviourBackground ", " ");
        setUpTest();
    }

    /***
     * pauseExecution for test
     */
    @Override
    public void pauseExecution() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "pauseExecution ", " ");
        setDeviceVolume();
        finishTest();
    }

    /***
     * Setup test from its configured volume level and frequencies and start it
     */
    private void setUpTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", " ");
            // mTestId identifies the overall result. Per-source results use microphoneTestId
            // instead.
            mTestId = 5003;
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", " sampleRate " + sampleRate);
            // Reopened here so a new run can proceed after an earlier one closed the gate through
            // finishTest.
            isResultSent = false;

            if (isparallel) {
                volumeLevel = getVolumeLevelForQuickCheck(mContext, 10001, mTestId);
                inputFrequencyList = getFrequencyArrayForQuickCheck(mContext, 10001, mTestId);
            } else {
                volumeLevel = getVolumeLevel(mContext, mTestId);
                inputFrequencyList = getFrequencyArray(mContext, mTestId);
            }

            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", " volumeLevel " + volumeLevel);

            if (mRequestPermissionHandler.isPermissionGranted(mContext, Manifest.permission.RECORD_AUDIO)) {
                AppUtils appUtils = new AppUtils(mContext);

                // Checks run in this order: a connected headphone gives reason 110; otherwise the
                // volume must be 40 to 100 inclusive and the frequency list valid, or reason 105
                // is sent. For example, volumeLevel 35 or a list containing 7000 both give
                // setResult(10004, 105).
                if (appUtils.isHeadphoneConnected()) {
                    setResult(10004, 110);
                } else if (volumeLevel >= 40 && volumeLevel <= 100) {

                    if (!isValidInputFrequencies(inputFrequencyList)) {
                        setResult(10004, 105);
                    } else {
                        StartSpeakerMicrophoneTest();
                    }
                } else {
                    setResult(10004, 105);
                }

            } else {
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "SpeakerMicrophoneTest ", "setUpTest permission not granted");
                // Without RECORD_AUDIO permission no recording is attempted, and reason 107 is
                // sent.
                setResult(10004, 107);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", " exception " + e.getMessage());
            // Any setup exception is reported with state 2 and reason 118.
            setError(e, 2, 118);

        }
    }

    /***
     * Validates the input frequency list
     * @param inputFrequencyList input frequency list
     * @return true if the input list is not empty and has only valid frequencies
     */
    private boolean isValidInputFrequencies(ArrayList<Integer> inputFrequencyList) throws Exception {
        // Starts false, so a null or empty list is invalid. For a non-empty list, any value
        // outside the five supported tones turns it false, and the loop does not stop early.
        // Duplicates pass: [8000, 8000] is valid, while [8000, 9000] is not.
        boolean isValid = false;
        if (inputFrequencyList != null && inputFrequencyList.size() > 0) {
            isValid = true;
            for (int i = 0; i < inputFrequencyList.size(); i++) {
                int currentFrequency = inputFrequencyList.get(i);
                if (currentFrequency != 6000 && currentFrequency != 8000 && currentFrequency != 12000 && currentFrequency != 13000 && currentFrequency != 15000) {
                    isValid = false;
                }
            }
        }
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "isValidInputFrequencies ", "isValid " + isValid);
        return isValid;
    }

    /***
     * Starts the speaker microphone test
     */
    public final void StartSpeakerMicrophoneTest() throws Exception {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "StartSpeakerMicrophoneTest ", " ");
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The current volume is captured before SpeakerMicrophoneStart changes the
                // application volume, so setDeviceVolume returns to this level.
                deviceVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "StartSpeakerMicrophoneTest ", " deviceVolumeLevel " + deviceVolumeLevel);
                initMicrophoneList();
                SpeakerMicrophoneStart();
            } else {
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "StartSpeakerMicrophoneTest", "audioManager is null");
                // A missing AudioManager ends the test with state 10004 and reason 118.
                setResult(10004, 118);
            }
        } catch (Exception e) {
            // Exceptions on this path are only logged, and no result is sent from here.
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "StartSpeakerMicrophoneTest ", "exce " + e.getMessage());
        }
    }

    /***
     * initialise the microphone list with different type of microphones
     */
    public final void initMicrophoneList() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "initMicrophoneList ", " ");
            // MIC goes first, so it is tested first. Each call appends both sources, so callers
            // rely on the list having been emptied; setResult and setError call this right after
            // finishTest clears it.
            microphoneList.add(MediaRecorder.AudioSource.MIC);

            microphoneList.add(MediaRecorder.AudioSource.CAMCORDER);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "initMicrophoneList ", " exception " + e.getMessage());
        }
    }

    /***
     * Starts the recording with the first remaining microphone type
     */
    public final void SpeakerMicrophoneStart() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "SpeakerMicrophoneStart ", " ");
            AppUtils appUtils = new AppUtils(mContext);
            // Applies the configured volume, already checked to be 40 to 100, before each source's
            // run.
            appUtils.setApplicationVolumeLevel(volumeLevel);

            // With an empty list, microphoneType keeps its previous value.
            if (microphoneList.size() > 0) {
                microphoneType = microphoneList.get(0);
            }

            // Must follow the microphoneType assignment, since the per-source id is derived from
            // it.
            setTestId();
            // Thresholds are rebuilt from inputFrequencyList for every source, so each source
            // tests the full list again.
            thresholdList.clear();
            thresholdFreqMap.clear();
            //get frequency from input frequency list
            setUpFrequencyCollection();
            // The completion callback is this object, so executeNext ends in
            // frequencyrecordingcomplete here.
            mfrequencytaskcomplete = this;
            startExecution();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "SpeakerMicrophoneStart ", " exception " + e.getMessage());

        }
    }

    /***
     * set up frequency collection: maps each detection threshold to the frequency played for it
     */
    private void setUpFrequencyCollection() throws Exception {

        // Each tone maps to a threshold 500 Hz below it. For example, [6000, 13000] gives
        // thresholdList [5500, 12500] and the map {5500→6000, 12500→13000}. A duplicate tone adds
        // its threshold twice, and unlisted values add nothing.
        for (int i = 0; i < inputFrequencyList.size(); i++) {
            int currentFrequency = inputFrequencyList.get(i);

            switch (currentFrequency) {
                case 6000: {
                    thresholdList.add(5500);
                    thresholdFreqMap.put(5500, 6000);
                    break;
                }

                case 8000: {
                    thresholdList.add(7500);
                    thresholdFreqMap.put(7500, 8000);
                    break;
                }

                case 12000: {
                    thresholdList.add(11500);
                    thresholdFreqMap.put(11500, 12000);
                    break;
                }

                case 13000: {
                    thresholdList.add(12500);
                    thresholdFreqMap.put(12500, 13000);
                    break;
                }

                case 15000: {
                    thresholdList.add(14500);
                    thresholdFreqMap.put(14500, 15000);
                    break;
                }
            }
        }
    }

    /**
     * Starts the execution with specified microphone type and fires the async task to execute the test
     */
    private void startExecution() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startExecution ", " ");
            AppUtils appUtils = new AppUtils(mContext);

            // Rechecked before every recording, so plugging in headphones mid-test ends it with
            // reason 110.
            if (appUtils.isHeadphoneConnected()) {
                setResult(10004, 110);
            } else if (thresholdList.size() > 0 && !isResultSent) {
                // Only the head threshold is recorded. executeNext removes it on failure before
                // calling back here.
                int currentThreshold = thresholdList.get(0);
                if (thresholdFreqMap.containsKey(currentThreshold)) {
                    int initFrequency = thresholdFreqMap.get(currentThreshold);
                    recorderTask = new RecorderTask(currentThreshold, initFrequency, this);
                    // doInBackground runs on the thread pool, and onPostExecute returns to the
                    // main thread to continue the chain.
                    recorderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                // No thresholds are left, or a result was already sent, so resources are released.
                finishTest();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startExecution ", " exception " + e.getMessage());
        }
    }

    /**
     * Continues the chain after each RecorderTask. A pass ends the current source at once, storing
     * whether the microphone saw signal and calling frequencyrecordingcomplete. A fail drops the
     * head threshold and records the next one; when the last one fails, the source completes the
     * same way. For example, with thresholds [5500, 7500], 5500 fails, the list becomes [7500],
     * 7500 passes, and the source is done. Once isResultSent is true, it only calls finishTest.
     */
    private void executeNext(boolean isResultOfFrequencyPass) {
        if (!isResultSent) {
            if (isResultOfFrequencyPass) {
                if (ismicrophoneworking) {
                    ismicrophpneworking(true);
                } else {
                    ismicrophpneworking(false);
                }
                mfrequencytaskcomplete.frequencyrecordingcomplete();

            } else {
                if (thresholdList.size() > 1) {
                    thresholdList.remove(0);
                    startExecution();
                } else {
                    if (ismicrophoneworking) {
                        ismicrophpneworking(true);
                    } else {
                        ismicrophpneworking(false);
                    }
                    mfrequencytaskcomplete.frequencyrecordingcomplete();
                }
            }
        } else {
            finishTest();
        }
    }

    /**
     * Maps the current audio source to a per-source result id: 5051 for MIC, 5052 for CAMCORDER,
     * and 5005 for any other value.
     */
    public final void setTestId() throws Exception {
        switch (microphoneType) {
            case MediaRecorder.AudioSource.MIC: {
                microphoneTestId = 5051;
                break;
            }

            case MediaRecorder.AudioSource.CAMCORDER: {
                microphoneTestId = 5052;
                break;
            }
            default: {
                microphoneTestId = 5005;
            }
        }
    }

    /***
     * Class RecorderTask runs the test in background
     */
    public class RecorderTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Loop flag for the read loop in init, cleared when the countdown reaches zero.
         */
        public boolean audiorecording;
        /**
         * Shadows the outer sampleRate and is used for both recording and frequency estimation.
         */
        public final int sampleRate = 44100;
        /**
         * fq holds the latest buffer's estimate, and max the highest of all estimates, which
         * onPostExecute reports.
         */
        public int fq, max;
        public int threshold;
        public AudioRecord audioInput = null;
        public double frequencytone = 8000;
        public ArrayList<Integer> frequencyArray = new ArrayList<>();

        /**
         * Stores the threshold to beat and the tone frequency to play.
         */
        public RecorderTask(int threshold, double frequency, FrequencyRecordingTaskComplete frequencyRecordingTaskComplete) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", "constructor  ");
            this.threshold = threshold;
            this.frequencytone = frequency;
        }

        /***
         * doInBackground executes in async task and runs in background
         * @param params params
         * @return true if the recorded frequency reaches the threshold else false
         */
        @Override
        public Boolean doInBackground(Void... params) {
            // Defaults to false, so an exception or an already-sent result counts as a failed
            // frequency in onPostExecute.
            boolean isResultOfFrequencyPass = false;
            try {
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " doInBackground  ");
                if (!isResultSent) {
                    isResultOfFrequencyPass = init();
                } else {
                    finishTest();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " doInBackground exception " + e.getMessage());
                // Releases the recorder, then setError reports state 0 with reason 5302 and closes
                // the gate.
                if (audioInput != null) {
                    audioInput.release();
                }
                setError(e, 0, 5302);
            }
            return isResultOfFrequencyPass;
        }

        /***
         * onPreExecute before the test executes in background
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /***
         * onPostExecute execution of after background operation is finished
         * @param result boolean value as result of the test
         */
        @Override
        public void onPostExecute(Boolean result) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " onPostExecute  ");
            // The highest estimate is recorded whatever the outcome; it stays 0 when init did not
            // finish.
            playedFreqList.add(max);
            // Only the flag for this task's threshold is written. Flags set by earlier tasks of
            // the same source keep their values.
            if (threshold == 5500) {
                if (result) {
                    get6000frequencyvalue(true);
                } else {
                    get6000frequencyvalue(false);
                }
            }

            if (threshold == 12500) {
                if (result) {
                    get13000frequencyvalue(true);
                } else {
                    get13000frequencyvalue(false);
                }
            }

            if (threshold == 7500) {
                if (result) {
                    get8000frequencyvalue(true);
                } else {
                    get8000frequencyvalue(false);
                }
            }

            if (threshold == 11500) {
                if (result) {
                    get12000frequencyvalue(true);
                } else {
                    get12000frequencyvalue(false);
                }
            }

            if (threshold == 14500) {
                if (result) {
                    get15000frequencyvalue(true);
                } else {
                    get15000frequencyvalue(false);
                }
            }

            // Runs on the main thread, so thresholdList and the flags are changed there.
            executeNext(result);
        }

        /***
         * init method executes the audio recorder to run the test and returns boolean value as result
         * @return true if the highest recorded frequency reaches the threshold, false otherwise
         */
        public boolean init() throws Exception {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " init  ");
            // The tone is generated on a separate thread and then played through handler, so play
            // returns at once and recording starts while the tone is still being prepared.
            play(frequencytone);
            Log.e("init ", "===1 ===");

            // getMinBufferSize returns bytes, but the value is used as a count of shorts, so each
            // read asks for that many 16-bit samples.
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            Log.e("init ", "===2  minSize === " + minBufferSize);
            short[] audioBuffer = new short[minBufferSize];
            // The recorder's internal buffer is sampleRate * 2 = 88200 bytes, one second of mono
            // 16-bit audio, on the source chosen by microphoneType.
            audioInput = new AudioRecord(microphoneType, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, sampleRate * 2);
            Log.e("init ", "===3 === ");

            audiorecording = true;
            audioInput.startRecording();

            // Twenty reads. countd goes from 20 down to 1 with one buffer read each, and the pass
            // at 0 only ends the loop, so frequencyArray gets 20 estimates unless a call throws.
            int countd = 20;
            while ((audiorecording)) {
                Log.e("init ", "===4 === ");

                audioInput.getState();
                Log.e("init ", "===5 === ");

                if (countd == 0) {
                    audiorecording = false;
                } else {
                    audioInput.read(audioBuffer, 0, audioBuffer.length);
                    fq = calculate(sampleRate, audioBuffer);
                    frequencyArray.add(fq);
                }
                countd--;
            }

            // Microphone liveness uses only the last buffer. Any sample above zero marks it
            // working; an all-zero or all-negative buffer does not.
            short max_amplitude = getMax(audioBuffer);

            if (max_amplitude > 0) {
                ismicrophoneworking = true;
            } else {
                ismicrophoneworking = false;
            }

            // frequencyArray holds 20 entries here, so it is not empty. The pass succeeds if any
            // single read reaches the threshold: estimates peaking at 7998 pass threshold 7500,
            // while a peak of 7200 fails.
            max = Collections.max(frequencyArray);
            if (max >= threshold) {
                // Both branches clear the estimates and stop and release the recorder before
                // returning.
                frequencyArray.clear();
                audioInput.stop();
                audioInput.release();
                return true;
            } else {
                frequencyArray.clear();
                audioInput.stop();
                audioInput.release();
                return false;
            }
        }

        /**
         * Calculate frequency from the zero crossings of the samples
         * @param sampleRate audio sample rates in Hz
         * @param audioBuffer recorded audio samples
         * @return frequency in java int
         */
        public int calculate(int sampleRate, short[] audioBuffer) {
            int numSamples = audioBuffer.length;
            int numCrossing = 0;
            // Counts sign changes between neighbouring samples: positive followed by zero or
            // negative, or negative followed by zero or positive. For example, 3584 samples at
            // 44100 Hz last about 0.0813 s; an 8000 Hz tone gives about 1300 crossings, which is
            // 650 cycles, and 650 / 0.0813 ≈ 7998 Hz.
            for (int p = 0; p < numSamples - 1; p++) {
                if ((audioBuffer[p] > 0 && audioBuffer[p + 1] <= 0) || (audioBuffer[p] < 0 && audioBuffer[p + 1] >= 0)) {
                    numCrossing++;
                }
            }
            float numSecondsRecorded = (float) numSamples / (float) sampleRate;
            // numCrossing / 2 is integer division before the float conversion, so an odd count
            // drops its half cycle: 1301 crossings give 650 cycles.
            float numCycles = numCrossing / 2;
            float frequency = numCycles / numSecondsRecorded;
            // The cast truncates the fraction, so 7998.6 becomes 7998.
            return (int) frequency;
        }

        /**
         * returns the max amplitude value of passed buffer
         * @param audioBuffer input audio recorded
         * @return max value of the amplitude
         */
        public final short getMax(short[] audioBuffer) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "getMax ", " ");
            // Starts from the first sample, so the buffer must be non-empty. It compares signed
            // values, so the result is the most positive sample, not the largest magnitude.
            short max = audioBuffer[0];
            for (int c = 1; c < audioBuffer.length; c++) {
                if (audioBuffer[c] > max) {
                    max = audioBuffer[c];
                }
            }
            return max;
        }
    }

    /***
     * Generate the frequency tone and play it
     */
    private void play(double frequencyinput) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " play  ");
        // freqOfTone is instance state that genTone reads on the new thread.
        freqOfTone = frequencyinput;
        Thread thread = new Thread(new Runnable() {
            public void run() {

                genTone();

                // playSound is posted only after genTone has filled generatedSnd.
                handler.post(new Runnable() {

                    public void run() {
                        playSound();
                    }
                });
            }
        });
        thread.start();
    }

    /***
     * Fill the buffer with the sound samples
     */
    private void genTone() {

        // fill out the array
        for (int i = 0; i < numSamples; ++i) {

            // sampleRate / freqOfTone is the period in samples; for example, 44100 / 8000 =
            // 5.5125, so sample i is sin(2πi / 5.5125) with amplitude 1.
            sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / freqOfTone));

        }

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        // Each sample becomes two bytes, low byte first. For example, 1.0 scales to 32767 =
        // 0x7FFF, written as 0xFF then 0x7F, filling all 88200 bytes.
        for (final double dVal : sample) {

            // scale to maximum amplitude
            final short val = (short) ((dVal * 32767));
            // in 16 bit wave PCM, first byte is the low order byte
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            // For negative samples, masking with 0xff00 removes the sign bits from int promotion
            // before the unsigned shift, leaving only the high byte.
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);

        }

    }

    /**
     * Builder-based playback for API 23 and later. It releases any earlier track, builds a
     * streaming mono track at the device's native output rate with media usage, writes the whole
     * generated sound and starts it. Failures go to setError with reason 5303.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final void playSoundM() {
        try {
            releaseAudioTrack();
            AudioFormat audioFormat = getAudioFormat(AudioFormat.CHANNEL_OUT_MONO);
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_MEDIA).build();
            audioTrack = new AudioTrack.Builder().setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(numSamples).setAudioAttributes(audioAttributes).setTransferMode(AudioTrack.MODE_STREAM).build();
            audioTrack.write(generatedSnd, 0, generatedSnd.length); //load the track

            // track playback is separate from loading the audio
            audioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
            setError(e, 0, 5303);
        }
    }

    /**
     * Releases any earlier track, then creates a static-mode track exactly generatedSnd.length
     * bytes long at sampleRate. In static mode the whole buffer must be written before play, and
     * the one-second tone plays once. Errors go to setError with state 0 and reason 5303, which
     * ends the test.
     */
    private void playSound() {
        try {
            releaseAudioTrack();
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length,
                    AudioTrack.MODE_STATIC);

            // load the data before playing
            audioTrack.write(generatedSnd, 0, generatedSnd.length);

            //play the audio
            audioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PlaySound ", "error " + e.getMessage());
            setError(e, 0, 5303);
        }
    }

    /**
     * Builds a format with the given channel mask, the default encoding, and the device's native
     * music-stream output rate instead of sampleRate.
     */
    private AudioFormat getAudioFormat(int channelOutMono) {
        final int sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        return new AudioFormat.Builder()
                .setSampleRate(sampleRate)
                .setChannelMask(channelOutMono)
                .setEncoding(AudioFormat.ENCODING_DEFAULT)
                .build();
    }

    /**
     * Release Audio track if not null
     */
    private void releaseAudioTrack() {
        try {
            if (audioTrack != null) {
                audioTrack.release();
                // Nulling after release stops a second call from releasing the same track, and any
                // exception is swallowed so it does not reach the caller.
                audioTrack = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets the static flag that validateFrequencies reads to decide whether the microphone picked
     * up any signal.
     */
    public final void ismicrophpneworking(boolean isworking) {
        getismicrophoneworking = isworking;
    }

    /**
     * One setter per supported tone; onPostExecute chooses which one by threshold.
     */
    private void get12000frequencyvalue(boolean isworking) {
        get12000f = isworking;
    }

    private void get8000frequencyvalue(boolean isworking) {
        get8000f = isworking;
    }

    private void get6000frequencyvalue(boolean isworking) {
        get6000f = isworking;
    }

    private void get13000frequencyvalue(boolean isworking) {
        get13000f = isworking;
    }

    private void get15000frequencyvalue(boolean isworking) {
        get15000f = isworking;
    }

    /*
     * call back when execution is completed
     * */
    @Override
    public void frequencyrecordingcomplete() {
        if (microphoneList.size() > 0) {
            // Integer.valueOf makes remove work by value. A plain int would be taken as an index,
            // and MIC (1) or CAMCORDER (5) used as indexes would remove the wrong entry or throw.
            microphoneList.remove(Integer.valueOf(microphoneType));
            validateFrequencies();
        } else {
            validateFrequencies();
        }

        // If another source is left, the whole frequency list runs again with it. Otherwise the
        // overall result goes out with state 10001 and every per-source result.
        if (microphoneList.size() > 0) {
            SpeakerMicrophoneStart();
        } else {
            setResult(10001);
        }
    }

    /**
     * Validates the frequency results of the current microphone type, builds its result and resets the flags
     */
    private void validateFrequencies() {
        // Outcome per source: signal and at least one tone reaching its threshold gives result 1
        // with reason 5351; signal but no tone gives 0 with 5301; no signal gives 0 with 5302.
        // Every branch resets all six static flags, so the next source starts clean.
        if (getismicrophoneworking) {

            if (get6000f || get8000f || get12000f || get13000f || get15000f) {
                buildResult(1);
                get6000f = false;
                get8000f = false;
                get12000f = false;
                get13000f = false;
                get15000f = false;
                getismicrophoneworking = false;
            } else {
                buildResult(0, 5301);
                get6000f = false;
                get8000f = false;
                get12000f = false;
                get13000f = false;
                get15000f = false;
                getismicrophoneworking = false;
            }

        } else {
            buildResult(0, 5302);
            get6000f = false;
            get8000f = false;
            get12000f = false;
            get13000f = false;
            get15000f = false;
            getismicrophoneworking = false;
        }
    }

    /**
     * Adds one Result for the current source under microphoneTestId, with reason 5351. When
     * estimates exist, it adds a "Frequencies played" entry such as "[7998, 6012]" built from
     * playedFreqList, which is then cleared for the next source.
     */
    private void buildResult(int runExecuted) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "buildResult ", "runExecuted " + runExecuted);
        Result result = new Result();
        result.setTestId(microphoneTestId);
        result.setTestResult(runExecuted);
        result.setReasonCode(5351);
        if (playedFreqList != null && playedFreqList.size() > 0) {
            String data = Arrays.deepToString(playedFreqList.toArray());
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("Frequencies played", data);
            result.setData(dataMap);
        }
        resultList.add(result);
        playedFreqList.clear();
    }

    /**
     * Same as buildResult(int), but with the reason given by the caller.
     */
    private void buildResult(int runExecuted, int reasonCode) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "buildResult ", " runExecuted " + runExecuted + " reason " + reasonCode);
        Result result = new Result();
        result.setTestId(microphoneTestId);
        result.setTestResult(runExecuted);
        result.setReasonCode(reasonCode);
        if (playedFreqList != null && playedFreqList.size() > 0) {
            String data = Arrays.deepToString(playedFreqList.toArray());
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("Frequencies played", data);
            result.setData(dataMap);
        }
        resultList.add(result);
        playedFreqList.clear();
    }

    /**
     * set result of the test
     */
    private void setResult(int testResultState) {
        // Volume is restored before finishTest, because finishTest nulls audioManager.
        setDeviceVolume();
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState);

        // Only the first result is delivered; finishTest sets isResultSent, so later calls stop
        // here.
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            // resultList still holds the per-source results, because finishTest does not clear it.
            result.setData(resultList);

            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }


    /**
     * set result of the test for each test Id with reason code
     */
    private void setResult(int testResultState, int reason) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setResult ", " state " + testResultState + " reason " + reason);
        setDeviceVolume();

        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reason);

            // finishTest has just emptied microphoneList, so this refills it with exactly MIC and
            // CAMCORDER. One per-source Result is added for each, using the state from
            // buildTestResult and the same reason. playedFreqList is empty by now, so these
            // results carry no frequency data.
            initMicrophoneList();

            for (int i = 0; i < microphoneList.size(); i++) {
                microphoneType = microphoneList.get(i);
                try {
                    setTestId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                buildResult(buildTestResult(testResultState), reason);
            }

            result.setData(resultList);

            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }

    /**
     * set error the test have any error / exeption
     */
    public void setError(Exception exception, int errorState, int reason) {
        // Same flow as the two-argument setResult, plus the attached exception. errorState is both
        // the overall state and, through buildTestResult, the per-source state.
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError ", "  error " + exception.getMessage());
        setDeviceVolume();
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(errorState);
            Log.e("DSDK-7328", "setError " + exception.getMessage());
            result.setException(exception);
            result.setReasonCode(reason);


            initMicrophoneList();

            for (int i = 0; i < microphoneList.size(); i++) {
                microphoneType = microphoneList.get(i);
                try {
                    setTestId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                buildResult(buildTestResult(errorState), reason);
            }

            result.setData(resultList);

            Log.e("DSDK-7328", " set Error result " + result.toJSON());
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(result);
            }
        }
    }


    /**
     * Finish the execution of test and release all the resources
     */
    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "finishTest ", " ");
            // The gate is closed first, so it stays closed even if a later cleanup step throws.
            isResultSent = true;
            releaseAudioTrack();
            // resultList is not cleared here, so results built before finishing remain for
            // setResult and setError to deliver.
            inputFrequencyList.clear();
            microphoneList.clear();
            thresholdList.clear();
            thresholdFreqMap.clear();
            playedFreqList.clear();

            // With audioManager gone, setDeviceVolume does nothing, so callers restore the volume
            // before calling this.
            audioManager = null;
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "finishTest ", " exception " + e.getMessage());
        }
    }

    /**
     * Set the device volume to the previous level
     */
    private void setDeviceVolume() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setDeviceVolume ", " ");
            if (audioManager != null) {
                // Flag 0 changes the music volume without showing UI or playing a sound. With a
                // null audioManager, either because the test never started or has already
                // finished, nothing is restored.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deviceVolumeLevel, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setDeviceVolume ", " exception " + e.getMessage());
        }
    }

    /**
     * Permission callbacks do nothing; setUpTest checks RECORD_AUDIO itself and reports reason 107
     * when it is missing.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailed() {

    }
}
