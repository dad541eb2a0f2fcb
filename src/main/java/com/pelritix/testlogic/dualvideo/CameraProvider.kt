/*
 * Runs one Camera2 device as a preview, frame-analysis and video-recording pipeline for a single
 * camera id. initCameraLayout registers a surface callback. When the view finder surface is
 * created, a preview size is chosen and initializeCamera opens the device on a dedicated handler
 * thread, builds one capture session over the view finder, a 640x480 YUV ImageReader and a
 * persistent recorder surface, and starts the preview request. Each YUV frame becomes a Bitmap for
 * readBitmapListener. startRecord and stopRecording swap the repeating request and drive
 * MediaRecorderWrapper under recordingStatus, serialised on a single-thread dispatcher; stop and
 * destroy release the device and the remaining resources. Most caught exceptions are logged and
 * passed to executionErrorListener instead of propagating.
 */
package com.pelritix.testlogic.dualvideo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import androidx.lifecycle.LifecycleCoroutineScope
import com.pelritix.common.LoggerSDK
import com.pelritix.util.AppUtils
import java.io.File
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Results leave only through the listener parameters: camera lifecycle events, recording start and
 * stop, converted frames, and caught exceptions tagged with cameraInfoExt.cameraRequestId.
 */
class CameraProvider(
    val context: Context,
    var cameraStateListener: CameraStateListener?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val viewFinder: AutoFitSurfaceView,
    private val cameraInfoExt: CameraInfoExt,
    private val recordingListener: RecordingListener,
    private val readBitmapListener: ReadBitmapListener,
    private val executionErrorListener: ExecutionErrorListener
) {

    /**
     * Set by initializeCamera when the device opens; stop() closes it and sets it back to null.
     */
    private var camera: CameraDevice? = null
    private var cameraManager: CameraManager? = null
    private var characteristics: CameraCharacteristics? = null
    /**
     * All camera device, session and repeating-request callbacks are delivered on this thread's
     * looper through cameraHandler.
     */
    private var cameraThread: HandlerThread? = null
    private var cameraHandler: Handler? = null
    /**
     * The next three lateinit fields are assigned only in initializeCamera; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaRecorderWrapper: MediaRecorderWrapper
    private lateinit var recorderSurface: Surface
    private lateinit var session: CameraCaptureSession
    /**
     * Moves IDLE to STARTING in startRecord, then to RECORDING once the recorder starts, or back
     * to IDLE if that fails. stopRecording moves RECORDING to STOPPING and then to IDLE, and
     * stop() forces RECORDING to IDLE.
     */
    private var recordingStatus = STATE_IDLE

    /**
     * Assigned only in surfaceCreated when the chosen size is non-zero; the frame listener passes
     * it to extractBitmap.
     */
    lateinit var previewSize: Size
    /**
     * Kept after initialisation so a failed recording start can restore the preview-only repeating
     * request.
     */
    private var previewRequest: CaptureRequest? = null
    private lateinit var recordRequest: CaptureRequest
    private var imageReaderPreview: ImageReader? = null
    /**
     * Its current value at recording start becomes the recorder's orientation hint.
     */
    lateinit var relativeOrientation: OrientationLiveData
    private var yuvToBitmapConverter: YuvToBitmapConverter? = null

    /**
     * One worker thread, so the recording start, the close in stop() and the teardown in destroy
     * run one at a time in launch order.
     */
    private lateinit var recordBgThread: ExecutorCoroutineDispatcher

    /**
     * The listener is registered with a null handler from a coroutine on Dispatchers.Main, so it
     * runs on the main looper.
     */
    private val previewAvailableListener =
        ImageReader.OnImageAvailableListener { imageReader ->
            val image = imageReader.acquireLatestImage() ?: return@OnImageAvailableListener

            // Extract the image information
            val buffer = yuvToBitmapConverter!!.extractBitmap(image, previewSize)
            readBitmapListener.onReadBitmap(buffer)
            // The reader holds at most one image, so no new frame can be delivered until this
            // close.
            image.close()
        }

    /* Interfaces */
    interface RecordingListener {
        suspend fun onStartRecording()
        suspend fun onStopRecording(file: File, cameraInfoExt: CameraInfoExt)
    }
    interface ReadBitmapListener {
        fun onReadBitmap(buffer: Bitmap)
    }
    interface ExecutionErrorListener {
        /**
         * Receives every exception caught by the provider's methods, together with the camera id
         * that was being handled.
         */
        fun onExecutionError(e: Exception, cameraRequestId: String)
    }

    companion object {

        private const val STATE_IDLE = 0
        private const val STATE_RECORDING = 1
        private const val STATE_STARTING = 2
        private const val STATE_STOPPING = 3

        val TAG: String = CameraProvider::class.java.simpleName

        /**
         * The analysis stream always uses this fixed resolution, whatever preview size is chosen.
         */
        private val imageRetrieveSize = Size(640, 480)
    }

    @SuppressLint("MissingPermission")
    fun initCameraLayout() {
        try {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "initCameraLayout ${cameraInfoExt.cameraRequestId}", " ")
            // Once the surface exists, pick the preview size and start the camera
            viewFinder.holder.addCallback(object : SurfaceHolder.Callback {

                override fun surfaceCreated(holder: SurfaceHolder) {
                    // Selects appropriate preview size and configures view finder
                    val previewSize = fetchPreviewSize()
                    // fetchPreviewSize returns 0x0 on failure. In that case the camera is never
                    // initialised and the failure is reported through executionErrorListener.
                    if (previewSize.width != 0 && previewSize.height != 0) {
                        this@CameraProvider.previewSize = previewSize
                        viewFinder.setAspectRatio(previewSize.width, previewSize.height)
                        // Posting defers camera start-up to the view's message queue, after this
                        // callback and the aspect-ratio request have been handled.
                        viewFinder.post { initializeCamera() }
                    }
                }

                // Size changes and surface destruction are ignored; the pipeline is torn down only
                // through stop and destroy.
                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {}
            })
            // Initialize the YUV to Bitmap converter.
            yuvToBitmapConverter = YuvToBitmapConverter()
            cameraManager =
                context.applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            characteristics = cameraManager?.getCameraCharacteristics(cameraInfoExt.cameraRequestId)
            relativeOrientation = OrientationLiveData(context.applicationContext, characteristics!!)
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "requestStartRecord  ${cameraInfoExt.cameraRequestId}", "excp ${e.message}")
            executionErrorListener.onExecutionError(e,  cameraInfoExt.cameraRequestId)
        }
    }

    /**
     * Picks the preview size according to the requested camera size type.
     * Returns a 0x0 size if it cannot be determined.
     */
    private fun fetchPreviewSize(): Size {
        try {
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "fetchPreviewSize ${cameraInfoExt.cameraRequestId}",
                " "
            )
            // GENERAL_CAMERA_SIZE uses the requested size unchanged. REQ_MIN_SIZE asks
            // getMinPreviewOutputSize. Every other type asks getMaxPreviewOutputSize with the view
            // finder's display.
            return when (cameraInfoExt.cameraInfo.cameraReqType) {
                CameraReqType.GENERAL_CAMERA_SIZE -> {
                    cameraInfoExt.cameraInfo.size
                }
                CameraReqType.REQ_MIN_SIZE -> {
                    getMinPreviewOutputSize(
                        characteristics!!,
                        SurfaceHolder::class.java
                    )
                }
                else -> {
                    getMaxPreviewOutputSize(
                        viewFinder.display,
                        characteristics!!,
                        SurfaceHolder::class.java
                    )
                }
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "fetchPreviewSize ${cameraInfoExt.cameraRequestId}",
                "exc ${e.message}"
            )
            executionErrorListener.onExecutionError(e, cameraInfoExt.cameraRequestId)
        }
        // Reached only after an exception, and that exception has already been reported.
        return Size(0, 0)
    }

    /**
     * Expects startRecord to have set STATE_STARTING. The session switches to recordRequest first
     * so that recorderSurface receives frames, then a recorder is built on that surface and
     * started.
     */
    private suspend fun requestStartRecord() {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "requestStartRecord ${cameraInfoExt.cameraRequestId}", " ")
        try {
            session.setRepeatingRequest(recordRequest, null, cameraHandler)
            // Get MediaRecorder
            val mediaRecorder = mediaRecorderWrapper.createRecorder(recorderSurface)

            // Sets output orientation based on current sensor value at start time
            relativeOrientation.value?.let { mediaRecorder.setOrientationHint(it) }

            mediaRecorderWrapper.startRecording(mediaRecorder)
            // Status becomes STATE_RECORDING only after the recorder has started. If any step
            // above throws, the catch below returns it to STATE_IDLE and the session to the
            // preview request.
            recordingStatus = STATE_RECORDING
            mediaRecorderWrapper.setRecorder(mediaRecorder)
            recordingListener.onStartRecording()
        } catch (e: Exception) {
            // The status reverts only if the failure came before STATE_RECORDING was set. If
            // setRecorder or onStartRecording throws, the status stays RECORDING.
            if (recordingStatus == STATE_STARTING) {
                recordingStatus = STATE_IDLE
                // runCatching keeps a second failure from replacing the exception that is reported
                // below.
                runCatching { previewRequest?.let { session.setRepeatingRequest(it, null, cameraHandler) } }
            }
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "requestStartRecord  ${cameraInfoExt.cameraRequestId}", "excp ${e.message}")
            executionErrorListener.onExecutionError(e,  cameraInfoExt.cameraRequestId)
        }
    }

    /**
     * The context parameter shadows the class field and is used here only for logging. A null
     * outputFile throws and is reported like any other failure.
     */
    private suspend fun requestStopRecording(context: Context) {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "requestStopRecording ${cameraInfoExt.cameraRequestId}", " ")
        try {
            // Stops recording
            mediaRecorderWrapper.stopRecording()
            recordingListener.onStopRecording(
                mediaRecorderWrapper.outputFile!!,
                cameraInfoExt
            )
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "requestStopRecording excp ${cameraInfoExt.cameraRequestId}", "excp ${e.message}")
            executionErrorListener.onExecutionError(e,  cameraInfoExt.cameraRequestId)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initializeCamera() = lifecycleScope.launch(Dispatchers.Main) {
        try {
            val appUtils = AppUtils(context)

            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "initializeCamera ${cameraInfoExt.cameraRequestId}",
                " "
            )
            cameraThread = HandlerThread("CameraThread").apply { start() }
            cameraHandler = Handler(cameraThread!!.looper)
            val appContext = context.applicationContext
            mediaRecorderWrapper = MediaRecorderWrapper(appContext)
            // For cameraRequestId "1" the output is named auto_front_back_video_1.mp4. The file
            // object comes from AppUtils.
            mediaRecorderWrapper.setOutputFile(appUtils.createFile("auto_front_back_video_" + cameraInfoExt.cameraRequestId + ".mp4"))
            // A single surface serves the provider's whole lifetime and is handed to
            // createRecorder on every recording start.
            recorderSurface = mediaRecorderWrapper.createPersistentSurface()

            recordBgThread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

            camera = cameraManager?.let {
                openCamera(
                    it,
                    cameraInfoExt.cameraRequestId,
                    cameraHandler
                )
            }

            // This is null when cameraManager was not obtained or the camera failed to open.
            if (camera == null) {
                LoggerSDK.getInstance().log(
                    context,
                    Log.INFO,
                    TAG,
                    "initializeCamera ${cameraInfoExt.cameraRequestId}",
                    "camera value is null"
                )
                // The handler thread, executor and recorder surface already exist at this point;
                // destroy releases them.
                return@launch
            }

            val imageReader = ImageReader.newInstance(
                imageRetrieveSize.width, imageRetrieveSize.height,
                ImageFormat.YUV_420_888, 1
            )

            imageReader.setOnImageAvailableListener(previewAvailableListener, null)
            imageReaderPreview = imageReader
            // Creates list of Surfaces where the camera will output frames
            val targets =
                listOf(viewFinder.holder.surface, imageReader.surface, recorderSurface)
            // Start a capture session using our open camera and list of Surfaces where frames will go

            session = createCaptureSession(camera!!, targets, cameraHandler)

            // Sets up the initial preview request
            val captureRequest = session.device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            captureRequest.addTarget(viewFinder.holder.surface)
            captureRequest.addTarget(imageReader.surface)
            previewRequest = captureRequest.build()

            // Sets up the recording request
            val captureRequestRecord =
                session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            captureRequestRecord.addTarget(viewFinder.holder.surface)
            captureRequestRecord.addTarget(recorderSurface)
            captureRequestRecord.addTarget(imageReader.surface)

            // Equal bounds fix the auto-exposure frame rate. For fps 30 this gives Range(30, 30),
            // applied only while recording; preview keeps the template's default.
            val fpsRange =
                Range(cameraInfoExt.cameraInfo.fps, cameraInfoExt.cameraInfo.fps)
            captureRequestRecord.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange)
            recordRequest = captureRequestRecord.build()

            // Starts a repeating request for preview with no listeners
            session.setRepeatingRequest(
                checkNotNull(previewRequest),
                null,
                cameraHandler
            )
            // The listener is notified only after the preview request is running.
            cameraStateListener?.onInitCamera(camera!!)
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "initializeCamera excp ${cameraInfoExt.cameraRequestId}", "excp ${e.message}")
            executionErrorListener.onExecutionError(e,  cameraInfoExt.cameraRequestId)
        }
    }

    /**
     * The file is placed in the parent folder of the app's external files directory, and any
     * existing file of that name is deleted and recreated empty. If getExternalFilesDir returns
     * null, the parent is null and the name alone is used as the path. An exception is reported,
     * and the File object, if already built, is still returned.
     */
    fun createFile(extensionName: String?): File? {
        var dest: File? = null
        try {
            val externalStorageDir = context.getExternalFilesDir(null)
            dest = File(externalStorageDir?.parent, extensionName)
            if (dest.exists()) {
                dest.delete()
                dest.createNewFile()
            } else {
                dest.createNewFile()
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "createFile excp ${cameraInfoExt.cameraRequestId}", "excp ${e.message}}")
            executionErrorListener.onExecutionError(e, cameraInfoExt.cameraRequestId)
        }
        return dest
    }

    /**
     * Returns the path of the external media directory whose name contains the package name,
     * or null if there is none.
     */
    fun createFolderMediaDir(context: Context): String? {
        // The first matching directory in externalMediaDirs order wins.
        context.externalMediaDirs.forEach {
            if (it.name.contains(context.packageName)) {
                return it.absolutePath
            }
        }
        return null
    }

    /**
     * The check-and-set runs on the single recording thread. If startRecord is called twice
     * quickly, the second call finds STARTING or RECORDING and does nothing.
     */
    fun startRecord(context: Context) {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "startRecord ${cameraInfoExt.cameraRequestId}", " ")
        lifecycleScope.launch(recordBgThread) {
            if (recordingStatus == STATE_IDLE) {
                recordingStatus = STATE_STARTING
                requestStartRecord()
            }
        }
    }

    fun stopRecording(context: Context) {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "stopRecording ${cameraInfoExt.cameraRequestId}", " ")
        // The body switches to the main thread, so the state checks and requestStopRecording run
        // there. After stopping, stop() closes the device and session; by then the status is IDLE,
        // so forceStopRecording is skipped.
        lifecycleScope.launch(recordBgThread) {
            withContext(Dispatchers.Main) {
                if (recordingStatus == STATE_RECORDING) {
                    recordingStatus = STATE_STOPPING
                    requestStopRecording(context)
                    recordingStatus = STATE_IDLE
                    stop()
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private suspend fun openCamera(
        manager: CameraManager,
        cameraId: String,
        handler: Handler? = null
    ): CameraDevice? = suspendCancellableCoroutine { cont ->
        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {

            // The continuation resumes with a device only here. onError and onDisconnected report
            // to cameraStateListener and, before the device has opened, close it and resume with
            // null, so openCamera returns only an opened device or null.
            override fun onOpened(device: CameraDevice) {
                cameraStateListener?.onOpened(device)
                cont.resume(device)

            }

            override fun onDisconnected(device: CameraDevice) {
                cameraStateListener?.onDisconnected(device)
                // After the device has opened, the continuation is no longer active, so a later
                // disconnect or error only notifies the listener and leaves the device open.
                if (cont.isActive) {
                    device.close()
                    cont.resume(null)
                }
            }

            override fun onError(device: CameraDevice, error: Int) {
                val msg = when (error) {
                    CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "Fatal (device)"
                    CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "Device policy"
                    CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "Camera in use"
                    CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "Fatal (service)"
                    CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "Maximum cameras in use"
                    else -> "Unknown"
                }
                Log.e("POC", "onError $msg")
                cameraStateListener?.onError(device, error)
                if (cont.isActive) {
                    device.close()
                    cont.resume(null)
                }
            }
        }, handler)
    }

    /**
     * A configuration failure resumes with a RuntimeException, which is thrown at the call site
     * and caught by initializeCamera.
     */
    private suspend fun createCaptureSession(
        device: CameraDevice,
        targets: List<Surface>,
        handler: Handler? = null
    ): CameraCaptureSession = suspendCoroutine { cont ->

        // Creates a capture session using the predefined targets, and defines a session state
        // callback which resumes the coroutine once the session is configured
        device.createCaptureSession(targets, object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) = cont.resume(session)
            override fun onConfigureFailed(session: CameraCaptureSession) {
                val exc = RuntimeException("Camera ${device.id} session configuration failed")
                Log.e(TAG, exc.message, exc)
                cont.resumeWithException(exc)
            }
        }, handler)
    }

    fun stop() {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "stop  ${cameraInfoExt.cameraRequestId}", "recordingStatus $recordingStatus")
        // A recording in progress is force-stopped synchronously, before the close is queued.
        if (recordingStatus == STATE_RECORDING) {
            mediaRecorderWrapper.forceStopRecording()
            recordingStatus = STATE_IDLE
        }
        try {
            // The close is queued behind any pending start on recordBgThread. The catch covers
            // failures of the launch call itself, such as recordBgThread never having been
            // assigned.
            lifecycleScope.launch(recordBgThread) {
                camera?.close()
                camera = null
                session.close()
            }
        } catch (exc: Throwable) {
            Log.e(TAG, "Error closing camera")
        }
    }

    fun destroy() {
        try {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "destroy  ${cameraInfoExt.cameraRequestId}", "")
            // Queued on the same single thread, so it runs after any earlier stop() close.
            lifecycleScope.launch(recordBgThread) {
                imageReaderPreview?.close()
                // quitSafely lets messages already queued on the camera thread finish, and join
                // waits for the thread to end.
                cameraThread?.quitSafely()
                cameraThread?.join()
                cameraThread = null
                cameraHandler = null
                cameraManager = null
                mediaRecorderWrapper.destroyRecording()
                recorderSurface.release()
                cameraStateListener = null
                yuvToBitmapConverter!!.destroy()
                // The executor closes last, because this block is itself running on it; no later
                // launch on recordBgThread can run after this.
                recordBgThread.close()
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "destroy  ${cameraInfoExt.cameraRequestId}", "excp ${e.message}")
        }
    }
}
