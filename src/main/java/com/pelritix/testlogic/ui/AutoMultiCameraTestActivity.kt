/*
 * Runs a camera test that steps through every index of the CameraManager id list, one camera at a
 * time, on a single preview surface. initialise opens index 0, and openCamera moves to each later
 * index. For each camera it builds a ManagedCamera, starts preview, locks focus a second after
 * preview begins, and starts a CountDownTimer that limits how long it waits. A saved photo, a
 * camera error or the timer running out records an outcome for the current index, then openCamera
 * moves on. In auto-capture mode outcomes become child Results in mResultList, returned together
 * once every camera has one. Otherwise they go into captureImageMap, which is returned as
 * "IMAGE_DATA". isPause, openCameraJob and timer are shared with the lifecycle callbacks, so
 * pausing stops the sequence and resuming reopens the current camera.
 */
package com.pelritix.testlogic.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.common.SDKColorConfig
import com.pelritix.common.SDKPermissionHandler
import com.pelritix.common.SDKTestConfigConstant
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
import com.jayway.jsonpath.Configuration
import com.jayway.jsonpath.JsonPath

import java.io.File

import net.minidev.json.JSONArray

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This is test activity for auto execution of multi cameras of device
 * There is use case where some lenses capture img automatically and some if you need to capture manually
 * For that we added separate flow.
 */


class AutoMultiCameraTestActivity : SDKContainerActivity() {

    /**
     * Set inside the try block in onCreate before either path can reach initialise, which reads it
     * for the battery check.
     */
    lateinit var appUtils: AppUtils
    private val TAG = "AutoMultiCamAct"

    /**
     * Aggregate built from mResultList once it holds totalCameraId + 1 entries.
     */
    var testResult : Result? = null
    var view_finder : AutoFitTextureView? = null
    /**
     * The only ManagedCamera at any time. openCamera replaces it for each new index. It is
     * released in cameraSavedPhoto, openCamera and onPause.
     */
    var camera0 : ManagedCamera? = null
    /**
     * Created by startTimer. cameraSavedPhoto cancels it without an isInitialized check, because
     * startTimer always runs before a ManagedCamera is built in initialise and openCamera.
     */
    private lateinit var timer : CountDownTimer
    /**
     * LENS_FACING of the camera at currentCameraId. It is the prefix of childResultMap keys: lens
     * facing 1 at index 2 gives "12".
     */
    var lensFacing : Int = 0
    /**
     * Last valid index into cameraIdList, not a count: 4 cameras give 3. Completion checks
     * therefore compare sizes against totalCameraId + 1.
     */
    private var totalCameraId : Int = 0
    /**
     * Position in cameraIdList, not the camera's id string. getTestId receives it as a string, so
     * index 2 maps to 8091.
     */
    private var currentCameraId : Int = 0
    /**
     * True from onPause until onResume or onSuccess. While it is set, the photo and timer
     * callbacks do not move to the next camera.
     */
    private var isPause : Boolean = false
    /**
     * Coroutine from the latest openCamera call, kept so onPause can cancel it during its delays.
     */
    private var openCameraJob : Job? = null
    private var isSettingPopUpOn : Boolean = false
    /**
     * Child results in auto mode, at most one per test id, because the six-argument buildResult
     * drops later results for an id already present.
     */
    var mResultList : ArrayList<Result> = arrayListOf()
    /**
     * Marks each "$lensFacing$currentCameraId" key true once that camera has an outcome.
     * buildPendingResult turns false entries into failures.
     */
    var childResultMap : HashMap<String, Boolean> = HashMap()
    /**
     * Defaults to true; onCreate overwrites it from the test suite through getAutoConfig before
     * any camera opens.
     */
    var autoCapture : Boolean = true

    private var isRepeatedAction : Boolean = false
    /**
     * Manual-mode outcomes keyed by camera index string. A value is either the saved File or a
     * failed Result. Insertion order follows capture order, and a repeated index overwrites its
     * entry without growing the map.
     */
    var captureImageMap = LinkedHashMap<String, Any>()
    /**
     * Sent as "REPEATED_CAMERA_ID" with manual results. Only "NA" is ever assigned here.
     */
    var repeatedCameraId : String = "NA"

    /**
     * Label naming the camera under test, updated whenever a new camera opens.
     */
    private lateinit var text_no_preview_1 : TextView


    /**
     * Left empty so the system back action cannot end the test midway. Leaving goes through the
     * toolbar back handler (backPressed) instead.
     */
    override fun onBackPressed() {
        //Do nothing
    }

    /**
     * Sets up the views, reads the capture mode, then either starts the test or asks for
     * permissions first. Any exception thrown while setting up ends the activity with state 2 and
     * reason 118.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "onCreate",
                ""
            )

        setContentView(R.layout.sdk__execution_activity_auto_multi_camera)

        // Adjust margins/paddings to settle the activity in View
        if(JsonUtil().isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<RelativeLayout>(R.id.sdk_id_layout_auto_multi_camera)) { view, insets ->

                val windowInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                )

                view.setPadding(
                    0,
                    windowInsets.top,
                    0,
                    windowInsets.bottom
                )

                insets
            }
        }


        updateToolBar()

        // Read before any camera opens, since every outcome path below branches on autoCapture.
        autoCapture = getAutoConfig(
            this,
            mTestId
        )
        // Must exist before the isPermissionGranted check below.
        mRequestPermissionHandler =
            SDKPermissionHandler()

        view_finder = findViewById<AutoFitTextureView>(R.id.view_finder)
        text_no_preview_1 = findViewById<TextView>(R.id.textView_camera_id)

        button_warehouse_sdk_close_all.setOnClickListener {

            LoggerSDK.getInstance()
                .log(
                    this,
                    Log.INFO,
                    TAG,
                    "close all click",
                    " "
                )
            closeAll()
        }

        linearLayout_sdk_back_title.setOnClickListener {

            LoggerSDK.getInstance()
                .log(
                    this,
                    Log.INFO,
                    TAG,
                    "back click",
                    " "
                )
            backPressed()
        }


        try {
            appUtils = AppUtils(this)
            // Only the camera permission is required by default. Storage read and write are added
            // when isPlayStorePolicyTargetChangeRequired returns false.
            var permissionList : Array<String> = arrayOf(Manifest.permission.CAMERA)
            if(!BMSPermissionUtils(this).isPlayStorePolicyTargetChangeRequired(this)) {
                permissionList = arrayOf(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)

                LoggerSDK.getInstance()
                    .log(
                        this,
                        Log.INFO,
                        TAG,
                        "onCreate",
                        "isPermissionChangeRequired for appversion < 33"
                    )
            }
            // When permissions are already granted the test starts right away. Otherwise
            // handlePermission reports back through onSuccess or onFailed.
            if(mRequestPermissionHandler.isPermissionGranted(
                    this,
                    permissionList
                )){
                initialise()
            }else{
                isSettingPopUpOn = true
                handlePermission(
                    this,
                    permissionList,
                    this
                )
            }
        }catch (ex : Exception){

            LoggerSDK.getInstance()
                .log(
                    this,
                    Log.INFO,
                    TAG,
                    "onCreate",
                "catch: ${ex.message}"
                )

            // The five-argument buildResult returns this Result at once and finishes the activity.
            buildResult(
                mTestId,
                2,
                118,
                ex,
                null
            )
        }
    }

    /**
     * Permission granted: clears the pause flag so the camera callbacks may advance, then starts
     * the test.
     */
    override fun onSuccess() {
        super.onSuccess()

        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "onSuccess",
                ""
            )
        isSettingPopUpOn = false
        isPause = false
        initialise()
    }

    override fun onFailed() {
        super.onFailed()


        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "onFailed",
                ""
            )
        // Permission denied: ends the whole test with state 2 and reason 107.
        buildResult(
            mTestId,
            2,
            107,
            null,
            null
        )
    }

    /**
     * Opens the first camera after checking the battery. With low battery a dialog is shown
     * instead, and no camera or timer is created.
     */
    private fun initialise(){

        if(appUtils.isBatteryLevelValid()) {
            try {

                LoggerSDK.getInstance()
                    .log(
                        this,
                        Log.INFO,
                        TAG,
                        "initialise",
                        ""
                    )

                val manager =
                    getSystemService(CAMERA_SERVICE) as CameraManager
                LoggerSDK.getInstance().log(
                    this,
                    Log.INFO,
                    TAG,
                    "initialise",
                    "cameraIdList ${manager.cameraIdList.size}"
                )


                // Lens facing must be read before the first ManagedCamera exists, because outcome
                // keys for index 0 use it. A missing value makes !! throw, which the catch below
                // turns into reason 118.
                var characteristics = manager.getCameraCharacteristics(manager.cameraIdList[0])
                lensFacing = characteristics[CameraCharacteristics.LENS_FACING]!!

                // For example, three ids give 2, so indices 0, 1 and 2 are tested.
                totalCameraId = manager.cameraIdList.size - 1


                if (manager.cameraIdList.size < 1) {
                    LoggerSDK.getInstance()
                        .log(
                            this,
                            Log.INFO,
                            TAG,
                            "initialise",
                            "camera list size 0"
                        )
                } else {
                    // Started before the camera is built, so cameraSavedPhoto can cancel the timer
                    // without checking it.
                    startTimer()
                    // Here the label shows the id string of index 0. openCamera shows the index
                    // number instead.
                    text_no_preview_1.text =
                        getString(R.string.sdk__auto_multi_camera_test_execution_message)
                            .plus(manager.cameraIdList[0])
                    // Callbacks from this camera arrive in cameraStatusHandler. view_finder must
                    // already be found, or !! throws into the catch block.
                    camera0 = ManagedCamera(
                        manager.cameraIdList[0],
                        "Camera" + manager.cameraIdList[0] + "}",
                        view_finder!!,
                        cameraStatusHandler,
                        this,
                        mTestId
                    )
                    // Same two-step start that openCamera uses, flagging preview before preparing
                    // it.
                    camera0?.setPreviewing(true)
                    camera0?.prepareToPreview()
                }
            } catch (ex: Exception) {

                LoggerSDK.getInstance()
                    .log(
                        this,
                        Log.INFO,
                        TAG,
                        "initialise",
                        "catch: ${ex.message}"
                    )
                buildResult(
                    mTestId,
                    2,
                    118,
                    ex,
                    null
                )
            }
        } else {
            showBatteryLowDialog()
        }
    }

    /**
     * Property initialised at construction, so it already exists when initialise or openCamera
     * pass it to a ManagedCamera.
     */
    val cameraStatusHandler = object : ManagedCameraStatus {

        //Called when the state of a camera changes
        override  fun cameraStateChanged(
            camera: ManagedCamera,
            state: Int
        ) {

            LoggerSDK.getInstance()
                .log(
                    this@AutoMultiCameraTestActivity,
                    Log.INFO,
                    TAG,
                    "cameraStateChanged ",
                    "state $state"
                )
            when (state) {
                CAMERASTATE_PREVIEW -> {
                    // Handler() binds to the looper of the thread delivering this callback. The
                    // delayed task targets the camera0 field, not the camera argument, so it acts
                    // on whichever camera is current after the 1000 ms.
                    val handler = Handler()
                    handler.postDelayed({
                        camera0?.lockFocus()
                    }, 1000)
                }
                CAMERASTATE_PICTURE_SAVE -> {

                }
            }
        }

        //Called when the count of FPS changes
        override fun cameraFPSchanged(camera: ManagedCamera, fps: Int) {

            if(camera.getCameraState() == CAMERASTATE_IDLE){

            }
        }

        //Called when a camera saves a photo
        override fun cameraSavedPhoto(camera: ManagedCamera, filePath: File) {

            LoggerSDK.getInstance()
                .log(
                    this@AutoMultiCameraTestActivity,
                    Log.INFO,
                    TAG,
                    "cameraSavedPhoto",
                    "cameraId ${camera.getSystemId()} filePath ${filePath.absolutePath}"
                )

            LoggerSDK.getInstance()
                .log(
                    this@AutoMultiCameraTestActivity,
                    Log.INFO,
                    TAG,
                    "cameraSavedPhoto",
                    "currentCameraId $currentCameraId"
                )
            // Releases the current camera before the next one is built. openCamera calls
            // releaseResources again before creating the new camera.
            camera0?.releaseResources()
            timer.cancel()
            Log.d(TAG, "autoCapture "+autoCapture )
            // Auto mode adds a child result with state 1, reason 204 and the file path. The
            // aggregate is returned from buildResult once every camera has one.
            if(autoCapture){
                val testId = getTestId(currentCameraId.toString())
                childResultMap["$lensFacing$currentCameraId"] = true
                val data = HashMap<String, Any>()
                data["File Path"] = filePath.absolutePath
                buildResult(
                    testId,
                    1,
                    204,
                    data,
                    null,
                    false
                )
            }else{
                // Manual mode keeps the File itself. With 3 cameras (totalCameraId 2), the third
                // entry makes the size 3 and returns the whole map.
                captureImageMap[currentCameraId.toString()] = filePath
                if(captureImageMap.size ==(totalCameraId+1)){
                    returnResult(captureImageMap)
                }
            }




            // Only advances while a later index exists. For the last camera, the return happens
            // through buildResult or returnResult instead.
            if (currentCameraId < totalCameraId) {

                  LoggerSDK.getInstance()
                      .log(
                          this@AutoMultiCameraTestActivity,
                          Log.INFO,
                          TAG,
                          "cameraSavedPhoto",
                          "calling open camera"
                      )

                // isPause is set at the start of onPause, so no camera is opened once the activity
                // has paused.
                if(!isPause) {
                    openCamera(true)
                }
            }




        }

        // Records a failure for the current index but neither cancels the timer nor opens the next
        // camera. The timer's onFinish later moves on. Its own failure for the same id is dropped
        // by the de-duplication in buildResult, so the error reason here is what stays.
        override fun cameraError(cameraId: String, msg: Any?) {

            LoggerSDK.getInstance()
                .log(
                    this@AutoMultiCameraTestActivity,
                    Log.INFO,
                    TAG,
                    "cameraError",
                    "msg $msg"
                )

            if(autoCapture) {
                val testId = getTestId(currentCameraId.toString())
                childResultMap["$lensFacing$currentCameraId"] = true
                // An Exception message gives reason 105; any other message, including null, gives
                // 120.
                if (msg is Exception) {
                    buildResult(
                        testId,
                        0,
                        105,
                        null,
                        null,
                        false
                    )
                } else {
                    buildResult(
                        testId,
                        0,
                        120,
                        null,
                        null,
                        false
                    )
                }
            }else{

                Log.d(TAG, "cameraError ${captureImageMap.size}")
                // In manual mode a camera error stores a failed Result with reason 108 under the
                // index. When onFinish later writes the same key, the map size does not change.
                val result = Result()
                result.setTestId(getTestId(currentCameraId.toString()))
                result.setTestResult(0)
                result.setReasonCode(108)
                result.setData(null)
                captureImageMap[currentCameraId.toString()] = result
                if(captureImageMap.size == totalCameraId+1){
                    returnResult(captureImageMap)
                }
            }
        }
    }

    /*

          Purpose: Method to get testId, Please beware in case of adding new Camera this method will also get update
          Param: Camera Id
          Return: TestId

      */
    fun getTestId(
        id: String
    ) : Int {

        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "getTestId",
                "id $id"
            )
        // Maps camera index strings "0" to "7" onto ids 8089 to 8096. Any other string, such as
        // "8", yields 0.
        return when (id) {
            "0" -> {
                8089
            }
            "1" -> {
                8090
            }
            "2" -> {
                8091
            }
            "3" -> {
                8092
            }
            "4" -> {
                8093
            }
            "5" -> {
                8094
            }
            "6" -> {
                8095
            }
            "7" -> {
                8096
            }

            else -> {
                0
            }

        }
    }
    /**
     * Moves to the next camera, or reopens the current one when isIncrementCount is false, as
     * onResume does. It releases the old camera off the main thread and waits 1 s, then builds and
     * previews the camera at currentCameraId. The delays are where onPause's cancel of
     * openCameraJob takes effect.
     */
    fun openCamera(isIncrementCount: Boolean){

        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "openCamera",
                ""
            )
        var manager = getSystemService(CAMERA_SERVICE) as CameraManager

        openCameraJob = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO){
                camera0?.releaseResources()
            }
            delay(1000)
            withContext(Dispatchers.Main) {

                Log.d("POC", "total cameraId $totalCameraId")
                // Callers pass true only when currentCameraId < totalCameraId, so the new index
                // stays in range. With 3 cameras, index 1 becomes 2 and no further.
                if(isIncrementCount) {
                    currentCameraId = currentCameraId + 1
                }
                // Lens facing is refreshed before the camera is built, so outcome keys for this
                // index carry the right prefix.
                var characteristics = manager.getCameraCharacteristics(manager.cameraIdList[currentCameraId])
                lensFacing = characteristics[CameraCharacteristics.LENS_FACING]!!

                if (currentCameraId <= totalCameraId) {
                    text_no_preview_1.text =
                        getString(R.string.sdk__auto_multi_camera_test_execution_message)
                            .plus(currentCameraId)

                    Log.d(
                        "POC",
                        "call camera currentCameraId ${manager.cameraIdList[currentCameraId]}"
                    )
                    camera0 = ManagedCamera(
                        manager.cameraIdList[currentCameraId],
                        "Camera" + manager.cameraIdList[currentCameraId] + "}",
                        view_finder!!,
                        cameraStatusHandler,
                        this@AutoMultiCameraTestActivity,
                        mTestId
                    )
                    // Waits 500 ms between building the camera and starting its preview.
                    delay(500)
                    camera0?.setPreviewing(true)
                    camera0?.prepareToPreview()

                    // A fresh timer for this camera. The previous one was already cancelled or
                    // finished by the time openCamera runs.
                    startTimer()
                } else {
                    if (currentCameraId > totalCameraId) {

                        Log.d(TAG, "call finish")

                        finish()
                    }
                }
            }
        }
    }
    /**
     * Ends the whole test with one Result for the activity's own test id. It is used for setup,
     * permission, battery and exception outcomes, all with state 2.
     */
    private fun buildResult(
        testId : Int,
        testState : Int,
        reasonCode: Int,
        exception : Exception?,
        data: Any?
    ){

        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "buildResult",
                ""
            )
        val result = Result()
        result.setTestId(testId)
        result.setTestResult(testState)
        result.setReasonCode(reasonCode)
        result.setException(exception)
        result.setData(data)
        returnResult(
            result,
            false,
            false
        )

        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "buildResult",
                " result ${result.toJSON()}"
            )
    }
    /**
     * Adds a child result for one camera and, in auto mode, returns the aggregate when all cameras
     * are covered. reasonCode is cast to Int, so a non-Int value would throw. Null data or
     * exception are simply left unset.
     */
    fun buildResult(
        testId : Int,
        testState : Int,
        reasonCode: Any?,
        data: Any?,
        exception : Exception?,
        b: Boolean
    ){
        val result = Result()
        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "buildResultChild ",
                "testState $testState"
            )
        result.setTestId(testId)
        result.setTestResult(testState)

        if(reasonCode != null)
            result.setReasonCode(reasonCode as Int)
        if(data != null)
            result.setData(data)
        if(exception != null)
            result.setException(exception)

        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "buildResultChild ",
                result.toJSON().toString()
            )
        Log.d(
            TAG,
            " mResultList ${mResultList.size}"
        )


        // The first result for a test id wins. If cameraError already recorded index 1, the
        // timeout failure that follows for id 8090 is dropped.
        val existingResult = mResultList.firstOrNull { it.getTestId() == testId }
        if(existingResult==null) {
            mResultList.add(result)
        }


        if(autoCapture){


            // With 2 cameras (totalCameraId 1), a photo from index 0 makes the size 1. A timeout
            // on index 1 makes it 2, which equals totalCameraId + 1, so the list is wrapped by
            // ResultBuilder and returned.
            if(mResultList.size == (totalCameraId +1)){
                testResult = ResultBuilder().getResult(
                    10001,
                    0,
                    mResultList,
                    null,
                    8022
                )

                try {
                    returnResult(
                        testResult!!,
                        false,
                        false
                    )
                }catch (e : Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Low-battery exit. The dialog cannot be dismissed by touching outside it, and OK ends the
     * test with state 2 and reason 109.
     */
    fun showBatteryLowDialog(){
        val alertDialog = AlertDialog.Builder(
            this,
            R.style.AlertDialogStyle
        )

        alertDialog.setCancelable(
            false
        )
        alertDialog.setTitle(
            R.string.sdk__auto_front_back_camera_alert_title_low_battery
        )
        alertDialog.setMessage(
            R.string.sdk__auto_front_back_camera_test_alert_message_low_battery
        )
        alertDialog.setPositiveButton(
            getString(
                R.string.sdk__generic_ok
            )
        ){ di, _ ->
            di.dismiss()
            buildResult(
                mTestId,
                2,
                109,
                null,
                null
            )
        }

        val alert = alertDialog.create()
        alert.show()
        // Colours are applied after show(), because AlertDialog creates its buttons only when the
        // dialog is shown.
        val sdkColorConfig = SDKColorConfig(this)
        sdkColorConfig.applyColorToAlertButtons(alert)
    }

    /**
     * Starts the per-camera wait: 10 s on Android 10 and earlier, 5 s on later versions. It ticks
     * each second for logging only. Each call replaces timer, so only the newest timer can be
     * cancelled.
     */
    fun startTimer(){
        val max : Long = if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) 10 else 5
        timer = object : CountDownTimer(
            max * 1000,
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {

                LoggerSDK.getInstance().log(applicationContext, Log.INFO, TAG,
                "onTick", "${mResultList.size}")
            }

            // Runs when the current camera produced no photo in time. It records a timeout (reason
            // 108) unless all results are already in, then moves to the next camera if one remains
            // and the activity is not paused.
            override fun onFinish() {


                LoggerSDK.getInstance()
                    .log(
                        applicationContext,
                        Log.INFO,
                        TAG,
                        "onFinish",
                        ""
                    )
                if(mResultList.size == (totalCameraId+1)){
                    testResult =  ResultBuilder()
                        .getResult(
                            10001,
                            0,
                            mResultList,
                            null,
                            8022
                        )
                }
                else {
                    // In auto mode, when index 2 of 3 cameras times out, the failure becomes the
                    // third list entry, and buildResult returns the aggregate.
                    if (this@AutoMultiCameraTestActivity.autoCapture) {
                        // The current camera did not deliver a photo before the timer ran out
                        val testId = getTestId(currentCameraId.toString())
                        childResultMap["$lensFacing$currentCameraId"] = true
                        buildResult(
                            testId,
                            0,
                            108,
                            null,
                            null,
                            false
                        )
                    } else {

                        Log.d(TAG, "onFinish image map size ${captureImageMap.size}")
                        val result = Result()
                        result.setTestId(getTestId(currentCameraId.toString()))
                        result.setTestResult(0)
                        result.setReasonCode(108)
                        result.setData(null)
                        captureImageMap[currentCameraId.toString()] = result
                        if(captureImageMap.size == totalCameraId+1){
                            returnResult(captureImageMap)
                        }
                    }
                }
                // Timeouts keep the sequence moving even when a camera never calls back, since
                // cameraError does not advance by itself.
                if(currentCameraId < totalCameraId) {

                    LoggerSDK.getInstance().log(
                        this@AutoMultiCameraTestActivity,
                        Log.INFO,
                        TAG,
                        "onFinish",
                        "calling open camera"
                    )

                    if(!isPause) {
                        openCamera(true)
                    }
                }
            }
        }.start()

    }
    /**
     * Builds a failure with reason 108 for each childResultMap entry still false.
     */
    fun buildPendingResult(){


        LoggerSDK.getInstance()
            .log(
                applicationContext,
                Log.INFO,
                TAG,
                "buildPendingResult",
                ""
            )
        for (obj in childResultMap) {
            val key = obj.key
            val value = obj.value

            LoggerSDK.getInstance()
                .log(
                    applicationContext,
                    Log.INFO,
                    TAG,
                    "buildPendingResult",
                    "key $key value $value"
                )
            if (!value) {
                buildResult(
                    getTestId(key),
                    0,
                    108,
                    null,
                    null,
                    false
                )
            }

        }
    }

    /**
     * Sends one Result back as "AUTO" and finishes. The timer is cancelled first so its onFinish
     * cannot record a late timeout. If the activity is embedded, the result is set on parent
     * instead.
     */
    private fun returnResult(
        result : Result,
        isFatalDialogShown : Boolean,
        fatalResponse : Boolean
    ){


        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "returnResult",
                ""
            )
        if (::timer.isInitialized) timer.cancel()
        val returnIntent = Intent()
        returnIntent.putExtra(
            "execution_output",
            result
        )
        returnIntent.putExtra("RESULT_DONE", "AUTO")
        returnIntent.putExtra(
            "FATAL_DIALOG_SHOWN",
            isFatalDialogShown
        )
        returnIntent.putExtra(
            "FATAL_DIALOG_RESPONSE",
            fatalResponse
        )
        if (parent == null) {
            setResult(
                RESULT_OK,
                returnIntent
            )
        } else {
            parent.setResult(
                RESULT_OK,
                returnIntent
            )
        }
        finish()
    }

    /**
     * Sends the manual-mode map back as "MANUAL", together with repeatedCameraId. It also cancels
     * the timer before finishing.
     */
    fun returnResult(
        map : HashMap<String, Any>
    ){

        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "returnResult map",
                "map ${map.size}"
            )
        if (::timer.isInitialized) timer.cancel()
        val returnIntent = Intent()
        returnIntent.putExtra(
            "REPEATED_CAMERA_ID",
            repeatedCameraId
        )
        returnIntent.putExtra("RESULT_DONE", "MANUAL")
        returnIntent.putExtra(
            "IMAGE_DATA",
            map
        )
        if (parent == null) {
            setResult(
                RESULT_OK,
                returnIntent
            )
        } else {
            parent.setResult(
                RESULT_OK,
                returnIntent
            )
        }
        finish()
    }

    /**
     * Reads this test's auto-capture flag from the suite JSON. "NA" from getTestSuite means there
     * is no suite, and the current value is kept.
     */
    fun getAutoConfig(
        context : Context,
        test_id: Int
    ): Boolean {
        val suite = JsonUtil().getTestSuite(
            context
        )
        if (suite != "NA") {
            val jsonData = JsonPath.using(
                Configuration.defaultConfiguration()
            ).parse(
                suite
            )

            try {
                val autoCapture = jsonData.read<Any>(
                    SDKTestConfigConstant().getAutoCapturePath(test_id)
                )
                // Only an array result is used, its first element taken as a Boolean, so [false]
                // turns auto-capture off. An empty array, a non-Boolean element or a missing path
                // throws into the catch, leaving the value unchanged. A plain non-array value is
                // ignored.
                if (autoCapture is JSONArray) {
                    val autoCapObj = autoCapture[0]
                    // Also assigns the field as a side effect, so the return value and autoCapture
                    // always agree.
                    this.autoCapture = (autoCapObj as Boolean)
                }
            } catch (e: Exception) {
                // Keep the current setting when the suite has no usable value
            }
        }
        return autoCapture
    }

    /**
     * Stops the sequence. isPause is set before anything else so the camera callbacks do not open
     * another camera, and the pending openCamera coroutine is cancelled.
     */
    override fun onPause() {
        super.onPause()
        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "onPause",
                "map ${captureImageMap.size} mResultList ${mResultList.size}"
            )
        isPause = true
        openCameraJob?.cancel()
        // GlobalScope is not tied to the activity, so the release still runs after the activity
        // pauses.
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                LoggerSDK.getInstance()
                    .log(
                        this@AutoMultiCameraTestActivity,
                        Log.INFO,
                        TAG,
                        "onPause",
                        ""
                    )
                camera0?.releaseResources()
            }
        }

        // Stops onFinish from recording a timeout while the activity is not visible.
        if (::timer.isInitialized) timer.cancel()
    }


    /**
     * User-initiated exit. It detaches the QCBCommunicator listener and returns RESULT_CANCELED
     * with "BACK", without any camera results.
     */
    override fun backPressed() {
        if (::timer.isInitialized) timer.cancel()
        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "backPressed",
                ""
            )
        QCBCommunicator.getInstance().deInitListener()
        val returnIntent = Intent()
        returnIntent.putExtra(
            "USER_ACTION",
            "BACK"
        )
        if (parent == null) {
            setResult(
                RESULT_CANCELED,
                returnIntent
            )
        } else {
            parent.setResult(
                RESULT_CANCELED,
                returnIntent
            )
        }
        finish()
    }

    /**
     * Returns RESULT_CANCELED with "CLOSE_ALL" and whatever child results were collected so far,
     * wrapped under the activity's own test id.
     */
    override fun closeAll() {
        QCBCommunicator.getInstance().deInitListener()
        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "closeAll",
                ""
            )
        if (::timer.isInitialized) timer.cancel()
        val result = ResultBuilder().getResult(
            10001,
            10001,
            mResultList,
            null,
            mTestId
        )
        val returnIntent = Intent()
        returnIntent.putExtra("USER_ACTION", "CLOSE_ALL")
        returnIntent.putExtra("DATA", result)
        if (parent == null) {
            setResult(RESULT_CANCELED, returnIntent)
        } else {
            parent.setResult(RESULT_CANCELED, returnIntent)
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        LoggerSDK.getInstance()
            .log(
                this,
                Log.INFO,
                TAG,
                "onResume",
                ""
            )
        // Only after a pause: reopens the camera at the same index and starts a new timer. On the
        // first resume isPause is false, and initialise opens the first camera instead.
        if(isPause){
            isPause = false
            openCamera(false)

        }
    }

    fun initialiseChildResultMapping(){

    }



}
