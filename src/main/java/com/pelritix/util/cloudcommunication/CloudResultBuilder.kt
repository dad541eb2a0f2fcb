/*
 * Builds the JSON report sent to the cloud service from the test results stored on the device, and
 * checks the encrypted settings that the upload depends on. buildResult reads the result list
 * through DBUtil and labels each entry with getTestName and getTestResult. It passes a qualifying
 * 2002 or 2011 record to buildChildTestResults to fill report_details. The asset ID, journey ID,
 * license key and base URL are read from preferences through AppUtils and decrypted, with the
 * string "NA" standing for a missing value throughout. isConfigValid and buildResultUploadURL
 * combine these values, and buildUploadErrorModel turns each missing one into a reason code; no
 * state is kept between calls.
 */
package com.pelritix.util.cloudcommunication

import android.content.Context

import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.communicator.ErrorModel
import com.pelritix.communicator.Result
import com.pelritix.util.AppUtils
import com.pelritix.util.DBUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields, so any instance behaves the same; each method that needs preferences or the
 * result store creates its own AppUtils or DBUtil from the Context passed to it.
 */
class CloudResultBuilder {


    /**
     * Maps a numeric test id to its localized title from string resources through the given
     * Context, so the text follows the device locale. An id with no branch falls back to its
     * decimal form, e.g. 9999 yields "9999" rather than an error or an empty string. Both
     * buildResult and buildChildTestResults name their entries through this method, so a new test
     * id needs a branch here or it is reported by number.
     */
    fun getTestName(testId: Int, mContext: Context): String {

        var testName = testId.toString()
        // The branches are not in numeric order (the 2014–2022 block sits after the 8000s, 9001
        // among the 4000s), and when takes the first matching value, so search the whole block
        // before adding an id, or a second branch for it would be shadowed.
        when (testId) {
            1001 -> {
                testName = mContext.getString(R.string.sdk__wifi_test_title)
            }
            1002 -> {
                testName = mContext.getString(R.string.sdk__bluetooth_test_title)
            }
            1003 -> {
                testName = mContext.getString(R.string.sdk__mobile_data_test_title)
            }
            1004 -> {
                testName = mContext.getString(R.string.sdk__carrier_signal_one_test_title)
            }
            1005 -> {
                testName = mContext.getString(R.string.sdk__carrier_signal_two_test_title)
            }
            1006 -> {
                testName = mContext.getString(R.string.sdk__live_call_test_title)
            }
            1007 -> {
                testName = mContext.getString(R.string.sdk__nfc_test_title)
            }

            1008 -> {
                testName = mContext.getString(R.string.sdk__live_call_2_test_title)
            }
            // 2001–2012 hold the display and touch titles; from 2009 on several of them are
            // repeated with their main-screen strings.
            2001 -> {
                testName = mContext.getString(R.string.sdk__touch_test_title)
            }
            2002 -> {
                testName =
                    mContext.getString(R.string.sdk__screen_crack_detection_test_title)
            }
            2003 -> {
                testName = mContext.getString(R.string.sdk__lcd_color_test_title)
            }
            2004 -> {
                testName = mContext.getString(R.string.sdk__multitouch_test_title)
            }
            2005 -> {
                testName = mContext.getString(R.string.sdk__drag_test_title)
            }
            2006 -> {
                testName = mContext.getString(R.string.sdk__pixel_test_title)
            }
            2007 -> {
                testName = mContext.getString(R.string.sdk__pixel_dummy_test_title)
            }
            2008 -> {
                testName = mContext.getString(R.string.sdk__s_pen_test_title)
            }
            2009 -> {
                testName = mContext.getString(R.string.sdk__touch_main_test_title)
            }
            2010 -> {
                testName = mContext.getString(R.string.sdk__multitouch_main_test_title)
            }
            2011 -> {
                testName =
                    mContext.getString(R.string.sdk__screen_crack_detection_main_test_title)
            }
            2012 -> {
                testName = mContext.getString(R.string.sdk__lcd_color_main_screen_test_title)
            }
            // 3017 and 3019 sit here, apart from the other 3000s sensor ids further down, so check
            // both places when adding to that range.
            3017 -> {
                testName = mContext.getString(R.string.sdk__auto_fingerprint_test_title)
            }
            3019 -> {
                testName = mContext.getString(R.string.sdk__neutral_faceid_test_title)
            }
            // 5051 and 5052 resolve to strings for child entries of the speaker and microphone
            // test rather than to top-level test titles.
            5001 -> {
                testName = mContext.getString(R.string.sdk__earpiece_test_title)
            }
            5002 -> {
                testName = mContext.getString(R.string.sdk__headphone_test_title)
            }
            5003 -> {
                testName = mContext.getString(R.string.sdk__speaker_microphone_test_title)
            }
            5004 -> {
                testName = mContext.getString(R.string.sdk__headset_microphone_test_title)
            }
            5005 -> {
                testName = mContext.getString(R.string.sdk__microphone_test_title)
            }
            5006 -> {
                testName = mContext.getString(R.string.sdk__loudspeaker_test_title)
            }
            5007 -> {
                testName = mContext.getString(R.string.sdk__microphone_recording_test_title)
            }
            5008 -> {
                testName = mContext.getString(R.string.sdk__noise_cancellation_test_title)
            }
            5009 -> {
                testName = mContext.getString(R.string.sdk__loudspeaker_dummy_test_title)
            }
            5015 -> {
                testName = mContext.getString(R.string.sdk__top_speaker_test_title)
            }
            5016 -> {
                testName = mContext.getString(R.string.sdk__auto_receiver_test_title)
            }
            5051 -> {
                testName = mContext.getString(R.string.sdk__speaker_mic_child_mic)
            }
            5052 -> {
                testName = mContext.getString(R.string.sdk__speaker_mic_child_camcorder)
            }
            6001 -> {
                testName = mContext.getString(R.string.sdk__charging_test_title)
            }
            6002 -> {
                testName = mContext.getString(R.string.sdk__battery_temp_test_title)
            }
            6003 -> {
                testName = mContext.getString(R.string.sdk__wireless_charging_test_title)
            }
            7001 -> {
                testName = mContext.getString(R.string.sdk__agps_test_title)
            }
            7002 -> {
                testName = mContext.getString(R.string.sdk__gps_test_title)
            }
            7003 -> {
                testName = mContext.getString(R.string.sdk__assisted_gps_neutral_test_title)
            }
            // 8001–8019 cover the camera, flash and video titles; 8017 has no branch, so it comes
            // back as "8017".
            8001 -> {
                testName = mContext.getString(R.string.sdk__back_camera_test_title)
            }
            8002 -> {
                testName = mContext.getString(R.string.sdk__front_camera_test_title)
            }
            8003 -> {
                testName = mContext.getString(R.string.sdk__auto_back_camera_test_title)
            }
            8004 -> {
                testName = mContext.getString(R.string.sdk__auto_front_camera_test_title)
            }
            8005 -> {
                testName = mContext.getString(R.string.sdk__back_camera_flash_test_title)
            }
            8006 -> {
                testName = mContext.getString(R.string.sdk__front_camera_flash_test_title)
            }
            8007 -> {
                testName = mContext.getString(R.string.sdk__auto_back_video_test_title)
            }
            8008 -> {
                testName = mContext.getString(R.string.sdk__auto_front_video_test_title)
            }
            8009 -> {
                testName = mContext.getString(R.string.sdk__multi_camera_test_title)
            }
            8010 -> {
                testName = mContext.getString(R.string.sdk__manual_back_camera_test_title)
            }
            8011 -> {
                testName = mContext.getString(R.string.sdk__manual_front_camera_test_title)
            }
            8012 -> {
                testName = mContext.getString(R.string.sdk__auto_focus_test_title)
            }
            8013 -> {
                testName = mContext.getString(R.string.sdk__manual_back_video_test_title)
            }
            8014 -> {
                testName = mContext.getString(R.string.sdk__manual_front_video_test_title)
            }
            8015 -> {
                testName = mContext.getString(R.string.sdk__native_back_camera_test_title)
            }
            8016 -> {
                testName = mContext.getString(R.string.sdk__native_front_camera_test_title)
            }
            8018 -> {
                testName = mContext.getString(R.string.sdk__auto_front_back_camera_test_title)
            }
            8019 -> {
                testName = mContext.getString(R.string.sdk__auto_front_back_video_test_title)
            }

            // Although placed after the camera block, these ids still belong to the 2000 range of
            // main-screen titles.
            2014 -> {
                testName = mContext.getString(R.string.sdk__manual_front_main_camera_test_title)
            }
            2015 -> {
                testName =
                    mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_title)
            }
            2016 -> {
                testName =
                    mContext.getString(R.string.sdk__auto_front_video_main_screen_test_title)
            }
            2017 -> {
                testName =
                    mContext.getString(R.string.sdk__manual_front_video_main_screen_test_title)
            }
            2018 -> {
                testName = mContext.getString(R.string.sdk__native_front_camera_main_screen_test_title)
            }
            2019 -> {
                testName = mContext.getString(R.string.sdk__front_camera_main_screen_test_title)
            }
            2020 -> {
                testName = mContext.getString(R.string.sdk__pixel_main_screen_test_title)
            }
            2021 -> {
                testName = mContext.getString(R.string.sdk__drag_gesture_main_screen_test_title)
            }
            2022 -> {
                testName = mContext.getString(R.string.sdk__lcd_back_light_main_screen_test_title)
            }
            // 2051–2055 are the mirror-test child ids. buildChildTestResults names its
            // childTestResult entries through this method, so these localized strings, not the
            // fixed keys of getV2ChildTestNames, reach report_details.
            2051 -> {
                testName = mContext.getString(R.string.sdk__sdk__mirror_test_display_crack)
            }
            2052 -> {
                testName =
                    mContext.getString(R.string.sdk__sdk__mirror_test_display_black_ink_spots)
            }
            2053 -> {
                testName =
                    mContext.getString(R.string.sdk__sdk__mirror_test_display_coloured_vertical_lines)
            }
            2054 -> {
                testName = mContext.getString(R.string.sdk__sdk__mirror_test_display_ghost_images)
            }
            2055 -> {
                testName =
                    mContext.getString(R.string.sdk__sdk__mirror_test_display_purple_ink_stain)
            }
            // 20151–20155 pair with 2051–2055 and resolve to the main-screen forms of the same
            // five strings.
            20151 -> {
                testName =
                    mContext.getString(R.string.sdk__sdk__mirror_test_display_crack_main_screen)
            }
            20152 -> {
                testName =
                    mContext.getString(R.string.sdk__sdk__mirror_test_display_black_ink_spots_main_screen)
            }
            20153 -> {
                testName =
                    mContext.getString(R.string.sdk__sdk__mirror_test_display_coloured_vertical_lines_main_screen)
            }
            20154 -> {
                testName =
                    mContext.getString(R.string.sdk__sdk__mirror_test_display_ghost_images_main_screen)
            }
            20155 -> {
                testName =
                    mContext.getString(R.string.sdk__sdk__mirror_test_display_purple_ink_stain_main_screen)
            }
            30001 -> {
                testName =
                    mContext.getString(R.string.sdk__main_screen_group_test_title)
            }
            // 2061–2063 give the touch, hover and button sub-titles of the pen test that 2008
            // names.
            2061 -> {
                testName = mContext.getString(R.string.sdk__s_pen_test_touch_test_title)
            }
            2062 -> {
                testName = mContext.getString(R.string.sdk__s_pen_test_hover_test_title)
            }
            2063 -> {
                testName = mContext.getString(R.string.sdk__s_pen_test_button_test_title)

            }
            3001 -> {
                testName = mContext.getString(R.string.sdk__accelerometer_test_title)
            }
            3002 -> {
                testName = mContext.getString(R.string.sdk__proximity_test_title)
            }
            3003 -> {
                testName = mContext.getString(R.string.sdk__compass_test_title)
            }
            3004 -> {
                testName = mContext.getString(R.string.sdk__light_sensor_test_title)
            }
            3005 -> {
                testName = mContext.getString(R.string.sdk__gyroscope_test_title)
            }
            3006 -> {
                testName = mContext.getString(R.string.sdk__magnetometer_test_title)
            }
            3007 -> {
                testName = mContext.getString(R.string.sdk__barometer_test_title)
            }
            3009 -> {
                testName = mContext.getString(R.string.sdk__faceid_test_title)
            }
            3010 -> {
                testName = mContext.getString(R.string.sdk__fingerprint_test_title)
            }
            3011 -> {
                testName = mContext.getString(R.string.sdk__infrared_test_title)
            }
            3013 -> {
                testName = mContext.getString(R.string.sdk__hall_sensor_test_title)
            }
            3014 -> {
                testName = mContext.getString(R.string.sdk__heart_rate_sensor_test_title)
            }
            3015 -> {
                testName = mContext.getString(R.string.sdk__iris_test_title)
            }
            4001 -> {
                testName = mContext.getString(R.string.sdk__home_key_test_title)
            }
            4002 -> {
                testName = mContext.getString(R.string.sdk__back_key_test_title)
            }
            4003 -> {
                testName = mContext.getString(R.string.sdk__power_key_test_title)
            }
            4004 -> {
                testName = mContext.getString(R.string.sdk__volume_key_test_title)
            }
            4005 -> {
                testName = mContext.getString(R.string.sdk__recent_app_key_test_title)
            }
            4006 -> {
                testName = mContext.getString(R.string.sdk__lcd_back_light_test_title)
            }
            9001 -> {
                testName = mContext.getString(R.string.sdk__stress_test_title)
            }
            4008 -> {
                testName = mContext.getString(R.string.sdk__vibration_test_title)
            }
            4009 -> {
                testName = mContext.getString(R.string.sdk__usb_test_title)
            }
            4010 -> {
                testName = mContext.getString(R.string.sdk__performance_test_title)
            }
            4011 -> {
                testName = mContext.getString(R.string.sdk__fm_radio_test_title)
            }
            4012 -> {
                testName = mContext.getString(R.string.sdk__auto_rotatio_test_title)
            }
            4013 -> {
                testName = mContext.getString(R.string.sdk__sd_card_test_title)
            }
            4014 -> {
                testName = mContext.getString(R.string.sdk__otg_test_title)
            }
            // Child ids of the 9001 stress test, placed after the 4000s.
            9051 -> {
                testName = mContext.getString(R.string.sdk__stress_test_child_battery_draining)
            }
            9052 -> {
                testName = mContext.getString(R.string.sdk__stress_test_child_battery_heating)
            }
            9053 -> {
                testName = mContext.getString(R.string.sdk__stress_test_child_performance)
            }
            10001 -> {
                testName = mContext.getString(R.string.sdk__quick_check_test_title)
            }
            10002 -> {
                testName = mContext.getString(R.string.sdk__assisted_quick_check_test_title)
            }
            10003 -> {
                testName = mContext.getString(R.string.sdk__background_automated_review)
            }
            20001 -> {
                testName = mContext.getString(R.string.sdk__touch_speaker_mic_test_title)
            }
            20002 -> {
                testName = mContext.getString(R.string.sdk__auto_back_camera_volume_test_title)
            }
            // 8022 and its lens ids 8089–8095 (lens 0 to 6) come after the 20000s block.
            8022 -> {
                testName = mContext.getString(R.string.sdk__auto_multi_camera_test_title)
            }
            8089 -> {
                testName = mContext.getString(R.string.sdk__auto_multi_camera_test_camera_lens_0)
            }
            8090 -> {
                testName = mContext.getString(R.string.sdk__auto_multi_camera_test_camera_lens_1)
            }
            8091 -> {
                testName = mContext.getString(R.string.sdk__auto_multi_camera_test_camera_lens_2)
            }
            8092 -> {
                testName = mContext.getString(R.string.sdk__auto_multi_camera_test_camera_lens_3)
            }
            8093 -> {
                testName = mContext.getString(R.string.sdk__auto_multi_camera_test_camera_lens_4)
            }
            8094 -> {
                testName = mContext.getString(R.string.sdk__auto_multi_camera_test_camera_lens_5)
            }
            8095 -> {
                testName = mContext.getString(R.string.sdk__auto_multi_camera_test_camera_lens_6)
            }
            // Back cameras 1–7 take 8051–8071 and front cameras 1–4 take 8076–8087, three
            // consecutive ids per camera in the order regular, zoom in, zoom out. E.g. back camera
            // 3 zoom out is 8051 + 3·2 + 2 = 8059.
            8051 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_1_regular)
            }
            8052 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_1_zoom_in)
            }
            8053 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_1_zoom_out)
            }
            8054 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_2_regular)
            }
            8055 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_2_zoom_in)
            }
            8056 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_2_zoom_out)
            }
            8057 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_3_regular)
            }
            8058 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_3_zoom_in)
            }
            8059 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_3_zoom_out)
            }
            8060 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_4_regular)
            }
            8061 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_4_zoom_in)
            }
            8062 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_4_zoom_out)
            }
            8063 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_5_regular)
            }
            8064 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_5_zoom_in)
            }
            8065 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_5_zoom_out)
            }
            8066 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_6_regular)
            }
            8067 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_6_zoom_in)
            }
            8068 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_6_zoom_out)
            }
            8069 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_7_regular)
            }
            8070 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_7_zoom_in)
            }
            8071 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_back_camera_7_zoom_out)
            }
            8076 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_1_regular)
            }
            8077 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_1_zoom_in)
            }
            8078 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_1_zoom_out)
            }
            8079 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_2_regular)
            }
            8080 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_2_zoom_in)
            }
            8081 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_2_zoom_out)
            }
            8082 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_3_regular)
            }
            8083 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_3_zoom_in)
            }
            8084 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_3_zoom_out)
            }
            8085 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_4_regular)
            }
            8086 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_4_zoom_in)
            }
            8087 -> {
                testName =
                    mContext.getString(R.string.sdk__multi_camera_test_front_camera_4_zoom_out)
            }
        }
        return testName
    }

    /**
     * Returns fixed, untranslated hyphenated keys for the five ids 2051–2055 and the decimal id
     * for anything else, e.g. 2053 gives "display-coloured-vertical-lines" while 20153 gives
     * "20153". Unlike getTestName it needs no Context, so its output does not depend on locale.
     */
    fun getV2ChildTestNames(testId: Int): String {
        var testName: String = testId.toString()
        when (testId) {
            2051 -> {
                testName = "display-crack"
            }
            2052 -> {
                testName = "display-black-ink-spots"
            }
            2053 -> {
                testName = "display-coloured-vertical-lines"
            }
            2054 -> {
                testName = "display-ghost-images"
            }
            2055 -> {
                testName = "display-purple-ink-stain"
            }
        }
        return testName
    }

    /**
     * Turns a stored result code into a localized label: 0 is fail, 1 is pass, 2 is split by the
     * reason code, and any other code gives the unlocalized literal "NA". The reason code matters
     * only for 2, e.g. (2, 117) gives the skip label, (2, 116) gives indeterminate, and (0, 117)
     * still gives fail.
     */
    fun getTestResult(testResult: Int, reasonCode: Int, mContext: Context): String {
        return when (testResult) {
            0 -> {
                mContext.getString(R.string.sdk__test_result_fail)
            }
            1 -> {
                mContext.getString(R.string.sdk__test_result_pass)
            }

            2 -> {
                // Reason code 117 marks a skipped test
                if (Integer.valueOf(117).equals(reasonCode))
                    // equals compares the boxed 117 with the boxed reasonCode by value, so this is
                    // a plain integer comparison.
                    mContext.getString(R.string.sdk__test_result_skip)
                else
                    mContext.getString(R.string.sdk__test_result_indeterminate)
            }

            else -> {
                // This return leaves the function at once; the caller gets the same "NA" it would
                // get from the branch value.
                return "NA"
            }
        }
    }

    /**
     * Assembles the upload body. If the stored list is empty the returned object has no keys at
     * all, not even report or report_details. Otherwise it holds the three identifiers, a report
     * array with one entry per stored result in list order, and report_details, which stays empty
     * unless a qualifying record is found. JSONException can come from the org.json put and get
     * calls here; buildChildTestResults catches its own.
     */
    @Throws(JSONException::class)
    fun buildResult(mContext: Context): JSONObject {

        val resultJsonObject = JSONObject()
        val reportArray = JSONArray()
        // The list is read fresh from DBUtil on each call; nothing is cached, so a second build
        // includes any results stored in between.
        val resultList = DBUtil().getJourneyTestResultList(mContext).getResultList()
        // Logged before the emptiness check, so an empty store is still recorded in the debug log.
        LoggerSDK.getInstance().debugLog(mContext,"CloudResultBuilder result list size ${resultList.size}")
        // Starts empty and is replaced, not merged, by each qualifying record below, so with two
        // qualifying records the later one in the list wins.
        var report_details = JSONObject()
        if (resultList.size > 0) {
            // Identifiers are read from the decrypted preferences; a missing one is written as the
            // literal "NA" rather than left out, because this method does not call isConfigValid.
            val appUtils = AppUtils(mContext)
            resultJsonObject.put("blancco_asset_id", getBlanccoAssetID(mContext))
            resultJsonObject.put("journey_id", getJourneyID(mContext))
            resultJsonObject.put("transaction_id", appUtils.getTransactionID())
            for (i in resultList.indices) {
                val report = JSONObject()
                // Each element is cast to Result; an element of another type throws
                // ClassCastException, which is not caught here.
                report.put("name", getTestName((resultList[i] as Result).testId, mContext))
                report.put(
                    "result",
                    getTestResult((resultList[i] as Result).testResult, (resultList[i] as Result).reasonCode, mContext)
                )
                // The raw integer is written alongside the label for every entry, pass and fail
                // included.
                report.put("reason_code", (resultList[i] as Result).reasonCode)
                reportArray.put(report)
                // Only ids 2002 and 2011 can produce report_details; they still get their normal
                // entry in report above.
                if (Integer.valueOf((resultList[i] as Result).testId).equals(
                        2002
                    ) ||
                    Integer.valueOf((resultList[i] as Result).testId).equals(
                        2011
                    )
                ) {
                    val mirrorTestResult = (resultList[i] as Result)
                    // Only pass (1) or fail (0) records are expanded; a code-2 record, whether
                    // skip or indeterminate, leaves report_details as it was.
                    if (mirrorTestResult != null && (mirrorTestResult.testResult == 1 ||
                                mirrorTestResult.testResult == 0)
                    ) {
                        // The sessionID check means buildChildTestResults is reached only when a
                        // session is present, although it still needs timestamp as well.
                        val jsonData = mirrorTestResult.toJSON()
                        if (jsonData.has("testData")) {
                            val testDataObject = jsonData.getJSONObject("testData")
                            if (testDataObject.has("sessionID"))
                                report_details = buildChildTestResults(jsonData, mContext)
                        }
                    }
                }
            }
            resultJsonObject.put("report", reportArray)
            // Put after the loop, so it carries the last record that qualified, or an empty object
            // if none did.
            resultJsonObject.put("report_details", report_details)
        }
        LoggerSDK.getInstance().debugLog(mContext,"CloudResultBuilder resultJsonObject ${resultJsonObject}")

        return resultJsonObject
    }

    /**
     * Turns one record's JSON into an object whose mirror-test key holds a one-element array with
     * session_id, timestamp and, when childTestResult exists, results and images. Any exception
     * inside, such as a missing timestamp or a childTestResult element that is not an object, is
     * swallowed and the result is an empty object. Without childTestResult the single entry holds
     * only session_id and timestamp.
     */
    fun buildChildTestResults(mTestResultJson: JSONObject, context: Context): JSONObject {
        val report_details = JSONObject()
        try {
            val testDataJSON = mTestResultJson.getJSONObject("testData")
            val sessionId = testDataJSON.getString("sessionID")
            val timeStamp = testDataJSON.getString("timestamp")
            // Always ends up with exactly one element, the dataObject built below.
            val mirrorTest = JSONArray()
            val dataObject = JSONObject()
            dataObject.put("session_id", sessionId)
            dataObject.put("timestamp", timeStamp)
            if (mTestResultJson.has("childTestResult")) {
                val jsonArray = mTestResultJson.getJSONArray("childTestResult")
                val massJSONArray = JSONArray()
                // Entries keep the order of childTestResult; each gets a name from getTestName and
                // a boolean flag.
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray[i] as JSONObject
                    val testId = jsonObject.getInt("testId")
                    val testResult = jsonObject.getInt("testResult")
                    val result = JSONObject()
                    result.put("name", getTestName(testId, context))
                    // The flag is true when testResult is 0 and false when it is 1, e.g. a child
                    // with testResult 0 is written with result true; any other code leaves the
                    // result key out but still adds the named entry.
                    if (testResult == 1) {
                        result.put("result", false)
                    }
                    if (testResult == 0) {
                        result.put("result", true)
                    }
                    massJSONArray.put(result)
                }

                // Images are gathered only inside the childTestResult branch, in the fixed order
                // result, enhanced, heatmap. Each testData key that is present adds one label and
                // url pair and absent keys are skipped, so the array may be empty.
                val images = JSONArray()
                if (testDataJSON.has("result")) {
                    val img = JSONObject()
                    img.put("label", "result")
                    img.put("url", testDataJSON.getString("result"))
                    images.put(img)
                }
                if (testDataJSON.has("enhanced")) {
                    val img = JSONObject()
                    img.put("label", "enhanced")
                    img.put("url", testDataJSON.getString("enhanced"))
                    images.put(img)
                }
                if (testDataJSON.has("heatmap")) {
                    val img = JSONObject()
                    img.put("label", "heatmap")
                    img.put("url", testDataJSON.getString("heatmap"))
                    images.put(img)
                }
                dataObject.put("results", massJSONArray)
                dataObject.put("images", images)
            }
            // Reached only when every step above succeeded, so a failure part-way never leaves a
            // half-built mirror-test entry.
            mirrorTest.put(dataObject)
            report_details.put("mirror-test", mirrorTest)

        } catch (e: Exception) {
            // Malformed test data yields an empty object
        }
        return report_details
    }

    /**
     * True only when the license key, upload URL, asset ID and journey ID all resolve to something
     * other than "NA". The upload URL check brings in the host-suffix rule of
     * buildResultUploadURL, so a base URL that decrypts but points at another host still fails.
     * The && chain stops at the first "NA", so later preferences are then not read or decrypted.
     */
    fun isConfigValid(mContext: Context): Boolean {
        return ((getLicenseKey(mContext) != "NA") &&
                (buildResultUploadURL(mContext) != "NA") &&
                (getBlanccoAssetID(mContext) != "NA") &&
                (getJourneyID(mContext) != "NA"))

    }

    /**
     * Derives the upload endpoint from the stored base URL. Every case-sensitive occurrence of
     * mainstream becomes rest-mainstream, and if the result ends with the expected host,
     * /api/report-upload?cumulative=true is appended. E.g. a base whose host is mainstream under
     * the expected domain yields the rest-mainstream host with that path. A trailing slash or path
     * after the host fails the suffix test and gives "NA", the same as when no base URL is stored.
     */
    fun buildResultUploadURL(mContext: Context): String {
        val baseUrl = getBaseURL(mContext)
        return if (baseUrl != "NA") {
            val url = baseUrl.replace("mainstream", "rest-mainstream", false)
            val endsString = "diagnostics-cloud.example"

            if (url.endsWith(endsString)) {
                "$url/api/report-upload?cumulative=true"

            } else {
                "NA"
            }
        } else {
            "NA"
        }
    }

    /**
     * Reads the encrypted base_url preference and decrypts it. Because "NA" is the not-set value
     * in every getter here, a stored value equal to NA counts as absent, and a value that decrypts
     * to NA looks like a missing one; buildUploadErrorModel tells them apart by reading the raw
     * preference.
     */
    fun getBaseURL(context: Context): String {
        val appUtils = AppUtils(context)
        val isEncryptedBaseURL = appUtils.getPrefString("base_url", "NA")
        if (isEncryptedBaseURL != "NA") {
            return appUtils.decrypt(isEncryptedBaseURL)
        }
        return "NA"
    }

    /**
     * Same pattern as getBaseURL for LICENSE_KEY, with a local default instead of an early return;
     * both forms yield "NA" when nothing is stored.
     */
    fun getLicenseKey(mContext: Context): String {
        var licenseKey = "NA"
        val appUtils = AppUtils(mContext)
        val isEncryptedLicienseKey = appUtils.getPrefString("LICENSE_KEY", "NA")
        if (isEncryptedLicienseKey != "NA") {
            licenseKey = appUtils.decrypt(isEncryptedLicienseKey)
        }
        return licenseKey
    }

    /**
     * Returns the raw, still-encrypted preference with "NA" as default, which lets
     * buildUploadErrorModel tell a missing entry from one that fails to decrypt. The !! throws
     * NullPointerException if getPrefString yields null.
     */
    fun getSavedValue(mContext: Context, sharedPrefKey: String): String {
        val appUtils = AppUtils(mContext)
        return appUtils.getPrefString(sharedPrefKey, "NA")!!
    }

    /**
     * Decrypts any stored value; the !! turns a null from decrypt into a NullPointerException.
     */
    fun decryptedValue(mContext: Context, value: String): String {
        val appUtils = AppUtils(mContext)
        return appUtils.decrypt(value)!!
    }

    /**
     * Same read-and-decrypt pattern for the asset ID that buildResult writes and isConfigValid
     * checks.
     */
    fun getBlanccoAssetID(context: Context): String {
        val appUtils = AppUtils(context)
        val isEncryptedBlanccoAssetID = appUtils.getPrefString("blancco_asset_id", "NA")
        if (isEncryptedBlanccoAssetID != "NA") {
            return appUtils.decrypt(isEncryptedBlanccoAssetID)
        }
        return "NA"
    }

    /**
     * Same read-and-decrypt pattern for the journey ID that buildResult writes and isConfigValid
     * checks.
     */
    fun getJourneyID(context: Context): String {
        val appUtils = AppUtils(context)
        val isEncryptedJourneyID = appUtils.getPrefString("journey_id", "NA")
        if (isEncryptedJourneyID != "NA") {
            return appUtils.decrypt(isEncryptedJourneyID)
        }
        return "NA"
    }

    /**
     * Works out why the configuration is not usable by testing, in order, the license key, asset
     * ID, journey ID and base URL. For each missing value it reads the raw preference: nothing
     * stored gives one code, a stored value that decrypts to "NA" gives another. E.g. LICENSE_KEY
     * stored but decrypting to "NA" gives 167, and nothing stored gives 165. With several
     * failures, setReasonCode is called for each in that order, the base URL last. When all four
     * are fine, no code is set.
     */
    fun buildUploadErrorModel(mContext: Context): ErrorModel {
        val errorModel = ErrorModel()
        if (getLicenseKey(mContext) == "NA") {
            if (getSavedValue(mContext, "LICENSE_KEY") == "NA") {
                errorModel.setReasonCode(165)
            } else if (decryptedValue(mContext,getSavedValue(mContext, "LICENSE_KEY")) == "NA") {
                errorModel.setReasonCode(167)
            } else {
                // Reached when the raw value now decrypts to something other than "NA"; it falls
                // back to the not-stored code.
                errorModel.setReasonCode(165)
            }
        }

        // Asset ID codes: 164 when nothing is stored, 168 when the stored value decrypts to "NA".
        if (getBlanccoAssetID(mContext) == "NA") {
            if (getSavedValue(mContext, "blancco_asset_id") == "NA") {
                errorModel.setReasonCode(164)
            } else if (decryptedValue(mContext,getSavedValue(mContext, "blancco_asset_id")) == "NA") {
                errorModel.setReasonCode(168)
            } else {
                errorModel.setReasonCode(164)
            }

        }
        // Journey ID codes: 163 when nothing is stored, 170 when the stored value decrypts to
        // "NA".
        if (getJourneyID(mContext) == "NA") {
            if (getSavedValue(mContext, "journey_id") == "NA") {
                errorModel.setReasonCode(163)
            } else if (decryptedValue(mContext,getSavedValue(mContext, "journey_id")) == "NA") {
                errorModel.setReasonCode(170)
            } else {
                errorModel.setReasonCode(163)
            }
        }
        // Base URL codes: 162 when nothing is stored under base_url, and 169 when it decrypts to
        // "NA". A decrypted URL that does not end with diagnostics-cloud.example also gives 162. The suffix
        // test is made on the raw base URL, before the host rewrite in buildResultUploadURL.
        if ((getBaseURL(mContext) == "NA") ||
            (!getBaseURL(mContext).endsWith("diagnostics-cloud.example"))
        ) {
            if (getSavedValue(mContext, "base_url") == "NA") {
                errorModel.setReasonCode(162)
            } else if (decryptedValue(mContext,getSavedValue(mContext, "base_url")) == "NA") {
                errorModel.setReasonCode(169)
            } else {
                errorModel.setReasonCode(162)
            }
        }

        return errorModel
    }

    /**
     * Returns a new ErrorModel carrying reason code 101 on every call, whatever the stored state.
     */
    fun buildNetworkErrorModel(mContext: Context): ErrorModel {

        val errorModel = ErrorModel()
        errorModel.setReasonCode(101)
        return errorModel
    }

    /**
     * Returns a new ErrorModel carrying reason code 160 on every call.
     */
    fun buildAdopterNotSupportedErrorModel(mContext: Context): ErrorModel {
        val errorModel = ErrorModel()
        errorModel.setReasonCode(160)
        return errorModel

    }

    /**
     * Uses a new AppUtils on each call, so the answer reflects connectivity at the moment of the
     * call.
     */
    fun isNetworkConnected(mContext: Context): Boolean {
        val appUtils = AppUtils(mContext)
        return appUtils.isNetworkConnected()
    }

    /**
     * Supported only when the ad_type preference equals 2. Because the default is also 2, a device
     * with nothing stored counts as supported, while any other stored value, e.g. 1, turns cloud
     * reports off.
     */
    fun isCloudReportSupported(mContext: Context): Boolean {

        val appUtils = AppUtils(mContext)
        return (appUtils.getPrefInt("ad_type", 2) ==
                2)
    }

}
