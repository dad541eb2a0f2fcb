/*
 * Runs an auto-rotation check. It first makes sure the system auto-rotate setting is on, then
 * watches orientation changes until the screen has gone to landscape and back to portrait, and
 * returns a pass result to the caller. When auto-rotate is off and the app cannot write system
 * settings, a dialog sends the user to the write-settings screen, and onActivityResult picks the
 * flow up again once permission is granted. The Next button asks whether the user rotated, and the
 * answer can end the test with a non-pass or skip result instead. Results leave through
 * returnResult or backPressed, and buildTestResult lets only the first result through.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.common.SDKColorConfig
import com.pelritix.communicator.Result
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.ui.SDKContainerActivity
import com.pelritix.util.AppUtils

/**
 * Implements View.OnClickListener itself, so the Next button's clicks arrive in onClick. Results
 * go back in Intent extras: "execution_output" with the two fatal-dialog flags, or "USER_ACTION"
 * on back.
 */
class AutorotationTestActivity : SDKContainerActivity(), View.OnClickListener {

    /**
     * Set just before opening the write-settings screen and cleared on return, so onActivityResult
     * acts on request code 200 only when this activity sent the user there.
     */
    var isUserNavigateToSetting = false
    /**
     * One-shot guard for executeTest: once true, every later call returns at once, including the
     * re-entry from startTest.
     */
    var checkAutoOrientation = false
    /**
     * 0 until a result is built, then 2; no other value is assigned.
     */
    var isTestStarted: Int = 0
    val TAG = "AutoRotAct"
    /**
     * landscapeMode and portraitMode record which orientations onConfigurationChanged has seen;
     * both true means the rotation check passed.
     */
    var landscapeMode = false
    var portraitMode = false
    /**
     * Whether the app could write system settings when it turned auto-rotate on; only then is
     * auto-rotate switched off again after a pass.
     */
    var settingsCanWrite = false
    var isPause = false
    /**
     * Shared instance used for button shaping; the other JsonUtil calls create a fresh one.
     */
    val jsonUtil = JsonUtil()

    var animationView: LottieAnimationView? = null
    var textView_sdk_test_title: TextView? = null
    var textView_sdk_test_instruction: TextView? = null
    var textView_execution_second_info: TextView? = null
    var button_next: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.sdk__execution_activity_set_one)
            // Edge-to-edge draws the layout under the system bars, so the listener pads the root
            // view by the bar heights to keep content clear of them.
            if (JsonUtil().isEdgeToEdgeSupported(this)){
                // Allow the content to be displayed edge-to-edge
                WindowCompat.setDecorFitsSystemWindows(window, false)

                // Set an OnApplyWindowInsetsListener to handle the window insets
                ViewCompat.setOnApplyWindowInsetsListener(findViewById<ConstraintLayout>(R.id.sdk_layout_id_execution_set_one)) { view, insets ->
                    val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    // Horizontal padding stays 0, and the insets are returned unconsumed so child
                    // views still receive them.
                    view.setPadding(0, systemBarsInsets.top, 0, systemBarsInsets.bottom)
                    insets
                }
            }
            updateToolBar()
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "")
            // Only this toolbar back title exits the test, because onBackPressed ignores the
            // system back key.
            linearLayout_sdk_back_title.setOnClickListener {
                backPressed()
            }

            animationView = findViewById(R.id.animationView)
            textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title)
            textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction)
            textView_execution_second_info = findViewById(R.id.textView_execution_second_info)

            button_next = findViewById(R.id.button_sdk_next)
            button_next?.setOnClickListener(this)

            // The views must be looked up above before this call, because setUpUI dereferences the
            // title and instruction views with !!.
            setUpUI()

            // When auto-rotate is already on, nothing more happens here, and the test proceeds
            // only from orientation changes.
            if (!checkAutoOrientationEnabled()) {
                settingsCanWrite = Settings.System.canWrite(this)
                // Tries to turn auto-rotate on. Without write permission the write fails and is
                // only logged, so the setting is read again below.
                setAutoOrientationEnabled(this, true)
                if (!settingsCanWrite && !checkAutoOrientationEnabled()) {
                    // Shown only when permission is missing and rotation is still off. It is not
                    // cancelable: Cancel ends the test with code 10002 and reason 106, and OK
                    // opens this package's write-settings page.
                    val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    builder.setCancelable(false)
                    builder.setTitle(R.string.sdk__auto_rotation_test_alert_title_allow_system_settings)
                    builder.setMessage(R.string.sdk__auto_rotation_test_alert_message_allow_system_settings)
                    builder.setNegativeButton(
                        getString(R.string.sdk__generic_cancel)
                    ) { _, _ ->
                        buildTestResult(10002, 106, null, null)
                    }
                    builder.setPositiveButton(getString(R.string.sdk__generic_ok)
                    ) { _, _ ->
                        if (!Settings.System.canWrite(applicationContext)) {
                            isUserNavigateToSetting = true
                            // Request code 200 is the value onActivityResult matches on.
                            startActivityForResult(
                                Intent(
                                    Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                    Uri.parse("package:" + packageName)
                                ), 200
                            )
                        }
                    }

                    builder.show()
                } else {
                    // Reached when the write took effect; rotation is now on and the test starts.
                    setAutoOrientationEnabled(this, true)
                    executeTest()
                }
            }
        } catch (exc: Exception) {
            // A failure here is only logged, and the activity stays open with whatever UI was set
            // up.
            LoggerSDK.getInstance()
                .log(this, Log.INFO, TAG, "onCreate", "exce " + exc.message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the user returns without granting permission, nothing happens; the screen stays open,
        // and the test can still end through Next or back.
        if (requestCode == 200 && isUserNavigateToSetting) {
            isUserNavigateToSetting = false
            settingsCanWrite = Settings.System.canWrite(this)
            if (settingsCanWrite) {
                setAutoOrientationEnabled(this, true)
                executeTest()
            }
        }
    }

    override fun backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", " ")
        val intent = Intent()
        intent.putExtra("USER_ACTION", "BACK")
        // When this activity is embedded in a parent, the result must be set on the parent to
        // reach the caller.
        if (null == parent) {
            setResult(Activity.RESULT_CANCELED, intent)
        } else {
            parent.setResult(Activity.RESULT_CANCELED, intent)
        }
        finish()
    }

    /**
     * Does not call super, so the back key does not finish this screen; leaving goes through
     * backPressed from the toolbar.
     */
    override fun onBackPressed() {

    }

    private fun setUpUI() {
        try {
            animationView?.setAnimation(R.raw.auto_rotation_test)
            // The animation loops until the activity finishes.
            animationView?.repeatCount = LottieDrawable.INFINITE
            textView_sdk_test_title!!.text = getString(R.string.sdk__auto_rotation_test_title)
            textView_sdk_test_instruction!!.text =
                getString(R.string.sdk__auto_rotation_test_executionscreen_primaryinfo)
            textView_execution_second_info?.text =
                getString(R.string.sdk__auto_rotation_test_checking)

            button_next?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            button_next?.setTextColor(resources.getColor(R.color.primary_color))
            jsonUtil.setButtonShape(this, button_next)

            val imageViewBack = findViewById<ImageView>(R.id.imageView_sdk_back)
            val utils = AppUtils(this)
            val sdkBackButtonColor = resources.getColor(R.color.sdk_back_button_color)
            // In execution mode 0 with configurable colors, the icon takes the stored
            // "sdk_back_button_color" preference; otherwise it uses the resource color.
            imageViewBack.setColorFilter(if (JsonUtil().getExecutionMode(this) == 0 && JsonUtil().isColorConfigurable(this)) utils.getPrefInt("sdk_back_button_color", 0) else sdkBackButtonColor)

            button_next?.tag = "yesnobutton"
            textView_sdk_test_title!!.tag = "titletext"

            updateColorConfig()
        } catch (exc: Exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", " ")
            exc.printStackTrace()
        }
    }

    /**
     * Runs its body at most once. If rotation is on, startTest saves the setting change and calls
     * back in, and that call returns at once. If rotation is off, it tries one write, and since
     * the guard stays set it never retries.
     */
    private fun executeTest() {
        try {
            LoggerSDK.getInstance()
                .log(this, Log.INFO, TAG, "executeTest ", "checkAutoOrientation $checkAutoOrientation")
            if (!checkAutoOrientation) {
                checkAutoOrientation = true
                if (checkAutoOrientationEnabled()) {
                    startTest()
                } else {
                    setAutoOrientationEnabled(this, true)
                }
            }
        } catch (exc: Exception) {
            LoggerSDK.getInstance()
                .log(this, Log.INFO, TAG, "executeTest ", "excep " + exc.message)
        }
    }

    /**
     * Writes 1 or 0 to ACCELEROMETER_ROTATION, attempting the write whatever canWrite reports. If
     * the write is refused, the exception is caught and logged and the setting is left as it was.
     */
    fun setAutoOrientationEnabled(context: Context, enabled: Boolean) {
        try {
            if (Settings.System.canWrite(context)) {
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
            LoggerSDK.getInstance().log(
                this,
                Log.INFO,
                TAG,
                "setAutoOrientationEnabled ",
                "excep " + e.message
            )
        }
    }

    /**
     * Called only from executeTest, and only when rotation reads as enabled.
     */
    private fun startTest() {
        if (checkAutoOrientationEnabled()) {
            saveSettingChangeAction("AUTO_ROTATION_SETTING", true)
            executeTest()
        }
    }

    /**
     * Reads ACCELEROMETER_ROTATION with a default of 0. Only the value 1 counts as enabled, so a
     * missing setting or a failed read gives false.
     */
    fun checkAutoOrientationEnabled(): Boolean {
        var isRotationEnabled = false
        try {
            if (Settings.System.getInt(
                    this.contentResolver,
                    Settings.System.ACCELEROMETER_ROTATION,
                    0
                ) == 1
            ) {
                isRotationEnabled = true
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance()
                .log(this, Log.INFO, TAG, "checkAutoOrientationEnabled ", "excp " + e.message)
            e.printStackTrace()
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "checkAutoOrientationEnabled ", "isRotationEnabled $isRotationEnabled")
        return isRotationEnabled
    }

    /**
     * The parameter is inverted: disabled = true writes 0 (auto-rotate off) and false writes 1. A
     * refused write is only logged, as in the enable path.
     */
    fun setAutoOrientationDisabled(context: Context, disabled: Boolean) {
        try {
            LoggerSDK.getInstance()
                .log(this, Log.INFO, TAG, "setAutoOrientationDisabled ", "")
            if (Settings.System.canWrite(context)) {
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
            LoggerSDK.getInstance().log(
                this,
                Log.INFO,
                TAG,
                "setAutoOrientationDisabled ",
                "excp " + e.message
            )
        }
    }

    /**
     * Called for orientation changes only when the activity handles them itself rather than being
     * recreated. Once both flags are set, the pass result (10001, reason 201) is built, and later
     * changes cannot send it again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        checkOrientation(newConfig.orientation)
        // settingsCanWrite keeps its initial false when rotation was already on at launch. In that
        // case auto-rotation is left as the user had it.
        if (landscapeMode && portraitMode) {
            buildTestResult(10001, 201, null, null)
            if (settingsCanWrite) {
                // Puts auto-rotate back to off, the state found at launch, only when the app held
                // write permission.
                setAutoOrientationDisabled(this, true)
            }
        }
    }

     /**
      * An orientation other than landscape or portrait changes neither flag but is still logged.
      */
     fun checkOrientation(orientation: Int) {
         when (orientation) {
             // The landscape flag is set at once, and portrait is forced after a 1000 ms delay.
             // The test completes on the following portrait change, whether the user turns the
             // device back or the forced orientation causes it.
             Configuration.ORIENTATION_LANDSCAPE -> {
                 landscapeMode = true
                 // Handler() without arguments posts to the current thread's looper, which here is
                 // the main thread. After this the activity stays locked to portrait for the rest
                 // of its life.
                 Handler().postDelayed({
                     this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                 }, 1000)
             }
             Configuration.ORIENTATION_PORTRAIT -> portraitMode = true
         }
         LoggerSDK.getInstance().log(
             this,
             Log.INFO,
             TAG,
             "checkOrientation ",
             "landscapeMode $landscapeMode, portraitMode $portraitMode"
         )
    }

    override fun onClick(view: View?) {
        view?.let {
            // Only the Next button is handled; clicks on other views are ignored.
            when (it.id) {
                R.id.button_sdk_next -> {
                    showConfirmationDialog()
                }
            }
        }
    }

    /**
     * Yes ends the test with code 10002 and reason 106, the same pair the permission dialog's
     * Cancel uses. Skip appears only when isSkipVisible allows it and gives 10004 with reason 117.
     * No just closes the dialog, so the test keeps waiting for rotation.
     */
    private fun showConfirmationDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        builder.setTitle(R.string.sdk__auto_rotation_test_alert_title_did_you_rotate)
        builder.setMessage(R.string.sdk__auto_rotation_test_alert_message_did_you_rotate)
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes)) { dialog, _ ->
            dialog.dismiss()
            buildTestResult(10002, 106, null, null)
        }
        if (JsonUtil().isSkipVisible(this)) {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip)) { dialog, _ ->
                dialog.dismiss()
                buildTestResult(10004, 117, null, null)
            }
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no)) { dialog, _ ->
            dialog.dismiss()
        }
        val alertDialog = builder.create()
        alertDialog.show()
        // Button styling comes after show(), because the dialog's buttons are only created when it
        // is shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = true
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = true
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).isAllCaps = true

        val colorConfig = SDKColorConfig(this)

        colorConfig.applyColorToAlertButtons(alertDialog)
    }

    private fun buildTestResult(
        code: Int,
        reasonCode: Int,
        value: Any?,
        exception: Exception?
    ) {
        // The reason code is logged on every call, including those the guard below suppresses.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildTestResult ", "reasonCode $reasonCode")
        // 2 marks that the result has already been delivered
        if (isTestStarted != 2) {
            isTestStarted = 2
            val result = ResultBuilder().getResult(code, reasonCode, value, exception, mTestId)
            returnResult(result, fatalDialogShown = false, fatalDialogResponse = false)
        }
    }

    /**
     * Sends the Result with both fatal-dialog flags, which buildTestResult always passes as false.
     * It sets RESULT_OK on this activity or its parent and finishes.
     */
    private fun returnResult(result: Result, fatalDialogShown: Boolean, fatalDialogResponse: Boolean) {
        LoggerSDK.getInstance()
            .log(this, Log.INFO, TAG, "returnResult ", "confirmResult " + result.toJSON())
        val intent = Intent()
        intent.putExtra("execution_output", result)
        intent.putExtra("FATAL_DIALOG_SHOWN", fatalDialogShown)
        intent.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogResponse)
        if (null == parent) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            parent.setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }
}
