/*
 * Checks sound output on the voice-call stream by playing one-second sine tones and estimating
 * their pitch from microphone recordings. setUpTest validates permission, headphones, volume and
 * the requested frequencies. autoReceiverStart then sets the call volume and turns each frequency
 * into a pass threshold. startExecution runs one RecorderTask per threshold, and executeNext
 * either moves on to the next threshold or hands off to validateFrequencies, which builds the
 * Result. Per-frequency outcomes travel through static flags shared by every instance, and
 * isResultSent, set by finishTest, stops later calls from reaching the listener once a result has
 * gone out.
 */
package com.pelritix.testlogic;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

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

public class AutoReceiverTest extends TestParent implements FrequencyRecordingTaskComplete, RequestPermissionListener, ITestBehaviour {

    public static final String TAG = "AutoReceiverTest";
    public final int playDuration = 1;
    public int sampleRate = 44100;
    /**
     * Fixed at construction as 1 s × 44100 = 44100 samples, and the two buffers below are sized
     * from it, so assigning sampleRate later changes the tone math in genTone but not the buffer
     * lengths.
     */
    public final int numSamples = playDuration * sampleRate;
    public final double sample[] = new double[numSamples];
    /**
     * Two bytes per 16-bit sample, 88200 bytes in all, which playSound hands whole to a static
     * AudioTrack.
     */
    public final byte generatedSnd[] = new byte[2 * numSamples];
    public AudioTrack audioTrack;
    public FrequencyRecordingTaskComplete mfrequencytaskcomplete;
    public ArrayList<Result> resultList = new ArrayList<>();
    public int microphoneType = MediaRecorder.AudioSource.MIC;
    public int microphoneTestId = 0;
    public Context mContext;
    public SDKPermissionHandler mRequestPermissionHandler;

    public ArrayList<Integer> thresholdList = new ArrayList<>();
    public HashMap<Integer, Integer> thresholdFreqMap = new HashMap<>();

    /**
     * Static, so these outcomes are shared by every instance; onPostExecute sets the flag matching
     * each threshold it runs, and validateFrequencies reads and then resets all of them.
     */
    public static boolean getisreceivereworking = false, get6000f = false, get8000f = false, get12000f = false, get13000f = false, get15000f = false;
    /**
     * Set by RecorderTask.init from the last recorded buffer, and copied into the static flag by
     * executeNext before validation.
     */
    public boolean isreceiverworking = false;
    public RecorderTask recorderTask;
    public int volumeLevel = 0;
    public ArrayList<Integer> inputFrequencyList = new ArrayList<>();
    public Handler handler = new Handler();

    public double freqOfTone = 300;
    public AudioManager audioManager;
    public ArrayList<Integer> playedFreqList = new ArrayList<Integer>();
    /**
     * isResultSent goes true in finishTest and stops later runs and reports; isparallel picks the
     * quick-check source for volume and frequencies in setUpTest.
     */
    public boolean isResultSent = false, isparallel = false;

    public int deviceVolumeLevel = 0;

    /**
     * Each pair maps an accepted input frequency to the tone actually played and to the lowest
     * estimated pitch that counts as heard; for input 2500 the tone is 2500 Hz and a recording
     * must measure at least 2000 Hz.
     */
    public int threshold_1 = 1000, frequency_1 = 1500;
    public int threshold_2 = 1500, frequency_2 = 2000;
    public int threshold_3 = 2000, frequency_3 = 2500;
    public int threshold_4 = 2500, frequency_4 = 3000;
    public int threshold_5 = 3000, frequency_5 = 3500;

    public AutoReceiverTest(Context context) {
        mContext = context;
        mRequestPermissionHandler = new SDKPermissionHandler();
    }

    public AutoReceiverTest(Context context, boolean isparallel) {
        mContext = context;
        this.isparallel = isparallel;
        mRequestPermissionHandler = new SDKPermissionHandler();
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "constructor ", "isparralel");
    }

    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "executeBehavoiur ", " ");
        setUpTest();
    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "terminateExecution ", " ");
        setDeviceVolume();
        finishTest();
    }

    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "executeBehaviourBackground ", " ");
        setUpTest();
    }

    @Override
    public void pauseExecution() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "pauseExecution ", " ");
        setDeviceVolume();
        finishTest();
    }

    /**
     * Resets isResultSent so an instance can run again, loads settings, then checks in order:
     * permission, headphones, volume range 5 to 100 and the frequency list. Only when all pass
     * does the tone sequence start; each failure reports state 10004 with its own reason code
     * (107, 110 or 105), and any exception goes through setError with state 2 and reason 118.
     */
    public final void setUpTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", " ");
            int testId = 5016;
            mTestId = testId;
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", " sampleRate " + sampleRate);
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
                AppUtils mAppUtils = new AppUtils(mContext);
                if (mAppUtils.isHeadphoneConnected()) {
                    setResult(10004, 110);
                } else if (volumeLevel >= 5 && volumeLevel <= 100) {
                    if (isValidInputFrequencies(inputFrequencyList)) {
                        StartAutoReceiverTest();
                    } else {
                        setResult(10004, 105);
                    }
                } else {
                    setResult(10004, 105);
                }
            } else {
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", "setUpTest permission not granted");
                setResult(10004, 107);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTest ", " exception " + e.getMessage());
            setError(e, 2, 118);
        }
    }

    /**
     * Valid only when the list is non-empty and every entry is one of the five supported
     * frequencies; null or empty gives false, and [1500, 4000] gives false because 4000 hits the
     * default branch. The loop keeps going after a bad value but can never turn isValid back on.
     */
    public final boolean isValidInputFrequencies(ArrayList<Integer> frequencyList) throws Exception {
        boolean isValid = false;
        if (frequencyList != null && frequencyList.size() > 0) {
            isValid = true;
            for (int i = 0; i < frequencyList.size(); i++) {
                int freqValue = frequencyList.get(i);
                switch (freqValue) {
                    case 1500:
                    case 2000:
                    case 2500:
                    case 3000:
                    case 3500:
                        break;
                    default:
                        isValid = false;
                        break;
                }
            }
        }
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "isValidInputFrequencies ", "isValid " + isValid);
        return isValid;
    }

    public final void StartAutoReceiverTest() throws Exception {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "StartAutoReceiverTest ", " ");

            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Saves the current voice-call volume in deviceVolumeLevel before
                // autoReceiverStart changes it to volumeLevel.
                int currentDeviceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                deviceVolumeLevel = currentDeviceVolume;
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "StartAutoReceiverTest ", " deviceVolumeLevel " + deviceVolumeLevel);
                autoReceiverStart();
            } else {
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "StartAutoReceiverTest", "audioManager is null");
                setResult(10004, 118);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "StartAutoReceiverTest ", "exce " + e.getMessage());
        }
    }

    public final void autoReceiverStart() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "autoReceiverStart ", " ");
            AppUtils mAppUtils = new AppUtils(mContext);
            mAppUtils.setApplicationVolumeLevel(AudioManager.STREAM_VOICE_CALL, volumeLevel);
            // Cleared first so a repeated run does not append to thresholds left over from the
            // previous one.
            thresholdList.clear();
            thresholdFreqMap.clear();
            setUpFrequencyCollection();
            // Must be set before any RecorderTask finishes, because executeNext calls
            // frequencyrecordingcomplete on it; pointing it at this routes the end of the sequence
            // to validateFrequencies.
            mfrequencytaskcomplete = this;
            startExecution();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "autoReceiverStart ", " exception " + e.getMessage());
        }
    }

    /**
     * Unknown values are skipped silently. A repeated frequency adds its threshold to the list
     * twice, so it is tested twice, while the map keeps a single entry.
     */
    public final void setUpFrequencyCollection() throws Exception {
        for (int i = 0; i < inputFrequencyList.size(); i++) {
            int inputFrequency = inputFrequencyList.get(i);
            switch (inputFrequency) {
                case 1500:
                    thresholdList.add(threshold_1);
                    thresholdFreqMap.put(threshold_1, frequency_1);
                    break;
                case 2000:
                    thresholdList.add(threshold_2);
                    thresholdFreqMap.put(threshold_2, frequency_2);
                    break;
                case 2500:
                    thresholdList.add(threshold_3);
                    thresholdFreqMap.put(threshold_3, frequency_3);
                    break;
                case 3000:
                    thresholdList.add(threshold_4);
                    thresholdFreqMap.put(threshold_4, frequency_4);
                    break;
                case 3500:
                    thresholdList.add(threshold_5);
                    thresholdFreqMap.put(threshold_5, frequency_5);
                    break;
            }
        }
    }

    /**
     * Re-checks headphones before every step, then starts a RecorderTask for the head of
     * thresholdList; an empty list or an already sent result ends the test instead.
     */
    private void startExecution() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startExecution ", " ");
            AppUtils mAppUtils = new AppUtils(mContext);
            if (mAppUtils.isHeadphoneConnected()) {
                setResult(10004, 110);
            } else if (thresholdList.size() > 0 && isResultSent != true) {
                int threshold = thresholdList.get(0);
                Log.e("SD-6676", "startExecution threshold " + threshold);
                if (thresholdFreqMap.containsKey(threshold)) {
                    recorderTask = new RecorderTask(threshold, thresholdFreqMap.get(threshold), this);
                    // The pool executor lets this task run without waiting behind other AsyncTasks
                    // queued on the default serial executor.
                    recorderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                finishTest();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "startExecution ", " exception " + e.getMessage());
        }
    }

    /**
     * Called on the main thread from onPostExecute. A heard tone ends the sequence at once, a
     * missed tone drops the head threshold and runs the next, and a miss on the last one also ends
     * it. Example: thresholds [1000, 2000] with the first missed and the second heard run two
     * tasks and then validate. Either ending first copies isreceiverworking into the static flag,
     * because validateFrequencies reads only the static.
     */
    public final void executeNext(boolean result) {
        if (isResultSent != true) {
            if (result == true) {
                if (isreceiverworking == true) {
                    isReceiverWorking(true);
                } else {
                    isReceiverWorking(false);
                }
                mfrequencytaskcomplete.frequencyrecordingcomplete();
            } else if (thresholdList.size() > 1) {
                thresholdList.remove(0);
                startExecution();
            } else {
                if (isreceiverworking == true) {
                    isReceiverWorking(true);
                } else {
                    isReceiverWorking(false);
                }
                mfrequencytaskcomplete.frequencyrecordingcomplete();
            }
        } else {
            finishTest();
        }
    }

    /**
     * Generates the tone on a new thread so the 44100-sample loop stays off the caller's thread,
     * then posts playSound to handler, which runs on the looper of the thread that built this
     * object. init calls this and starts recording without waiting for playback to begin.
     */
    public final void play(final double freq) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " play  ");
        freqOfTone = freq;
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                genTone();
                handler.post(new Runnable() {

                    public void run() {
                        playSound();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Writes one second of the current freqOfTone into sample and then into generatedSnd; both
     * arrays are fields, so each call overwrites the previous tone in place.
     */
    public final void genTone() {
        // fill out the array
        for (int i = 0; i < numSamples; ++i) {
            // sampleRate / freqOfTone is the period in samples, for example 44100 / 1500 = 29.4
            // for a 1500 Hz tone.
            sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / freqOfTone));
        }
        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        for (final double dVal : sample) {
            // scale to maximum amplitude
            final short val = (short) ((dVal * 32767));
            // in 16 bit wav PCM, first byte is the low order byte
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
    }

    /**
     * Releases the previous track first so each tone gets a fresh one. In MODE_STATIC the whole
     * 88200-byte buffer must be written before play(), and it then plays once for one second.
     */
    private void playSound() {
        try {
            releaseAudioTrack();
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length, AudioTrack.MODE_STATIC);
            audioTrack.write(generatedSnd, 0, generatedSnd.length);
            audioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PlaySound ", "error " + e.getMessage());
            setError(e, 0, 51302);
        }
    }

    public final AudioFormat getAudioFormat(int channel) {
        int sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        AudioFormat audioFormat = new AudioFormat.Builder()
                .setSampleRate(sampleRate)
                .setChannelMask(channel)
                .setEncoding(AudioFormat.ENCODING_DEFAULT)
                .build();
        return audioFormat;
    }

    /**
     * Nulling the field after release keeps a later call, from finishTest or the next playSound,
     * from releasing the same track again.
     */
    public final void releaseAudioTrack() {
        try {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
        } catch (Exception e) {

        }
    }

    public final void isReceiverWorking(boolean value) {
        getisreceivereworking = value;
    }


    public final void get12000frequencyvalue(boolean value) {
        get12000f = value;
    }

    public final void get8000frequencyvalue(boolean value) {
        get8000f = value;

    }

    public final void get6000frequencyvalue(boolean value) {
        get6000f = value;

    }

    public final void get13000frequencyvalue(boolean value) {
        get13000f = value;
    }

    public final void get15000frequencyvalue(boolean value) {
        get15000f = value;
    }


    @Override
    public void frequencyrecordingcomplete() {
        validateFrequencies();
    }

    @Override
    public void onSuccess() {
    }


    @Override
    public void onFailed() {

    }

    /**
     * Three outcomes: no signal in the recording gives state 0 with reason 51301, signal but no
     * frequency flag set gives state 0 with reason 51303, and any flag set gives state 1 through
     * buildResult(int). Every branch clears all static flags so the next run, in any instance,
     * starts from false.
     */
    public final void validateFrequencies() {
        if (getisreceivereworking == true) {
            if (get6000f == false && get8000f == false && get12000f == false && get13000f == false && get15000f == false) {
                buildResult(0, 51303);
                get6000f = false;
                get8000f = false;
                get12000f = false;
                get13000f = false;
                get15000f = false;
                getisreceivereworking = false;
            } else {
                buildResult(1);
                get6000f = false;
                get8000f = false;
                get12000f = false;
                get13000f = false;
                get15000f = false;
                getisreceivereworking = false;
            }
        } else {
            buildResult(0, 51301);
            get6000f = false;
            get8000f = false;
            get12000f = false;
            get13000f = false;
            get15000f = false;
            getisreceivereworking = false;
        }
    }

    /**
     * The reason code is always 51304 here. The played list, such as [1523, 2511], is attached as
     * text under "Frequencies played", and unlike the two-argument overload the result is also
     * kept in resultList. finishTest runs before the listener is told, so isResultSent is already
     * true when onComplete fires.
     */
    public final void buildResult(int runExecuted) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "buildResult ", "runExecuted " + runExecuted);
        Result mResult = new Result();
        mResult.setTestId(5016);
        mResult.setTestResult(runExecuted);
        mResult.setReasonCode(51304);
        if (playedFreqList != null && playedFreqList.size() > 0) {
            String itemValue = Arrays.deepToString(playedFreqList.toArray());
            HashMap<String, String> dataValueMap = new HashMap<>();
            dataValueMap.put("Frequencies played", itemValue);
            mResult.setData(dataValueMap);
        }

        resultList.add(mResult);
        playedFreqList.clear();
        if (isResultSent != true) {
            finishTest();
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(mResult);
            }
        }
    }

    /**
     * Same flow as buildResult(int) but with a caller-supplied reason code, and the result is not
     * added to resultList.
     */
    private void buildResult(int runExecuted, int reasoncode) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "buildResult ", " runExecuted " + runExecuted + " reason " + reasoncode);
        Result mResult = new Result();
        mResult.setTestId(5016);
        mResult.setTestResult(runExecuted);
        mResult.setReasonCode(reasoncode);
        if (playedFreqList != null && playedFreqList.size() > 0) {
            String itemValue = Arrays.deepToString(playedFreqList.toArray());
            HashMap<String, String> dataValueMap = new HashMap<>();
            dataValueMap.put("Frequencies played", itemValue);
            mResult.setData(dataValueMap);
        }

        playedFreqList.clear();
        if (isResultSent != true) {
            finishTest();
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(mResult);
            }
        }
    }

    private void setResult(int testResultState) {
        setDeviceVolume();
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", " testResultState " + testResultState);
        if (isResultSent != true) {
            finishTest();
            Result mResult = new Result();
            mResult.setTestId(mTestId);
            mResult.setTestResult(testResultState);
            mResult.setData(resultList);

            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(mResult);
            }
        }
    }

    /**
     * Converts the raw state through buildTestResult and delegates to the two-argument
     * buildResult, which does the finishing and reporting.
     */
    private void setResult(int testResultState, int reasoncode) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setResult ", " state " + testResultState + " reason " + reasoncode);
        setDeviceVolume();
        if (isResultSent != true) {
            Result mResult = new Result();
            mResult.setTestId(mTestId);
            mResult.setTestResult(testResultState);
            mResult.setReasonCode(reasoncode);
            buildResult(buildTestResult(testResultState), reasoncode);
        }
    }

    /**
     * Reports the exception itself with the given state and reason; callers pass state 2 with 118
     * from setup, and state 0 with 51301 or 51302 from recording and playback.
     */
    public void setError(Exception error, int testResult, int reason) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError ", "  error " + error.getMessage());
        setDeviceVolume();
        if (isResultSent != true) {
            finishTest();
            Result mResult = new Result();
            mResult.setTestId(mTestId);
            mResult.setTestResult(testResult);
            Log.e("DSDK-7328", "setError " + error.getMessage());
            mResult.setException(error);
            mResult.setReasonCode(reason);
            if (sUpdateUIListner != null) {
                sUpdateUIListner.onComplete(mResult);
            }
        }
    }

    /**
     * Sets isResultSent before cleanup so any task still in flight stops at its next check:
     * doInBackground skips recording, executeNext only calls back here, and the report methods
     * skip the listener.
     */
    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "finishTest ", " ");
            isResultSent = true;
            releaseAudioTrack();
            inputFrequencyList.clear();
            thresholdList.clear();
            thresholdFreqMap.clear();
            playedFreqList.clear();
            audioManager = null;
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "finishTest ", " exception " + e.getMessage());
        }
    }

    public final void setDeviceVolume() {
    }


    /**
     * One record-and-measure pass for a single threshold; it reads and writes outer fields such as
     * isreceiverworking, playedFreqList and isResultSent.
     */
    public class RecorderTask extends AsyncTask<Void, Void, Boolean> {

        public final int sampleRate = 44100;
        /**
         * max is the highest pitch estimate of the pass and stays 0 if init never finished; fq is
         * the latest single estimate.
         */
        public int max, fq;
        public AudioRecord audioInput = null;
        public boolean audiorecording;
        public int threshold;
        public double frequencytone = 300;
        public ArrayList<Integer> frequencyArray = new ArrayList<>();

        public RecorderTask(int threshold, double frequency, FrequencyRecordingTaskComplete mfrequencytaskcomplete) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", "constructor threshold " + threshold);
            this.threshold = threshold;
            frequencytone = frequency;
        }

        /**
         * Runs on a pool thread; false is returned both when recording fails and when the test has
         * already finished.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " doInBackground  ");
                if (isResultSent != true) {
                    result = init();
                } else {
                    finishTest();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " doInBackground exception " + e.getMessage());
                setError(e, 0, 51301);
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread. It records the pass's max in playedFreqList, sets the static
         * flag that matches this threshold, then lets executeNext decide what runs next.
         */
        @Override
        public void onPostExecute(Boolean result) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " onPostExecute  ");
            Log.e("SD-6676", "onPost execute threshold " + threshold);
            playedFreqList.add(max);
            if (threshold == threshold_1) {
                if (result == true) {
                    get6000frequencyvalue(true);

                } else {
                    get6000frequencyvalue(false);
                }
            }
            if (threshold == threshold_4) {
                if (result == true) {
                    get13000frequencyvalue(true);
                } else {
                    get13000frequencyvalue(false);
                }
            }
            if (threshold == threshold_2) {
                if (result == true) {
                    get8000frequencyvalue(true);
                } else {
                    get8000frequencyvalue(false);
                }
            }
            if (threshold == threshold_3) {
                if (result == true) {
                    get12000frequencyvalue(true);
                } else {
                    get12000frequencyvalue(false);
                }
            }
            if (threshold == threshold_5) {
                if (result == true) {
                    get15000frequencyvalue(true);
                } else {
                    get15000frequencyvalue(false);
                }
            }
            executeNext(result);
        }

        /**
         * Starts the tone, then takes 20 buffer reads with a pitch estimate from each. The pass
         * succeeds when the highest estimate reaches the threshold, so one good read out of 20 is
         * enough, and the recorder is stopped and released on both outcomes.
         */
        public boolean init() throws Exception {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " init  ");
            play(frequencytone);
            // getMinBufferSize returns a byte count, which is used here as the number of shorts,
            // so each read asks for that many samples.
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            short[] buffer = new short[bufferSize];
            // 88200 bytes is one second of 16-bit mono audio at 44100 Hz.
            audioInput = new AudioRecord(microphoneType, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 88200);
            audiorecording = true;
            audioInput.startRecording();
            // The loop reads while count goes from 20 down to 1 and stops when it reaches 0, so
            // exactly 20 estimates are added and Collections.max below never sees an empty list.
            int count = 20;
            while (audiorecording) {
                audioInput.getState();
                if (count == 0) {
                    audiorecording = false;
                } else {
                    audioInput.read(buffer, 0, bufferSize);
                    fq = calculate(sampleRate, buffer);
                    frequencyArray.add(fq);
                }
                count -= 1;
            }
            // Only the last buffer is checked: any positive sample in it counts as a working
            // receiver, whatever its pitch.
            short maxamplitude = getMax(buffer);
            isreceiverworking = (maxamplitude > 0);
            max = Collections.max(frequencyArray);
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " init  max " + max);
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "RecorderTask ", " init  threshold " + threshold);
            Log.e("SD-6676", "init max " + max);
            Log.e("SD-6676", "init  threshold " + threshold);
            if (max >= threshold) {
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
         * Estimates pitch by zero crossings: each change from positive to non-positive, or from
         * negative to non-negative, counts once, and two crossings make a cycle. Example: 4000
         * samples at 44100 Hz last 0.0907 s, and 272 crossings give 136 cycles, so (int)(136 /
         * 0.0907) = 1499 Hz.
         */
        public int calculate(int sampleRate, short[] audioData) {
            int i;
            int numSamples = audioData.length;
            int numCrossing = 0;
            for (i = 0; i < numSamples - 1; i++) {
                if (audioData[i] > 0 && audioData[i + 1] <= 0 ||
                        audioData[i] < 0 && audioData[i + 1] >= 0) {
                    numCrossing++;
                }
            }

            float numSecondsRecorded = (float) numSamples / sampleRate;
            // numCrossing / 2 is integer division done before the float conversion, so 273
            // crossings also give 136 cycles.
            float numCycles = numCrossing / 2;
            return (int) (numCycles / numSecondsRecorded);
        }

        /**
         * Returns the largest signed sample; data must hold at least one element, since data[0] is
         * read first.
         */
        public final short getMax(short[] data) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "getMax ", " ");
            short max = data[0];
            for (int i = 1; i < data.length; i++) {
                if (data[i] > max) {
                    max = data[i];
                }
            }
            return max;
        }
    }
}
