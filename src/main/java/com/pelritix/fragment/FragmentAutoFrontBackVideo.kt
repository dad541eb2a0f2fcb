/*
 * Runs one automatic video recording test for a single camera and reports a merged result for
 * camera ids "0" and "1" back to the host activity. onCreateView builds a CameraProvider from the
 * CameraInfoExt argument and onViewCreated initialises the camera layout. When the camera's
 * onInitCamera callback arrives, a countdown timer starts along with recording, and the timer
 * later asks the provider to stop. Every outcome (a recorded file, an empty file, a camera error,
 * a disconnect or a timeout) goes through buildResult, which stores a Result in the shared
 * SharedData object: test id 8007 for camera "0" and 8008 for camera "1". Once both ids are
 * present, buildPairResult merges them into one result for id 8019 and either finishes the
 * activity with it or first asks the user through a fatal-test dialog.
 */
package com.pelritix.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraDevice
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.communicator.QCBCommunicator
import com.pelritix.communicator.Result
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.testlogic.dualvideo.AutoFitSurfaceView
import com.pelritix.testlogic.dualvideo.BaseFragment
import com.pelritix.testlogic.dualvideo.CameraInfo
import com.pelritix.testlogic.dualvideo.CameraInfoExt
import com.pelritix.testlogic.dualvideo.CameraProvider
import com.pelritix.testlogic.dualvideo.CameraReqType
import com.pelritix.testlogic.dualvideo.CameraStateListener
import com.pelritix.testlogic.dualvideo.SharedData
import com.pelritix.testlogic.dualvideo.ViewUtils

import java.io.File
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the provider's recording, bitmap and execution-error callbacks, so the same instance
 * is passed as all three listener arguments when a CameraProvider is built in onCreateView and
 * onResume.
 */
class FragmentAutoFrontBackVideo : BaseFragment(), CameraProvider.RecordingListener,
    CameraProvider.ReadBitmapListener, CameraProvider.ExecutionErrorListener {
    /**
     * Describes the camera this fragment records with. Its request id appears in the log lines. It
     * is assigned in onCreateView and read by later lifecycle and result methods, so it must be
     * set before any of them run.
     */
    lateinit var cameraInfoExt: CameraInfoExt
    lateinit var view_finder: AutoFitSurfaceView
    lateinit var textView_recording: TextView
    /**
     * Set by onPause and cleared by onResume. While it is set, onStopRecording discards the
     * finished file, so a recording cut short by pausing adds no result. onResume also uses it to
     * tell a real resume from the first one after creation.
     */
    var isPause: Boolean = false

    lateinit var cameraProvider: CameraProvider

    /**
     * Seconds of countdown shown on screen. onTick decrements it once per second, and onResume
     * resets it to 5. It also sets the blink animation's repeat count as recordTimer + 2.
     */
    var recordTimer: Int = 5

    val TAG: String = "FragFrontBackVideo"

    lateinit var blinkAnimation: Animation

    /**
     * Started by startTimer and cancelled by buildResult, returnResult, onPause and onDestroy.
     * Because every buildResult call cancels it, onFinish only runs if no result was built during
     * the timer's 12 seconds.
     */
    var timer: CountDownTimer? = null

    /**
     * Points at the SharedData object, whose result list and test-started flag live outside this
     * fragment. It is assigned in onViewCreated, so onPause and the result methods depend on
     * onViewCreated having run first.
     */
    lateinit var sharedData: SharedData;

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "onCreateView", "")
        var view: View =
            inflater.inflate(R.layout.sdk__auto_front_back_video_fragment, container, false)
        view_finder = view.findViewById(R.id.view_finder)
        textView_recording = view.findViewById(R.id.textView_recording)
        arguments?.let {
            var bundle: Bundle = it
            // Without a CameraInfoExt argument, a fallback for camera "0" with a 640x480 size and
            // a value of 30 is used.
            cameraInfoExt = bundle.getParcelable(CAMERA_INFO_EXT) ?: CameraInfoExt(
                "0",
                CameraInfo(
                    CameraReqType.REQ_MAX_SIZE,
                    "30 fps, 640x480",
                    "0",
                    Size(640, 480),
                    30
                )
            )
        }
        // Built here, before the view is attached, so that onViewCreated can call initCameraLayout
        // on it. It is given the application context rather than the activity.
        cameraProvider = CameraProvider(
            requireContext().applicationContext,
            cameraStateListener,
            lifecycleScope,
            view_finder,
            cameraInfoExt,
            this,
            this,
            this
        )
        return view
    }

    /**
     * Initialised during construction, so it already exists when onCreateView hands it to
     * CameraProvider. onOpened only logs. onDisconnected and onError store result value 0 with
     * reason 120, and onInitCamera starts the countdown and the recording.
     */
    val cameraStateListener: CameraStateListener = object : CameraStateListener() {
        override fun onOpened(camera: CameraDevice) {
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "onOpened  ${cameraInfoExt.getCameraRequestId()}",
                " "
            )


        }

        override fun onDisconnected(camera: CameraDevice) {
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "onDisconnected  ${cameraInfoExt.getCameraRequestId()}",
                " "
            )
            // The test id is chosen from the CameraDevice id, not from cameraInfoExt. An id other
            // than "0" or "1" stores nothing, so the pair then waits for other results or for the
            // timer.
            if (camera.id.equals(
                    "0"
                )
            ) {
                buildResult(
                    8007,
                    0,
                    120,
                    null,
                    null

                )
            } else if (camera.id.equals(
                    "1"
                )
            ) {
                buildResult(
                    8008,
                    0,
                    120,
                    null,
                    null
                )
            }


        }

        override fun onError(camera: CameraDevice, errorCode: Int) {
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "onError ",
                "error ${errorCode} "
            )


            // errorCode is only logged; the stored result is the same as for a disconnect.
            if (camera.id.equals(
                    "0"
                )
            ) {
                buildResult(
                    8007,
                    0,
                    120,
                    null,
                    null
                )
            } else if (camera.id.equals(
                    "1"
                )
            ) {
                buildResult(
                    8008,
                    0,
                    120,
                    null,
                    null
                )
            }


        }

        override fun onInitCamera(camera: CameraDevice) {
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "onInitCamera  ${cameraInfoExt.getCameraRequestId()}",
                " "
            )
            // The countdown is started first. Apart from onPause, its tick after recordTimer falls
            // below zero is the only place in this class that calls stopRecording. context!!
            // throws if the fragment is no longer attached.
            startTimer()


            cameraProvider.startRecord(context!!)

        }

    }

    override fun onReadBitmap(bitmap: Bitmap) {
        onPreviewImage(bitmap)
    }

    /**
     * Stores result value 0 with reason 105 for the camera id the provider reports. Ids other than
     * "0" and "1" add nothing.
     */
    override fun onExecutionError(error: Exception, cameraId: String) {
        LoggerSDK.getInstance().log(
            context,
            Log.INFO,
            TAG,
            "onStopRecording  ${cameraInfoExt.getCameraRequestId()}",
            ""
        )

        if (cameraId.equals("0")) {
            buildResult(
                8007,
                0,
                105,
                null,
                null
            )
        } else if (cameraId.equals("1")) {
            buildResult(
                8008,
                0,
                105,
                null,
                null
            )
        }
    }

    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {


            // Flag value 1 marks the test as running. buildPairResult switches it to 2 and returns
            // early when it is already 2, so the pair result is handled once.
            sharedData = SharedData
            sharedData.setTestStarted(1)
            cameraProvider.initCameraLayout()

            // Fades the recording label from transparent to opaque over 500 ms, reversing on each
            // repeat. With recordTimer at 5 the repeat count is 7, so it plays 8 times for about 4
            // seconds.
            blinkAnimation = AlphaAnimation(0.0f, 1.0f)
            blinkAnimation.setDuration(500) // You can adjust the duration as needed

            blinkAnimation.setStartOffset(0)
            blinkAnimation.repeatMode = Animation.REVERSE
            blinkAnimation.repeatCount = recordTimer + 2
            textView_recording.startAnimation(blinkAnimation)
            val relativeOrientation = cameraProvider.relativeOrientation
            relativeOrientation.observe(viewLifecycleOwner) { orientation -> }
        } catch (e: Exception) {
            // initCameraLayout reports its own failure through onExecutionError, which records
            // this camera's result; the other camera still records and completes the pair.
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "onViewCreated",
                "excp ${e.message}"
            )
        }
    }


    fun onChangeFps(pos: Int) {

        lifecycleScope.launch(Dispatchers.Main) {


        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onStop() {
        super.onStop()
        LoggerSDK.getInstance().log(
            context,
            Log.INFO,
            TAG,
            "onStop ${cameraInfoExt.getCameraRequestId()}",
            " "
        )
    }

    /**
     * Releases the camera provider and cancels the countdown, so no tick calls stopRecording after
     * the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        LoggerSDK.getInstance().log(
            context,
            Log.INFO,
            TAG,
            "onDestroy ${cameraInfoExt.getCameraRequestId()}",
            " "
        )

        cameraProvider.destroy()
        timer?.cancel()

    }

    /**
     * Stops and releases the camera, empties the shared result list and cancels the countdown, so
     * a run interrupted by a pause leaves no partial results. onResume then rebuilds the provider
     * from scratch.
     */
    override fun onPause() {
        super.onPause()
        LoggerSDK.getInstance().log(
            context,
            Log.INFO,
            TAG,
            "onPause ${cameraInfoExt.getCameraRequestId()}",
            " "
        )
        isPause = true
        cameraProvider?.stop()
        cameraProvider?.destroy()
        sharedData.clearList()

        timer?.cancel()
    }

    /**
     * Acts only after a pause; the first resume after creation skips this because onViewCreated
     * has already initialised the camera. A fresh CameraProvider replaces the destroyed one, and
     * the countdown restarts through onInitCamera once the camera is ready.
     */
    override fun onResume() {
        super.onResume()
        if (isPause) {
            isPause = false
            recordTimer = 5
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "onResume  ${cameraInfoExt.getCameraRequestId()}",
                " "
            )
            cameraProvider = CameraProvider(
                requireContext().applicationContext,
                cameraStateListener,
                lifecycleScope,
                view_finder,
                cameraInfoExt,
                this,
                this,
                this
            )
            cameraProvider.initCameraLayout()
        }
    }

    override fun onDestroyView() {
        ViewUtils.cancelCallbacks()
        super.onDestroyView()
    }


    /**
     * Switches to the main thread before building the result. The cameraInfoExt parameter shadows
     * the field, so the test id comes from the camera that produced the file. A file longer than
     * zero bytes gives result value 1 and reason 204; an empty or missing file (length 0) gives 0
     * and reason 122. Both cases store the absolute path as data, and ids other than "0" and "1"
     * store nothing.
     */
    override suspend fun onStopRecording(file: File, cameraInfoExt: CameraInfoExt) {
        withContext(Dispatchers.Main) {
            if (!isPause) {
                LoggerSDK.getInstance().log(
                    context,
                    Log.INFO,
                    TAG,
                    "onStopRecording  ${cameraInfoExt.getCameraRequestId()}",
                    "filepath ${file.absolutePath} size ${file.length()}"
                )

                if (cameraInfoExt.getCameraRequestId().equals("0")) {
                    if (file.length() > 0L) {
                        buildResult(
                            8007,
                            1,
                            204,
                            null,
                            file.absolutePath
                        )

                    } else {
                        buildResult(
                            8007,
                            0,
                            122,
                            null,
                            file.absolutePath
                        )
                    }

                } else if (cameraInfoExt.getCameraRequestId().equals("1")) {
                    if (file.length() > 0L) {
                        buildResult(
                            8008,
                            1,
                            204,
                            null,
                            file.absolutePath
                        )
                    } else {
                        buildResult(
                            8008,
                            0,
                            122,
                            null,
                            file.absolutePath
                        )
                    }
                }


            }


        }


    }

    override suspend fun onStartRecording() {
        withContext(Dispatchers.Main) {

        }


    }

    fun onPreviewImage(bitmap: Bitmap?) {
        bitmap?.let {
            ViewUtils.runOnUiThread {
            }
        }
    }


    /**
     * Runs for 12 seconds with a tick every second, the first tick coming at start. From
     * recordTimer = 5, the first five ticks show 5, 4, 3, 2, 1. On the sixth, recordTimer becomes
     * -1 and stopRecording is requested, and later ticks request it again until buildResult
     * cancels the timer.
     */
    private fun startTimer() {
        timer = object : CountDownTimer(
            12000L,
            1000L
        ) {
            override fun onTick(millisUntilFinished: Long) {
                recordTimer--

                if (recordTimer >= 0) {

                    // The label shows recordTimer + 1, so after the first decrement to 4 it reads
                    // 5.
                    val text1 =
                        getString(R.string.sdk__headset_microphone_test_recording, recordTimer + 1)
                    textView_recording.text = text1
                } else {
                    cameraProvider.stopRecording(context!!)
                }
            }

            override fun onFinish() {
                LoggerSDK.getInstance().log(
                    context,
                    Log.INFO,
                    TAG,
                    "onFinish  ${cameraInfoExt.getCameraRequestId()}",
                    ""
                )
                // These flags record which of the two test ids already have a stored result. Only
                // missing ids get result value 2 with reason 108, and 8008 is added before 8007.
                var Auto_Camera1_1_Video = false
                var Auto_Camera0_1_Video = false

                // Any camera that has not reported a result yet is marked as not executed
                for (value in sharedData.getList()) {
                    if (value.testId == 8008) {
                        Auto_Camera1_1_Video = true

                    }

                    if (value.testId == 8007) {
                        Auto_Camera0_1_Video = true
                    }


                }
                if (!Auto_Camera1_1_Video) {
                    buildResult(
                        8008,
                        2,
                        108,
                        null,
                        null
                    )
                }

                if (!Auto_Camera0_1_Video) {
                    buildResult(
                        8007,
                        2,
                        108,
                        null,
                        null
                    )
                }


            }
        }
        timer?.start()

    }


    /**
     * Cancels the countdown first, then stores one Result (or two for id 8019) in SharedData, then
     * checks whether both ids are present. Any exception is printed and swallowed, so a failure
     * here stores nothing and triggers no pair result.
     */
    private fun buildResult(
        testId: Int,
        testResult: Int,
        reasonCode: Int,
        exception: Exception?,
        resultData: Any?
    ) {


        try {
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "buildResult  ${cameraInfoExt.getCameraRequestId()}",
                ""
            )

            timer?.cancel()


            // Id 8019 stores the same result value, reason, data and exception under both 8007 and
            // 8008, so the distinct-id count reaches 2 in this one call.
            if (testId == 8019) {

                var result0: Result = Result()
                result0.testId = 8007

                result0.setTestResult(testResult)
                result0.setReasonCode(reasonCode)
                result0.setData(resultData)
                result0.setException(exception)

                var result1: Result = Result()
                result1.testId = 8008

                result1.setTestResult(testResult)
                result1.setReasonCode(reasonCode)
                result1.setData(resultData)
                result1.setException(exception)

                sharedData.addItem(
                    result1
                )
                sharedData.addItem(
                    result0
                )


            } else {

                var result01: Result = Result()
                result01.testId = testId

                result01.setTestResult(testResult)
                result01.setReasonCode(reasonCode)
                result01.setException(exception)
                result01.setData(resultData)

                sharedData.addItem(
                    result01
                )

            }



            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "buildResult  ${cameraInfoExt.getCameraRequestId()}",
                "size ${sharedData.getList().size}"
            )
            // The count is of distinct test ids, not list entries. The pair is built as soon as
            // both cameras have stored a result. When onFinish adds both missing ids to an empty
            // list, only the second add reaches 2.
            if (sharedData.getList().map { it.testId }.distinct().size == 2) {
                // A repeated result for an id that is already present keeps the count at 2, so
                // this can be reached again. The test-started check in buildPairResult makes those
                // later calls do nothing.
                buildPairResult()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Launched on GlobalScope, so it is not cancelled with the fragment's lifecycle. The flag
     * check and the ResultBuilder call run on the IO dispatcher, and the merged Result for id 8019
     * is built from the whole shared list.
     */
    private fun buildPairResult() {
        LoggerSDK.getInstance().log(
            context,
            Log.INFO,
            TAG,
            "buildPairResult  ${sharedData.isTestStarted()}",
            ""
        )
        GlobalScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    // Flag 2 means the pair result has already been handled. It is set before the
                    // work starts, so a second call that arrives later returns here.
                    if (sharedData.isTestStarted() == 2) return@withContext
                    sharedData.setTestStarted(2)
                    LoggerSDK.getInstance().log(
                        context,
                        Log.INFO,
                        TAG,
                        "buildPairResult  ${cameraInfoExt.getCameraRequestId()}",
                        ""
                    )
                    var result: Result =
                        ResultBuilder().getResult(
                            10001, 10001,
                            sharedData.getList(), null, 8019
                        )


                    // The dialog is shown only when three conditions hold: the merged result value
                    // is 0, JsonUtil marks 8019 as fatal, and the execution mode is 1, 5 or 6.
                    // Otherwise the result is returned directly. getExecutionMode may be read up
                    // to three times.
                    if (result.testResult == 0 && JsonUtil().isFatalTest(
                            context, 8019
                        )
                        && (JsonUtil().getExecutionMode(context) == 1
                                || JsonUtil().getExecutionMode(context) == 5
                                || JsonUtil().getExecutionMode(context) == 6)
                    ) {
                        // The dialog has to be created on the main thread
                        withContext(Dispatchers.Main) {
                            showParentFatalTestContinueDialog(result)
                        }

                    } else {
                        try {
                            // This is called from inside the IO block, and returnResult catches
                            // and logs its own exceptions.
                            returnResult(result, false, false)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }


                }
            } catch (ex: Exception) {
                // An exception from the IO block replaces the pair result with an id 8019 result
                // of value 0 and reason 105. It is returned after leaving the IO block, on the
                // main dispatcher.
                ex.printStackTrace()
                var failed: Result = Result()
                failed.testId = 8019
                failed.setTestResult(0)
                failed.setReasonCode(105)
                failed.setException(ex)
                returnResult(failed, false, false)
            }


        }
    }


    /**
     * Finishes the host activity with RESULT_OK, putting the Result under execution_output and
     * adding two flags for whether the fatal dialog was shown and what was chosen. With no
     * activity attached, nothing is sent. The countdown is cancelled so no later tick calls
     * stopRecording.
     */
    fun returnResult(result: Result, fatalDialogShown: Boolean, fatalDialogResponse: Boolean) {
        try {
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "returnResult  ${cameraInfoExt.getCameraRequestId()}",
                ""
            )

            timer?.cancel()
            val intent = Intent()
            intent.putExtra("execution_output", result)
            intent.putExtra("FATAL_DIALOG_SHOWN", fatalDialogShown)
            intent.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogResponse)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()

        } catch (ex: Exception) {
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "returnResult  ${cameraInfoExt.getCameraRequestId()}",
                "exc ${ex.message}"
            )
        }


    }

    /**
     * Detaches the QCBCommunicator listener before asking, then shows a non-cancellable dialog
     * that only Yes or No can close. Both buttons finish the activity as returnResult does, with
     * FATAL_DIALOG_SHOWN true. FATAL_DIALOG_RESPONSE and the isEarlyExit data entry are true for
     * Yes and false for No.
     */
    fun showParentFatalTestContinueDialog(confirmResult: Result) {
        //block result communication
        QCBCommunicator.getInstance().deInitListener()
        LoggerSDK.getInstance().log(
            context,
            Log.INFO,
            TAG,
            "showParentFatalTestContinueDialog  ${cameraInfoExt.getCameraRequestId()}",
            ""
        )

        val builder = AlertDialog.Builder(
            requireContext(),
            R.style.AlertDialogStyle
        )

        builder.setCancelable(false)
        //set title for alert dialog
        builder.setTitle(
            getString(
                R.string.sdk__generic_fatal_test_alert_title
            )
        )
        //set message for alert dialog
        builder.setMessage(
            getString(
                R.string.sdk__generic_alert_message_fatal_test_continue
            )
        )

        //performing positive action
        builder.setPositiveButton(
            getString(R.string.sdk__generic_yes)
        ) { dialogInterface, which ->
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "showParentFatalTestContinueDialog",
                "Yes pressed"
            )
            // Existing data must be a HashMap<String, Any>, or the cast throws. That same map gets
            // isEarlyExit added and is set back after being cleared, while null data is replaced
            // by a new one-entry map.
            var data: HashMap<String, Any>?
            if (confirmResult.getData() != null) {
                data = confirmResult.getData() as HashMap<String, Any>
                data.put("isEarlyExit", true)
                confirmResult.setData(null)
            } else {
                data = HashMap<String, Any>()
                data.put("isEarlyExit", true)
            }
            confirmResult.setData(data)
            val intent = Intent()
            intent.putExtra("execution_output", confirmResult)
            intent.putExtra("FATAL_DIALOG_SHOWN", true)
            intent.putExtra("FATAL_DIALOG_RESPONSE", true)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()


        }

        //performing negative action
        builder.setNegativeButton(
            getString(
                R.string.sdk__generic_no
            )
        ) { dialogInterface, which ->
            LoggerSDK.getInstance().log(
                context,
                Log.INFO,
                TAG,
                "showParentFatalTestContinueDialog",
                "No pressed"
            )
            var data: HashMap<String, Any>?
            if (confirmResult.getData() != null) {
                data = confirmResult.getData() as HashMap<String, Any>
                data.put("isEarlyExit", false)
                confirmResult.setData(null)
            } else {
                data = HashMap<String, Any>()
                data.put("isEarlyExit", false)
            }
            confirmResult.setData(data)

            val intent = Intent()
            intent.putExtra("execution_output", confirmResult)
            intent.putExtra("FATAL_DIALOG_SHOWN", true)
            intent.putExtra("FATAL_DIALOG_RESPONSE", false)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }


        builder.show()


    }


    /**
     * BACK_CAMERA and FRONT_CAMERA hold the ids "0" and "1", which the callbacks compare against
     * as literals. CAMERA_INFO_EXT is the argument key read in onCreateView.
     */
    companion object {
        const val BACK_CAMERA = "0"
        const val CAMERA_INFO_EXT = "camera_obj_extra"
        const val FRONT_CAMERA = "1"

    }


}
