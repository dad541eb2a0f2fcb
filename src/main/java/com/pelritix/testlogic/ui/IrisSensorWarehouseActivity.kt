package com.pelritix.testlogic.ui

import android.os.Build
import android.util.Log
import com.pelritix.R
import com.pelritix.common.LoggerSDK

/**
 * Iris test (3015) in warehouse (BOH) mode on the BiometricWarehouseActivity screen, as in
 * IrisSensorActivity: an iris reading passes (10001/31551), Fail is 10002/31504. A device without
 * an iris service (or below Android 9) ends with 10004/113; a prompt error ends with 10002/31503.
 */
class IrisSensorWarehouseActivity : BiometricWarehouseActivity(
    TAG = "IrisSensorWHActivity",
    animation = R.raw.iristest,
    testTitle = R.string.sdk__iris_test_title,
    instruction = R.string.sdk__iris_test_executionscreen_primaryinfo,
    promptSubtitle = R.string.sdk__iris_test_biometric_subtitle,
    promptDescription = R.string.sdk__iris_test_iris_biometric_description,
    enrolTitle = R.string.sdk__iris_test_alert_title_do_you_want_to_enroll_iris,
    enrolMessage = R.string.sdk__iris_test_alert_message_do_you_want_to_enroll_iris,
    settingAction = "IRIS_SETTING",
    passReason = 31551,
    failReason = 31504,
    promptErrorReason = 31503,
    cancelReason = 31502
) {
    override fun isSupported(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.MODEL != "SM-T837A" && isFeatureAvailable()

    override fun onOtherAuthenticationError(errorCode: Int) {
        buildTestResult(10002, 31503)
    }

    /**
     * An installed package with ".iris" in its name stands for the iris service.
     */
    private fun isFeatureAvailable(): Boolean {
        return try {
            packageManager.getInstalledPackages(0).any { it.packageName.contains(".iris") }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "isFeatureAvailable", "excp " + e.message)
            false
        }
    }
}
