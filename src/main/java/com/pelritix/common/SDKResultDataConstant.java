/*
 * Holds the string keys under which test results are stored, one public static final String for
 * each result value a test reports. Nothing is computed here: callers use these names as map or
 * bundle keys, so the exact text, including case and spacing, is what makes two entries match.
 * Several constants for different tests share the same text, so any store holding results from
 * both of them cannot tell those entries apart by key alone. Renaming a constant is safe, but
 * changing its string changes what stored results are read back under.
 */
package com.pelritix.common;

/*
 * This class contains the keys used for storing the result data of tests.
 */
public class SDKResultDataConstant {

    /**
     * Most keys are readable labels with spaces and mixed case, and a lookup has to reproduce them
     * exactly.
     */
    public static final String DATA_KEY_COMPASS_SENSOR_VALUE = "Compass sensor value";
    /**
     * These axis labels are the same strings as the magnetometer axis keys below, so a gyroscope X
     * entry and a magnetometer X entry use one identical key.
     */
    public static final String DATA_KEY_GYROSCOPE_SENSOR_TEST_X_VALUE = "X-axis";
    public static final String DATA_KEY_GYROSCOPE_SENSOR__TEST_Y_VALUE = "Y-axis";
    public static final String DATA_KEY_GYROSCOPE_SENSOR__TEST_Z_VALUE = "Z-axis";
    /**
     * The value equals DATA_KEY_MAGNETOMETER_TEST_IS_SENSOR_CHANGE, so the two flags share one key
     * text.
     */
    public static final String DATA_KEY_GYROSCOPE_TEST_IS_SENSOR_CHANGE = "Is sensor change";
    public static final String DATA_KEY_BAROMETER_SENSOR_VALUE = "Barometer sensor value";
    /**
     * The label carries no test name, so nothing in the key itself links it to the proximity test.
     */
    public static final String DATA_KEY_PROXIMITY_SENSOR_VALUE = "Sensor Value";
    public static final String DATA_KEY_PROXIMITY_DISTANCE = "Distance";
    /**
     * This key is camelCase and its name names no test, unlike the labels around it.
     */
    public static final String DATA_KEY_IS_EARLY_EXIT = "isEarlyExit";
    public static final String DATA_KEY_MAGNETOMETER_TEST_IS_SENSOR_CHANGE = "Is sensor change";
    public static final String DATA_KEY_MAGNETOMETER_SENSOR_TEST_X_VALUE = "X-axis";
    public static final String DATA_KEY_MAGNETOMETER_SENSOR_TEST_Y_VALUE = "Y-axis";
    public static final String DATA_KEY_MAGNETOMETER_SENSOR_TEST_Z_VALUE = "Z-axis";
    /**
     * The performance keys come in measured/threshold pairs for CPU, RAM and disk, so each reading
     * can be stored next to the limit it is judged against.
     */
    public static final String DATA_KEY_PERFORMANCE_TEST_CPU_VALUE = "Cpu value";
    public static final String DATA_KEY_PERFORMANCE_TEST_CPU_THRESHOLD_VALUE = "Cpu threshold value";
    public static final String DATA_KEY_PERFORMANCE_TEST_RAM_VALUE = "Ram value";
    public static final String DATA_KEY_PERFORMANCE_TEST_RAM_THRESHOLD_VALUE = "Ram threshold value";
    public static final String DATA_KEY_PERFORMANCE_TEST_DISK_VALUE = "Disk value";
    public static final String DATA_KEY_PERFORMANCE_TEST_DISK_THRESHOLD_VALUE = "Disk threshold value";
    /**
     * Audio input and output keys are upper case, so "INPUT" and a key spelled "Input" would be
     * different keys.
     */
    public static final String DATA_KEY_AUDIO_TESTS_INPUT = "INPUT";
    public static final String DATA_KEY_AUDIO_TESTS_OUTPUT = "OUTPUT";
    /**
     * For vibration the output is the user's chosen count and the input is the played count; the
     * flash pair below uses the same output text, "User selected count".
     */
    public static final String DATA_KEY_VIBRATE_COUNT_TEST_OUTPUT = "User selected count";
    public static final String DATA_KEY_VIBRATE_COUNT_TEST_INPUT = "Vibrate count";
    public static final String DATA_KEY_FLASH_COUNT_TEST_INPUT = "Flash played count";
    public static final String DATA_KEY_FLASH_COUNT_TEST_OUTPUT = "User selected count";
    /**
     * "Remaining blocks" is also the value of DATA_KEY_S_PEN_TEST_REMAINING_BLOCKS, so touch and S
     * Pen results share this key text.
     */
    public static final String DATA_KEY_TOUCH_TEST_REMAINING_BLOCKS = "Remaining blocks";
    public static final String DATA_KEY_TOUCH_TEST_FILLED_BLOCKS = "Filled blocks";
    public static final String DATA_KEY_MULTITOUCH_TEST_TOUCH_COUNT = "Total touch points";
    public static final String DATA_KEY_S_PEN_TEST_REMAINING_BLOCKS = "Remaining blocks";
    /**
     * Four NFC keys record the write and read state of the tag, whether it is read only, and
     * whether a second phone stood in as the tag.
     */
    public static final String DATA_KEY_NFC_TEST_TAG_WRITE_STATE = "Write state";
    public static final String DATA_KEY_NFC_TEST_TAG_READ_STATE = "Read state";
    public static final String DATA_KEY_NFC_TEST_IS_READ_ONLY_TAG = "Is TAG read only";
    public static final String DATA_KEY_NFC_TEST_IS_SECOND_PHONE_USED_AS_TAG = "Is second phone used as tag";
    public static final String DATA_KEY_BLUETOOTH_TEST_DISCOVERED_DEVICES= "Discovered Bluetooth devices";
    public static final String DATA_KEY_WIFI_TEST_DISCOVERED_SSID = "Discovered SSID";
    public static final String DATA_KEY_AGPS_TEST_LOCATION = "Location";
    /**
     * Like the performance keys, the satellite count is paired with a threshold count under its
     * own key.
     */
    public static final String DATA_KEY_GPS_TEST_SATELLITE_COUNT = "Satellite count";
    public static final String DATA_KEY_GPS_TEST_THRESHOLD_SATELLITE_COUNT = "Satellite Threshold count";
    /**
     * The SIM keys cover carrier, slot, GSM flag and signal strength, with the strength's level
     * and unit stored separately.
     */
    public static final String DATA_KEY_SIM_TEST_CARRIER_NAME = "Carrier Name" ;
    public static final String DATA_KEY_SIM_TEST_SIM_SLOT = "Sim Slot";
    public static final String DATA_KEY_SIM_TEST_IS_GSM = "Is Gsm";
    public static final String DATA_KEY_SIM_TEST_SIGNAL_STRENGTH = "Signal Strength";
    public static final String DATA_KEY_SIM_TEST_SIGNAL_STRENGTH_LEVEL = "Signal Strength Level";
    public static final String DATA_KEY_SIM_TEST_SIGNAL_STRENGTH_UNIT = "Signal Strength Unit";
    /**
     * Same text as DATA_KEY_MULTI_CAMERA_TEST_FILE_PATH, "File Path", with a capital P.
     */
    public static final String DATA_KEY_AUTO_MULTI_CAMERA_TEST_FILE_PATH = "File Path";
    /**
     * Same text as DATA_KEY_SPEAKER_MICROPHONE_FREQUENCIES, so receiver and speaker/microphone
     * frequency lists share one key.
     */
    public static final String DATA_KEY_AUTO_RECEIVER_FREQUENCIES = "Frequencies played";
    /**
     * Available RAM is stored both before and after the test, so the two values can be compared.
     */
    public static final String DATA_KEY_SDRAM_TEST_RAM_BEFORE = "Available RAM before";
    public static final String DATA_KEY_SDRAM_TEST_RAM_AFTER = "Available RAM after";
    public static final String DATA_KEY_FOCUS_TEST_CONFIGURED_COUNT = "Configured count";
    public static final String DATA_KEY_FOCUS_TEST_EXECUTED_COUNT = "Executed count";
    /**
     * Battery wear keys mix spaced labels with camelCase ones such as "LGBatteryAgeLevel"; each
     * must be matched in its own style.
     */
    public static final String DATA_KEY_BATTERY_WEAR_FILE_ID = "File id";
    public static final String DATA_KEY_BATTERY_WEAR_SERVER_RESPONSE = "Battery wear data";
    public static final String DATA_KEY_BATTERY_WEAR_LG_BATTERY_AGE = "LGBatteryAgeLevel";
    public static final String DATA_KEY_BATTERY_WEAR_TEST_DURATION = "TestDuration";
    public static final String DATA_KEY_BATTERY_WEAR_SAMSUNG_BATTERY_CYCLE = "SamsungBatteryCycle";
    public static final String DATA_KEY_BATTERY_WEAR_SAMSUNG_FG_CAPACITY = "SamsungFgCapacity";
    /**
     * The stress keys hold whole data sets for temperature, RAM and CPU, plus the highest
     * temperature and the battery level bounds and threshold for drain.
     */
    public static final String DATA_KEY_STRESS_BATTERY_TEMPERATURE_DATA = "Battery Temperature data set";
    public static final String DATA_KEY_STRESS_MAX_BATTERY_TEMPERATURE_DATA = "Highest Temperature ";
    public static final String DATA_KEY_STRESS_BATTERY_DRAIN_MAX_BATTERY_VALUE = "Max battery level";
    public static final String DATA_KEY_STRESS_BATTERY_DRAIN_MIN_BATTERY_VALUE = "Min battery level";
    public static final String DATA_KEY_STRESS_BATTERY_DRAIN_THRESHOLD_VALUE = "Battery drain threshold";
    /**
     * Current and threshold temperatures are kept as two keys so the reading and its limit are
     * both in the result.
     */
    public static final String DATA_KEY_BATTERY_TEMPERATURE_TEST_CURRENT_TEMPERATURE = "Current Battery Temperature";
    public static final String DATA_KEY_BATTERY_TEMPERATURE_TEST_THRESHOLD_TEMPERATURE = "Threshold Battery Temperature";
    public static final String DATA_KEY_BATTERY_CHARGING_TEST_BATTERY_STATE = "Battery Charging State";
    public static final String DATA_KEY_BATTERY_TEMPERATURE_TEST_HEALTH = "Battery Health";
    public static final String DATA_KEY_STRESS_PERFORMANCE_RAM_DATA = "Ram data set";
    public static final String DATA_KEY_STRESS_PERFORMANCE_CPU_DATA = "Cpu data set";
    public static final String DATA_KEY_HEART_RATE_TEST_BEATS_PER_MINUTE = "Beats Per Minute";
    public static final String DATA_KEY_MULTI_CAMERA_TEST_STATUS = "Status";
    public static final String DATA_KEY_MULTI_CAMERA_TEST_FILE_PATH = "File Path";
    public static final String DATA_KEY_MULTI_CAMERA_TEST_FACING = "Camera Input";
    public static final String DATA_KEY_MULTI_CAMERA_TEST_ZOOM_LEVEL = "Zoom Option Input";
    /**
     * One key per screen corner, written as compact camelCase names.
     */
    public static final String DATA_KEY_LEFT_TOP_CORNER = "LeftTop";
    public static final String DATA_KEY_RIGHT_TOP_CORNER = "RightTop";
    public static final String DATA_KEY_LEFT_BOTTOM_CORNER = "LeftBottom";
    public static final String DATA_KEY_RIGHT_BOTTOM_CORNER = "RightBottom";
    /**
     * The device's software version is stored beside a threshold version so both values are part
     * of the result.
     */
    public static final String DATA_KEY_DEVICE_SOFTWARE_VERSION = "Device software version";
    public static final String DATA_KEY_THRESHOLD_SOFTWARE_VERSION = "Threshold software version";
    public static final String DATA_KEY_SCREEN_TEST_WHITE_SCREEN_STATUS = "White Screen Status";
    public static final String DATA_KEY_SCREEN_TEST_BLACK_SCREEN_STATUS = "Black Screen Status";
    public static final String DATA_KEY_SPEAKER_MICROPHONE_FREQUENCIES = "Frequencies played";
    /**
     * "File" is a separate key from "File path" and "File Path"; the three do not collide.
     */
    public static final String DATA_KEY_FILE = "File";
    public static final String DATA_KEY_FINGERPRINT_DETECTION = "Fingerprint Authentication";
    /**
     * Screen crack keys are partly spaced labels and partly lower-case words such as "enhanced",
     * "result", "heatmap", "sessionID" and "timestamp".
     */
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_STATUS = "Server Response Status";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_ENHANCED_FILE_URL = "enhanced";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_RESULT_FILE_URL = "result";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_HEATMAP_FILE_URL = "heatmap";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_OUTPUT_SESSIONID = "sessionID";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_OUTPUT_FILE_PATH = "Output File Path";
    /**
     * "Image_heatmap" is a different key from the "heatmap" key above, so the two values stay
     * apart.
     */
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_OUTPUT_HEATMAP_PATH = "Image_heatmap";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_INPUT_FILE_PATH = "Input File Path";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_OUTPUT_ENHANCEDIMAGE_PATH = "Image_enhanced";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_CRACKED = "Crack";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_TIMESTAMP = "timestamp";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_ERROR_MESSAGE = "Error Message";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_ERROR_CODE = "Error Code";
    public static final String DATA_KEY_SCREEN_CRACK_DETECTION_TEST_PINK = "Pink";
    /**
     * This "File path" has a lower-case p, so as a key it does not match "File Path" used by the
     * camera tests.
     */
    public static final String DATA_KEY_FILE_PATH = "File path";
    /**
     * "NCFile" and "NoNCFile" are distinct keys, so both can be stored in the same result at once.
     */
    public static final String DATA_KEY_WITH_NCFILE = "NCFile";
    public static final String DATA_KEY_NONCFILE = "NoNCFile";
    /**
     * The volume key names are all lower case with no spaces.
     */
    public static final String DATA_KEY_VOLUME_UP = "volumeup";
    public static final String DATA_KEY_VOLUME_DOWN = "volumedown";


}
