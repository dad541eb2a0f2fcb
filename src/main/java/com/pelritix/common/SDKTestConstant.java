/*
 * Holds shared constants for a device test suite: string keys and messages, three result-state
 * codes, and integer test IDs. The IDs are laid out in blocks by thousands. Within several blocks,
 * a sub-range numbered from 51 holds variants of a test, as with 2051 to 2055 or 9051 to 9053.
 * Some blocks follow a regular arithmetic layout, worked through below, so an ID can be derived
 * from a camera number and a mode. The class has no methods and no mutable state; other code reads
 * these values directly.
 */
package com.pelritix.common;

/**
 * Every field is a public static final primitive or String set by a constant expression, so Java
 * treats each one as a compile-time constant and places its value into any class that reads it.
 * After changing a value here, recompile every class that uses it, or that class keeps the old
 * value. The class declares no constructor, so the compiler adds a public no-argument one, but an
 * instance holds no state.
 */
public class SDKTestConstant
{
    /**
     * Other code sees the string value at run time, not the field name. Renaming a field therefore
     * changes only source code, while editing the string changes the key itself. The FATAL_DIALOG
     * entries use their own upper-case names as values, unlike the lower-case keys around them.
     */
    public final static String EXTRA_INPUT             = "extra_input";
    public final static String EXTRA_INPUT_JSON        = "extra_input_json";
    public final static String INTENT_FROM_QUICK_CHECK = "quick_check_intent";
    public final static String EXTRA_INPUT_ACTION      = "extra_input_action";
    public final static String FATAL_DIALOG_RESPONSE   = "FATAL_DIALOG_RESPONSE";
    public final static String FATAL_DIALOG_SHOWN      = "FATAL_DIALOG_SHOWN";
    public final static String EXTRA_INPUT_QCB         = "extra_input_qcb";
    public final static String EXECUTION_OUTPUT        = "execution_output";
    /**
     * Unlike the keys above, this value is a readable phrase with a capital and spaces rather than
     * a lower-case identifier.
     */
    public final static String NO_DATA_FOUND           = "No data found";

    /**
     * Result states are consecutive codes starting at zero. An int field left at Java's default of
     * 0 therefore reads as the failed state, not as indeterminate.
     */
    public static final int    TEST_STATE_FAILED              = 0;                  // 0
    public static final int    TEST_STATE_PASSED              = 1;                  // 1
    public static final int    TEST_STATE_INDETERMINATE       = 2;

    /**
     * From here on, the thousands digit of each test ID marks its block, and this block covers
     * 1001 to 1008. Declaration order inside a block does not always follow numeric order, so
     * search by value, not by position, when checking whether a number is taken.
     */
    public static final int    TEST_WIFI                      = 1001;               // 1001
    public static final int    TEST_BLUETOOTH                 = 1002;               // 1002
    public static final int    TEST_MOBILE_DATA               = 1003;               // 1003
    public static final int    TEST_CARRIER_SIGNAL_CHECK_1    = 1004;               // 1004
    public static final int    TEST_CARRIER_SIGNAL_CHECK_2    = 1005;               // 1005
    public static final int    TEST_LIVE_CALL                 = 1006;               // 1006
    public static final int    TEST_NFC                       = 1007;               // 1007
    public static final int    TEST_LIVE_CALL_2               = 1008;               // 1008

    /**
     * The 2000 block runs 2001 to 2022, where most names from 2009 on end in MAIN_SCREEN. It
     * continues with sub-ranges 2051 to 2055 and 2061 to 2063.
     */
    public static final int    TEST_TOUCH                     = 2001;               // 2001
    public static final int    TEST_SCREEN_CRACK_DETECTION    = 2002;               // 2002
    public static final int    TEST_LCD_COLOR                 = 2003;               // 2003
    public static final int    TEST_MULTI_TOUCH               = 2004;               // 2004
    public static final int    TEST_DRAG_GESTURE              = 2005;               // 2005
    public static final int    TEST_PIXEL                     = 2006;               // 2006
    public static final int    TEST_PIXEL_DUMMY               = 2007;               // 2007
    public static final int    TEST_S_PEN                     = 2008;               // 2008
    public static final int    TEST_TOUCH_MAIN_SCREEN         = 2009;               // 2009
    public static final int    TEST_MULTI_TOUCH_MAIN_SCREEN   = 2010;               // 2010
    public static final int    TEST_SCREEN_CRACK_DETECTION_MAIN_SCREEN = 2011;      // 2011
    public static final int    TEST_LCD_COLOR_MAIN_SCREEN     = 2012;               // 2012
    public static final int    TEST_DEVICE_BACK               = 2013;               // 2013
    public static final int    TEST_MANUAL_FRONT_CAMERA_MAIN_SCREEN   = 2014;       // 2014
    public static final int    TEST_AUTO_FRONT_CAMERA_MAIN_SCREEN   = 2015;         // 2015
    public static final int    TEST_AUTO_FRONT_VIDEO_MAIN_SCREEN   = 2016;          // 2016
    public static final int    TEST_MANUAL_FRONT_CAMERA_VIDEO_MAIN_SCREEN   = 2017;// 2017
    public static final int    TEST_NATIVE_FRONT_CAMERA_MAIN_SCREEN   = 2018;       // 2018
    public static final int    TEST_FRONT_CAMERA_MAIN_SCREEN  = 2019;               // 2019
    public static final int    TEST_PIXEL_MAIN_SCREEN         = 2020;               // 2020
    public static final int    TEST_DRAG_GESTURE_MAIN_SCREEN  = 2021;               // 2021
    public static final int    TEST_LCD_BACK_LIGHT_MAIN_SCREEN    = 2022;           // 2022
    /**
     * These five share their last two digits, in the same order, with the MAIN_SCREEN entries
     * 20151 to 20155 further down. For example, ink spots is 2052 here and 20152 there.
     */
    public static final int    TEST_SCREEN_CRACKED            = 2051;               // 2051
    public static final int    TEST_LCD_INK_SPOTS             = 2052;               // 2052
    public static final int    TEST_LCD_VERTICAL_LINES        = 2053;               // 2053
    public static final int    TEST_LCD_GHOST_IMAGE           = 2054;               // 2054
    public static final int    TEST_LCD_PURPLE_INK_STAIN      = 2055;               // 2055
    /**
     * This sub-range starts at 2061, so 2056 to 2060 are unassigned in this class. Each name here
     * extends the TEST_S_PEN name used at 2008.
     */
    public static final int    TEST_S_PEN_TOUCH               = 2061;               // 2061
    public static final int    TEST_S_PEN_HOVER               = 2062;               // 2062
    public static final int    TEST_S_PEN_BUTTON_CLICK        = 2063;               // 2063


    /**
     * The 3000 block is declared out of numeric order (3002 comes before 3001) and skips 3012,
     * 3016 and 3018. Check a new ID against every value in the block, not just the last line.
     */
    public static final int    TEST_PROXIMITY_SENSOR          = 3002;               // 3002
    public static final int    TEST_ACCELEROMETER             = 3001;               // 3001
    public static final int    TEST_COMPASS                   = 3003;               // 3003
    public static final int    TEST_GYROSCOPE                 = 3005;               // 3005
    public static final int    TEST_LIGHT_SENSOR              = 3004;               // 3004
    public static final int    TEST_MAGNETOMETER_SENSOR       = 3006;               // 3006
    public static final int    TEST_ALTIMETER                 = 3008;               // 3008
    public static final int    TEST_BAROMETER                 = 3007;               // 3007
    public static final int    TEST_FACE_ID                   = 3009;               // 3009
    public static final int    TEST_FINGERPRINT               = 3010;               // 3010
    public static final int    TEST_INFRARED                  = 3011;               // 3011
    public static final int    TEST_IRIS_SENSOR               = 3015;               // 3015
    public static final int    TEST_HEART_RATE_SENSOR         = 3014;               // 3014
    public static final int    TEST_HALL_SENSOR               = 3013;               // 3013
    public static final int    TEST_AUTO_FINGERPRINT          = 3017;               // 3017
    public static final int    TEST_NEUTRAL_FACE_ID           = 3019;               // 3019

    /**
     * The 4000 block runs without gaps from 4001 to 4014. TEST_LCD_BACK_LIGHT sits here at 4006,
     * while TEST_LCD_BACK_LIGHT_MAIN_SCREEN is 2022 in the screen block, so no arithmetic links
     * the two.
     */
    public static final int    TEST_HOME_KEY                  = 4001;               // 4001
    public static final int    TEST_BACK_KEY                  = 4002;               // 4002
    public static final int    TEST_POWER_KEY                 = 4003;               // 4003
    public static final int    TEST_VOLUME_KEY                = 4004;               // 4004
    public static final int    TEST_RECENTAPP_KEY             = 4005;               // 4005
    public static final int    TEST_LCD_BACK_LIGHT            = 4006;               // 4006
    public static final int    TEST_SILENT_KEY                = 4007;               // 4007
    public static final int    TEST_VIBRATION                 = 4008;               // 4008
    public static final int    TEST_USB                       = 4009;               // 4009
    public static final int    TEST_PERFORMANCE               = 4010;               // 4010
    public static final int    TEST_FM_RADIO                  = 4011;               // 4011
    public static final int    TEST_AUTO_ROTATION             = 4012;               // 4012
    public static final int    TEST_SD_CARD                   = 4013;               // 4013
    public static final int    TEST_OTG                       = 4014;               // 4014

    /**
     * These are declared as 7002, 7001, 7003 and placed before the 6000 block; only the values
     * matter.
     */
    public static final int    TEST_GPS                       = 7002;               // 7002
    public static final int    TEST_AGPS                      = 7001;               // 7001
    public static final int    TEST_AGPS_NEUTRAL              = 7003;               // 7003

    public static final int    TEST_BATTERY_CHARGING          = 6001;               // 6001
    public static final int    TEST_BATTERY_TEMPERATURE       = 6002;               // 6002
    public static final int    TEST_WIRELESS_CHARGING         = 6003;               // 6003

    /**
     * The first part of the 8000 block holds 8001 to 8016, 8018, 8019 and 8022, leaving 8017, 8020
     * and 8021 unassigned in this class.
     */
    public static final int    TEST_BACK_CAMERA               = 8001;               // 8001
    public static final int    TEST_FRONT_CAMERA              = 8002;               // 8002
    public static final int    TEST_AUTO_BACK_CAMERA          = 8003;               // 8003
    public static final int    TEST_AUTO_FRONT_CAMERA         = 8004;               // 8004
    public static final int    TEST_BACK_CAMERA_FLASH         = 8005;               // 8005
    public static final int    TEST_FRONT_CAMERA_FLASH        = 8006;               // 8006
    public static final int    TEST_AUTO_BACK_VIDEO           = 8007;               // 8007
    public static final int    TEST_AUTO_FRONT_VIDEO          = 8008;               // 8008
    public static final int    TEST_MULTI_CAMERA              = 8009;               // 8009
    public static final int    TEST_MANUAL_BACK_CAMERA        = 8010;               // 8010
    public static final int    TEST_MANUAL_FRONT_CAMERA       = 8011;               // 8011
    public static final int    TEST_AUTO_FOCUS                = 8012;               // 8012
    public static final int    TEST_MANUAL_BACK_VIDEO         = 8013;               // 8013
    public static final int    TEST_MANUAL_FRONT_VIDEO        = 8014;               // 8014
    public static final int    TEST_NATIVE_BACK_CAMERA        = 8015;               // 8015
    public static final int    TEST_NATIVE_FRONT_CAMERA       = 8016;               // 8016
    public static final int    TEST_AUTO_FRONT_BACK_CAMERA    = 8018;               // 8018
    public static final int    TEST_AUTO_FRONT_BACK_VIDEO     = 8019;               // 8019
    public static final int    TEST_AUTO_MULTI_CAMERA_TEST    = 8022;               // 8022

    /**
     * Back camera IDs follow ID = 8051 + 3 × (n − 1) + m. Here n is the camera number from 1 to 7,
     * and m is 0 for REGULAR, 1 for ZOOM_IN and 2 for ZOOM_OUT. For camera 3 zoom in, 8051 + 6 + 1
     * = 8058, and the highest value, camera 7 zoom out, is 8051 + 18 + 2 = 8071.
     */
    public static final int    TEST_BACK_CAMERA_1_REGULAR    = 8051;                // 8051
    public static final int    TEST_BACK_CAMERA_1_ZOOM_IN    = 8052;                // 8052
    public static final int    TEST_BACK_CAMERA_1_ZOOM_OUT   = 8053;                // 8053
    public static final int    TEST_BACK_CAMERA_2_REGULAR    = 8054;                // 8054
    public static final int    TEST_BACK_CAMERA_2_ZOOM_IN    = 8055;                // 8055
    public static final int    TEST_BACK_CAMERA_2_ZOOM_OUT   = 8056;                // 8056
    public static final int    TEST_BACK_CAMERA_3_REGULAR    = 8057;                // 8057
    public static final int    TEST_BACK_CAMERA_3_ZOOM_IN    = 8058;                // 8058
    public static final int    TEST_BACK_CAMERA_3_ZOOM_OUT   = 8059;                // 8059
    public static final int    TEST_BACK_CAMERA_4_REGULAR    = 8060;                // 8060
    public static final int    TEST_BACK_CAMERA_4_ZOOM_IN    = 8061;                // 8061
    public static final int    TEST_BACK_CAMERA_4_ZOOM_OUT   = 8062;                // 8062
    public static final int    TEST_BACK_CAMERA_5_REGULAR    = 8063;                // 8063
    public static final int    TEST_BACK_CAMERA_5_ZOOM_IN    = 8064;                // 8064
    public static final int    TEST_BACK_CAMERA_5_ZOOM_OUT   = 8065;                // 8065
    public static final int    TEST_BACK_CAMERA_6_REGULAR    = 8066;                // 8066
    public static final int    TEST_BACK_CAMERA_6_ZOOM_IN    = 8067;                // 8067
    public static final int    TEST_BACK_CAMERA_6_ZOOM_OUT   = 8068;                // 8068
    public static final int    TEST_BACK_CAMERA_7_REGULAR    = 8069;                // 8069
    public static final int    TEST_BACK_CAMERA_7_ZOOM_IN    = 8070;                // 8070
    public static final int    TEST_BACK_CAMERA_7_ZOOM_OUT   = 8071;                // 8071

    /**
     * Front camera IDs use the same layout from a base of 8076 for cameras 1 to 4. For example,
     * camera 4 zoom out is 8076 + 9 + 2 = 8087. Values 8072 to 8075 and 8088 stay unassigned
     * between the layouts.
     */
    public static final int    TEST_FRONT_CAMERA_1_REGULAR    = 8076;               // 8076
    public static final int    TEST_FRONT_CAMERA_1_ZOOM_IN    = 8077;               // 8077
    public static final int    TEST_FRONT_CAMERA_1_ZOOM_OUT   = 8078;               // 8078
    public static final int    TEST_FRONT_CAMERA_2_REGULAR    = 8079;               // 8079
    public static final int    TEST_FRONT_CAMERA_2_ZOOM_IN    = 8080;               // 8080
    public static final int    TEST_FRONT_CAMERA_2_ZOOM_OUT   = 8081;               // 8081
    public static final int    TEST_FRONT_CAMERA_3_REGULAR    = 8082;               // 8082
    public static final int    TEST_FRONT_CAMERA_3_ZOOM_IN    = 8083;               // 8083
    public static final int    TEST_FRONT_CAMERA_3_ZOOM_OUT   = 8084;               // 8084
    public static final int    TEST_FRONT_CAMERA_4_REGULAR    = 8085;               // 8085
    public static final int    TEST_FRONT_CAMERA_4_ZOOM_IN    = 8086;               // 8086
    public static final int    TEST_FRONT_CAMERA_4_ZOOM_OUT   = 8087;               // 8087

    /**
     * Each ID here is 8089 plus the number in its name, so ID_5 is 8094. The BACK or FRONT word
     * does not follow the number's parity: FRONT goes with 1, 3, 5, 6 and 7, BACK with 0, 2 and 4.
     */
    public static final int    TEST_BACK_CAMERA_ID_0          = 8089;               // 8089
    public static final int    TEST_FRONT_CAMERA_ID_1         = 8090;               // 8090
    public static final int    TEST_BACK_CAMERA_ID_2          = 8091;               // 8091
    public static final int    TEST_FRONT_CAMERA_ID_3         = 8092;               // 8092
    public static final int    TEST_BACK_CAMERA_ID_4          = 8093;               // 8093
    public static final int    TEST_FRONT_CAMERA_ID_5         = 8094;               // 8094
    public static final int    TEST_FRONT_CAMERA_ID_6         = 8095;               // 8095
    public static final int    TEST_FRONT_CAMERA_ID_7         = 8096;               // 8096

    /**
     * The 5000 block lists 5006 before 5005 and jumps from 5009 to 5015.
     */
    public static final int    TEST_EARPIECE                  = 5001;               // 5001
    public static final int    TEST_HEADPHONE                 = 5002;               // 5002
    public static final int    TEST_SPEAKER_MICROPHONE        = 5003;               // 5003
    public static final int    TEST_HEADSET_MICROPHONE        = 5004;               // 5004
    public static final int    TEST_LOUDSPEAKER               = 5006;               // 5006
    public static final int    TEST_MICROPHONE                = 5005;               // 5005
    public static final int    TEST_MICROPHONE_RECORDING      = 5007;               // 5007
    public static final int    TEST_NOISE_CANCELLATION        = 5008;               // 5008
    public static final int    TEST_LOUDSPEAKER_DUMMY         = 5009;               // 5009
    public static final int    TEST_TOP_SPEAKER               = 5015;               // 5015
    public static final int    TEST_AUTO_RECEIVER             = 5016;               // 5016
    /**
     * The SPEAKER_MICROPHONE variants reuse values: FRONT equals TEST_SPEAKER_MICROPHONE at 5003,
     * MIC and BOTTOM are both 5051, and REAR and CAMCORDER are both 5052. A comparison on the ID
     * cannot tell these names apart. A Java switch also cannot list two of them as separate case
     * labels, because duplicate case constants do not compile.
     */
    public static final int    TEST_SPEAKER_MICROPHONE_MIC    = 5051;               // 5051
    public static final int    TEST_SPEAKER_MICROPHONE_FRONT  = 5003;               // 5003
    public static final int    TEST_SPEAKER_MICROPHONE_REAR   = 5052;               // 5052
    public static final int    TEST_SPEAKER_MICROPHONE_BOTTOM = 5051;               // 5051
    public static final int    TEST_SPEAKER_MICROPHONE_CAMCORDER = 5052;            // 5052

    /**
     * This value lies outside every other block, well above the 20000 range.
     */
    public static final int    TEST_MAIN_SCREEN_GROUP         = 30001;              // 30001

    /**
     * This block follows the screen block's shape: a base at 9001 and a sub-range starting at
     * 9051.
     */
    public static final int    TEST_STRESS                    = 9001;               // 9001
    public static final int    TEST_STRESS_BATTERY_DRAINING   = 9051;               // 9051
    public static final int    TEST_STRESS_BATTERY_HEATING    = 9052;               // 9052
    public static final int    TEST_STRESS_PERFORMANCE        = 9053;               // 9053

    /**
     * These run consecutively from 10001 and are the first five-digit IDs in the class.
     */
    public static final int    TEST_QUICK_CHECK               = 10001;              // 10001
    public static final int    TEST_ASSISTED_QUICK_CHECKS     = 10002;              // 10002
    public static final int    TEST_BACKGROUND_AUTOMATED_REVIEW= 10003;             // 10003

    /**
     * The 20151 to 20155 entries below are declared out of order, with SCREEN_CRACKED_MAIN_SCREEN
     * at 20151 listed last.
     */
    public static final int    TEST_TOUCH_SPEAKER_MIC         = 20001;              // 20001
    public static final int    TEST_VOLUME_AUTO_BACK_CAMERA   = 20002;              // 20002
    public static final int    TEST_LCD_INK_SPOTS_MAIN_SCREEN = 20152;              // 20152
    public static final int    TEST_LCD_VERTICAL_LINES_MAIN_SCREEN = 20153;         // 20153
    public static final int    TEST_LCD_GHOST_IMAGE_MAIN_SCREEN    = 20154;         // 20154
    public static final int    TEST_LCD_PURPLE_INK_STAIN_MAIN_SCREEN = 20155;       // 20155
    public static final int    TEST_SCREEN_CRACKED_MAIN_SCREEN = 20151;             // 20151
    /**
     * The stress-test loading keys are distinct lower-case words. Unlike the test IDs, these are
     * strings, so two keys collide only if their text is equal.
     */
    public static final String KEY_STRESS_TEST_LOADING_ANIMATION    = "animation";
    public static final String KEY_STRESS_TEST_LOADING_BLUETOOTH    = "bluetooth";
    public static final String KEY_STRESS_TEST_LOADING_FLASH        = "flash";
    public static final String KEY_STRESS_TEST_LOADING_WEBCALL      = "webcall";
    public static final String KEY_STRESS_TEST_LOADING_VIDEO_RECORDING = "videorecording";
    public static final String KEY_STRESS_TEST_LOADING_THREADS      = "threads";
    public static final String KEY_STRESS_TEST_LOADING_VIBRATION    = "vibration";
    public static final String KEY_STRESS_TEST_LOADING_FREQUENCY    = "frequency";
    public static final String KEY_STRESS_TEST_LOADING_BRIGHTNESS   = "brightness";
    public static final String KEY_STRESS_TEST_LOADING_GPS          = "gps";
    public static final String KEY_STRESS_TEST_LOADING_WIFI         = "wifi";

}
