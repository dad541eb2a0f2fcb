package com.pelritix.testlogic.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.common.SDKColorConfig
import com.pelritix.communicator.Result
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.ui.SDKContainerActivity
import com.pelritix.util.AppUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AutoFocusCameraXQuickCheckActivity : SDKContainerActivity() {

    private val TAG: String = "AutoFocusCameraX"
    private var count: Int = 3 // required number of successful autofocus results
    @Volatile
    private var focusCount: Int = 0 // number of successful autofocus results
    private var timeout: Int = 5 // remaining seconds

    private lateinit var job: Job
    private lateinit var cameraExecutor: ExecutorService
    private var cameraProvider: ProcessCameraProvider? = null
    @Volatile
    private var isAutoFocusWorking: Boolean = false
    private var isPause: Boolean = false
    private var viewFinder: PreviewView? = null
    private var imageCapture: ImageCapture? = null
    var jsonUtil: JsonUtil = JsonUtil()

    /**
     * Sets up the layout and the preview view, reads the focus count and timeout of the test,
     * creates the camera executor and starts the initial setup.
     * @param savedInstanceState
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_auto_focus_camera_x_execution)

        // The layout is padded at the top and bottom by the system bar insets, with no side
        // padding. The insets are returned unchanged, so child views still receive them.
        if (JsonUtil().isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val constraintLayout =
                findViewById<ConstraintLayout>(R.id.sdk_id_layout_auto_focus)
            ViewCompat.setOnApplyWindowInsetsListener(constraintLayout) { v, insets ->
                val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(0, systemBarsInsets.top, 0, systemBarsInsets.bottom)
                insets
            }
        }
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "")
            viewFinder = findViewById(R.id.view_finder)
            // The count and timeout come from the test configuration and replace the field
            // defaults of 3 and 5.
            count = jsonUtil.getFocusCount(this, 10001, mTestId)
            timeout = jsonUtil.getTestTimeOut(this, 10001, mTestId)
            cameraExecutor = Executors.newSingleThreadExecutor()
            initialSetup()
        } catch (e: Exception) {
            e.printStackTrace()
            setUpResult(
                10004,
                105
            )
        }
    }

    /**
     * initial setup for auto focus
     */
    fun initialSetup() {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialSetup", "count $count")
        // Accepts 0 to 10 inclusive. Any other configured count ends the test at once, before the
        // battery check and the camera start.
        if (count in 0..10) {
            val batteryValid = AppUtils(this).isBatteryLevelValid()
            if (!batteryValid) {
                showBatteryLowDialog()
            } else {
                startCamera()
            }
        } else {
            setUpResult(
                10004,
                105
            )
        }

    }

    /**
     *
     * This method sets up the camera using CameraX. It performs the following steps:
     * creates a Preview use case shown in the preview view and an ImageCapture use case.
     * It retrieves the display metrics from the resources.
     * selects the back-facing camera as the default camera.
     * creates a new instance of the SurfaceOrientedMeteringPointFactory class and a metering point at the centre of the screen.
     * builds a FocusMeteringAction that runs autofocus at that point.
     * unbinds all previously bound use cases from the camera provider and binds the new use cases.
     * When we bind use-cases, we receive a Camera object.
     * It creates a background job that runs on the Dispatchers.Default coroutine context. In this job, it checks the camera
     * focus count and timeout, and keeps looping until either the focus count is reached or the timeout expires.
     * Inside the loop, it starts focusing and metering with the startFocusAndMetering method of the cameraControl object,
     * and checks if the focus was successful using the isFocusSuccessful property of the listenableFuture.get() result.
     * If the timeout expires before the focus count is reached, the test fails.
     *
     * The use cases are bound to the lifecycle of this activity using the bindToLifecycle() method,
     * so the camera is opened and closed together with the activity.
     *
     */
    fun startCamera() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "")
        // The listener is added with the main executor, so binding and the preview view are used
        // on the main thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({
            LoggerSDK.getInstance().log(
                this,
                Log.INFO,
                TAG,
                "startCamera",
                "cameraProviderFuture listener"
            )
            // Used to bind the lifecycle of cameras to the lifecycle owner
            cameraProvider = cameraProviderFuture.get()

            // Preview use case instance
            val preview = Preview.Builder()
                .build()
                .also {
                    // If the view is not found, the preview gets a null surface provider.
                    it.setSurfaceProvider(viewFinder?.surfaceProvider)
                }
            /**
             * This is the imageCapture use case.
             */
            imageCapture = ImageCapture.Builder()
                .build()

            // Back-facing camera
            val selector = CameraSelector.DEFAULT_BACK_CAMERA


            // Metering point at the centre of the display
            val displayMetrics = resources.displayMetrics
            // The factory maps display coordinates to normalized ones. On a 1080 x 2400 display
            // the centre point (540, 1200) becomes (0.5, 0.5).
            val factory = SurfaceOrientedMeteringPointFactory(
                displayMetrics.widthPixels.toFloat(),
                displayMetrics.heightPixels.toFloat()
            )
            val point = factory.createPoint(
                displayMetrics.widthPixels.toFloat() / 2, displayMetrics.heightPixels.toFloat() / 2
            )
            // Autofocus action on the metering point
            val action = FocusMeteringAction.Builder(
                point, FocusMeteringAction.FLAG_AF
            ).build()
            try {
                //clears previous binding of codes
                cameraProvider?.unbindAll()
                /**
                 * Returns the current camera instance.
                 * Binding use cases can fail if the specified camera is not available,
                 * if the camera is already in use by another client, or if the device
                 * does not have enough capacity to support all the specified use cases.
                 * Currently there is no API to check whether the cameras will have enough
                 * capacity before trying to bind to them, however as a general guideline most
                 * devices should be able to support a Preview and an ImageCapture concurrently,
                 * but if the application is trying to use any other use case the capability
                 * varies depending on the device: The capability for the use combinations include
                 * Preview/ImageAnalysis/VideoCapture
                 */
                val camera = cameraProvider?.bindToLifecycle(
                    this, selector, preview, imageCapture
                )
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startCamera", "Bind use cases to camera")
                // The job runs in GlobalScope and is not tied to the activity, so releaseCamera
                // must cancel it.
                job = GlobalScope.launch(Dispatchers.Default) {
                    // Ends once timeout reaches 0 or focusCount equals count, sending one focus
                    // request per pass. With count 3 and timeout 5 there are at most 5 requests,
                    // one second apart, and 3 of them must report success. With count 0 the body
                    // never runs, and the check below decides the result.
                    while (timeout > 0 && focusCount != count) {
                        val listenableFuture = camera?.cameraControl?.startFocusAndMetering(
                            action // Start focusing on the camera
                        )
                        //used to listen the listenableFuture callback
                        listenableFuture?.addListener({
                            try {
                                // get() in a listener does not block, because the future is
                                // already done. A cancelled or failed future throws here, and the
                                // exception is only logged, so that request does not count.
                                val mIsFocus = listenableFuture.get().isFocusSuccessful
                                if (mIsFocus) {
                                    // The listener runs on the main executor, so focusCount is
                                    // written on the main thread while the loop reads it on
                                    // Dispatchers.Default. The success flag is set before the
                                    // final increment, so the loop never sees the count reached
                                    // without it.
                                    if (focusCount + 1 == count) {
                                        isAutoFocusWorking = true
                                    }
                                    focusCount++
                                    LoggerSDK.getInstance().log(this@AutoFocusCameraXQuickCheckActivity, Log.INFO, TAG, "startCamera", "focus count: $focusCount")
                                    // This tests for equality, not at least. It passes only on the
                                    // success that brings focusCount to count, so the pass result
                                    // is set up once.
                                    if (focusCount == count) {
                                        isAutoFocusWorking = true
                                        releaseCamera()
                                        setUpResult(10001)
                                    }
                                }
                                LoggerSDK.getInstance().log(this@AutoFocusCameraXQuickCheckActivity, Log.INFO, TAG, "startCamera", "isFocus success: $mIsFocus")
                            } catch (e: Exception) {
                                LoggerSDK.getInstance().log(this@AutoFocusCameraXQuickCheckActivity, Log.INFO, TAG, "startCamera", "Exception: ${e.message}")
                            }

                        }, ContextCompat.getMainExecutor(this@AutoFocusCameraXQuickCheckActivity)) // listener runs on the main thread
                        Log.d(TAG, "timeout: $timeout")
                        // The timeout goes down every pass, whether the request succeeded, failed
                        // or is still pending.
                        timeout--
                        LoggerSDK.getInstance().log(this@AutoFocusCameraXQuickCheckActivity, Log.INFO, TAG, "startCamera", "timeout: $timeout")
                        // delay is a cancellation point, so job.cancel() in releaseCamera stops
                        // the loop here.
                        delay(1000) // Wait for one second before checking focus again

                        // Cancel the focus request if it is still pending
                        listenableFuture?.cancel(true)
                    }
                    // isAutoFocusWorking is set only when the required count is reached, so any
                    // other exit from the loop is reported as a failure.
                    if (!isAutoFocusWorking) {
                        releaseCamera()
                        LoggerSDK.getInstance().log(this@AutoFocusCameraXQuickCheckActivity, Log.INFO, TAG, "startCamera", "timeout: $timeout")
                        setUpResult(10002, 81202)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startCamera", " startCamera catch ${e.message}")
                // A bind failure releases the camera and reports a failure, and no focus loop is
                // started.
                releaseCamera()
                setUpResult(10002, 120)
            }

        }, ContextCompat.getMainExecutor(this))

    }

    /**
     *
     * Function to show battery alert dialog
     * This method is used to create and show an alert dialog that warns the user about low battery power.
     * It performs the following steps:
     * It creates a new instance of the AlertDialog.Builder class with the AlertDialogStyle theme and sets up
     * the title, message, and button.
     * It retrieves the text for the title and message from string resources using the getString method of the
     * Activity class.
     * It makes the dialog not cancelable.
     * When the positive button is clicked, it dismisses the dialog and returns a low battery result.
     * It creates the AlertDialog using the create method and displays it using the show method.
     * It applies a custom color to the dialog buttons using the applyColorToAlertButtons method.
     */
    fun showBatteryLowDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.apply {
            val titleTxt = this@AutoFocusCameraXQuickCheckActivity.getString(R.string.sdk__auto_focus_test_alert_title_low_battery)
            val messageTxt =
                this@AutoFocusCameraXQuickCheckActivity.getString(R.string.sdk__auto_focus_test_alert_message_low_battery)
            // Since the dialog cannot be cancelled, the OK button is the only way out, and that
            // always returns a result.
            this.setCancelable(false)
            this.setTitle(titleTxt)
            this.setMessage(messageTxt)
            val buttonText = getString(R.string.sdk__generic_ok)
            this.setPositiveButton(buttonText) { dialog, _ ->
                dialog.dismiss()
                this@AutoFocusCameraXQuickCheckActivity.setUpResult(
                    10004,
                    109
                )
            }
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
        /** changing the alert button text and color */
        val mSDKColorConfig: SDKColorConfig = SDKColorConfig(this)
        // This runs after show(), because the dialog buttons are created only when the dialog is
        // shown.
        mSDKColorConfig.applyColorToAlertButtons(alertDialog)
    }

    /**
     * Returns the test result with the given reason code.
     *
     * It calls the finishTest method to release the camera.
     * It creates a new instance of the ResultBuilder class and uses its getResult method to get the
     * result of the test execution based on the provided test result and reason code.
     * It then returns that result to the calling activity and finishes this one.
     */
    internal fun setUpResult(testResult: Int, reasonCode: Int) {
        LoggerSDK.getInstance().log(
            this,
            Log.INFO,
            TAG,
            "setUpResult: ",
            "testResultResult $testResult reason:$reasonCode"
        )
        // The camera is released before the result is built and the activity finishes.
        finishTest()
        val resultObj = Result()
        resultObj.setTestId(mTestId)
        resultObj.setTestResult(testResult)
        resultObj.setReasonCode(reasonCode)
        val result = ResultBuilder().getResult(testResult, reasonCode, null, null,mTestId)
        // Throws if ResultBuilder returns null for these codes.
        this.returnResult(result!!, false, false)
    }

    /**
     * Returns the test result with the default reason code.
     *
     * It calls the finishTest method to release the camera.
     * It creates a new instance of the ResultBuilder class and uses its getResult method
     * to get the result of the test execution based on the provided test result.
     * It then returns that result to the calling activity and finishes this one.
     */
    internal fun setUpResult(testResult: Int) {
        LoggerSDK.getInstance().log(
            this,
            Log.INFO,
            TAG,
            "setUpResult: ",
            "testResultResult $testResult"
        )
        finishTest()
        val resultObj = Result()
        resultObj.setTestId(mTestId)
        resultObj.setTestResult(testResult)
        // This overload always sends 81251 as the reason code.
        val result = ResultBuilder().getResult(
            testResult,
            81251,
            null,
            null,
            mTestId
        )
        // Throws if ResultBuilder returns null for this test result.
        this.returnResult(result!!, false, false)
    }

    fun finishTest() {
        try {
            releaseCamera()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     *
     *
     * The releaseCamera method is used to release the resources associated with the camera when it is no longer needed.
     * It performs the following steps on the main thread:
     * cameraExecutor.shutdown() method call shuts down the executor associated with the camera. This prevents
     * any further tasks from being submitted to the executor.
     * cameraProvider?.unbindAll() method call unbinds all the use cases from the camera provider.
     * This stops the camera from capturing any further frames and frees up the resources associated with the camera.
     * The If condition checks if the camera job has been initialized. If it has,
     * the job.cancel() method call cancels the job, stopping the background focus loop.
     */
    internal fun releaseCamera() {
        LoggerSDK.getInstance().log(
            this,
            Log.INFO,
            TAG,
            "releaseCamera",
            ""
        )
        // The release is posted to the main thread. It can run several times, from onPause and
        // from each setUpResult, and repeating shutdown, unbindAll and cancel does no harm.
        GlobalScope.launch(Dispatchers.Main) {
            if (::cameraExecutor.isInitialized) {
                cameraExecutor.shutdown()
            }
            cameraProvider?.unbindAll()
            // job is assigned only after binding succeeds. It stays uninitialized when the battery
            // dialog is shown, count is out of range or binding throws.
            if (::job.isInitialized) {
                job.cancel()
            }
        }
    }

    /**
     *
     * Method to set up the result to return in execution context
     *
     * This method is responsible for creating intent, adding params to it,
     * set the result of the activity, and finish itself.
     *
     * @param result Result execution result
     * @param shouldRunTestInTestDetailActivity whether a fatal dialog was shown
     * @param isRunTestImmediately response of the fatal dialog
     */
    private fun returnResult(result: Result, shouldRunTestInTestDetailActivity : Boolean, isRunTestImmediately: Boolean) {
        val returnIntent = Intent()
        returnIntent.putExtra("execution_output", result)
        returnIntent.putExtra("FATAL_DIALOG_SHOWN", shouldRunTestInTestDetailActivity)
        returnIntent.putExtra("FATAL_DIALOG_RESPONSE", isRunTestImmediately)
        // When the activity is embedded under a parent, the result is set on the parent, otherwise
        // on this activity.
        if (parent == null) {
            setResult(RESULT_OK, returnIntent)
        } else {
            parent.setResult(RESULT_OK, returnIntent)
        }
        // finish() follows setResult, so the caller receives this intent.
        finish()
    }

    override fun onPause() {
        super.onPause()

        isPause = true
        releaseCamera()
    }

    override fun onResume() {
        super.onResume()
        // isPause is set only in onPause, so the first resume after onCreate does not set up the
        // camera a second time. focusCount and timeout are not reset here, so a restarted loop
        // keeps the count already reached and the seconds still left.
        if (isPause) {
            isPause = false
            initialSetup()
        }
    }

}
