/*
 * Runs an iris biometric check as one screen of the SDK's test flow and hands a single test result
 * back to the caller. onCreate builds the screen, then either starts the test or reports an
 * unsupported result at once. startTest checks for an installed iris package before opening the
 * prompt through BiometricManager. BiometricManager callbacks, three alert dialogs and onResume
 * after a trip to system Settings all end in buildTestResult, which passes through returnResult.
 * Flags kept on the activity (isNavigateToSetting, isSettingRetryPending, isIrisRemove, isPause)
 * carry state across the Settings round trip, and isResultSent lets only the first result through.
 */
package com.pelritix.testlogic.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.pelritix.R
import com.pelritix.common.BiometricCallback
import com.pelritix.common.BiometricManager
import com.pelritix.common.LoggerSDK
import com.pelritix.common.SDKColorConfig
import com.pelritix.communicator.Result
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.ui.SDKContainerActivity

/**
 * Screen that receives biometric events through BiometricCallback and clicks on its Next button
 * through View.OnClickListener.
 */
class IrisSensorActivity : SDKContainerActivity(), BiometricCallback, View.OnClickListener {
    /**
     * The screen can be left only through the toolbar back title, which goes to backPressed and
     * cancels without sending a test result.
     */
    override fun onBackPressed() {
        // Hardware back is ignored while the test is running
    }

    private val TAG = "IrisTestActivity"

    var animationView: LottieAnimationView? = null
    private var textView_sdk_test_title: TextView? = null
    private var textView_sdk_test_instruction: TextView? = null
    private var textView_execution_second_info: TextView? = null
    var button_next: Button? = null

    var mBiometricManager: BiometricManager? = null
    /**
     * Code saved by the last onAuthenticationError, read by onAuthenticationHelp; executeBehaviour
     * resets it to 0 before each new prompt.
     */
    private var errorCode: Int = 0
    var isPause = false
    var isNavigateToSetting = false
    /**
     * Set when the user picks Settings from the enroll dialog; onResume clears it on its first run
     * after that, so returning from Settings reopens the prompt only once.
     */
    private var isSettingRetryPending = false
    /**
     * Set when the user picks Settings from the remove-iris dialog; the next onResume then reports
     * 10004/31502.
     */
    var isIrisRemove = false
    /**
     * Set by returnResult on its first call; every later call is ignored, so the caller gets only
     * one result.
     */
    var isResultSent = false

    private lateinit var pm: PackageManager
    private lateinit var packages: List<PackageInfo>
    val jsonUtil = JsonUtil()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            //set layout
            setContentView(R.layout.sdk__execution_activity_set_one)
            // On edge-to-edge devices the root layout is padded by the system bar insets, so
            // content does not sit under the status and navigation bars.
            if (JsonUtil().isEdgeToEdgeSupported(this))
            {
                WindowCompat.setDecorFitsSystemWindows(window, false)
                ViewCompat.setOnApplyWindowInsetsListener(findViewById<ConstraintLayout>(R.id.sdk_layout_id_execution_set_one)) { view, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    view.setPadding(0, systemBars.top, 0, systemBars.bottom)
                    // The insets are returned unconsumed, so child views still receive them.
                    insets
                }
            }
            //Update toolbar
            updateToolBar()
            initialise()
            setUpUI()
            // The test runs only on API 28 (P) or newer and on any model other than the one string
            // excluded here; otherwise it reports 10004/113, the same result as when no iris
            // package is found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.MODEL != "SM-T837A") {
                startTest()
            } else {
                buildTestResult(10004, 113)
            }
        } catch (e: Exception) {
            // A setup failure is only logged: no result is sent and the activity stays open.
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setError ", "Error " + e.message)
        }
    }

    private fun initialise() {
        // The toolbar back view goes to backPressed, which returns RESULT_CANCELED instead of a
        // test result.
        linearLayout_sdk_back_title.setOnClickListener { backPressed() }

        animationView = findViewById(R.id.animationView)
        textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title)
        textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction)
        textView_execution_second_info = findViewById(R.id.textView_execution_second_info)
        button_next = findViewById(R.id.button_sdk_next)

        //  to support transparent background
        button_next?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
        button_next?.setTextColor(resources.getColor(R.color.primary_color))
        button_next?.setOnClickListener(this)

        jsonUtil.setButtonShape(this, button_next)
    }

    override fun onClick(view: View?) {
        view?.let {
            if (it.id == R.id.button_sdk_next) {
                showConfirmationNextDialog()
            }
        }
    }

    /**
     * Asks whether the user looked at the sensor. Yes reports 10002/31504, Skip (shown only when
     * configured) reports 10004/117, and No reopens the biometric prompt through executeBehaviour.
     */
    private fun showConfirmationNextDialog() {
        isNavigateToSetting =false// Restore Default state
        val mBuilder =
            AlertDialog.Builder(this@IrisSensorActivity, R.style.AlertDialogStyle)
        mBuilder.setCancelable(false)
        mBuilder.setTitle(R.string.sdk__iris_test_alert_title_did_you_look)
        mBuilder.setMessage(R.string.sdk__iris_test_alert_message_did_you_look)

        mBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes))
        { dialogInterface, _ ->
            dialogInterface.dismiss()
            buildTestResult(10002, 31504)
        }
        if (JsonUtil().isSkipVisible(this)) {
            mBuilder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip))
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                buildTestResult(10004, 117)
            }
        }
        mBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no))
        { dialogInterface, _ ->
            dialogInterface.dismiss()
            executeBehaviour()
        }
        mBuilder.create().apply {
            show()
            getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = true
            getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = true
            getButton(AlertDialog.BUTTON_NEUTRAL).isAllCaps = true
            SDKColorConfig(this@IrisSensorActivity).applyColorToAlertButtons(this)
        }
    }

    /**
     * Builds its own cancel intent instead of calling returnResult, so isResultSent is not set.
     * When the activity is embedded in a parent, the parent receives the result.
     */
    override fun backPressed() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "backPressed ", " ")
        //Returning user action.
        val returnIntent = Intent()
        returnIntent.putExtra("USER_ACTION", "BACK")
        if (parent == null) {
            setResult(Activity.RESULT_CANCELED, returnIntent)
        } else {
            parent.setResult(Activity.RESULT_CANCELED, returnIntent)
        }
        this@IrisSensorActivity.finish()
    }

    /**
     * The animation is loaded with infinite repeat but is not started here. The tags are set
     * before updateColorConfig runs, and any exception in this block is swallowed.
     */
    private fun setUpUI() {
        try {
            animationView?.setAnimation(R.raw.iristest)
            animationView?.repeatCount = LottieDrawable.INFINITE

            textView_sdk_test_title!!.text = getString(R.string.sdk__iris_test_title)
            textView_sdk_test_instruction!!.text =
                getString(R.string.sdk__iris_test_executionscreen_primaryinfo)
            textView_execution_second_info?.text =
                getString(R.string.sdk__charging_test_checking)
            button_next?.tag = "yesnobutton"
            textView_sdk_test_title!!.tag = "titletext"

            updateColorConfig()
        } catch (e: Exception) {
        }
    }

    /**
     * If no package name contains ".iris", the prompt is never shown and 10004/113 is reported.
     */
    private fun startTest() {
        if (isFeatureAvailable())
            executeBehaviour()
        else
            buildTestResult(10004, 113)
    }

    /**
     * Resetting errorCode stops onAuthenticationHelp calls from the new prompt from acting on an
     * error left by the last prompt. If building or starting the prompt throws, the result is
     * 10004/31503.
     */
    private fun executeBehaviour() {
        errorCode = 0
        try {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "executeBehaviour ", " ")
            val mBiometricBuilder = BiometricManager.BiometricBuilder(this)
                .setTitle_2(getString(R.string.sdk__iris_test_biometric_subtitle))
                .setSubtitle_2(getString(R.string.sdk__iris_test_biometric_subtitle))
                .setDescription_2(getString(R.string.sdk__iris_test_iris_biometric_description))
                .setNegativeButtonText_2(getString(R.string.sdk__generic_cancel))
                .build()

            mBiometricManager = mBiometricBuilder
            mBiometricManager?.authenticate(this)
        } catch (e: Exception) {
            buildTestResult(10004, 31503)
        }
    }

    /**
     * onResume also runs when the screen first opens, but isPause is still false then, so neither
     * branch fires.
     */
    override fun onResume() {
        super.onResume()
        LoggerSDK.getInstance().log(
            this, Log.ERROR, TAG, "onResume ",
            "isPause $isPause isNavigateToSetting $isNavigateToSetting isIrisRemove $isIrisRemove"
        )
        // Trace: error 11 shows the enroll dialog, Settings sets isNavigateToSetting and
        // isSettingRetryPending, onPause sets isPause, and this branch reopens the prompt once. A
        // later cancel then shows the remove-iris dialog. Its Settings button sets isIrisRemove
        // and, with isNavigateToSetting now false, the else branch reports 10004/31502 on return.
        if (isPause && isNavigateToSetting) {
            if (isSettingRetryPending) {
                isSettingRetryPending = false
                executeBehaviour()
            }
        } else if (isPause && isIrisRemove) {
            // Remove Iris
            buildTestResult(10004, 31502)
        }
    }

    override fun onPause() {
        super.onPause()
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onPause ", "")
        isPause = true
    }

    /**
     * Scans installed packages and returns true at the first name containing ".iris". "a.iris.b"
     * and "a.irisb" both match, because only that substring is needed. An exception while listing
     * packages is logged and gives false.
     */
    private fun isFeatureAvailable(): Boolean {
        pm = packageManager
        var status = false
        try {
            packages = pm.getInstalledPackages(0)
            for (packageInfo in packages) {
                if (packageInfo.packageName.contains(".iris.") || packageInfo.packageName.contains(
                        ".iris"
                    )
                ) {
                    status = true
                    break
                }
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance()
                .log(this, Log.ERROR, TAG, "isFeatureAvailable ", "excp " + e.message)
            e.printStackTrace()
        }
        return status
    }

    /**
     * Cancels the running prompt before reporting 10001/31551.
     */
    override fun onAuthenticationFailed() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onAuthenticationFailed ", " ")
        if (mBiometricManager != null) {
            mBiometricManager?.cancelAuthentication()
        }
        buildTestResult(10001, 31551)
    }

    /**
     * A cancel during the retry that follows the Settings trip clears isNavigateToSetting and asks
     * the user to remove the iris. Any other cancel reports 10004/31502.
     */
    override fun onAuthenticationCancelled() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onAuthenticationCancelled ", " ")
        if (mBiometricManager != null) {
            mBiometricManager?.cancelAuthentication()
        }

        if(isNavigateToSetting){
            isNavigateToSetting = false
            showIrisTurnOffDialog()
        }else{
            // user cancelled
            buildTestResult(10004, 31502)
        }
    }

    override fun onAuthenticationSuccessful() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onAuthenticationSuccessful ", " ")
        buildTestResult(10001, 31551)
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
        LoggerSDK.getInstance()
            .log(this, Log.ERROR, TAG, "onAuthenticationHelp ", "errorCode " + errorCode)
        // Switches on the code saved by the last onAuthenticationError, not on helpCode. Before
        // any error of the prompt showing it is 0, so nothing is cancelled.
        when (errorCode) {
            3, // timeout
            5, // canceled
            11, // no biometrics enrolled
            7  // lockout
            -> {
                if (mBiometricManager != null) {
                    mBiometricManager?.cancelAuthentication()
                }
            }
        }
    }

    /**
     * Saves the code for onAuthenticationHelp and always cancels the prompt. Code 11 opens the
     * enroll dialog only if the user has not gone to Settings yet, so a code 11 during the retry
     * brings neither a dialog nor a result from this method. Every other code reports 10002/31503,
     * and an exception goes to setError.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        try {
            LoggerSDK.getInstance().log(
                this,
                Log.ERROR,
                TAG,
                "onAuthenticationError ",
                "errorCode $errorCode"
            )
            // The parameter hides the field, so the field must be set through this.
            this.errorCode = errorCode
            if (mBiometricManager != null) {
                mBiometricManager?.cancelAuthentication()
            }
            when (errorCode) {
                11 ->// no biometrics enrolled, ask to go to setting
                    if (!isNavigateToSetting) {
                        showConfirmationDialog()
                    }

                else -> {
                    buildTestResult(10002, 31503)
                }
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onAuthenticationError ", "excep " + e.message)
            setError(e)
        }
    }

    /**
     * Cannot be cancelled. Settings sets isIrisRemove so that onResume reports on return, and the
     * Skip button is added only when isSkipVisible allows it.
     */
    private fun showIrisTurnOffDialog() {
        val mBuilder =
            AlertDialog.Builder(this@IrisSensorActivity, R.style.AlertDialogStyle)
        mBuilder.setCancelable(false)
        mBuilder.setTitle(getString(R.string.sdk__iris_test_alert_title_please_remove_the_iris))
        mBuilder.setMessage(getString(R.string.sdk__iris_test_alert_message_please_remove_the_iris))

        mBuilder.setPositiveButton(getString(R.string.sdk__generic_setting))
        { _, _ ->
            isIrisRemove = true
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
        if (jsonUtil.isSkipVisible(this)) {
            mBuilder.setNegativeButton(getString(R.string.sdk__generic_skip))
            { _, _ ->
                buildTestResult(10004, 31502)
            }
        }
        mBuilder.create().apply {
            show()
            SDKColorConfig(this@IrisSensorActivity).applyColorToAlertButtons(this)
        }
    }

    /**
     * Cannot be cancelled. Settings sets both retry flags and records "IRIS_SETTING" as true
     * before opening system Settings. Skip records it as false and reports 10004/117.
     */
    private fun showConfirmationDialog() {
        val mBuilder =
            AlertDialog.Builder(this@IrisSensorActivity, R.style.AlertDialogStyle)
        mBuilder.setCancelable(false)
        mBuilder.setTitle(R.string.sdk__iris_test_alert_title_do_you_want_to_enroll_iris)
        mBuilder.setMessage(R.string.sdk__iris_test_alert_message_do_you_want_to_enroll_iris)

        mBuilder.setPositiveButton(getString(R.string.sdk__generic_setting))
        { dialogInterface, _ ->
            dialogInterface.dismiss()
            isNavigateToSetting = true
            isSettingRetryPending = true
            saveSettingChangeAction("IRIS_SETTING", true)
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
        if (JsonUtil().isSkipVisible(this)) {
            mBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_skip))
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                isNavigateToSetting = false
                saveSettingChangeAction("IRIS_SETTING", false)
                buildTestResult(10004, 117)
            }
        }
        mBuilder.create().apply {
            show()
            getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = true
            getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = true
            getButton(AlertDialog.BUTTON_NEUTRAL).isAllCaps = true
            SDKColorConfig(this@IrisSensorActivity).applyColorToAlertButtons(this)
        }
    }

    /**
     * The sent result comes from ResultBuilder, using the result/reason pair and mTestId. A null
     * from getResult throws at the !! instead of being sent.
     */
    private fun buildTestResult(testResult: Int, reasonCode: Int) {
        val resultCode = Result()
        resultCode.testId = mTestId

        resultCode.testResult = testResult
        resultCode.reasonCode = reasonCode
        val result = ResultBuilder().getResult(testResult, reasonCode, null, null, mTestId)
        returnResult(result!!, fatalDialogShown = false, fatalDialogResponse = false)
    }

    /**
     * Sends RESULT_OK with the result and both fatal-dialog flags, then finishes. For example, if
     * Skip reports first and a biometric callback arrives later, the second result is dropped by
     * the isResultSent check.
     */
    private fun returnResult(
        resultCode: Result,
        fatalDialogShown: Boolean,
        fatalDialogResponse: Boolean,
    ) {
        if (isResultSent.not()) {
            isResultSent = true
            val returnIntent = Intent()
            returnIntent.putExtra("execution_output", resultCode)
            returnIntent.putExtra("FATAL_DIALOG_SHOWN", fatalDialogShown)
            returnIntent.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogResponse)
            if (parent == null) {
                setResult(RESULT_OK, returnIntent)
            } else {
                parent.setResult(RESULT_OK, returnIntent)
            }
            this@IrisSensorActivity.finish()
        }
    }

    /**
     * Reports an exception as 10003/118 and attaches the exception to the result through
     * ResultBuilder; it is called from the catch in onAuthenticationError.
     */
    private fun setError(excep: Exception) {
        LoggerSDK.getInstance()
            .log(this, Log.ERROR, TAG, "setError ", "excp " + excep.message)
        val resultCode = Result()
        resultCode.testId = mTestId
        resultCode.setException(excep)
        resultCode.testResult = 2
        resultCode.reasonCode = 118
        val result = ResultBuilder().getResult(
            10003,
            118,
            null,
            excep,
            mTestId
        )
        returnResult(result, fatalDialogShown = false, fatalDialogResponse = false)
    }
}
