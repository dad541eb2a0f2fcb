/*
 * Turns the parsed test configuration into a TestSuite of numeric test ids for the PelriTix SDK,
 * gated on a stored registration flag. A switch maps each TestType from TestConfigParser to at
 * most one id, in the order the types appear. When the caller asks to show results, the suite can
 * also carry the SDK's current device state as prior results.
 */
package com.fenvilix.healthchecker.sdk;

import android.content.Context;
import android.util.Log;

import com.pelritix.PelriTix;
import com.pelritix.communicator.TestSuite;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;

import java.util.ArrayList;
import java.util.List;

public class SdkTestConfig
{
  /**
   * Returns null when registration is not recorded as true, so callers must check for null before
   * using the suite.
   */
  public static TestSuite getFeatureConfiguredTests(Context context, boolean showResults)
  {
    Log.d("SdkTestConfig", "getFeatureConfiguredTests()");
    // The flag is read through SettingsAdapter as a string attribute, not as a boolean setting.
    String registrationStatus = new SettingsAdapter(context).getAttribute("REGISTRATION_STATUS");
    // Boolean.parseBoolean is true only for the text "true", in any case. A missing attribute
    // (null) or any other value, such as "yes", counts as not registered.
    if (!Boolean.parseBoolean(registrationStatus)) {
      Log.e("SdkTestConfig", "onError() SDK registration status failed");
      return null;
    }
    TestConfigParser testConfigParser = new TestConfigParser();
    // The order of this list sets the order of ids in the suite, because each id is appended as
    // its type is met.
    List<TestType> testTypeList = testConfigParser.parseConfig(context);
    List<Integer> tests = new ArrayList<>();
    // i advances once per type after the switch, whichever branch ran, so every parsed entry is
    // visited exactly once.
    int i = 0;
    while (i < testTypeList.size())
    {
      TestType testType = testTypeList.get(i);
      // There is no default branch, so any TestType not listed here adds no id and is skipped
      // silently.
      switch (testType)
      {
        case SIGNAL_AGPS:
        {
          tests.add(7001);
        }
        break;
        case DEVICE_AUDIO_EARPIECE:
        {
          tests.add(5001);
        }
        break;
        case DEVICE_AUDIO_HEADPHONE:
        {
          tests.add(5002);
        }
        break;
        case DEVICE_MICROPHONE:
        {
          tests.add(5005);
        }
        break;
        case DEVICE_AUDIO_SPEAKER:
        {
          tests.add(5006);
        }
        break;
        case DEVICE_AUDIO_HEADSET_MICROPHONE:
        {
          tests.add(5004);
        }
        break;
        case DEVICE_AUDIO_SPEAKER_MICROPHONE:
        {
          tests.add(5003);
        }
        break;
        case DEVICE_ACCELEROMETER:
        {
          // Types guarded by contains add their id at most once. Unguarded types add their id
          // again each time the parsed list repeats that type; for example, two DEVICE_STRESS
          // entries give 9001 twice.
          if (!tests.contains(3001))
            tests.add(3001);
        }
        break;
        case DEVICE_STRESS:
        {
          tests.add(9001);
        }
        break;
        case DEVICE_OTG:
        {
          tests.add(4014);
        }
        break;
        case DEVICE_PERFORMANCE:
        {
          tests.add(4010);
        }
        break;
        case DEVICE_MULTI_TOUCH:
        {
          tests.add(2004);
        }
        break;
        case DEVICE_DRAG_GESTURE:
        {
          tests.add(2005);
        }
        break;
        case DEVICE_GYROSCOPE:
        {
          if (!tests.contains(3005))
            tests.add(3005);
        }
        break;
        case DEVICE_CAMERA_AUTO_FOCUS:
        {
          tests.add(8012);
        }
        break;
        case DEVICE_SD_CARD:
        {
          tests.add(4013);
        }
        break;
        case DEVICE_AUTO_ROTATE:
        {
          tests.add(4012);
        }
        break;
        case DEVICE_AUTO_CAMERA_BACK:
        {
          // Plain, automatic and manual camera checks are separate types with their own ids.
          // DEVICE_CAMERA_BACK gives 8001, DEVICE_AUTO_CAMERA_BACK 8003 and
          // DEVICE_MANUAL_CAMERA_BACK 8010, so enabling all three adds three ids.
          tests.add(8003);
        }
        break;
        case DEVICE_CAMERA_BACK:
        {
          tests.add(8001);
        }
        break;
        case DEVICE_CAMERA_FRONT:
        {
          tests.add(8002);
        }
        break;
        case DEVICE_AUTO_CAMERA_FRONT:
        {
          tests.add(8004);
        }
        break;
        case DEVICE_PIXELS:
        {
          if (!tests.contains(2006))
            tests.add(2006);
        }
        break;
        case DETECT_NFC:
        {
          tests.add(1007);
        }
        break;
        case DEVICE_BLUETOOTH:
        {
          if (!tests.contains(1002))
            tests.add(1002);
        }
        break;
        case DEVICE_BATTERY_CHARGING:
        {
          tests.add(6001);
        }
        break;
        case DEVICE_BATTERY_TEMPERATURE:
        {
          tests.add(6002);
        }
        break;
        case DEVICE_FM_RADIO:
        {
          tests.add(4011);
        }
        break;
        case LIVE_CALL:
        {
          tests.add(1006);
        }
        break;
        case DEVICE_LCD_BACK_LIGHT:
        {
          tests.add(4006);
        }
        break;
        case DEVICE_MANUAL_CAMERA_BACK:
        {
          tests.add(8010);
        }
        break;
        case DEVICE_MANUAL_CAMERA_FRONT:
        {
          tests.add(8011);
        }
        break;
        // The mirror check and all seven LCD defect types share one id. A config with
        // DISPLAY_LCD_CRACK and DISPLAY_LCD_PINK yields a single 2002, placed where whichever came
        // first appeared.
        case DEVICE_MIRROR:
        case DISPLAY_LCD_CRACK:
        case DISPLAY_LCD_BLACK_INK_SPOTS:
        case DISPLAY_LCD_GHOST_IMAGES:
        case DISPLAY_LCD_PINK:
        case DISPLAY_LCD_PURPLE_INK_STAIN:
        case DISPLAY_LCD_STAR:
        case DISPLAY_LCD_VERTICAL_LINES:
        {
          if (!tests.contains(2002))
            tests.add(2002);
        }
        break;
        case DEVICE_AUDIO_MICROPHONE_RECORDING:
        {
          tests.add(5007);
        }
        break;
        case DEVICE_NOISE_CANCELLATION:
        {
          tests.add(5008);
        }
        break;
        case SENSOR_COMPASS:
        {
          if (!tests.contains(3003))
            tests.add(3003);
        }
        break;
        case DEVICE_CAMERA_BACK_VIDEO:
        {
          tests.add(8007);
        }
        break;
        case DEVICE_CAMERA_BACK_FLASH:
        {
          tests.add(8005);
        }
        break;
        case DEVICE_CAMERA_FRONT_FLASH:
        {
          tests.add(8006);
        }
        break;
        case DEVICE_CAMERA_FRONT_VIDEO:
        {
          tests.add(8008);
        }
        break;
        case DEVICE_MULTI_CAMERA:
        {
          tests.add(8009);
        }
        break;
        case DEVICE_PROXIMITY:
        {
          tests.add(3002);
        }
        break;
        case DEVICE_TOUCH:
        {
          tests.add(2001);
        }
        break;
        case DEVICE_VIBRATION:
        {
          tests.add(4008);
        }
        break;
        case DEVICE_USB:
        {
          tests.add(4009);
        }
        break;
        case SENSOR_HALL:
        {
          tests.add(3013);
        }
        break;
        case DEVICE_BUTTON_HOME:
        {
          tests.add(4001);
        }
        break;
        case DEVICE_BUTTON_RECENT_APP:
        {
          tests.add(4005);
        }
        break;
        case DEVICE_BUTTON_VOLUME_DOWN:
        // Volume down and volume up share id 4004; with both configured, the guard keeps one
        // entry.
        case DEVICE_BUTTON_VOLUME_UP:
        {
          if (!tests.contains(4004))
            tests.add(4004);
        }
        break;
        case DEVICE_BUTTON_POWER:
        {
          tests.add(4003);
        }
        break;
        case DEVICE_WIFI:
        {
          if (!tests.contains(1001))
            tests.add(1001);
        }
        break;
        case SIGNAL_GPS:
        {
          tests.add(7002);
        }
        break;
        case DEVICE_CELL_DATA:
        {
          if (!tests.contains(1003))
            tests.add(1003);
        }
        break;
        case DEVICE_BUTTON_BACK:
        {
          tests.add(4002);
        }
        break;
        case DISPLAY_LCD_COLOR:
        {
          tests.add(2003);
        }
        break;
        case SENSOR_FINGERPRINT:
        {
          tests.add(3010);
        }
        break;
        case SENSOR_INFRARED:
        {
          tests.add(3011);
        }
        break;
        case SENSOR_IRIS:
        {
          tests.add(3015);
        }
        break;
        case SENSOR_HEART_RATE:
        {
          tests.add(3014);
        }
        break;
        case SENSOR_LIGHT:
        {
          if (!tests.contains(3004))
            tests.add(3004);
        }
        break;
        case DEVICE_MAGNETOMETER:
        {
          if (!tests.contains(3006))
            tests.add(3006);
        }
        break;
        case CARRIER_SIGNAL_CHECK_ONE:
        {
          tests.add(1004);
        }
        break;
        case CARRIER_SIGNAL_CHECK_TWO:
        {
          tests.add(1005);
        }
        break;
      }
      i++;
    }
    // An empty type list still yields a suite, with an empty id list.
    TestSuite testSuite = new TestSuite();
    testSuite.setTestIdList(tests);
    // Prior results are attached only when showResults is set and the SDK holds a non-empty device
    // state; otherwise no result list is set on the suite.
    if (PelriTix.getInstance().getDeviceState() != null && PelriTix.getInstance().getDeviceState().size() > 0 && showResults)
    {
      testSuite.setResultList(PelriTix.getInstance().getDeviceState());
    }

    return testSuite;
  }
}
