/*
 * Gathers string constants grouped by prefix: STATE_ values for a test's run state, TEST_ID_ keys
 * mostly in upper-case underscore form, TEST_NAME_ keys in lower-case hyphenated form, TYPE_
 * values, RESULT_ verdicts and METRIC_TEST_ keys. Nothing is computed; every field is a public
 * static final String set to a literal. Several literals repeat across groups, so a bare string
 * cannot always tell which group it came from, and anyone changing a value should check the other
 * groups for the same text.
 */
package com.fenvilix.healthchecker.session.evaluation;

/**
 * Every field is a compile-time constant, so the Java compiler copies its literal into each class
 * that reads it; after changing a value, recompile those classes too or they keep the old text.
 * The class has no instance state, so an instance offers nothing beyond the static fields.
 */
public class TestConstants {
    /**
     * Run-state values; a String.equals check on them is case-sensitive, so "passed" would not
     * match STATE_PASSED.
     */
    public static final String STATE_SKIPPED = "SKIPPED";
    /**
     * Unlike SKIPPED, PASSED and FAILED, this literal keeps the STATE_ prefix, as does
     * STATE_NOT_RUN, so the stored text is the full constant name.
     */
    public static final String STATE_PERMISSION_NEEDED = "STATE_PERMISSION_NEEDED";
    public static final String STATE_PASSED = "PASSED";
    public static final String STATE_NOT_RUN = "STATE_NOT_RUN";
    public static final String STATE_FAILED = "FAILED";
    /**
     * Same text as RESULT_UNKNOWN below, so the string "INDETERMINATE" matches both a state check
     * and a result check.
     */
    public static final String STATE_INDETERMINATE = "INDETERMINATE";

    /**
     * Many literals differ from their constant names (TEST_ID_SCREEN_CRACK holds DEVICE_GLASS,
     * TEST_ID_GOOGLE_ACCOUNT holds DEVICE_ACCOUNT), so when tracing where an id is used, search by
     * its value as well as by its name.
     */
    public static final String TEST_ID_TOUCH = "DEVICE_TOUCH";
    public static final String TEST_ID_PIXELS = "DEVICE_PIXEL";
    public static final String TEST_ID_FINGERPRINT = "FINGERPRINT_SENSOR";
    /**
     * Lower-case and hyphenated, and equal to TEST_NAME_VIBRATION, so this id and that name are
     * the same string and cannot be told apart by value.
     */
    public static final String TEST_ID_VIBRATION = "device-vibration";
    public static final String TEST_ID_FM_RADIO = "FM_RADIO";
    public static final String TEST_ID_IRIS = "IRIS";
    public static final String TEST_ID_BLUETOOTH = "DETECT_BLUETOOTH";
    public static final String TEST_ID_SD_CARD = "SD_CARD";
    public static final String TEST_ID_NFC = "NFC";
    public static final String TEST_ID_OTG = "OTG";
    public static final String TEST_ID_INFRARED = "INFRARED";
    public static final String TEST_ID_USB = "USB";
    public static final String TEST_ID_SIM = "DETECT_SIM";
    public static final String TEST_ID_WIFI = "DEVICE_WIFI";
    /**
     * Same literal as TEST_NAME_GPS, as with the vibration pair above; a string holding
     * "signal-gps" matches both constants.
     */
    public static final String TEST_ID_GPS = "signal-gps";
    public static final String TEST_ID_RECENT_APP_KEY = "RECENT_APP_KEY";
    public static final String TEST_ID_BUTTON_BACK = "BUTTON_BACK";
    /**
     * Holds DEVICE_POWERS_UP, while TEST_NAME_BATTERY_HOLDSCHARGE is battery-charge-hold and
     * METRIC_TEST_BATTERY_HOLDSCHARGE is BATTERYHOLDSCHARGE, so converting between the three
     * groups cannot be done by changing case or separators alone.
     */
    public static final String TEST_ID_BATTERY_HOLDSCHARGE = "DEVICE_POWERS_UP";
    public static final String TEST_ID_BATTERY_CHARGE = "DEVICE_BATTERY_CHARGING";
    public static final String TEST_ID_BATTERY_TEMP = "DEVICE_BATTERY_TEMPERATURE";
    public static final String TEST_ID_BATTERY_DRAIN = "DEVICE_BATTERY_DRAIN";
    public static final String TEST_ID_BATTERY_HEALTH = "DEVICE_BATTERY_HEALTH";
    public static final String TEST_ID_CELLDATA = "DEVICE_CELL_DATA";
    public static final String TEST_ID_SCREEN_CRACK = "DEVICE_GLASS";
    public static final String TEST_ID_GOOGLE_ACCOUNT = "DEVICE_ACCOUNT";
    public static final String TEST_ID_CAMERA_FRONT = "CAMERA_FRONT";
    public static final String TEST_ID_CAMERA_BACK = "CAMERA_BACK";
    public static final String TEST_ID_CAMERA_FRONT_FLASH = "CAMERA_FRONT_FLASH";
    public static final String TEST_ID_CAMERA_BACK_FLASH = "CAMERA_BACK_FLASH";
    public static final String TEST_ID_CAMERA_FRONT_VIDEO = "CAMERA_FRONT_VIDEO";
    public static final String TEST_ID_CAMERA_BACK_VIDEO = "CAMERA_BACK_VIDEO";
    public static final String TEST_ID_AUDIO_SPEAKER = "AUDIO_SPEAKER";
    /**
     * GYROSCOPE, like ACCELEROMETER and MAGNETOMETER below, is also the literal of the
     * METRIC_TEST_ constant for the same sensor, so one string serves as both id and metric key.
     */
    public static final String TEST_ID_GYROSCOPE = "GYROSCOPE";
    public static final String TEST_ID_MAGNETOMETER = "MAGNETOMETER";
    public static final String TEST_ID_COMPASS = "COMPASS";
    public static final String TEST_ID_HEADSET_MICROPHONE = "HEADSET_MICROPHONE";
    public static final String TEST_ID_PIN_LOCK = "PIN_LOCK";
    public static final String TEST_ID_MICROPHONE_RECORDING = "MICROPHONE_RECORDING";
    public static final String TEST_ID_AUDIO_EARPIECE = "AUDIO_EARPIECE";
    public static final String TEST_ID_AUDIO_HEADPHONE = "AUDIO_HEADPHONE";
    public static final String TEST_ID_NOISE_CANCELLATION = "NOISE_CANCELLATION";
    /**
     * The literal is MICROPHONE, not AUDIO_MICROPHONE; the recording and headset microphone ids
     * are separate values.
     */
    public static final String TEST_ID_AUDIO_MICROPHONE = "MICROPHONE";
    public static final String TEST_ID_HALL_SENSOR = "HALL_SENSOR";
    public static final String TEST_ID_ACCELEROMETER = "ACCELEROMETER";
    public static final String TEST_ID_LIGHT_SENSOR = "LIGHT_SENSOR";
    public static final String TEST_ID_PROXIMITY = "PROXIMITY";
    public static final String TEST_ID_HEART_RATE = "HEART_RATE";
    public static final String TEST_ID_DRAG_GESTURE = "DRAG_GESTURE";
    public static final String TEST_ID_AUTO_FRONT_CAMERA = "AUTO_FRONT_CAMERA";
    public static final String TEST_ID_AUTO_BACK_CAMERA = "AUTO_BACK_CAMERA";
    /**
     * The id group has one DEVICE_BUTTON_ALL plus BUTTON_BACK and RECENT_APP_KEY, whereas volume
     * up, volume down, home and power appear as separate entries only in the TEST_NAME_ and
     * METRIC_TEST_ groups.
     */
    public static final String TEST_ID_BUTTON_ALL = "DEVICE_BUTTON_ALL";
    public static final String TEST_ID_SIGNAL_AGPS = "SIGNAL_AGPS";
    public static final String TEST_ID_MULTI_TOUCH = "MULTI_TOUCH";
    public static final String TEST_ID_MANUAL_CAMERA_BACK = "MANUAL_CAMERA_BACK";
    public static final String TEST_ID_MANUAL_CAMERA_FRONT = "MANUAL_CAMERA_FRONT";
    public static final String TEST_ID_MULTI_CAMERA = "MULTI_CAMERA";
    /**
     * Although this is an id, its literal starts with TEST_NAME_ and is upper-case, unlike
     * TEST_NAME_SPEAKER_MICROPHONE_CAMCORDER, which holds speaker-microphone-camcorder.
     */
    public static final String TEST_ID_SPEAKER_MICROPHONE_CAMCORDER = "TEST_NAME_SPEAKER_MICROPHONE_CAMCORDER";
    public static final String TEST_ID_SPEAKER_MICROPHONE_MIC = "SPEAKER_MICROPHONE_MIC";
    public static final String TEST_ID_CAMERA_AUTO_FOCUS = "CAMERA_AUTO_FOCUS";
    public static final String TEST_ID_AUTO_ROTATE = "AUTO_ROTATE";
    public static final String TEST_ID_PERFORMANCE = "PERFORMANCE";
    public static final String TEST_ID_SPEAKER_MICROPHONE = "SPEAKER_MICROPHONE";
    public static final String TEST_ID_LCD_COLOR = "LCD_COLOR";
    /**
     * Most LCD defect ids carry DISPLAY_ in the literal, as in DISPLAY_LCD_PINK, while
     * TEST_ID_LCD_COLOR and TEST_ID_LCD_BACK_LIGHT hold LCD_COLOR and LCD_BACK_LIGHT without it.
     */
    public static final String TEST_ID_LCD_PINK = "DISPLAY_LCD_PINK";
    public static final String TEST_ID_LCD_PURPLE_INK_STAIN = "DISPLAY_LCD_PURPLE_INK_STAIN";
    public static final String TEST_ID_LCD_VERTICAL_LINES = "DISPLAY_LCD_VERTICAL_LINES";
    public static final String TEST_ID_LCD_GHOST_IMAGES = "DISPLAY_LCD_GHOST_IMAGES";
    public static final String TEST_ID_QUICK_CHECK = "QUICK_CHECK";
    public static final String TEST_ID_ASSISTED_QUICK_CHECK = "ASSISTED_QUICK_CHECK";
    public static final String TEST_ID_LIVE_CALL_TWO = "LIVE_CALL_TWO";
    public static final String TEST_ID_LIVE_CALL = "LIVE_CALL";
    public static final String TEST_ID_LONG_STRESS  = "LONG_STRESS";
    public static final String TEST_ID_LCD_BLACK_INK_SPOTS = "DISPLAY_LCD_BLACK_INK_SPOTS";
    public static final String TEST_ID_LCD_BACK_LIGHT = "LCD_BACK_LIGHT";
    public static final String TEST_ID_LCD_STAR = "DISPLAY_LCD_STAR";
    /**
     * STRESS_TEST_PERFORMANCE and PERFORMANCE are distinct ids, paired by constant name with
     * stress-test-performance and device-performance in the name group.
     */
    public static final String TEST_ID_STRESS_PERFORMANCE = "STRESS_TEST_PERFORMANCE";
    public static final String TEST_ID_CAMERA_REAR_CAPTURE = "DEVICE_REAR_CAPTURE";
    public static final String TEST_ID_CARRIER_CHECK_ONE = "CARRIER_SIGNAL_CHECK_ONE";
    public static final String TEST_ID_CARRIER_CHECK_TWO = "CARRIER_SIGNAL_CHECK_TWO";
    public static final String TEST_ID_IMEI_CAPTURE = "IMEI_CAPTURE";


    /**
     * Names are lower-case words joined by hyphens, usually led by a category such as display-,
     * sensor-, camera-, audio-, button- or battery-. Not every name has an id partner
     * (TEST_NAME_BAROMETER, TEST_NAME_FACE_ID and TEST_NAME_S_PEN have none), and not every id has
     * a name (TEST_ID_PIN_LOCK has none).
     */
    public static final String TEST_NAME_TOUCH = "display-touch";
    /**
     * Each _MAIN variant inserts 2 after display-, as display-2-touch beside display-touch; the
     * same pattern holds for vertical lines, ghost images, black ink spots, purple ink stain, lcd
     * crack and crack.
     */
    public static final String TEST_NAME_TOUCH_MAIN = "display-2-touch";
    public static final String TEST_NAME_PIXELS = "display-pixel";
    public static final String TEST_NAME_FINGERPRINT = "sensor-fingerprint";
    public static final String TEST_NAME_VIBRATION = "device-vibration";
    public static final String TEST_NAME_SD_CARD = "device-sd-card";
    public static final String TEST_NAME_NFC = "detect-nfc";
    public static final String TEST_NAME_OTG = "device-otg";
    public static final String TEST_NAME_INFRARED = "sensor-infrared";
    public static final String TEST_NAME_USB = "device-usb";
    public static final String TEST_NAME_SIM = "detect-sim";
    public static final String TEST_NAME_WIFI = "network-wifi";
    public static final String TEST_NAME_GPS = "signal-gps";
    public static final String TEST_NAME_AUDIO_SPEAKER = "audio-speaker";
    public static final String TEST_NAME_AUDIO_HEADPHONE = "audio-headphone";
    public static final String TEST_NAME_MICROPHONE_RECORDING = "audio-microphone-recording";
    public static final String TEST_NAME_AUDIO_MICROPHONE = "audio-microphone";
    public static final String TEST_NAME_AUDIO_EARPIECE = "audio-earpiece";
    public static final String TEST_NAME_BUTTON_UP = "button-volume-up";
    public static final String TEST_NAME_BUTTON_DOWN = "button-volume-down";
    public static final String TEST_NAME_BUTTON_BACK = "button-back";
    public static final String TEST_NAME_BUTTON_HOME = "button-home";
    public static final String TEST_NAME_BUTTON_POWER = "button-power";
    public static final String TEST_NAME_RECENT_APP_KEY = "button-recent-app";
    public static final String TEST_NAME_S_PEN = "display-s-pen";
    public static final String TEST_NAME_CAMERA_AUTO_FOCUS = "camera-auto-focus";
    public static final String TEST_NAME_CAMERA_FRONT = "camera-front";
    public static final String TEST_NAME_CAMERA_BACK = "camera-back";
    public static final String TEST_NAME_CAMERA_FRONT_BACK_AUTO = "camera-front-back-auto";
    public static final String TEST_NAME_LCD_VERTICAL_LINES = "display-coloured-vertical-lines";
    public static final String TEST_NAME_LCD_VERTICAL_LINES_MAIN = "display-2-coloured-vertical-lines";
    public static final String TEST_NAME_LCD_GHOST_IMAGES = "display-ghost-images";
    public static final String TEST_NAME_LCD_GHOST_IMAGES_MAIN = "display-2-ghost-images";
    public static final String TEST_NAME_AUTO_MULTI_CAMERA_TEST = "camera-multi-auto";
    public static final String TEST_NAME_AUTO_RECEIVER = "audio-receiver-auto";
    public static final String TEST_NAME_AUTO_FRONT_BACK_VIDEO = "camera-front-back-video-auto";
    public static final String TEST_NAME_AUTO_ROTATE = "device-auto-rotate";
    /**
     * Both quick-check names start with long-, the same lead word as TEST_NAME_LONG_STRESS, so a
     * prefix test on "long-" matches exactly these three names and no other.
     */
    public static final String TEST_NAME_QUICK_CHECK = "long-group-test-quick-check";
    public static final String TEST_NAME_ASSISTED_QUICK_CHECK = "long-assissted-quick-check";
    public static final String TEST_NAME_LCD_PINK = "display-lcd-pink";
    public static final String TEST_NAME_LCD_COLOR = "display-lcd-color";
    public static final String TEST_NAME_LCD_BLACK_INK_SPOTS = "display-black-ink-spots";
    public static final String TEST_NAME_LCD_BLACK_INK_SPOTS_MAIN = "display-2-black-ink-spots";
    public static final String TEST_NAME_SPEAKER_MICROPHONE_MIC = "speaker-microphone";
    public static final String TEST_NAME_LCD_PURPLE_INK_STAIN = "display-purple-ink-stain";
    public static final String TEST_NAME_LCD_PURPLE_INK_STAIN_MAIN = "display-2-purple-ink-stain";
    /**
     * display-lcd-crack and display-crack are separate names, each with its own display-2-
     * variant, while the id group holds a single screen-crack value, DEVICE_GLASS.
     */
    public static final String TEST_NAME_LCD_CRACK = "display-lcd-crack";
    public static final String TEST_NAME_LCD_CRACK_MAIN = "display-2-lcd-crack";
    public static final String TEST_NAME_SPEAKER_MICROPHONE_CAMCORDER = "speaker-microphone-camcorder";
    public static final String TEST_NAME_CAMERA_FRONT_VIDEO = "camera-front-video";
    public static final String TEST_NAME_CAMERA_BACK_VIDEO = "camera-back-video";
    public static final String TEST_NAME_CAMERA_BACK_FLASH = "camera-back-flash";
    public static final String TEST_NAME_CAMERA_FRONT_FLASH = "camera-front-flash";
    public static final String TEST_NAME_HEADSET_MICROPHONE = "audio-headset-microphone";
    public static final String TEST_NAME_CAMERA_FRONT_VIDEO_MANUAL = "camera-front-video-manual";
    public static final String TEST_NAME_CAMERA_BACK_VIDEO_MANUAL = "camera-back-video-manual";
    public static final String TEST_NAME_ACCELEROMETER = "sensor-accelerometer";
    public static final String TEST_NAME_GYROSCOPE = "sensor-gyroscope";
    public static final String TEST_NAME_DRAG_GESTURE = "display-drag-gesture";
    public static final String TEST_NAME_MAGNETOMETER = "sensor-magnetometer";
    public static final String TEST_NAME_BAROMETER = "sensor-barometer";
    public static final String TEST_NAME_LIGHT_SENSOR = "sensor-light";
    public static final String TEST_NAME_PROXIMITY = "sensor-proximity";
    public static final String TEST_NAME_HEART_RATE = "sensor-heart-rate";
    public static final String TEST_NAME_FM_RADIO = "device-fm-radio";
    public static final String TEST_NAME_IRIS = "sensor-iris";
    public static final String TEST_NAME_MULTI_TOUCH = "display-multi-touch";
    public static final String TEST_NAME_MANUAL_CAMERA_BACK = "camera-back-manual";
    public static final String TEST_NAME_MANUAL_CAMERA_FRONT = "camera-front-manual";
    public static final String TEST_NAME_MULTI_CAMERA = "camera-multi-check";
    public static final String TEST_NAME_COMPASS = "sensor-compass";
    public static final String TEST_NAME_BATTERY_CHARGE = "battery-charge";
    public static final String TEST_NAME_BATTERY_TEMP = "battery-temperature";
    public static final String TEST_NAME_BATTERY_HEALTH = "battery-health";
    public static final String TEST_NAME_BATTERY_DRAIN = "battery-drain";
    public static final String TEST_NAME_CELLDATA = "network-cellular";
    public static final String TEST_NAME_SCREEN_CRACK = "display-crack";
    public static final String TEST_NAME_SCREEN_CRACK_MAIN = "display-2-crack";
    public static final String TEST_NAME_BATTERY_HOLDSCHARGE = "battery-charge-hold";
    public static final String TEST_NAME_SPEAKER_MICROPHONE = "audio-speaker-microphone";
    public static final String TEST_NAME_REARCAPTURE = "enclosure-back";
    public static final String TEST_NAME_LIVE_CALL = "live-call";
    public static final String TEST_NAME_LIVE_CALL_TWO = "live-call-two";
    public static final String TEST_NAME_LONG_STRESS = "long-stress";
    public static final String TEST_NAME_LCD_STAR = "display-lcd-star";
    public static final String TEST_NAME_STRESS_PERFORMANCE = "stress-test-performance";
    public static final String TEST_NAME_HALL_SENSOR = "sensor-hall";
    public static final String TEST_NAME_LCD_BACK_LIGHT = "device-lcd-backlight";
    public static final String TEST_NAME_SIGNAL_AGPS = "signal-agps";
    public static final String TEST_NAME_CARRIER_CHECK_ONE = "carrier-signal-check-one";
    public static final String TEST_NAME_CARRIER_CHECK_TWO = "carrier-signal-check-two";
    public static final String TEST_NAME_PERFORMANCE = "device-performance";
    public static final String TEST_NAME_BLUETOOTH = "detect-bluetooth";
    public static final String TEST_NAME_FACE_ID = "face-id";
    public static final String TEST_NAME_NOISE_CANCELLATION = "audio-noise-cancellation";
    public static final String TEST_NAME_AUTO_FRONT_CAMERA = "camera-front-auto";
    public static final String TEST_NAME_AUTO_BACK_CAMERA = "camera-back-auto";
    public static final String TYPE_EPIC = "EPIC";
    public static final String TYPE_BOOLEAN = "BOOLEAN";

    /**
     * Verdicts use WORKING and NOT_WORKING rather than the PASSED and FAILED of the state group,
     * so the two groups are not interchangeable; only the indeterminate text is shared.
     */
    public static final String RESULT_PASS = "WORKING";
    public static final String RESULT_FAIL = "NOT_WORKING";
    public static final String RESULT_UNKNOWN = "INDETERMINATE";

    /**
     * Metric keys are upper-case with no separators (VOLUMEUPBUTTON, BATTERYHOLDSCHARGE), and
     * TOUCH here differs from the touch id DEVICE_TOUCH.
     */
    public static final String METRIC_TEST_TOUCH = "TOUCH";
    public static final String METRIC_TEST_GYROSCOPE = "GYROSCOPE";
    public static final String METRIC_TEST_ACCELEROMETER = "ACCELEROMETER";
    public static final String METRIC_TEST_MAGNETOMETER = "MAGNETOMETER";
    public static final String METRIC_TEST_VOLUME_UP = "VOLUMEUPBUTTON";
    public static final String METRIC_TEST_VOLUME_DOWN = "VOLUMEDOWNBUTTON";
    public static final String METRIC_TEST_HOME_BUTTON = "HOMEBUTTON";
    public static final String METRIC_TEST_POWER_BUTTON = "POWERBUTTON";
    public static final String METRIC_TEST_SCREEN = "SCREENCRACKED";
    public static final String METRIC_TEST_DEVICECOLOUR = "DEVICECOLOUR";
    /**
     * OEMLOCKED and DEVICECOLOUR have no counterpart in the id or name groups.
     */
    public static final String METRIC_TEST_OEM_LOCKED = "OEMLOCKED";
    public static final String METRIC_TEST_BATTERY_HOLDSCHARGE = "BATTERYHOLDSCHARGE";
    public static final String METRIC_TEST_BATTERY_CHARGE = "BATTERYCHARGE";
    public static final String METRIC_TEST_CELLDATA = "CELLDATA";
    public static final String METRIC_TEST_WIFI = "WIFI";
}
