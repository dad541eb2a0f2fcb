/*
 * Runs a face-unlock check as one step of a test flow and hands the outcome back to the launching
 * activity as an intent result. onCreate builds the screen, checks feature 3009 through AppUtils
 * and, if it is supported, starts a biometric prompt whose callbacks come back to this activity.
 * Every outcome ends in buildTestResult or setError, which put a Result under "execution_output"
 * and finish. Two dialogs can send the user to system Settings, and flags set before leaving are
 * read in onResume to decide what happens on return.
 */
package com.pelritix.testlogic.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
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
import com.pelritix.R
import com.pelritix.common.BiometricCallback
import com.pelritix.common.BiometricManager
import com.pelritix.common.LoggerSDK
import com.pelritix.common.SDKColorConfig
import com.pelritix.communicator.Result
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.ui.SDKContainerActivity
import com.pelritix.util.AppUtils

class FaceIdActivity : SDKContainerActivity(), BiometricCallback, View.OnClickListener {
    val TAG = "FaceIdActivity"
    /**
     * Filled only by isFacialRecogAvailable, which also sets pm.
     */
    private lateinit var packages: List<PackageInfo>
    private lateinit var pm: PackageManager
    /**
     * Set in onPause and never cleared, so after the first pause every later onResume treats the
     * return as coming back from elsewhere.
     */
    var isPause = false
    /**
     * True while the user has been sent to Settings from the setup dialog; read by onResume,
     * onAuthenticationCancelled and onAuthenticationError, and cleared by the Next dialog, the
     * skip button and the cancel path.
     */
    var isNavigateToSetting = false
    /**
     * Makes the post-Settings retry in onResume run once: set together with isNavigateToSetting
     * when the Settings button is pressed, cleared just before the retry.
     */
    private var isSettingRetryPending = false
    /**
     * Set when the user leaves for Settings from the remove-face dialog; the next onResume then
     * ends the test with 10004/3902.
     */
    var isFaceRemove = false
    var animationView: LottieAnimationView? = null
    var button_next: Button? = null
    private var textView_sdk_test_title: TextView? = null
    private var textView_sdk_test_instruction: TextView? = null
    private var textView_execution_second_info: TextView? = null

    val jsonUtil = JsonUtil()
    var mBiometricManager: BiometricManager? = null
    /**
     * Last code passed to onAuthenticationError, reset to 0 by each executeBehaviour;
     * onAuthenticationHelp branches on it.
     */
    private var errorCode:Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onCreate "," ")
            setContentView(R.layout.sdk__execution_activity_set_one)
            // When edge-to-edge applies, the layout draws behind the system bars and is padded
            // only at top and bottom by the bar insets; returning the insets unconsumed lets child
            // views still receive them.
            if(JsonUtil().isEdgeToEdgeSupported(this))
            {
                WindowCompat.setDecorFitsSystemWindows(window, false)
                ViewCompat.setOnApplyWindowInsetsListener(findViewById<ConstraintLayout>(R.id.sdk_layout_id_execution_set_one)) { v, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.setPadding(0, systemBars.top, 0, systemBars.bottom)
                    insets
                }
            }
            updateToolBar()
            initialise()
            setUpUI()
            val appUtils = AppUtils(this)
            // If feature 3009 is reported unsupported the test ends at once with 10004/113;
            // startTest repeats the same check before starting the prompt.
            if (appUtils.isFeatureSupportedOnDevice(this, 3009))
                startTest()
            else
                buildTestResult(10004, 113)
        } catch (e: Exception) {
            // Any exception during setup is only logged, so the activity stays open with no result
            // set.
            LoggerSDK.getInstance().log(this, Log.INFO, TAG , "catch ", "Exception " + e.message)
        }
    }

    private fun initialise() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "initialise "," ")
        // The toolbar back area ends the activity with RESULT_CANCELED; the system back key does
        // not, since onBackPressed is empty.
        linearLayout_sdk_back_title.setOnClickListener {
            backPressed()
        }
        animationView = findViewById(R.id.animationView)
        textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title)
        textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction)
        textView_execution_second_info = findViewById(R.id.textView_execution_second_info)
        button_next?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
        button_next?.setTextColor(resources.getColor(R.color.primary_color))

        button_next = findViewById(R.id.button_sdk_next)
        button_next?.setOnClickListener(this)
        jsonUtil.setButtonShape(this, button_next)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            if (v.id == R.id.button_sdk_next) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onClick ", "button_sdk_next ")
                showConfirmationNextDialog()
            }
        }
    }

    fun showConfirmationNextDialog() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "showConfirmationNextDialog "," ")
        // Clearing isNavigateToSetting here means a later cancel of the prompt ends the test with
        // 10004/3902 instead of showing the remove-face dialog.
        isNavigateToSetting = false
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)

        alertDialog.setCancelable(false)
        alertDialog.setTitle(R.string.sdk__android_faceid_test_alert_title_did_you_hold_the_phone)
        alertDialog.setMessage(R.string.sdk__android_faceid_test_alert_message_did_you_hold_the_phone)

        // Yes ends the test with 10002/3906, skip (added only when JsonUtil allows it) with
        // 10004/117, and No re-runs the biometric prompt so the user can try again.
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes)) { dialog, which ->
            dialog.dismiss()
            buildTestResult(10002, 3906)
        }
        if (JsonUtil().isSkipVisible(this)) {
            alertDialog.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip)) { dialog, which ->
                dialog.dismiss()
                buildTestResult(10004, 117)
            }
        }
        alertDialog.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no)) { dialog, which ->
            dialog.dismiss()
            executeBehaviour()
        }
        val alert = alertDialog.create()
        alert.show()
        // The dialog builds its buttons during show(), so styling them has to come after it.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true)
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true)
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true)
        val sdkColorConfig =SDKColorConfig(this)
        sdkColorConfig.applyColorToAlertButtons(alert)

    }

    override fun backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "backPressed "," ")
        var returnIntent = Intent()
        returnIntent.putExtra("USER_ACTION", "BACK")
        // When hosted in a parent activity the result is set on the parent, so the parent's caller
        // receives it.
        if (parent == null)
            setResult(Activity.RESULT_CANCELED, returnIntent)
        else
            parent.setResult(Activity.RESULT_CANCELED, returnIntent)
        finish()
    }

    private fun setUpUI() {
        try {
            animationView?.setAnimation(R.raw.faceid)
            animationView?.setRepeatCount(ValueAnimator.INFINITE)
            // These !! lookups throw if the layout lacks the views; the catch then logs and skips
            // the rest, including updateColorConfig.
            textView_sdk_test_title!!.setText(getString(R.string.sdk__android_faceid_test_title))
            textView_sdk_test_instruction!!.setText(getString(R.string.sdk__faceid_test_instructionscreen_primaryinfo))
            textView_execution_second_info?.setText(getString(R.string.sdk__charging_test_checking))
            button_next?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            button_next?.setTextColor(resources.getColor(R.color.primary_color))
            jsonUtil.setButtonShape(this, button_next)
            button_next?.tag = "yesnobutton"
            textView_sdk_test_title!!.tag = "titletext"

            updateColorConfig()
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG , "setUpUI ", "Exception " + e.message + " ")
        }
    }

    private fun startTest() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "startTest "," ")
        val mAppUtil = AppUtils(this)
        if (mAppUtil.isFeatureSupportedOnDevice(this, 3009)) {
            executeBehaviour()
        } else {
            buildTestResult(10004, 113)
        }
    }

    private fun executeBehaviour() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "executeBehaviour "," ")
        // Clearing the stored error first stops help callbacks from the new prompt acting on an
        // error left by the previous one.
        errorCode = 0
        try {
            // Each run builds a new prompt and replaces mBiometricManager, so later
            // cancelAuthentication calls reach the newest one; results arrive through the callback
            // overrides below.
            val builder = BiometricManager.BiometricBuilder(this)
                .setTitle_2(this.getString(R.string.sdk__faceid_test_biometric_subtitle))
                .setSubtitle_2(this.getString(R.string.sdk__faceid_test_biometric_subtitle))
                .setDescription_2(this.getString(R.string.sdk__faceid_test_face_biometric_description))
                .setNegativeButtonText_2(this.getString(R.string.sdk__generic_cancel))
                .build()
            mBiometricManager = builder
            mBiometricManager?.authenticate(this)
        } catch (e: Exception) {
            // A failure to build or start the prompt ends the test with 10004/3905.
            buildTestResult(10004, 3905)
            LoggerSDK.getInstance().log(this, Log.INFO, TAG , "executeBehaviour ", "Exception " + e.message)
        }
    }

    override fun onResume() {
        super.onResume()
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onResume ",  "isPause " + isPause + ",isNavigateToSetting  " + isNavigateToSetting +",isFaceRemove "+ isFaceRemove+" ")
        // Back from the setup dialog's Settings trip, isPause, isNavigateToSetting and the pending
        // flag are all true, so the prompt restarts once. Back from the remove-face dialog's trip,
        // isNavigateToSetting is false and isFaceRemove is true, so the test ends with 10004/3902.
        if (isPause && isNavigateToSetting) {
            if (isSettingRetryPending) {
                isSettingRetryPending = false
                executeBehaviour()
            }
        }
        else if (isPause && isFaceRemove) {
            buildTestResult(10004, 3902)
        }
    }

    override fun onPause() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onPause ","")
        super.onPause()
        isPause = true
    }

    /**
     * Scans installed package names for face-service hints; either of the first two substrings is
     * enough, while the third case needs both of its substrings in the same name. A name
     * containing ".bio.face" returns true at the first match. Any exception from the package query
     * leaves the result false.
     */
    private fun isFacialRecogAvailable(): Boolean {
        var isAvailable = false
        pm = packageManager
        try {
            packages = pm.getInstalledPackages(0)
            for (packageInfo in packages) {
                if (packageInfo.packageName.contains(".bio.face") || packageInfo.packageName.contains(
                        ".face."
                    )
                    || (packageInfo.packageName.contains(".faceservice") && packageInfo.packageName.contains(
                        ".android.biometrics.app.setting"
                    ))
                ) {
                    isAvailable = true
                    break
                }
            }
        } catch (e: Exception) {

        }
        return isAvailable
    }

    override fun onAuthenticationFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onAuthenticationFailed ", "")
        // Cancels the prompt before ending the test with 10001/3951.
        mBiometricManager?.cancelAuthentication()
        buildTestResult(10001, 3951)
    }

    override fun onAuthenticationCancelled() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onAuthenticationCancelled ", "")
        mBiometricManager?.cancelAuthentication()
        // isNavigateToSetting is true here only after the post-Settings retry, so a cancel at that
        // point leads to the remove-face dialog; any other cancel ends the test with 10004/3902.
        if (isNavigateToSetting) {
            isNavigateToSetting = false
            saveSettingChangeAction("FACE_ID_SETTING", false)
            showFaceTurnOffDialog()
        }
        else {
            buildTestResult(10004, 3902)
        }
    }

    override fun onAuthenticationSuccessful() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onAuthenticationSuccessful ", "")
        buildTestResult(10001, 3951)
    }

    /**
     * Switches on the errorCode field last stored by onAuthenticationError, not on helpCode, so it
     * does nothing before the first error of the prompt showing. Stored codes 3, 5, 7 and 11
     * cancel the prompt; any other value leaves it running.
     */
    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) { LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onAuthenticationHelp ", "errorCode " + errorCode)
        when (errorCode) {
            3 -> {
                mBiometricManager?.cancelAuthentication()
            }
            5 -> {
                mBiometricManager?.cancelAuthentication()
            }
            11 -> {
                mBiometricManager?.cancelAuthentication()
            }
            7 -> {
                mBiometricManager?.cancelAuthentication()
            }
        }
    }

    override fun onAuthenticationError(errorCode:Int, errString: CharSequence?) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onAuthenticationError ", "errorCode " + errorCode)
        try {
            // Stored before anything else so that a later onAuthenticationHelp sees this code.
            this.errorCode = errorCode
            mBiometricManager?.cancelAuthentication()
            // Code 11 opens the setup dialog unless the user has already been sent to Settings;
            // code 10 restarts the prompt; any other code is only logged, leaving the screen open
            // with the Next button.
            if (errorCode == 11) {
                if(!isNavigateToSetting)
                    showConfirmationDialog()
                else
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onAuthenticationError ", "isNavigateToSetting")
            }
            else if(errorCode == 10) {
                executeBehaviour()
            }
            else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onAuthenticationError ", "erro code not 10 or 11")
            }
        }
        catch (e:Exception){
            // An exception while handling the error ends the test through setError.
            setError(e)
            LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onAuthenticationError ", "Exception " + e.message)
        }
    }

    private fun showConfirmationDialog() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        alertDialog.setCancelable(false)
        alertDialog.setTitle(R.string.sdk__android_faceid_test_alert_title_setup_face_id)
        alertDialog.setMessage(R.string.sdk__android_faceid_test_alert_message_setup_face_id)

        alertDialog.setPositiveButton(getString(R.string.sdk__generic_setting)) { dialog, which ->
            dialog.dismiss()
            // Both flags are set before leaving so that onResume restarts the prompt once on
            // return; FACE_ID_SETTING is saved as true.
            isNavigateToSetting = true
            isSettingRetryPending = true
            saveSettingChangeAction("FACE_ID_SETTING", true)
            // ACTION_SETTINGS opens the top Settings screen, so the user has to find the face
            // option there.
            val intent = Intent(android.provider.Settings.ACTION_SETTINGS)
            startActivity(intent)
        }
        if (JsonUtil().isSkipVisible(this)) {
            // Clears the Settings flag, saves FACE_ID_SETTING as false and ends the test with
            // 10004/117.
            alertDialog.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_skip)) { dialog, which ->
                dialog.dismiss()
                isNavigateToSetting = false
                saveSettingChangeAction("FACE_ID_SETTING",false)
                buildTestResult(10004, 117)
            }
        }

        val alert = alertDialog.create()
        alert.show()
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true)
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true)
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true)

        val sdkColorConfig = SDKColorConfig(this)
        sdkColorConfig.applyColorToAlertButtons(alert)

    }

    /**
     * Left empty, so the system back key does nothing; leaving goes through the toolbar back area
     * and backPressed.
     */
    override fun onBackPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "onBackPressed ","")
    }

    /**
     * testResult and reason go to ResultBuilder.getResult with no message or exception; the !!
     * makes a null from it throw here instead of returning an empty result.
     */
    private fun buildTestResult(testResult: Int, reason: Int) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "buildTestResult ", "reason " + reason + " ")
        val result = Result()
        result.testId = mTestId
        result.testResult = testResult
        result.reasonCode = reason
        val resultObj = ResultBuilder().getResult(testResult, reason, null, null, mTestId)!!
        returnResult(resultObj, false, false)
    }

    /**
     * Both flags are always false when called from buildTestResult; the Result is returned with
     * RESULT_OK, on the parent if there is one, and then the activity finishes.
     */
    private fun returnResult(confirmResult: Result, isFatalDialogShown:Boolean, fatalDialogResponse:Boolean) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "returnResult ", "confirmResult " + confirmResult.toJSON() + " ")
        var returnIntent = Intent()
        returnIntent.putExtra("execution_output", confirmResult)
        returnIntent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown)
        returnIntent.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogResponse)
        if (parent == null)
            setResult(Activity.RESULT_OK, returnIntent)
        else
            parent.setResult(Activity.RESULT_OK, returnIntent)
        this@FaceIdActivity.finish()
    }

    private fun showFaceTurnOffDialog() {
        saveSettingChangeAction("FACE_ID_SETTING", false)
        val mDialogHandler = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        mDialogHandler.setCancelable(false)
        mDialogHandler.setTitle(getString(R.string.sdk__android_faceid_test_alert_title_please_remove_the_face))
        mDialogHandler.setMessage(getString(R.string.sdk__android_faceid_test_alert_message_please_remove_the_face))

        // isFaceRemove makes the next onResume end the test with 10004/3902 once the user comes
        // back from Settings.
        mDialogHandler.setPositiveButton(getString(R.string.sdk__generic_setting)) { dialog, which ->
            isFaceRemove = true
            val intent = Intent(Settings.ACTION_SETTINGS)
            startActivity(intent)
        }

        if (jsonUtil.isSkipVisible(this)) {
            // Shown only when JsonUtil allows it, and it ends the test with the same 10004/3902 as
            // the return from Settings.
            mDialogHandler.setNegativeButton(getString(R.string.sdk__generic_skip)) { dialog, which ->
                buildTestResult(
                    10004,
                    3902
                )
            }
        }

        val alert = mDialogHandler.create()
        alert.show()
        val sdkColorConfig =SDKColorConfig(this)
        sdkColorConfig.applyColorToAlertButtons(alert)
    }

    /**
     * Reports 10003/118 with the exception attached through ResultBuilder and finishes; the result
     * is set on this activity only, with no FATAL_DIALOG extras.
     */
    private fun setError(e: Exception) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG , "setError ", "Error " + e.message)
        val result = Result()
        result.testId = mTestId
        result.exception = e
        result.testResult = 2
        result.reasonCode = 118
        val returnIntent = Intent()
        val resultObj = ResultBuilder().getResult(10003,
            118,null, e, mTestId)
        returnIntent.putExtra("execution_output", resultObj)
        setResult(Activity.RESULT_OK, returnIntent)
        this@FaceIdActivity.finish()
    }
}
