/*
 * Runs an autofocus check on the back camera and reports pass, fail or skip to mListener.
 * onCreateView reads the test's timeout and count, then onActivityCreated either requests
 * permission or goes through showInstructionDialog to initialSetup, which checks the count range,
 * the feature and the battery before startCamera. startCamera binds preview and image capture,
 * then a main-thread coroutine repeatedly asks for a centre autofocus, counting successful results
 * until count is reached (pass) or timeout runs out (fail). focusCount, timeout,
 * isAutoFocusWorking, job and cameraProvider are shared between that loop, the result listeners
 * and the pause, resume and finish callbacks, which stop the run through releaseCamera.
 */
package com.pelritix.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.common.SDKColorConfig
import com.pelritix.providers.DataProvider
import com.pelritix.util.AppUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FragmentAutoFocusCameraXExecution : ParentFragment(), View.OnClickListener {

    lateinit var mContext: Context
    val TAG = "AutoFocusCameraX"

    var mTestId = 0

    lateinit var cameraExecutor: ExecutorService
    var viewFinder: PreviewView? = null
    var imageCapture: ImageCapture? = null
    /**
     * Successful focus results in the current run; only onResume resets it to 0, and it is
     * compared against count both in the loop condition and in each result listener.
     */
    var focusCount: Int = 0
    /**
     * Remaining focus attempts, one per second of the loop; the default 5 is replaced in
     * onCreateView and again in onResume.
     */
    var timeout: Int = 5
    /**
     * Set only when focusCount reaches count, and read after the loop to decide whether to report
     * failure.
     */
    var isAutoFocusWorking: Boolean = false
    /**
     * Required number of successful focus results; initialSetup runs the test only for values 0 to
     * 10.
     */
    var count: Int = 3
    /**
     * Assigned only once startCamera binds the camera, so releaseCamera must check isInitialized
     * before cancelling it.
     */
    lateinit var job: Job
    var cameraProvider: ProcessCameraProvider? = null
    /**
     * Lets onResume restart the test only after a real pause, not on the first resume after
     * creation.
     */
    var isPause = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val fragView = inflater.inflate(R.layout.fragment_auto_focus_camera_x_execution, container, false)
        try {
            mContext = requireContext()
            arguments?.let {
                // The cast throws when the argument is absent or of another type, which the catch
                // below reports through fragmentError.
                mDataProvider = it.getParcelable<DataProvider>("extra_input_action") as DataProvider
            }
            viewFinder = fragView.findViewById(R.id.view_finder)

            // Both limits are looked up by the test ID, so mDataProvider must be set by the line
            // above before this runs.
            timeout = getTestTimeOut(activity, mDataProvider.testID)
            count = getTestCount(activity, mDataProvider.testID)

            cameraExecutor = Executors.newSingleThreadExecutor()

        } catch (e: Exception) {
            mListener?.fragmentError(e)
        }
        return fragView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {

            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "onActivityCreated", "")
            if (mListener != null) {
                // When a permission check is needed, initialSetup is not reached from here;
                // showInstructionDialog is only called directly when no check is needed.
                if (mDataProvider.isPermissionCheckNeeded) {
                    mListener?.RequestPermission(mDataProvider.permission)
                } else {
                    showInstructionDialog()
                }
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "onActivityCreated", "exep " + e.message)
            mListener?.fragmentError(e)
        }
    }

    /**
     * No dialog is shown here; the instruction step leads straight to initialSetup.
     */
    override fun showInstructionDialog() {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "showInstructionDialog", " ")
        initialSetup()
    }

    private fun initialSetup() {
        LoggerSDK.getInstance().log(activity, Log.INFO, TAG, "initialSetup", "count " + count)

        // With count 0 the loop condition is false at once, because focusCount starts at 0, so the
        // test ends at the fail branch with 81202 without any focus request; with 11 it is skipped
        // with 105.
        if (count in 0..10) {
            // initialize the class and it's constructor
            val appUtils = AppUtils(activity)

            // check the autofocus availability
            if(appUtils.isFeatureSupportedOnDevice(activity, 8012) == false) {
                // The feature check comes before the battery check, so a device without the
                // feature skips with 113 even when the battery is low.
                autoFocusNotAvailableDialog()
            } else if (appUtils.isBatteryLevelValid() == false) {
                showBatteryLowDialog()
            } else {
                /*method to start camera*/
                startCamera()
            }
        } else {
            /*count out of the supported range, skip the test*/
            mListener?.actionSkip(105)
        }
    }


    fun autoFocusNotAvailableDialog() {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "autoFocusNotAvailableDialog", "")

        val builder = AlertDialog.Builder(mContext, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        builder.setTitle(R.string.sdk__auto_focus_test_title)
        builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available)

        // The dialog is not cancelable, so this button is its only exit and always skips the test.
        builder.setPositiveButton(R.string.sdk__generic_ok) { dialog, which ->
            mListener?.actionSkip(113)
        }

        val alert11 = builder.create()
        alert11.show()
        SDKColorConfig(activity).applyColorToAlertButtons(alert11)
    }

    fun showBatteryLowDialog() {
        val builder = AlertDialog.Builder(mContext, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        builder.setTitle(mDataProvider.batterycheckdialogTitle)
        builder.setMessage(mDataProvider.batterycheckdialogMessage)

        // Like the feature dialog, the battery dialog can only end in a skip, here with 109.
        builder.setPositiveButton(getString(R.string.sdk__generic_ok)) { dialog, which ->
            dialog.dismiss()
            mListener?.actionSkip(109)
        }
        val alert11 = builder.create()
        alert11.show()
        SDKColorConfig(activity).applyColorToAlertButtons(alert11)
    }


    private fun startCamera() {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "startCamera", "")
        val cameraProviderFuture = ProcessCameraProvider.getInstance(mContext)

        // The listener runs on the main executor, so reading resources, binding to the fragment
        // lifecycle and launching the loop all happen on the main thread.
        cameraProviderFuture.addListener({
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "startCamera", "cameraProviderFuture listener")
            // Used to bind the lifecycle of cameras to the lifecycle owner
            cameraProvider = cameraProviderFuture.get()

            // Preview
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(viewFinder?.surfaceProvider)

            // Image capture
            imageCapture = ImageCapture.Builder().build()

            // Select back camera as a default
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            //get the height and width of the display
            val displayMetric = resources.displayMetrics
            // The full display size is used for both the factory and the point, so the point is
            // always the centre: for 1080 x 2340 it is (540, 1170), which the factory maps to 0.5,
            // 0.5.
            val width = displayMetric.widthPixels
            val height = displayMetric.heightPixels

            //metering point factory sized to the display
            val factory = SurfaceOrientedMeteringPointFactory(width.toFloat(), height.toFloat())

            //create the new point where has to focus
            val point = factory.createPoint(width / 2.toFloat(), height / 2.toFloat())
            // Only FLAG_AF is set, so each request covers autofocus alone, not exposure or white
            // balance.
            val action = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).build()

            try {
                // Unbinding first lets a restart from onResume bind fresh use cases without the
                // old ones still attached.
                cameraProvider?.unbindAll()
                // Bind use cases to camera
                val camera = cameraProvider?.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture
                )
                LoggerSDK.getInstance().log(
                    context,
                    Log.INFO,
                    TAG,
                    "startCamera",
                    "Bind use cases to camera"
                )

                //start the focus
                job = GlobalScope.launch(Dispatchers.Main) {
                    // Each pass issues one focus request, waits a second and then cancels it, so
                    // timeout is counted in seconds. With timeout 5 and count 3, at most five
                    // requests are made and three must succeed. The loop runs on the main thread,
                    // like the result listeners, so focusCount is read in order.
                    while (timeout > 0 && focusCount != count) {
                        // If binding gave no camera, future is null, no result ever arrives and
                        // the loop just counts down to the fail branch.
                        val future = camera?.cameraControl?.startFocusAndMetering(action)
                        if (future != null) {
                            // A result can come back after the loop has cancelled this request;
                            // future.get then throws a CancellationException, which the catch
                            // below only logs.
                            future.addListener({
                                try {
                                    val result = future.get()
                                    if (result.isFocusSuccessful) {
                                        ++focusCount
                                        LoggerSDK.getInstance().log(
                                            context,
                                            Log.INFO,
                                            TAG,
                                            "startCamera",
                                            "focus count: $focusCount"
                                        )
                                        // On reaching count, releaseCamera cancels job and
                                        // isAutoFocusWorking stops the fail branch, so only
                                        // actionEPass is reported.
                                        if (focusCount == count) {
                                            isAutoFocusWorking = true
                                            releaseCamera()
                                            mListener?.actionEPass(81251)
                                        }
                                    }
                                    LoggerSDK.getInstance().log(
                                        context,
                                        Log.INFO,
                                        TAG,
                                        "startCamera",
                                        "isFocus success: ${result.isFocusSuccessful}"
                                    )
                                } catch (e: Exception) {
                                    LoggerSDK.getInstance().log(
                                        context, Log.INFO, TAG, "startCamera", "Exception: ${e.message}"
                                    )
                                }

                            }, ContextCompat.getMainExecutor(mContext))
                        }
                        Log.d(TAG, "timeout: $timeout")
                        // Counting down once per pass, regardless of success, bounds the run: with
                        // timeout 5 the loop ends after five passes at most.
                        timeout--
                        LoggerSDK.getInstance().log(
                            context, Log.INFO, TAG, "startCamera", "timeout: $timeout"
                        )
                        delay(1000)
                        // Cancelling after the one-second wait means each request gets at most
                        // about a second to report success.
                        future?.cancel(true)
                    }

                    //timed out without enough successful focus results
                    if (!isAutoFocusWorking) {
                        releaseCamera()
                        LoggerSDK.getInstance().log(
                            context, Log.INFO, TAG, "startCamera", "timeout: $timeout"
                        )
                        mListener?.actionEFail(81202)
                    }
                }


            } catch (exc: Exception) {
                // Any exception from unbinding, binding or launching the loop ends the test with
                // code 120.
                mListener?.actionEFail(120)
            }
        }, ContextCompat.getMainExecutor(mContext))
    }


    override fun onClick(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onPause() {
        super.onPause()
        isPause = true
        // releaseCamera cancels job, so a loop suspended in delay stops without reaching the fail
        // branch.
        releaseCamera()
    }

    override fun onResume() {
        super.onResume()
        if (isPause) {
            isPause = false
            // Only focusCount and timeout are reset; count keeps the value read in onCreateView.
            focusCount = 0
            timeout = getTestTimeOut(activity, mDataProvider.testID)
            initialSetup()
        }
    }

    override fun finishFragment() {
        try {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "finishFragment", "")
            releaseCamera()
            dismissTextToSpeech()
            // Clearing the listener makes any later result or dialog callback's mListener call do
            // nothing.
            mListener = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun releaseCamera() {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "releaseCamera", "")
        // unbindAll must run on the main thread, so the release is posted there.
        GlobalScope.launch(Dispatchers.Main) {
            cameraExecutor.shutdown()
            cameraProvider?.unbindAll()

            //cancel the focus job if it was started
            if (::job.isInitialized) {
                // Cancellation takes effect at the loop's next suspension point, its delay call.
                job.cancel()
            }
        }
    }
}
