/*
 * Gathers the shared names and values of a device-diagnostics library as static fields. These
 * include JSON keys and path pieces for reading a test-suite configuration, preference and color
 * keys, file names, integer result and message codes, defaults, and lists of device identifiers
 * that single out devices for special handling. There are no methods. The path pieces are meant to
 * be joined in order: a root such as PATH_TEST_SUITE_NODE or PATH_TESTID_NODE, then a test id,
 * then a ")]..." suffix. Fields without final (CL_ID, DEVICE_MARKET_NAME, EXECUTION_MODE,
 * SCREEN_STATE, CURRENT_STATE and others) hold process-wide state that any caller can read or
 * overwrite.
 */
package com.pelritix.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every field is public and static, so callers read it as LibConstants.NAME, and no value depends
 * on an instance of the class.
 */
public class LibConstants {

    /**
     * The keys in this block are plain JSON field names. Matching by name is case-sensitive, so
     * "Result", "TestSuite" and "testID" must keep their capitals exactly as written.
     */
    public static final String KEY = "key";
    public static final String KEY_TEXT = "text";
    public static final String KEY_COLOR = "color";
    public static final String KEY_RESULT_NODE = "Result";
    public static final String KEY_TEST = "tests";
    public static final String KEY_TEST_SUITE = "TestSuite";
    public static final String KEY_TEST_ID = "testID";
    public static final String KEY_TEST_CHILD_TEST_RESULT = "childTestResult";
    public static final String KEY_RESULT_TEST_RESULT = "testResult";
    public static final String KEY_TEST_RESULT_DATA = "testData";
    /**
     * Names the per-test settings object. The ")].config...." path suffixes further down read
     * fields inside an object under this same name.
     */
    public static final String KEY_TEST_CONFIG = "config";
    public static final String KEY_TEST_THRESHOLD = "threshold";
    public static final String KEY_TEST_SPEAKER_MIC_FREQUENCY = "frequencies";
    public static final String KEY_TEST_VOLUME_LEVEL = "volume";
    public static final String KEY_TEST_TOUCH_COVERAGE = "coverage";
    public static final String KEY_TEST_TIMEOUT = "timeout";
    /**
     * Holds the same text as the last segment of PATH_CONFIG_FINGERPRINT_AUTOSCAN_ENABLED, so a
     * direct key lookup and a path lookup reach the same field.
     */
    public static final String KEY_TEST_AUTOSCAN_FINGERPRINT = "autoscanenabled";
    public static final String KEY_TEST_PAIR_AUTO_TIMEOUT = "autotesttimeout";
    public static final String KEY_TEST_TOUCH_GRID_SIZE = "gridSize";
    public static final String KEY_TEST_PHONE_NUMBER = "phonenumber";
    public static final String KEY_TEST_BATTERY_TEMP_THRESHOLD = "batterytempthreshold";
    /**
     * Keys for the watch case. DEVICE_TYPE_MOBILE and DEVICE_TYPE_WATCH further down are the
     * integer values a device type takes.
     */
    public static final String KEY_WATCH_SUPPORTED_TEST_IDS = "watchSupportedTestIds";
    public static final String KEY_IS_DEVICE_TYPE_WATCH = "isDeviceTypeWatch";
    /**
     * Each of these four keys has the same text as a PATH_ constant near the color paths
     * (PATH_BUTTON_SHAPE_TYPE and so on). Renaming one member of a pair alone makes the two point
     * at different fields.
     */
    public static final String KEY_BUTTON_SHAPE_TYPE = "buttonShapeType";
    public static final String KEY_AUTO_NEXT_TIMER = "auto_next_timer";
    public static final String KEY_CAMERA_BATTERY_LEVEL = "cameraBatteryLevel";
    public static final String KEY_MARKET_NAME = "marketName";
    /**
     * These keys nest: KEY_TEST_CRACK_LIMITS names an object whose fields are the error and
     * failure keys. Together they spell the same route as the suffix ")].config.limits.error".
     */
    public static final String KEY_TEST_CRACK_LIMITS = "limits";
    public static final String KEY_TEST_CRACK_LIMITS_KEY_ERROR = "error";
    public static final String KEY_TEST_CRACK_LIMITS_KEY_FAILURE = "failure";
    public static final String KEY_TEST_CRACK_NEURAL = "neural";
    public static final String KEY_TEST_CRACK_FRAUD = "fraud";
    public static final String KEY_LOGS_API_KEY = "logs_api_key";
    public static final String MODE = "mode";
    public static final String KEY_MP3FILEPATH = "mp3FilePath";
    public static final String KEY_LOOP = "loop";
    public static final String KEY_MULTISOUND = "multipleSounds";
    public static final String KEY_INTERNAL_LOGGING = "internal_logging";
    public static final String KEY_ROBOTICS_INTEGRATION = "robotics_integration";
    public static final String BUTTON_SELECTION_TAG = "selected";
    /**
     * Starts as a single space rather than an empty string. A check with isEmpty() therefore sees
     * content, while trim().isEmpty() sees none. Any code may overwrite it for the rest of the
     * process.
     */
    public static String CL_ID = " ";
    public static final String CLIENT_NAME = "client_name";
    public static final String PREF_MARKET_NAME = "MARKET_NAME";
    /**
     * Starts as "NA" until code assigns a real market name. PREF_MARKET_NAME above is the
     * preference key under which such a name may be stored.
     */
    public static String DEVICE_MARKET_NAME = "NA";
    /**
     * Paired by name with PATH_CONFIG_BRIGHTNESS_PROGRESS, as the value to use when that path
     * gives nothing.
     */
    public static final int TEST_DEFAULT_BRIGHTNESS_PROGRESS = 1;
    /**
     * KEY_EXECUTION_MODE and PATH_EXECUTION_MODE hold identical text. Either can be passed where
     * the other is expected.
     */
    public static final String KEY_EXECUTION_MODE= "executionMode";
    public static final String PATH_EXECUTION_MODE = "executionMode";

    public static final int TEST_DEFAULT_TIME = 20;
    /**
     * A bare file name with no directory part. It pairs with KEY_MP3FILEPATH and
     * PATH_CONFIG_AUDIO_FILE, and the two booleans below pair with KEY_MULTISOUND and KEY_LOOP.
     */
    public static final String DEFAULT_MP3_FILE_PATH = "sdk_melody.mp3";
    public static final boolean DEFAULT_MULTIPLE_SOUNDS = false;
    public static final boolean DEFAULT_LOOP_VALUE = true;
    public static final String DEFAULT_PHONE_NUMBER = "+**";
    /**
     * Default thresholds for the matching ")].config" threshold paths. RAM, CPU and disk all start
     * at 80, but each is its own constant, so changing one leaves the others as they are.
     */
    public static final int DEFAULT_SIGNAL_THRESHOLD = 0;
    public static final int DEFAULT_DISK_THRESHOLD = 80;
    public static final int DEFAULT_RAM_THRESHOLD = 80;
    public static final int DEFAULT_CPU_THRESHOLD = 80;
    public static final int DEFAULT_BATTERY_TEMP_THRESHOLD = 45;
    public static final int DEFAULT_S_PEN_THRESHOLD = 100;
    /**
     * Paired by name with PATH_CONFIG_SKIP_VISIBILITY.
     */
    public static final boolean DEFAULT_SKIP_VISIBILITY_VALUE = true;
    /**
     * Camera ids are kept as strings, so they must be compared with equals against string ids.
     * Comparing with "0" as an int would not work.
     */
    public static final String BACK_CAMERA_ID = "0";
    public static final String FRONT_CAMERA_ID = "1";
    /**
     * Preference key whose stored value is one of DEVICE_TYPE_MOBILE (0) or DEVICE_TYPE_WATCH (1).
     */
    public static final String PREF_DEVICE_TYPE = "device_type";
    /**
     * Sound names in upper case. DRUMS here and DRUM below are different strings, so an equals
     * check against one never matches the other.
     */
    public static final String PIANO = "PIANO";
    public static final String DRUMS = "DRUMS";
    public static final String MELODY = "MELODY";
    public static final String BELL = "BELL";
    public static final String TRUMPET = "TRUMPET";
    public static final String WHISTLING = "WHISTLING";
    /**
     * Exact model strings, spaces and case included. They only match a model reported in exactly
     * this form.
     */
    public static final String MODEL_MICROMAX_E451 = "Micromax E451";
    public static final String MODEL_REDMI_NOTE4 = "Redmi Note 4";
    public static final String MODEL_VIVO_1818 = "vivo 1818";
    public static final String DRUM = "DRUM";
    public static final String DOG = "DOG";
    public static final String CAT = "CAT";
    public static final String PINK = "pink";
    public static final String CRACK = "crack";

    /**
     * Orientation as a count of quarter turns. Multiplying by 90 gives degrees, for example
     * ROTATION_180 = 2 and 2 * 90 = 180.
     */
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    /**
     * Labels that keep their leading and trailing spaces as part of the value. A comparison
     * against a trimmed string such as "Ram" fails.
     */
    public static final String RAM = " Ram ";
    public static final String CPU = " Cpu ";
    public static final String DISK = " DiskSpace ";
    /**
     * The spacing is not uniform. RAM_THRESHOLD ends with a space, while CPU_THRESHOLD and
     * DISK_THRESHOLD end without one, and the exact text counts in any equality or header match.
     */
    public static final String RAM_THRESHOLD = " Ram threshold ";
    public static final String CPU_THRESHOLD = " Cpu threshold";
    public static final String DISK_THRESHOLD = " DiskSpace threshold";
    public static final String BATTERY_CURRENT = " Current ";
    public static final String BATTERY_PERCENT = " BatteryPercent ";
    public static final String BATTERY_CURRENT_BY_RECEIVER = " CurrentUsingReceiver";
    /**
     * The battery-wear keys use lower-case words joined by underscores, unlike the space-padded
     * labels around them.
     */
    public static final String BATTERY_WEAR_BATTERY_DIFF_VALUE = "battery_wear_diff_value";
    public static final String BATTERY_WEAR_NUMBER_OF_BATTERY = "battery_wear_battery_number";
    public static final String BATTERY_WEAR_DURATION_DIFF_VALUE = "battery_wear_duration_diff_value";
    public static final String BATTERY_WEAR_SESSION_COUNT = "session_count";
    /**
     * Three battery-wear files with similar names: a text log, a test CSV and a session CSV. The
     * text log's name ends in "logs" and the test CSV's in "log", so each must be copied exactly.
     */
    public static final String BATTERY_WEAR_LOG_FILE_NAME = "batterywearlogs.txt";
    public static final String BATTERY_WEAR_TEST_FILE_NAME = "batterywearlog.csv";
    public static final String BATTERY_WEAR_SESSION_FILE_NAME = "batterywearsessionrecord.csv";
    /**
     * Image file names for front-camera main-screen captures. RESULT_AUTO_FRONT_CAMERA_MAIN_SCREEN
     * and RESULT_MANUAL_FRONT_CAMERA_MAIN_SCREEN further down name the matching results.
     */
    public static final String AUTO_FRONT_CAMERA_MAIN_SCREEN_TEST_FILE_NAME = "auto_front_camera_main_screen.jpg";
    public static final String MANUAL_FRONT_CAMERA_MAIN_TEST_FILE_NAME= "manual_front_camera_main_screen.jpg";
    /**
     * More space-padded labels, in the same form as RAM and CPU above.
     */
    public static final String BATTERY_TEMPERATURE = " BatteryTemp ";
    public static final String EPOCH = " Epoch ";
    public static final String SRNO = " SrNo ";
    /**
     * PATH_ keys without a leading ")]" name top-level fields rather than fields inside one test's
     * config. Several hold the same text as a KEY_ constant above.
     */
    public static final String PATH_BUTTON_SHAPE_TYPE = "buttonShapeType";
    public static final String PATH_AUTO_NEXT_TIMER_MODE = "auto_next_timer";
    public static final String PATH_CAMERA_BATTERY_LEVEL = "cameraBatteryLevel";
    public static final String PATH_MARKET_NAME = "marketName";
    public static final String PATH_LOGS_API_KEY = "logs_api_key";
    /**
     * Color field names. When PATH_COLOR_CONFIG ("color.") is put in front,
     * PATH_COLOR_CONFIG_PRIMARY reads "color.primary_color". Each of these has a
     * PREF_COLOR_CONFIG_ and KEY_COLOR_ twin with the same text.
     */
    public static final String PATH_COLOR_CONFIG_PRIMARY = "primary_color";
    public static final String PATH_COLOR_CONFIG_MIRROR_PROGRESS_BACKGROUND_COLOR = "sdk_mirror_progress_background_color";
    public static final String PATH_COLOR_CONFIG_ACTION_BAR_TEXT_COLOR = "sdk_action_bar_text_color";
    public static final String PATH_COLOR_CONFIG_TEST_TITLE_COLOR = "sdk_test_title_color";
    public static final String PATH_COLOR_CONFIG_PERFORMANCE_FAIL_COLOR = "sdk_performance_fail_color";
    /**
     * These two keys contain a double underscore, and their PREF_ and KEY_ twins use it too. Any
     * key built by hand must use the same spelling.
     */
    public static final String PATH_COLOR_CONFIG_RECORDING_WAVEFORM_COLOR = "sdk__recording_waveform_color";
    public static final String PATH_COLOR_CONFIG_HEADSET_MIC_RECORDING_WAVEFORM_COLOR = "sdk__headset_mic_recording_waveform_color";
    public static final String PATH_COLOR_CONFIG_DISABLED_BUTTON_TEXT_COLOR = "sdk_disabled_button_text_color";
    public static final String PATH_COLOR_CONFIG_MULTI_TOUCH_COLOR = "sdk_multitouch_color";
    public static final String PATH_COLOR_CONFIG_TOUCH_PEN_COLOR = "sdk_touch_pen_color";
    public static final String PATH_COLOR_CONFIG_TOUCH_GRID_COLOR = "sdk_touch_grid_color";
    public static final String PATH_COLOR_CONFIG_TOUCH_GRID_CORNER_COLOR = "sdk_touch_grid_corner_color";
    public static final String PATH_COLOR_CONFIG_TOUCH_SPEAKER_MICROPHONE_PEN_COLOR = "sdk_touch_speaker_microphone_pen_color";
    /**
     * Goes under PATH_TEXT_CONFIG ("text."), giving "text.brandTitleTextKey", and matches
     * KEY_STRING_BRAND_TITLE_TEXT.
     */
    public static final String PATH_TEXT_CONFIG_BRAND_TITLE_TEXT = "brandTitleTextKey";
    public static final String PATH_COLOR_CONFIG_SECONDARY = "secondary_color";
    public static final String PATH_COLOR_CONFIG_TERTIARY = "tertiary_color";
    public static final String PATH_COLOR_CONFIG_TEXT_BUTTON_COLOR = "sdk_text_button_color";
    public static final String PATH_COLOR_CONFIG_SCREEN_DAMAGE_INSTRUCTION_COLOR = "sdk_screen_damage_instruction_color";
    public static final String PATH_COLOR_CONFIG_GENERIC_TEXT_COLOR = "sdk_generic_text_color";
    public static final String PATH_COLOR_CONFIG_BACK_BUTTON_COLOR = "sdk_back_button_color";
    public static final String PATH_COLOR_CONFIG_FILLED_BUTTON_TEXT_COLOR = "sdk_filled_button_text_color";
    public static final String PATH_COLOR_CONFIG_VIDEO_TIMER_BACKGROUND_COLOR = "sdk_video_timer_background_color";
    /**
     * The screen-damage scan colors. Each has identical PREF_ and KEY_ forms further down that
     * must be kept in step with this one.
     */
    public static final String PATH_COLOR_CONFIG_SCREEN_DAMAGE_SCAN_INSTRUCTION_TEXT_COLOR = "sdk_screen_damage_scan_instruction_text_color";
    public static final String PATH_COLOR_CONFIG_SCREEN_DAMAGE_SCAN_INSTRUCTION_BACKGROUND_COLOR = "sdk_screen_damage_scan_instruction_background_color";
    public static final String PATH_COLOR_CONFIG_SCREEN_DAMAGE_SCAN_BOX_CORNER_COLOR = "sdk_screen_damage_scan_box_corner_color";
    public static final String PATH_COLOR_CONFIG_SCREEN_DAMAGE_SCAN_BOX_CORNER_PASS_COLOR = "sdk_screen_damage_scan_box_corner_pass_color";
    public static final String PATH_COLOR_CONFIG_SCREEN_DAMAGE_HOLD_STEADY_BACKGROUND_COLOR = "sdk_screen_damage_hold_steady_background_color";
    public static final String PATH_COLOR_CONFIG_SCREEN_DAMAGE_THANK_YOU_TEXT_COLOR = "sdk_screen_damage_thank_you_text_color";

    /**
     * Each ")]..." suffix closes the filter that PATH_TESTID_NODE opens. Joined with a test id in
     * between, they read, for example, "tests[?(@.testID==2009)].config.ignoreCasting".
     */
    public static final String PATH_PERFORMANCE_TEST_MIRROR_ALLOWCASTING = ")].config.ignoreCasting";
    /**
     * These thresholds sit directly under config. The stress-test thresholds further down sit one
     * level deeper, under "config.thresholds.", so the two sets reach different fields.
     */
    public static final String PATH_PERFORMANCE_TEST_THRESHOLD_RAM = ")].config.ramthreshold";
    public static final String PATH_PERFORMANCE_TEST_THRESHOLD_CPU = ")].config.cputhreshold";
    public static final String PATH_PERFORMANCE_TEST_THRESHOLD_DISK = ")].config.diskthreshold";
    /**
     * Defaults for these two paths, going by their names, are TEST_DEFAULT_NUMBER_OF_BATTERY (1)
     * and TEST_DEFAULT_BATTERY_CAPACITY (2900).
     */
    public static final String PATH_STRESS_TEST_NUMBER_OF_BATTERY = ")].config.numberofbattery";
    public static final String PATH_STRESS_TEST_BATTERY_CAPACITY = ")].config.batterycapacity";

    /**
     * "autoCapture" has a capital C, while most other config field names here are all lower case.
     * Lookups match case exactly.
     */
    public static final String PATH_AUTO_CAPTURE = ")].config.autoCapture";
    public static final String PATH_CONFIG_TIMEOUT= ")].config.timeout";
    /**
     * PATH_CONFIG_FINGERPRINT_AUTOSCAN_ENABLED and PATH_CONFIG_FINGERPRINT_SCAN_MODE hold the same
     * text, so both read the same config field.
     */
    public static final String PATH_CONFIG_FINGERPRINT_AUTOSCAN_ENABLED= ")].config.autoscanenabled";
    public static final String PATH_CONFIG_FINGERPRINT_SCAN_MODE= ")].config.autoscanenabled";
    public static final String PATH_CONFIG_PAIR_AUTO_TIMEOUT= ")].config.autotesttimeout";
    /**
     * The touch and pair-touch coverage paths are identical strings, so both tests read the same
     * "coverage" field of whichever test id is placed before them.
     */
    public static final String PATH_CONFIG_TOUCH_COVERAGE= ")].config.coverage";
    public static final String PATH_CONFIG_PAIR_TOUCH_COVERAGE= ")].config.coverage";
    /**
     * Three names for the same ")].config.gridSize" path. supportedGridSize further down lists the
     * tokens that field is checked against.
     */
    public static final String PATH_CONFIG_SPEN_GRID_SIZE = ")].config.gridSize";
    public static final String PATH_CONFIG_PAIR_TOUCH_GRID = ")].config.gridSize";
    public static final String PATH_CONFIG_TOUCH_GRID_SIZE = ")].config.gridSize";
    public static final String PATH_CONFIG_VOLUME_LEVEL = ")].config.volume";
    /**
     * Paired by name with DEFAULT_PHONE_NUMBER.
     */
    public static final String PATH_CONFIG_LIVE_CALL_PHONE_NUMBER = ")].config.phonenumber";
    public static final String PATH_CONFIG_SKIP_VISIBILITY = ")].config.skipvisible";
    public static final String PATH_CONFIG_BATTERY_TEMPERATURE_THRESHOLD = ")].config.batterytempthreshold";
    /**
     * Default, going by name, is DEFAULT_SIGNAL_THRESHOLD (0).
     */
    public static final String PATH_CARRIER_SIGNAL_LEVEL_THRESHOLD = ")].config.signallevelthreshold";
    public static final String PATH_GPS_TEST_SATELLITE_THRESHOLD_COUNT = ")].config.satellitethresholdcount";
    /**
     * Sound settings whose defaults are DEFAULT_MULTIPLE_SOUNDS, DEFAULT_LOOP_VALUE and
     * DEFAULT_MP3_FILE_PATH.
     */
    public static final String PATH_CONFIG_MULTIPLE_SOUNDS = ")].config.multipleSounds";
    public static final String PATH_CONFIG_LOOP= ")].config.loop";
    public static final String PATH_CONFIG_AUDIO_FILE = ")].config.mp3FilePath";
    public static final String PATH_CONFIG_COUNT = ")].config.count";
    public static final String PATH_CONFIG_DESTINATION= ")].config.destination";
    public static final String PATH_CONFIG_FREQUENCY= ")].config.frequencies";
    /**
     * Reads "index", which sits beside config rather than inside it.
     */
    public static final String PATH_CONFIG_CHILD_TESTS_INDEX = ")].index";
    /**
     * Ends with a dot so that a field name can be appended. For example, ")].config." + "volume"
     * gives the same text as PATH_CONFIG_VOLUME_LEVEL.
     */
    public static final String PATH_CONFIG_CHILD_CONFIG_NODE= ")].config.";
    public static final String PATH_CONFIG_BRIGHTNESS_PROGRESS= ")].config.brightnessprogress";

    /**
     * The RETRY_ and LIMITS_ constants for error and failure are equal pairs. Each pair reads the
     * same "limits" fields that KEY_TEST_CRACK_LIMITS names.
     */
    public static final String PATH_SCREEN_MIRROR_CONFIG_RETRY_ERROR_COUNT = ")].config.limits.error";
    public static final String PATH_SCREEN_MIRROR_CONFIG_RETRY_FAILURE_COUNT = ")].config.limits.failure";
    /**
     * Two flags inside the "fraud" object of config, under the key KEY_TEST_CRACK_FRAUD.
     */
    public static final String PATH_SCREEN_MIRROR_CONFIG_FRAUD_ENABLED = ")].config.fraud.enabled";
    public static final String PATH_SCREEN_MIRROR_CONFIG_LIMITS_ERROR = ")].config.limits.error";
    public static final String PATH_SCREEN_MIRROR_CONFIG_LIMITS_FAILURE = ")].config.limits.failure";
    public static final String PATH_SCREEN_MIRROR_CONFIG_FRAUD_CAN_ABANDON = ")].config.fraud.canAbandon";
    /**
     * Neural config fields use hyphenated names inside "neural". The screen-mirror response keys
     * further down name the same findings with a "display-" prefix, as in "crack" here and
     * "display-crack" there.
     */
    public static final String PATH_SCREEN_MIRROR_CONFIG_NEURAL_GHOST_IMAGES = ")].config.neural.ghost-images";
    public static final String PATH_SCREEN_MIRROR_CONFIG_NEURAL_CRACK = ")].config.neural.crack";
    public static final String PATH_SCREEN_MIRROR_CONFIG_NEURAL_PURPLE_INK_STAIN = ")].config.neural.purple-ink-stain";
    public static final String PATH_SCREEN_MIRROR_CONFIG_NEURAL_COLOURED_VERTICAL_LINES = ")].config.neural.coloured-vertical-lines";
    public static final String PATH_SCREEN_MIRROR_CONFIG_NEURAL_BLACK_INK_SPOTS = ")].config.neural.black-ink-spots";
    /**
     * Default, going by name, is DEFAULT_VIDEO_PREVIEW (false).
     */
    public static final String PATH_STRESS_TEST_VIDEO_PREVIEW = ")].config.videopreview";
    /**
     * These use bracket notation with a quoted name because the test names contain spaces, which
     * dot notation cannot carry.
     */
    public static final String PATH_STRESS_TEST_BATTERY_HEATING = ")].config.tests.[\"Stress Battery Heating\"]";
    public static final String PATH_STRESS_TEST_BATTERY_DRAINING = ")].config.tests.[\"Stress Battery Draining\"]";
    public static final String PATH_STRESS_TEST_BATTERY_PERFORMANCE = ")].config.tests.[\"Stress Performance\"]";
    /**
     * Thresholds for the stress tests, read from "config.thresholds." rather than directly from
     * config.
     */
    public static final String PATH_STRESS_TEST_THRESHOLD_BATTERY_TEMPERATURE = ")].config.thresholds.batterytempthreshold";
    public static final String PATH_STRESS_TEST_THRESHOLD_CPU = ")].config.thresholds.cputhreshold";
    public static final String PATH_STRESS_TEST_THRESHOLD_DISK = ")].config.thresholds.diskthreshold";
    public static final String PATH_STRESS_TEST_THRESHOLD_RAM = ")].config.thresholds.ramthreshold";
    /**
     * Record-check counts per stress test, reached with the same quoted bracket names as the tests
     * paths above.
     */
    public static final String PATH_STRESS_TEST_RECORD_CALCULATION_COUNT_BATTERY_HEATING = ")].config.recordcheckcount.[\"Stress Battery Heating\"]";
    public static final String PATH_STRESS_TEST_RECORD_CALCULATION_COUNT_PERFORMANCE= ")].config.recordcheckcount.[\"Stress Performance\"]";
    public static final String PATH_STRESS_TEST_FREQUENCY_VOLUME = ")].config.frequencyvolume";
    /**
     * The general loading prefix and nine variants, one for each pairing of L, M and H after B and
     * after R. Each ends with a dot so a field name can be appended.
     */
    public static final String PATH_STRESS_TEST_LOADING = ")].config.loading.";
    public static final String PATH_STRESS_TEST_LOADING_BLRL = ")].config.loading.BLRL.";
    public static final String PATH_STRESS_TEST_LOADING_BHRH = ")].config.loading.BHRH.";
    public static final String PATH_STRESS_TEST_LOADING_BLRM = ")].config.loading.BLRM.";
    public static final String PATH_STRESS_TEST_LOADING_BMRL = ")].config.loading.BMRL.";
    public static final String PATH_STRESS_TEST_LOADING_BLRH = ")].config.loading.BLRH.";
    public static final String PATH_STRESS_TEST_LOADING_BMRH = ")].config.loading.BMRH.";
    public static final String PATH_STRESS_TEST_LOADING_BMRM = ")].config.loading.BMRM.";
    public static final String PATH_STRESS_TEST_LOADING_BHRM = ")].config.loading.BHRM.";
    public static final String PATH_STRESS_TEST_LOADING_BHRL = ")].config.loading.BHRL.";
    /**
     * The last stress-test setting. It reads directly under config, like most single values above.
     */
    public static final String PATH_STRESS_TEST_MINIMUM_BATTERY_LEVEL = ")].config.minbatterylevel";

    /**
     * Opens a JSON filter on the tests array. Adding a test id and a ")]..." suffix completes it,
     * for example "tests[?(@.testID==" + 2003 + ")].config.threshold".
     */
    public static final String PATH_TESTID_NODE= "tests[?(@.testID==";
    public static final String PATH_TEST_THRESHOLD= ")].config.threshold";
    /**
     * Prefixes ending with a dot, placed before the color and text field names above.
     */
    public static final String PATH_COLOR_CONFIG = "color.";
    public static final String PATH_TEXT_CONFIG = "text.";
    /**
     * Same text as PREF_IS_COLOR_CONFIGURABLE and KEY_IS_COLOR_CONFIGURABLE.
     */
    public static final String PATH_COLOR_CONFIGURABLE = "isColorConfigurable";
    /**
     * "$." is the root of a JSON path. Joined in order with PATH_COLOR_CONFIG and
     * PATH_COLOR_CONFIG_PRIMARY, it gives "$.TestSuite.color.primary_color".
     */
    public static final String PATH_TEST_SUITE_NODE = "$.TestSuite.";
    /**
     * Result tags compared by value, not by field name. RESULT_V2_MAIN_SCREEN and
     * RESULT_LCD_COLOR_MAIN_SCREEN both hold text containing "TOUCH", which their names do not
     * show.
     */
    public static final String RESULT_V2_MAIN_SCREEN = "RESULT_V2_TOUCH_MAIN_SCREEN";
    public static final String RESULT_PIXEL_MAIN_SCREEN = "RESULT_PIXEL_MAIN_SCREEN";
    public static final String RESULT_NATIVE_FRONT_CAMERA_MAIN_SCREEN = "RESULT_NATIVE_FRONT_CAMERA_MAIN_SCREEN";
    public static final String RESULT_MANUAL_FRONT_CAMERA_MAIN_SCREEN = "RESULT_MANUAL_FRONT_CAMERA_MAIN_SCREEN";
    public static final String RESULT_AUTO_FRONT_CAMERA_MAIN_SCREEN = "RESULT_AUTO_FRONT_CAMERA_MAIN_SCREEN";
    public static final String RESULT_MANUAL_FRONT_CAMERA_VIDEO_MAIN_SCREEN = "RESULT_MANUAL_FRONT_CAMERA_VIDEO_MAIN_SCREEN";
    public static final String RESULT_AUTO_FRONT_VIDEO_MAIN_SCREEN = "RESULT_AUTO_FRONT_VIDEO_MAIN_SCREEN";
    public static final String RESULT_FRONT_CAMERA_MAIN_SCREEN = "RESULT_FRONT_CAMERA_MAIN_SCREEN";
    public static final String RESULT_TOUCH_MAIN_SCREEN = "RESULT_TOUCH_MAIN_SCREEN";
    public static final String RESULT_MULTI_TOUCH_MAIN_SCREEN = "RESULT_MULTI_TOUCH_MAIN_SCREEN";
    public static final String RESULT_DRAG_GESTURE_MAIN_SCREEN = "RESULT_DRAG_GESTURE_MAIN_SCREEN";
    public static final String RESULT_LCD_COLOR_MAIN_SCREEN = "RESULT_LCD_COLOR_TOUCH_MAIN_SCREEN";
    public static final String RESULT_LCD_BACK_LIGHT_MAIN_SCREEN = "RESULT_LCD_BACK_LIGHT_MAIN_SCREEN";
    /**
     * Unlike the upper-case result tags above, this value is lower case.
     */
    public static final String RESULT_IMAGE = "result_image";

    /**
     * Small integer state codes that start at 0. They are separate from the five-digit execution
     * codes below.
     */
    public static final int STATE_SHOW=0;
    public static final int STATE_BACKGROUND=1;
    public static final int STATE_EXECUTION=1;
    public static final int STATE_STATUS=2;
    /**
     * Four consecutive codes from 10001 to 10004. Their range keeps them apart from the one-digit
     * result and mode codes in this class.
     */
    public static final int EXECUTION_DONE = 10001;
    public static final int EXECUTION_DONE_AND_FAIL = 10002;
    public static final int EXECUTION_ERROR = 10003;
    public static final int EXECUTION_INDETERMINANT= 10004;
    /**
     * Seven execution modes numbered 0 to 6. The mutable EXECUTION_MODE field further down is a
     * long, so comparing it with these ints widens the int and compares by value.
     */
    public static final int EXECUTION_MODE_HOME_USER_MODE_0 = 0;
    public static final int EXECUTION_MODE_WAREHOUSE_MODE_1= 1;
    public static final int EXECUTION_MODE_HOME_USER_WITH_SKIP_WITH_AUTO_NEXT= 2;
    public static final int EXECUTION_MODE_HOME_USER_NO_SKIP_NO_AUTO_NEXT= 3;
    public static final int EXECUTION_MODE_HOME_USER_NO_SKIP_WITH_AUTO_NEXT= 4;
    public static final int EXECUTION_MODE_WAREHOUSE_NO_SKIP_NO_CLOSE= 5;
    public static final int EXECUTION_MODE_WAREHOUSE_MODE_6= 6;
    /**
     * The integer values paired with PREF_DEVICE_TYPE and KEY_IS_DEVICE_TYPE_WATCH.
     */
    public static final int DEVICE_TYPE_MOBILE = 0;
    public static final int DEVICE_TYPE_WATCH = 1;
    /**
     * Codes 1 to 5 reuse numbers that other groups here also use; for example, 1 is also
     * DEVICE_TYPE_WATCH and EXECUTION_MODE_WAREHOUSE_MODE_1. What an int means depends on which
     * group the reader expects.
     */
    public static final int EXECUTION_RESULT_COMPLETE = 1;
    public static final int EXECUTION_RESULT_SKIP = 2;
    public static final int EXECUTION_RESULT_BACK = 3;
    public static final int EXECUTION_RESULT_CLOSE_ALL = 4;
    public static final int EXECUTION_FATAL_CLOSE_ALL = 5;
    /**
     * Two flag values, 0 and 1, that go with a close-all action.
     */
    public static final int CLOSE_ALL_NO_UPDATE_CURRENT = 0;
    public static final int CLOSE_ALL_UPDATE_CURRENT = 1;
    public static final int RETEST = 50001;

    /**
     * BOTH_ACTION_COMPLETED is 3, which equals UP | DOWN (1 | 2), and UP and DOWN each take a
     * separate bit.
     */
    public static final int VOLUME_KEY_ACTION = 0;
    public static final int VOLUME_KEY_ACTION_UP = 1;
    public static final int VOLUME_KEY_ACTION_DOWN = 2;
    public static final int VOLUME_KEY_ACTION_BOTH_ACTION_COMPLETED = 3;

    /**
     * Shape codes read under KEY_BUTTON_SHAPE_TYPE.
     */
    public static final int BUTTON_SHAPE_SQUARE = 0;
    public static final int BUTTON_SHAPE_ROUND = 1;
    /**
     * Bounds given with no unit. MAX is 300 times MIN, so 300000 / 1000 = 300. A value such as 500
     * falls below MIN.
     */
    public static final int AUTO_NEXT_TIMER_MIN = 1000;
    public static final int AUTO_NEXT_TIMER_MAX = 300000;

    /**
     * USER_ACTION is the key, and the three strings below are the values it can carry.
     */
    public static final String USER_ACTION = "USER_ACTION";
    public static final String USER_ACTION_REPEAT = "REPEAT";
    public static final String USER_ACTION_BACK = "BACK";
    public static final String USER_ACTION_CLOSE_ALL = "CLOSE_ALL";
    /**
     * Plain string keys. Their values matter only for matching, so "ptestid" must stay exactly as
     * written.
     */
    public static final String DEVICE_ID = "device_id";
    public static final String TOKEN_MAX_AGE_TIME = "tokenexpire";
    public static final String PREVIOUS_TEST_ID = "ptestid";

    /**
     * Upper-case names of device settings, each ending in "_SETTING".
     */
    public static final String USER_SETTING_AUTO_ROTATION = "AUTO_ROTATION_SETTING";
    public static final String USER_SETTING_BLUETOOTH = "BLUETOOTH_SETTING";
    public static final String USER_SETTING_FACE_ID = "FACE_ID_SETTING";
    public static final String USER_SETTING_FINGERPRINT = "FINGERPRINT_SETTING";
    public static final String USER_SETTING_IRIS = "IRIS_SETTING";
    public static final String USER_SETTING_LOCATION = "LOCATION_SETTING";
    public static final String USER_SETTING_MOBILE_DATA = "MOBILE_DATA_SETTING";
    public static final String USER_SETTING_NFC = "NFC_SETTING";
    public static final String USER_SETTING_WIFI = "WIFI_SETTING";
    public static final String USER_SETTING_GPS = "GPS_SETTING";
    public static final String USER_SETTING_NEUTRAL_FACE_ID = "NEUTRAL_FACE_ID_SETTING";
    /**
     * Action names for presses on the unfold screen, held as upper-case strings.
     */
    public static final String UNFOLD_CLOSE_ALL = "UNFOLD_CLOSE_ALL_PRESS";
    public static final String UNFOLD_SKIP = "UNFOLD_SKIP_PRESS";
    /**
     * FOLD_STATE is the key, and FOLD_STATE_NA, FLAT and HALF_OPENED are its values. SCREEN_STATE
     * further down starts at FOLD_STATE_NA, "NORMAL_DEVICE".
     */
    public static final String FOLD_STATE = "fold_state";
    public static final String FOLD_STATE_NA = "NORMAL_DEVICE";
    public static final String FOLD_STATE_FLAT = "FLAT";
    public static final String FOLD_STATE_HALF_OPENED = "HALF_OPENED";
    public static final String USER_ACTION_FATAL = "FATAL_YES";
    public static final String KEY_FATAL_TEST_IDS = "fataltestids";

    /**
     * Literal message text, compared with equals, so capitals and spacing matter.
     */
    public static final String NO_DATA_FOUND = "No data found";
    public static final int ALARM_TIME = 30;
    /**
     * Message codes 5022, 5023 and 5025. These are the only numbers in the 5000 range here, so
     * they do not clash with the other code groups.
     */
    public static final int BRIGHTNESS_COUNTDOWN_PROGRESS =  5022;
    public static final int INCREASE_BRIGHTNESS_COUNTDOWN_FINISH = 5023;
    public static final int DECREASE_BRIGHTNESS_COUNTDOWN_FINISH = 5025;

    /**
     * If used as minutes for periodic WorkManager work, 15 is the shortest repeat interval that
     * library allows. WORKER_INPUT_DATA is the input-data key.
     */
    public static final int WORKMANAGER_TIME = 15;
    public static final String WORKER_INPUT_DATA = "DATA";

    /**
     * Same text as SCREEN_MIRROR_RESPONSE_ERROR_SERVER_RESPONSE further down, so the two compare
     * equal.
     */
    public static final String ERROR_SERVER_RESPONSE = "ERROR SERVER RESPONSE";
    /**
     * Contrast ratio in the usual luminance sense runs from 1 to 21, so 1.0 is the lowest value
     * such a ratio can take. The field is mutable and may be replaced at run time.
     */
    public static double acceptableContrastRatio = 1.0;
    public static final String PREF_COLOR_CONFIG_CONTRAST = "contrast";
    /**
     * Mutable flag that starts true and pairs by name with PREF_COLOR_CONFIG_CONTRAST.
     */
    public static boolean isContrast = true;
    public static final String PREF_COLOR_CONFIG_ACCEPTABLE_CONTRAST_RATIO = "acceptableContrastRatio";
    /**
     * Preference keys for colors. Each holds the same text as its PATH_COLOR_CONFIG_ and
     * KEY_COLOR_ counterpart, so a value written under one can be read under another.
     */
    public static final String PREF_COLOR_CONFIG_RECORDING_WAVEFORM ="sdk__recording_waveform_color";
    public static final String PREF_COLOR_CONFIG_HEADSET_MIC_RECORDING_WAVEFORM ="sdk__headset_mic_recording_waveform_color";
    public static final String PREF_COLOR_CONFIG_DISABLED_BUTTON_TEXT ="sdk_disabled_button_text_color";
    public static final String PREF_COLOR_CONFIG_FILLED_BUTTON_TEXT ="sdk_filled_button_text_color";
    public static final String PREF_COLOR_CONFIG_TEST_INFO = "sdk_test_info_color";
    public static final String PREF_COLOR_CONFIG_MULTI_TOUCH ="sdk_multitouch_color";
    public static final String PREF_COLOR_CONFIG_TEST_TITLE ="sdk_test_title_color";
    public static final String PREF_COLOR_CONFIG_TOUCH_PEN ="sdk_touch_pen_color";
    public static final String PREF_COLOR_CONFIG_TOUCH_SPEAKER_MICROPHONE_PEN ="sdk_touch_speaker_microphone_pen_color";
    public static final String PREF_COLOR_CONFIG_TOUCH_GRID ="sdk_touch_grid_color";
    public static final String PREF_COLOR_CONFIG_TOUCH_GRID_CORNER ="sdk_touch_grid_corner_color";
    public static final String PREF_COLOR_CONFIG_BACK_BUTTON ="sdk_back_button_color";
    public static final String PREF_COLOR_CONFIG_PRIMARY ="primary_color";
    public static final String PREF_COLOR_CONFIG_SECONDARY ="secondary_color";
    public static final String PREF_COLOR_CONFIG_TERTIARY ="tertiary_color";
    /**
     * Only PREF_ and KEY_ forms exist for "transparent", with no PATH_COLOR_CONFIG_ form.
     */
    public static final String PREF_COLOR_CONFIG_TRANSPARENT ="transparent";
    public static final String PREF_COLOR_CONFIG_ACTION_BAR_TEXT ="sdk_action_bar_text_color";
    /**
     * Like "transparent", "color_red_card" has only PREF_ and KEY_ forms.
     */
    public static final String PREF_COLOR_CONFIG_CARD_RED = "color_red_card";
    public static final String PREF_COLOR_CONFIG_PERFORMANCE_FAIL ="sdk_performance_fail_color";
    public static final String PREF_COLOR_GENERIC_TEXT ="sdk_generic_text_color";
    public static final String PREF_COLOR_VIDEO_TIMER_BACKGROUND ="sdk_video_timer_background_color";
    public static final String PREF_COLOR_CONFIG_TEXT_BUTTON ="sdk_text_button_color";
    public static final String PREF_COLOR_CONFIG_MIRROR_PROGRESS_BACKGROUND ="sdk_mirror_progress_background_color";
    /**
     * KEY_COLOR_INBOUND_ACTION_TEXT further down holds the same text.
     */
    public static final String PREF_COLOR_CONFIG_INBOUND_ACTION_TEXT ="inboundactiontext";
    public static final String PREF_COLOR_CONFIG_SCREEN_DAMAGE_INSTRUCTION = "sdk_screen_damage_instruction_color";
    public static final String PREF_COLOR_CONFIG_SCREEN_DAMAGE_SCAN_INSTRUCTION_TEXT = "sdk_screen_damage_scan_instruction_text_color";
    public static final String PREF_COLOR_CONFIG_SCREEN_DAMAGE_SCAN_INSTRUCTION_BACKGROUND = "sdk_screen_damage_scan_instruction_background_color";
    public static final String PREF_COLOR_CONFIG_SCREEN_DAMAGE_SCAN_BOX_CORNER = "sdk_screen_damage_scan_box_corner_color";
    public static final String PREF_COLOR_CONFIG_SCREEN_DAMAGE_SCAN_BOX_CORNER_PASS = "sdk_screen_damage_scan_box_corner_pass_color";
    public static final String PREF_COLOR_CONFIG_SCREEN_DAMAGE_HOLD_STEADY_BACKGROUND = "sdk_screen_damage_hold_steady_background_color";
    public static final String PREF_COLOR_CONFIG_SCREEN_DAMAGE_THANK_YOU_TEXT = "sdk_screen_damage_thank_you_text_color";
    /**
     * Same text as PATH_COLOR_CONFIGURABLE and KEY_IS_COLOR_CONFIGURABLE.
     */
    public static final String PREF_IS_COLOR_CONFIGURABLE = "isColorConfigurable";
    /**
     * Two unrelated string keys: an upper-case action name and a short lower-case code key.
     */
    public static final String REPLAY_SOUND = "REPLAY_SOUND";
    public static final String SF_REASON_CODE = "sf_code";
    /**
     * Mutable flag that starts true. Any code can change it for the rest of the process.
     */
    public static boolean isReleasedAPK = true;

    //tracking variables
    public static  long KEY_TEST_COMPLETION_DELAY = 200;
    /**
     * KEY_TEST_COMPLETION_DELAY starts at 200 and startTime at 0. Neither is final, so both keep
     * the last value any caller assigned.
     */
    public static  long startTime = 0;
    /**
     * Starts at 0, which equals EXECUTION_MODE_HOME_USER_MODE_0. It holds a long, while the mode
     * constants are ints.
     */
    public static  long EXECUTION_MODE = 0;

    //external, internal ad support
    public static final String AD_TYPE = "ad_type";
    /**
     * The two values stored under AD_TYPE.
     */
    public static final int AD_INTERNAL = 1;
    public static final int AD_EXTERNAL = 2;

    /**
     * KEY_COLOR_ names for the same color fields as the PATH_COLOR_CONFIG_ and PREF_COLOR_CONFIG_
     * groups. Their text must stay identical across all three groups.
     */
    public static final String KEY_COLOR_TOUCH_PEN = "sdk_touch_pen_color";
    public static final String KEY_COLOR_BACK_BUTTON = "sdk_back_button_color";
    public static final String KEY_COLOR_FILLED_BUTTON_TEXT = "sdk_filled_button_text_color";
    public static final String KEY_COLOR_TEXT_BUTTON = "sdk_text_button_color";
    public static final String KEY_COLOR_ACTION_BAR_TEXT = "sdk_action_bar_text_color";
    public static final String KEY_COLOR_GENERIC_TEXT = "sdk_generic_text_color";
    public static final String KEY_COLOR_TEST_TITLE = "sdk_test_title_color";
    public static final String KEY_COLOR_TEST_INFO = "sdk_test_info_color";
    public static final String KEY_COLOR_DISABLED_BUTTON_TEXT = "sdk_disabled_button_text_color";
    public static final String KEY_COLOR_MIRROR_PROGRESS_BACKGROUND = "sdk_mirror_progress_background_color";
    public static final String KEY_IS_COLOR_CONFIGURABLE = "isColorConfigurable";
    public static final String KEY_COLOR_VIDEO_TIMER_BACKGROUND = "sdk_video_timer_background_color";
    public static final String KEY_COLOR_TOUCH_GRID_CORNER = "sdk_touch_grid_corner_color";
    public static final String KEY_COLOR_TOUCH_GRID = "sdk_touch_grid_color";
    public static final String KEY_COLOR_TOUCH_SPEAKER_MICROPHONE_PEN = "sdk_touch_speaker_microphone_pen_color";
    public static final String KEY_COLOR_MULTI_TOUCH = "sdk_multitouch_color";
    public static final String KEY_COLOR_PERFORMANCE_FAIL = "sdk_performance_fail_color";
    public static final String KEY_COLOR_PRIMARY = "primary_color";
    public static final String KEY_COLOR_SECONDARY = "secondary_color";
    public static final String KEY_COLOR_TERTIARY = "tertiary_color";
    public static final String KEY_COLOR_TRANSPARENT = "transparent";
    /**
     * Same text as PREF_COLOR_CONFIG_CONTRAST and PREF_COLOR_CONFIG_ACCEPTABLE_CONTRAST_RATIO.
     */
    public static final String KEY_COLOR_CONTRAST = "contrast";
    public static final String KEY_COLOR_ACCEPTABLE_CONTRAST_RATIO = "acceptableContrastRatio";
    public static final String KEY_COLOR_SCREEN_DAMAGE_INSTRUCTION = "sdk_screen_damage_instruction_color";
    public static final String KEY_COLOR_SCREEN_DAMAGE_SCAN_INSTRUCTION_TEXT = "sdk_screen_damage_scan_instruction_text_color";
    public static final String KEY_COLOR_SCREEN_DAMAGE_SCAN_INSTRUCTION_BACKGROUND = "sdk_screen_damage_scan_instruction_background_color";
    public static final String KEY_COLOR_SCREEN_DAMAGE_SCAN_BOX_CORNER = "sdk_screen_damage_scan_box_corner_color";
    public static final String KEY_COLOR_SCREEN_DAMAGE_SCAN_BOX_CORNER_PASS = "sdk_screen_damage_scan_box_corner_pass_color";
    public static final String KEY_COLOR_SCREEN_DAMAGE_HOLD_STEADY_BACKGROUND = "sdk_screen_damage_hold_steady_background_color";
    public static final String KEY_COLOR_SCREEN_DAMAGE_THANK_YOU_TEXT = "sdk_screen_damage_thank_you_text_color";
    public static final String KEY_COLOR_RECORDING_WAVEFORM ="sdk__recording_waveform_color";
    public static final String KEY_COLOR_HEADSET_MIC_RECORDING_WAVEFORM ="sdk__headset_mic_recording_waveform_color";
    public static final String KEY_COLOR_CARD_RED = "color_red_card";
    /**
     * Same text as PATH_TEXT_CONFIG_BRAND_TITLE_TEXT.
     */
    public static final String KEY_STRING_BRAND_TITLE_TEXT = "brandTitleTextKey";
    /**
     * Video captures use ".mp4" and still captures ".jpg". The auto and manual variants differ
     * only by their leading word.
     */
    public static final String AUTO_FRONT_VIDEO_TEST_FILE_NAME = "auto_front_video.mp4";
    public static final String MANUAL_FRONT_VIDEO_TEST_FILE_NAME= "manual_front_video.mp4";
    public static final String AUTO_FRONT_CAMERA_TEST_FILE_NAME = "auto_front_camera.jpg";
    public static final String AUTO_BACK_CAMERA_TEST_FILE_NAME = "auto_back_camera.jpg";
    public static final String AUTO_FRONT_VIDEO_MAIN_SCREEN_TEST_FILE_NAME = "auto_front_video_main_screen.mp4";
    public static final String MANUAL_FRONT_CAMERA_TEST_FILE_NAME = "manual_front_camera.jpg";
    public static final String MANUAL_BACK_CAMERA_TEST_FILE_NAME = "manual_back_camera.jpg";
    public static final String VOLUME_AUTO_BACK_CAMERA_TEST_FILE_NAME = "volume_auto_back_camera_pair.jpg";
    public static final String MANUAL_FRONT_VIDEO_MAIN_SCREEN_TEST_FILE_NAME = "manual_front_video_main_screen.mp4";
    /**
     * Keys and flag text used with the screen-mirror response. "error" here matches
     * KEY_TEST_CRACK_LIMITS_KEY_ERROR by text.
     */
    public static final String SCREEN_MIRROR_SKIP_EXECUTION = "skip";
    public static final String SCREEN_MIRROR_RESPONSE_RESULTS = "results";
    public static final String SCREEN_MIRROR_RESPONSE_ERROR = "error";
    public static final String SCREEN_MIRROR_RESPONSE_ERROR_SERVER_RESPONSE = "ERROR SERVER RESPONSE";
    /**
     * Codes 4001 and 4002, in their own thousand range.
     */
    public static final int RESULT_SCREEN_TO_CONTAINER_DONE = 4001;
    public static final int RESULT_SCREEN_TO_CONTAINER_BACK_PRESSED = 4002;

    //TEST SUITE
    public static final String EXECUTION_TEST_SUITE = "execution_test_suite";

    /**
     * TEST_SUITE and EXECUTION_TEST_SUITE are different keys, and "TestSuite" in KEY_TEST_SUITE is
     * a third spelling. Only exact matches line up.
     */
    public static final String TEST_SUITE = "test_suite";

    //RUN RESULT
    public static final String RUN_TRY_AGAIN = "TryAgain";
    /**
     * Action names in mixed case, so "displayNext" and "upload" start lower case while the others
     * start upper case.
     */
    public static final String RUN_CROP_AGAIN= "CropAgain";
    public static final String RUN_CROP_NEXT = "CropNext";
    public static final String RUN_DISPLAY_NEXT = "displayNext";
    public static final String RUN_UPLOAD = "upload";
    /**
     * The numbers do not follow the declaration order: DONE_BACK_PRESS is 3002 and DONE_TRY_AGAIN
     * is 3003.
     */
    public static final int RUN_SCREEN_TO_CONTAINER_DONE = 3001;
    public static final int RUN_SCREEN_TO_CONTAINER_DONE_TRY_AGAIN = 3003;
    public static final int RUN_SCREEN_TO_CONTAINER_DONE_BACK_PRESS = 3002;

    /**
     * Camera-screen codes in the 1000 range, running 1001 to 1003.
     */
    public static final int CAMERA_SCREEN_TO_CONTAINER_FILE_PATH = 1001;

    //CAMERA Screen
    public static final int CAMERA_SCREEN_TO_CONTAINER_RESULT = 1002;
    public static final int CAMERA_SCREEN_TO_CONTAINER_TERMINATE_ACTION = 1003;

    //LONG RUN TEST
    public static final String LONG_RUN_TEST_FILE_NAME = "log.csv";

    /**
     * Starts at 1 and may be reassigned at run time. Its unit is not given here.
     */
    public static int DATA_COLLECTION_DURATION = 1;

    /**
     * Space-padded label, like RAM and CPU.
     */
    public static final String CPUCORE = " CPUCore ";

    /**
     * Channel name for child results.
     */
    public static final String BUS_CHANNEL_BG_CHILD_RESULT = "background_child_test_result";
    /**
     * Key for the headset check in the pair touch speaker test.
     */
    public static final String PAIR_TOUCH_SPEAKER_MIC_HEADSET_CASE = "pair_touch_speaker_headset_check";
    public static final String KEY_COLOR_INBOUND_ACTION_TEXT = "inboundactiontext";
    /**
     * Inclusive range 1 to 100 for the value read under KEY_CAMERA_BATTERY_LEVEL. For example, 0
     * falls outside it and 100 is the top.
     */
    public static final int CAMERA_BATTERY_MIN_VALUE = 1;
    public static final int CAMERA_BATTERY_MAX_VALUE = 100;
    /**
     * Default count used for autofocus.
     */
    public static final int TEST_DEFAULT_AUTOFOCUS_COUNT = 3;

    //FLASH COUNT
    public static final String FLASH_COUNT_1 = "1";
    /**
     * Flash counts are held as the strings "1" to "4". They compare with equals against text,
     * never against an int.
     */
    public static final String FLASH_COUNT_2 = "2";
    public static final String FLASH_COUNT_3 = "3";
    public static final String FLASH_COUNT_4 = "4";
    public static final boolean DEFAULT_VIDEO_PREVIEW = false;
    /**
     * Code 8013, alone in the 8000 range.
     */
    public static final int VIDEO_RECORD_TO_CONTAINER_FILE_PATH = 8013;

    /**
     * Code 2001, alone in its range.
     */
    public static final int BARCODE_TO_CAMERA_SCREEN_DONE = 2001;

    //TEST DEFAULT BATTERY CAPACITY
    public static final int TEST_DEFAULT_NUMBER_OF_BATTERY = 1;
    /**
     * Default capacity, paired by name with PATH_STRESS_TEST_BATTERY_CAPACITY.
     */
    public static final int TEST_DEFAULT_BATTERY_CAPACITY = 2900;

    //BATTERY_WEAR_STATUS_SERVICE
    public static final String BATTERY_WEAR_SERVICE_STATUS = "serviceStatus";
    /**
     * Status values stored under BATTERY_WEAR_SERVICE_STATUS, from 0 for the default state to 2.
     */
    public static final int BATTERY_WEAR_SERVICE_STATUS_DEFAULT = 0;
    public static final int BATTERY_WEAR_SERVICE_STATUS_RUNNING = 1;
    public static final int BATTERY_WEAR_SERVICE_STATUS_SERVICE_STOPPED_BY_USER = 2;

    //BATTERY WEAR SESSION RECORD INDEXES IN CSV FILE
    public static final String BATTERY_WEAR_SESSION_JOURNEY_START_TIME = " Session_Start_Time ";
    /**
     * Like the other CSV labels, these keep leading and trailing spaces.
     */
    public static final String BATTERY_WEAR_SESSION_JOURNEY_END_TIME = " Session_End_Time ";
    public static final String BATTERY_WEAR_SESSION_START_BATTERY_LEVEL = " Battery_Start_Level ";
    public static final String BATTERY_WEAR_SESSION_END_BATTERY_LEVEL = " Battery_End_Level ";
    public static final String BATTERY_WEAR_SESSION_CAPACITY = " Session_Capacity ";
    public static final String BATTERY_WEAR_SESSION_BATTERY_CHARGING_STATUS = " Battery_Charging_Status ";
    public static final String BATTERY_WEAR_SESSION_RECORD_COUNT = " Data_Point_Count ";

    //Set foldable devices name
    public static final ArrayList<String> list_of_fold_supported_devices = new ArrayList<>(Arrays.asList("SM-F926B", "SM-F926U", "SM-F926U1", "SM-F916B", "SM-F916U", "SM-F916U1", "SM-F916N", "SM-F9160", "SM-F936B", "SM-F936B/DS", "SM-F936U","SM-F936U1","SM-F936N","SM-F936W","SM-F9360","SM-F946B","SM-F946B/DS","SM-F946U","SM-F946U1","SM-F946N","SM-F946W","SM-F9460","SM-F956B","SM-F956DS","SM-F956U","SM-F956U1","SM-F956N","SM-F956W","SM-F9560","G9FPL"));
    /**
     * These lists wrap Arrays.asList in a new ArrayList, so they can grow. final fixes only the
     * reference, not the contents. A contains check uses equals, so it is exact and
     * case-sensitive.
     */
    public static final ArrayList<String> list_of_devices_with_wrong_exif_data = new ArrayList<>(Arrays.asList("SM-G975F", "SM-G973F"));
    /**
     * Thirteen Integer test ids from 2009 to 2022, with 2013 absent, listed in no sorted order.
     * contains with an int argument autoboxes it and matches, but a long or String argument never
     * matches.
     */
    public static final ArrayList<Integer> list_of_fold_group_supported_test = new ArrayList<>(Arrays.asList(2009, 2010, 2012, 2011, 2014, 2015, 2016, 2017, 2021, 2018, 2019,2020,2022));
    /**
     * Three test ids, stored as Integer like the list above.
     */
    public static final ArrayList<Integer> list_of_full_screen_execution_tests = new ArrayList<>(Arrays.asList(2003,2006,2007));
    /**
     * Long model list spread over several lines. Some entries repeat, which does not change a
     * contains result, but repeats do count in size().
     */
    public static final ArrayList<String> list_of_wireless_supported_devices = new ArrayList<>(Arrays.asList("SM-N975FZSGINS","SM-N970FZKDINS","SM-N975FZK3INS","SM-N975FZKDINS","SM-N960F","LYA-L29","LIO-TL10","LIO-AL10","ZTE A2020G Pro","LM-G810EAW","LIO-N29","SM-F926B", "SM-F926U", "SM-F926U1", "SM-F916B", "SM-F916U", "SM-F916U1", "SM-F916N", "SM-F9160", "SM-N980F", "SM-N980F/DS", "SM-N986B", "SM-N986B/DS", "SM-N986U","SM-N986U1","SM-N986W","SM-N9860","SM-N986N", "SM-G980", "SM-G980F", "SM-G980F/DS", "SM-G988", "SM-G988U", "SM-G988U1", "SM-G9880", "SM-G988B/DS", "SM-G988N", "SM-G988B", "SM-G988W", "SM-G780G", "SM-G780G/DS", "SM-G780G/DSM", "SM-G973F", "SM-G973U", "SM-G973W", "SM-G973U1", "SM-G9730", "SM-G973N", "SM-G973X","SCV41", "SM-G975F", "SM-G975U", "SM-G975W", "SM-G975U1", "SM-G9750", "SM-G975N", "SM-G975X", "SM-G970F", "SM-G970U", "SM-G970W", "SM-G9700", "SM-G970U1", "SM-G970N","SM-N960F","SM-N9600","SM-N960F","SM-N960U","SM-N960U1","SM-N960N","SM-N960W","SM-N960X","SCV40", "SM-G960F", "SM-G960", "SM-G960F", "SM-G960U", "SM-G960W", "SM-G9600", "SM-G960U1", "SM-G960N","SCV38", "SM-G960X", "SC-02K","SM-G965F","SM-G965U","SM-G965W","SM-G9650","SM-G965U1","SM-G965N","SCV39","SM-G965X","SC-03K","LMF100N","LM-F100N","LM-F100V","LM-F100","LM-G900N","LM-G900EM","LM-G900","LM-G900TM","LMG910EMW","LM-G910EMW","LMF100EMW","LM-V600","LMG820QM7","LM-G820UMB","LMG820UM0","LMG820UM1","LMG820UM2","LM-G820N","LM-G820","LMG810","LM-G810","LMG810EAW","LMG850EMW","LM-G850","901LG","LM-V500","LM-V500N","LM-V500EM","LM-V500XM","LM-V450PM","LM-V450","V405","LM-V405","LM-V409N","LM-V350","LM-V350N","H930","H931","H932","H933","VS996","US998","LS998U","LGM-V300L","LGM-V300K","LGM-V300S","LS998","AS998","H932PR","L-01K","H930DS","LMG810","LM-G810","LMG810EAW","LM-G820V","LM-G820UM","LM-G820TM","LM-G820N","LM-G820QM","LM-V500","LM-V500N","LM-V500EM","LM-V500XM","LM-V450PM","LM-V450","LMV450PM","LM-G710","LM-G710N","LM-G710VM","G710","SM-G710","LM-G710V","V405","LM-V405","LM-V409N","H9436","H8416","H9493","H8266","H8216","H8296","H8276","702SO","SOV37","XQ-AT51","XQ-AT52","XQ-AU51","XQ-AU52","H9436","H8416","H9493","TA-1094","A-1087","TA-1082","GD1YQ","GTT9Q","G020J","GA01181","GA01182","GA01180","G020M","G020I","GA01188","GA01187","GA01189","GA01191","GA01189","G013A","G013C","ANA-AN00","ANA-TN00","ANA-NX9","ANA-LX4,ELS-NX9","ELS-N04","ELS-AN00","ELS-TN00","ELS-N39","ELS-AN10","ELE-L29","ELE-L09","ELE-AL00","ELE-TL00","ELE-L04","VOG-L29","VOG-L09","VOG-AL00","VOG-TL00","VOG-L04","VOG-AL10","HW-02L","HMA-L29","HMA-L09","HMA-LX9","HMA-AL00","HMA-TL00","LYA-L29","LYA-AL00P","TAS-L09","TAS-L29","TAS-AL00","TAS-TL00","LIO-L09","LIO-L29","LIO-AL00","LIO-TL00","LIO-N29","LIO-AN00P","LIO-AN00","OXF-AN10","LYA-L09","LYA-L29","LYA-AL00","LYA-AL10","LYA-TL00","LYA-L0C,M2007J3SG","M2007J3SP", "M2007J3SI", "M2007J17C", "M2001J2G", "M2001J2I", "Mi 10", "M2001J1G", "M2002F4LG", "M1910F4G", "M1810E5A", "M1902F1G","IN2023","IN2020", "IN2021", "IN2025","A10P3251","A10P3351","A2019G Pro","A2019 Pro","TA-1094","A-1087"," TA-1082","SM-N970F","SM-N970U","SM-N970U1","SM-N9700","SM-N970W","SM-N9700","SM-N970N","SM-N970X","SM-N975F","SM-N975U","SM-N9750","SM-N975U1","SM-N975W","SM-N975N","SM-N975X","SCV45", "SM-N976F", "SM-N976U", "SM-N976", "SM-N976B", "SM-N976N", "SM-N976V", "SM-N9760", "SM-N976Q", "SM-F707B", "SM-F707N", "SM-F7070", "SM-F707U", "SM-F707U1", "SM-F707W","SM-F916B", "SM-F916U", "SM-F916U1", "SM-F916N", "SM-F9160","SM-F700", "SM-F700F", "SM-F700F/DS", "SM-F700U/DS", "SM-F700U1/DS", "SM-F700N", "M-F7000", "SM-F700W/DS", "SM-F700U1", "SM-F707B", "SM-F707N", "SM-F7070", "SM-F707U", "SM-F707U1", "SM-F707W","SM-G981", "SM-G981F", "SM-G981F/DS", "SM-G981B/DS", "SM-G981U", "SM-G981U1", "SM-G981N", "SM-G981B", "SM-G9810", "SM-G981W","SC-51A", "SCG01","SM-G991B", "SM-G991B/DS", "SM-G991U", "SM-G991U1", "SM-G991W", "SM-G991N", "SM-G9910", "SM-G991Q","SM-S901B", "SM-S901B/DS", "SM-S901U", "SM-S901U1", "SM-S901W", "SM-S901N", "SM-S9010", "SM-S901E", "SM-S901E/DS","SM-F711B", "SM-F711N", "SM-F711U", "SM-F711U1", "SM-F711W",
                    "GB7N6", "G9S9B16", "GR1YH", "GLU0G", "G8V0U", "GF5KQ", "G9S9B", "G9S9B3", "M1902F1G", "M1902F1A", "M1902F1T","SM-S908B", "SM-S908B/DS", "SM-S908U", "SM-S908U1", "SM-S908W", "SM-S908N", "SM-S9080", "SM-S908E", "SM-S908E/DS","MI 9"
                    ,"SM-S911B", "SM-S911B/DS", "SM-S911U", "SM-S911U1", "SM-S911W", "SM-S911N", "SM-S9110", "SM-S911E", "SM-S911E/DS","SM-S918B", "SM-S918B/DS", "SM-S918U", "SM-S918U1", "SM-S918W", "SM-S918N", "SM-S9180", "SM-S918E", "SM-S918E/DS","SM-S916B", "SM-S916B/DS", "SM-S916U", "SM-S916U1", "SM-S916W", "SM-S916N", "SM-S9160", "SM-S916E", "SM-S916E/DS","XT2303-2","SM-G781B", "SM-G781B/DS", "SM-G781U", "SM-G781U1", "SM-G781W", "SM-G7810", "SM-G781N", "SM-G781V","SM-G990B", "SM-G990B/DS", "SM-G990U", "SM-G990U1", "SM-G990W", "SM-G990E", "SM-G9900", "SM-G990B2", "SM-G990U2", "SM-G990W2","A065","SM-L315F","SM-L305F","G943M","GQF4C","G77PA","Pixel Watch 3"));
    /**
     * Model strings compared exactly, including one that is purely digits.
     */
    public static final ArrayList<String> list_of_compass_not_supported_devices = new ArrayList<>(Arrays.asList("1201","Micromax Q424","AMICO_SMARTPHONE","T702"));
    /**
     * A single-entry model list.
     */
    public static final ArrayList<String> list_of_hms_api_wrong_value_devices = new ArrayList<>(Arrays.asList("SM-N960F"));
    public static final ArrayList<String> list_of_front_flash_not_supported_devices = new ArrayList<>(Arrays.asList("SM-P610","CPH1917"));
    public static final ArrayList<String> list_of_face_id_supported_devices = new ArrayList<>(Arrays.asList("SM-N976U","Pixel 4", "Pixel 4 XL","SM-G981B","SM-S908E"));


    /**
     * Allowed grid-size tokens, all lower case. "XS" or "medium" would not be found.
     */
    public static final ArrayList<String> supportedGridSize = new ArrayList<>(Arrays.asList("s","m","l","xs","xxs"));
    /**
     * Mixes short model codes with longer names containing spaces and parentheses. Each must match
     * the whole string as written.
     */
    public static final ArrayList<String> list_of_drag_test_top_corner_devices = new ArrayList<>(Arrays.asList("Pixel 5a (G1F8F)","Pixel 5a (G4S1M)","Google Pixel 5a (G1F8F (US / FI))","Pixel 5a","A063","GTT9Q"));

    //OLD CAMERA_UI
    public static final ArrayList<String> list_of_old_camera_api_supported_devices_with_market_name = new ArrayList<>(Arrays.asList("Redmi Pad SE"));
    /**
     * A make list in lower case. A make reported with capitals would not match unless it is
     * lowered first.
     */
    public static final ArrayList<String> list_of_old_camera_api_supported_devices_with_make = new ArrayList<>(Arrays.asList("kyocera"));
    /**
     * Model list for the same case as the market-name and make lists just above.
     */
    public static final ArrayList<String> list_of_old_camera_api_supported_devices_with_models = new ArrayList<>(Arrays.asList("23073RPBFG"));
    /**
     * The market-name and model lists for the rotation case hold the same single string.
     */
    public static final ArrayList<String> list_of_ROTATION_0_supported_devices_with_market_name = new ArrayList<>(Arrays.asList("CORE-M4"));
    public static final ArrayList<String> list_of_ROTATION_0_supported_devices_with_models = new ArrayList<>(Arrays.asList("CORE-M4"));
    /**
     * The SIM, light-sensor and vibration cases each have a market-name list and a model list, so
     * a device can be matched by either identifier.
     */
    public static final ArrayList<String> list_of_sim_not_supported_devices_with_market_name = new ArrayList<>(Arrays.asList("Redmi Pad SE"));
    public static final ArrayList<String> list_of_sim_not_supported_devices_with_models = new ArrayList<>(Arrays.asList("23073RPBFG"));
    public static final ArrayList<String> list_of_light_sensor_not_supported_devices_with_market_name = new ArrayList<>(Arrays.asList("Redmi Pad SE"));
    public static final ArrayList<String> list_of_light_sensor_not_supported_devices_with_models = new ArrayList<>(Arrays.asList("23073RPBFG","AMICO_SMARTPHONE","T702","2302EPCC4I"));
    public static final ArrayList<String> list_of_vibration_not_supported_devices_with_market_name = new ArrayList<>(Arrays.asList("Redmi Pad SE"));
    public static final ArrayList<String> list_of_vibration_not_supported_devices_with_models = new ArrayList<>(Arrays.asList("23073RPBFG","SM-P610"));
    /**
     * Makes in lower case for the top-speaker case, with a separate list of models excluded from
     * it.
     */
    public static final ArrayList<String> list_of_top_speaker_supported_makes = new ArrayList<>(Arrays.asList("samsung"));
    public static final ArrayList<String> list_of_top_speaker_not_supported_devices = new ArrayList<>(Arrays.asList("SM-M307F","SM-M307DS","SM-A155F","SM-A155DSN","SM-A155M","SM-A155DS","SM-A155P","SM-A155R","SM-A245F","SM-A245DS","SM-A245DSN","SM-A245M","SM-A245DS","SM-A245N","SM-T380","SM-T385","SM-T385M","SM-G955FD","SM-T595","SM-G955F"));
    /**
     * A make list, also in lower case.
     */
    public static final ArrayList<String> list_of_vibration_haptic_setting_available_devices = new ArrayList<>(Arrays.asList("google"));
    public static final ArrayList<String> list_of_auto_receiver_supported_makes = new ArrayList<>(Arrays.asList("samsung"));
    /**
     * Model list for the single-screen multi-camera case.
     */
    public static final ArrayList<String> list_of_singlescreen_multicamera_not_supported_devices_with_models = new ArrayList<>(Arrays.asList("SM-T595","SM-J810G"));
    /**
     * A watch market name that includes a space.
     */
    public static final ArrayList<String> list_of_watch_devices_back_key_not_supported = new ArrayList<>(Arrays.asList("Pixel Watch 3"));
    /**
     * Mutable screen state that starts at FOLD_STATE_NA. Its other expected values are
     * FOLD_STATE_FLAT and FOLD_STATE_HALF_OPENED.
     */
    public static String SCREEN_STATE = FOLD_STATE_NA;
    /**
     * Key name for the device's designed capacity.
     */
    public static final String DEVICE_DESIGNED_CAPACITY = "device_designed_capacity";

    // camera pair test names
    public static final String MULTI_CAM_ZOOM_OUT = "Zoom Out";
    /**
     * Names in title case that include spaces, and they must match exactly.
     */
    public static final String MULTI_CAM_ZOOM_IN = "Zoom In";
    public static final String MULTI_CAM_BACK_CAMERA = "Back Camera";
    public static final String MULTI_CAM_FRONT_CAMERA = "Front Camera";
    public static final String MULTI_CAM_REGULAR = "Regular";

    /**
     * LOGS_DEVICE_ID and LOGS_TRANSACTION_ID start as "NA" and may be replaced at run time, like
     * DEVICE_MARKET_NAME.
     */
    public static final String CUSTOMER_ID = "customerID";
    public static String LOGS_DEVICE_ID = "NA";
    public static String LOGS_TRANSACTION_ID = "NA";
//SCREEN CRACK TEST
    public static final String SCREEN_CROPPED = "102";
    /**
     * Result codes held as strings "100" to "102". Comparing them with the int 100 never matches,
     * only with equal text.
     */
    public static final String SCREEN_OBSTRUCTED = "101";
    public static final String SCREEN_NOT_FOUND = "100";
    /**
     * Both base addresses end with "?", so query parameters are appended directly as name=value
     * pairs joined by "&".
     */
    public static final String SCREEN_CRACK_URL = "https://neural.diagnostics.example/api/v1/front?";
    public static final String BACK_DEVICE_URL = "https://neural-test.diagnostics.example/api/v1/back?";
    /**
     * Screen-crack test states 0 to 3, a separate group from the screen states and execution
     * codes.
     */
    public static final int SCREEN_CRACK_TEST_STATE_DEFAULT = 0;
    public static final int SCREEN_CRACK_TEST_STATE_RUNNING = 1;
    public static final int SCREEN_CRACK_TEST_STATE_ERROR = 2;
    public static final int SCREEN_CRACK_TEST_STATE_BACK_PRESSED_FROM_RESULT = 3;
    /**
     * The value 1 that pairs with KEY_INTERNAL_LOGGING.
     */
    public static final int INTERNAL_LOGS_SUPPORT = 1;
    /**
     * Key names in lower case with underscores for stored test records. The start-time key has no
     * space before its "=".
     */
    public static final String SDK_TEST_ID = "sdk_test_id";
    public static final String SDK_TEST_JOURNEY_RESULT_STATE = "sdk_test_journey_result_state";
    public static final String SDK_TEST_RESULT_JSON = "sdk_test_result_json";
    public static final String SDK_TEST_RESULT_STATE = "sdk_test_result_state";
    public static final String SDK_TEST_SUPPORTED_TEST_STATE = "sdk_test_supported_state";
    public static final String SDK_TEST_TEST_END_TIME = "sdk_test_end_time";
    public static final String SDK_TEST_TEST_START_TIME= "sdk_test_start_time";

    /**
     * Upper-case text with spaces, matched exactly.
     */
    public static final String SERVER_RESPONSE_STATUS = "SERVER RESPONSE STATUS";

    /**
     * An int field with no initializer, so Java starts it at 0, which is the same number as
     * STATE_SHOW and SCREEN_CRACK_TEST_STATE_DEFAULT.
     */
    public static  int CURRENT_STATE;

    /**
     * JSON keys read from the screen-mirror response.
     */
    public static final String SCREEN_MIRROR_RESPONSE_ERROR_CODE = "error_code";
    public static final String SCREEN_MIRROR_RESPONSE_SESSION_ID = "session_id";
    public static final String SCREEN_MIRROR_RESPONSE_IMAGES = "images";
    public static final String SCREEN_MIRROR_RESPONSE_DISPLAY_GHOST_IMAGES = "display-ghost-images";
    public static final String SCREEN_MIRROR_RESPONSE_DISPLAY_PURPLE_INK_STAIN = "display-purple-ink-stain";
    public static final String SCREEN_MIRROR_RESPONSE_DISPLAY_CRACK = "display-crack";

    /**
     * The "display-" keys correspond to the neural config paths: coloured-vertical-lines,
     * black-ink-spots and the three above.
     */
    public static final String SCREEN_MIRROR_RESPONSE_DISPLAY_COLOURED_VERTICAL_LINES = "display-coloured-vertical-lines";
    public static final String SCREEN_MIRROR_RESPONSE_DISPLAY_BLACK_INK_SPOTS = "display-black-ink-spots";
    /**
     * Output file names start with "/", so they join a directory path written without a trailing
     * slash.
     */
    public static final String downloadPath = "/Screen_mirror_output.jpg";
    public static final String downloadPathEnhanced = "/Screen_mirror_enhanced_output.jpg";
    public static final String downloadPathHeatmap = "/Screen_mirror_heatmap_output.jpg";

   // KEY FOR SDK DB
    public static final String SDK_DEVICE_HISTORY_RESULT_TABLE = "sdk_test_result_table";
    /**
     * SDK_DB_NAME is the database file, and the two table names above it live inside that
     * database.
     */
    public static final String SDK_TEST_JOURNEY_RESULT_TABLE = "sdk_test_journey_result_table";
    public static final String SDK_DB_NAME = "sdkResult.db";

}
