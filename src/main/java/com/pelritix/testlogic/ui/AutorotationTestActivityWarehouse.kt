/*
 * Runs an auto-rotation check inside an SDK container screen and reports a single outcome to the
 * caller as an activity result. On creation it turns the system accelerometer-rotation setting on.
 * When it lacks write-settings access, it asks the user to grant it, and onResume retries after
 * the user comes back from the settings screen. Landscape and portrait configuration changes are
 * recorded, and once both are seen a result is built. The fail button, the skip text and the
 * settings dialogs can end the test earlier, and buildTestResult lets only its first call through
 * before returnResult finishes the activity.
 */
package com.pelritix.testlogic.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.communicator.QCBCommunicator
import com.pelritix.communicator.Result
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.ui.SDKContainerActivity

import java.util.HashMap

class AutorotationTestActivityWarehouse:SDKContainerActivity(), View.OnClickListener {
    private val TAG = "AutoRotActWH"
    private var isPause: Boolean = false
    /**
     * Extra key under which closeAll puts CLOSE_ALL in its cancelled result.
     */
    private val USER_ACTION = "USER_ACTION"
    /**
     * Starts true and is assigned from Settings.System.canWrite only in onCreate when rotation was
     * off and near the end of each onResume.
     */
    private var settingsCanWrite: Boolean = true
    /**
     * Only 0 and 2 are used: buildTestResult sets 2 on its first run and skips every later call,
     * so the first reported outcome is the one returned.
     */
    private var isTestStarted = 0
    val jsonUtil = JsonUtil()
    /**
     * Set before the write-settings screen is opened so that onResume knows to re-check the
     * setting on return.
     */
    private var isUserNavigateToSetting: Boolean = false
    /**
     * Request code used by openAndroidPermissionsMenu.
     */
    private val ROTATION_REQUEST_ID = 1001
    /**
     * This flag and landscapeMode are set only by checkOrientation; onConfigurationChanged reports
     * once both are true.
     */
    private var portraitMode = false
    private var landscapeMode = false
    /**
     * One-shot guard: the first executeTest call sets it, and later calls skip their body.
     */
    private var checkAutoOrientation = false
    /**
     * The user's rotation setting as read before this activity writes to it; startTest records a
     * setting change only when this is false.
     */
    private var autoRotationWasOn = false
    val CODE_WRITE_SETTINGS_PERMISSION = 600
    private var textView_sdk_test_title: TextView? = null
    private var textView_sdk_test_instruction: TextView? = null
    private var textView_execution_second_info: TextView? = null
    var animationView :LottieAnimationView?=null
    private var button_fail: Button?=null
    var textView_skip: TextView?=null
    private var textView_replay_sound: TextView?=null






    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.sdk__execution_activity_set_two_boh)
            // Draws behind the system bars and pads the root layout by their insets; for a 24 px
            // status bar and a 48 px navigation bar, the padding is top 24, bottom 48, sides 0.
            if (JsonUtil().isEdgeToEdgeSupported(this)) {
                WindowCompat.setDecorFitsSystemWindows(window, false)
                ViewCompat.setOnApplyWindowInsetsListener(findViewById<ConstraintLayout>(R.id.sdk_layout_id_execution_set_two)) { v, insets ->
                    val systemBars: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.setPadding(0, systemBars.top, 0, systemBars.bottom)
                    // The insets are returned unconsumed, so child views still receive them.
                    insets
                }
            }
            updateToolBar()
            // Registers with the QCBCommunicator singleton only when isQCBRunning() holds;
            // closeAll and returnResult call deInitListener on the same singleton.
            if (isQCBRunning()) {
                QCBCommunicator.getInstance().setListener(this)
            }
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "")
            button_warehouse_sdk_close_all.setOnClickListener() {
                closeAll()
            }

            // setUpUI dereferences the title and instruction views with !!, so they must be looked
            // up before it runs; a missing view throws inside setUpUI's own catch.
            animationView = findViewById(R.id.animationView)
            textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title)
            textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction)
            textView_execution_second_info = findViewById(R.id.textView_replay_sound)
            button_fail = findViewById(R.id.button_warehouse_result_sdk_fail)
            textView_skip = findViewById(R.id.textView_sdk_skip)
            button_fail?.setOnClickListener(this)
            textView_skip?.setOnClickListener(this)
            setUpUI()

            // Read before any write, so it reflects the setting the user had.
            autoRotationWasOn = checkAutoOrientationEnabled()
            // When rotation is already on, onCreate does nothing more here and the test starts
            // from onResume.
            if (!checkAutoOrientationEnabled()) {
                settingsCanWrite = Settings.System.canWrite(this)
                // Attempts the write even without permission; any exception from it is caught and
                // logged inside setAutoOrientationEnabled.
                setAutoOrientationEnabled(this, true)
                // The dialog appears only when write access is missing and the setting is still
                // off after the attempt.
                if (!settingsCanWrite && !checkAutoOrientationEnabled()) {
                    AlertDialog.Builder(this,R.style.AlertDialogStyle)
                        .setCancelable(false)
                        .setTitle(R.string.sdk__auto_rotation_test_alert_title_allow_system_settings)
                        .setMessage(R.string.sdk__auto_rotation_test_alert_message_allow_system_settings)
                        .setNegativeButton(
                            getString(R.string.sdk__generic_cancel)
                        ) { dialog, _ ->
                            dialog.dismiss()
                             // Cancelling reports the same code pair as the fail button.
                             buildTestResult(10002, 106, null, null)
                        }
                        .setPositiveButton(
                            getString(R.string.sdk__generic_ok)
                        ) { dialog, _ ->
                            dialog.dismiss()
                            // If access was granted while the dialog was open, tapping OK only
                            // closes the dialog.
                            if (!Settings.System.canWrite(applicationContext)) {
                                isUserNavigateToSetting = true
                                // The return from this screen is handled in onResume through
                                // isUserNavigateToSetting.
                                startActivityForResult(
                                    Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.parse("package:" + this.packageName)
                                    ), 200
                                )
                            }
                        }.show()
                }else{
                    // Reached when write access exists or rotation came on; executeTest then
                    // starts the test once.
                    setAutoOrientationEnabled(this, true)
                    executeTest()

                }



            }
        } catch (exception: Exception) {
            LoggerSDK.getInstance().log(
                this,
                Log.INFO,
                TAG,
                "onCreate",
                "excp " + exception.message
            )
        }
    }

    /**
     * Reports RESULT_CANCELED with USER_ACTION set to CLOSE_ALL. parent is non-null only when this
     * activity is embedded as a child, and in that case the parent receives the result.
     */
    override fun closeAll() {
        QCBCommunicator.getInstance().deInitListener()
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "")
        val confirmResult = Intent()
        confirmResult.putExtra(USER_ACTION, "CLOSE_ALL")
        if (parent == null) {
            setResult(Activity.RESULT_CANCELED, confirmResult)
        } else {
            parent.setResult(Activity.RESULT_CANCELED, confirmResult)
        }
        finish()
    }

    /**
     * Trace with rotation on: the first call sets checkAutoOrientation and calls startTest, which
     * calls executeTest again; that inner call sees the flag already set and returns, which ends
     * the mutual recursion.
     */
    private fun executeTest() {
        try{
            LoggerSDK.getInstance().log(
                this,
                Log.INFO,
                TAG,
                "executeTest ",
                "checkAutoOrientation $checkAutoOrientation"
            )
            if(!checkAutoOrientation) {
                checkAutoOrientation = true
                if (checkAutoOrientationEnabled()) {
                    startTest()
                } else {
                    // If rotation is still off, it only tries to enable it; because the flag is
                    // already set, later calls here skip this body.
                    setAutoOrientationEnabled(this, true)
                }
            }
        }catch (e: Exception){

            LoggerSDK.getInstance().log(
                this,
                Log.INFO,
                TAG,
                "executeTest ",
                "excp ${e.message}"
            )

        }

    }

    /**
     * Writes 1 to ACCELEROMETER_ROTATION when enabled is true and 0 otherwise. Without
     * write-settings access the platform rejects the write, and the exception is logged rather
     * than rethrown.
     */
    fun setAutoOrientationEnabled(context: Context, enabled: Boolean) {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setAutoOrientationEnabled ", "")
            val isWriteSettingsPermitted = Settings.System.canWrite(context)
            if (isWriteSettingsPermitted) {
                Settings.System.putInt(
                    context.contentResolver, Settings.System.ACCELEROMETER_ROTATION,
                    if (enabled) 1 else 0
                )
            } else {
                Settings.System.putInt(
                    context.contentResolver, Settings.System.ACCELEROMETER_ROTATION,
                    if (enabled) 1 else 0
                )
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance()
                .log(this, Log.INFO, TAG, "setAutoOrientationEnabled ", "excep " + e.message)
        }
    }

    /**
     * The flag is inverted: disabled = true writes 0. onConfigurationChanged calls this to switch
     * rotation back off.
     */
    fun setAutoOrientationDisabled(context: Context, disabled: Boolean) {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setAutoOrientationDisabled ", "")
            val isWriteSettingsPermitted = Settings.System.canWrite(context)
            if (isWriteSettingsPermitted) {
                Settings.System.putInt(
                    context.contentResolver, Settings.System.ACCELEROMETER_ROTATION,
                    if (!disabled) 1 else 0
                )
            } else {
                Settings.System.putInt(
                    context.contentResolver, Settings.System.ACCELEROMETER_ROTATION,
                    if (!disabled) 1 else 0
                )
            }
        } catch (e: Exception) {
            // The exception message is not included in this log.
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setAutoOrientationDisabled ", "")
        }
    }

    /**
     * Opens the display settings screen under ROTATION_REQUEST_ID.
     */
    fun openAndroidPermissionsMenu() {
        val intent = Intent(Settings.ACTION_DISPLAY_SETTINGS)
        startActivityForResult(intent, ROTATION_REQUEST_ID)
    }

    /**
     * Does nothing while rotation is off. Otherwise it records the change under
     * AUTO_ROTATION_SETTING when the user had rotation off, the same key that
     * onConfigurationChanged checks with didUserChangedTheSetting.
     */
    private fun startTest() {
        if (checkAutoOrientationEnabled()) {
            if (!autoRotationWasOn) saveSettingChangeAction("AUTO_ROTATION_SETTING", true)
            executeTest()
        }
    }

    /**
     * Only a stored value of exactly 1 counts as on; a missing setting defaults to 0, and a read
     * error leaves the result false.
     */
    fun checkAutoOrientationEnabled(): Boolean {
        var isRotationEnabled = false
        try {
            isRotationEnabled = Settings.System.getInt(
                contentResolver,
                Settings.System.ACCELEROMETER_ROTATION,
                0
            ) == 1
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "checkAutoOrientationEnabled ", "excp " + e.message)
            e.printStackTrace()
        }
        LoggerSDK.getInstance().log(
            this,
            Log.INFO,
            TAG,
            "checkAutoOrientationEnabled ",
            "isRotationEnabled $isRotationEnabled"
        )
        return isRotationEnabled
    }
    /**
     * Runs after onCreate and after every return from the settings screen, and it first tries to
     * switch rotation on each time.
     */
    override fun onResume() {
        super.onResume()
        setAutoOrientationEnabled(this, true)
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume ", "isUserNavigateToSetting $isUserNavigateToSetting settingsCanWrite $settingsCanWrite")
        // When returning from the write-settings screen, the test starts if rotation is now on or
        // the last-known access allowed writing; otherwise the permission dialog is shown again.
        if(isUserNavigateToSetting){
            if(checkAutoOrientationEnabled()) {
                setAutoOrientationEnabled(this, true)
                startTest()
            }else if(settingsCanWrite){
                setAutoOrientationEnabled(this, true)
                startTest()
            }
            else if (!settingsCanWrite && !checkAutoOrientationEnabled()) {
                AlertDialog.Builder(this,R.style.AlertDialogStyle)
                    .setCancelable(false)
                    .setTitle(R.string.sdk__auto_rotation_test_alert_title_allow_system_settings)
                    .setMessage(R.string.sdk__auto_rotation_test_alert_message_allow_system_settings)
                    .setNegativeButton(
                        getString(R.string.sdk__generic_cancel)
                    ) { dialog, _ ->
                        dialog.dismiss()
                        // Same code pair as the fail button.
                        buildTestResult(10002, 106, null, null)
                    }
                    .setPositiveButton(
                        getString(R.string.sdk__generic_ok)
                    ) { dialog, _ ->
                        dialog.dismiss()
                        if (!Settings.System.canWrite(applicationContext)) {
                            isUserNavigateToSetting = true
                            startActivityForResult(
                                Intent(
                                    Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                    Uri.parse("package:" + this.packageName)
                                ), 200
                            )
                            setAutoOrientationEnabled(this, true)
                        }
                    }.show()
            }
        }

        // Refreshed only after the branch above, so that branch sees the value from onCreate or
        // from the previous resume.
        settingsCanWrite = Settings.System.canWrite(this)
        if(settingsCanWrite){
            // On a fresh launch with rotation already on, this is where executeTest first runs,
            // through startTest.
            startTest()
            setAutoOrientationEnabled(this, true)
        }else{
            startTest()
        }
    }

    /**
     * Loads the looping animation, sets the title, instruction and checking texts, and styles the
     * fail button.
     */
    private fun setUpUI(){
        try{
            if(animationView!=null){
                animationView?.setAnimation(R.raw.auto_rotation_test)
            }
            if(animationView!=null){
                animationView?.repeatCount = LottieDrawable.INFINITE

            }
            textView_sdk_test_title!!.text = getString(R.string.sdk__auto_rotation_test_title)
            textView_sdk_test_instruction!!.text = getString(R.string.sdk__auto_rotation_test_executionscreen_primaryinfo)
            textView_execution_second_info?.text = (getString(R.string.sdk__auto_rotation_test_checking))
            LoggerSDK.getInstance().debugLog(this, " :UI is created")
            jsonUtil.setButtonShape(this, button_fail)

            // INVISIBLE hides the skip text but keeps its layout space.
            if (!jsonUtil.isSkipVisible(this))
                textView_skip?.visibility=View.INVISIBLE

        }catch (e:Exception){
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpUI ", "excep " + e.message)
            e.printStackTrace()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onConfigurationChanged ", " ")
            checkOrientation(newConfig.orientation)
            // the test passes once both landscape and portrait were seen
            if (landscapeMode && portraitMode) {
                when {
                    // When AUTO_ROTATION_SETTING was recorded and write access exists, rotation is
                    // switched back off before reporting, which returns the setting to the user's
                    // original off state. Every branch reports the same code pair.
                    didUserChangedTheSetting("AUTO_ROTATION_SETTING") -> {
                        when {
                            settingsCanWrite -> {
                                if(checkAutoOrientationEnabled()) {
                                    setAutoOrientationDisabled(this, true)
                                }
                                // After the first report, later configuration changes reach
                                // buildTestResult but are ignored by its isTestStarted guard.
                                buildTestResult(10001, 201, null, null)
                            }
                            else -> buildTestResult(10001, 201, null, null)
                        }
                    }
                    else -> buildTestResult(10001, 201, null, null)
                }
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onConfigurationChanged ", "excep " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Landscape is recorded at once, and after a one-second delay a runnable forces portrait.
     * That forced rotation raises a portrait configuration change, which sets portraitMode while
     * landscapeMode is already true, so the pass check fires then. The portrait lock stays for the
     * rest of the activity.
     */
    private fun checkOrientation(orientation: Int) {
        try {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // after a second in landscape, force the screen back to portrait
                landscapeMode = true
                // Handler() binds to the current thread's looper, which is the main thread here,
                // so the runnable updates requestedOrientation on the UI thread. A new runnable is
                // posted for each landscape change.
                Handler().postDelayed({
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }, 1000)
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitMode = true
            }
            // This log runs before the delayed runnable, but the landscape flag is already set.
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "checkOrientation ", "landscapeMode $landscapeMode,portraitMode $portraitMode")
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {

        // Skip and fail each report a different code pair through buildTestResult.
        if (v?.id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick ", "textView_sdk_skip " )
            buildTestResult(10004, 117, null, null)
        } else if (v?.id == R.id.button_warehouse_result_sdk_fail) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail " )
            // Restyles the button as selected before reporting.
            button_fail?.background = resources.getDrawable(R.drawable.sdk_button_layout_fail_button_selected)
            button_fail?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            jsonUtil.setButtonShape(this, button_fail)
            buildTestResult(10002, 106, null, null)
        }
    }

    /**
     * The guard runs before anything else, so two results cannot both be returned, for example a
     * fail tap that races a rotation pass.
     */
    private fun buildTestResult(code: Int, errorCode: Int, data: Any?, exception: Exception?) {
        if (isTestStarted != 2) {
            isTestStarted = 2
            val testResultProvider = JsonUtil()
            val resultBuilder = ResultBuilder()


            // confirmResult is the Result that gets returned; the call inside the debug log below
            // builds a separate Result used only for the log text.
            val confirmResult = resultBuilder.getResult(code, errorCode, data, exception, mTestId)
            LoggerSDK.getInstance().debugLog(
                this,
                " :build result test pass" + resultBuilder.getResult(
                    code,
                    errorCode,
                    data,
                    exception,
                    mTestId
                )
            )
            LoggerSDK.getInstance().debugLog(this, "buildresult()  :build result created")
            // The fatal-test dialog is shown instead of an immediate return only when testResult
            // is 0, the test is marked fatal, and the execution mode is 1, 5 or 6.
            if (confirmResult.testResult == 0 && JsonUtil().isFatalTest(
                    this,
                    mTestId
                ) && (JsonUtil().getExecutionMode(this) == 1|| JsonUtil().getExecutionMode(this) == 5 ||JsonUtil().getExecutionMode(this) == 6)
            ) {
               showFatalTestContinueDialog(confirmResult, confirmResult.testResult)
                // returnResult is left to the dialog's buttons; isTestStarted stays 2, so no other
                // path can report while the dialog is open.
                return
            }

            returnResult(confirmResult, false, false)
        }
    }

    /**
     * Both buttons add isEarlyExit to the result's data map, true for yes and false for no, and
     * then return the result with dialogShown true and dialogResponse equal to the yes choice.
     */
    fun showFatalTestContinueDialog(result: Result?, testResult: Int) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title))
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue))

        builder.setPositiveButton(
            getString(R.string.sdk__generic_yes)
        ) { _, _ ->
            var mMap: HashMap<String, Any>
            if (result!!.data != null) {
                // The cast requires data to be a java.util.HashMap; a map {k=v} becomes {k=v,
                // isEarlyExit=true}.
                val tem_Map = result.data as java.util.HashMap<*, *>
                (tem_Map as HashMap<String, Any>).put("isEarlyExit", true)
                result.data = null
                mMap = tem_Map
            } else {
                // With no data, the map holds only isEarlyExit.
                mMap = HashMap()
                mMap["isEarlyExit"] = true

            }
            result.data=mMap
            returnResult(result, true, true)
        }
        builder.setNegativeButton(
            getString(R.string.sdk__generic_no)
        ) { _, _ ->
            var mMap: HashMap<String, Any>
            if (result!!.data != null) {
                // Same merge as the yes branch, but with isEarlyExit false.
                val tem_Map = result.data as java.util.HashMap<*, *>
                (tem_Map as HashMap<String, Any>).put("isEarlyExit", false)
                result.data = null
                mMap = tem_Map
            } else {
                mMap = HashMap()
                mMap["isEarlyExit"] = false

            }
            result.data=mMap
            returnResult(result, true, false)
        }
        builder.show()
    }

    /**
     * Sends the Result under execution_output with RESULT_OK, together with the two dialog flags,
     * and then finishes. A direct return sends false/false, yes sends true/true and no sends
     * true/false.
     */
    private fun returnResult(result: Result, dialogShown: Boolean, dialogResponse: Boolean){
        QCBCommunicator.getInstance().deInitListener()
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult ", "confirmResult " + result.toJSON())
        val confirmResult = Intent()
        confirmResult.putExtra("execution_output", result)
        confirmResult.putExtra("FATAL_DIALOG_SHOWN", dialogShown)
        confirmResult.putExtra("FATAL_DIALOG_RESPONSE", dialogResponse)
        if (parent == null) {
            setResult(Activity.RESULT_OK, confirmResult)
        } else {
            parent.setResult(Activity.RESULT_OK, confirmResult)
        }
        finish()
    }

    /**
     * Back presses are ignored, so the screen closes only through close-all, fail, skip, a dialog
     * choice or a completed rotation.
     */
    override fun onBackPressed() {}
}
