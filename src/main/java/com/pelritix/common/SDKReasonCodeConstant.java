/*
 * Declares the integer reason codes that describe why a device check or SDK operation ended the
 * way it did, as public static int fields with no methods or instance state. Codes below 200 cover
 * SDK setup, API calls and general test outcomes, 201 to 204 are general pass codes, and most
 * hardware features get their own block of four or more digits. Within many feature blocks the
 * errors count up from a number ending in 01 and the passes from the matching number ending in 51,
 * for example Bluetooth errors 1201 to 1204 and pass 1251. Several blocks break that pattern, so
 * each code should be read from its own field rather than computed.
 */
package com.pelritix.common;

/**
 * Every member is accessed through the class name. The final fields are compile-time constants, so
 * code that reads them holds the value itself and must be rebuilt after a value here changes.
 */
public class SDKReasonCodeConstant {

	/**
	 * These two fields are not final, so their values can be reassigned at runtime and they cannot
	 * be used as case labels in a switch. They also sit in their own 10301 range with an
	 * INDETERMINATE prefix, apart from both the error and pass codes.
	 */
	public static int INDETERMINATE_PHONE_NOT_FOUND=10301;
	public static int INDETERMINATE_SERVER_ERROR=10302;
	
	//SDK config Error code
	public static final int ERROR_NO_INTERNET=101;
	/**
	 * The setup codes are declared out of numeric order (101, 103, 107, 102, then 104 and 105), so
	 * only the values carry meaning, never the position in the file.
	 */
	public static final int ERROR_EMPTY_API_KEY=103;
	public static final int ERROR_PERMISSION_DENIED=107;
	public static final int ERROR_INVALID_DEVICE_CONFIG=102;
	
	//No internent/config error
	public static final int ERROR_IMEI_INVALID=104;
	public static final int ERROR_CONFIG_ERROR=105;
	
	//SDK API related error
	public static final int ERROR_API_TIMED_OUT=161;
	/**
	 * The API codes spread from 159 to 200 in no declared order. Anything that groups codes by
	 * range has to check the actual values, not the order of the fields.
	 */
	public static final int ERROR_BASE_URL_NOT_FOUND=162;
	public static final int ERROR_JOURNEY_ID_NOT_FOUND=163;
	public static final int ERROR_ASSET_ID_NOT_FOUND=164;
	public static final int ERROR_LICENSE_KEY_NOT_FOUND=165;
	public static final int ERROR_RESULT_UPLOAD_ALREADY_INITIATED=166;
	/**
	 * Codes 191 to 199 split into fields missing from the request (191, 192) and fields empty in a
	 * response (193 to 195), followed by registration and crypto failures.
	 */
	public static final int ERROR_MAX_AGE_NOT_FOUND=191;
	public static final int ERROR_REFERENCE_ID_NOT_FIND=192;
	public static final int ERROR_BLANCCO_ASSET_ID_EMPTY_IN_RESPONSE=193;
	public static final int ERROR_JOURNEY_ID_EMPTY_IN_RESPONSE=194;
	public static final int ERROR_MAX_AGE_EMPTY_IN_RESPONSE=195;
	public static final int ERROR_NOT_REGISTERED=196;
	public static final int ERROR_ENCRYPTION_FAILED=197;
	public static final int ERROR_DECRYPTION_FAILED=198;
	public static final int ERROR_INVALID_MAX_AGE=199;
	/**
	 * 200 is still an error even though 201 to 204 below are passes, so a code cannot be classed
	 * as pass or error by comparing it against 200.
	 */
	public static final int ERROR_ROBOTICS_FLAG_ENABLED=200;
	public static final int ERROR_BASE_URL_NOT_VALID=180;
	public static final int ERROR_REPORT_UPLOAD_FEATURE_NOT_SUPPORTED=160;
	public static final int ERROR_DEVICEID_NOT_FOUND=181;
	public static final int ERROR_ASSET_ID_DECRYPTION_FAIL=168;
	public static final int ERROR_DIAGNOSTICS_NOT_PERFORMED=159;
	public static final int ERROR_BASE_DECRYPTION_FAIL=169;
	public static final int ERROR_LICENSE_KEY_DECRYPTION_FAIL=167;
	public static final int ERROR_JOURNEY_ID_DECRYPTION_FAIL=170;
	public static final int ERROR_EXCEPTION_WHILE_UPLOADING_REPORT=171;
	/**
	 * The HTTP status lives only in the field name, not in the value. For register, 400, 403 and
	 * 500 map to 182, 183 and 184; for consume, they map to 186, 187 and 188. A status therefore
	 * cannot be turned into a code by arithmetic.
	 */
	public static final int ERROR_CALL_REGISTER_400=182;
	public static final int ERROR_CALL_REGISTER_403=183;
	public static final int ERROR_CALL_REGISTER_500=184;
	public static final int ERROR_CONSUME_LICENSE_400=186;
	public static final int ERROR_CONSUME_LICENSE_403=187;
	public static final int ERROR_CONSUME_LICENSE_500=188;
	public static final int ERROR_REGISTRATION_CALL=189;
	public static final int ERROR_CONSUME_CALL=190;
	public static final int ERROR_INVALID_FILE_FORMAT=149;
	public static final int ERROR_HEADPHONE_NOT_DETECTED=150;
	/**
	 * 301 and 302 lie outside both the 1xx error range and the 2xx pass range used by the other
	 * small codes.
	 */
	public static final int ERROR_ROBOTICS_ON_WIFI_SERVICE_ENABLED=301;
	public static final int ERROR_UNABLE_TO_SET_FLASH_MODE=302;
	public static final int ERROR_USER_UNABLE_TO_RECORD_VIDEO=148;
	/**
	 * Child test states take 114 (failed) and 115 (indeterminate); the matching pass state is 203,
	 * further down.
	 */
	public static final int ERROR_CHILD_TEST_STATE_FAILED=114;
	public static final int ERROR_CHILD_TEST_STATE_INDETERMINATE=115;
	public static final int ERROR_FEATURE_NOT_SUPPORTED=113;
	public static final int ERROR_VERSION_NOT_SUPPORTED=112;
	public static final int ERROR_HEADSET_NOT_CONNECTED=111;
	public static final int ERROR_HEADSET_CONNECTED=110;
	public static final int ERROR_BATTERY_LEVEL_LOW=109;
	public static final int ERROR_TEST_TIMER_ENDS=108;
	public static final int ERROR_USER_FAIL_TEST=106;
	public static final int ERROR_TEST_NEVER_EXECUTED=116;
	public static final int ERROR_USER_SKIP_TEST=117;
	public static final int ERROR_TEST_EXECUTION_ERROR=118;
	
	//Failure code for Camera Feature
	public static final int ERROR_CAMERA_NOT_PRESENT=119;
	public static final int ERROR_CAMERA_FAIL_TO_OPEN=120;
	public static final int ERROR_CAMERA_ACCESS_NOT_GRANTED_BY_SYSTEM=121;
	public static final int ERROR_CAMERA_CAPTURE_EXCEPTION=172;
	public static final int ERROR_CAMERA_FILE_SAVE_EXCEPTION=173;
	public static final int ERROR_VIDEO_FILE_SAVE_EXCEPTION=174;
	
	public static final int ERROR_FILE_SIZE_NOT_MATCHED=122;
	public static final int ERROR_FILE_NOT_FOUND=123;
	
	public static final int ERROR_VIDEO_RECORD_ERROR=125;
	public static final int ERROR_AIRPLANE_MODE_ON=124;
	
	/**
	 * The SIM card states take 126 to 137, one code per state. The network service states follow
	 * in 141 to 144, and 141 is declared after 144.
	 */
	public static final int ERROR_SIM_STATE_UNKNOWN=126;
	public static final int ERROR_SIM_STATE_ABSENT=127;
	public static final int ERROR_SIM_STATE_SIM_STATE_NETWORK_LOCKED=128;
	public static final int ERROR_SIM_STATE_SIM_STATE_PIN_REQUIRED=129;
	public static final int ERROR_SIM_STATE_SIM_STATE_PUK_REQUIRED=130;
	public static final int ERROR_SIM_STATE_NOT_READY=131;
	public static final int ERROR_SIM_STATE_NOT_FOUND=132;
	public static final int ERROR_SIM_PRESENT_STATE_UNKNOWN=133;
	public static final int ERROR_SIM_STATE_PERM_DISABLED=134;
	public static final int ERROR_SIM_STATE_CARD_IO_ERROR=135;
	public static final int ERROR_SIM_UNKNOWN_CARRIER_ID=136;
	public static final int ERROR_SIM_STATE_CARD_RESTRICTED=137;
	
	public static final int ERROR_STATE_EMERGENCY_ONLY=142;
	public static final int ERROR_STATE_POWER_OFF=143;
	public static final int ERROR_STATE_UNKNOWN=144;
	public static final int ERROR_SIM_STATE_OUT_OF_SERVICE=141;
	
	/**
	 * These three setup failures count downward in declaration order, 140, 139, 138.
	 */
	public static final int ERROR_SUBSCRIPTION_MANAGER_NULL=140;
	public static final int ERROR_SUBSCRIPTION_INFO_NULL=139;
	public static final int ERROR_TELEPHONY_MANAGER_INIT_ERROR=138;
	
	public static final int ERROR_BATTERY_CHARGING_STATE=145;
	
	public static final int ERROR_NO_CARD_IN_SIM_SLOT_2=146;
	
	public static final int ERROR_USER_EARLY_EXIT=147;
	
	//==BLUETOOTH ERROR CODE
	public static final int ERROR_BLUETOOTH_NOT_ENABLED=1201;
	public static final int ERROR_NO_BLUETOOTH_DEVICE_DISCOVERED=1202;
	public static final int ERROR_BLUETOOTH_UNKNOWN_ERROR=1203;
	public static final int ERROR_BLUETOOTH_LOCATION_SERVICE_OFF=1204;
	
	public static final int PASS_BLUETOOTH_DEVICE_DISCOVERED=1251;

	//==WIFI ERROR CODE
	public static final int ERROR_WIFI_LOCATION_SERVICE_NOT_ENABLED=1101;
	public static final int ERROR_NO_WIFI_DEVICE_DISCOVERED=1102;
	public static final int ERROR_WIFI_SERVICE_NOT_REACHABLE=1103;
	public static final int ERROR_WIFI_SERVICE_REACHABLE_USING_MOBILE_DATA=1104;

	public static final int PASS_WIFI_DEVICE_SSID_DISCOVERED=1151;

	//==MObile Data ERROR CODE
	public static final int ERROR_MOBILE_DATA_NOT_CONNECTED=1301;
	public static final int ERROR_MOBILE_DATA_NOT_WORKING=1302;
	public static final int ERROR_MOBILE_DATA_TEST_TIMER_ENDS=1303;
	public static final int ERROR_MOBILE_DATA_TEST_WIFI_IS_ON=1305;
	//==MObile Data Pass CODE
	public static final int PASS_MOBILE_DATA_WORKING=1351;

	/**
	 * The carrier signal pass, 1451, is declared before its errors 1401 and 1402, but it keeps the
	 * +50 relation to 1401.
	 */
	public static final int PASS_SIM_SIGNAL_VALID_STRENGTH=1451;
	public static final int ERROR_SIM_SIGNAL_STRENGTH_LOW=1401;
	
	
	public static final int  ERROR_CARRIER_SIGNAL_TEST_TIMER_ENDS=1402;

	public static final int ERROR_NFC_SENSOR_NOT_ENABLED=1701;
	
	public static final int PASS_NFC_SENSOR_WORKING=1751;

	public static final int ERROR_LIVE_CALL_UNABLE_TO_MAKE_CALL=1601;

	/**
	 * The second live call check has its own block, 1801, instead of a second code under 1601.
	 */
	public static final int ERROR_LIVE_CALL_2_UNABLE_TO_MAKE_CALL=1801;
	
	/**
	 * Touch grid errors are 2101 to 2103, with pass 2151 declared further down.
	 */
	public static final int ERROR_TOUCH_BLOCKS_NOT_FILLED=2101;
	public static final int ERROR_TOUCH_GRID_SIZE_NOT_SUPPORTED=2102;
	public static final int ERROR_TOUCH_TEST_TIMER_ENDS=2103;
	/**
	 * The screen crack block runs from 2201 to 2212, covering server response errors, detection
	 * results and limit codes, with 2204 for Wi-Fi placed among them.
	 */
	public static final int ERROR_SCREEN_CRACK_DETECTION_CRACK_FOUND=2203;
	/**
	 * These sit in the screen crack block. The Wi-Fi tests report 2204, and the main screen
	 * variant adds 19000 like the main screen codes below, giving 21204.
	 */
	public static final int ERROR_WIFI_SERVICE_NOT_ENABLED=2204;
	public static final int ERROR_WIFI_SERVICE_NOT_ENABLED_MAIN_SCREEN=21204;
	public static final int ERROR_SCREEN_CRACK_DETECTION_CRACK_KEY_NOT_FOUND=2205;
	public static final int ERROR_SCREEN_CRACK_DETECTION_RESULT_IMAGE_KEY_NOT_FOUND=2206;
	public static final int ERROR_SCREEN_CRACK_DETECTION_SCREEN_NOT_FOUND=2207;
	public static final int ERROR_SCREEN_CRACK_DETECTION_SCREEN_OBSTRUCTED=2208;
	public static final int ERROR_SCREEN_CRACK_DETECTION_SCREEN_CROPPED=2209;
	public static final int ERROR_SCREEN_CRACK_DETECTION_SERVER_COMMUNICATION_FAIL=2210;
	/**
	 * These two limit codes close the crack block; their main-screen forms are 21211 and 21212.
	 */
	public static final int ERROR_ERROR_LIMIT_CROSSED=2211;
	public static final int ERROR_FAILURE_LIMIT_CROSSED=2212;

	public static final int ERROR_SCREEN_CRACK_DETECTION_SERVER_RESPONSE_400=2201;
	public static final int ERROR_SCREEN_CRACK_DETECTION_SERVER_RESPONSE_ERROR=2202;

	/**
	 * The LCD defect errors use five digits, one hundred per defect: 20501 for cracked, then
	 * 20601, 20701, 20801 and 20901. The main-screen form of each is 1000 higher, for example
	 * 20601 becomes 21601.
	 */
	public static final int ERROR_LCD_INK_SPOTS=20601;
	public static final int ERROR_LCD_VERTICAL_LINES=20701;
	public static final int ERROR_LCD_GHOST_IMAGE=20801;
	public static final int ERROR_LCD_PURPLE_INK_STAIN=20901;
	public static final int ERROR_SCREEN_CRACKED=20501;

	
	
	/**
	 * Each main-screen crack code is its 22xx code plus 19000, for example 2209 + 19000 = 21209.
	 * The timeout code 21213 has no 2213 partner among these constants.
	 */
	public static final int ERROR_SCREEN_CRACK_DETECTION_MAIN_SCREEN_SCREEN_CROPPED=21209;
	public static final int ERROR_SCREEN_CRACK_DETECTION_MAIN_SCREEN_CRACK_FOUND=21203;
	public static final int ERROR_SCREEN_CRACK_DETECTION_MAIN_SCREEN_SCREEN_OBSTRUCTED=21208;
	public static final int ERROR_SCREEN_CRACK_DETECTION_MAIN_SCREEN_SCREEN_NOT_FOUND=21207;
	public static final int ERROR_SCREEN_CRACK_DETECTION_MAIN_SCREEN_SERVER_COMMUNICATION_FAIL=21210;
	public static final int ERROR_SCREEN_CRACK_DETECTION_MAIN_SCREEN_SERVER_RESPONSE_ERROR=21202;
	public static final int ERROR_SCREEN_CRACK_SERVER_TIMEOUT=21213;
	public static final int ERROR_LCD_INK_SPOTS_MAIN_SCREEN=21601;
	public static final int ERROR_LCD_VERTICAL_LINES_MAIN_SCREEN=21701;
	public static final int ERROR_LCD_GHOST_IMAGE_MAIN_SCREEN=21801;
	public static final int ERROR_LCD_PURPLE_INK_STAIN_MAIN_SCREEN=21901;
	public static final int ERROR_SCREEN_CRACKED_MAIN_SCREEN=21501;
	public static final int ERROR_ERROR_LIMIT_CROSSED_MAIN_SCREEN=21211;
	public static final int ERROR_FAILURE_LIMIT_CROSSED_MAIN_SCREEN=21212;

	/**
	 * Each LCD pass code is its error plus 50, for example ink spots 20601 becomes 20651, and on
	 * the main screen 21601 becomes 21651.
	 */
	public static final int PASS_SCREEN_CRACK_DETECTION_NO_BLACK_INK_SPOT_DETECTED=20651;
	public static final int PASS_SCREEN_CRACK_DETECTION_NO_COLOURED_VERTICAL_LINES_DETECTED=20751;
	public static final int PASS_SCREEN_CRACK_DETECTION_NO_GHOST_IMAGE_DETECTED=20851;
	public static final int PASS_SCREEN_CRACK_DETECTION_NO_PURPLE_INK_STAIN_DETECTED=20951;
	public static final int PASS_SCREEN_CRACK_DETECTION_NO_CRACK_FOUND=2251;

	public static final int PASS_SCREEN_CRACK_DETECTION_NO_BLACK_INK_SPOT_DETECTED_MAIN_SCREEN=21651;
	public static final int PASS_SCREEN_CRACK_DETECTION_NO_COLOURED_VERTICAL_LINES_DETECTED_MAIN_SCREEN=21751;
	public static final int PASS_SCREEN_CRACK_DETECTION_NO_GHOST_IMAGE_DETECTED_MAIN_SCREEN=21851;
	public static final int PASS_SCREEN_CRACK_DETECTION_NO_PURPLE_INK_STAIN_DETECTED_MAIN_SCREEN=21951;
	/**
	 * This pair does not follow the +19000 rule: the no-crack pass is 2251 and its main-screen
	 * form is 21151, a gap of 18900.
	 */
	public static final int PASS_SCREEN_CRACK_DETECTION_NO_CRACK_FOUND_MAIN_SCREE=21151;

	public static final int PASS_TOUCH_ALL_BLOCKS_FILLED=2151;

	/**
	 * The main-screen touch pass is 2951, 800 above 2151, unlike the crack codes.
	 */
	public static final int PASS_TOUCH_MAIN_SCREEN_ALL_BLOCKS_FILLED=2951;
	
	
	public static final int ERROR_DRAG_BLOCKS_NOT_FILLED=2501;
	
	public static final int PASS_DRAG_ALL_BLOCKS_FILLED=2551;
	/**
	 * The drag pass codes are 2551 and 22151; the main-screen form is 19600 higher here.
	 */
	public static final int PASS_MAIN_SCREEN_DRAG_ALL_BLOCKS_FILLED=22151;
	
	public static final int ERROR_MULTIPLE_TOUCH_POINT_NOT_FOUND=2401;
	public static final int PASS_MULTIPLE_TOUCH_MULTITOUCH_POINT_FOUND=2451;
	/**
	 * For multitouch the main-screen pass is 21051, which is 18600 above 2451.
	 */
	public static final int PASS_MULTIPLE_TOUCH_MULTITOUCH_MAIN_SCREEN_POINT_FOUND=21051;
	
	/**
	 * The S Pen checks declare only pass codes, 2851 and 2852, with no error codes in this class.
	 */
	public static final int PASS_S_PEN_REQUIRED_BLOCKS_FILLED=2851;
	
	public static final int PASS_S_PEN_BUTTON_WORKING=2852;
	
	
	/**
	 * AGPS uses 7101 and 7102 for errors and 7151 for its pass, while GPS takes the next hundred,
	 * 7201 to 7204 with pass 7251.
	 */
	public static final int ERROR_AGPS_LOCATION_SERVICE_NOT_ENABLED=7101;
	
	public static final int ERROR_AGPS_LOCATION_NOT_FOUND=7102;

	public static final int PASS_AGPS_LOCATION_FOUND=7151;
	
	public static final int ERROR_GPS_LOCATION_SERVICE_NOT_ENABLED=7201;
	
	public static final int ERROR_GPS_MODE_NOT_SET=7202;
	
	public static final int ERROR_GPS_SATELLITE_INFO_NOT_FOUND=7203;
	
	public static final int ERROR_GPS_SATELLITE_COUNT_DID_NOT_CROSSED_THRESHOLD=7204;
	
	public static final int PASS_SATELLITE_COUNT_MATCHED=7251;
	
	/**
	 * Fingerprint codes use five digits: the errors are 31001, 31002 and 31006 to 31011, and the
	 * pass is 31051.
	 */
	public static final int ERROR_FINGERPRINT_NOT_ENROLLED=31001;
	
	public static final int ERROR_SENSOR_FINGERPRINT_NOT_WORKING=31002;
	
	
	public static final int ERROR_SENSOR_FINGERPRINT_HW_UNAVAILABLE=31006;
	public static final int ERROR_SENSOR_FINGERPRINT_UNABLE_TO_PROCESS=31007;
	public static final int ERROR_SENSOR_FINGERPRINT_VENDOR=31008;
	public static final int ERROR_SENSOR_FINGERPRINT_HW_NOT_PRESENT=31009;
	public static final int ERROR_SENSOR_FINGERPRINT_TIMER_ENDS=31010;
	public static final int ERROR_SENSOR_ERROR_CANCELED=31011;
	
	
	
	public static final int PASS_FINGERPRINT_WORKING=31051;
	
	public static final int ERROR_PROXIMITY_OUT_OF_RANGE=3201;
	
	
	
	public static final int PASS_PROXIMITY_IN_RANGE=3251;
	
	/**
	 * Iris errors run from 31501 to 31504 and the pass is 31551.
	 */
	public static final int ERROR_IRIS_NOT_ENROLLED=31501;
	public static final int ERROR_USER_INTERUPTION_IRIS_SENSOR=31502;
	public static final int ERROR_FAIL_IRIS_TEST=31503;
	public static final int ERROR_IRIS_SENSOR_NOT_WORKING=31504;
	
	
	public static final int PASS_IRIS_SENSOR_WORKING=31551;
	
	
	public static final int PASS_HALL_SENSOR_WORKING=31351;
	
	
	/**
	 * The heart rate error, 34001, and its pass, 31451, belong to different blocks, so neither can
	 * be derived from the other.
	 */
	public static final int ERROR_HEART_RATE_SENSOR_NOT_WORKING=34001;
	
	public static final int PASS_HEART_RATE_SENSOR_WORKING=31451;
	
	
	/**
	 * The face ID errors are 3901, 3902, 3905 and 3906, and the pass is 3951.
	 */
	public static final int ERROR_FACE_ID_NOT_ENROLLED=3901;
	public static final int ERROR_USER_INTERUPTION_FACE_ID=3902;
	public static final int ERROR_FAIL_FACE_ID=3905;	
	public static final int ERROR_FACE_ID_SENSOR_NOT_WORKING=3906;
	
	
	public static final int PASS_FACE_ID_SENSOR_WORKING=3951;
	
	
	
	/**
	 * The accelerometer pairs each cause with its own pass 50 higher: 3101 with 3151 for a sensor
	 * value, and 3102 with 3152 for blocks filled.
	 */
	public static final int ERROR_ACCELEROMETER_NO_VALUE_FOUND=3101;
	
	
	public static final int ERROR_ACCELEROMETER_BLOCKS_NOT_FILLED=3102;
	
	public static final int PASS_ACCELEROMETER_SENSOR_VALUE_FOUND=3151;
	
	public static final int PASS_ACCELEROMETER_ALL_BLOCKS_FILLED=3152;
	
	
	
	//gyrocope sensor
	
	public static final int ERROR_GYROSCOPE_SENSOR_NO_VALUE_FOUND=3501;
	public static final int ERROR_GYROSCOPE_SENSOR_NO_SENSOR_CHANGE=3502;
	public static final int ERROR_GYROSCOPE_NOT_ACTIVE=3503;
	public static final int ERROR_GYROSCOPE_NOT_AVAILABLE=3504;
	
	
	public static final int PASS_GYROSCOPE_SENSOR_CHANGE_IN_SENSOR=3551;
	
	
	
	//barometer sensor
	public static final int ERROR_BAROMETER_SENSOR_NO_SENSOR_CHANGE=3701;
	public static final int PASS_BAROMETER_SENSOR_CHANGE_IN_SENSOR=3751;
	
	
	//magnetometer sensor
	public static final int ERROR_MAGNETOMETER_SENSOR_NO_VALUE_FOUND=3601;
	
	public static final int PASS_MAGNETOMETER_SENSOR_VALUE_IN_RANGE=3651;
	
	
	//light sensor
	
	public static final int ERROR_LIGHT_SENSOR_NO_VALUE_FOUND=3401;
	
	
	public static final int PASS_LIGHT_SENSOR_DETECTED=3451;
	
	
	
	/**
	 * Compass errors run from 3301 to 3303 and the pass is 3351.
	 */
	public static final int ERROR_COMPASS_SENSOR_NO_VALUE_FOUND=3301;
	public static final int ERROR_COMPASS_SENSOR_VALUE_OUT_OF_RANGE=3302;
	public static final int ERROR_COMPASS_SENSOR_NOT_INITIATED=3303;
	
	
	public static final int PASS_COMPASS_SENSOR_VALUE_IN_RANGE=3351;
	
	
	
	/**
	 * The battery charging pass, 6151, pairs with errors 6101 and 6102 declared near the end of
	 * the class. Likewise the temperature pass, 6251, pairs with 6201.
	 */
	public static final int PASS_BATTERY_CHARGING_STATE_CHARGING=6151;
	
	
	public static final int PASS_BATTERY_TEMP_BELOW_THRESHOLD=6251;
	

	/**
	 * The battery wear errors are 9201 to 9203 and the pass is 9251.
	 */
	public static final int ERROR_BATTERY_WEAR_TEST_FG_STATUS_NO_SESSION_RECORDED=9201;
	
	public static final int ERROR_BATTERY_WEAR_TEST_FG_STATUS_NO_SUFFICIENT_DATA_RECORDED=9202;
	
	public static final int ERROR_BATTERY_WEAR_TEST_FG_STATUS_UNABLE_TO_CALCULATE_HEALTH=9203;
	
	
	public static final int PASS_BATTERY_WEAR_TEST_CAPACITY_CALCULATED=9251;
	
	/**
	 * The stress test errors run from 9101 to 9110. Only the first three have passes, each 50
	 * higher: 9101 to 9151, 9102 to 9151 + 1 = 9152, and 9103 to 9153.
	 */
	public static final int ERROR_STRESS_TEST_BATTERY_TEMP_THRESHOLD_CROSSED=9101;
	
	public static final int ERROR_STRESS_TEST_BATTERY_DRAIN_THRESHOLD_CROSSED=9102;
	
	public static final int ERROR_STRESS_TEST_BATTERY_PERFORMANCE_THRESHOLD_CROSSED=9103;
	
	public static final int ERROR_STRESS_TEST_NO_VALUE_FOUND=9104;
	
	public static final int ERROR_STRESS_TEST_MEMORY_RUNNING_CRITICAL=9105;
	
	public static final int ERROR_STRESS_TEST_MEMORY_COMPLETE=9106;
	
	public static final int ERROR_STRESS_TEST_MEMORY_LOW=9107;
	
	public static final int ERROR_STRESS_TEST_VIDEO_CAMERA_FAIL_TO_OPEN=9108;
	
	public static final int ERROR_STRESS_TEST_INVALID_BATTERY_CAPACITY=9109;
	
	public static final int ERROR_STRESS_TEST_INAVLID_NO_OF_BATTERIES=9110;

	public static final int PASS_STRESS_TEST_BATTERY_DRAIN_THRESHOLD_NOT_CROSSED=9151;
	
	public static final int PASS_STRESS_TEST_BATTERY_TEMP_THRESHOLD_NOT_CROSSED=9152;
	
	public static final int PASS_STRESS_TEST_BATTERY_PERFORMANCE_THRESHOLD_NOT_CROSSED=9153;

	
	
	/**
	 * Back flash uses 8501, 8502 and 8551, and front flash the same layout in the 8600s.
	 */
	public static final int ERROR_BACK_CAMERA_FLASH_VALUE_NOT_MATCHED=8501;
	
	public static final int ERROR_BACK_CAMERA_FLASH_NO_VALUE_FOUND=8502;
	
	public static final int PASS_BACK_CAMERA_FLASH_VALUE_MATCHED=8551;
	
	
	
	public static final int ERROR_FRONT_CAMERA_FLASH_VALUE_NOT_MATCHED=8601;
	
	public static final int ERROR_FRONT_CAMERA_FLASH_NO_VALUE_FOUND=8602;
	
	public static final int PASS_FRONT_CAMERA_FLASH_VALUE_MATCHED=8651;
	
	/**
	 * The face detection checks for the back and front cameras declare only pass codes, 8151 and
	 * 8251.
	 */
	public static final int PASS_BACK_CAMERA_FACE_DETECTED=8151;
	
	public static final int PASS_FRONT_CAMERA_FACE_DETECTED=8251;
	
	
	public static final int ERROR_MULTI_CAMERA_NO_IMAGE_CAPTURED=8901;
	public static final int ERROR_CAMERA_APP_NOT_WORKING=8902;
	
	public static final int PASS_MULTI_CAMERA_ALL_IMAGES_CLEAR=8951;
	
	
	/**
	 * Auto focus uses five digits: errors 81201 and 81202, pass 81251.
	 */
	public static final int ERROR_AUTO_FOCUS_NOT_WORKING=81201;
	public static final int ERROR_AUTO_FOCUS_TEST_TIMER_ENDS=81202;
	
	public static final int PASS_AUTO_FOCUS_WORKING=81251;
	
	
	
	/**
	 * Each hardware key gets its own hundred: home 4101, back 4201, power 4301, volume 4401 to
	 * 4403, recent apps 4501 and silent 4701. No pass code is declared per key.
	 */
	public static final int ERROR_VOLUME_KEY_NOT_PRESSED=4401;
	public static final int ERROR_VOLUME_UP_KEY_NOT_PRESSED=4402;
	public static final int ERROR_VOLUME_DOWN_KEY_NOT_PRESSED=4403;
	public static final int ERROR_RECENTAPP_KEY_NOT_PRESSED=4501;
	public static final int ERROR_HOME_KEY_NOT_PRESSED=4101;
	public static final int ERROR_BACK_KEY_NOT_PRESSED=4201;
	public static final int ERROR_POWER_KEY_NOT_PRESSED=4301;
	public static final int ERROR_SILENT_KEY_NOT_PRESSED=4701;
	
	
	
	public static final int ERROR_VIBRATION_VALUE_NOT_MATCHED=4801;
	public static final int ERROR_VIBRATION_NO_VALUE_FOUND=4802;
	
	public static final int PASS_VIBRATION_VALUE_MATCHED=4851;
	
	
	
	public static final int ERROR_USB_DETECT_FAIL=4901;
	/**
	 * The SD card codes use five digits, 41301 to 41303, with pass 41351 declared below, apart
	 * from USB's 4901 and 4951.
	 */
	public static final int ERROR_SDCARD_NOT_FOUND=41301;
	public static final int ERROR_SDCARD_READ_WRITE_DATA_NOT_MATCHED=41302;
	public static final int ERROR_SDCARD_READ_ONLY=41303;
	
	
	public static final int PASS_USB_DETECTED=4951;
	

	public static final int PASS_SDCARD_FOUND=41351;
	
	
	public static final int ERROR_LOUDSPEAKER_VALUE_NOT_MATCHED=5601;
	public static final int ERROR_LOUDSPEAKER_NO_VALUE_FOUND=5602;
	
	public static final int PASS_LOUDSPEAKER_VALUE_MATCHED=5651;
	
	
	
	public static final int ERROR_LOUDSPEAKER_DUMMY_VALUE_NOT_MATCHED=5901;
	public static final int ERROR_LOUDSPEAKER_DUMMY_NO_VALUE_FOUND=5902;
	
	public static final int PASS_LOUDSPEAKER_DUMMY_VALUE_MATCHED=5951;
	
	
	
	/**
	 * Microphone errors run from 5501 to 5505 and the pass is 5551.
	 */
	public static final int ERROR_MICROPHONE_VALUE_NOT_MATCHED=5501;
	public static final int ERROR_MICROPHONE_NO_VALUE_FOUND=5502;
	public static final int ERROR_MICROPHONE_NOT_HMS_PHONE=5503;
	public static final int ERROR_MICROPHONE_SERVICE_UNAVAILABLE=5504;
	public static final int ERROR_MICROPHONE_VOICE_RECOGNITION_FAILED=5505;
	
	
	public static final int PASS_MICROPHONE_VALUE_MATCHED=5551;
	
	
	
	public static final int ERROR_EARPIECE_VALUE_NOT_MATCHED=5101;
	public static final int ERROR_EARPIECE_VALUE_NOT_FOUND=5102;
	
	public static final int PASS_EARPIECE_VALUE_MATCHED=5151;
	
	
	
	
	public static final int ERROR_NOISE_CANCELLATION_TEST_RECORDING_FAILED=5801;
	
	public static final int ERROR_NOISE_CANCELLATION_TEST_AUDIO_SILENT=5802;
	
	public static final int ERROR_NOISE_CANCELLATION_TEST_NO_NOISE_CANCELLATION_DETECTED=5803; 
	
	public static final int ERROR_NOISE_CANCELLATION_TEST_AUDIO_TRACK_FAILED=5804; 
	
	
	public static final int PASS_NOISE_CANCELLATION_TEST_NOISE_CANCELLATION_DETECTED=5851;
	
	
	
	public static final int ERROR_HEADPHONE_VALUE_NOT_MATCHED=5201;
	public static final int ERROR_HEADPHONE_VALUE_NOT_FOUND=5202;
	
	public static final int PASS_HEADPHONE_VALUE_MATCHED=5251;
	
	
	
	
	public static final int ERROR_SPEAKER_MICROPHONE_FREQUENCY_ERROR=5301;
	public static final int ERROR_SPEAKER_MICROPHONE_MICROPHONE_ERROR=5302;
	public static final int ERROR_SPEAKER_MICROPHONE_SPEAKER_NOT_WORKING=5303;
	public static final int ERROR_SPEAKER_MICROPHONE_TEST_TIMER_ENDS=5304;
	
	
	public static final int PASS_SPEAKER_MICROPHONE_FREQUENCY_PLAYED=5351;
	
	
	
	
	/**
	 * The top speaker pass, 51251, is not 50 above its first error, 51501.
	 */
	public static final int ERROR_TOP_SPEAKER_VALUE_NOT_MATCHED=51501;
	public static final int ERROR_TOP_SPEAKER_NO_VALUE_FOUND=51502;	
	
	public static final int PASS_TOP_SPEAKER_VALUE_MATCHED=51251;
	
	
	
	
	
	public static final int ERROR_RECEIVER_ERROR=51301;
	public static final int ERROR_RECEIVER_NOT_WORKING=51302;
	public static final int ERROR_RECEIVER_FREQUENCY_ERROR=51303;
	
	/**
	 * The receiver pass, 51304, follows straight after its errors 51301 to 51303 instead of using
	 * a ..51 value.
	 */
	public static final int PASS_RECEIVER_FREQUENCY_PLAYED=51304;
	
	
	
	public static final int PASS_OTG_DETECTED=41451;
	
	/**
	 * The folded code, 152, is declared before the unfolded code, 151.
	 */
	public static final int ERROR_DEVICE_SCREEN_FOLDED=152;
	
	public static final int ERROR_DEVICE_SCREEN_UNFOLDED=151;
	
	
	public static final int ERROR_BG_EXECUTION_TIME_OUT=153;
	public static final int ERROR_MAP_APP_NOT_AVAILABLE=154;
	
	/**
	 * These general passes, 201 to 204, are not tied to any one hardware block.
	 */
	public static final int PASS_USER_PASS_TEST=201;
	public static final int PASS_USER_PRESSED_KEY=202;
	public static final int PASS_CHILD_TEST_STATE_PASS=203;

	
	
	public static final int PASS_FILE_SIZE_MATCHED=204;
	
	
	
	
	/**
	 * Performance errors are 41001 and 41002 and the pass is 41051. The autorotation pass, 41251,
	 * sits in the same five-digit range.
	 */
	public static final int ERROR_PERFORMANCE_VALUES_OUT_OF_RANGE=41001;
	public static final int ERROR_PERFORMANCE_VALUES_CROSSED_THRESHOLD=41002;
	
	public static final int PASS_PERFORMANCE_VALUES_BELOW_THRESHOLD=41051;
	
	public static final int PASS_AUTOROTATION_TEST=41251;
	
	public static final int ERROR_DUPLICATE_FOREGROUND_TEST =157;
	
	/**
	 * These charging errors complete the 61xx block whose pass, 6151, is declared earlier in the
	 * class.
	 */
	public static final int ERROR_BATTERY_CHARGING_BATTERY_DISCHARGING_STATE=6101;
	
	
	public static final int ERROR_BATTERY_CHARGING_BATTERY_NOT_CHARGING=6102;
	

	
	/**
	 * This temperature error completes the 62xx block with pass 6251, declared earlier in the
	 * class.
	 */
	public static final int ERROR_BATTERY_TEMP_THRESHOLD_CROSSED=6201;
}
