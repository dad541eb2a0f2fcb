package com.example.dualcamera.services

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import androidx.core.content.ContextCompat
import com.pelritix.testlogic.dualcamera.AutoFitTextureView
import com.pelritix.testlogic.dualcamera.CAMERASTATE_CAPTURING
import com.pelritix.testlogic.dualcamera.CAMERASTATE_IDLE
import com.pelritix.testlogic.dualcamera.CAMERASTATE_PICTURE_SAVE
import com.pelritix.testlogic.dualcamera.CAMERASTATE_PREVIEW
import com.pelritix.testlogic.dualcamera.CAMERASTATE_WAITING_LOCK
import com.pelritix.testlogic.dualcamera.ManagedCameraStatus
import java.io.File
import java.io.FileOutputStream

/**
 * One camera2 camera shown in its own view finder, so that several cameras can run side by side.
 * prepareToPreview opens the camera and starts the preview once the view finder's surface is
 * ready; lockFocus then focuses and takes one JPEG picture, which is written to a file named after
 * the test and the camera. Every state change, the preview frame rate, the saved file and any
 * error are reported to cameraStatusHandler on the main thread.
 */
class ManagedCamera(
    val cameraId: String,
    systemId: String,
    val viewFinder: AutoFitTextureView,
    val cameraStatusHandler: ManagedCameraStatus,
    val context: Context,
    val mCurrentTestID: Int
) {
    /** The name the callers tell cameras apart by. */
    @JvmField
    val systemId: String = systemId

    /** One of the CAMERASTATE_* values. */
    @JvmField
    var cameraState: Int = CAMERASTATE_IDLE

    private var previewing = false
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    private var imageReader: ImageReader? = null
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var sensorOrientation = 0
    private var frameCount = 0
    private var frameWindowStart = 0L
    private var lastFps = -1

    fun getSystemId(): String = systemId

    fun getCameraState(): Int = cameraState

    /** Whether the preview is wanted; prepareToPreview does nothing while this is false. */
    fun setPreviewing(previewing: Boolean) {
        this.previewing = previewing
    }

    /** Opens the camera as soon as the view finder's surface exists. */
    fun prepareToPreview() {
        if (!previewing) {
            return
        }
        if (viewFinder.isAvailable) {
            openCamera(viewFinder.width, viewFinder.height)
        } else {
            viewFinder.surfaceTextureListener = surfaceTextureListener
        }
    }

    /** Starts focusing for a picture; the picture follows once focus settles. */
    fun lockFocus() {
        val session = captureSession ?: return
        val builder = previewRequestBuilder ?: return
        if (cameraState != CAMERASTATE_PREVIEW) {
            return
        }
        try {
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
            setState(CAMERASTATE_WAITING_LOCK)
            session.capture(builder.build(), captureCallback, backgroundHandler)
        } catch (e: Exception) {
            reportError(e)
        }
    }

    /** Closes the camera and stops its thread; the state goes back to CAMERASTATE_IDLE. */
    fun releaseResources() {
        try {
            viewFinder.surfaceTextureListener = null
            captureSession?.close()
            captureSession = null
            cameraDevice?.close()
            cameraDevice = null
            imageReader?.close()
            imageReader = null
            backgroundThread?.quitSafely()
            backgroundThread = null
            backgroundHandler = null
            cameraState = CAMERASTATE_IDLE
        } catch (e: Exception) {
            Log.e(TAG, "releaseResources $systemId: ${e.message}")
        }
    }

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            openCamera(width, height)
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        }

        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean = true

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
        }
    }

    @SuppressLint("MissingPermission")
    private fun openCamera(width: Int, height: Int) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            reportError(SecurityException("camera permission not granted"))
            return
        }
        try {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val characteristics = manager.getCameraCharacteristics(cameraId)
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?: throw IllegalStateException("camera $cameraId has no stream configuration")
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0

            val jpegSize = map.getOutputSizes(ImageFormat.JPEG).maxByOrNull { it.width.toLong() * it.height }
                ?: throw IllegalStateException("camera $cameraId has no JPEG size")
            val previewSize = choosePreviewSize(
                map.getOutputSizes(SurfaceTexture::class.java), width, height, jpegSize
            )
            // The sensor is landscape; the view finder shows it in portrait.
            viewFinder.setAspectRatio(previewSize.height, previewSize.width)

            startBackgroundThread()
            imageReader = ImageReader.newInstance(jpegSize.width, jpegSize.height, ImageFormat.JPEG, 2).apply {
                setOnImageAvailableListener({ reader -> saveImage(reader) }, backgroundHandler)
            }
            viewFinder.surfaceTexture?.setDefaultBufferSize(previewSize.width, previewSize.height)
            manager.openCamera(cameraId, stateCallback, backgroundHandler)
        } catch (e: Exception) {
            reportError(e)
        }
    }

    /**
     * The largest preview size with the picture's aspect ratio that fits the view (in sensor
     * orientation), else the smallest size with that ratio, else the first size.
     */
    private fun choosePreviewSize(choices: Array<Size>, viewWidth: Int, viewHeight: Int, aspect: Size): Size {
        val maxLong = maxOf(viewWidth, viewHeight).coerceAtLeast(1)
        val maxShort = minOf(viewWidth, viewHeight).coerceAtLeast(1)
        val sameRatio = choices.filter { it.height.toLong() * aspect.width == it.width.toLong() * aspect.height }
        val fitting = sameRatio.filter { maxOf(it.width, it.height) <= maxLong && minOf(it.width, it.height) <= maxShort }
        return fitting.maxByOrNull { it.width.toLong() * it.height }
            ?: sameRatio.minByOrNull { it.width.toLong() * it.height }
            ?: choices[0]
    }

    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            createPreviewSession(camera)
        }

        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
            cameraDevice = null
            reportError("camera $cameraId disconnected")
        }

        override fun onError(camera: CameraDevice, error: Int) {
            camera.close()
            cameraDevice = null
            reportError("camera $cameraId error $error")
        }
    }

    private fun createPreviewSession(camera: CameraDevice) {
        try {
            val texture = viewFinder.surfaceTexture ?: throw IllegalStateException("view finder has no surface")
            val previewSurface = Surface(texture)
            val reader = imageReader ?: return
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            builder.addTarget(previewSurface)
            previewRequestBuilder = builder
            @Suppress("DEPRECATION")
            camera.createCaptureSession(listOf(previewSurface, reader.surface),
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        if (cameraDevice == null) {
                            return
                        }
                        captureSession = session
                        try {
                            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                            session.setRepeatingRequest(builder.build(), captureCallback, backgroundHandler)
                            setState(CAMERASTATE_PREVIEW)
                        } catch (e: Exception) {
                            reportError(e)
                        }
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        reportError("camera $cameraId session configuration failed")
                    }
                }, backgroundHandler
            )
        } catch (e: Exception) {
            reportError(e)
        }
    }

    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            countFrame()
            if (cameraState == CAMERASTATE_WAITING_LOCK) {
                val afState = result.get(CaptureResult.CONTROL_AF_STATE)
                // Lens without autofocus, or focus settled (locked, sharp or not).
                if (afState == null || afState == CaptureResult.CONTROL_AF_STATE_INACTIVE
                    || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                    || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
                ) {
                    captureStillPicture()
                }
            }
        }
    }

    /** Counts preview frames and reports the frame rate once per second when it changes. */
    private fun countFrame() {
        val now = System.currentTimeMillis()
        if (frameWindowStart == 0L) {
            frameWindowStart = now
        }
        frameCount++
        if (now - frameWindowStart >= 1000L) {
            val fps = (frameCount * 1000L / (now - frameWindowStart)).toInt()
            frameCount = 0
            frameWindowStart = now
            if (fps != lastFps) {
                lastFps = fps
                mainHandler.post { cameraStatusHandler.cameraFPSchanged(this, fps) }
            }
        }
    }

    private fun captureStillPicture() {
        val camera = cameraDevice ?: return
        val session = captureSession ?: return
        val reader = imageReader ?: return
        try {
            setState(CAMERASTATE_CAPTURING)
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            builder.addTarget(reader.surface)
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            builder.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation)
            session.stopRepeating()
            session.capture(builder.build(), object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
                    unlockFocus()
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            reportError(e)
        }
    }

    /** Releases the focus lock and resumes the preview after the picture. */
    private fun unlockFocus() {
        val session = captureSession ?: return
        val builder = previewRequestBuilder ?: return
        try {
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL)
            session.capture(builder.build(), captureCallback, backgroundHandler)
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
            session.setRepeatingRequest(builder.build(), captureCallback, backgroundHandler)
        } catch (e: CameraAccessException) {
            Log.e(TAG, "unlockFocus $systemId: ${e.message}")
        } catch (e: IllegalStateException) {
            // The session was closed after the picture, e.g. by releaseResources.
            Log.e(TAG, "unlockFocus $systemId: ${e.message}")
        }
    }

    /** Writes the JPEG to "auto_camera_<test id>_<camera id>.jpg" beside the app's files. */
    private fun saveImage(reader: ImageReader) {
        val image = reader.acquireLatestImage() ?: return
        try {
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            val dir = context.getExternalFilesDir(null)?.parentFile ?: context.filesDir
            val file = File(dir, "auto_camera_${mCurrentTestID}_$cameraId.jpg")
            FileOutputStream(file).use { it.write(bytes) }
            setState(CAMERASTATE_PICTURE_SAVE)
            mainHandler.post { cameraStatusHandler.cameraSavedPhoto(this, file) }
        } catch (e: Exception) {
            reportError(e)
        } finally {
            image.close()
        }
    }

    private fun startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = HandlerThread("ManagedCamera-$cameraId").apply { start() }
            backgroundHandler = Handler(backgroundThread!!.looper)
        }
    }

    private fun setState(state: Int) {
        cameraState = state
        mainHandler.post { cameraStatusHandler.cameraStateChanged(this, state) }
    }

    /** Reports an error under the camera id; an Exception stays an Exception, text stays text. */
    private fun reportError(error: Any) {
        Log.e(TAG, "camera $cameraId ($systemId): $error")
        mainHandler.post { cameraStatusHandler.cameraError(cameraId, error) }
    }

    companion object {
        private const val TAG = "ManagedCamera"
    }
}
