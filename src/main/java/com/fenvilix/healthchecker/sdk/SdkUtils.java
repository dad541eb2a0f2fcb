package com.fenvilix.healthchecker.sdk;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelritix.PelriTix;
import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.Result;
import com.google.gson.Gson;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestAttributeDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.bmp.ImageDto;
import com.fenvilix.healthchecker.session.bmp.MirrorTestDto;
import com.fenvilix.healthchecker.session.bmp.MirrorTestResultsDto;
import com.fenvilix.healthchecker.session.bmp.ReportDetailsDto;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.NeuralNetResponse;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.webservices.StressTestBatteryParamsWS;
import com.fenvilix.healthchecker.webservices.dto.StressTestBatteryParamsDTO;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jaltaria.sysinfo.BatteryInfoCollector;

import net.minidev.json.JSONArray;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Context passed to the constructor is the only state an instance holds. Every method reads or
 * writes stores reached through that Context, so creating several instances is harmless, and
 * getChildTestsConfig does exactly that.
 */
public class SdkUtils {
    /**
     * Used to resolve string, boolean and colour resources and to open the settings stores and the
     * session. getStressRamThresholdValue takes its own Context parameter, which shadows this
     * field inside that method.
     */
    private final Context context;

    /**
     * The Context is kept for the object's whole lifetime and is not checked for null. A null
     * Context fails only at the first method that uses it.
     */
    public SdkUtils(Context context) {
        this.context = context;
    }

    /**
     * Builds a new id-to-title map on every call, resolving each title through the Context's
     * resources, so titles follow the current locale. Keys are the int literals autoboxed to
     * Integer, and HashMap matches keys with equals, so lookups must pass an Integer. For example,
     * get(1001) returns the wifi title, while get(1001L) or get("1001") returns null.
     */
    public HashMap<Object, Object> getUsdkTestsAndIds() {
        HashMap<Object, Object> sdkTestIds = new HashMap<>();
        // 10001 is the quick-check group id, which getEnabledUsdkTests produces only for the
        // dedicated "long-group-test-quick-check" config.
        sdkTestIds.put(10001, context.getResources().getString(R.string.sdk__quick_check_test_title));

        sdkTestIds.put(1001, context.getResources().getString(R.string.sdk__wifi_test_title));
        sdkTestIds.put(1002, context.getResources().getString(R.string.sdk__bluetooth_test_title));
        sdkTestIds.put(1003, context.getResources().getString(R.string.sdk__mobile_data_test_title));
        sdkTestIds.put(1004, context.getResources().getString(R.string.sdk__carrier_signal_one_test_title));
        sdkTestIds.put(1005, context.getResources().getString(R.string.sdk__carrier_signal_two_test_title));
        sdkTestIds.put(1006, context.getResources().getString(R.string.sdk__live_call_test_title));
        sdkTestIds.put(1008, context.getResources().getString(R.string.sdk__live_call_2_test_title));
        sdkTestIds.put(1007, context.getResources().getString(R.string.sdk__nfc_test_title));
        sdkTestIds.put(2001, context.getResources().getString(R.string.sdk__touch_test_title));
        sdkTestIds.put(2002, context.getResources().getString(R.string.sdk__screen_crack_detection_test_title));
        sdkTestIds.put(2011, context.getResources().getString(R.string.sdk__screen_crack_detection_main_test_title));
        sdkTestIds.put(2003, context.getResources().getString(R.string.sdk__lcd_color_test_title));
        sdkTestIds.put(2004, context.getResources().getString(R.string.sdk__multitouch_test_title));
        sdkTestIds.put(2005, context.getResources().getString(R.string.sdk__drag_gesture_test_title));
        sdkTestIds.put(2006, context.getResources().getString(R.string.sdk__pixel_test_title));
        sdkTestIds.put(3001, context.getResources().getString(R.string.sdk__accelerometer_test_title));
        sdkTestIds.put(3002, context.getResources().getString(R.string.sdk__proximity_test_title));
        sdkTestIds.put(3003, context.getResources().getString(R.string.sdk__compass_test_title));
        sdkTestIds.put(3004, context.getResources().getString(R.string.sdk__light_sensor_test_title));
        sdkTestIds.put(3005, context.getResources().getString(R.string.sdk__gyroscope_test_title));
        sdkTestIds.put(3006, context.getResources().getString(R.string.sdk__magnetometer_test_title));
        sdkTestIds.put(3010, context.getResources().getString(R.string.sdk__fingerprint_test_title));
        sdkTestIds.put(3011, context.getResources().getString(R.string.sdk__infrared_test_title));
        sdkTestIds.put(3013, context.getResources().getString(R.string.sdk__hall_sensor_test_title));
        sdkTestIds.put(3014, context.getResources().getString(R.string.sdk__heart_rate_sensor_test_title));
        sdkTestIds.put(3015, context.getResources().getString(R.string.sdk__iris_test_title));
        sdkTestIds.put(4001, context.getResources().getString(R.string.sdk__home_key_test_title));
        sdkTestIds.put(4002, context.getResources().getString(R.string.sdk__back_key_test_title));
        sdkTestIds.put(4003, context.getResources().getString(R.string.sdk__power_key_test_title));
        sdkTestIds.put(4004, context.getResources().getString(R.string.sdk__volume_key_test_title));
        sdkTestIds.put(4005, context.getResources().getString(R.string.sdk__recent_app_key_test_title));
        sdkTestIds.put(4006, context.getResources().getString(R.string.sdk__lcd_back_light_test_title));
        // Titles for 2051 to 2055 come from health_checker strings, not sdk ones. These are the
        // child ids that getMirrorTestResultsDtos(Result) turns into named mirror-test entries.
        sdkTestIds.put(2051, context.getResources().getString(R.string.health_checker__cracked_glass));
        sdkTestIds.put(2054, context.getResources().getString(R.string.health_checker__lcd_ghost_images));
        sdkTestIds.put(2052, context.getResources().getString(R.string.health_checker__lcd_black_inkspots));
        sdkTestIds.put(2055, context.getResources().getString(R.string.health_checker__lcd_purple_ink_stains));
        sdkTestIds.put(2053, context.getResources().getString(R.string.health_checker__lcd_coloured_vertical_lines));
        // The 20151 to 20155 ids are the main-screen counterparts of 2051 to 2055. They have their
        // own TestResultType and UsageSummary setters in convertToTestResults.
        sdkTestIds.put(20151, context.getResources().getString(R.string.sdk__sdk__mirror_test_display_crack_main_screen));
        sdkTestIds.put(20154, context.getResources().getString(R.string.sdk__sdk__mirror_test_display_ghost_images_main_screen));
        sdkTestIds.put(20152, context.getResources().getString(R.string.sdk__sdk__mirror_test_display_black_ink_spots_main_screen));
        sdkTestIds.put(20155, context.getResources().getString(R.string.sdk__sdk__mirror_test_display_purple_ink_stain_main_screen));
        sdkTestIds.put(20153, context.getResources().getString(R.string.sdk__sdk__mirror_test_display_coloured_vertical_lines_main_screen));
        sdkTestIds.put(2009, context.getResources().getString(R.string.sdk__touch_main_test_title));
        sdkTestIds.put(2008, context.getResources().getString(R.string.sdk__s_pen_test_title));
        sdkTestIds.put(4008, context.getResources().getString(R.string.sdk__vibration_test_title));
        sdkTestIds.put(4009, context.getResources().getString(R.string.sdk__usb_test_title));
        sdkTestIds.put(4010, context.getResources().getString(R.string.sdk__performance_test_title));
        sdkTestIds.put(4011, context.getResources().getString(R.string.sdk__fm_radio_test_title));
        sdkTestIds.put(4012, context.getResources().getString(R.string.sdk__auto_rotatio_test_title));
        sdkTestIds.put(4013, context.getResources().getString(R.string.sdk__sd_card_test_title));
        sdkTestIds.put(4014, context.getResources().getString(R.string.sdk__otg_test_title));
        sdkTestIds.put(5001, context.getResources().getString(R.string.sdk__earpiece_test_title));
        sdkTestIds.put(5016, context.getResources().getString(R.string.sdk__auto_receiver_test_title));
        sdkTestIds.put(5002, context.getResources().getString(R.string.sdk__headphone_test_title));
        sdkTestIds.put(5004, context.getResources().getString(R.string.sdk__headset_microphone_test_title));
        sdkTestIds.put(5006, context.getResources().getString(R.string.sdk__loudspeaker_test_title));
        sdkTestIds.put(5003, context.getResources().getString(R.string.sdk__speaker_microphone_test_title));
        sdkTestIds.put(5005, context.getResources().getString(R.string.sdk__microphone_test_title));
        sdkTestIds.put(5051, context.getResources().getString(R.string.sdk__speaker_microphone_mic_test_title));
        sdkTestIds.put(5052, context.getResources().getString(R.string.sdk__speaker_microphone_camcorder_test_title));
        sdkTestIds.put(5007, context.getResources().getString(R.string.sdk__microphone_recording_test_title));
        sdkTestIds.put(5008, context.getResources().getString(R.string.sdk__noise_cancellation_test_title));

        // 6001 is charging. The 9051 to 9053 ids below are produced only in automated mode, from
        // "battery-drain", "battery-health" and "stress-test-performance".
        sdkTestIds.put(6001, context.getResources().getString(R.string.sdk__charging_test_title));
        sdkTestIds.put(9051, context.getResources().getString(R.string.health_checker__battery_draining));
        sdkTestIds.put(9052, context.getResources().getString(R.string.health_checker__battery_heating_title));
        sdkTestIds.put(9053, context.getResources().getString(R.string.health_checker__stress_performance_title));

        sdkTestIds.put(6002, context.getResources().getString(R.string.sdk__battery_temp_test_title));
        sdkTestIds.put(7001, context.getResources().getString(R.string.sdk__assisted_gps_test_title));
        sdkTestIds.put(7002, context.getResources().getString(R.string.sdk__gps_test_title));

        // Camera ids in the 8000s. Each auto, manual, video and flash variant has its own id, and
        // getEnabledUsdkTests selects them through separate config names.
        sdkTestIds.put(8009, context.getResources().getString(R.string.sdk__multi_camera_test_title));
        sdkTestIds.put(8022, context.getResources().getString(R.string.sdk__auto_multi_camera_test_title));
        sdkTestIds.put(8001, context.getResources().getString(R.string.sdk__back_camera_test_title));
        sdkTestIds.put(8003, context.getResources().getString(R.string.sdk__auto_back_camera_test_title));
        sdkTestIds.put(8018, context.getResources().getString(R.string.sdk__auto_front_back_camera_test_title));
        sdkTestIds.put(8010, context.getResources().getString(R.string.sdk__manual_back_camera_test_title));
        sdkTestIds.put(8007, context.getResources().getString(R.string.sdk__auto_back_video_test_title));
        sdkTestIds.put(8005, context.getResources().getString(R.string.sdk__back_camera_flash_test_title));
        sdkTestIds.put(8002, context.getResources().getString(R.string.sdk__front_camera_test_title));
        sdkTestIds.put(8004, context.getResources().getString(R.string.sdk__auto_front_camera_test_title));
        sdkTestIds.put(8011, context.getResources().getString(R.string.sdk__manual_front_camera_test_title));
        sdkTestIds.put(8006, context.getResources().getString(R.string.sdk__front_camera_flash_test_title));
        sdkTestIds.put(8014, context.getResources().getString(R.string.sdk__manual_front_video_test_title));
        sdkTestIds.put(8013, context.getResources().getString(R.string.sdk__manual_back_video_test_title));
        sdkTestIds.put(8008, context.getResources().getString(R.string.sdk__auto_front_video_test_title));
        sdkTestIds.put(8019, context.getResources().getString(R.string.sdk__auto_front_back_video_test_title));
        sdkTestIds.put(8012, context.getResources().getString(R.string.sdk__auto_focus_test_title));
        // 9001 is the id under which stressTestConfig writes every stress-test configuration path.
        sdkTestIds.put(9001, context.getResources().getString(R.string.sdk__stress_test_title));
        sdkTestIds.put(3009, context.getResources().getString(R.string.sdk__android_faceid_test_title));
        sdkTestIds.put(3007, context.getResources().getString(R.string.sdk__barometer_test_title));

        // Back-camera sub-test ids come in groups of three. The regular entries start at 8051 and
        // step by 3 (8051, 8054, up to 8069), each zoom-in id is its regular id plus 1, and each
        // zoom-out id is plus 2, giving seven of each.
        sdkTestIds.put(8051, context.getResources().getString(R.string.sdk__back_camera_test_title_regular_one));
        sdkTestIds.put(8054, context.getResources().getString(R.string.sdk__back_camera_test_title_regular_two));
        sdkTestIds.put(8057, context.getResources().getString(R.string.sdk__back_camera_test_title_regular_three));
        sdkTestIds.put(8060, context.getResources().getString(R.string.sdk__back_camera_test_title_regular_four));
        sdkTestIds.put(8063, context.getResources().getString(R.string.sdk__back_camera_test_title_regular_five));
        sdkTestIds.put(8066, context.getResources().getString(R.string.sdk__back_camera_test_title_regular_six));
        sdkTestIds.put(8069, context.getResources().getString(R.string.sdk__back_camera_test_title_regular_seven));
        sdkTestIds.put(8052, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomin_one));
        sdkTestIds.put(8055, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomin_two));
        sdkTestIds.put(8058, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomin_three));
        sdkTestIds.put(8061, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomin_four));
        sdkTestIds.put(8064, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomin_five));
        sdkTestIds.put(8067, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomin_six));
        sdkTestIds.put(8070, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomin_seven));
        sdkTestIds.put(8053, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomout_one));
        sdkTestIds.put(8056, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomout_two));
        sdkTestIds.put(8059, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomout_three));
        sdkTestIds.put(8062, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomout_four));
        sdkTestIds.put(8065, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomout_five));
        sdkTestIds.put(8068, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomout_six));
        sdkTestIds.put(8071, context.getResources().getString(R.string.sdk__back_camera_test_title_zoomout_seven));

        // Front-camera sub-test ids use the same spacing from 8076, with four of each kind. For
        // example, the second regular entry is 8079, its zoom-in is 8080 and its zoom-out is 8081.
        sdkTestIds.put(8076, context.getResources().getString(R.string.sdk__front_camera_test_title_regular_one));
        sdkTestIds.put(8079, context.getResources().getString(R.string.sdk__front_camera_test_title_regular_two));
        sdkTestIds.put(8082, context.getResources().getString(R.string.sdk__front_camera_test_title_regular_three));
        sdkTestIds.put(8085, context.getResources().getString(R.string.sdk__front_camera_test_title_regular_four));
        sdkTestIds.put(8077, context.getResources().getString(R.string.sdk__front_camera_test_title_zoomin_one));
        sdkTestIds.put(8080, context.getResources().getString(R.string.sdk__front_camera_test_title_zoomin_two));
        sdkTestIds.put(8083, context.getResources().getString(R.string.sdk__front_camera_test_title_zoomin_three));
        sdkTestIds.put(8086, context.getResources().getString(R.string.sdk__front_camera_test_title_zoomin_four));
        sdkTestIds.put(8078, context.getResources().getString(R.string.sdk__front_camera_test_title_zoomout_one));
        sdkTestIds.put(8081, context.getResources().getString(R.string.sdk__front_camera_test_title_zoomout_two));
        sdkTestIds.put(8084, context.getResources().getString(R.string.sdk__front_camera_test_title_zoomout_three));
        sdkTestIds.put(8087, context.getResources().getString(R.string.sdk__front_camera_test_title_zoomout_four));
        return sdkTestIds;
    }


    /**
     * Returns the SDK ids of enabled tests, in the order of the stored config list. The
     * isAutomated flag decides which mode is accepted: true accepts only configs whose mode is
     * "AUTOMATED", and false accepts only "DEDICATED", with both compared ignoring case. Each test
     * name supports dedicated only, automated only, or both. Names the switch does not list are
     * ignored, because there is no default branch.
     */
    public List<Integer> getEnabledUsdkTests(boolean isAutomated) {
        List<Integer> sdkTestIds = new ArrayList<>();

        // This list comes from the session's test session manager. It is not the SdkTestSettings
        // list that stressTestConfig reads, so the two can differ.
        List<? extends TestConfigDTO> storedTestConfig = DiagnosticsSession.get(context).getTestSessionManager().getStoredTestConfig();

        for (TestConfigDTOBase testConfig : storedTestConfig) {
            String testName = testConfig.getName();
            // A disabled config adds nothing, whatever its mode and whatever isAutomated is.
            boolean enabled = testConfig.getEnabled();
            if (!enabled) {
                continue;
            }
            // A switch on String matches with equals, so the name is case-sensitive even though
            // the mode is not. "Network-Wifi" would match no case and be dropped.
            switch (testName) {
                case "display-touch":
                    // Dedicated-only pattern: when isAutomated is true this test is never added,
                    // even if its mode is "DEDICATED".
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(2001);
                    }
                    break;
                case "display-crack":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(2002);
                    }
                    break;
                case "carrier-signal-check-two":
                    // Dual pattern: the mode must match the requested flag. For example,
                    // "carrier-signal-check-two" with mode "Automated" and isAutomated true adds
                    // 1005. The same config with isAutomated false adds nothing, because its mode
                    // is not "DEDICATED".
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(1005);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(1005);
                    }
                    break;
                case "carrier-signal-check-one":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(1004);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(1004);
                    }
                    break;
                case "live-call":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(1006);
                    }
                    break;
                case "live-call-two":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(1008);
                    }
                    break;
                case "detect-nfc":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(1007);
                    }
                    break;
                case "audio-speaker":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(5006);
                    }
                    break;
                case "audio-speaker-microphone":
                    // The same dual rule written with the dedicated branch first. Order does not
                    // matter here, because the two conditions cannot both be true.
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(5003);
                    } else if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(5003);
                    }
                    break;
                case "audio-microphone":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(5005);
                    }
                    break;
                case "audio-earpiece":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(5001);
                    }
                    break;
                case "audio-headphone":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(5002);
                    }
                    break;
                case "audio-headset-microphone":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(5004);
                    }
                    break;
                case "audio-microphone-recording":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(5007);
                    }
                    break;
                case "audio-noise-cancellation":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(5008);
                    } else if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(5008);
                    }
                    break;
                case "network-cellular":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(1003);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(1003);
                    }
                    break;
                case "network-wifi":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(1001);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(1001);
                    }
                    break;
                case "detect-bluetooth":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(1002);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(1002);
                    }
                    break;
                case "display-drag-gesture":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(2005);
                    }
                    break;
                case "display-multi-touch":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(2004);
                    }
                    break;
                case "display-pixel":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(2006);
                    }
                    break;
                case "display-s-pen":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(2008);
                    }
                    break;
                case "display-lcd-crack":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(2051);
                    }
                    break;
                // In this list the "display-2-..." names map to the 20151 to 20155 main-screen
                // ids, while the names without "2" map to 2051 to 2055.
                case "display-2-lcd-crack":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(20151);
                    }
                    break;
                // Automated-only pattern: added only when isAutomated is true and the mode is
                // "AUTOMATED". A run with isAutomated false never includes it.
                case "display-2-ghost-images":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(20154);
                    }
                    break;
                case "display-2-black-ink-spots":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(20152);
                    }
                    break;
                case "display-2-purple-ink-stain":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(20155);
                    }
                    break;
                case "display-2-coloured-vertical-lines":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(20153);
                    }
                    break;
                case "display-black-ink-spots":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(2052);
                    }
                    break;
                case "display-coloured-vertical-lines":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(2053);
                    }
                    break;
                case "display-ghost-images":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(2054);
                    }
                    break;
                case "display-2-touch":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(2009);
                    }
                    break;
                case "display-2-crack":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(2011);
                    }
                    break;
                case "display-purple-ink-stain":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(2055);
                    }
                    break;
                case "display-lcd-color":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(2003);
                    }
                    break;
                case "sensor-accelerometer":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(3001);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3001);
                    }
                    break;
                case "sensor-fingerprint":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3010);
                    }
                    break;
                case "sensor-infrared":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3011);
                    }
                    break;
                case "sensor-proximity":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3002);
                    }
                    break;
                case "sensor-compass":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3003);
                    } else if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(3003);
                    }
                    break;
                case "sensor-light":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3004);
                    }
                    break;
                case "sensor-gyroscope":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3005);
                    } else if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(3005);
                    }
                    break;
                case "sensor-magnetometer":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3006);
                    } else if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(3006);
                    }
                    break;
                case "sensor-barometer":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3007);
                    } else if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(3007);
                    }
                    break;
                case "sensor-hall":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3013);
                    }
                    break;
                case "sensor-heart-rate":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3014);
                    }
                    break;
                case "face-id":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3009);
                    }
                    break;
                case "sensor-iris":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(3015);
                    }
                    break;
                case "camera-back-video-manual":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8013);
                    }
                    break;
                case "camera-front-video-manual":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8014);
                    }
                    break;
                case "camera-auto-focus":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(8012);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8012);
                    }
                    break;
                case "camera-back-flash":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8005);
                    }
                    break;
                case "camera-back-auto":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(8003);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8003);
                    }
                    break;
                case "camera-back-manual":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8010);
                    }
                    break;
                case "camera-front-back-auto":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8018);
                    }
                    break;
                case "camera-back":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8001);
                    }
                    break;
                case "camera-front":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8002);
                    }
                    break;
                case "camera-front-flash":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8006);
                    }
                    break;
                case "camera-front-manual":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8011);
                    }
                    break;
                case "camera-front-auto":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(8004);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8004);
                    }
                    break;
                case "camera-back-video":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(8007);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8007);
                    }
                    break;
                case "camera-front-video":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(8008);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8008);
                    }
                    break;
                case "camera-front-back-video-auto":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8019);
                    }
                    break;
                case "camera-multi-auto":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8022);
                    }
                    break;
                case "camera-multi-check":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(8009);
                    }
                    break;
                case "device-lcd-backlight":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4006);
                    }
                    break;
                case "button-home":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4001);
                    }
                    break;
                case "button-back":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4002);
                    }
                    break;
                case "button-power":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4003);
                    }
                    break;
                // Volume-up and volume-down share the single id 4004. The contains check keeps one
                // entry even when both configs are enabled. Other cases add without such a check,
                // so a name repeated in the stored config would appear twice.
                case "button-volume-up":
                case "button-volume-down":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        //Avoid duplicate entry
                        if (!sdkTestIds.contains(4004)) {
                            sdkTestIds.add(4004);
                        }
                    }
                    break;
                case "button-recent-app":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4005);
                    }
                    break;
                case "device-vibration":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4008);
                    }
                    break;
                case "device-usb":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4009);
                    }
                    break;
                case "device-performance":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4010);
                    } else if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(4010);
                    }
                    break;
                case "device-fm-radio":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4011);
                    }
                    break;
                case "device-auto-rotate":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4012);
                    }
                    break;
                case "device-sd-card":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4013);
                    } else if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(4013);
                    }
                    break;
                case "device-otg":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(4014);
                    }
                    break;
                case "audio-receiver-auto":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(5016);
                    }
                    break;
                // "speaker-microphone-camcorder" (5052) and "speaker-microphone" (5051) are
                // automated-only. "audio-speaker-microphone" (5003) also accepts dedicated mode.
                case "speaker-microphone-camcorder":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(5052);
                    }
                    break;
                case "speaker-microphone":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(5051);
                    }
                    break;
                case "battery-drain":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(9051);
                    }
                    break;
                case "battery-health":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(9052);
                    }
                    break;
                case "battery-charge":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(6001);
                    }
                    break;
                case "stress-test-performance":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(9053);
                    }
                    break;
                case "battery-temperature":
                    if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(6002);
                    } else if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(6002);
                    }
                    break;
                case "signal-gps":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(7002);
                    }
                    break;
                case "signal-agps":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(7001);
                    } else if (isAutomated && testConfig.getMode().equalsIgnoreCase("AUTOMATED")) {
                        sdkTestIds.add(7001);
                    }
                    break;
                case "long-stress":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(9001);
                    }
                    break;
                // The quick-check group id 10001 is produced only for dedicated runs.
                case "long-group-test-quick-check":
                    if (!isAutomated && testConfig.getMode().equalsIgnoreCase("DEDICATED")) {
                        sdkTestIds.add(10001);
                    }
                    break;

            }
        }
        // The list is empty when no stored config is enabled or none matches the requested mode.
        return sdkTestIds;
    }

    /**
     * Maps one test name to its id, ignoring whether the test is enabled and what its mode is.
     * Names not listed return 1, the initial value that the default branch leaves unchanged.
     * Matching uses String equals, so it is case-sensitive, and testName must not be null, because
     * a switch on a null String throws NullPointerException.
     */
    public int getUsdkTestId(String testName) {
        int testId = 1;
        switch (testName) {
            case "display-2-black-ink-spots":
                testId = 20152;
                break;
            case "display-ghost-images":
                testId = 2054;
                break;
            case "camera-front":
                testId = 8002;
                break;
            case "detect-nfc":
                testId = 1007;
                break;
            case "device-fm-radio":
                testId = 4011;
                break;
            case "button-back":
                testId = 4002;
                break;
            case "button-home":
                testId = 4001;
                break;
            case "sensor-accelerometer":
                testId = 3001;
                break;
            case "display-2-coloured-vertical-lines":
                testId = 20153;
                break;
            case "sensor-fingerprint":
                testId = 3010;
                break;
            // Both volume buttons give 4004, which matches the single entry getEnabledUsdkTests
            // keeps for them.
            case "button-volume-up":
            case "button-volume-down":
                testId = 4004;
                break;
            case "device-auto-rotate":
                testId = 4012;
                break;
            case "device-sd-card":
                testId = 4013;
                break;
            case "camera-multi-auto":
                testId = 8022;
                break;
            // Two names share 2011 here, so a caller cannot tell them apart from the id alone.
            case "display-2-crack":
            case "display-2-lcd-crack":
                testId = 2011;
                break;
            case "display-2-touch":
                testId = 2009;
                break;
            case "camera-back-auto":
                testId = 8003;
                break;
            case "sensor-gyroscope":
                testId = 3005;
                break;
            case "camera-back-flash":
                testId = 8005;
                break;
            case "camera-back-video":
                testId = 8007;
                break;
            case "display-coloured-vertical-lines":
                testId = 2053;
                break;
            case "sensor-light":
                testId = 3004;
                break;
            case "camera-front-flash":
                testId = 8006;
                break;
            case "camera-front-video":
                testId = 8008;
                break;
            case "device-lcd-backlight":
                testId = 4006;
                break;
            case "face-id":
                testId = 3009;
                break;
            case "camera-back-manual":
                testId = 8010;
                break;
            case "signal-gps":
                testId = 7002;
                break;
            case "audio-speaker-microphone":
                testId = 5003;
                break;
            case "sensor-heart-rate":
                testId = 3014;
                break;
            case "display-lcd-color":
                testId = 2003;
                break;
            // Four names give 2002. For example, getUsdkTestId("display-lcd-star") and
            // getUsdkTestId("display-crack") both return 2002.
            case "display-lcd-crack":
            case "display-lcd-pink":
            case "display-lcd-star":
            case "display-crack":
                testId = 2002;
                break;
            case "audio-noise-cancellation":
                testId = 5008;
                break;
            case "sensor-magnetometer":
                testId = 3006;
                break;
            case "live-call-two":
                testId = 1008;
                break;
            case "display-2-purple-ink-stain":
                testId = 20155;
                break;
            case "detect-bluetooth":
                testId = 1002;
                break;
            case "sensor-infrared":
                testId = 3011;
                break;
            case "device-performance":
                testId = 4010;
                break;
            case "display-2-ghost-images":
                testId = 20154;
                break;
            case "long-group-test-quick-check":
                testId = 10001;
                break;
            case "speaker-microphone-camcorder":
                testId = 5052;
                break;
            case "audio-microphone-recording":
                testId = 5007;
                break;
            case "button-power":
                testId = 4003;
                break;
            case "network-wifi":
                testId = 1001;
                break;
            case "camera-auto-focus":
                testId = 8012;
                break;
            case "camera-front-back-video-auto":
                testId = 8019;
                break;
            case "camera-front-manual":
                testId = 8011;
                break;
            case "sensor-barometer":
                testId = 3007;
                break;
            case "audio-receiver-auto":
                testId = 5016;
                break;
            case "button-recent-app":
                testId = 4005;
                break;
            case "display-purple-ink-stain":
                testId = 2055;
                break;
            case "audio-headphone":
                testId = 5002;
                break;
            case "speaker-microphone":
                testId = 5051;
                break;
            case "camera-multi-check":
                testId = 8009;
                break;
            case "display-drag-gesture":
                testId = 2005;
                break;
            case "camera-front-back-auto":
                testId = 8018;
                break;
            case "device-vibration":
                testId = 4008;
                break;
            case "signal-agps":
                testId = 7001;
                break;
            case "display-multi-touch":
                testId = 2004;
                break;
            case "battery-temperature":
                testId = 6002;
                break;
            case "device-otg":
                testId = 4014;
                break;
            case "device-usb":
                testId = 4009;
                break;
            case "sensor-compass":
                testId = 3003;
                break;
            case "network-cellular":
                testId = 1003;
                break;
            case "live-call":
                testId = 1006;
                break;
            case "camera-front-auto":
                testId = 8004;
                break;
            case "carrier-signal-check-one":
                testId = 1004;
                break;
            case "carrier-signal-check-two":
                testId = 1005;
                break;
            case "display-black-ink-spots":
                testId = 2052;
                break;
            case "battery-charge":
                testId = 6001;
                break;
            case "display-pixel":
                testId = 2006;
                break;
            case "display-s-pen":
                testId = 2008;
                break;
            case "display-touch":
                testId = 2001;
                break;
            case "audio-speaker":
                testId = 5006;
                break;
            case "long-stress":
                testId = 9001;
                break;
            case "sensor-hall":
                testId = 3013;
                break;
            case "sensor-iris":
                testId = 3015;
                break;
            case "stress-test-performance":
                testId = 9053;
                break;
            case "audio-microphone":
                testId = 5005;
                break;
            case "sensor-proximity":
                testId = 3002;
                break;
            case "audio-earpiece":
                testId = 5001;
                break;
            case "camera-back":
                testId = 8001;
                break;
            case "audio-headset-microphone":
                testId = 5004;
                break;
            // An unknown name such as "camera-rear" falls through to here and the method returns
            // 1.
            default:
                break;
        }
        return testId;
    }

    /**
     * Adds the stress-test settings for test 9001 to the caller's map and returns that same map,
     * not a copy. Values come from three places: the "long-stress" attributes in SdkTestSettings,
     * battery values in FaultCheckSettings, and fixed values in this method. It also stores a
     * battery temperature threshold in SettingsAdapter as a side effect.
     */
    public HashMap<String, Object> stressTestConfig(
            HashMap<String, Object> testConfiguration, SDKTestConfigConstant sdkTestConfigConstant) {
        // SdkTestSettings is the source of the long-stress attributes here, not the session's
        // stored test config.
        SdkTestSettings settings = new SdkTestSettings(context);
        String thresholdDrainTimeSeconds = null, thresholdDrainMinStartLevelPercent = null;

        for (TestConfigDTO dto : settings.getStoredSdkTestsConfig()) {
            // Only the first config whose name equals "long-stress" ignoring case is read, because
            // the break stops the loop. If no such config exists, both threshold strings stay
            // null.
            if (dto != null && dto.getName() != null && dto.getName().equalsIgnoreCase("long-stress")) {
                if (dto != null && dto.getAttributes() != null && !dto.getAttributes().isEmpty()) {
                    for (TestAttributeDTO testAttributeDTO : dto.getAttributes()) {
                        // Attribute names are compared ignoring case. If an attribute name appears
                        // twice, the later value overwrites the earlier one.
                        if (testAttributeDTO.getName().equalsIgnoreCase("threshold-drain-time-seconds")) {
                            thresholdDrainTimeSeconds = testAttributeDTO.getValue();
                        }
                        if (testAttributeDTO.getName().equalsIgnoreCase("threshold-drain-min-start-level-percent")) {
                            thresholdDrainMinStartLevelPercent = testAttributeDTO.getValue();
                        }
                    }
                }
                break;
            }
        }

        // Eleven loading-factor keys. Each is written under nine path variants (BHRH to BLRL),
        // which gives 99 entries.
        String[] load = {"brightness", "vibration", "animation", "wifi", "bluetooth", "flash", "frequency", "gps", "threads", "videorecording", "webcall"};
        for (String key : load) {
            // Only "videorecording" is set true, so 9 of the 99 entries are true and the other 90
            // are false.
            boolean value = key.equals("videorecording");
            testConfiguration.put(sdkTestConfigConstant.getStressTestLoadingFactorPath_BHRH(9001, key), value);
            testConfiguration.put(sdkTestConfigConstant.getStressTestLoadingFactorPath_BHRM(9001, key), value);
            testConfiguration.put(sdkTestConfigConstant.getStressTestLoadingFactorPath_BHRL(9001, key), value);
            testConfiguration.put(sdkTestConfigConstant.getStressTestLoadingFactorPath_BMRH(9001, key), value);
            testConfiguration.put(sdkTestConfigConstant.getStressTestLoadingFactorPath_BMRM(9001, key), value);
            testConfiguration.put(sdkTestConfigConstant.getStressTestLoadingFactorPath_BMRL(9001, key), value);
            testConfiguration.put(sdkTestConfigConstant.getStressTestLoadingFactorPath_BLRH(9001, key), value);
            testConfiguration.put(sdkTestConfigConstant.getStressTestLoadingFactorPath_BLRM(9001, key), value);
            testConfiguration.put(sdkTestConfigConstant.getStressTestLoadingFactorPath_BLRL(9001, key), value);
        }

        // FaultCheckSettings holds the battery capacity and count that getStressTestBatteryParams
        // stores after its web call.
        FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
        // The battery count is always written. The capacity is written only when it is nonzero, so
        // a stored 0 leaves that path absent from the map unless the caller already set it.
        testConfiguration.put(sdkTestConfigConstant.getStressNumberOfBatteryConfigurationPath(9001), faultCheckSettings.getNoOfBatteries());
        if (faultCheckSettings.getBatteryCapacity() != 0) {
            testConfiguration.put(sdkTestConfigConstant.getStressBatteryCapacityConfigurationPath(9001), faultCheckSettings.getBatteryCapacity());
        }

        // The battery threshold value is fixed at 48 and does not depend on any stored setting.
        testConfiguration.put(sdkTestConfigConstant.getStressBatteryThresholdValueConfigurationPath(9001), 48);
        // Nothing is written to testConfiguration here. The 6002 battery temperature threshold is
        // read from the config constant and stored in SettingsAdapter.
        new SettingsAdapter(context).setBatteryTemperatureThreshold(sdkTestConfigConstant.getBatteryTemperatureTestThreshold(6002));
        // The battery-drain and performance sub-tests of the stress test are always switched on.
        testConfiguration.put(sdkTestConfigConstant.getStressTestBatteryDrainTestPath(9001), true);
        testConfiguration.put(sdkTestConfigConstant.getStressTestPerformanceTestPath(9001), true);
        try {
            // Converts seconds to minutes with long division, which truncates: "1800" gives 30,
            // "90" gives 1 and "59" gives 0. A null or non-numeric string makes parseLong throw
            // NumberFormatException, which the catch below absorbs.
            testConfiguration.put(sdkTestConfigConstant.getTestTimeOutConfigurationPath(9001), Long.parseLong(thresholdDrainTimeSeconds) / 60);
            // If the drain time parsed but this value did not, the timeout entry above stays in
            // the map and only the minimum battery level is missing.
            testConfiguration.put(sdkTestConfigConstant.getStressMinBatteryLevelConfigurationPath(9001),
                    Long.parseLong(thresholdDrainMinStartLevelPercent));

        } catch (Exception e) {
            e.printStackTrace();
        }


        return testConfiguration;
    }

    /**
     * Builds a new map of SDK theme settings on every call. Text colours depend on two things: the
     * night-mode flag, and whether the stored secondary colour contains the current light colour
     * string.
     */
    public HashMap<String, Object> getUSDKColorConfig() {
        HashMap<String, Object> sdkConfiguration = new HashMap<>();
        SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
        // Day-mode defaults: dark is black and light is white. Night mode swaps them just below.
        String darkColor = "#000000";
        String lightColor = "#ffffff";
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        // The API key is read from a string resource and stored under the logs path.
        sdkConfiguration.put(sdkTestConfigConstant.getLogsApiKeyPath(), context.getResources().getString(R.string.usdk_api_key));

        // In night mode "dark" becomes white and "light" becomes black. Every entry below that
        // uses these two variables inverts with it.
        if (FirebaseColor.isNightModeOn) {
            darkColor = "#ffffff";
            lightColor = "#000000";
        }

        sdkConfiguration.put(sdkTestConfigConstant.getColorConfigurableValueConfigurationPath(), true);
        // A contrast rule using a substring test on the lower-cased secondary colour. In day mode,
        // "#FFFFFF" and the eight-digit "#FFFFFFFF" both contain "#ffffff", so the action bar text
        // becomes "#000000". In night mode a secondary colour of "#000000" gives "#ffffff" text.
        if (settingsAdapter.getSecondaryColor().toLowerCase().contains(lightColor)) {
            sdkConfiguration.put(sdkTestConfigConstant.getActionBarTextColorConfigurationPath(), darkColor);
        } else {
            sdkConfiguration.put(sdkTestConfigConstant.getActionBarTextColorConfigurationPath(), lightColor);
        }

        // Filled-button text always uses the light colour: white in day mode and black in night
        // mode.
        sdkConfiguration.put(sdkTestConfigConstant.getFilledButtonTextColorConfigurationPath(), lightColor);
        sdkConfiguration.put(sdkTestConfigConstant.getGenericTextColorConfigurationPath(), darkColor);
        sdkConfiguration.put(sdkTestConfigConstant.getTestTitleColorConfigurationPath(), darkColor);
        // The rounded_buttons boolean resource selects shape type 1; otherwise shape type 0 is
        // used.
        if (context.getResources().getBoolean(R.bool.rounded_buttons)) {
            sdkConfiguration.put(sdkTestConfigConstant.getButtonShapeTypeConfigurationPath(), 1);
        } else {
            sdkConfiguration.put(sdkTestConfigConstant.getButtonShapeTypeConfigurationPath(), 0);
        }
        // The primary colour is reused for three paths: text buttons, the primary colour and the
        // touch grid.
        sdkConfiguration.put(sdkTestConfigConstant.getTextButtonColorConfigurationPath(), settingsAdapter.getPrimaryColor());
        sdkConfiguration.put(sdkTestConfigConstant.getPrimaryColorConfigurationPath(), settingsAdapter.getPrimaryColor());
        sdkConfiguration.put(sdkTestConfigConstant.getSecondaryColorConfigurationPath(), settingsAdapter.getSecondaryColor());
        sdkConfiguration.put(sdkTestConfigConstant.getTertiaryColorConfigurationPath(), settingsAdapter.getTertiaryColor());
        sdkConfiguration.put(sdkTestConfigConstant.getTouchGridColorConfigurationPath(), settingsAdapter.getPrimaryColor());
        sdkConfiguration.put(sdkTestConfigConstant.getBrandTitleTextConfigurationPath(), settingsAdapter.getAppName());

        // The back button follows the same contrast rule as the action bar text, so the two always
        // get the same colour.
        if (settingsAdapter.getSecondaryColor().toLowerCase().contains(lightColor)) {
            sdkConfiguration.put(sdkTestConfigConstant.getBackButtonColorConfigurationPath(), darkColor);
        } else {
            sdkConfiguration.put(sdkTestConfigConstant.getBackButtonColorConfigurationPath(), lightColor);
        }

        // The screen-damage and mirror colours are resolved colour ints from resources, not hex
        // strings like the entries above. The night-mode swap in this method does not affect them.
        sdkConfiguration.put(sdkTestConfigConstant.getScreenDamageThankYouTextColorConfigurationPath(),
                context.getResources().getColor(R.color.sdk_screen_damage_thank_you_text_color));
        sdkConfiguration.put(sdkTestConfigConstant.getScreenDamageScanInstructionTextColorConfigurationPath(),
                context.getResources().getColor(R.color.sdk_screen_damage_scan_instruction_text_color));
        sdkConfiguration.put(sdkTestConfigConstant.getScreenDamageHoldSteadyBackgroundColorConfigurationPath(),
                context.getResources().getColor(R.color.sdk_screen_damage_hold_steady_background_color));
        sdkConfiguration.put(sdkTestConfigConstant.getScreenDamageScanInstructionBackgroundColorConfigurationPath(),
                context.getResources().getColor(R.color.sdk_screen_damage_scan_instruction_background_color));
        sdkConfiguration.put(sdkTestConfigConstant.getMirrorProgressBackgroundColorConfigurationPath(),
                context.getResources().getColor(R.color.sdk_mirror_progress_background_color));
        sdkConfiguration.put(sdkTestConfigConstant.getScreenDamageScanInstructionColorConfigurationPath(),
                context.getResources().getColor(R.color.sdk_screen_damage_instruction_color));
        sdkConfiguration.put(sdkTestConfigConstant.getScreenDamageScanBoxCornerColorConfigurationPath(),
                context.getResources().getColor(R.color.sdk_screen_damage_scan_box_corner_color));
        sdkConfiguration.put(sdkTestConfigConstant.getScreenDamageScanBoxCornerPassColorConfigurationPath(),
                context.getResources().getColor(R.color.sdk_screen_damage_scan_box_corner_pass_color));
        return sdkConfiguration;
    }

    /**
     * Marks each child test of the selected parent tests in testConfig and returns the same map. A
     * child enabled for automated runs gets its array position. A child not enabled gets 0, except
     * for parent 2008. Only parents listed in UsdkTestArrays.parentTestArray that are also present
     * in sdkTestIds are processed.
     */
    public HashMap<String, Object> getChildTestsConfig(HashMap<String, Object> testConfig, List<Integer> sdkTestIds) {

        UsdkTestArrays testArrays = new UsdkTestArrays();
        SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();

        // Selection is always checked against the automated list, whatever list the caller passed
        // in sdkTestIds.
        List<Integer> selectedSdkTests = new SdkUtils(context).getEnabledUsdkTests(true);
        for (int i = 0; i < testArrays.parentTestArray.length; i++) {
            if (sdkTestIds.contains(testArrays.parentTestArray[i])) {
                Integer[] childTests = testArrays.getChildTestArray(testArrays.parentTestArray[i]);
                // The loop starts at index 1, so element 0 of each child array is never written.
                for (int j = 1; j < childTests.length; j++) {
                    if (!selectedSdkTests.contains(childTests[j])) {
                        // For parent 2002, each unselected child also triggers
                        // setMirrorTestConfig, which copies the fraud and limit options into
                        // testConfig.
                        if (testArrays.parentTestArray[i].equals(2002)) {
                            testConfig.put(sdkTestConfigConstant.getChildTestIndex(2002, childTests[j]), false);
                            setMirrorTestConfig(testConfig);
                        }
                        if (testArrays.parentTestArray[i].equals(2011)) {
                            testConfig.put(sdkTestConfigConstant.getChildTestIndex(2011, childTests[j]), false);
                        }
                        // For parent 2008 an unselected child gets false, and the generic 0 in the
                        // else branch is not written.
                        if (testArrays.parentTestArray[i].equals(2008)) {
                            testConfig.put(sdkTestConfigConstant.getChildTestIndex(2008, childTests[j]), false);
                        } else {
                            testConfig.put(sdkTestConfigConstant.getChildTestIndex(testArrays.parentTestArray[i], childTests[j]), 0);
                        }
                    } else {
                        // A selected child is given its position in the child array. For example,
                        // the child at index 2 is written as 2 and the one at index 1 as 1.
                        testConfig.put(sdkTestConfigConstant.getChildTestIndex(testArrays.parentTestArray[i], childTests[j]), j);
                    }
                }
            }
        }
        return testConfig;
    }

    /**
     * Returns the RAM threshold for testId from the SDK's default configuration, falling back to
     * 92. The configuration is read as a JSON string with JsonPath.
     */
    public int getStressRamThresholdValue(Context context, int testId) {
        SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
        int thresholdValueMin = 92;
        // The string "NA" means no configuration is available, so the default 92 is kept.
        String configurationJson = PelriTix.getInstance().getDefaultConfiguration(context).toString();
        if (!configurationJson.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext ctx = JsonPath.using(configuration).parse(configurationJson);
            try {
                // The path from the config constant is read as a JSONArray, and its first element
                // is cast to int. A result of [85] returns 85. An empty array, a missing path or a
                // non-integer element throws, and the empty catch keeps 92.
                JSONArray jsonArray = ctx.read(sdkTestConfigConstant.getStressRamThresholdValueConfigurationPath(testId));
                thresholdValueMin = (int) jsonArray.get(0);
            } catch (Exception ignored) {
            }
        }
        return thresholdValueMin;
    }

    /**
     * Reads the fraud QR-code options from the stored "display-crack" config into both
     * DiagnosticsSettingsAdapter and testConfig under test 2002. It then adds the nonzero error
     * and failure limits from SettingsAdapter.
     */
    public void setMirrorTestConfig(HashMap<String, Object> testConfig) {
        ITestSessionManager testSessionManager = DiagnosticsSession.get(context).getTestSessionManager();
        SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
        DiagnosticsSettingsAdapter diagnosticsSettingAdapter =
                new DiagnosticsSettingsAdapter(context);
        List<? extends TestConfigDTO> usdkTestList = testSessionManager.getStoredTestConfig();

        for (TestConfigDTOBase testDto : usdkTestList) {
            String testName = testDto.getName();
            // The name is compared with equals, so it is case-sensitive, unlike the ignore-case
            // name check in stressTestConfig.
            if (testName.equals("display-crack")) {
                try {
                    // Attributes are read by position: element 0 is used only when its name is
                    // "fraud-qr-codes". Only the value "true", ignoring case, turns it on, and any
                    // other string stores false.
                    if (testDto.getAttributes().get(0).getName().equals("fraud-qr-codes")) {
                        diagnosticsSettingAdapter.setFraudEnabled(
                                testDto.getAttributes()
                                        .get(0)
                                        .getValue()
                                        .equalsIgnoreCase("true")
                        );
                        testConfig.put(sdkTestConfigConstant.getScreenMirrorFraudEnableConfigPath(2002),
                                (testDto.getAttributes().get(0).getValue().equalsIgnoreCase("true")));
                    }

                    // Element 1 must be "fraud-qr-codes-allow-abandon". With just one attribute,
                    // get(1) throws IndexOutOfBoundsException. The catch absorbs it, and the limit
                    // settings below are then skipped for this config.
                    if (testDto.getAttributes().get(1).getName().equals("fraud-qr-codes-allow-abandon")) {
                        diagnosticsSettingAdapter.setFraudAbandoned(
                                testDto.getAttributes()
                                        .get(1)
                                        .getValue()
                                        .equalsIgnoreCase("true")
                        );
                        testConfig.put(sdkTestConfigConstant.getScreenMirrorFraudCanAbandonConfigPath(2002),
                                (testDto.getAttributes().get(1).getValue().equalsIgnoreCase("true")));
                    }

                    SettingsAdapter settingsAdapter = new SettingsAdapter(context);
                    // A limit of 0 counts as unset and is not written. A null LimitCheckInfo skips
                    // both limits.
                    if (settingsAdapter.getLimitCheckInfo() != null && settingsAdapter.getLimitCheckInfo().getErrorLimit() != 0) {
                        testConfig.put(sdkTestConfigConstant.getScreenMirrorLimitsErrorConfigPath(2002), settingsAdapter.getLimitCheckInfo().getErrorLimit());
                    }

                    if (settingsAdapter.getLimitCheckInfo() != null && settingsAdapter.getLimitCheckInfo().getFailureLimit() != 0) {
                        testConfig.put(sdkTestConfigConstant.getScreenMirrorLimitsFailureConfigPath(2002), settingsAdapter.getLimitCheckInfo().getFailureLimit());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns each SDK Result into zero or more TestResult entries, in input order. It also updates
     * the session's UsageSummary in place. Each branch sets the state through getResultCode and
     * adds one TestResult; test ids that no branch lists add nothing.
     */
    public List<TestResult> convertToTestResults(List<Result> results) {
        // The UsageSummary is the session's shared object, so the setters below change session
        // state directly rather than a local copy.
        UsageSummary usageSummary = DiagnosticsSession.get(context).getUsageResults();
        List<TestResult> testResults = new ArrayList<>();

        for (Result result : results) {

            // Results with reason code 113 or 116 are dropped completely: no TestResult is added
            // and no summary field changes.
            if (result.getReasonCode()!= 113 && result.getReasonCode()!= 116) {

            // The test-id checks are independent ifs, not else-ifs, so a single Result can match
            // more than one branch.
            if (result.getTestId() == 4001) {
                Log.d("SdkUtils", "OnComplete set Home Button test.");
                TestResult homeButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
                homeButtonResult.setState(getResultCode(result.getTestResult()));
                testResults.add(homeButtonResult);
                // Only the home-button branch also marks in the session that a home-button result
                // was received.
                DiagnosticsSession.get(context).setHasReceivedHomeButton(true);
                usageSummary.setHomeButtonFunctional(homeButtonResult.getState());
            }
            if (result.getTestId() == 4003) {
                Log.d("SdkUtils", "OnComplete set Power Button test.");
                TestResult powerButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
                powerButtonResult.setState(getResultCode(result.getTestResult()));
                testResults.add(powerButtonResult);
                usageSummary.setPowerButtonFunctional(powerButtonResult.getState());
            }
            // A single 4004 result gives two TestResults, volume-up and volume-down, both with the
            // same state.
            if (result.getTestId() == 4004) {
                Log.d("SdkUtils", "OnComplete set Volume Buttons test.");
                TestResult volumeUpButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
                volumeUpButtonResult.setState(getResultCode(result.getTestResult()));
                testResults.add(volumeUpButtonResult);
                usageSummary.setVolumeUpButtonFunctional(volumeUpButtonResult.getState());

                TestResult volumeDownButtonResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
                volumeDownButtonResult.setState(getResultCode(result.getTestResult()));
                testResults.add(volumeDownButtonResult);
                usageSummary.setVolumeDownButtonFunctional(volumeDownButtonResult.getState());
            }
            if (result.getTestId() == 2002) {
                Log.d("SdkUtils", "OnComplete set Screen Crack detection test.");
                TestResult screenCrackResult = new TestResult(TestResultType.DEVICE_SCREEN);

                // The SDK data object is serialised with Gson and reparsed with org.json to read
                // "Session_id". If the key is missing, getString throws JSONException, which is
                // caught, and the result is added without a session id.
                if (result.getData() != null) {
                    String sessionID = new Gson().toJson(result.getData());

                    try {
                        JSONObject obj = new JSONObject(sessionID);
                        String sessionId = obj.getString("Session_id");
                        Log.d("SdkUtils", "Session id: " + sessionId);
                        screenCrackResult.setSessionId(sessionId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                screenCrackResult.setState(getResultCode(result.getTestResult()));
                testResults.add(screenCrackResult);

                // Only "PASSED" and "FAILED" change the cracked flag. "INDETERMINATE",
                // "STATE_NOT_RUN" or an empty state leaves the previous value unchanged.
                if (screenCrackResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setScreenCracked(false);
                } else if (screenCrackResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setScreenCracked(true);
                }
            }
            // 2051 writes the same screenCracked flag as 2002, so when both appear, the one later
            // in the results list decides the flag.
            if (result.getTestId() == 2051) {
                Log.d("SdkUtils", "OnComplete set crack detection test.");
                TestResult screenCrackResult = new TestResult(TestResultType.DISPLAY_LCD_CRACK);
                screenCrackResult.setState(getResultCode(result.getTestResult()));
                testResults.add(screenCrackResult);

                if (screenCrackResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setScreenCracked(false);
                } else if (screenCrackResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setScreenCracked(true);
                }
            }
            if (result.getTestId() == 2054) {
                Log.d("SdkUtils", "OnComplete set Ghost image detection test.");
                TestResult lcdGhostImagesResult = new TestResult(TestResultType.DISPLAY_LCD_GHOST_IMAGES);
                lcdGhostImagesResult.setState(getResultCode(result.getTestResult()));
                testResults.add(lcdGhostImagesResult);

                if (lcdGhostImagesResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setLcdGhostImages(false);
                } else if (lcdGhostImagesResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setLcdGhostImages(true);
                }
            }
            if (result.getTestId() == 2055) {
                Log.d("SdkUtils", "OnComplete set Purple Ink detection test.");
                TestResult lcdPurpleInkStainResult = new TestResult(TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN);
                lcdPurpleInkStainResult.setState(getResultCode(result.getTestResult()));
                testResults.add(lcdPurpleInkStainResult);

                if (lcdPurpleInkStainResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setLcdPurpleInkStain(false);
                } else if (lcdPurpleInkStainResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setLcdPurpleInkStain(true);
                }
            }
            if (result.getTestId() == 2052) {
                Log.d("SdkUtils", "OnComplete set Ink Spot detection test.");
                TestResult lcdBlackInkSpotResult = new TestResult(TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS);
                lcdBlackInkSpotResult.setState(getResultCode(result.getTestResult()));
                testResults.add(lcdBlackInkSpotResult);

                if (lcdBlackInkSpotResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setLcdBlackInkSpots(false);
                } else if (lcdBlackInkSpotResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setLcdBlackInkSpots(true);
                }
            }
            if (result.getTestId() == 2053) {
                Log.d("SdkUtils", "OnComplete set Vertical lines detection test.");
                TestResult lcdColorVerticalLinesResult = new TestResult(TestResultType.DISPLAY_LCD_VERTICAL_LINES);
                lcdColorVerticalLinesResult.setState(getResultCode(result.getTestResult()));
                testResults.add(lcdColorVerticalLinesResult);


                if (lcdColorVerticalLinesResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setLcdColouredVerticalLines(false);
                } else if (lcdColorVerticalLinesResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setLcdColouredVerticalLines(true);
                }
            }
            // 2011 reads "Session_id" the same way as 2002. It shares the screenCrackedMain flag
            // with 20151, and the later result wins.
            if (result.getTestId() == 2011) {
                Log.d("SdkUtils", "OnComplete set main Screen Crack detection test.");
                TestResult screenCrackResult = new TestResult(TestResultType.DEVICE_SCREEN_MAIN);

                if (result.getData() != null) {
                    String sessionID = new Gson().toJson(result.getData());

                    try {
                        JSONObject obj = new JSONObject(sessionID);
                        String sessionId = obj.getString("Session_id");
                        Log.d("SdkUtils", "Session id: " + sessionId);
                        screenCrackResult.setSessionId(sessionId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                screenCrackResult.setState(getResultCode(result.getTestResult()));
                testResults.add(screenCrackResult);

                if (screenCrackResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setScreenCrackedMain(false);
                } else if (screenCrackResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setScreenCrackedMain(true);
                }
            }
            if (result.getTestId() == 20151) {
                Log.d("SdkUtils", "OnComplete set crack detection test.");
                TestResult screenCrackResult = new TestResult(TestResultType.DISPLAY_LCD_CRACK_MAIN);
                screenCrackResult.setState(getResultCode(result.getTestResult()));
                testResults.add(screenCrackResult);

                if (screenCrackResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setScreenCrackedMain(false);
                } else if (screenCrackResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setScreenCrackedMain(true);
                }
            }
            if (result.getTestId() == 20154) {
                Log.d("SdkUtils", "OnComplete set Ghost image detection test.");
                TestResult lcdGhostImagesResult = new TestResult(TestResultType.DISPLAY_LCD_GHOST_IMAGES_MAIN);
                lcdGhostImagesResult.setState(getResultCode(result.getTestResult()));
                testResults.add(lcdGhostImagesResult);

                if (lcdGhostImagesResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setLcdGhostImagesMain(false);
                } else if (lcdGhostImagesResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setLcdGhostImagesMain(true);
                }
            }
            if (result.getTestId() == 20155) {
                Log.d("SdkUtils", "OnComplete set Purple Ink detection test.");
                TestResult lcdPurpleInkStainResult = new TestResult(TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN_MAIN);
                lcdPurpleInkStainResult.setState(getResultCode(result.getTestResult()));
                testResults.add(lcdPurpleInkStainResult);

                if (lcdPurpleInkStainResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setLcdPurpleInkStainMain(false);
                } else if (lcdPurpleInkStainResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setLcdPurpleInkStainMain(true);
                }
            }
            if (result.getTestId() == 20152) {
                Log.d("SdkUtils", "OnComplete set Ink Spot detection test.");
                TestResult lcdBlackInkSpotResult = new TestResult(TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS_MAIN);
                lcdBlackInkSpotResult.setState(getResultCode(result.getTestResult()));
                testResults.add(lcdBlackInkSpotResult);

                if (lcdBlackInkSpotResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setLcdBlackInkSpotsMain(false);
                } else if (lcdBlackInkSpotResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setLcdBlackInkSpotsMain(true);
                }
            }
            if (result.getTestId() == 20153) {
                Log.d("SdkUtils", "OnComplete set Vertical lines detection test.");
                TestResult lcdColorVerticalLinesResult = new TestResult(TestResultType.DISPLAY_LCD_VERTICAL_LINES_MAIN);
                lcdColorVerticalLinesResult.setState(getResultCode(result.getTestResult()));
                testResults.add(lcdColorVerticalLinesResult);


                if (lcdColorVerticalLinesResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setLcdColouredVerticalLinesMain(false);
                } else if (lcdColorVerticalLinesResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setLcdColouredVerticalLinesMain(true);
                }
            }
            if (result.getTestId() == 2001) {
                Log.d("SdkUtils", "OnComplete set Touch screen test.");
                TestResult touchTestResults = new TestResult(TestResultType.DEVICE_TOUCH);
                touchTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(touchTestResults);
                usageSummary.setLcdBroken(touchTestResults.getState());
            }
            if (result.getTestId() == 2009) {
                Log.d("SdkUtils", "OnComplete set Touch main screen test.");
                TestResult touchTestResults = new TestResult(TestResultType.DEVICE_TOUCH_MAIN);
                touchTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(touchTestResults);
                usageSummary.setTouchScreenBroken(touchTestResults.getState());
            }
            if (result.getTestId() == 2006) {
                Log.d("SdkUtils", "OnComplete set Touch screen test.");
                TestResult pixelTestResults = new TestResult(TestResultType.DEVICE_PIXELS);
                pixelTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(pixelTestResults);
            }
            if (result.getTestId() == 5006) {
                Log.d("SdkUtils", "OnComplete set Audio Speaker test.");
                TestResult audioTestResults = new TestResult(TestResultType.DEVICE_AUDIO_SPEAKER_TEST);
                audioTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(audioTestResults);
                usageSummary.setAudioSpeakerFunctional(audioTestResults.getState());
            }
            if (result.getTestId() == 5005) {
                Log.d("SdkUtils", "OnComplete set Microphone test.");
                TestResult micTestResults = new TestResult(TestResultType.DEVICE_MICROPHONE_TEST);
                micTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(micTestResults);
                usageSummary.setMicrophoneFunctional(micTestResults.getState());
            }
            if (result.getTestId() == 5001) {
                Log.d("SdkUtils", "OnComplete set Earpiece test.");
                TestResult earpieceTestResults = new TestResult(TestResultType.DEVICE_AUDIO_EARPIECE_TEST);
                earpieceTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(earpieceTestResults);
                usageSummary.setAudioEarpieceFunctional(earpieceTestResults.getState());
            }
            if (result.getTestId() == 5016) {
                Log.d("SdkUtils", "OnComplete set Earpiece test.");
                TestResult earpieceTestResults = new TestResult(TestResultType.DEVICE_AUDIO_EARPIECE_AUTO);
                earpieceTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(earpieceTestResults);
            }
            if (result.getTestId() == 5002) {
                Log.d("SdkUtils", "OnComplete set Microphone test.");
                TestResult headPhoneTestResults = new TestResult(TestResultType.DEVICE_AUDIO_HEADPHONE_TEST);
                headPhoneTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(headPhoneTestResults);
                usageSummary.setAudioHeadphoneFunctional(headPhoneTestResults.getState());
            }
            if (result.getTestId() == 8002) {
                Log.d("SdkUtils", "OnComplete set Front Camera test.");
                TestResult frontCameraTestResults = new TestResult(TestResultType.DEVICE_CAMERA_FRONT_TEST);
                frontCameraTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(frontCameraTestResults);
                usageSummary.setCameraFrontFunctional(frontCameraTestResults.getState());
            }
            if (result.getTestId() == 8001) {
                Log.d("SdkUtils", "OnComplete set Back Camera test.");
                TestResult backCameraTestResults = new TestResult(TestResultType.DEVICE_CAMERA_BACK_TEST);
                backCameraTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(backCameraTestResults);
                usageSummary.setCameraBackFunctional(backCameraTestResults.getState());
            }
            if (result.getTestId() == 8006) {
                TestResult backCameraTestResults = new TestResult(TestResultType.DEVICE_CAMERA_FRONT_FLASH_TEST);
                backCameraTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(backCameraTestResults);
                usageSummary.setCameraFrontFlashFunctional(backCameraTestResults.getState());
            }
            if (result.getTestId() == 8005) {
                Log.d("SdkUtils", "OnComplete set Back Camera Flash test.");
                TestResult backCameraFlashTestResults = new TestResult(TestResultType.DEVICE_CAMERA_BACK_FLASH_TEST);
                backCameraFlashTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(backCameraFlashTestResults);
                usageSummary.setCameraBackFlashFunctional(backCameraFlashTestResults.getState());
            }
            if (result.getTestId() == 6001) {
                Log.d("SdkUtils", "OnComplete set Battery Charging test.");
                TestResult batteryCharging = new TestResult(TestResultType.DEVICE_BATTERY_CHARGING);
                batteryCharging.setState(getResultCode(result.getTestResult()));
                testResults.add(batteryCharging);
                // The charging flag comes from a fresh battery reading taken at conversion time,
                // not from the test's reported status.
                BatteryInfoCollector batteryInfoCollector = new BatteryInfoCollector(context);
                usageSummary.setBatteryCharging(batteryInfoCollector.readBatteryReading().charging);
            }
            if (result.getTestId() == 6002) {
                Log.d("SdkUtils", "OnComplete set Battery Temperature test.");
                TestResult batteryTemperatureTestResults = new TestResult(TestResultType.DEVICE_BATTERY_TEMPERATURE);
                batteryTemperatureTestResults.setState(getResultCode(result.getTestResult()));
                testResults.add(batteryTemperatureTestResults);
                // Stores the 6002 temperature threshold in SettingsAdapter again, using the id
                // from the result. No UsageSummary field is set for this test.
                SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
                new SettingsAdapter(context).setBatteryTemperatureThreshold(sdkTestConfigConstant
                        .getBatteryTemperatureTestThreshold(result.getTestId()));

            }
            if (result.getTestId() == 1001) {
                Log.d("SdkUtils", "OnComplete set wifi test.");
                TestResult wifiResult = new TestResult(TestResultType.DEVICE_WIFI);
                wifiResult.setState(getResultCode(result.getTestResult()));
                testResults.add(wifiResult);
                usageSummary.setWifiBroken(wifiResult.getState());
            }
            if (result.getTestId() == 1002) {
                TestResult bluetoothResult = new TestResult(TestResultType.DEVICE_BLUETOOTH);
                bluetoothResult.setState(getResultCode(result.getTestResult()));
                testResults.add(bluetoothResult);
                usageSummary.setBlueToothWorking(bluetoothResult.getState());
            }
            if (result.getTestId() == 1003) {
                Log.d("SdkUtils", "OnComplete set mobile test.");
                TestResult mobileResult = new TestResult(TestResultType.DEVICE_CELL_DATA);
                mobileResult.setState(getResultCode(result.getTestResult()));
                testResults.add(mobileResult);
                usageSummary.setCellDataBroken(mobileResult.getState());
            }
            if (result.getTestId() == 1004) {
                TestResult carrierSignalOneResult = new TestResult(TestResultType.SIGNAL_CARRIER_CHECK_ONE);
                carrierSignalOneResult.setState(getResultCode(result.getTestResult()));
                testResults.add(carrierSignalOneResult);
                usageSummary.setCarrierSignalCheckOne(carrierSignalOneResult.getState());
            }
            if (result.getTestId() == 1005) {
                TestResult carrierSignalTwoResult = new TestResult(TestResultType.SIGNAL_CARRIER_CHECK_TWO);
                carrierSignalTwoResult.setState(getResultCode(result.getTestResult()));
                testResults.add(carrierSignalTwoResult);
                usageSummary.setCarrierSignalCheckTwo(carrierSignalTwoResult.getState());
            }
            if (result.getTestId() == 3001) {
                TestResult accelerometerResult = new TestResult(TestResultType.DEVICE_ACCELEROMETER);
                accelerometerResult.setState(getResultCode(result.getTestResult()));
                testResults.add(accelerometerResult);

                // For the accelerometer, magnetometer and gyroscope the summary holds a boolean:
                // PASSED gives true and FAILED gives false. Any other state leaves it unchanged.
                if (accelerometerResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setAccelerometeFunctional(true);
                } else if (accelerometerResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setAccelerometeFunctional(false);
                }
            }
            if (result.getTestId() == 3006) {
                TestResult magnometerResult = new TestResult(TestResultType.DEVICE_MAGNETOMETER);
                magnometerResult.setState(getResultCode(result.getTestResult()));
                testResults.add(magnometerResult);

                if (magnometerResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setMagnetometerFunctional(true);
                } else if (magnometerResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setMagnetometerFunctional(false);
                }
            }
            if (result.getTestId() == 3005) {
                TestResult gyroscopeResult = new TestResult(TestResultType.DEVICE_GYROSCOPE);
                gyroscopeResult.setState(getResultCode(result.getTestResult()));
                testResults.add(gyroscopeResult);

                if (gyroscopeResult.getState().equalsIgnoreCase("PASSED")) {
                    usageSummary.setGyroscopeFunctional(true);
                } else if (gyroscopeResult.getState().equalsIgnoreCase("FAILED")) {
                    usageSummary.setGyroscopeFunctional(false);
                }
            }
            if (result.getTestId() == 2003) {
                TestResult lcdColorResult = new TestResult(TestResultType.DISPLAY_LCD_COLOR);
                lcdColorResult.setState(getResultCode(result.getTestResult()));
                testResults.add(lcdColorResult);
                usageSummary.setLcdColor(lcdColorResult.getState());

            }
            if (result.getTestId() == 8004) {
                TestResult frontAutoCameraResult = new TestResult(TestResultType.DEVICE_AUTO_FRONT_CAMERA);
                frontAutoCameraResult.setState(getResultCode(result.getTestResult()));
                testResults.add(frontAutoCameraResult);
                usageSummary.setAutoCameraFrontFunctional(frontAutoCameraResult.getState());
            }
            if (result.getTestId() == 8011) {
                TestResult frontCameraResult = new TestResult(TestResultType.DEVICE_MANUAL_FRONT_CAMERA);
                frontCameraResult.setState(getResultCode(result.getTestResult()));
                testResults.add(frontCameraResult);
                usageSummary.setManualCameraFrontFunctional(frontCameraResult.getState());
            }
            if (result.getTestId() == 8003) {
                TestResult backAutoCameraResult = new TestResult(TestResultType.DEVICE_AUTO_BACK_CAMERA);
                backAutoCameraResult.setState(getResultCode(result.getTestResult()));
                testResults.add(backAutoCameraResult);
                usageSummary.setAutoCameraBackFunctional(backAutoCameraResult.getState());
            }
            if (result.getTestId() == 8010) {
                TestResult backCameraResult = new TestResult(TestResultType.DEVICE_MANUAL_BACK_CAMERA);
                backCameraResult.setState(getResultCode(result.getTestResult()));
                testResults.add(backCameraResult);
                usageSummary.setManualCameraBackFunctional(backCameraResult.getState());
            }
            // Some ids only add a TestResult and change no summary field: 8018 here, and also
            // 8019, 8022, 2005, 2006, 5016 and 2008.
            if (result.getTestId() == 8018) {
                TestResult multiCameraResult = new TestResult(TestResultType.DEVICE_AUTO_FRONT_BACK_CAMERA);
                multiCameraResult.setState(getResultCode(result.getTestResult()));
                testResults.add(multiCameraResult);

            }
            if (result.getTestId() == 8012) {
                TestResult autoFocusResult = new TestResult(TestResultType.DEVICE_CAMERA_AUTO_FOCUS);
                autoFocusResult.setState(getResultCode(result.getTestResult()));
                testResults.add(autoFocusResult);
                usageSummary.setCameraAutoFocusFunctional(autoFocusResult.getState());
            }
            if (result.getTestId() == 7001) {
                TestResult assistedGpsResult = new TestResult(TestResultType.SIGNAL_AGPS);
                assistedGpsResult.setState(getResultCode(result.getTestResult()));
                testResults.add(assistedGpsResult);
                usageSummary.setAgpsFunctional(assistedGpsResult.getState());
            }
            if (result.getTestId() == 7002) {
                TestResult GpsResult = new TestResult(TestResultType.SIGNAL_GPS);
                GpsResult.setState(getResultCode(result.getTestResult()));
                testResults.add(GpsResult);
                usageSummary.setGpsFunctional(GpsResult.getState());
            }
            if (result.getTestId() == 4008) {
                TestResult vibrationResult = new TestResult(TestResultType.DEVICE_VIBRATION);
                vibrationResult.setState(getResultCode(result.getTestResult()));
                testResults.add(vibrationResult);
                usageSummary.setVibrationFunctional(vibrationResult.getState());
            }
            if (result.getTestId() == 4005) {
                TestResult buttonRecentAppKeyResult = new TestResult(TestResultType.BUTTON_RECENT_APP_KEY);
                buttonRecentAppKeyResult.setState(getResultCode(result.getTestResult()));
                testResults.add(buttonRecentAppKeyResult);
                usageSummary.setRecentAppKeyFunctional(buttonRecentAppKeyResult.getState());
            }
            if (result.getTestId() == 8007) {
                TestResult backCameraVideoStatus = new TestResult(TestResultType.CAMERA_BACK_VIDEO);
                backCameraVideoStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(backCameraVideoStatus);
                usageSummary.setAutoBackCameraVideoFunctional(backCameraVideoStatus.getState());
            }
            if (result.getTestId() == 8008) {
                TestResult frontCameraVideoStatus = new TestResult(TestResultType.CAMERA_FRONT_VIDEO);
                frontCameraVideoStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(frontCameraVideoStatus);
                usageSummary.setAutoFrontCameraVideoFunctional(frontCameraVideoStatus.getState());
            }
            if (result.getTestId() == 8019) {
                TestResult frontCameraVideoAutoStatus = new TestResult(TestResultType.CAMERA_FRONT_BACK_VIDEO_AUTO);
                frontCameraVideoAutoStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(frontCameraVideoAutoStatus);

            }
            if (result.getTestId() == 8009) {
                TestResult multiCameraStatus = new TestResult(TestResultType.MULTI_CAMERA);
                multiCameraStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(multiCameraStatus);
                usageSummary.setMultiCameraFunctional(multiCameraStatus.getState());
            }
            if (result.getTestId() == 8022) {
                TestResult autoMultiCameraStatus = new TestResult(TestResultType.AUTO_MULTI_CAMERA);
                autoMultiCameraStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(autoMultiCameraStatus);
            }
            if (result.getTestId() == 4006) {
                TestResult lcdBackLightStatus = new TestResult(TestResultType.DEVICE_LCD_BACK_LIGHT);
                lcdBackLightStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(lcdBackLightStatus);
                usageSummary.setLcdBacklightFunctional(lcdBackLightStatus.getState());
            }
            if (result.getTestId() == 2004) {
                TestResult lcdBackLightStatus = new TestResult(TestResultType.DISPLAY_MULTI_TOUCH);
                lcdBackLightStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(lcdBackLightStatus);
                usageSummary.setMultiTouchFunctional(lcdBackLightStatus.getState());
            }
            if (result.getTestId() == 2005) {
                TestResult dragGesturesStatus = new TestResult(TestResultType.DISPLAY_DRAG_GESTURE);
                dragGesturesStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(dragGesturesStatus);
            }
            if (result.getTestId() == 3002) {
                TestResult proximitySensorStatus = new TestResult(TestResultType.SENSOR_PROXIMITY);
                proximitySensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(proximitySensorStatus);
                usageSummary.setProximitySensorFunctional(proximitySensorStatus.getState());
            }
            if (result.getTestId() == 3003) {
                TestResult compassSensorStatus = new TestResult(TestResultType.SENSOR_COMPASS);
                compassSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(compassSensorStatus);
                usageSummary.setCompassSensorFunctional(compassSensorStatus.getState());
            }
            if (result.getTestId() == 3004) {
                TestResult lightSensorStatus = new TestResult(TestResultType.SENSOR_LIGHT);
                lightSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(lightSensorStatus);
                usageSummary.setLightSensorFunctional(lightSensorStatus.getState());
            }
            if (result.getTestId() == 4009) {
                TestResult usbSensorStatus = new TestResult(TestResultType.DEVICE_USB);
                usbSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(usbSensorStatus);
                usageSummary.setUsbFunctional(usbSensorStatus.getState());
            }
            if (result.getTestId() == 3010) {
                TestResult fingerPrintSensorStatus = new TestResult(TestResultType.SENSOR_FINGERPRINT);
                fingerPrintSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(fingerPrintSensorStatus);
                usageSummary.setFingerPrintSensorFunctional(fingerPrintSensorStatus.getState());
            }
            if (result.getTestId() == 3011) {
                TestResult infraredSensorStatus = new TestResult(TestResultType.SENSOR_INFRARED);
                infraredSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(infraredSensorStatus);
                usageSummary.setInfraRedSensorFunctional(infraredSensorStatus.getState());
            }
            if (result.getTestId() == 3013) {
                TestResult hallSensorStatus = new TestResult(TestResultType.SENSOR_HALL_SENSOR);
                hallSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(hallSensorStatus);
                usageSummary.setHallSensorFunctional(hallSensorStatus.getState());
            }
            if (result.getTestId() == 3014) {
                TestResult heartRateSensorStatus = new TestResult(TestResultType.SENSOR_HEART_RATE);
                heartRateSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(heartRateSensorStatus);
                usageSummary.setHeartRateSensorFunctional(heartRateSensorStatus.getState());
            }
            if (result.getTestId() == 3015) {
                TestResult irisSensorStatus = new TestResult(TestResultType.SENSOR_IRIS);
                irisSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(irisSensorStatus);
                usageSummary.setIrisSensorFunctional(irisSensorStatus.getState());
            }
            if (result.getTestId() == 4010) {
                TestResult irisSensorStatus = new TestResult(TestResultType.DEVICE_PERFORMANCE);
                irisSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(irisSensorStatus);
                usageSummary.setPerformanceFunctional(irisSensorStatus.getState());
            }

            if (result.getTestId() == 4011) {
                TestResult irisSensorStatus = new TestResult(TestResultType.DEVICE_FM_RADIO);
                irisSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(irisSensorStatus);
                usageSummary.setFmRadioFunctional(irisSensorStatus.getState());
            }
            if (result.getTestId() == 4012) {
                TestResult irisSensorStatus = new TestResult(TestResultType.DEVICE_AUTO_ROTATE);
                irisSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(irisSensorStatus);
                usageSummary.setAutoRotationFunctional(irisSensorStatus.getState());
            }
            if (result.getTestId() == 4013) {
                TestResult irisSensorStatus = new TestResult(TestResultType.DEVICE_SD_CARD);
                irisSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(irisSensorStatus);
                usageSummary.setSdCardFunctional(irisSensorStatus.getState());
            }
            if (result.getTestId() == 4014) {
                TestResult irisSensorStatus = new TestResult(TestResultType.DEVICE_OTG);
                irisSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(irisSensorStatus);
                usageSummary.setOtgFunctional(irisSensorStatus.getState());
            }
            if (result.getTestId() == 5003) {
                TestResult speakerMicrophoneStatus = new TestResult(TestResultType.AUDIO_SPEAKER_MICROPHONE);
                speakerMicrophoneStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(speakerMicrophoneStatus);
                usageSummary.setSpeakerMicrophoneFunctional(speakerMicrophoneStatus.getState());
            }
            if (result.getTestId() == 5007) {
                TestResult audioMicrophoneRecordingStatus = new TestResult(TestResultType.AUDIO_MICROPHONE_RECORDING);
                audioMicrophoneRecordingStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(audioMicrophoneRecordingStatus);
                usageSummary.setMicRecFunctional(audioMicrophoneRecordingStatus.getState());
            }
            if (result.getTestId() == 5004) {
                TestResult audioHeadsetMicrophoneStatus = new TestResult(TestResultType.AUDIO_HEADSET_MICROPHONE);
                audioHeadsetMicrophoneStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(audioHeadsetMicrophoneStatus);
                usageSummary.setHeadsetMicFunctional(audioHeadsetMicrophoneStatus.getState());
            }
            if (result.getTestId() == 5051) {
                TestResult audioMicrophoneStatus = new TestResult(TestResultType.AUDIO_SPEAKER_MICROPHONE_MIC);
                audioMicrophoneStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(audioMicrophoneStatus);
                usageSummary.setSpeakerMicrophoneMicFunctional(audioMicrophoneStatus.getState());
            }
            if (result.getTestId() == 5052) {
                TestResult audioMicrophoneCamcorderStatus = new TestResult(TestResultType.AUDIO_SPEAKER_MICROPHONE_CAMCORDER);
                audioMicrophoneCamcorderStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(audioMicrophoneCamcorderStatus);
                usageSummary.setSpeakerMicrophoneCamcorderFunctional(audioMicrophoneCamcorderStatus.getState());
            }
            if (result.getTestId() == 5008) {
                TestResult audioNoiseCancellationStatus = new TestResult(TestResultType.AUDIO_NOISE_CANCELLATION);
                audioNoiseCancellationStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(audioNoiseCancellationStatus);
                usageSummary.setNoiseCancellationFunctional(audioNoiseCancellationStatus.getState());
            }
            if (result.getTestId() == 1006) {
                TestResult liveCallStatus = new TestResult(TestResultType.DEVICE_LIVE_CALL);
                liveCallStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(liveCallStatus);
                usageSummary.setLiveCallFunctional(liveCallStatus.getState());
            }
            if (result.getTestId() == 1008) {
                TestResult liveCall2Status = new TestResult(TestResultType.DEVICE_LIVE_CALL_TWO);
                liveCall2Status.setState(getResultCode(result.getTestResult()));
                testResults.add(liveCall2Status);
                usageSummary.setLiveCallTwoFunctional(liveCall2Status.getState());
            }
            if (result.getTestId() == 1007) {
                TestResult nfcSensorStatus = new TestResult(TestResultType.DEVICE_NFC);
                nfcSensorStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(nfcSensorStatus);
                usageSummary.setNfcSensorFunctional(nfcSensorStatus.getState());
            }
            if (result.getTestId() == 9001) {
                TestResult stressTestStatus = new TestResult(TestResultType.DEVICE_LONG_STRESS);
                stressTestStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(stressTestStatus);
                usageSummary.setStressFunctional(stressTestStatus.getState());
            }
            if (result.getTestId() == 4002) {
                TestResult backButtonTestStatus = new TestResult(TestResultType.BUTTON_BACK);
                backButtonTestStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(backButtonTestStatus);
                usageSummary.setBackKeyFunctional(backButtonTestStatus.getState());

            }
            // Quick check (10001) and assisted quick check (10002) each have their own result type
            // and summary setter.
            if (result.getTestId() == 10001) {
                TestResult quickCheckTestStatus = new TestResult(TestResultType.DEVICE_QUICK_CHECK);
                quickCheckTestStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(quickCheckTestStatus);
                usageSummary.setQuickCheckFunctional(quickCheckTestStatus.getState());

            }

            if (result.getTestId() == 10002) {
                TestResult assistedQuickCheckTestStatus = new TestResult(TestResultType.DEVICE_ASSISTED_QUICK_CHECK);
                assistedQuickCheckTestStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(assistedQuickCheckTestStatus);
                usageSummary.setAssistedQuickCheckFunctional(assistedQuickCheckTestStatus.getState());
            }

            if (result.getTestId() == 8014) {
                TestResult frontCameraVideoManualTestStatus = new TestResult(TestResultType.CAMERA_FRONT_VIDEO_MANUAL);
                frontCameraVideoManualTestStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(frontCameraVideoManualTestStatus);
                usageSummary.setManualFrontCameraVideoFunctional(frontCameraVideoManualTestStatus.getState());

            }

            if (result.getTestId() == 8013) {
                TestResult backCameraVideoManualTestStatus = new TestResult(TestResultType.CAMERA_BACK_VIDEO_MANUAL);
                backCameraVideoManualTestStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(backCameraVideoManualTestStatus);
                usageSummary.setManualBackCameraVideoFunctional(backCameraVideoManualTestStatus.getState());

            }

            if (result.getTestId() == 3009) {
                TestResult faceIdTestStatus = new TestResult(TestResultType.FACE_ID);
                faceIdTestStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(faceIdTestStatus);
                usageSummary.setFaceIdFunctional(faceIdTestStatus.getState());
            }

            if (result.getTestId() == 3007) {
                TestResult barometerTestStatus = new TestResult(TestResultType.BAROMETER);
                barometerTestStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(barometerTestStatus);

                usageSummary.setBarometerFunctional(barometerTestStatus.getState());
            }

            if (result.getTestId() == 2008) {
                TestResult spenTestStatus = new TestResult(TestResultType.DISPLAY_S_PEN);
                spenTestStatus.setState(getResultCode(result.getTestResult()));
                testResults.add(spenTestStatus);
            }

            if (result.getTestId() == 2009) {
                TestResult screenTouchResult = new TestResult(TestResultType.DEVICE_TOUCH_MAIN);
                screenTouchResult.setState(getResultCode(result.getTestResult()));
                testResults.add(screenTouchResult);
            }

        }
        }
        // The output can be longer than the input (4004 adds two entries) or shorter (skipped
        // reason codes and unlisted ids add none).
        return testResults;
    }


    /**
     * Converts the SDK's numeric status into the state strings that TestResult and the
     * UsageSummary checks compare against.
     */
    private String getResultCode(int status) {
        switch (status) {
            case 0:
                return "FAILED";
            case 1:
                return "PASSED";
            case 2:
                return "INDETERMINATE";
            case 3:
                return "STATE_NOT_RUN";
        }
        // Any other status returns "". For example, a status of 7 gives "", so the PASSED and
        // FAILED checks in convertToTestResults both fail and the summary flag keeps its old
        // value.
        return "";
    }

    /**
     * Builds one MirrorTestDto from a screen-crack Result: child verdicts, timestamp, session id
     * and image URLs. It attaches that DTO to reportDto only when a session id was found, and
     * returns the same reportDto.
     */
    public ReportDetailsDto getScreenCrackResults(ReportDetailsDto reportDto, Result result) {
        MirrorTestDto mirrorTestDto = new MirrorTestDto();
        List<MirrorTestResultsDto> mirrorTestResultsDtos = getMirrorTestResultsDtos(result);
        List<ImageDto> imageDtos = new ArrayList<>();
        // Each helper serialises result.getData() with Gson again, so the payload is converted
        // three times in this method.
        String timeStamp = getScreenCrackTimeStamp(result);
        String sessionId = getScreenCrackSessionId(result);
        mirrorTestDto.setTimestamp(timeStamp);
        mirrorTestDto.setSessionId(sessionId);
        // The URLs are stored in a HashMap, so the order of the image DTOs built below is not
        // fixed.
        Map<String, String> urls = getScreenCrackUrls(result);
        for (Map.Entry<String, String> stringStringEntry : urls.entrySet()) {
            ImageDto imageDto = new ImageDto();
            imageDto.setLabel(stringStringEntry.getKey());
            imageDto.setUrl(stringStringEntry.getValue());
            imageDtos.add(imageDto);
        }
        mirrorTestDto.setImageDtos(imageDtos);
        mirrorTestDto.setMirrorTestResultsDtos(mirrorTestResultsDtos);
        List<MirrorTestDto> mirrorTestDtoList = new ArrayList<>();
        mirrorTestDtoList.add(mirrorTestDto);
        // Without a session id the report is returned unchanged, even if child results or URLs
        // were found.
        if (sessionId != null) {
            reportDto.setMirrorTest(mirrorTestDtoList);
        }
        return reportDto;
    }

    /**
     * Adds test results from the ISDK to report
     */
    public ReportDetailsDto getScreenCrackResultsForISDK(ReportDetailsDto reportDto) {
        MirrorTestDto mirrorTestDto = new MirrorTestDto();

        try {
            // A null neural-net response, or one with null images, throws inside this try. The
            // catch then returns the report unchanged.
            NeuralNetResponse neuralNetInfo = DiagnosticsSession.get(context).getNeuralNetInfo();
            String timeStamp = neuralNetInfo.getTimestamp();
            String sessionId = neuralNetInfo.getSessionId();

            mirrorTestDto.setTimestamp(timeStamp);
            mirrorTestDto.setSessionId(sessionId);

            mirrorTestDto.setMirrorTestResultsDtos(getMirrorTestResultsDtos(neuralNetInfo));
            mirrorTestDto.setImageDtos(getImageDtos(neuralNetInfo));
            List<MirrorTestDto> mirrorTestDtoList = new ArrayList<>();
            mirrorTestDtoList.add(mirrorTestDto);
            // As in getScreenCrackResults, the mirror test is attached only when the session id is
            // not null.
            if (sessionId != null) {
                reportDto.setMirrorTest(mirrorTestDtoList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportDto;
    }

    /**
     * Reads the "timestamp" key from the Gson-serialised data. A missing key or null data returns
     * null.
     */
    private String getScreenCrackTimeStamp(Result result) {
        if (result.getData() != null) {
            String data = new Gson().toJson(result.getData());
            try {
                JSONObject obj = new JSONObject(data);
                return obj.getString("timestamp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads "sessionID", a different key from the "Session_id" that convertToTestResults reads. A
     * missing key returns null, and getScreenCrackResults then leaves the report unchanged.
     */
    private String getScreenCrackSessionId(Result result) {
        if (result.getData() != null) {
            String data = new Gson().toJson(result.getData());
            try {
                JSONObject obj = new JSONObject(data);
                return obj.getString("sessionID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Collects the "result", "heatmap" and "enhanced" URLs. They are read in that order, and the
     * first missing key throws, so earlier entries stay. For example, data with only "result"
     * gives a one-entry map. A null result or null data gives an empty map.
     */
    private Map<String, String> getScreenCrackUrls(Result result) {
        Map<String, String> urls = new HashMap<>();
        if (result != null && result.getData() != null) {
            String data = new Gson().toJson(result.getData());
            try {
                JSONObject obj = new JSONObject(data);
                urls.put("result", obj.getString("result"));
                urls.put("heatmap", obj.getString("heatmap"));
                urls.put("enhanced", obj.getString("enhanced"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    /**
     * Creates one MirrorTestResultsDto per child Result. Ids 2051 to 2055 get the matching
     * "display-..." name, and any other child id gets an entry with no name set. A null or empty
     * child list returns an empty list.
     */
    @NonNull
    private static List<MirrorTestResultsDto> getMirrorTestResultsDtos(Result result) {
        List childTestResult = result.getChildTestResult();
        List<MirrorTestResultsDto> mirrorTestResultsDtos = new ArrayList<>();
        if (childTestResult != null && !childTestResult.isEmpty()) {
            for (Result child : (List<Result>) childTestResult) {
                MirrorTestResultsDto mirrorTestResultsDto = new MirrorTestResultsDto();
                if (child.getTestId() == 2051) {
                    mirrorTestResultsDto.setName("display-crack");
                }

                if (child.getTestId() == 2054) {
                    mirrorTestResultsDto.setName("display-ghost-images");
                }

                if (child.getTestId() == 2055) {
                    mirrorTestResultsDto.setName("display-purple-ink-stain");
                }

                if (child.getTestId() == 2052) {
                    mirrorTestResultsDto.setName("display-black-ink-spots");
                }

                if (child.getTestId() == 2053) {
                    mirrorTestResultsDto.setName("display-coloured-vertical-lines");
                }
                boolean passed = child.getTestResult() == 0 || child.getTestResult() != 1;
                mirrorTestResultsDto.setResult(passed);
                mirrorTestResultsDtos.add(mirrorTestResultsDto);
            }
        }
        return mirrorTestResultsDtos;
    }

    /**
     * Gets image URLs from ISDK webservice response
     */
    private List<ImageDto> getImageDtos(NeuralNetResponse neuralNetResponse) {
        // Adds up to three images in a fixed order: result, heatmap, enhanced. Each is added only
        // when its URL is not null, so no URLs gives an empty list.
        List<ImageDto> imageDtos = new ArrayList<>();
        if (neuralNetResponse.getImages().getResult() != null) {
            ImageDto imageDto = new ImageDto();
            imageDto.setLabel("result");
            imageDto.setUrl(neuralNetResponse.getImages().getResult());
            imageDtos.add(imageDto);
        }
        if (neuralNetResponse.getImages().getHeatmapURL() != null) {
            ImageDto imageDto = new ImageDto();
            imageDto.setLabel("heatmap");
            imageDto.setUrl(neuralNetResponse.getImages().getHeatmapURL());
            imageDtos.add(imageDto);
        }

        if (neuralNetResponse.getImages().getImageEnhanceURL() != null) {
            ImageDto imageDto = new ImageDto();
            imageDto.setLabel("enhanced");
            imageDto.setUrl(neuralNetResponse.getImages().getImageEnhanceURL());
            imageDtos.add(imageDto);
        }
        return imageDtos;
    }

    /**
     * Gets test results from ISDK webservice response
     */
    private List<MirrorTestResultsDto>  getMirrorTestResultsDtos(NeuralNetResponse neuralNetResponse) {
        // Adds one entry for each non-null score, in a fixed order: crack, black ink spots,
        // vertical lines, ghost images, purple ink stain. An entry's result is true only when its
        // score equals 1. For example, displayCrack 1 gives true, while 0 or 2 gives false. A null
        // results object gives an empty list.
        List<MirrorTestResultsDto> mirrorTestResultsDtos = new ArrayList<>();
        if (neuralNetResponse.getResults() != null  ) {
            Integer displayCrack = neuralNetResponse.getResults().getDisplayCrack();
            if (displayCrack != null ) {
                MirrorTestResultsDto mirrorTestResultsDto = new MirrorTestResultsDto();
                mirrorTestResultsDto.setName("display-crack");
                mirrorTestResultsDto.setResult(neuralNetResponse.getResults().getDisplayCrack() == 1);
                mirrorTestResultsDtos.add(mirrorTestResultsDto);
            }

            if (neuralNetResponse.getResults().getDisplayBlackInkSpots() != null  ) {
                MirrorTestResultsDto mirrorTestResultsDto = new MirrorTestResultsDto();
                mirrorTestResultsDto.setName("display-black-ink-spots");
                mirrorTestResultsDto.setResult(neuralNetResponse.getResults().getDisplayBlackInkSpots() == 1);
                mirrorTestResultsDtos.add(mirrorTestResultsDto);
            }

            if (neuralNetResponse.getResults().getDisplayColouredVerticalLines() != null  ) {
                MirrorTestResultsDto mirrorTestResultsDto = new MirrorTestResultsDto();
                mirrorTestResultsDto.setName("display-coloured-vertical-lines");
                mirrorTestResultsDto.setResult(neuralNetResponse.getResults().getDisplayColouredVerticalLines() == 1);
                mirrorTestResultsDtos.add(mirrorTestResultsDto);
            }

            if (neuralNetResponse.getResults().getDisplayGhostImages() != null  ) {
                MirrorTestResultsDto mirrorTestResultsDto = new MirrorTestResultsDto();
                mirrorTestResultsDto.setName("display-ghost-images");
                mirrorTestResultsDto.setResult(neuralNetResponse.getResults().getDisplayGhostImages() == 1);
                mirrorTestResultsDtos.add(mirrorTestResultsDto);
            }

            if (neuralNetResponse.getResults().getDisplayPurpleInkStain() != null  ) {
                MirrorTestResultsDto mirrorTestResultsDto = new MirrorTestResultsDto();
                mirrorTestResultsDto.setName("display-purple-ink-stain");
                mirrorTestResultsDto.setResult(neuralNetResponse.getResults().getDisplayPurpleInkStain() == 1);
                mirrorTestResultsDtos.add(mirrorTestResultsDto);
            }
        }
        return mirrorTestResultsDtos;
    }

    /**
     * Starts an asynchronous request and returns at once. Battery capacity and count reach
     * FaultCheckSettings only when the callback runs. stressTestConfig reads them from there, so
     * it sees the fetched values only if this request completed first.
     */
    public void getStressTestBatteryParams() {
        StressTestBatteryParamsWS stressTestBatteryParamsWS = new StressTestBatteryParamsWS(context);
        Call<StressTestBatteryParamsDTO> call = stressTestBatteryParamsWS.batteryParams();
        call.enqueue(new Callback<StressTestBatteryParamsDTO>() {
            @Override
            public void onResponse(@NotNull Call<StressTestBatteryParamsDTO> call, @NotNull Response<StressTestBatteryParamsDTO> response) {
                assert response.body() != null;
                StressTestBatteryParamsDTO stressTestBatteryParams = response.body();
                // An unsuccessful response changes nothing, so the previously stored values
                // remain.
                if (response.isSuccessful()) {
                    FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
                    Log.d("SDK utils", "OnComplete stress test api");
                    try {
                        // The DTO fields are strings. "4000" stores capacity 4000, "0" keeps the
                        // stored value, and a non-numeric string throws NumberFormatException.
                        // Capacity is written before the count, so a valid capacity is kept even
                        // if the count then fails to parse.
                        if (Integer.parseInt(stressTestBatteryParams.getBatteryCapacity()) != 0) {
                            faultCheckSettings.setBatteryCapacity(Integer.parseInt(stressTestBatteryParams.getBatteryCapacity()));
                        }
                        if (Integer.parseInt(stressTestBatteryParams.getNoOfBatteries()) != 0) {
                            faultCheckSettings.setNoOfBatteries(Integer.parseInt(stressTestBatteryParams.getNoOfBatteries()));
                        }
                    } catch (NumberFormatException e) {
                        //Fail silently.
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<StressTestBatteryParamsDTO> call, @NotNull Throwable t) {
                // A network failure is only logged, and the stored battery values stay as they
                // were.
                Log.e("SDK utils", "onFailure()");
            }
        });
    }

}
