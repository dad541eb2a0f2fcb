package com.pelritix.testlogic.dualvideo

import android.content.Context
import android.media.MediaCodec
import android.media.MediaRecorder
import android.os.Build
import android.view.Surface
import java.io.File

/**
 * The MediaRecorder side of one camera's recording in the dual video test: a persistent input
 * surface the camera session can target before recording starts, and the recorder that writes
 * what reaches that surface, with microphone sound, to the output file as VGA H.264 at 30 fps.
 */
class MediaRecorderWrapper(private val context: Context) {

    private var file: File? = null
    private var recorder: MediaRecorder? = null
    private var persistentSurface: Surface? = null

    /** The file the recording is written to, set by setOutputFile. */
    val outputFile: File?
        get() = file

    fun setOutputFile(file: File?) {
        this.file = file
    }

    /**
     * Makes the surface the camera draws into. A recorder is prepared once on it and released, so
     * that the surface gets the recorder's buffer size and format before the session uses it.
     */
    fun createPersistentSurface(): Surface {
        val surface = MediaCodec.createPersistentInputSurface()
        newRecorder(surface).apply {
            prepare()
            release()
        }
        persistentSurface = surface
        return surface
    }

    /** A recorder set up to record the surface into the output file; it is not prepared yet. */
    fun createRecorder(surface: Surface): MediaRecorder = newRecorder(surface)

    /** Prepares and starts the recorder. */
    fun startRecording(mediaRecorder: MediaRecorder) {
        mediaRecorder.prepare()
        mediaRecorder.start()
    }

    /** Keeps the running recorder so that it can be stopped later. */
    fun setRecorder(mediaRecorder: MediaRecorder) {
        recorder = mediaRecorder
    }

    /** Stops the recording, which finishes the file, and releases the recorder. */
    fun stopRecording() {
        val current = recorder ?: return
        recorder = null
        try {
            current.stop()
        } finally {
            current.release()
        }
    }

    /** Stops the recording whatever state it is in; a failure to stop is ignored. */
    fun forceStopRecording() {
        val current = recorder ?: return
        recorder = null
        try {
            current.stop()
        } catch (e: RuntimeException) {
            // stop() throws when no valid data was recorded yet; the file is then unusable.
        } finally {
            current.release()
        }
    }

    /** Releases the recorder and the persistent surface. */
    fun destroyRecording() {
        recorder?.release()
        recorder = null
        persistentSurface?.release()
        persistentSurface = null
    }

    @Suppress("DEPRECATION")
    private fun newRecorder(surface: Surface): MediaRecorder {
        val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            MediaRecorder()
        }
        val target = file ?: throw IllegalStateException("no output file set")
        return mediaRecorder.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(target.absolutePath)
            setVideoEncodingBitRate(RECORDER_VIDEO_BITRATE)
            setVideoFrameRate(FRAME_RATE)
            setVideoSize(SIZE_VGA.long, SIZE_VGA.short)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setInputSurface(surface)
        }
    }

    companion object {
        private const val RECORDER_VIDEO_BITRATE = 2_000_000
        private const val FRAME_RATE = 30
    }
}
