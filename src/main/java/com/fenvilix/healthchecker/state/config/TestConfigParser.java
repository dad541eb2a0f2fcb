/*
 * Turns the stored per-test configuration (entries with a name, an enabled flag and a mode) into
 * three results: a yes/no answer for one test, the ordered list of TestType values to run, and a
 * list of selectable entries with localized titles. Each method reads the list from the current
 * DiagnosticsSession's test session manager or takes it as an argument. The manager's USDK flag
 * decides whether related checks run one by one or merge into grouped TestType values.
 * getEnabledTests calls getCmsKeyForTest for every title and drops entries whose title comes back
 * empty.
 */
package com.fenvilix.healthchecker.state.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.UsdkTestSelectionAdapterDTO;
import com.fenvilix.healthchecker.sdk.SdkUtils;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncherChecker;

import java.util.ArrayList;
import java.util.List;

public class TestConfigParser {

    /**
     * Used only by parseConfig, to log when the home-button support check says the test is
     * unsupported.
     */
    private final String TAG = "TestConfigParser";

    /**
     * Looks up one test by name and returns its enabled flag, running a device-support check first
     * for seven named tests. Lint's NewApi warning is suppressed, and this method adds no
     * API-level guard of its own. Comparisons with the fixed strings are case-sensitive, while
     * matching a config entry's name ignores case. Returns false on an empty list, because every
     * check runs inside the loop.
     */
    @SuppressLint("NewApi")
    public boolean isTestEnabled(String testOfInterest, List<? extends TestConfigDTOBase> testConfig, Context context) {
        // Read once before the loop; only the home-button and earpiece branches use it.
        boolean isSdk = DiagnosticsSession.get(context).getTestSessionManager().isUSDKEnabled();
        // The first entry whose name matches wins, so a later duplicate is never read. Example:
        // looking up audio-speaker in [button-back on, audio-speaker off] misses the first entry,
        // matches the second and returns false.
        for (TestConfigDTOBase testConfigDTOBase : testConfig) {
            // Home button and earpiece are checked for device support only outside USDK mode. The
            // support test runs on the first entry, before any name comparison, so an unsupported
            // device returns false at once. When the device is supported and the name differs, the
            // loop moves on.
            if (testOfInterest.equals("button-home")) {
                if (!isSdk && !TestLauncherChecker.isHomeButtonTestSupported(context)) {
                    return false;
                } else  if (testConfigDTOBase.getName().equalsIgnoreCase(testOfInterest)) {
                    return testConfigDTOBase.getEnabled();
                }
            }

            if (testOfInterest.equals("audio-earpiece")) {
                if (!isSdk && !TestLauncherChecker.isEarpieceTestSupported(context)) {
                    return false;
                } else  if (testConfigDTOBase.getName().equalsIgnoreCase(testOfInterest)) {
                    return testConfigDTOBase.getEnabled();
                }
            }

            if (testOfInterest.equals("network-cellular")) {
                // This check and the four after it ignore USDK mode, so an unsupported device
                // reports the test disabled even when the config enables it.
                if (!TestLauncherChecker.isNetworkDataTestSupported(context)) {
                    return false;
                } else  if (testConfigDTOBase.getName().equalsIgnoreCase(testOfInterest)) {
                    return testConfigDTOBase.getEnabled();
                }
            }

            if (testOfInterest.equals("detect-sim")) {
                if (!TestLauncherChecker.isSimTestSupported(context)) {
                    return false;
                } else  if (testConfigDTOBase.getName().equalsIgnoreCase(testOfInterest)) {
                    return testConfigDTOBase.getEnabled();
                }
            }

            if (testOfInterest.equals("sensor-accelerometer")) {
                if (!TestLauncherChecker.isAccelerometerSupported(context)) {
                    return false;
                } else  if (testConfigDTOBase.getName().equalsIgnoreCase(testOfInterest)) {
                    return testConfigDTOBase.getEnabled();
                }
            }

            if (testOfInterest.equals("sensor-gyroscope")) {
                if (!TestLauncherChecker.isGyroscopeSupported(context)) {
                    return false;
                } else  if (testConfigDTOBase.getName().equalsIgnoreCase(testOfInterest)) {
                    return testConfigDTOBase.getEnabled();
                }
            }

            // The trailing else branch belongs to this magnetometer check. For every other name it
            // acts as the generic case-insensitive name match, including the six specially checked
            // names, whose own branch has already missed. Only sensor-magnetometer bypasses it.
            if (testOfInterest.equals("sensor-magnetometer")) {
                if (!TestLauncherChecker.isMagnetometerSupported(context)) {
                    return false;
                } else  if (testConfigDTOBase.getName().equalsIgnoreCase(testOfInterest)) {
                    return testConfigDTOBase.getEnabled();
                }
            } else  if (testConfigDTOBase.getName().equalsIgnoreCase(testOfInterest)) {
                return testConfigDTOBase.getEnabled();
            }

        }
        // Reached when the list is empty or no entry has the requested name.
        return false;
    }

    /**
     * Convenience form over the stored config. An empty stored config counts as every test
     * enabled, the opposite of the three-argument method, which returns false on an empty list.
     */
    public boolean isTestEnabled(Context context, String testOfInterest) {
        List<? extends TestConfigDTOBase> testConfig = DiagnosticsSession.get(context).getTestSessionManager().getStoredTestConfig();
        // Without this early return an empty config would make every lookup false.
        if (testConfig.isEmpty()) return true;
        return isTestEnabled(testOfInterest, testConfig, context);
    }

    /**
     * Builds the run list from the stored configuration; the annotation makes lint flag callers
     * below Android O, while the two-argument form checks the API level itself only for the home
     * button.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<TestType> parseConfig(Context context) {
        List<? extends TestConfigDTOBase> testConfig = DiagnosticsSession.get(context).getTestSessionManager().getStoredTestConfig();
        return parseConfig(context, testConfig);
    }

    /**
     * Maps each config entry name to TestType values. Two flags shape the result: isSdk, the USDK
     * mode from the session, and isOemSDKPhone, a boolean resource. With both false, button
     * entries collapse into one DEVICE_BUTTON_ALL_BUTTONS. Sensor, network, Bluetooth, barometer
     * and SIM entries collapse into one DEVICE_AUTOMATIC_TESTS whenever isSdk is false. Unknown
     * names add nothing.
     */
    public List<TestType> parseConfig(Context context, List<? extends TestConfigDTOBase> testConfig) {
        // Read once per call, so every entry in one pass sees the same mode.
        boolean isSdk = DiagnosticsSession.get(context).getTestSessionManager().isUSDKEnabled();
        // Comes from the app's resources, so it is fixed per build. It also makes button and
        // battery-temperature entries map one to one outside USDK mode.
        boolean isOemSDKPhone = context.getResources().getBoolean(R.bool.isSdk);
        // Example with both flags false: [sensor-gyroscope, camera-back, network-wifi,
        // button-power, button-back] gives [DEVICE_AUTOMATIC_TESTS, DEVICE_CAMERA_BACK,
        // DEVICE_BUTTON_ALL_BUTTONS, DEVICE_BUTTON_BACK]; network-wifi finds the merged type
        // already present.
        List<TestType> enabledTests = new ArrayList<>();
        // Iteration order is output order; a merged type lands where its first contributing entry
        // sits.
        for (TestConfigDTOBase testConfigDTOBase: testConfig) {
            String testName = testConfigDTOBase.getName();
            boolean enabled = testConfigDTOBase.getEnabled();

            // On OEM SDK builds, disabled tests are skipped entirely
            if (!isOemSDKPhone || enabled) {
                // Outside OEM builds the enabled flag is ignored, so a disabled entry still adds
                // its type. Names match exactly and case-sensitively, and a null name throws from
                // the string switch.
                switch (testName) {
                    case "button-home":
                        // An exception from the support check or the list is caught and printed,
                        // which leaves this entry out without stopping the loop.
                        try {
                            // The support check runs only on Android O and later; older versions
                            // add the home or all-buttons type without it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (TestLauncherChecker.isHomeButtonTestSupported(context)) {
                                    if (isSdk || isOemSDKPhone) {
                                        enabledTests.add(TestType.DEVICE_BUTTON_HOME);
                                    } else if (!enabledTests.contains(TestType.DEVICE_BUTTON_ALL_BUTTONS)) {
                                        enabledTests.add(TestType.DEVICE_BUTTON_ALL_BUTTONS);
                                    }
                                } else {
                                    // An unsupported home button adds neither DEVICE_BUTTON_HOME
                                    // nor the merged all-buttons type for this entry, though other
                                    // button entries can still add the merged one.
                                    Log.d(TAG, "Home button not supported");
                                }
                            } else {
                                if (isSdk || isOemSDKPhone) {
                                    enabledTests.add(TestType.DEVICE_BUTTON_HOME);
                                } else if (!enabledTests.contains(TestType.DEVICE_BUTTON_ALL_BUTTONS)) {
                                    enabledTests.add(TestType.DEVICE_BUTTON_ALL_BUTTONS);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // The volume and power keys follow one pattern: one to one in USDK or OEM
                    // mode, otherwise the shared all-buttons type at most once. Example on a plain
                    // build: volume-down then volume-up yields a single DEVICE_BUTTON_ALL_BUTTONS.
                    case "button-volume-down":
                        if (isSdk || isOemSDKPhone) {
                            enabledTests.add(TestType.DEVICE_BUTTON_VOLUME_DOWN);
                        } else if (!enabledTests.contains(TestType.DEVICE_BUTTON_ALL_BUTTONS)) {
                            enabledTests.add(TestType.DEVICE_BUTTON_ALL_BUTTONS);
                        }
                        break;

                    case "button-volume-up":
                        if (isSdk || isOemSDKPhone) {
                            enabledTests.add(TestType.DEVICE_BUTTON_VOLUME_UP);
                        } else if (!enabledTests.contains(TestType.DEVICE_BUTTON_ALL_BUTTONS)) {
                            enabledTests.add(TestType.DEVICE_BUTTON_ALL_BUTTONS);
                        }
                        break;

                    case "button-power":
                        if (isSdk || isOemSDKPhone) {
                            enabledTests.add(TestType.DEVICE_BUTTON_POWER);
                        } else if (!enabledTests.contains(TestType.DEVICE_BUTTON_ALL_BUTTONS)) {
                            enabledTests.add(TestType.DEVICE_BUTTON_ALL_BUTTONS);
                        }
                        break;

                    // This upper-case key adds the merged button type only on OEM builds, and
                    // without the duplicate guard the cases above use.
                    case "DEVICE_BUTTON_ALL":
                        if (isOemSDKPhone) {
                            enabledTests.add(TestType.DEVICE_BUTTON_ALL_BUTTONS);
                        }
                        break;

                    // Cases without a condition add their type unguarded, so a name repeated in
                    // the config adds its type once per occurrence.
                    case "button-recent-app":
                        enabledTests.add(TestType.DEVICE_BUTTON_RECENT_APP);
                        break;

                    case "button-back":
                        enabledTests.add(TestType.DEVICE_BUTTON_BACK);
                        break;

                    // Outside the one-to-one modes, battery health and battery temperature share
                    // DEVICE_BATTERY_STATUS, hence the guard; in USDK mode battery-health adds
                    // nothing.
                    case "battery-health":
                        if (!isSdk && !enabledTests.contains(TestType.DEVICE_BATTERY_STATUS)) {
                            enabledTests.add(TestType.DEVICE_BATTERY_STATUS);
                        }
                        break;

                    case "battery-charge":
                        enabledTests.add(TestType.DEVICE_BATTERY_CHARGING);
                        break;

                    // In USDK or OEM mode temperature is its own test; otherwise it folds into the
                    // status type. Example: battery-health plus battery-temperature on a plain
                    // build give one DEVICE_BATTERY_STATUS.
                    case "battery-temperature":
                        if (isSdk || isOemSDKPhone) {
                            enabledTests.add(TestType.DEVICE_BATTERY_TEMPERATURE);
                        } else if (!enabledTests.contains(TestType.DEVICE_BATTERY_STATUS)) {
                            enabledTests.add(TestType.DEVICE_BATTERY_STATUS);
                        }
                        break;

                    // Battery drain is left out entirely in USDK mode, whatever its flag says.
                    case "battery-drain":
                        if (!isSdk) {
                            enabledTests.add(TestType.DEVICE_BATTERY_DRAIN);
                        }
                        break;

                    // Only isSdk decides here, not isOemSDKPhone. On an OEM build outside USDK
                    // mode, Bluetooth still merges into DEVICE_AUTOMATIC_TESTS.
                    case "detect-bluetooth":
                        if (isSdk) {
                            enabledTests.add(TestType.DEVICE_BLUETOOTH);
                        } else if (!enabledTests.contains(TestType.DEVICE_AUTOMATIC_TESTS)) {
                            enabledTests.add(TestType.DEVICE_AUTOMATIC_TESTS);
                        }
                        break;

                    // Same split as Bluetooth: BAROMETER in USDK mode, otherwise the guarded
                    // automatic-tests type.
                    case "sensor-barometer":
                        if (isSdk) {
                            enabledTests.add(TestType.BAROMETER);
                        } else if (!enabledTests.contains(TestType.DEVICE_AUTOMATIC_TESTS)) {
                            enabledTests.add(TestType.DEVICE_AUTOMATIC_TESTS);
                        }
                        break;

                    case "sensor-infrared":
                        enabledTests.add(TestType.SENSOR_INFRARED);
                        break;

                    case "display-s-pen":
                        enabledTests.add(TestType.DISPLAY_S_PEN);
                        break;

                    case "audio-headphone":
                        enabledTests.add(TestType.DEVICE_AUDIO_HEADPHONE);
                        break;

                    case "audio-headset-microphone":
                        enabledTests.add(TestType.DEVICE_AUDIO_HEADSET_MICROPHONE);
                        break;
                    case "long-stress":
                        enabledTests.add(TestType.DEVICE_STRESS);
                        break;

                    case "detect-nfc":
                        enabledTests.add(TestType.DETECT_NFC);
                        break;

                    case "display-crack":
                        enabledTests.add(TestType.DEVICE_MIRROR);
                        break;

                    case "camera-back":
                        enabledTests.add(TestType.DEVICE_CAMERA_BACK);
                        break;

                    case "camera-front":
                        enabledTests.add(TestType.DEVICE_CAMERA_FRONT);
                        break;

                    case "camera-auto-focus":
                        enabledTests.add(TestType.DEVICE_CAMERA_AUTO_FOCUS);
                        break;

                    case "camera-back-auto":
                        enabledTests.add(TestType.DEVICE_AUTO_CAMERA_BACK);
                        break;

                    case "camera-front-manual":
                        enabledTests.add(TestType.DEVICE_MANUAL_CAMERA_FRONT);
                        break;
                    case "camera-back-manual":
                        enabledTests.add(TestType.DEVICE_MANUAL_CAMERA_BACK);
                        break;

                    case "camera-front-auto":
                        enabledTests.add(TestType.DEVICE_AUTO_CAMERA_FRONT);
                        break;

                    case "camera-multi-check":
                        enabledTests.add(TestType.DEVICE_MULTI_CAMERA);
                        break;

                    case "camera-back-flash":
                        enabledTests.add(TestType.DEVICE_CAMERA_BACK_FLASH);
                        break;

                    case "camera-front-flash":
                        enabledTests.add(TestType.DEVICE_CAMERA_FRONT_FLASH);
                        break;

                    case "camera-back-video":
                        enabledTests.add(TestType.DEVICE_CAMERA_BACK_VIDEO);
                        break;

                    case "camera-front-video":
                        enabledTests.add(TestType.DEVICE_CAMERA_FRONT_VIDEO);
                        break;

                    case "display-touch":
                        enabledTests.add(TestType.DEVICE_TOUCH);
                        break;

                    // The display-2- names map to the _MAIN variants of the matching display
                    // types.
                    case "display-2-touch":
                        enabledTests.add(TestType.DEVICE_TOUCH_MAIN);
                        break;

                    case "display-multi-touch":
                        enabledTests.add(TestType.DEVICE_MULTI_TOUCH);
                        break;

                    case "display-drag-gesture":
                        enabledTests.add(TestType.DEVICE_DRAG_GESTURE);
                        break;

                    case "device-lcd-backlight":
                        enabledTests.add(TestType.DEVICE_LCD_BACK_LIGHT);
                        break;

                    case "display-pixel":
                        enabledTests.add(TestType.DEVICE_PIXELS);
                        break;

                    case "display-lcd-color":
                        enabledTests.add(TestType.DISPLAY_LCD_COLOR);
                        break;

                    case "display-lcd-crack":
                        enabledTests.add(TestType.DISPLAY_LCD_CRACK);
                        break;

                    case "display-2-lcd-crack":
                        enabledTests.add(TestType.DISPLAY_LCD_CRACK_MAIN);
                        break;

                    case "display-purple-ink-stain":
                        enabledTests.add(TestType.DISPLAY_LCD_PURPLE_INK_STAIN);
                        break;

                    case "display-2-purple-ink-stain":
                        enabledTests.add(TestType.DISPLAY_LCD_PURPLE_INK_STAIN_MAIN);
                        break;

                    case "display-black-ink-spots":
                        enabledTests.add(TestType.DISPLAY_LCD_BLACK_INK_SPOTS);
                        break;

                    case "display-2-black-ink-spots":
                        enabledTests.add(TestType.DISPLAY_LCD_BLACK_INK_SPOTS_MAIN);
                        break;

                    // Vertical lines and ghost images run as one test, so the guard keeps a config
                    // listing both from adding it twice; the display-2- pair below does the same
                    // for the _MAIN type.
                    case "display-coloured-vertical-lines":
                    case "display-ghost-images":
                        if (!enabledTests.contains(TestType.DISPLAY_LCD_VERTICAL_LINES)) {
                            enabledTests.add(TestType.DISPLAY_LCD_VERTICAL_LINES);
                        }
                        break;

                    case "display-2-coloured-vertical-lines":
                    case "display-2-ghost-images":
                        if (!enabledTests.contains(TestType.DISPLAY_LCD_VERTICAL_LINES_MAIN)) {
                            enabledTests.add(TestType.DISPLAY_LCD_VERTICAL_LINES_MAIN);
                        }
                        break;

                    case "display-lcd-pink":
                        enabledTests.add(TestType.DISPLAY_LCD_PINK);
                        break;

                    case "display-lcd-star":
                        enabledTests.add(TestType.DISPLAY_LCD_STAR);
                        break;

                    case "audio-earpiece":
                        enabledTests.add(TestType.DEVICE_AUDIO_EARPIECE);
                        break;

                    case "audio-speaker":
                        enabledTests.add(TestType.DEVICE_AUDIO_SPEAKER);
                        break;

                    case "audio-noise-cancellation":
                        enabledTests.add(TestType.DEVICE_NOISE_CANCELLATION);
                        break;

                    // speaker-microphone and audio-speaker-microphone are separate keys; the first
                    // maps to the _MIC variant.
                    case "speaker-microphone":
                        enabledTests.add(TestType.DEVICE_AUDIO_SPEAKER_MICROPHONE_MIC);
                        break;

                    case "audio-speaker-microphone":
                        enabledTests.add(TestType.DEVICE_AUDIO_SPEAKER_MICROPHONE);
                        break;

                    case "audio-microphone":
                        enabledTests.add(TestType.DEVICE_MICROPHONE);
                        break;

                    case "audio-microphone-recording":
                        enabledTests.add(TestType.DEVICE_AUDIO_MICROPHONE_RECORDING);
                        break;

                    case "device-vibration":
                        enabledTests.add(TestType.DEVICE_VIBRATION);
                        break;

                    case "device-otg":
                        enabledTests.add(TestType.DEVICE_OTG);
                        break;

                    case "device-usb":
                        enabledTests.add(TestType.DEVICE_USB);
                        break;

                    case "device-sd-card":
                        enabledTests.add(TestType.DEVICE_SD_CARD);
                        break;

                    case "device-fm-radio":
                        enabledTests.add(TestType.DEVICE_FM_RADIO);
                        break;

                    case "device-auto-rotate":
                        enabledTests.add(TestType.DEVICE_AUTO_ROTATE);
                        break;

                    case "device-performance":
                        enabledTests.add(TestType.DEVICE_PERFORMANCE);
                        break;

                    case "stress-test-performance":
                        enabledTests.add(TestType.DEVICE_STRESS_PERFORMANCE);
                        break;

                    case "enclosure-back":
                        enabledTests.add(TestType.DEVICE_REAR_IMAGE_CAPTURE);
                        break;

                    case "sensor-fingerprint":
                        enabledTests.add(TestType.SENSOR_FINGERPRINT);
                        break;

                    // Proximity, accelerometer, gyroscope, Wi-Fi, cellular, magnetometer and SIM
                    // follow the Bluetooth rule: their own type only in USDK mode, otherwise one
                    // shared DEVICE_AUTOMATIC_TESTS.
                    case "sensor-proximity":
                        if (isSdk) {
                            enabledTests.add(TestType.DEVICE_PROXIMITY);
                        } else if (!enabledTests.contains(TestType.DEVICE_AUTOMATIC_TESTS)) {
                            enabledTests.add(TestType.DEVICE_AUTOMATIC_TESTS);
                        }
                        break;

                    case "sensor-accelerometer":
                        if (isSdk) {
                            enabledTests.add(TestType.DEVICE_ACCELEROMETER);
                        } else if (!enabledTests.contains(TestType.DEVICE_AUTOMATIC_TESTS)) {
                            enabledTests.add(TestType.DEVICE_AUTOMATIC_TESTS);
                        }
                        break;

                    case "sensor-iris":
                        enabledTests.add(TestType.SENSOR_IRIS);
                        break;

                    case "sensor-gyroscope":
                        if (isSdk) {
                            enabledTests.add(TestType.DEVICE_GYROSCOPE);
                        } else if (!enabledTests.contains(TestType.DEVICE_AUTOMATIC_TESTS)) {
                            enabledTests.add(TestType.DEVICE_AUTOMATIC_TESTS);
                        }
                        break;

                    case "signal-gps":
                        enabledTests.add(TestType.SIGNAL_GPS);
                        break;

                    case "signal-agps":
                        enabledTests.add(TestType.SIGNAL_AGPS);
                        break;

                    case "network-wifi":
                        if (isSdk) {
                            enabledTests.add(TestType.DEVICE_WIFI);
                        } else if (!enabledTests.contains(TestType.DEVICE_AUTOMATIC_TESTS)) {
                            enabledTests.add(TestType.DEVICE_AUTOMATIC_TESTS);
                        }
                        break;

                    case "network-cellular":
                        if (isSdk) {
                            enabledTests.add(TestType.DEVICE_CELL_DATA);
                        } else if (!enabledTests.contains(TestType.DEVICE_AUTOMATIC_TESTS)) {
                            enabledTests.add(TestType.DEVICE_AUTOMATIC_TESTS);
                        }
                        break;

                    // Compass, light, hall and heart-rate sensors map one to one in every mode,
                    // unlike the magnetometer below.
                    case "sensor-compass":
                        enabledTests.add(TestType.SENSOR_COMPASS);
                        break;

                    case "sensor-light":
                        enabledTests.add(TestType.SENSOR_LIGHT);
                        break;

                    case "sensor-magnetometer":
                        if (isSdk) {
                            enabledTests.add(TestType.DEVICE_MAGNETOMETER);
                        } else if (!enabledTests.contains(TestType.DEVICE_AUTOMATIC_TESTS)) {
                            enabledTests.add(TestType.DEVICE_AUTOMATIC_TESTS);
                        }
                        break;

                    case "sensor-hall":
                        enabledTests.add(TestType.SENSOR_HALL);
                        break;

                    case "sensor-heart-rate":
                        enabledTests.add(TestType.SENSOR_HEART_RATE);
                        break;

                    case "detect-sim":
                        if (isSdk) {
                            enabledTests.add(TestType.DEVICE_DETECT_SIM);
                        } else if (!enabledTests.contains(TestType.DEVICE_AUTOMATIC_TESTS)) {
                            enabledTests.add(TestType.DEVICE_AUTOMATIC_TESTS);
                        }
                        break;

                    case "live-call":
                        enabledTests.add(TestType.LIVE_CALL);
                        break;

                    case "live-call-two":
                        enabledTests.add(TestType.LIVE_CALL_TWO);
                        break;

                    case "carrier-signal-check-one":
                        enabledTests.add(TestType.CARRIER_SIGNAL_CHECK_ONE);
                        break;

                    case "carrier-signal-check-two":
                        enabledTests.add(TestType.CARRIER_SIGNAL_CHECK_TWO);
                        break;

                    // Names with no case are dropped silently, so a new config key contributes
                    // nothing until a case is added here.
                    default:

                }
            }
        }

        // An empty input gives an empty list, and so does a list of only disabled entries on an
        // OEM build.
        return enabledTests;
    }

    /**
     * Returns the localized title for a config key, or an empty string when the key has no case;
     * getEnabledTests relies on that empty string to leave an entry out. The keys differ from
     * parseConfig's: display-2- variants have no title here, while some keys such as
     * camera-multi-auto have a title but no TestType there. Matching is exact and case-sensitive,
     * and a null key throws.
     */
    public String getCmsKeyForTest(Context context, String key) {
        // Read up front, though only the two volume keys use it.
        boolean isUSDK = DiagnosticsSession.get(context).getTestSessionManager().isUSDKEnabled();

        switch (key){
            case "display-lcd-color":
                return context.getResources().getString(R.string.sdk__lcd_color_test_title);

            case "display-pixel":
                return context.getResources().getString(R.string.sdk__pixel_test_title);

            case "display-lcd-crack":
                return context.getResources().getString(R.string.health_checker__cracked_glass);

            case "display-crack":
                return context.getResources().getString(R.string.sdk__screen_crack_detection_test_title);

            case "display-touch":
                return context.getResources().getString(R.string.sdk__touch_test_title);

            case "display-multi-touch":
                return context.getResources().getString(R.string.sdk__multitouch_test_title);

            case "display-drag-gesture":
                return context.getResources().getString(R.string.sdk__drag_gesture_test_title);

            case "device-lcd-backlight":
                return context.getResources().getString(R.string.sdk__lcd_back_light_test_title);


            case "display-purple-ink-stain":
                return context.getResources().getString(R.string.health_checker__lcd_purple_ink_stains);

            case "display-black-ink-spots":
                return context.getResources().getString(R.string.health_checker__lcd_black_inkspots);

            case "display-coloured-vertical-lines":
                return context.getResources().getString(R.string.health_checker__lcd_coloured_vertical_lines);

            case "display-lcd-pink":
                return context.getResources().getString(R.string.health_checker__lcd_pink);

            case "display-lcd-star":
                return context.getResources().getString(R.string.health_checker__lcd_star);


            case "sensor-fingerprint":
                return context.getResources().getString(R.string.sdk__fingerprint_test_title);

            case "long-stress":
                return context.getResources().getString(R.string.sdk__stress_test_title);

            case "stress-test-performance":
                return context.getResources().getString(R.string.sdk__stress_test_child_performance);

            case "display-ghost-images":
                return context.getResources().getString(R.string.health_checker__lcd_ghost_images);


            case "sensor-accelerometer":
                return context.getResources().getString(R.string.sdk__accelerometer_test_title);

            case "audio-microphone":
                return context.getResources().getString(R.string.sdk__microphone_test_title);

            case "audio-noise-cancellation":
                return context.getResources().getString(R.string.sdk__noise_cancellation_test_title);

            case "speaker-microphone-camcorder":
                return context.getResources().getString(R.string.sdk__speaker_microphone_camcorder_test_title);

            case "audio-speaker-microphone":
                return context.getResources().getString(R.string.sdk__speaker_microphone_test_title);

            case "audio-earpiece":
                return context.getResources().getString(R.string.sdk__earpiece_test_title);

            case "audio-headphone":
                return context.getResources().getString(R.string.sdk__headphone_test_title);

            case "audio-speaker":
                return context.getResources().getString(R.string.sdk__loudspeaker_test_title);

            case "speaker-microphone":
                return context.getResources().getString(R.string.sdk__speaker_microphone_mic_test_title);

            case "battery-charge":
                return context.getResources().getString(R.string.health_checker__battery_charge);

            case "battery-drain":
                return context.getResources().getString(R.string.health_checker__battery_drain_test_title);

            case "battery-temperature":
                return context.getResources().getString(R.string.common__battery_temperature);

            case "audio-receiver-auto":
                return context.getResources().getString(R.string.sdk__auto_receiver_test_title);

            case "audio-microphone-recording":
                return context.getResources().getString(R.string.sdk__microphone_recording_test_title);

            case "audio-headset-microphone":
                return context.getResources().getString(R.string.sdk__headset_microphone_test_title);


            case "detect-nfc":
                return context.getResources().getString(R.string.sdk__nfc_test_title);

            case "detect-sim":
                return context.getResources().getString(R.string.health_checker__sim_functions);

            case "sensor-infrared":
                return context.getResources().getString(R.string.sdk__infrared_test_title);

            case "device-auto-rotate":
                return context.getResources().getString(R.string.sdk__auto_rotatio_test_title);

            case "enclosure-back":
                return context.getResources().getString(R.string.health_checker__back_of_device_title);

            case "device-fm-radio":
                return context.getResources().getString(R.string.sdk__fm_radio_test_title);

            case "sensor-iris":
                return context.getResources().getString(R.string.sdk__iris_test_title);

            case "device-performance":
                return context.getResources().getString(R.string.sdk__performance_test_title);

            case "device-otg":
                return context.getResources().getString(R.string.sdk__otg_test_title);

            case "device-usb":
                return context.getResources().getString(R.string.sdk__usb_test_title);

            case "device-sd-card":
                return context.getResources().getString(R.string.sdk__sd_card_test_title);

            case "device-vibration":
                return context.getResources().getString(R.string.sdk__vibration_test_title);

            case "sensor-heart-rate":
                return context.getResources().getString(R.string.sdk__heart_rate_sensor_test_title);

            case "sensor-proximity":
                return context.getResources().getString(R.string.sdk__proximity_test_title);

            case "sensor-light":
                return context.getResources().getString(R.string.sdk__light_sensor_test_title);

            case "sensor-compass":
                return context.getResources().getString(R.string.sdk__compass_test_title);

            case "sensor-barometer":
                return context.getResources().getString(R.string.sdk__barometer_test_title);

            case "sensor-hall":
                return context.getResources().getString(R.string.sdk__hall_sensor_test_title);

            case "sensor-magnetometer":
                return context.getResources().getString(R.string.sdk__magnetometer_test_title);

            case "sensor-gyroscope":
                return context.getResources().getString(R.string.sdk__gyroscope_test_title);

            case "button-back":
                return context.getResources().getString(R.string.sdk__back_key_test_title);

            case "button-home":
                return context.getResources().getString(R.string.sdk__home_key_test_title);

            case "button-power":
                return context.getResources().getString(R.string.sdk__power_key_test_title);

            case "button-recent-app":
                return context.getResources().getString(R.string.sdk__recent_app_key_test_title);

            case "button-volume-down":
                // In USDK mode both volume keys share one title, in line with getEnabledTests
                // listing volume as a single entry; otherwise each direction gets its own title.
                return isUSDK ? context.getResources().getString(R.string.sdk__volume_key_test_title) : context.getResources().getString(R.string.health_checker__functioning_volume_down_button_functions);

            case "button-volume-up":
                return isUSDK ? context.getResources().getString(R.string.sdk__volume_key_test_title) : context.getResources().getString(R.string.health_checker__functioning_volume_up_button_functions);

            case "signal-gps":
                return context.getResources().getString(R.string.sdk__gps_test_title);

            case "signal-agps":
                return context.getResources().getString(R.string.sdk__assisted_gps_test_title);

            case "live-call":
                return context.getResources().getString(R.string.sdk__live_call_test_title);

            case "live-call-two":
                return context.getResources().getString(R.string.sdk__live_call_2_test_title);

            case "detect-bluetooth":
                return context.getResources().getString(R.string.sdk__bluetooth_test_title);

            case "network-wifi":
                return context.getResources().getString(R.string.sdk__wifi_test_title);

            case "network-cellular":
                return context.getResources().getString(R.string.sdk__mobile_data_test_title);

            case "camera-back":
                return context.getResources().getString(R.string.sdk__back_camera_test_title);

            case "camera-front":
                return context.getResources().getString(R.string.sdk__front_camera_test_title);

            case "camera-auto-focus":
                return context.getResources().getString(R.string.sdk__auto_focus_test_title);

            case "camera-multi-check":
                return context.getResources().getString(R.string.sdk__multi_camera_test_title);

            case "camera-multi-auto":
                return context.getResources().getString(R.string.sdk__auto_multi_camera_test_title);

            case "camera-front-manual":
                return context.getResources().getString(R.string.sdk__manual_front_camera_test_title);

            case "camera-front-auto":
                return context.getResources().getString(R.string.sdk__auto_front_camera_test_title);

            case "camera-back-manual":
                return context.getResources().getString(R.string.sdk__manual_back_camera_test_title);

            case "camera-back-auto":
                return context.getResources().getString(R.string.sdk__auto_back_camera_test_title);

            case "camera-back-flash":
                return context.getResources().getString(R.string.sdk__back_camera_flash_test_title);

            case "camera-front-flash":
                return context.getResources().getString(R.string.sdk__front_camera_flash_test_title);

            case "camera-back-video":
                return context.getResources().getString(R.string.sdk__auto_back_video_test_title);

            case "camera-front-video":
                return context.getResources().getString(R.string.sdk__auto_front_video_test_title);

            case "camera-front-back-auto":
                return context.getResources().getString(R.string.sdk__auto_front_back_camera_test_title);

            case "camera-front-back-video-auto":
                return context.getResources().getString(R.string.sdk__auto_front_back_video_test_title);

            case "carrier-signal-check-one":
                return context.getResources().getString(R.string.sdk__carrier_signal_one_test_title);

            case "carrier-signal-check-two":
                return context.getResources().getString(R.string.sdk__carrier_signal_two_test_title);

            case "long-group-test-quick-check":
                return context.getResources().getString(R.string.sdk__quick_check_test_title);

            case "long-assissted-quick-check":
                return context.getResources().getString(R.string.sdk__assisted_quick_check_test_title);



            // Unlisted keys give an empty string rather than null, so callers can test the result
            // with TextUtils.isEmpty.
            default:
                return "";
        }

    }

    /**
     * Builds the selection list of enabled, non-automated tests with their titles and ids, in
     * stored config order; every entry starts unselected. An empty stored config gives an empty
     * list, unlike isTestEnabled, which treats it as all enabled. Battery health and drain are
     * always left out, as is any entry whose mode equals automated, ignoring case.
     */
    public ArrayList<UsdkTestSelectionAdapterDTO> getEnabledTests(Context context) {
        List<? extends TestConfigDTOBase> testConfig = DiagnosticsSession.get(context).getTestSessionManager().getStoredTestConfig();
        ArrayList<UsdkTestSelectionAdapterDTO> enabledTestNames = new ArrayList<>();
        // Created once per call and reused for every id lookup.
        SdkUtils utils = new SdkUtils(context);
        // Volume up and down are listed as a single entry
        boolean addedVolume = false;
        for(TestConfigDTOBase testConfigDTO: testConfig) {
            if(testConfigDTO.getEnabled()) {
                UsdkTestSelectionAdapterDTO usdkTestSelectionAdapterDTO = new UsdkTestSelectionAdapterDTO();
                usdkTestSelectionAdapterDTO.setSelected(false);
                // These name checks ignore case, but getCmsKeyForTest matches exactly. A name in
                // other case passes this filter, then gets an empty title and is dropped. getMode
                // is read only when the name is neither battery key.
                if(testConfigDTO.getName().equalsIgnoreCase("battery-health") ||
                testConfigDTO.getName().equalsIgnoreCase("battery-drain") ||
                testConfigDTO.getMode().equalsIgnoreCase("automated")) {
                    continue;
                }else if(testConfigDTO.getName().contains("button-volume-down") || testConfigDTO.getName().contains("button-volume-up")){
                    if(!addedVolume) {
                        usdkTestSelectionAdapterDTO.setName(getCmsKeyForTest(context, testConfigDTO.getName()));
                        // Set before the empty-title check, so if this first volume name has no
                        // title, the entry is dropped and later volume entries are still skipped.
                        addedVolume = true;
                    } else {
                        continue;
                    }
                } else {
                    usdkTestSelectionAdapterDTO.setName(getCmsKeyForTest(context, testConfigDTO.getName()));
                }

                // Entries with an empty title, meaning keys getCmsKeyForTest does not know, are
                // left out, so the list never holds untitled rows.
                if(!TextUtils.isEmpty(usdkTestSelectionAdapterDTO.getName())) {
                    // The id is looked up from the raw config name, not from the title.
                    usdkTestSelectionAdapterDTO.setUsdkName(utils.getUsdkTestId(testConfigDTO.getName()));
                    enabledTestNames.add(usdkTestSelectionAdapterDTO);
                }
            }
        }

        // Titles come from the context's resources at call time, so they follow the locale in
        // effect for that call.
        return enabledTestNames;
    }
}
