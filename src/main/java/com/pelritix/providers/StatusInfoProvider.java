/*
 * Turns numeric test results into localized text for a status screen. getStatusPrimaryInfo reads a
 * Result's id and outcome and picks a pass or fail string resource for it. For group ids it calls
 * getGroupTestResultStatusInfo, which builds a list of failed children by way of getTestName and
 * their reason codes. getUserConfirmationMessage separately chooses a prompt string from a test id
 * and a mode number. The public fields hold the most recent call's data, and the group builder
 * writes statusInfo and childResult. So in getStatusPrimaryInfo the builder must run before the
 * childResult check that reads its output.
 */
package com.pelritix.providers;

import android.content.Context;
import android.util.Log;

import com.pelritix.R;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

import java.util.ArrayList;

/**
 * Keeps one Context plus public fields that carry the inputs and outputs of the latest call.
 * Callers reading statusInfo or groupStatusResultMessage after a call see that call's text, and
 * the next call replaces it.
 */
public class StatusInfoProvider {

    /**
     * Used for every string lookup in getStatusPrimaryInfo, getGroupTestResultStatusInfo and
     * getUserConfirmationMessage. getTestName takes its context as a parameter instead.
     */
    public Context mContext;
    /**
     * Tag passed to every Log.e trace line in the group builder.
     */
    public static final String TAG = "StatusInfoProvider";
    /**
     * Last message chosen. getStatusPrimaryInfo assigns it directly, and
     * getGroupTestResultStatusInfo also writes it through a chained assignment. That second write
     * is why a group case can return it without assigning it in its own branch.
     */
    public String statusInfo;
    /**
     * Copied from the Result at the start of getStatusPrimaryInfo and again in
     * getGroupTestResultStatusInfo. The switch dispatches on this copy.
     */
    public int testId;
    /**
     * Outcome of the current Result. The value 1 selects the pass string in every case, 0 leads to
     * the group-failure paths, and any other value, such as 2 or -1, takes the final else branch.
     */
    public int testResult;
    /**
     * Result of the last child the group loop visited, because each iteration overwrites it. With
     * children whose results are 0, 1, 0 it ends as 0. With an empty child list it keeps the value
     * from an earlier call, or 0 on a fresh instance.
     */
    public int childResult;
    /**
     * Fetched anew on each getStatusPrimaryInfo call, but only the 30001 case reads it there.
     * getUserConfirmationMessage takes its own mode argument and does not read this field.
     */
    public int executionMode;
    /**
     * The same text the group builder returns, and also the text it stores into statusInfo.
     */
    public String groupStatusResultMessage;
    /**
     * Holds the comma separated list of failed children. It is replaced with a new builder on each
     * group call, so one group's list never carries into the next.
     */
    public StringBuilder str;

    /**
     * Stores only the context. The int fields start at 0 and the strings at null until the first
     * call sets them.
     */
    public StatusInfoProvider(Context context) {
        mContext = context;
    }

    /**
     * Maps a test id to its localized title by exact match in a switch over resource ids. It reads
     * and writes no fields, so the group loop can call it for each child without disturbing the
     * state it is building. An unlisted id, for example 1001, comes back as the text "1001".
     */
    public String getTestName(int testId, Context context) {
        String testName = Integer.toString(testId); // falls back to the numeric id for unknown tests

        switch (testId) {
            // Each case resolves one resource and breaks, so only the single matching label
            // changes testName.
            case 2001:
                testName = context.getString(R.string.sdk__touch_test_title);
                break;
            case 2002:
                testName = context.getString(R.string.sdk__screen_crack_detection_test_title);
                break;
            case 2009:
                testName = context.getString(R.string.sdk__touch_main_test_title);
                break;
            case 2010:
                testName = context.getString(R.string.sdk__multitouch_main_test_title);
                break;
            case 2011:
                testName = context.getString(R.string.sdk__screen_crack_detection_main_test_title);
                break;
            case 2012:
                testName = context.getString(R.string.sdk__lcd_color_main_screen_test_title);
                break;
            case 2020:
                testName = context.getString(R.string.sdk__pixel_main_screen_test_title);
                break;
            case 2021:
                testName = context.getString(R.string.sdk__drag_gesture_main_screen_test_title);
                break;
            case 2022:
                testName = context.getString(R.string.sdk__lcd_back_light_main_screen_test_title);
                break;
            case 2008:
                testName = context.getString(R.string.sdk__s_pen_test_title);
                break;
            case 2061:
                testName = context.getString(R.string.sdk__s_pen_test_touch_test_title);
                break;
            case 2062:
                testName = context.getString(R.string.sdk__s_pen_test_hover_test_title);
                break;
            case 2063:
                testName = context.getString(R.string.sdk__s_pen_test_button_test_title);
                break;
            case 2018:
                testName = context.getString(R.string.sdk__native_front_camera_main_screen_test_title);
                break;
            case 2017:
                testName = context.getString(R.string.sdk__manual_front_video_main_screen_test_title);
                break;
            case 2014:
                testName = context.getString(R.string.sdk__manual_front_main_camera_test_title);
                break;
            case 2019:
                testName = context.getString(R.string.sdk__front_camera_main_screen_test_title);
                break;
            case 2015:
                testName = context.getString(R.string.sdk__auto_front_camera_main_screen_test_title);
                break;
            case 2016:
                testName = context.getString(R.string.sdk__manual_front_video_main_screen_test_title);
                break;
            case 4004:
                testName = context.getString(R.string.sdk__volume_key_test_title);
                break;
            case 5003:
                testName = context.getString(R.string.sdk__speaker_microphone_test_title);
                break;
            case 5052:
                testName = context.getString(R.string.sdk__speaker_microphone_camcorder_test_title);
                break;
            case 5051:
                testName = context.getString(R.string.sdk__speaker_microphone_mic_test_title);
                break;
            // These five-digit ids are handled as group results in getStatusPrimaryInfo. Here they
            // only receive a title.
            case 20001:
                testName = context.getString(R.string.sdk__touch_speaker_mic_test_title);
                break;
            case 20002:
                testName = context.getString(R.string.sdk__auto_back_camera_volume_test_title);
                break;
            case 30001:
                testName = context.getString(R.string.sdk__main_screen_group_test_title);
                break;
            case 8003:
                testName = context.getString(R.string.sdk__auto_back_camera_test_title);
                break;
            case 8004:
                testName = context.getString(R.string.sdk__auto_front_camera_test_title);
                break;
            case 8007:
                testName = context.getString(R.string.sdk__auto_back_video_test_title);
                break;
            case 8008:
                testName = context.getString(R.string.sdk__auto_front_video_test_title);
                break;
            case 8018:
                testName = context.getString(R.string.sdk__auto_front_back_camera_test_title);
                break;
            case 8019:
                testName = context.getString(R.string.sdk__auto_front_back_video_test_title);
                break;
            // Within this class, 9051 to 9053 are reached only through this method, since
            // getStatusPrimaryInfo has no case for them. They surface as names, for example in a
            // group failure list.
            case 9001:
                testName = context.getString(R.string.sdk__stress_test_title);
                break;
            case 9051:
                testName = context.getString(R.string.sdk__stress_test_child_battery_draining);
                break;
            case 9052:
                testName = context.getString(R.string.sdk__stress_test_child_battery_heating);
                break;
            case 9053:
                testName = context.getString(R.string.sdk__stress_test_child_performance);
                break;
            // The ids 2051 to 2055 likewise have a title here and no status case, so
            // getStatusPrimaryInfo returns an empty string for them.
            case 2051:
                testName = context.getString(R.string.sdk__sdk__mirror_test_display_crack);
                break;
            case 2052:
                testName = context.getString(R.string.sdk__sdk__mirror_test_display_black_ink_spots);
                break;
            case 2053:
                testName = context.getString(R.string.sdk__sdk__mirror_test_display_coloured_vertical_lines);
                break;
            case 2054:
                testName = context.getString(R.string.sdk__sdk__mirror_test_display_ghost_images);
                break;
            case 2055:
                testName = context.getString(R.string.sdk__sdk__mirror_test_display_purple_ink_stain);
                break;

            // Unlisted ids keep the numeric text assigned before the switch.
            default:
                break;
        }

        return testName;
    }

    /**
     * Chooses the primary status line for one Result. Every listed id returns its pass string when
     * testResult is 1. Simple tests return their fail string for any other value. The group ids
     * 2002, 2011, 2008, 5003, 8018, 8019, 20001, 20002, 30001 and 9001 instead run
     * getGroupTestResultStatusInfo, which fills statusInfo and childResult before the branch
     * inspects childResult. Ids with no case give an empty string.
     */
    public String getStatusPrimaryInfo(Result result) {

        // Stored in fields so the switch and the group builder, which re-reads the same Result,
        // agree on the id and the outcome.
        testId = result.getTestId();
        testResult = result.getTestResult();
        // The mode is looked up on every call, before the switch, although only the 30001 branch
        // uses it.
        executionMode = new JsonUtil().getExecutionMode(mContext);
        switch (testId) {
            case 1001:
                // For example, testId 1001 with testResult 1 returns the wifi pass string. With
                // testResult 0 or 2 it returns the wifi fail string, because the else takes every
                // value other than 1.
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__wifi_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__wifi_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 1002:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__bluetooth_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__bluetooth_test_fail_statusscreen_primaryinfo);
                }
                break;
            // The two carrier-signal ids follow the same two-way pattern with separate resource
            // pairs.
            case 1003:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__mobile_data_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__mobile_data_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 1004:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__carrier_signal_one_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__carrier_signal_one_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 1005:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__carrier_signal_two_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__carrier_signal_two_test_fail_statusscreen_primaryinfo);
                }
                break;
            // 1006 and 1008 also have prompts in getUserConfirmationMessage. This method only
            // supplies the result line that follows.
            case 1006:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__live_call_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__live_call_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 1008:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__live_call_2_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__live_call_2_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 1007:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__nfc_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__nfc_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 6003:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__wireless_charging_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__wireless_charging_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 6001:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__charging_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__charging_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 7002:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__gps_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__gps_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 7001:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__assisted_gps_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__assisted_gps_test_fail_statusscreen_primaryinfo);
                }
                break;
            // Two stacked labels give both ids the same fingerprint strings. Adding another label
            // is how a further id would share them.
            case 3010:
            case 3017:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__fingerprint_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__fingerprint_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 2001:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__touch_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__touch_test_fail_statusscreen_primaryinfo);
                }
                break;
            // For these two ids the builder runs before the result check, so childResult and
            // statusInfo are set whatever the outcome. On 1 the pass string replaces the builder's
            // text. On 0 the group text stands even when the last child did not fail, because the
            // builder already wrote statusInfo. On any other value the builder runs again and its
            // text is kept. That text lists no children, because only a group result of 0 adds
            // names.
            case 2002:
            case 2011:
                getGroupTestResultStatusInfo(result);
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__lcd_color_test_pass_statusscreen_primaryinfo);
                } else if (testResult == 0) {
                    if (childResult == 0) {
                        statusInfo = getGroupTestResultStatusInfo(result);
                    }
                } else {
                    statusInfo = getGroupTestResultStatusInfo(result);
                }
                break;
            // 2003 returns the same colour pass resource as 2002 and 2011 do on a pass, but keeps
            // its own fail string.
            case 2003:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__lcd_color_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__lcd_color_test_fail_statusscreen_primaryinfo);
                }
                break;
            // The multitouch ids 2004 and 2010 use separate resource pairs, though both follow the
            // plain pass/fail split.
            case 2004:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__multitouch_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__multitouch_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 2010:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__multitouch_main_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__multitouch_main_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 2009:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__touch_main_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__touch_main_test_fail_statusscreen_primaryinfo);
                }
                break;
            // On 0 the builder runs once to set childResult. If the last child's result is 0, it
            // runs a second time and its return is assigned. Otherwise statusInfo still holds the
            // text from the first run. Values other than 0 and 1 give the fail string with no
            // child list.
            case 2008:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__s_pen_test_pass_statusscreen_primaryinfo);
                } else if (testResult == 0) {
                    getGroupTestResultStatusInfo(result);
                    if (childResult == 0) {
                        statusInfo = getGroupTestResultStatusInfo(result);
                    }
                } else {
                    statusInfo = mContext.getString(R.string.sdk__s_pen_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 2005:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__drag_gesture_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__drag_gesture_test_fail_statusscreen_primaryinfo);
                }
                break;
            // 2006 and 2007 share pixel strings here. In getUserConfirmationMessage they also
            // share a prompt with 2020.
            case 2006:
            case 2007:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__pixel_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__pixel_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 2021:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__drag_gesture_main_screen_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__drag_gesture_main_screen_test_fail_statusscreen_primaryinfo);
                }
                break;
            // 2022 and 4006 share the backlight strings here and also share one prompt in
            // getUserConfirmationMessage.
            case 2022:
            case 4006:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__lcd_back_light_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__lcd_back_light_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 5015:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__top_speaker_multisoundoff_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__top_speaker_multisoundoff_test_fail_statusscreen_primaryinfo);
                }
                break;
            // Stacked labels again. 5001 and 5016 resolve to one resource pair, as do 5006 and
            // 5009 below.
            case 5001:
            case 5016:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__earpiece_multisoundoff_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__earpiece_multisoundoff_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 5002:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__headphone_multisoundoff_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__headphone_multisoundoff_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 5006:
            case 5009:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__loudspeaker_multisoundoff_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__loudspeaker_multisoundoff_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 5007:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__microphone_recording_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__microphone_recording_test_fail_statusscreen_primaryinfo);
                }
                break;

            case 5004:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__headset_microphone_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__headset_microphone_test_fail_statusscreen_primaryinfo);
                }
                break;
            // Same three-way split as 2008: 1 gives pass, 0 gives the child list, and any other
            // value gives the fail string.
            case 5003:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__speaker_microphone_test_pass_statusscreen_primaryinfo);
                } else if (testResult == 0) {
                    getGroupTestResultStatusInfo(result);
                    if (childResult == 0) {
                        statusInfo = getGroupTestResultStatusInfo(result);
                    }
                } else {
                    statusInfo = mContext.getString(R.string.sdk__speaker_microphone_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 5005:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__microphone_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__microphone_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 5008:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__noise_cancellation_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__noise_cancellation_test_fail_statusscreen_primaryinfo);
                }
                break;
            // This id uses resultinfo resources rather than primaryinfo ones. The selection by
            // testResult is unchanged.
            case 2018:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__native_camera_main_screen_test_statusscreen_resultinfo_pass);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__native_camera_main_screen_test_statusscreen_resultinfo_fail);
                }
                break;
            case 2017:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__manual_front_video_main_screen_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__manual_front_video_main_screen_test_fail_statusscreen_primaryinfo);
                }
                break;
            // 8011, and 8010 further down, also return resultinfo resources.
            case 8011:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__manual_front_camera_test_statusscreen_resultinfo_pass);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__manual_front_camera_test_statusscreen_resultinfo_fail);
                }
                break;
            case 2015:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 2016:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_video_main_screen_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_video_main_screen_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8001:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__back_camera_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__back_camera_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8002:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__front_camera_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__front_camera_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8003:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__auto_back_camera_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__auto_back_camera_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8004:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_camera_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_camera_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8007:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__auto_back_video_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__auto_back_video_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8008:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_video_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_video_test_fail_statusscreen_primaryinfo);
                }
                break;
            // Unlike the other groups, a result of 0 where the last child's result is not 0
            // replaces the builder's text with the fail string. The child list survives only when
            // the last child failed. Example: children with results 0 then 1 leave childResult at
            // 1, so this returns the fail string.
            case 8018:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_back_camera_test_pass_statusscreen_primaryinfo);
                } else if (testResult == 0) {
                    getGroupTestResultStatusInfo(result);
                    if (childResult == 0) {
                        statusInfo = getGroupTestResultStatusInfo(result);
                    } else {
                        statusInfo = mContext.getString(R.string.sdk__auto_front_back_camera_test_fail_statusscreen_primaryinfo);
                    }
                } else {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_back_camera_test_fail_statusscreen_primaryinfo);
                }
                break;
            // Mirrors 8018, with the video resource pair.
            case 8019:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_back_video_test_pass_statusscreen_primaryinfo);
                } else if (testResult == 0) {
                    getGroupTestResultStatusInfo(result);
                    if (childResult == 0) {
                        statusInfo = getGroupTestResultStatusInfo(result);
                    } else {
                        statusInfo = mContext.getString(R.string.sdk__auto_front_back_video_test_fail_statusscreen_primaryinfo);
                    }
                } else {
                    statusInfo = mContext.getString(R.string.sdk__auto_front_back_video_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8005:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__back_camera_flash_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__back_camera_flash_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8006:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__front_camera_flash_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__front_camera_flash_test_fail_statusscreen_primaryinfo);
                }
                break;
            // The sensor ids in the 3000 range from here use plain pass/fail pairs with no group
            // handling.
            case 3001:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__accelerometer_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__accelerometer_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 3002:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__proximity_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__proximity_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 3003:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__compass_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__compass_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 3004:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__light_sensor_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__light_sensor_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 3005:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__gyroscope_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__gyroscope_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 3006:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__magnetometer_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__magnetometer_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 3007:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__barometer_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__barometer_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 3008:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__altimeter_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__altimeter_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 3011:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__infrared_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__infrared_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 4012:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__auto_rotation_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__auto_rotation_test_fail_statusscreen_primaryinfo);
                }
                break;
            // The key ids 4001 to 4005 each map to their own resource pair.
            case 4001:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__home_key_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__home_key_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 4002:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__back_key_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__back_key_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 4003:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__power_key_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__power_key_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 4004:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__volume_key_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__volume_key_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 4005:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__recent_app_key_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__recent_app_key_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 4013:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__sd_card_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__sd_card_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 4014:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__otg_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__otg_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 4009:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__usb_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__usb_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 4010:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__performance_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__performance_test_fail_statusscreen_primaryinfo);
                }
                break;
            // 4008 returns executionscreen resources rather than statusscreen ones.
            // getUserConfirmationMessage also uses an executionscreen resource for this id.
            case 4008:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__vibration_test_pass_executionscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__vibration_test_fail_executionscreen_primaryinfo);
                }
                break;
            case 3013:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__hall_sensor_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__hall_sensor_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 4011:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__fm_radio_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__fm_radio_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 3014:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__heart_rate_sensor_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__heart_rate_sensor_test_fail_statusscreen_primaryinfo);
                }
                break;

            // The multi-camera id 8009 here and the auto multi-camera id 8022 below are separate
            // ids with separate strings.
            case 8009:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__multi_camera_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__multi_camera_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 3015:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__iris_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__iris_test_fail_statusscreen_primaryinfo);
                }
                break;

            // Same group split as 2008, with this id's own pass and fail resources.
            case 20001:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__touch_speaker_mic_test_pass_status_screen_primaryinfo);
                } else if (testResult == 0) {
                    getGroupTestResultStatusInfo(result);
                    if (childResult == 0) {
                        statusInfo = getGroupTestResultStatusInfo(result);
                    }
                } else {
                    statusInfo = mContext.getString(R.string.sdk__touch_speaker_mic_test_fail_status_screen_primaryinfo);
                }
                break;
            // Same group split again. Note that the resource names reverse the word order of the
            // title used in getTestName.
            case 20002:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__volume_auto_back_camera_test_pass_statusscreen_primaryinfo);
                } else if (testResult == 0) {
                    getGroupTestResultStatusInfo(result);
                    if (childResult == 0) {
                        statusInfo = getGroupTestResultStatusInfo(result);
                    }
                } else {
                    statusInfo = mContext.getString(R.string.sdk__volume_auto_back_camera_test_fail_statusscreen_primaryinfo);
                }
                break;
            // On a result of 0, execution modes 1, 5 and 6 return the group fail string without
            // building a list. Any other mode builds the list as the other groups do. For example,
            // in mode 2 with the last child passing, statusInfo keeps the builder's text from the
            // first call.
            case 30001:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__mainscreengroup_test_pass_statusscreen_primaryinfo);
                } else if (testResult == 0) {
                    if (executionMode == 1 || executionMode == 5 || executionMode == 6) {
                        statusInfo = mContext.getString(R.string.sdk__mainscreengroup_test_fail_statusscreen_primaryinfo);
                    } else {
                        getGroupTestResultStatusInfo(result);
                        if (childResult == 0) {
                            statusInfo = getGroupTestResultStatusInfo(result);
                        }
                    }
                } else {
                    statusInfo = mContext.getString(R.string.sdk__mainscreengroup_test_fail_statusscreen_primaryinfo);
                }
                break;
            // Same group split, where 1 gives pass, 0 gives the child list, and any other value
            // gives the fail string.
            case 9001:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__stress_test_pass_statusscreen_primaryinfo);
                } else if (testResult == 0) {
                    getGroupTestResultStatusInfo(result);
                    if (childResult == 0) {
                        statusInfo = getGroupTestResultStatusInfo(result);
                    }
                } else {
                    statusInfo = mContext.getString(R.string.sdk__stress_test_fail_statusscreen_primaryinfo);
                }
                break;
            // 3019 and 7003 also have prompts in getUserConfirmationMessage that vary by mode.
            // This method's choice depends only on testResult.
            case 3019:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__neutral_faceid_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__neutral_faceid_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 7003:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__assisted_gps_neutral_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__assisted_gps_neutral_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 3009:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__faceid_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__faceid_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8013:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__manual_back_video_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__manual_back_video_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8014:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__manual_front_video_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__manual_front_video_test_fail_statusscreen_primaryinfo);
                }
                break;
            // Like 8011, this manual-camera id returns resultinfo resources.
            case 8010:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__manual_back_camera_test_statusscreen_resultinfo_pass);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__manual_back_camera_test_statusscreen_resultinfo_fail);
                }
                break;
            case 8015:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__native_back_camera_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__native_back_camera_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8016:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__native_front_camera_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__native_front_camera_test_fail_statusscreen_primaryinfo);
                }
                break;
            case 8012:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__auto_focus_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__auto_focus_test_fail_statusscreen_primaryinfo);
                }
                break;

            case 8022:
                if (testResult == 1) {
                    statusInfo = mContext.getString(R.string.sdk__auto_multi_camera_test_pass_statusscreen_primaryinfo);
                } else {
                    statusInfo = mContext.getString(R.string.sdk__auto_multi_camera_test_fail_statusscreen_primaryinfo);
                }
                break;


            // Ids with no case, including those that only have a title in getTestName, yield an
            // empty string rather than null.
            default:
                statusInfo = "";
                break;
        }
        // The returned value is also left in statusInfo for later reads.
        return statusInfo;
    }

    /**
     * Builds the failure summary for a group. When the group's own result is 0, each child whose
     * result is 0 is listed as "name (reasonCode)", joined by ", ". The text is stored in both
     * groupStatusResultMessage and statusInfo. The method also leaves childResult set to the last
     * child's result, and getStatusPrimaryInfo depends on both side effects.
     */
    public String getGroupTestResultStatusInfo(Result result) {
        // Re-read here so the builder gives the same result whether it is called directly or from
        // getStatusPrimaryInfo.
        testId = result.getTestId();
        testResult = result.getTestResult();
        // Becomes true only when the group result is 0 and at least one child's result is exactly
        // 1. Children with other non-zero results do not set it.
        Boolean child_Fail = false;
        int child_reason_code;
        String child_name;
        // Title of the group itself, looked up through the same id mapping as the children.
        String group_name = getTestName(testId, mContext);
        // This local list shadows the int field of the same name, so inside the loop the field is
        // reached as this.childResult.
        ArrayList<Result> childResult = result.getChildTestResult();
        // A fresh builder per call keeps a previous group's children out of this message.
        str = new StringBuilder();

        // Visits the children in list order, so names appear in that order. An empty list skips
        // the loop, leaving str empty and the childResult field unchanged.
        for (int i = 0; i < childResult.size(); i++) {
            int child_id = childResult.get(i).getTestId();
            child_reason_code = childResult.get(i).getReasonCode();
            // Overwritten on each pass. After the loop it holds only the last child's result, and
            // that is the value the callers test.
            this.childResult = childResult.get(i).getTestResult();
            // A child with an unlisted id appears as its number, for example "1001 (3)".
            child_name = getTestName(childResult.get(i).getTestId(), mContext);

            // Trace output goes through Log.e even when nothing failed.
            Log.e(TAG, "getGroupTestResultStatusInfo:  childname " + child_name + ":  ");

            if (testResult == 0) {  //  group test FAIL && child test result is pass or fail
                if (this.childResult == 0) {  //  child fail
                    Log.e(TAG, "getGroupTestResultStatusInfo:  child fail ");
                    // The first failed child gets no leading separator. A child titled A with
                    // reason code 12 gives "A (12)".
                    if (str.length() == 0) {
                        str.append(child_name);
                        str.append(" ");
                        str.append("(").append(child_reason_code).append(")");
                    } else {
                        // Later failures add a comma, a space before the name and a space before
                        // the parenthesis. A second child B with reason 5 extends the text to "A
                        // (12), B (5)".
                        str.append(",");
                        str.append(" ").append(child_name).append(" ");
                        str.append("(").append(child_reason_code).append(")");
                    }
                } else {    //  child pass
                    Log.e(TAG, "getGroupTestResultStatusInfo:  child fail else");
                    // Only a result of exactly 1 sets the flag. A child with result 2 is neither
                    // listed nor counted.
                    if (this.childResult == 1) {
                        child_Fail = true;
                    }
                }
            }
        }

        // The second resource sentence is appended only when some child passed. Example: children
        // A failing with reason 12, B passing, and C failing with reason 5 yield info1 + " A (12),
        // C (5). " + info2.
        if (child_Fail) {
            // The chained assignment writes both fields, which is how getStatusPrimaryInfo can
            // rely on statusInfo after calling this method.
            groupStatusResultMessage = statusInfo = mContext.getString(R.string.sdk__grouptest_primary_info1) + " " + str.toString() + ". " + mContext.getString(R.string.sdk__grouptest_primary_info2);
        } else {
            // With no passing child the text ends after ". ". With an empty list, or a group
            // result other than 0, str is empty and the text is info1 followed by " . ".
            groupStatusResultMessage = statusInfo = mContext.getString(R.string.sdk__grouptest_primary_info1) + " " + str.toString() + ". ";
        }

        Log.e(TAG, "getGroupTestResultStatusInfo: " + groupStatusResultMessage);
        // Returns the same string now held in both fields.
        return groupStatusResultMessage;
    }

    /**
     * Chooses a prompt by test id and the mode argument. The parameters shadow the fields of the
     * same names, and no field other than mContext is read or written. Where a warehouse variant
     * exists, modes 1 and 6 select it, and every other mode, including 5, gets the default text.
     * Unlisted ids give an empty string.
     */
    public String getUserConfirmationMessage(int testId, int executionMode) {
        String user_confirmation_message;
        switch (testId) {
            case 4011:
                // This id has a single prompt whatever the mode.
                user_confirmation_message = mContext.getString(R.string.sdk__fm_radio_test_statusscreen_primaryinfo);
                break;

            case 5007:
            case 5004:
                // For example, 5004 with mode 6 returns the warehouse recording prompt, and with
                // mode 5 the plain one. 5007 behaves the same way.
                if (executionMode == 1 || executionMode == 6) {
                    user_confirmation_message = mContext.getString(R.string.sdk__microphone_recording_test_statusscreen_primaryinfo_warehouse);
                } else {
                    user_confirmation_message = mContext.getString(R.string.sdk__microphone_recording_test_statusscreen_primaryinfo);
                }
                break;

            case 2003:
            case 2012:
                if (executionMode == 1 || executionMode == 6) {
                    // Only the warehouse branch checks for a watch, building a new AppUtils for
                    // that check. In other modes the watch check is skipped.
                    if (new AppUtils(mContext).isWatchDevice(mContext)) {
                        user_confirmation_message = mContext.getString(R.string.watch_sdk__lcd_color_main_screen_test_status_screen_primaryinfo_warehouse);
                    } else {
                        user_confirmation_message = mContext.getString(R.string.sdk__lcd_color_main_screen_test_status_screen_primaryinfo_warehouse);
                    }
                } else {
                    user_confirmation_message = mContext.getString(R.string.sdk__lcd_color_main_screen_test_statusscreen_primaryinfo);
                }
                break;
            // Three ids share the pixel prompts. Outside modes 1 and 6 they get the homeuser
            // variant.
            case 2006:
            case 2007:
            case 2020:
                if (executionMode == 1 || executionMode == 6) {
                    if (new AppUtils(mContext).isWatchDevice(mContext)) {
                        user_confirmation_message = mContext.getString(R.string.watch_sdk__pixel_test_status_screen_primaryinfo_warehouse);
                    } else {
                        user_confirmation_message = mContext.getString(R.string.sdk__pixel_test_status_screen_primaryinfo_warehouse);
                    }
                } else {
                    user_confirmation_message = mContext.getString(R.string.sdk__pixel_test_status_screen_primaryinfo_homeuser);
                }
                break;
            // Outside modes 1 and 6 this returns an alert message resource rather than a
            // statusscreen one. 3019 below behaves the same way.
            case 7003:
                if (executionMode == 1 || executionMode == 6) {
                    user_confirmation_message = mContext.getString(R.string.sdk__assisted_gps_neutral_test_statusscreen_primaryinfo_warehouse);
                } else {
                    user_confirmation_message = mContext.getString(R.string.sdk__assisted_gps_neutral_test_alert_message_did_map_show);
                }
                break;
            // 1006 and 1008 each switch between a warehouse prompt and a plain prompt using the
            // same mode test.
            case 1006:
                if (executionMode == 1 || executionMode == 6) {
                    user_confirmation_message = mContext.getString(R.string.sdk__live_call_test_statusscreen_primaryinfo_warehouse);
                } else {
                    user_confirmation_message = mContext.getString(R.string.sdk__live_call_test_statusscreen_primaryinfo);
                }
                break;
            case 1008:
                if (executionMode == 1 || executionMode == 6) {
                    user_confirmation_message = mContext.getString(R.string.sdk__live_call_2_test_statusscreen_primaryinfo_warehouse);
                } else {
                    user_confirmation_message = mContext.getString(R.string.sdk__live_call_2_test_statusscreen_primaryinfo);
                }
                break;
            case 3019:
                if (executionMode == 1 || executionMode == 6) {
                    user_confirmation_message = mContext.getString(R.string.sdk__neutral_faceid_test_statusscreen_primaryinfo_warehouse);
                } else {
                    user_confirmation_message = mContext.getString(R.string.sdk__neutral_faceid_test_alert_message_confirmation_dialog);
                }
                break;
            // The ids from here down ignore the mode and always return one fixed resource.
            case 4008:
                user_confirmation_message = mContext.getString(R.string.sdk__vibration_test_executionscreen_primaryinfo);
                break;
            case 2022:
            case 4006:
                user_confirmation_message = mContext.getString(R.string.sdk__lcd_back_light_test_statusscreen_primaryinfo);
                break;
            // The video ids return an executionscreen instruction resource as their prompt.
            case 2017:
                user_confirmation_message = mContext.getString(R.string.sdk__manual_front_video_main_executionscreen__primaryinfo_instruction1);
                break;
            case 8013:
                user_confirmation_message = mContext.getString(R.string.sdk__manual_back_video_test_executionscreen__primaryinfo_instruction1);
                break;
            case 8014:
                user_confirmation_message = mContext.getString(R.string.sdk__manual_front_video_test_executionscreen__primaryinfo_instruction1);
                break;
            // Both flash ids share the back-camera flash prompt.
            case 8005:
            case 8006:
                user_confirmation_message = mContext.getString(R.string.sdk__back_camera_flash_test_statusscreen_primaryinfo);
                break;
            // As the last label it needs no break. Unlisted ids yield an empty string.
            default:
                user_confirmation_message = "";

        }
        // Every path assigns the local before this point, so the result is never left unset.
        return user_confirmation_message;
    }
}
