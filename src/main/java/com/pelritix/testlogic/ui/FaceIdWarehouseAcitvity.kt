package com.pelritix.testlogic.ui

import com.pelritix.R
import com.pelritix.util.AppUtils

/**
 * Face ID test (3009) in warehouse (BOH) mode on the BiometricWarehouseActivity screen, as in
 * FaceIdActivity: a recognised face passes (10001/3951), Fail is 10002/3906, a device without
 * face unlock ends with 10004/113. A prompt dismissed by the user (10) is shown again; other
 * errors leave the operator to decide with Fail or Skip.
 */
class FaceIdWarehouseAcitvity : BiometricWarehouseActivity(
    TAG = "FaceIdWHActivity",
    animation = R.raw.faceid,
    testTitle = R.string.sdk__android_faceid_test_title,
    instruction = R.string.sdk__faceid_test_instructionscreen_primaryinfo,
    promptSubtitle = R.string.sdk__faceid_test_biometric_subtitle,
    promptDescription = R.string.sdk__faceid_test_face_biometric_description,
    enrolTitle = R.string.sdk__android_faceid_test_alert_title_setup_face_id,
    enrolMessage = R.string.sdk__android_faceid_test_alert_message_setup_face_id,
    settingAction = "FACE_ID_SETTING",
    passReason = 3951,
    failReason = 3906,
    promptErrorReason = 3905,
    cancelReason = 3902
) {
    override fun isSupported(): Boolean = AppUtils(this).isFeatureSupportedOnDevice(this, 3009)

    override fun onOtherAuthenticationError(errorCode: Int) {
        if (errorCode == 10) {
            executeBehaviour()
        }
    }
}
