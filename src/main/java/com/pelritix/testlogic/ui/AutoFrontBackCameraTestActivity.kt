/*
 * Runs an automatic two-camera test. After permission and battery checks it opens up to two
 * cameras with previews, and an eight-second CountDownTimer asks each camera to lock focus once
 * its preview is reported. Camera callbacks in cameraStatusHandler add a Result to testResultList
 * for each saved photo or error. When that list reaches two entries, buildPairResult combines them
 * and returns the combined result through setResult and finish, possibly after a fatal-test
 * dialog. The timer, closeAll and onPause fill, finish or reset the same list, and
 * onResumeFragments restarts the test through initialise.
 */
package com.pelritix.testlogic.ui

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.common.SDKColorConfig
import com.pelritix.common.SDKPermissionHandler
import com.pelritix.communicator.QCBCommunicator
import com.pelritix.communicator.Result
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.testlogic.dualcamera.AutoFitTextureView
import com.pelritix.testlogic.dualcamera.CAMERASTATE_IDLE
import com.pelritix.testlogic.dualcamera.CAMERASTATE_PICTURE_SAVE
import com.pelritix.testlogic.dualcamera.CAMERASTATE_PREVIEW
import com.pelritix.testlogic.dualcamera.ManagedCameraStatus
import com.pelritix.ui.SDKContainerActivity
import com.pelritix.util.AppUtils
import com.pelritix.util.BMSPermissionUtils
import com.example.dualcamera.services.ManagedCamera

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutoFrontBackCameraTestActivity : SDKContainerActivity() {
    private val TAG = "AutoFrontBackAct"

    /**
     * Preview surfaces handed to the ManagedCamera instances; view_finder_0 always goes to camera0
     * and view_finder_1 to camera1.
     */
    var view_finder_0: AutoFitTextureView? = null
    var view_finder_1 : AutoFitTextureView? = null

    /**
     * Labels made visible by cameraError, chosen through noPreviewLabelFor.
     */
    lateinit var text_no_preview_0 : TextView
    lateinit var text_no_preview_1 : TextView


    /**
     * camera1 stays null when the device reports fewer than two camera ids, so every use goes
     * through a safe call.
     */
    var camera0: ManagedCamera? = null
    var camera1: ManagedCamera? = null

    /**
     * Per-camera results gathered for this run; buildResult hands them to buildPairResult at
     * exactly two entries, and onPause empties the list.
     */
    private val testResultList = ArrayList<Result>()
    private var timer: CountDownTimer? = null


    /**
     * Set by cameraStateChanged when a camera reports CAMERASTATE_PICTURE_SAVE.
     */
    var cameraBackDone: Boolean = false
    var cameraFrontDone: Boolean = false

    /**
     * Set when a camera reports CAMERASTATE_PREVIEW and cleared by the timer tick that calls
     * lockFocus, so each preview report leads to one lockFocus call.
     */
    var cameraBackReady = false
    var cameraFrontReady = false

    /**
     * True while the permission request is pending; it keeps onResumeFragments from starting the
     * test until onSuccess clears it.
     */
    var isSettingPopUpOn: Boolean = false
    var appUtils: AppUtils? = null

    var isPause = false

    /**
     * 0 before any run, set to 1 by initialise and to 2 by the first buildPairResult that gets
     * through, which blocks further returns.
     */
    var isTestStarted = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "")
        setContentView(R.layout.sdk__execution_activity_auto_front_back_camera)
        updateToolBar()
        mRequestPermissionHandler = SDKPermissionHandler()

        view_finder_0 = findViewById(R.id.view_finder_0)
        view_finder_1 = findViewById(R.id.view_finder_1)

        text_no_preview_0 = findViewById(R.id.text_no_preview_0)
        text_no_preview_1 = findViewById(R.id.text_no_preview_1)

        button_warehouse_sdk_close_all.setOnClickListener {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "close all click", " ")
            closeAll()
        }
        linearLayout_sdk_back_title.setOnClickListener {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "back click", " ")
            backPressed()
        }
        try {
            appUtils = AppUtils(this)
            // Only CAMERA is requested when isPlayStorePolicyTargetChangeRequired returns true;
            // otherwise the two storage permissions are requested as well.
            var requestPermissions = arrayOf(Manifest.permission.CAMERA)
            val isPermissionChangeRequired = BMSPermissionUtils(this).isPlayStorePolicyTargetChangeRequired(this)
            if (!isPermissionChangeRequired) {
                requestPermissions = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "isPermissionChangeRequired for appversion < 33")
            }
            val isPermissionGranted = mRequestPermissionHandler.isPermissionGranted(this, requestPermissions)
            // With every permission already granted the test starts at once; otherwise the outcome
            // arrives through onSuccess or onFailed.
            if ((isPermissionGranted)) {
                initialise()
            } else {
                isSettingPopUpOn = true
                handlePermission(this, requestPermissions, this)
            }
        }catch (e: Exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "catch: ${e.message}")
            // A failure during setup is recorded under mTestId with values 2 and 118. If mTestId
            // is 8018, buildResult adds two entries and the pair result is returned at once.
            buildResult(mTestId, 2,
                118
                , e, null)
        }


    }

    override fun onSuccess() {
        super.onSuccess()
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSuccess", "")
        isSettingPopUpOn = false
    }

    override fun onFailed() {
        super.onFailed()
        // A refused permission records mTestId with values 2 and 107.
        buildResult(mTestId, 2, 107, null, null)
    }

    /**
     * appUtils must already be set by onCreate because of the !!. The timer starts before any
     * camera opens, so with zero camera ids only the log runs, and onFinish later adds a 108
     * result for both 8004 and 8003.
     */
    private fun initialise(){
        if(appUtils!!.isBatteryLevelValid()) {
            try {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialise", "")
                startTimer()
                isTestStarted = 1
                val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
                Log.d(TAG, "cameraIdList " + cameraManager.cameraIdList.size)
                if (cameraManager.cameraIdList.size < 1) {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialise", "camera list size 0")
                } else {
                    // camera0 (view_finder_0) is opened on the second id in cameraIdList, or on the
                    // only id when there is one, and camera1 (view_finder_1) on the first.
                    val camera0Index = if (cameraManager.cameraIdList.size >= 2) 1 else 0
                    // Example with ids ["0","1"]: camera0 opens id "1" with systemId "Camera1}",
                    // and camera1 opens id "0" with systemId "Camera0}". With ids ["0"], camera0
                    // opens "0" and camera1 stays null.
                    camera0 = ManagedCamera(
                        cameraId = cameraManager.cameraIdList[camera0Index],
                        systemId = "Camera" + cameraManager.cameraIdList[camera0Index] + "}",
                        viewFinder = view_finder_0!!,
                        cameraStatusHandler = cameraStatusHandler,
                        context = this,
                        mCurrentTestID = mTestId
                    )
                    if (cameraManager.cameraIdList.size >= 2) {
                        camera1 = ManagedCamera(
                            cameraId = cameraManager.cameraIdList[0],
                            systemId = "Camera" + cameraManager.cameraIdList[0] + "}",
                            viewFinder = view_finder_1!!,
                            cameraStatusHandler = cameraStatusHandler,
                            context = this,
                            mCurrentTestID = mTestId
                        )
                    }
                    // Both cameras are marked as previewing before either one is prepared.
                    camera0?.setPreviewing(true)
                    camera1?.setPreviewing(true)
                    camera0?.prepareToPreview()
                    camera1?.prepareToPreview()
                }
            } catch (e: Exception) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialise", "catch: ${e.message}")
                buildResult(mTestId, 2,
                    118
                    , e, null)
            }
        }else{
            showBatteryLowDialog()
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Skips the first resume, where isPause is still false, so initialise is not run twice.
        // Later it runs once per pause, unless the permission popup is still open.
        if (isPause && !isSettingPopUpOn){
            isPause = false
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResumeFragments", "")
            initialise()
        }
    }


    override fun onPause() {
        super.onPause()
        // Releasing the cameras runs on the IO dispatcher, while the collected results are
        // cleared and the timer is cancelled right away on the calling thread. isPause is what lets
        // onResumeFragments start the test over.
        isPause = true
        testResultList.clear()
        // Local copies let the IO coroutine release the instances that existed at pause time, even
        // if initialise assigns new ones before it runs.
        val pausedCamera0 = camera0
        val pausedCamera1 = camera1
        GlobalScope.launch (Dispatchers.Main ) {
            withContext(Dispatchers.IO) {
                LoggerSDK.getInstance().log(this@AutoFrontBackCameraTestActivity, Log.INFO, TAG, "onPause", "")
                pausedCamera0?.releaseResources()
                pausedCamera1?.releaseResources()
            }
        }
        // Stops the current run's timer so its onFinish cannot add 108 results to the list that
        // was just cleared; initialise creates a new timer.
        timer?.cancel()

    }

    override fun onBackPressed() {
        // Hardware back is ignored; the toolbar back button handles navigation.
    }

    override fun backPressed() {
        // Cancels the timer first so no timeout result is added while the activity is finishing.
        timer?.cancel()
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "")
        QCBCommunicator.getInstance().deInitListener()
        val resultIntent = Intent()
        resultIntent.putExtra("USER_ACTION", "BACK")
        // When hosted inside a parent activity, the result is set on the parent instead of on this
        // activity.
        if(parent == null){
            setResult(RESULT_CANCELED, resultIntent)
        }else{
            parent.setResult(RESULT_CANCELED, resultIntent)
        }
        finish()
    }

    override fun closeAll() {
        QCBCommunicator.getInstance().deInitListener()
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "")
        timer?.cancel()
        val resultBuilder = ResultBuilder()
        // Fills in the ids with no result yet, using values 10004 and 117. An empty list gets both
        // 8003 and 8004. A list whose first entry is 8003 gets 8004, and any other list gets 8003.
        // Example: [8004] becomes [8004, 8003].
        if(testResultList.size == 0){

            val cameraBack= resultBuilder.getResult(10004, 117, null, null, 8003)
            testResultList.add(cameraBack)

            val cameraFront= resultBuilder.getResult(10004, 117, null, null, 8004)
            testResultList.add(cameraFront)
        }else if(testResultList[0].testId == 8003){
            val cameraFront= resultBuilder.getResult(10004, 117, null, null,8004)
            testResultList.add(cameraFront)

        }else{

            val cameraBack= resultBuilder.getResult(10004, 117, null, null,8003)
            testResultList.add(cameraBack)
        }
        // The combined result wraps the whole list under mTestId and goes back as DATA with
        // RESULT_CANCELED, not RESULT_OK.
        val result = resultBuilder.getResult(
            10001, 10001,
            testResultList, null,mTestId)

        val resultIntent = Intent()
        resultIntent.putExtra("USER_ACTION", "CLOSE_ALL")
        resultIntent.putExtra("DATA", result)
        if(parent == null){
            setResult(RESULT_CANCELED, resultIntent)
        }else{
            parent.setResult(RESULT_CANCELED, resultIntent)
        }
        finish()
    }

    /**
     * Tells the two cameras apart by comparing systemId with camera0 and camera1, or by the raw id
     * string.
     */
    val cameraStatusHandler: ManagedCameraStatus = object : ManagedCameraStatus {
        override fun cameraFPSchanged(camera: ManagedCamera, FPS: Int) {
            if (camera.cameraState == CAMERASTATE_IDLE) {
            }
        }

        override fun cameraStateChanged(camera: ManagedCamera, state: Int) {
            // A saved picture from camera0 also clears cameraBackReady, so a pending timer tick
            // will not lock focus again on that camera.
            if(state == CAMERASTATE_PICTURE_SAVE){
                if (camera.systemId == camera0?.systemId){
                    cameraBackReady = false
                    cameraBackDone = true
                }else if(camera.systemId == camera1?.systemId){
                    cameraFrontDone = true
                }
            }else if (state== CAMERASTATE_PREVIEW) {
                if(camera.systemId == camera0?.systemId){
                    cameraBackReady = true
                }else if(camera.systemId == camera1?.systemId){
                    cameraFrontReady = true
                }
            }
        }
        override fun cameraSavedPhoto(camera: ManagedCamera, filePath: File) {
            // Matches the systemId format built in initialise: a photo from camera id "0" is
            // recorded as 8003, and one from id "1" as 8004, with the file path as data. Photos
            // from other ids are not recorded.
            if (camera.systemId == "Camera0}"){
                buildResult(8003, 1, 204,null,filePath.absolutePath)
            }else if (camera.systemId == "Camera1}"){
                buildResult(8004, 1, 204,null,filePath.absolutePath)
            }
        }

        override fun cameraError(cameraId: String, ex: Any?) {
            // Errors are recorded only for ids "0" and "1". An Exception gives reason 105, and any
            // other value, including null, gives 120.
            if (cameraId == "0"){
                noPreviewLabelFor(cameraId).visibility = View.VISIBLE
                if(ex is Exception){
                    buildResult(8003, 0, 105,null,null)
                }else{
                    buildResult(8003, 0, 120,null,null)
                }
            }else if (cameraId == "1"){
                noPreviewLabelFor(cameraId).visibility = View.VISIBLE
                if(ex is Exception){
                    buildResult(8004, 0, 105,null,null)
                }else{
                    buildResult(8004, 0, 120,null,null)
                }
            }
        }
    }

    /**
     * Shows text_no_preview_1 only when camera1 is the camera with that id, and text_no_preview_0
     * otherwise. With ids ["0","1"], an error on "0" shows text_no_preview_1.
     */
    private fun noPreviewLabelFor(cameraId: String): TextView =
        if (camera1?.systemId == "Camera" + cameraId + "}") text_no_preview_1 else text_no_preview_0

    /**
     * Test id 8018 expands into two identical entries, first 8004 and then 8003, so one call can
     * complete the pair. The size check fires only when the list becomes exactly two. Example: if
     * a single 8003 photo result is present, onFinish adds 8004, the size becomes 2, and the pair
     * result is returned.
     */
    private fun buildResult(testId: Int, testResult: Int, reasonCode: Int, e: Exception?, data: Any?) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", "")
        if(testId == 8018){
            val resultData1 = Result()
            resultData1.testId = 8004
            resultData1.testResult = testResult
            resultData1.reasonCode = reasonCode
            resultData1.data = data
            resultData1.exception = e
            val resultData2 = Result()
            resultData2.testId = 8003
            resultData2.testResult = testResult
            resultData2.reasonCode = reasonCode
            resultData2.data = data
            resultData2.exception = e
            testResultList.add(resultData1)
            testResultList.add(resultData2)
        }else {
            val resultData = Result()
            resultData.testId = testId
            resultData.testResult = testResult
            resultData.reasonCode = reasonCode
            resultData.exception = e
            resultData.data = data
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", " result " + resultData.toJSON())
            testResultList.add(resultData)
        }
        if (testResultList.size == 2) {
            buildPairResult()
        }
    }

    /**
     * Runs on the IO dispatcher. The isTestStarted guard lets only the first call return a result,
     * even if buildResult and onFinish both reach two entries.
     */
    private fun buildPairResult(){
        GlobalScope.launch (Dispatchers.Main ) {
            withContext(Dispatchers.IO) {
                LoggerSDK.getInstance().log(this@AutoFrontBackCameraTestActivity, Log.INFO, TAG, "buildPairResult", "")
                if (isTestStarted != 2) {
                    isTestStarted = 2
                    val result = ResultBuilder().getResult(10001, 10001, testResultList, null,mTestId)
                    // The fatal-test dialog is considered only when the combined testResult is 0,
                    // mTestId is marked fatal, and the execution mode is 1, 5 or 6. The dialog is
                    // shown on the Main dispatcher; every other case calls returnResult from
                    // inside the IO context.
                    if (result.testResult == 0) {
                        val jsonUtil = JsonUtil()
                        if (jsonUtil.isFatalTest(this@AutoFrontBackCameraTestActivity, mTestId) && (JsonUtil().getExecutionMode(this@AutoFrontBackCameraTestActivity) == 1 || JsonUtil().getExecutionMode(this@AutoFrontBackCameraTestActivity) == 5 || JsonUtil().getExecutionMode(this@AutoFrontBackCameraTestActivity) == 6)) {
                            LoggerSDK.getInstance().log(this@AutoFrontBackCameraTestActivity, Log.INFO, TAG, "buildPairResult", "show fatal pop up")
                            withContext(Dispatchers.Main) {
                                showParentFatalTestContinueDialog(result)
                            }

                        } else {
                            try {

                                returnResult(result, false, false)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    } else {
                        try {
                            returnResult(result, false, false)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the combined result with RESULT_OK, together with whether a fatal dialog was shown
     * and how it was answered. It stops the timer first so it cannot add further results.
     */
    fun returnResult(result: Result, fatalDialogShown : Boolean, fatalDialogResponse : Boolean){
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult", "")
        timer?.cancel()
        val resultIntent = Intent()
        resultIntent.putExtra("execution_output",result)
        resultIntent.putExtra("FATAL_DIALOG_SHOWN",fatalDialogShown)
        resultIntent.putExtra("FATAL_DIALOG_RESPONSE",fatalDialogResponse)
        if(parent == null){
            setResult(RESULT_OK, resultIntent)
        }else{
            parent.setResult(RESULT_OK, resultIntent)
        }
        finish()
    }

    private fun startTimer() {
        // Runs for 8 seconds and ticks every second, so it can react to a preview report within
        // about one second. onFinish then acts as the overall timeout.
        timer = object : CountDownTimer(8000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                LoggerSDK.getInstance().log(applicationContext, Log.INFO, TAG, "onTick", "")
                if(cameraBackReady) {
                    cameraBackReady = false
                    camera0?.lockFocus()
                }
                if(cameraFrontReady) {
                    cameraFrontReady = false
                    camera1?.lockFocus()
                }

            }

            override fun onFinish() {
                LoggerSDK.getInstance().log(applicationContext, Log.INFO, TAG, "onFinish", "")
                var isCameraBack = false
                var isCameraFront = false
                for (result in testResultList) {
                    // Only ids 8004 and 8003 are checked. For each one still missing, a result is
                    // added with values 2 and 108; once the list reaches two entries, buildResult
                    // triggers the pair result.
                    if (result.testId == 8004){
                        isCameraBack = true
                    }
                    if (result.testId == 8003){
                        isCameraFront = true
                    }
                }
                if(!isCameraBack){
                    buildResult(8004, 2, 108,null,null)
                }
                if(!isCameraFront){
                    buildResult(8003, 2, 108,null,null)
                }
            }
        }.start()
    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons must be pressed. Both buttons
     * record isEarlyExit in the result data and finish with RESULT_OK and FATAL_DIALOG_SHOWN set
     * to true. Yes sets isEarlyExit and FATAL_DIALOG_RESPONSE to true, and No sets both to false.
     */
    fun showParentFatalTestContinueDialog(confirmResult: Result) {
        QCBCommunicator.getInstance().deInitListener()
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "")
        val alertDialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title))
        alertDialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue))
        alertDialogBuilder.setPositiveButton(
            getString(R.string.sdk__generic_yes),
            DialogInterface.OnClickListener { dialog, _ ->
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "Yes pressed")
                var map: HashMap<String, Any?>
                // Existing data is used as a HashMap and gets the key added to it; without data, a
                // new map holding only isEarlyExit is used.
                if (confirmResult.data != null) {
                    map = confirmResult.data as HashMap<String, Any?>
                    map["isEarlyExit"] = true
                    confirmResult.data = null
                } else {
                    map = HashMap<String, Any?>()
                    map["isEarlyExit"] = true
                }
                confirmResult.data = map
                val resultIntent = Intent()
                resultIntent.putExtra("execution_output",confirmResult)
                resultIntent.putExtra("FATAL_DIALOG_SHOWN",true)
                resultIntent.putExtra("FATAL_DIALOG_RESPONSE",true)
                if(parent == null){
                    setResult(RESULT_OK, resultIntent)
                }else{
                    parent.setResult(RESULT_OK, resultIntent)
                }
                finish()
            })
        alertDialogBuilder.setNegativeButton(
            getString(R.string.sdk__generic_no),
            DialogInterface.OnClickListener { dialog, _ ->
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "No pressed")
                var map: HashMap<String, Any?>
                if (confirmResult.data != null) {
                    map = confirmResult.data as HashMap<String, Any?>
                    map["isEarlyExit"] = false
                    confirmResult.data = null
                } else {
                    map = HashMap<String, Any?>()
                    map["isEarlyExit"] = false
                }
                confirmResult.data = map
                val resultIntent = Intent()
                resultIntent.putExtra("execution_output",confirmResult)
                resultIntent.putExtra("FATAL_DIALOG_SHOWN",true)
                resultIntent.putExtra("FATAL_DIALOG_RESPONSE",false)
                if(parent == null){
                    setResult(RESULT_OK, resultIntent)
                }else{
                    parent.setResult(RESULT_OK, resultIntent)
                }
                finish()
            })
        alertDialogBuilder.show()
    }

    /**
     * Shown instead of starting the test, so no timer or camera is running. Pressing OK records
     * mTestId with values 2 and 109.
     */
    fun showBatteryLowDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(R.string.sdk__auto_front_back_camera_alert_title_low_battery)
        alertDialogBuilder.setMessage(R.string.sdk__auto_front_back_camera_test_alert_message_low_battery)
        alertDialogBuilder.setPositiveButton(
            getString(R.string.sdk__generic_ok),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                buildResult(mTestId, 2, 109,null,null)
            })
        // create alert dialog
        val alertDialog: AlertDialog = alertDialogBuilder.create()

        // show it
        alertDialog.show()
        // Runs after show(), because an AlertDialog creates its buttons only when it is shown.
        SDKColorConfig(this).applyColorToAlertButtons(alertDialog)
    }
}
