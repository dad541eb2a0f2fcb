package com.pelritix.testlogic.ui

import android.app.Activity
import android.content.Intent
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
import com.pelritix.communicator.QCBCommunicator
import com.pelritix.communicator.Result
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.ui.SDKContainerActivity

/**
 * The warehouse (BOH) screen of a biometric test, shared by FaceIdWarehouseAcitvity and
 * IrisSensorWarehouseActivity. The system biometric prompt is shown and a reading passes
 * (10001/passReason); the operator has Fail (10002/failReason), Skip (10004/117) and Close all
 * instead of Next, and the quick check communicator is listened to while a quick check runs. A
 * device without the hardware ends with 10004/113. When nothing is enrolled the operator may enrol
 * in the settings; the prompt is shown again on return.
 */
abstract class BiometricWarehouseActivity(
    protected val TAG: String,
    private val animation: Int,
    private val testTitle: Int,
    private val instruction: Int,
    private val promptSubtitle: Int,
    private val promptDescription: Int,
    private val enrolTitle: Int,
    private val enrolMessage: Int,
    private val settingAction: String,
    private val passReason: Int,
    private val failReason: Int,
    private val promptErrorReason: Int,
    private val cancelReason: Int
) : SDKContainerActivity(), BiometricCallback, View.OnClickListener {
    private val jsonUtil = JsonUtil()
    private var isPause = false
    private var isNavigateToSetting = false
    private var isTestStarted = 0
    private var errorCode = 0
    private var mBiometricManager: BiometricManager? = null
    private var animationView: LottieAnimationView? = null
    private var textView_sdk_test_title: TextView? = null
    private var textView_sdk_test_instruction: TextView? = null
    private var textView_execution_second_info: TextView? = null
    private var button_fail: Button? = null
    private var textView_skip: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "")
            setContentView(R.layout.sdk__execution_activity_set_two_boh)
            if (jsonUtil.isEdgeToEdgeSupported(this)) {
                WindowCompat.setDecorFitsSystemWindows(window, false)
                ViewCompat.setOnApplyWindowInsetsListener(findViewById<ConstraintLayout>(R.id.sdk_layout_id_execution_set_two)) { v, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.setPadding(0, systemBars.top, 0, systemBars.bottom)
                    insets
                }
            }
            updateToolBar()
            if (isQCBRunning()) {
                QCBCommunicator.getInstance().setListener(this)
            }
            button_warehouse_sdk_close_all.setOnClickListener { closeAll() }
            animationView = findViewById(R.id.animationView)
            textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title)
            textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction)
            textView_execution_second_info = findViewById(R.id.textView_replay_sound)
            button_fail = findViewById(R.id.button_warehouse_result_sdk_fail)
            textView_skip = findViewById(R.id.textView_sdk_skip)
            button_fail?.setOnClickListener(this)
            textView_skip?.setOnClickListener(this)
            setUpUI()
            if (isSupported()) {
                executeBehaviour()
            } else {
                buildTestResult(10004, 113)
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "Exception " + e.message)
            setError(e)
        }
    }

    /** Whether the device has the biometric hardware this test checks. */
    protected abstract fun isSupported(): Boolean

    /**
     * An error other than 11 (nothing enrolled) from the prompt, after the prompt is cancelled.
     */
    protected abstract fun onOtherAuthenticationError(errorCode: Int)

    private fun setUpUI() {
        animationView?.setAnimation(animation)
        animationView?.repeatCount = LottieDrawable.INFINITE
        textView_sdk_test_title?.text = getString(testTitle)
        textView_sdk_test_instruction?.text = getString(instruction)
        textView_execution_second_info?.text = getString(R.string.sdk__charging_test_checking)
        jsonUtil.setButtonShape(this, button_fail)
        textView_sdk_test_title?.tag = "titletext"
        // The skip control keeps its place but is hidden when the configuration allows no skip.
        if (!jsonUtil.isSkipVisible(this)) {
            textView_skip?.visibility = View.INVISIBLE
        }
        updateColorConfig()
    }

    protected fun executeBehaviour() {
        errorCode = 0
        try {
            mBiometricManager = BiometricManager.BiometricBuilder(this)
                .setTitle_2(getString(promptSubtitle))
                .setSubtitle_2(getString(promptSubtitle))
                .setDescription_2(getString(promptDescription))
                .setNegativeButtonText_2(getString(R.string.sdk__generic_cancel))
                .build()
            mBiometricManager?.authenticate(this)
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "executeBehaviour", "Exception " + e.message)
            buildTestResult(10004, promptErrorReason)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.textView_sdk_skip -> {
                mBiometricManager?.cancelAuthentication()
                buildTestResult(10004, 117)
            }
            R.id.button_warehouse_result_sdk_fail -> {
                mBiometricManager?.cancelAuthentication()
                button_fail?.background = resources.getDrawable(R.drawable.sdk_button_layout_fail_button_selected, theme)
                button_fail?.setTextColor(resources.getColor(R.color.sdk_generic_white, theme))
                jsonUtil.setButtonShape(this, button_fail)
                buildTestResult(10002, failReason)
            }
        }
    }

    override fun onAuthenticationSuccessful() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onAuthenticationSuccessful", "")
        buildTestResult(10001, passReason)
    }

    /**
     * A face or iris that is read but not matched still shows the hardware works, as in
     * FaceIdActivity and IrisSensorActivity.
     */
    override fun onAuthenticationFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onAuthenticationFailed", "")
        mBiometricManager?.cancelAuthentication()
        buildTestResult(10001, passReason)
    }

    override fun onAuthenticationCancelled() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onAuthenticationCancelled", "")
        mBiometricManager?.cancelAuthentication()
        buildTestResult(10004, cancelReason)
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onAuthenticationHelp", "helpCode $helpCode errorCode $errorCode")
        // Lockout, timeout, cancel and none-enrolled errors of the prompt showing stop it.
        if (errorCode == 3 || errorCode == 5 || errorCode == 7 || errorCode == 11) {
            mBiometricManager?.cancelAuthentication()
        }
    }

    /**
     * 11 (nothing enrolled) offers the settings; other errors go to onOtherAuthenticationError.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onAuthenticationError", "errorCode $errorCode")
        this.errorCode = errorCode
        mBiometricManager?.cancelAuthentication()
        if (errorCode == 11) {
            if (!isNavigateToSetting) {
                showEnrolDialog()
            }
        } else {
            onOtherAuthenticationError(errorCode)
        }
    }

    private fun showEnrolDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setCancelable(false)
        builder.setTitle(enrolTitle)
        builder.setMessage(enrolMessage)
        builder.setPositiveButton(getString(R.string.sdk__generic_setting)) { dialog, _ ->
            dialog.dismiss()
            isNavigateToSetting = true
            saveSettingChangeAction(settingAction, true)
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
        if (jsonUtil.isSkipVisible(this)) {
            builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_skip)) { dialog, _ ->
                dialog.dismiss()
                buildTestResult(10004, 117)
            }
        }
        val alert = builder.create()
        alert.show()
        SDKColorConfig(this).applyColorToAlertButtons(alert)
    }

    override fun onResume() {
        super.onResume()
        // Back from the settings: the prompt is shown again.
        if (isPause && isNavigateToSetting) {
            isNavigateToSetting = false
            executeBehaviour()
        }
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "")
        QCBCommunicator.getInstance().deInitListener()
        mBiometricManager?.cancelAuthentication()
        val intent = Intent()
        intent.putExtra("USER_ACTION", "CLOSE_ALL")
        if (parent == null) {
            setResult(Activity.RESULT_CANCELED, intent)
        } else {
            parent.setResult(Activity.RESULT_CANCELED, intent)
        }
        finish()
    }

    /**
     * The back key is ignored; the test ends through the prompt, Fail, Skip or Close all.
     */
    override fun onBackPressed() {
    }

    /**
     * Only the first result is returned. A fail (0) of a fatal test in execution mode 1, 5 or 6
     * asks first whether to go on.
     */
    protected fun buildTestResult(testResult: Int, reasonCode: Int) {
        if (isTestStarted == 2) {
            return
        }
        isTestStarted = 2
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildTestResult", "reason $reasonCode")
        val result = ResultBuilder().getResult(testResult, reasonCode, null, null, mTestId)
        val executionMode = jsonUtil.getExecutionMode(this)
        if (result.testResult == 0 && jsonUtil.isFatalTest(this, mTestId)
            && (executionMode == 1 || executionMode == 5 || executionMode == 6)
        ) {
            showFatalTestContinueDialog(result)
        } else {
            returnResult(result, false, false)
        }
    }

    private fun returnResult(result: Result, fatalDialogShown: Boolean, fatalDialogResponse: Boolean) {
        QCBCommunicator.getInstance().deInitListener()
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult", "result " + result.toJSON())
        val intent = Intent()
        intent.putExtra("execution_output", result)
        intent.putExtra("FATAL_DIALOG_SHOWN", fatalDialogShown)
        intent.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogResponse)
        if (parent == null) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            parent.setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    private fun setError(e: Exception) {
        if (isTestStarted == 2) {
            return
        }
        isTestStarted = 2
        returnResult(ResultBuilder().getResult(10003, 118, null, e, mTestId), false, false)
    }
}
