/*
 * Runs a paired camera video check by placing two FragmentAutoFrontBackVideo instances side by
 * side, one per camera id, and collecting their outcomes in the shared SharedData list. Setup runs
 * in onCreate when permissions are already granted, or in onSuccess otherwise, and only if the
 * battery check passes. Setup exceptions, permission failure and the low-battery path all feed
 * buildResult. That method adds either one Result or, for test id 8019, a pair for 8007 and 8008;
 * once the list holds two entries, buildPairResult merges them and either finishes with RESULT_OK
 * or first asks through a fatal-test dialog. closeAll fills in whichever of 8007 and 8008 is
 * missing and finishes with RESULT_CANCELED.
 */
package com.pelritix.testlogic.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.common.SDKColorConfig
import com.pelritix.common.SDKPermissionHandler
import com.pelritix.communicator.QCBCommunicator
import com.pelritix.communicator.Result
import com.pelritix.fragment.FragmentAutoFrontBackVideo
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.testlogic.dualvideo.CameraInfo
import com.pelritix.testlogic.dualvideo.CameraInfoExt
import com.pelritix.testlogic.dualvideo.CameraReqType
import com.pelritix.testlogic.dualvideo.SIZE_VGA
import com.pelritix.testlogic.dualvideo.SharedData
import com.pelritix.ui.SDKContainerActivity
import com.pelritix.util.AppUtils
import com.pelritix.util.BMSPermissionUtils

class AutoFrontBackVideoTestActivity : SDKContainerActivity() {
    private val TAG = "AutoFrontBackVideoAct"

    /**
     * Refers to the SharedData object and is assigned in onCreate, so buildResult and closeAll
     * throw if they run before onCreate has assigned it.
     */
    lateinit var sharedData: SharedData

    /**
     * Created at the start of onCreate's try block and dereferenced with !! for the battery check
     * in both onCreate and onSuccess.
     */
    var appUtils: AppUtils? = null

    companion object {
        const val CAMERA_INFO_OBJ: String = "data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sdk__execution_activity_auto_front_back_video)

        // When edge-to-edge is supported, the window draws behind the system bars, so the root
        // layout is padded by the bars' top and bottom insets to keep content clear of them; left
        // and right padding stay at zero.
        if (com.pelritix.providers.JsonUtil().isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val layout = findViewById<LinearLayoutCompat>(R.id.sdk_id_layout_front_back_video)
            ViewCompat.setOnApplyWindowInsetsListener(layout) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(0, systemBars.top, 0, systemBars.bottom)
                insets
            }
        }

        updateToolBar()
        mRequestPermissionHandler = SDKPermissionHandler()
        // SharedData is a single shared object, so its list is cleared here to drop entries left
        // from an earlier run before any new result is added.
        sharedData = SharedData
        SharedData.clearList()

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
            // Camera and audio permissions are always requested; the two storage permissions are
            // added only when the policy check reports that no target change is required.
            var cameraPermissionList =
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            val isPermissionChangeRequired =
                BMSPermissionUtils(this).isPlayStorePolicyTargetChangeRequired(this)
            if (!isPermissionChangeRequired) {
                cameraPermissionList = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
                )
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "isPermissionChangeRequired for appversion < 33")
            }

            // ask for permission

            if (mRequestPermissionHandler.isPermissionGranted(this, cameraPermissionList)) {
                if (appUtils!!.isBatteryLevelValid) {
                    // Both fragments share one CameraInfo that requests the minimum size, at
                    // SIZE_VGA dimensions and 30 fps.
                    val cameraInfo = CameraInfo(
                        CameraReqType.REQ_MIN_SIZE,
                        "Min available size, 30 fps (" + SIZE_VGA.long + "x" + SIZE_VGA.short + ")",
                        "0",
                        Size(SIZE_VGA.long, SIZE_VGA.short),
                        30
                    )

                    // On recreation the fragment manager restores the fragments it already holds,
                    // so they are only added on first creation rather than built a second time.
                    if (savedInstanceState == null) {
                        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager

                        val fm1 = supportFragmentManager
                        val ft1 = fm1.beginTransaction()
                        val fm2 = supportFragmentManager
                        val ft2 = fm2.beginTransaction()
                        // Container 1 gets the camera at index 1 of cameraIdList and container 2
                        // gets the one at index 0. With fewer than two ids the index access
                        // throws, and the catch below records a result with reason 118. Both
                        // transactions use the same fragment manager and commit separately.
                        ft1.replace(
                            R.id.fragment_container1,
                            newInstance(cameraManager.cameraIdList[1], cameraInfo)
                        ).commit()
                        ft2.replace(
                            R.id.fragment_container2,
                            newInstance(cameraManager.cameraIdList[0], cameraInfo)
                        ).commit()
                    }
                } else {
                    showBatteryLowDialog()
                }
            } else {
                handlePermission(this, cameraPermissionList, this)
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "catch: " + e.message)
            // Any exception during setup becomes a result for mTestId with value 2 and reason 118,
            // which can complete the pair in buildResult.
            buildResult(mTestId, 2, 118, e, null)
        }
    }

    /**
     * Wraps the camera id and request in a CameraInfoExt parcelable under camera_obj_extra, so the
     * fragment receives both as its arguments.
     */
    fun newInstance(cameraId: String?, cameraInfo: CameraInfo?): FragmentAutoFrontBackVideo {
        val fragment = FragmentAutoFrontBackVideo()
        val args = Bundle()
        args.putParcelable(
            "camera_obj_extra",
            CameraInfoExt(cameraId, cameraInfo)
        )
        fragment.setArguments(args)
        return fragment
    }

    /**
     * Appends a Result to SharedData and merges the list once it holds exactly two entries. For
     * testId 8019 it writes the same outcome twice, as 8008 and 8007, so an empty list reaches two
     * at once; for example, a low battery under 8019 adds both entries and triggers
     * buildPairResult immediately. Any other id adds a single Result, and the pair completes only
     * when a second entry arrives.
     */
    private fun buildResult(testId: Int, result: Int, reasonCode: Int, exception: Exception?, data: Any?) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", "")
        if (testId == 8019) {
            val result1 = Result()
            result1.testId = 8008
            result1.testResult = result
            result1.reasonCode = reasonCode
            result1.data = data
            result1.exception = exception

            val result2 = Result()
            result2.testId = 8007
            result2.testResult = result
            result2.reasonCode = reasonCode
            result2.data = data
            result2.exception = exception

            sharedData.addItem(result1)
            sharedData.addItem(result2)
        } else {
            val returnResult = Result()
            returnResult.testId = testId
            returnResult.testResult = result
            returnResult.reasonCode = reasonCode
            returnResult.exception = exception
            returnResult.data = data
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", " result " + returnResult.toJSON())
            sharedData.addItem(returnResult)
        }
        if (sharedData.list.size == 2) {
            buildPairResult()
        }
    }

    /**
     * Merges both list entries into one Result for mTestId through ResultBuilder. If the merged
     * testResult is 0, the test is marked fatal and the execution mode is 1, 5 or 6, the user is
     * asked whether to continue before the activity finishes. In every other case the result is
     * returned directly, with both dialog flags false.
     */
    private fun buildPairResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", "")
        val resultBuilder = ResultBuilder()
        val pairedResult = resultBuilder.getResult(
            10001,
            10001,
            sharedData.list,
            null,
            mTestId
        )

        if (pairedResult.testResult == 0 && JsonUtil().isFatalTest(
                this,
                mTestId
            ) && (JsonUtil().getExecutionMode(
                this
            ) == 1 || JsonUtil().getExecutionMode(this) == 5 || JsonUtil().getExecutionMode(
                this
            ) == 6)
        ) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", "show fatal pop up")
            showParentFatalTestContinueDialog(pairedResult)
        } else {
            try {
                returnResult(pairedResult, false, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Repeats onCreate's fragment setup, including the battery check and the index 1 and index 0
     * camera placement, but without the savedInstanceState guard; an exception here also records
     * reason 118.
     */
    override fun onSuccess() {
        super.onSuccess()
        val cameraInfo = CameraInfo(
            CameraReqType.REQ_MIN_SIZE,
            "Min available size, 30 fps (" + SIZE_VGA.long + "x" + SIZE_VGA.short + ")",
            "0",
            Size(SIZE_VGA.long, SIZE_VGA.short),
            30
        )
        val mCameraManager = getSystemService(CAMERA_SERVICE) as CameraManager

        try {
        if (appUtils!!.isBatteryLevelValid) {
            val fm1 = supportFragmentManager
            val ft1 = fm1.beginTransaction()
            val fm2 = supportFragmentManager
            val ft2 = fm2.beginTransaction()
            ft1.replace(
                R.id.fragment_container1,
                this.newInstance(
                    mCameraManager.cameraIdList[1],
                    cameraInfo
                )
            ).commit()
            ft2.replace(
                R.id.fragment_container2,
                this.newInstance(mCameraManager.cameraIdList[0], cameraInfo)
            ).commit()
        } else {
            showBatteryLowDialog()
        }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSuccess", "catch: " + e.message)
            buildResult(mTestId, 2, 118, e, null)
        }
    }

    /**
     * Records a result for mTestId with value 2 and reason 107, following the same merge rules as
     * every other buildResult call.
     */
    override fun onFailed() {
        super.onFailed()
        buildResult(mTestId, 2, 107, null, null)
    }

    /**
     * Finishes with RESULT_CANCELED after making sure the list holds entries for both 8007 and
     * 8008. An empty list gets a 10004/117 result for each id. Otherwise the first entry's testId
     * decides which one is added; for example, a stored 8008 leads to adding 8007. The list is
     * then merged as in buildPairResult and returned under DATA, with USER_ACTION set to
     * CLOSE_ALL.
     */
    override fun closeAll() {
        QCBCommunicator.getInstance().deInitListener()
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "")
        val resultBuilder = ResultBuilder()
        if (sharedData.list.isEmpty()) {
            val result9 = resultBuilder.getResult(
                10004,
                117,
                null,
                null,
                8007
            )
            sharedData.addItem(result9)

            val result10 = resultBuilder.getResult(
                10004,
                117,
                null,
                null,
                8008
            )
            sharedData.addItem(result10)
        } else {
            if ((sharedData.list[0] as Result).testId == 8007) {
                val result10 = resultBuilder.getResult(
                    10004,
                    117,
                    null,
                    null,
                    8008
                )
                sharedData.addItem(result10)
            } else {
                val result9 = resultBuilder.getResult(
                    10004,
                    117,
                    null,
                    null,
                    8007
                )
                sharedData.addItem(result9)
            }
        }
        val pairedResult = resultBuilder.getResult(
            10001,
            10001,
            sharedData.list,
            null,
            mTestId
        )
        val intent = Intent()
        intent.putExtra("USER_ACTION", "CLOSE_ALL")
        intent.putExtra("DATA", pairedResult)
        // When this activity is hosted as a child, the result is set on its parent instead; every
        // exit path in this class applies the same rule.
        if (parent == null) {
            this.setResult(RESULT_CANCELED, intent)
        } else {
            parent.setResult(RESULT_CANCELED, intent)
        }
        finish()
    }

    /**
     * Leaves without any result payload: only USER_ACTION BACK is set, and the result code is
     * RESULT_CANCELED.
     */
    override fun backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "")
        QCBCommunicator.getInstance().deInitListener()
        val intent = Intent()
        intent.putExtra("USER_ACTION", "BACK")
        if (parent == null) {
            setResult(RESULT_CANCELED, intent)
        } else {
            parent.setResult(RESULT_CANCELED, intent)
        }
        finish()
    }

    /**
     * The system back action is swallowed, so the user can leave only through the toolbar back and
     * close-all handlers set in onCreate or through the dialogs.
     */
    override fun onBackPressed() {
        // do nothing
    }

    /**
     * Sends the merged Result under execution_output together with the two fatal-dialog flags,
     * then finishes with RESULT_OK.
     */
    private fun returnResult(returnResult: Result, fatalDialogShown: Boolean, isFatalConfirmed: Boolean) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult", "")
        val returnIntent = Intent()
        returnIntent.putExtra("execution_output", returnResult)
        returnIntent.putExtra("FATAL_DIALOG_SHOWN", fatalDialogShown)
        returnIntent.putExtra("FATAL_DIALOG_RESPONSE", isFatalConfirmed)
        if (parent == null) {
            setResult(RESULT_OK, returnIntent)
        } else {
            parent.setResult(RESULT_OK, returnIntent)
        }
        finish()
    }

    /**
     * Shows a non-cancelable prompt for a merged result whose testResult is 0. Both buttons finish
     * with RESULT_OK and FATAL_DIALOG_SHOWN true, and differ only in FATAL_DIALOG_RESPONSE and the
     * isEarlyExit flag.
     */
    fun showParentFatalTestContinueDialog(confirmResult: Result) {
        QCBCommunicator.getInstance().deInitListener()
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "")

        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title))
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue))
        builder.setPositiveButton(getString(R.string.sdk__generic_yes)) { dialog, which ->
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "Yes pressed")

            val additionalData: MutableMap<String, Any>
            // Existing data is used as a HashMap and gains isEarlyExit set to true; when data is
            // null a new map is created, so the returned result always carries the flag.
            if (confirmResult.data != null) {
                additionalData = confirmResult.data as HashMap<String, Any>
                additionalData["isEarlyExit"] = true
                confirmResult.data = null
            } else {
                additionalData = HashMap<String, Any>()
                additionalData["isEarlyExit"] = true
            }
            confirmResult.data = additionalData

            val returnIntent = Intent()
            returnIntent.putExtra("execution_output", confirmResult)
            returnIntent.putExtra("FATAL_DIALOG_SHOWN", true)
            returnIntent.putExtra("FATAL_DIALOG_RESPONSE", true)
            if (parent == null) {
                setResult(RESULT_OK, returnIntent)
            } else {
                parent.setResult(RESULT_OK, returnIntent)
            }
            finish()
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_no)) { dialog, which ->
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "No pressed")

            val additionalData: MutableMap<String, Any>
            // Mirrors the Yes branch, except that isEarlyExit and FATAL_DIALOG_RESPONSE are both
            // false.
            if (confirmResult.data != null) {
                additionalData = confirmResult.data as HashMap<String, Any>
                additionalData["isEarlyExit"] = false
                confirmResult.data = null
            } else {
                additionalData = HashMap<String, Any>()
                additionalData["isEarlyExit"] = false
            }
            confirmResult.data = additionalData

            val returnIntent = Intent()
            returnIntent.putExtra("execution_output", confirmResult)
            returnIntent.putExtra("FATAL_DIALOG_SHOWN", true)
            returnIntent.putExtra("FATAL_DIALOG_RESPONSE", false)
            if (parent == null) {
                setResult(RESULT_OK, returnIntent)
            } else {
                parent.setResult(RESULT_OK, returnIntent)
            }
            finish()
        }
        builder.show()
    }

    /**
     * The dialog is non-cancelable, so OK is the only way out. OK records a result with value 2
     * and reason 109, which then follows buildResult's merge rules.
     */
    fun showBatteryLowDialog() {
        val builder =
            AlertDialog.Builder(
                this,
                R.style.AlertDialogStyle
            )
        builder.setCancelable(false)
        builder.setTitle(R.string.sdk__auto_front_back_video_alert_title_low_battery)
        builder.setMessage(R.string.sdk__auto_front_back_video_test_alert_message_low_battery)
        builder.setPositiveButton(
            getString(R.string.sdk__generic_ok)
        ) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            buildResult(mTestId, 2, 109, null, null)
        }

        val dialog = builder.create()
        dialog.show()
        // Colors are applied only after show(), because an AlertDialog creates its buttons when it
        // is shown.
        SDKColorConfig(this)
            .applyColorToAlertButtons(dialog)
    }
}
