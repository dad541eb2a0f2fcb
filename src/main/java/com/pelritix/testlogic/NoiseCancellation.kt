/*
 * Runs a noise-cancellation check: after permission, volume, input-device and headphone checks, it
 * plays a test clip with embedded beeps and records the microphone into two PCM files. The first
 * file uses the plain MIC source and the second a voice-communication or camcorder source.
 * Handlers bound to the constructing thread's looper switch sources at 2 s and stop everything at
 * 4 s, while a worker thread streams each recording to disk. Both recordings are read back as
 * stereo Records, and their background-noise levels are compared with the played clip and with
 * each other. The isTestStarted flag ensures a single outcome is sent to sUpdateUIListner, and the
 * saved music volume is restored.
 */
package com.pelritix.testlogic

import android.Manifest
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.util.Log
import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.common.RequestPermissionListener
import com.pelritix.common.SDKPermissionHandler
import com.pelritix.communicator.Result
import com.pelritix.util.AppUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Test driver whose state is shared between the main-looper callbacks and the player and recording
 * threads; executeBehaviour is the entry point and one of setResult or setError ends the run.
 */
class NoiseCancellation(
    private var mContext: Context
) : TestParent(), ITestBehaviour, RequestPermissionListener {

    /**
     * Written by stopRecording on the caller's thread and polled by RecordingRunnable's loop, so
     * an atomic flag is used to make the stop visible across threads.
     */
    private val recordingInProgress = AtomicBoolean(false)
    /**
     * The played clip as a mono Record, used by handleRecordResult as the reference level for the
     * noise-cancelled recording.
     */
    private var originalAudio: Record? = null
    /**
     * False on the first attempt and true after one failed comparison; it selects which capture
     * source startRecordingForNC tries first and stops a second retry.
     */
    private var retryFlag = false
    /**
     * When true, checkCondition takes the volume from getVolumeLevelForQuickCheck instead of
     * getVolumeLevel.
     */
    var isparralel = false
    /**
     * Fetched again in executeBehaviour; every later use goes through the non-null assertion or a
     * null check.
     */
    private var audioManager: AudioManager? = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Secondary constructor for callers that need to choose between the quick-check and normal
     * volume lookups.
     */
    constructor(context: Context, isparralel: Boolean) : this(context) {
        mContext = context
        this.isparralel = isparralel
    }

    /**
     * Counter advanced by the timer runnable; once it reaches COUNTER_TIME / 1000 (10) before a
     * result exists, the test times out.
     */
    private var remainingSeconds = 0
    var isPause = false
    /**
     * Run state: 0 means not started, 1 means startNCTest has begun, and 2 means a result was
     * delivered. Any setResult or setError call made while it is 2 only logs.
     */
    private var isTestStarted = 0


    /**
     * Same sequence as pauseExecution, but exceptions from stopping audio or restoring volume are
     * swallowed so termination always returns.
     */
    override fun terminateExecution() {
        try {
            cancelTimer()
            stopAll()
            setDeviceVolume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun executeBehaviourBackground() {
        TODO("Not yet implemented")
    }

    /**
     * Cancels the scheduled stop callbacks, joins the recording thread, stops playback and
     * restores the user's music volume; it can throw if the audio objects fail.
     */
    override fun pauseExecution() {
        cancelTimer()
        stopAll()
        setDeviceVolume()
    }

    /**
     * The user's music-stream volume saved before the test; -1 means nothing was saved, and
     * setDeviceVolume then leaves the volume untouched.
     */
    private var deviceVolumeLevel: Int = -1

    /**
     * Entry point: without RECORD_AUDIO it reports reason 107, with a headphone attached it
     * reports reason 110, and otherwise it continues into checkCondition.
     */
    override fun executeBehaviour() {
        LoggerSDK.getInstance().log(
            mContext,
            Log.DEBUG,
            TAG,
            "executeBehaviour",
            ""
        )

        mTestId = 5008
        if (mRequestPermissionHandler.isPermissionGranted(
                mContext,
                Manifest.permission.RECORD_AUDIO
            )
        ) {
            // Saves the current STREAM_MUSIC level before checkCondition changes it, so every
            // result path can put it back through setDeviceVolume.
            audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager


            //getting current sound level
            val strVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
            deviceVolumeLevel = strVolume
            // First headphone check through AppUtils; checkCondition repeats the check itself with
            // the output-device scan in isHeadphoneConnected.
            val isHeadphoneConnected = AppUtils(mContext).isHeadphoneConnected()

            if (isHeadphoneConnected) {
                setResult(
                    10004,
                    110
                )
            } else {
                checkCondition()
            }

        } else {
            setResult(
                10004,
                107
            )
        }
    }

    override fun onSuccess() {
    }

    override fun onFailed() {
    }

    private var audioTrack: AudioTrack? = null
    private var recordingThread: Thread? = null
    private var audioRecord: AudioRecord? = null
    var file_noNC: File? = null
    var file_withNC: File? = null

    /**
     * Runs one attempt. At 0 ms the MIC recording and playback start, at 2000 ms
     * startRecordingForNC switches to the noise-cancelled source, and at TEST_DURATION (4000 ms)
     * everything stops and is evaluated. A retry calls this method again.
     */
    fun startNCTest() {

        LoggerSDK.getInstance().log(
            mContext,
            Log.DEBUG,
            TAG,
            "startNCTest",
            ""
        )

        // Marks the run as started so the timer runnable and setResult can tell a live test from a
        // finished one.
        isTestStarted = 1
        // The property getter runs for its side effect: it creates the two PCM files and fills
        // noNCFile and withNCFIle before recording begins.
        files
        startTimer(0)
        // The clip is built and stored as the reference before playback, so handleRecordResult
        // compares against exactly the bytes that were played.
        val audioData = prepareAudioData()
        updateOriginalAudio(audioData)
        // Playback runs on its own thread because the streaming AudioTrack write blocks until the
        // whole clip is queued.
        val player = PlayerRunnable(audioData)
        Thread(player).start()
        try {
            startRecording(
                MediaRecorder.AudioSource.MIC,
                noNCFile
            )
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(
                mContext,
                Log.DEBUG,
                TAG,
                "startNCTest",
                "startRecording exception ${e.message}"
            )
            // A failed MIC start reports reason 5801, but the NC switch and the final stop are
            // still scheduled below.
            setResult(
                10002,
                5801
            )
        }
        startRecordingForNC()
        // A no-argument Handler posts to the current thread's looper, so the stop-and-evaluate
        // step runs on the thread that called startNCTest.
        val mHandler = Handler()
        ncHandler = mHandler
        // Any exception while stopping or evaluating, including a null Record from
        // readRecordOutput, is reported through setError with result 10003.
        mHandler.postDelayed(Runnable {
            try {

                stopRecording()
                stopAudio()
                handleRecordResult()
            } catch (ex: Exception) {
                setError(ex)
            }
        }, TEST_DURATION.toLong())
    }

    /**
     * Schedules the switch from the plain MIC recording to a noise-cancelled source 2000 ms after
     * startNCTest. It tries one source and falls back to the other on failure, reporting reason
     * 5801 if both fail.
     */
    fun startRecordingForNC() {
        noNcHandler = Handler()

        LoggerSDK.getInstance().log(
            mContext,
            Log.DEBUG,
            TAG,
            "startRecordingForNC ",
            "retryFlag $retryFlag"
        )

        noNcHandler!!.postDelayed({
            try {
                // The MIC recording must be stopped and its thread joined first, because
                // startRecording replaces audioRecord and recordFile, which the running thread
                // reads.
                stopRecording()

                LoggerSDK.getInstance().log(
                    mContext,
                    Log.DEBUG,
                    TAG,
                    "startRecordingForNC",
                    "retryFlag $retryFlag"
                )
                if (!retryFlag) {

                    LoggerSDK.getInstance().log(
                        mContext,
                        Log.DEBUG,
                        TAG,
                        "startRecordingForNC",
                        "audio source VOICE_COMMUNICATION"
                    )
                    // record the noise-cancelled sample through the voice communication source
                    startRecording(
                        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        withNCFIle
                    )
                } else {

                    LoggerSDK.getInstance().log(
                        mContext,
                        Log.DEBUG,
                        TAG,
                        "startRecordingForNC",
                        "audio source CAMCORDER"
                    )

                    // On the retry attempt CAMCORDER is tried first, so the retry records through
                    // a different source from the first run when both are available.
                    startRecording(
                        MediaRecorder.AudioSource.CAMCORDER,
                        withNCFIle
                    )
                }
            } catch (e: Exception) {

                LoggerSDK.getInstance().log(
                    mContext,
                    Log.DEBUG,
                    TAG,
                    "startRecordingForNC",
                    "exception ${e.message}"
                )



                // Fallback pass using whichever source was not tried above; both branches write to
                // the same withNCFIle path.
                try {
                    LoggerSDK.getInstance().log(
                        mContext,
                        Log.DEBUG,
                        TAG,
                        "startRecordingForNC",
                        "exception retryFlag $retryFlag"
                    )
                    if (!retryFlag) {
                        startRecording(
                            MediaRecorder.AudioSource.CAMCORDER,
                            withNCFIle
                        )
                    } else {
                        startRecording(
                            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                            withNCFIle
                        )
                    }
                } catch (ex: Exception) {
                    LoggerSDK.getInstance().log(
                        mContext,
                        Log.DEBUG,
                        TAG,
                        "startRecordingForNC",
                        "exception in retry:- ${ex.message}"
                    )
                    setResult(
                        10002,
                        5801
                    )
                }
            }
        }, 2000L)
    }


    /**
     * The timeRemaining argument is not read; the timer runnable is posted once to the main
     * handler, where it checks the timeout counter.
     */
    fun startTimer(timeRemaining: Int) {
        handler.post(runnable)
    }

    /**
     * Creates the output files beside the app's external files directory, in its parent folder.
     * Each File is created only once per instance, and a leftover file from an earlier run is
     * deleted and recreated empty.
     */
    val files: Unit
        get() {
            try {
                if (file_noNC == null) {
                    file_noNC = File(
                        File(mContext.getExternalFilesDir(null)!!.parent),
                        "no_nc.pcm"
                    )
                    if (file_noNC!!.exists()) {
                        file_noNC!!.delete()
                        file_noNC!!.createNewFile()
                    } else {
                        file_noNC!!.createNewFile()
                    }
                }

                if (file_withNC == null) {
                    file_withNC = File(
                        File(mContext.getExternalFilesDir(null)!!.parent),
                        "with_nc.pcm"
                    )
                    if (file_withNC!!.exists()) {
                        file_withNC!!.delete()
                        file_withNC!!.createNewFile()
                    } else {
                        file_withNC!!.createNewFile()
                    }
                }
            } catch (e: IOException) {
                LoggerSDK.getInstance().log(
                    mContext,
                    Log.DEBUG,
                    TAG,
                    "files ",
                    "excp ${e.message}"
                )
                setError(e)
            }
            // Exposes the paths as strings, because startRecording, readRecordOutput and
            // cleanUpRecordingFiles all work with path strings.
            noNCFile = file_noNC.toString()
            withNCFIle = file_withNC.toString()
        }

    /**
     * Opens an AudioRecord at 44100 Hz, 16-bit stereo with BUFFER_SIZE, and starts a worker thread
     * that streams it into recordFile. Any failure is logged and rethrown as a bare Exception so
     * callers can take their fallback path.
     */
    @Throws(Exception::class)
    fun startRecording(audioSource: Int, recordFile: String?) {
        try {
            LoggerSDK.getInstance().log(
                mContext,
                Log.DEBUG,
                TAG,
                "startRecording ",
                " "
            )
            // Must be set before the thread starts, since RecordingRunnable reads this field to
            // choose its output file.
            this.recordFile = recordFile
            audioRecord = AudioRecord(
                audioSource,
                SAMPLING_RATE_IN_HZ,
                CHANNEL_IN_CONFIG,
                AUDIO_FORMAT,
                BUFFER_SIZE
            )
            audioRecord!!.startRecording()
            // The flag is raised only after startRecording succeeds, so the worker loop never runs
            // against a record that failed to start.
            recordingInProgress.set(true)
            recordingThread = Thread(RecordingRunnable(), "Recording thread")
            recordingThread!!.start()
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(
                mContext,
                Log.DEBUG,
                TAG,
                "startRecording ",
                "excp ${e.message}"
            )
            throw Exception()
        }
    }

    /**
     * Stops and releases the playback track and clears the field, so a second call does nothing.
     */
    fun stopAudio() {
        if (audioTrack != null) {
            LoggerSDK.getInstance().log(
                mContext,
                Log.DEBUG,
                TAG,
                "stopAudio ",
                " "
            )
            audioTrack!!.stop()
            audioTrack!!.release()
            audioTrack = null
        }
    }



    /**
     * Clears the flag and then joins the worker, so its last read and write finish before the
     * AudioRecord is stopped and released. Releasing first would leave the thread reading a
     * released record.
     */
    private fun stopRecording() {
        recordingInProgress.set(false)
        recordingThread?.join()
        recordingThread = null
        if (audioRecord != null) {
            LoggerSDK.getInstance().log(
                mContext,
                Log.DEBUG,
                TAG,
                "stopRecording ",
                " "
            )
            audioRecord!!.stop()
            audioRecord!!.release()
            audioRecord = null
        }
    }

    /**
     * Full teardown used on pause and terminate: it stops audio and removes and drops both
     * scheduling handlers, so neither the source switch nor the evaluation fires afterwards.
     */
    fun stopAll() {
        LoggerSDK.getInstance().log(
            mContext,
            Log.DEBUG,
            TAG,
            "stopAll ",
            " "
        )
        stopRecording()
        stopAudio()
        if (noNcHandler != null) {
            noNcHandler!!.removeCallbacksAndMessages(null)
            noNcHandler = null
        }
        if (ncHandler != null) {
            ncHandler!!.removeCallbacksAndMessages(null)
            ncHandler = null
        }
    }

    /**
     * Second gate before the test. The volume must be in 1..100 (otherwise reason 105), and some
     * input other than the built-in mic must be listed (otherwise reason 113). A connected
     * headphone gives reason 110. If audioManager is null, none of these results is sent and the
     * test does not start.
     */
    fun checkCondition() {
        mTestId = 5008
        if (isparralel) {
            volumeLevel = getVolumeLevelForQuickCheck(
                mContext, 10001, 5008
            )
        } else {
            volumeLevel = getVolumeLevel(
                mContext, 5008
            )
        }
        // For example, a level of 0 or 150 is rejected, while 60 is scaled onto the music stream
        // by setApplicationVolumeLevel.
        if (volumeLevel <= 0 || volumeLevel > 100) {
            setResult(
                10004,
                105
            )
        } else {
            setApplicationVolumeLevel(volumeLevel)
            if (audioManager != null) {
                var secondMicAvailable = false
                val list =
                    audioManager!!.getDevices(AudioManager.GET_DEVICES_INPUTS)
                // look for an input device other than the built-in mic
                for (device in list) {
                    // Any input whose type is not TYPE_BUILTIN_MIC counts, so a single extra
                    // built-in-type entry such as a second mic satisfies the check.
                    if (device.type != AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                        secondMicAvailable = true
                        break
                    }
                }
                if (!secondMicAvailable) {
                    LoggerSDK.getInstance().debugLog(mContext, "NC  checkCondition ERROR_FEATURE_NOT_SUPPORTED")
                    setResult(
                        10004,
                        113
                    )
                } else {
                    LoggerSDK.getInstance().debugLog(mContext, "NC  checkCondition secondMicAvailable$secondMicAvailable")
                    if (isHeadphoneConnected()) {
                        setResult(
                            10004,
                            110
                        )
                    } else {
                        startNCTest()
                    }
                }
            }
        }
    }

    /**
     * Scans the output devices for USB, wired, A2DP or SCO headsets; returns false when no audio
     * manager is available.
     */
    fun isHeadphoneConnected(): Boolean {
        if(audioManager == null)
            return false
        val audioDevices: Array<AudioDeviceInfo> = audioManager!!.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (deviceInfo in audioDevices) {
            if (deviceInfo.type == AudioDeviceInfo.TYPE_USB_HEADSET || deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || deviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || deviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true
            }
        }
        return false
    }

    /**
     * Reads both PCM files back. If either is completely silent the test reports reason 5802,
     * except on the listed models, where the silence result is overridden to pass this gate.
     * Otherwise the noise levels decide between a pass (5851), a single retry and a failure
     * (5803).
     */
    fun handleRecordResult() {
        val noNCaudio = readRecordOutput(noNCFile)
        val withNCaudio = readRecordOutput(withNCFIle)
        // Uses a non-short-circuit and, so both isSilent getters are evaluated; a null Record from
        // readRecordOutput throws here.
        var resultParametersAreCorrect: Boolean =
            !noNCaudio!!.isSilent and !withNCaudio!!.isSilent
        LoggerSDK.getInstance().log(
            mContext,
            Log.DEBUG,
            TAG,
            "handleRecordResult",
            "noNCaudio.isSilent " + noNCaudio.isSilent + "  withNCaudio.isSilent " + withNCaudio.isSilent + " noNCaudio.isPartlySilent " + noNCaudio.isPartlySilent()
        )

        // the silence check is skipped for these models
        if (Build.MODEL.contains(
                "XT2113",
                ignoreCase = true
            ) || Build.MODEL.contains("motorola", ignoreCase = true) || Build.MANUFACTURER.equals(
                "motorola",
                ignoreCase = true
            ) || Build.MODEL.contains("XT2075", ignoreCase = true)|| Build.MODEL.contains("SM-S901E", ignoreCase = true) || Build.MODEL.contains("SM-S901B", ignoreCase = true) || Build.MODEL.contains("SM-S901B/DS", ignoreCase = true)|| Build.MODEL.contains("SM-S901U", ignoreCase = true)|| Build.MODEL.contains("SM-S901U1", ignoreCase = true)|| Build.MODEL.contains("SM-S901W", ignoreCase = true)|| Build.MODEL.contains("SM-S901N", ignoreCase = true)|| Build.MODEL.contains("SM-S9010", ignoreCase = true)|| Build.MODEL.contains("SM-S901E/DS", ignoreCase = true)
        ) {
            LoggerSDK.getInstance().log(
                mContext,
                Log.DEBUG,
                TAG,
                "handleRecordResult",
                "model is motorola"
            )
            // Overrides only the silence gate; the partial-silence and noise comparisons below
            // still apply.
            resultParametersAreCorrect = true
        }
        if (!resultParametersAreCorrect) {
            setResult(
                10004,
                5802
            )
            cleanUpRecordingFiles()
        } else {
            // A retry is triggered when the MIC recording has one dead channel, or when the NC
            // recording is noisier both relative to the played clip (as a ratio of its peak) and
            // in absolute level compared with the MIC recording.
            if (noNCaudio.isPartlySilent() || ((withNCaudio!!.isNoisier(
                    originalAudio,
                    THRESHHOLD,
                    true
                ) && withNCaudio.isNoisier(
                    noNCaudio,
                    THRESHHOLD,
                    false
                ))
                )
            ) {
                cleanUpRecordingFiles()
                // Only one retry is allowed; it starts a new startNCTest with the capture source
                // order swapped.
                if (!retryFlag) {
                    retryFlag = true
                    startNCTest()
                } else {

                    LoggerSDK.getInstance().log(
                        mContext,
                        Log.DEBUG,
                        TAG,
                        "handleRecordResult",
                        "retry true failing the test"
                    )
                    setResult(
                        10002,
                        5803
                    )
                }
            } else {

                LoggerSDK.getInstance().log(
                    mContext,
                    Log.DEBUG,
                    TAG,
                    "handleRecordResult",
                    "test pass"
                )

                // The recordings are deleted after the result is sent, so listeners that read the
                // paths from the result will find the files already gone.
                setResult(
                    10001,
                    5851
                )
                cleanUpRecordingFiles()
            }
        }
    }

    /**
     * Deletes both PCM files by their stored paths; a null path throws and is only logged.
     */
    fun cleanUpRecordingFiles() {
        try {

            LoggerSDK.getInstance().log(
                mContext,
                Log.DEBUG,
                TAG,
                "cleanUpRecordingFiles ",
                " "
            )
            File(noNCFile!!).delete()
            File(withNCFIle!!).delete()
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(
                mContext,
                Log.DEBUG,
                TAG,
                "cleanUpRecordingFiles ",
                "excp ${e.message}"
            )
        }
    }

    /**
     * Loads a raw 16-bit little-endian PCM file into shorts and wraps it as a stereo Record. It
     * returns null on any error, including a null file name.
     */
    fun readRecordOutput(fileName: String?): Record? {
        LoggerSDK.getInstance().log(
            mContext,
            Log.DEBUG,
            TAG,
            "readRecordOutput ",
            " "
        )
        var returnVal: Record? = null
        var fin: FileInputStream? = null
        try {
            val file = File(fileName!!)
            // A single read is used to fill the whole array; an odd trailing byte is dropped by
            // the size / 2 below, so 4097 bytes give 2048 shorts.
            val size = file.length().toInt()
            val bytes = ByteArray(size)
            //read file into bytes[]
            fin = FileInputStream(file)
            if (fin.read(bytes) > -1) {
                fin.close()
                val shorts = ShortArray(size / 2) // to turn bytes to shorts as
                // little endian.
                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer()[shorts]
                // Recordings are made with CHANNEL_IN_STEREO, so the shorts are treated as
                // interleaved left and right samples.
                returnVal = Record(shorts, true)
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(
                mContext,
                Log.DEBUG,
                TAG,
                "readRecordOutput ",
                "excp ${e.message}"
            )
        } finally {
            if (fin != null) {
                try {
                    fin.close()
                } catch (e: Exception) {
                    LoggerSDK.getInstance().log(
                        mContext,
                        Log.DEBUG,
                        TAG,
                        "readRecordOutput ",
                        "finally ${e.message}"
                    )
                }
            }
        }
        return returnVal
    }

    /**
     * Maps a percentage onto the music stream's range using integer arithmetic. For example, a
     * maximum of 15 at 50% gives 15 * 50 / 100 = 7, truncated from 7.5.
     */
    fun setApplicationVolumeLevel(testVolume: Int) {
        if (audioManager != null) {
            try {
                val maxStreamVolume =
                    audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                val volumeToSet = maxStreamVolume * testVolume / 100
                audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, volumeToSet, 0 /* flags */)
            } catch (e: Exception) {
                LoggerSDK.getInstance().log(
                    mContext,
                    Log.DEBUG,
                    TAG,
                    "setApplicationVolumeLevel ",
                    "excp ${e.message}"
                )
            }
        }
    }

    /**
     * All three handlers are created at construction, so they post to the constructing thread's
     * looper; noNcHandler and ncHandler are replaced in startRecordingForNC and startNCTest.
     */
    var handler: Handler = Handler()
    var noNcHandler: Handler? = Handler()
    var ncHandler: Handler? = Handler()
    private var recordFile: String? = null
    /**
     * Timeout check: once remainingSeconds reaches 10 with no result delivered, it reports reason
     * 108. The counter is incremented after the check either way.
     */
    private val runnable = Runnable {
        try {
            if (remainingSeconds >= COUNTER_TIME / 1000 && isTestStarted != 2) {
                setResult(
                    10002,
                    108
                )
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(
                mContext,
                Log.DEBUG,
                TAG,
                "runnable ",
                "excp ${e.message}"
            )
            setError(e)
        }
        remainingSeconds++
    }
    private var noNCFile: String? = null
    private var withNCFIle: String? = null
    var volumeLevel = 0

    /**
     * The runnable that plays the test audio clip.
     */
    inner class PlayerRunnable(private var audioBuffer: ByteArray?) : Runnable {
        override fun run() {
            try {
                if (audioBuffer != null) {
                    // Plays at 8000 Hz mono, matching the sample rate insertBeeps and
                    // generateBeepSound used to build the clip, and sharing the recording's 16-bit
                    // format and BUFFER_SIZE.
                    audioTrack = AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        SAMPLING_RATE_OUT_IN_HZ,
                        CHANNEL_OUT_CONFIG,
                        AUDIO_FORMAT,
                        BUFFER_SIZE,
                        AudioTrack.MODE_STREAM
                    )

                    audioTrack!!.play()
                    // Stream-mode writes block until all bytes are queued, which holds this thread
                    // for the length of the clip; stopAudio on another thread ends playback early.
                    audioTrack!!.write(audioBuffer!!, 0, audioBuffer!!.size)
                    LoggerSDK.getInstance().debugLog(mContext,"NC PlayerRunnable  run playing orignal audio")
                }
            } catch (e: Exception) {
                LoggerSDK.getInstance().debugLog(mContext,"NC PlayerRunnable  run  exception ${e.message}")

                setResult(
                    10002,
                    5804
                )
            }
        }

    }

    /**
     * Worker loop for one recording: it reads PCM chunks from audioRecord into a direct buffer and
     * appends them to recordFile until recordingInProgress is cleared.
     */
    inner class RecordingRunnable : Runnable {
        override fun run() {
            val file = File(recordFile!!)
            // The buffer is reused for each read and cleared after every pass, so each read starts
            // at position zero.
            val buffer = ByteBuffer.allocateDirect(BUFFER_SIZE)
            try {
                // FileOutputStream truncates the file, so each attempt, including a retry, starts
                // the recording from empty.
                FileOutputStream(file).use { outStream ->
                // Runs until stopRecording clears recordingInProgress.
                while (recordingInProgress.get()) {
                    if (audioRecord != null) {
                        // The ByteBuffer overload of read fills the buffer; a negative result is
                        // an error code, and that chunk is not written.
                        val result = audioRecord!!.read(buffer, BUFFER_SIZE)

                        if (result >= 0) {
                            outStream.write(buffer.array(), 0, BUFFER_SIZE)
                        }
                    }
                    buffer.clear()
                }
                }

            } catch (e: IOException) {
                LoggerSDK.getInstance().debugLog(mContext,"NC  RecordingRunnable excp" + e.message)
                // The failure is rethrown on the recording thread, so it ends that thread rather
                // than reaching setError.
                throw RuntimeException("Writing of recorded audio failed", e)
            }
        }
    }

    /**
     * Wraps PCM samples as one or two Channels and compares them through the background level of
     * the dominant channel.
     */
    inner class Record {
        private var stereo = false

        @JvmField
        var L: Channel? = null

        @JvmField
        var R: Channel? = null
        /**
         * Chooses which channel getBgNoiseLevel uses; mono records keep the default, the left
         * channel.
         */
        private var m_leftDominant: Boolean = true

        private var silent : Boolean = false
        /**
         * For stereo data, samples are de-interleaved. For example, [l0, r0, l1, r1] gives L =
         * [l0, l1] and R = [r0, r1], and an odd final sample is ignored. Mono data is copied into
         * L.
         */
        constructor(data: ShortArray, stereo: Boolean) {
            this.m_leftDominant = true
            this.stereo = stereo
            if (!stereo) {
                L = Channel(data.clone())
                R = null
            } else {
                val lch = ShortArray(data.size / 2)
                val rch = ShortArray(data.size / 2)
                for (i in 0 until data.size / 2) {
                    lch[i] = data[2 * i]
                    rch[i] = data[2 * i + 1]
                }
                L = Channel(lch)
                R = Channel(rch)
                findDominantChannel()
            }
        }

        fun isStereo(): Boolean {
            return stereo
        }

        fun setStereo(stereo: Boolean) {
            this.stereo = stereo
        }

        fun hasIdenticalChannels(): Boolean {
            return stereo && L!!.isIdentical(R)
        }

        fun setSilent(silent: Boolean) {
            this.silent = silent
        }

        /**
         * Silence here means no positive sample in any channel, since max ignores negative values;
         * a channel of only zeros and negatives counts as silent.
         */
        val isSilent: Boolean
            get() {
                if (stereo) {
                    if (L!!.max.toInt() != 0) return false
                    if (R!!.max.toInt() != 0) return false
                } else {
                    if (L!!.max.toInt() != 0) return false
                }
                return true
            }

        /**
         * True when exactly one channel has a positive peak and the other has none. In the mono
         * case the non-null assertion on R throws.
         */
        fun isPartlySilent(): Boolean {
            if (stereo && L!!.max.toInt() == 0 && R!!.max > 0) return true
            return if (R!!.max.toInt() == 0 && L!!.max > 0) true else false
        }

        fun getBgNoiseLevel(averageDifference: Boolean): Double {
            return if (m_leftDominant) {
                L!!.getBgNoiseLevel(averageDifference)
            } else {
                R!!.getBgNoiseLevel(averageDifference)
            }
        }


        /**
         * Compares this record's dominant background level with another's scaled by threshHold.
         * For example, 50 against 60 * 0.8 = 48 is noisier, while 45 is not.
         */
        fun isNoisier(
            anotherRecord: Record?,
            threshHold: Double,
            averageDifference: Boolean
        ): Boolean {
            val dominantLevel = getBgNoiseLevel(averageDifference)
            val anotherDominantLevel: Double = anotherRecord!!.getBgNoiseLevel(averageDifference)
            return (dominantLevel > anotherDominantLevel * threshHold)
        }

        /**
         * Left is dominant only if it wins on both peak and mean absolute level. For example, a
         * higher left peak but a lower left average selects the right channel.
         */
        fun findDominantChannel() {
            m_leftDominant =
                (L!!.max > R!!.max) && L!!.average > R!!.average
        }
    }

    /**
     * Holds one channel's samples and computes the peak, mean absolute level and background level
     * used for comparisons.
     */
    inner class Channel {
        private val m_data: ShortArray

        var length: Int

        constructor(data: ShortArray) {
            m_data = data
            length = data.size
        }

        fun at(idx: Int): Short {
            return m_data[idx]
        }

        /**
         * Equal only when lengths match and every sample matches in order; a null argument throws.
         */
        fun isIdentical(another: Channel?): Boolean {
            if (m_data.size != another!!.length) return false
            for (i in m_data.indices) {
                if (m_data[i] != another.at(i)) {
                    return false
                }
            }
            return true
        }

        /**
         * Starts from 0, so an all-negative channel reports 0; for [100, -20, 10, -300] the result
         * is 100.
         */
        val max: Short
            get() {
                var max: Short = 0
                for (s in m_data) {
                    if (s > max) max = s
                }
                return max
            }

        /**
         * Mean of absolute sample values, accumulated in a Float. For [100, -20, 10, -300] this
         * gives 430 / 4 = 107.5; an empty channel gives NaN.
         */
        val average: Double
            get() {
                var average = 0f
                for (s in m_data) {
                    average += Math.abs(s.toInt())
                }
                return average.toDouble() / m_data.size
            }

        /**
         * The background level is the mean absolute value of samples quieter than the channel's
         * mean. For [100, -20, 10, -300] the mean is 107.5, so 100, 20 and 10 qualify and the
         * level is 130 / 3 ≈ 43.3. With averageDifference it is divided by the peak, giving 43.3 /
         * 100 ≈ 0.43.
         */
        fun getBgNoiseLevel(averageDifference: Boolean): Double {
            val average = average
            val max = max
            var bgLevel = 0f
            var nBgSamples = 0
            for (s in m_data) {
                if (Math.abs(s.toInt()) < average) {
                    bgLevel += Math.abs(s.toInt())
                    nBgSamples++
                }
            }
            // When no sample falls below the mean, for instance a constant channel, the result is
            // -1.
            val bgAverage = if (nBgSamples > 0) bgLevel.toDouble() / nBgSamples else -1.0
            return if (averageDifference) bgAverage / max else bgAverage
        }
    }

    /**
     * Prepares byte array with an audio clip to play and artificial noise suppression signal to compare outcomes.
     *
     * @return Byte array representing audio clip with artificial noise suppression signal.
     */
    fun prepareAudioData(): ByteArray? {
        // Reads the raw clip resource and overwrites the start of each second with a beep. A
        // missing or unreadable resource returns null, and PlayerRunnable then plays nothing.
        val audioData = getRawResource(R.raw.noise)
        if (audioData != null) {
            insertBeeps(audioData)
        }
        return audioData
    }

    /**
     * Tries to read test audio clip from the resources.
     */
    fun getRawResource(id: Int): ByteArray? {
        try {
            // The array is sized by available() and filled with one read; any exception makes the
            // method return null.
            mContext.getResources().openRawResource(id).use { stream ->
            val res = ByteArray(stream.available())
            return if (stream.read(res) != -1) {
                res
            } else null
            }
        } catch (ignore: Exception) {
        }
        return null
    }

    /**
     * Inserts artificial sound that should be recognized as a good noise suppression.
     *
     *
     * Repeats given short beep sequence periodically to avoid latency and missing samples.
     *
     * @param audioArray Array of fake artificial data to replace.
     */
    fun insertBeeps(audioArray: ByteArray?) {
        try {
            // At 8000 Hz and 2 bytes per sample, one second is 16000 bytes. For example, an
            // 80000-byte clip gives 5 repetitions, starting at byte offsets 0, 16000 and so on up
            // to 64000.
            val nRepetitions = audioArray!!.size / (SAMPLING_RATE_OUT_IN_HZ * 2)
            // 200 ms at 8000 Hz gives 1600 samples, or 3200 bytes, which always fits inside each
            // one-second block.
            val beepSamples = generateBeepSound(
                BEEP_DURATION * SAMPLING_RATE_OUT_IN_HZ / 1000,
                BEEP_FREQUENCY,
                BEEP_AMPLITUDE,
                SAMPLING_RATE_OUT_IN_HZ
            )
            for (r in 0 until nRepetitions) {
                // Each repetition starts at the beginning of its second and overwrites the clip's
                // bytes there.
                var byteIndex = r * (SAMPLING_RATE_OUT_IN_HZ * 2)
                for (d in beepSamples) {
                    val b = d.toInt().toShort()
                    // Stores each sample little-endian, low byte first, to match the ByteOrder
                    // used by updateOriginalAudio and the PCM format.
                    audioArray!![byteIndex++] = (b.toInt() and 0x00FF).toByte()
                    audioArray[byteIndex++] = ((b.toInt() and 0xFF00) shr 8).toByte()
                }
            }
            LoggerSDK.getInstance().debugLog(mContext,"NC  insertBeeps done")
        }catch (e: Exception){
            LoggerSDK.getInstance().debugLog(mContext,"NC  insertBeeps excep ${e.message}")

        }

    }

    /**
     * Generates a sine wave with a given frequency and sample rate.
     *
     * @param numSamples Number of output samples.
     * @param frequency Signal frequency.
     * @param amplitude Signal amplitude scale *[-1..1]*
     * @param sampleRate Sampling rate
     * @return An array representing sine wave.
     */
    fun generateBeepSound(
        numSamples: Int,
        frequency: Int,
        amplitude: Double,
        sampleRate: Int
    ): DoubleArray {
        // The period sampleRate / frequency uses integer division; 8000 / 2000 = 4 samples per
        // cycle, so the samples cycle through 0, about 26214, 0, about -26214 at amplitude 0.8.
        val wave = DoubleArray(numSamples)
        for (i in 0 until numSamples) {
            wave[i] = amplitude * Short.MAX_VALUE * Math.sin(
                2 * Math.PI * i / (sampleRate / frequency)
            )
        }
        return wave
    }

    /**
     * Records original sample for comparison outcome.
     *
     * @param data Signal sample that is played.
     */
    fun updateOriginalAudio(data: ByteArray?) {
        LoggerSDK.getInstance().debugLog(mContext,"NC  inside updateOriginalAudio ")
        // Decodes the played bytes into little-endian shorts, so a 3200-byte clip gives 1600
        // samples; a null array throws.
        val shorts = ShortArray(data!!.size / 2) // to turn bytes to shorts as
        // little endian.
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
            .asShortBuffer()[shorts]
        // Built as mono because the clip is played through CHANNEL_OUT_MONO, so only the L channel
        // is used in comparisons.
        originalAudio = Record(shorts, false)
        LoggerSDK.getInstance().debugLog(mContext,"NC updateOriginalAudio originalAudio done")
    }


    private val mRequestPermissionHandler: SDKPermissionHandler = SDKPermissionHandler()

    /**
     * Overload that reports the state together with both file paths in dataMap and no reason code.
     */
    private fun setResult(testResultState: Int) {

        LoggerSDK.getInstance().log(
            mContext,
            Log.INFO,
            TAG,
            "setResult ",
            " testResultState $testResultState"
        )
        // Volume is restored before the isTestStarted guard, so even repeated or late calls put
        // the user's level back.
        setDeviceVolume()
        if (isTestStarted != 2) {
            isTestStarted = 2
            remainingSeconds = 0
            cancelTimer()

            val mResFinal = Result()
            mResFinal.testId = mTestId
            mResFinal.testResult = testResultState
            dataMap["NoNCFile"] = noNCFile
            dataMap["NCFile"] = withNCFIle
            mResFinal.data = dataMap
            sUpdateUIListner?.onComplete(mResFinal)
        } else {
            LoggerSDK.getInstance().log(
                mContext,
                Log.INFO,
                TAG,
                "setResult ",
                "isTestStarted ${isTestStarted}"
            )
        }
    }

    /**
     * Shared map reused across results; the path entries are overwritten on each report.
     */
    var dataMap: HashMap<String, String?> = HashMap()

    /**
     * Main reporting path: sends the state and reason once per run, with the current recordFile as
     * data, and cancels the pending handler callbacks.
     */
    private fun setResult(
        testResultState: Int,
        reasonCode: Int
    ) {
        LoggerSDK.getInstance().debugLog(mContext,"NC  setResult testResultState $testResultState Reason $reasonCode")

        LoggerSDK.getInstance().log(
            mContext,
            Log.INFO,
            TAG,
            "setResult ",
            " testResultState $testResultState Reason $reasonCode"
        )
        setDeviceVolume()

        if (isTestStarted != 2) {
            isTestStarted = 2
            remainingSeconds = 0
            cancelTimer()
            val mResFinal = Result()
            mResFinal.testId = mTestId
            mResFinal.testResult = testResultState
            mResFinal.reasonCode = reasonCode
            mResFinal.data = recordFile
            sUpdateUIListner?.onComplete(mResFinal)
        } else {
            LoggerSDK.getInstance().log(
                mContext,
                Log.INFO,
                TAG,
                "setResult ",
                "isTestStarted ${isTestStarted}"
            )
        }
    }

    /**
     * Reports result 10003 with reason 118 and the exception attached, subject to the same
     * single-report guard as setResult.
     */
    private fun setError(e: Exception) {
        setDeviceVolume()
        LoggerSDK.getInstance().debugLog(mContext,"NC  setError ${e.message}")

        LoggerSDK.getInstance().log(
            mContext,
            Log.ERROR,
            TAG,
            "setError ",
            " error message " + e.message
        )
        if (isTestStarted != 2) {
            isTestStarted = 2
            remainingSeconds = 0
            cancelTimer()
            val mResFinal = Result()
            mResFinal.testId = mTestId
            mResFinal.exception = e
            mResFinal.testResult = 10003
            mResFinal.reasonCode = 118
            sUpdateUIListner?.onComplete(mResFinal)
        } else {
            LoggerSDK.getInstance().log(
                mContext,
                Log.INFO,
                TAG,
                "setError ",
                "isTestStarted ${isTestStarted}"
            )
        }
    }

    /**
     * Restores the volume saved in executeBehaviour; it does nothing if that method never saved a
     * level.
     */
    private fun setDeviceVolume() {
        if (deviceVolumeLevel < 0) return
        audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, deviceVolumeLevel, 0)
    }
    /**
     * Removes pending posts from both scheduling handlers but keeps the handler objects, unlike
     * stopAll, which drops them.
     */
    private fun cancelTimer() {
        LoggerSDK.getInstance().debugLog(mContext,"NC  inside  cancelTimer")
        if (noNcHandler != null) {
            noNcHandler!!.removeCallbacksAndMessages(null)
            LoggerSDK.getInstance().debugLog(mContext,"NC  inside  cancelTimer for noNcHandler")

        }
        if (ncHandler != null) {
            ncHandler!!.removeCallbacksAndMessages(null)
            LoggerSDK.getInstance().debugLog(mContext,"NC  inside  cancelTimer for ncHandler")

        }
    }


    companion object {
        const val TAG = "NoiseCancellationTest"

        const val PREFIX = "noise_cancellation_audio"
        const val EXTENSION = ".mp3"

        /** Frequency of good noise suppression beep.  */
        const val BEEP_FREQUENCY = 2000

        /** Duration of good noise suppression beep in milliseconds.  */
        const val BEEP_DURATION = 200

        /** Scale factor of the signal.  */
        const val BEEP_AMPLITUDE = 0.8

        /** Audio format for recording.  */
        const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT

        /** Sampling rate for recording.  */
        const val SAMPLING_RATE_IN_HZ = 44100

        /** Recording channel configuration.  */
        const val CHANNEL_IN_CONFIG = AudioFormat.CHANNEL_IN_STEREO

        /** Repetitions of audio beep clip.  */
        const val BEEP_ITERATION = 2000

        /**
         * Twice the platform minimum for 44100 Hz, 16-bit stereo capture; the same size is used
         * for the AudioTrack and for each chunk the recording thread reads and writes.
         */
        @JvmField
        val BUFFER_SIZE =
            AudioRecord.getMinBufferSize(
                SAMPLING_RATE_IN_HZ,
                CHANNEL_IN_CONFIG,
                AUDIO_FORMAT
            ) *
                    BUFFER_SIZE_FACTOR

        const val DELAY = 1000L

        /**
         * Milliseconds from startNCTest to the final stop and evaluation; the source switch
         * happens halfway, at 2000 ms.
         */
        const val TEST_DURATION = 4000
        /**
         * Divided by 1000 to give the 10-tick limit checked by the timer runnable.
         */
        const val COUNTER_TIME = 10000L

        /** Recording buffer size factor.  */
        const val BUFFER_SIZE_FACTOR = 2

        /** Playback sampling rate.  */
        const val SAMPLING_RATE_OUT_IN_HZ = 8000

        /** Playback channel configuration.  */
        const val CHANNEL_OUT_CONFIG = AudioFormat.CHANNEL_OUT_MONO
        /**
         * Scale factor applied to the other record's level in isNoisier; the NC recording fails a
         * comparison when its level exceeds 80% of the reference.
         */
        const val THRESHHOLD = 0.8
    }
}
