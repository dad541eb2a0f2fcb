/*
 * Builds Android Intents that open the test activities, choosing the target activity from a
 * numeric test id or, in the three-argument overload, from a sub-test id. Many ids pick between
 * variants. The choice can rest on the mode that JsonUtil.isBOHMode reports, on whether the stored
 * MARKET_NAME preference or Build.MODEL / Build.MANUFACTURER appear in the LibConstants device
 * lists, or on the isCalledFromParentTest flag. Every intent built carries the same "extra_input"
 * extra, an Object[] of {testId, configJSONResult}, so the started activity receives its id and
 * raw config. The Context given at construction is the intent source and is used for every
 * preference and mode lookup.
 */
package com.pelritix.providers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelritix.common.LoggerSDK;
import com.pelritix.testlogic.ui.AutoBackVideoRecorderQuickCheckCamera2Activity;
import com.pelritix.testlogic.ui.AutoCameraOldCameraTestActivity;
import com.pelritix.testlogic.ui.AutoCameraTestActivity;
import com.pelritix.testlogic.ui.AutoFocusCameraXQuickCheckActivity;
import com.pelritix.testlogic.ui.AutoFrontBackCameraTestActivity;
import com.pelritix.testlogic.ui.AutoFrontBackVideoTestActivity;
import com.pelritix.testlogic.ui.AutoFrontCameraOldCameraTestActivity;
import com.pelritix.testlogic.ui.AutoFrontCameraTestActivity;
import com.pelritix.testlogic.ui.AutoFrontVideoRecorderQuickCheckCamera2Activity;
import com.pelritix.testlogic.ui.AutoMultiCameraTestActivity;
import com.pelritix.testlogic.ui.AutorotationTestActivity;
import com.pelritix.testlogic.ui.AutorotationTestActivityWarehouse;
import com.pelritix.testlogic.ui.BackDeviceActivity;
import com.pelritix.testlogic.ui.CameraXAutoFrontVideoActivity;
import com.pelritix.testlogic.ui.CameraXAutoVideoActivity;
import com.pelritix.testlogic.ui.CameraXFrontVideoQuickCheckActivity;
import com.pelritix.testlogic.ui.DragGestureTestActivity;
import com.pelritix.testlogic.ui.DragGestureTestMainScreenActivity;
import com.pelritix.testlogic.ui.FaceIdActivity;
import com.pelritix.testlogic.ui.FaceIdWarehouseAcitvity;
import com.pelritix.testlogic.ui.FrontVideoRecorderOldCameraAPIActivity;
import com.pelritix.testlogic.ui.IrisSensorActivity;
import com.pelritix.testlogic.ui.IrisSensorWarehouseActivity;
import com.pelritix.testlogic.ui.LCDColorMainScreenActivity;
import com.pelritix.testlogic.ui.LCDColorSDKActivity;
import com.pelritix.testlogic.ui.ManualFrontVideoCameraXActivity;
import com.pelritix.testlogic.ui.ManualFrontVideoOldCameraActivity;
import com.pelritix.testlogic.ui.ManualVideoCameraXActivity;
import com.pelritix.testlogic.ui.ManualVideoOldCameraActivity;
import com.pelritix.testlogic.ui.MultiTouchMainScreenActivity;
import com.pelritix.testlogic.ui.MultiTouchMainScreenActivityWarehouse;
import com.pelritix.testlogic.ui.MultiTouchSDKActivity;
import com.pelritix.testlogic.ui.MultiTouchSDKActivityWarehouse;
import com.pelritix.testlogic.ui.NFCTestActivityWarehouse;
import com.pelritix.testlogic.ui.NeutralFaceIDActivity;
import com.pelritix.testlogic.ui.NfcTestActivity;
import com.pelritix.testlogic.ui.PixelDamageMainScreenActivity;
import com.pelritix.testlogic.ui.PixelDamageSDKActivity;
import com.pelritix.testlogic.ui.SPenButtonClickSDKActivityBOH;
import com.pelritix.testlogic.ui.SPenButtonClickSDKActivityFOH;
import com.pelritix.testlogic.ui.SPenGridSDKActivity;
import com.pelritix.testlogic.ui.SPenHoverGridSDKActivity;
import com.pelritix.testlogic.ui.ScreenDamageTestActivity;
import com.pelritix.testlogic.ui.StressTestActivity;
import com.pelritix.testlogic.ui.TouchGridMainScreenActivity;
import com.pelritix.testlogic.ui.TouchGridSDKActivity;
import com.pelritix.testlogic.ui.TouchGridSpeakerMicTestActivity;
import com.pelritix.testlogic.ui.VideoRecorderOldCameraAPIActivity;
import com.pelritix.testlogic.ui.VolumeKeyAutoBackCamOldApiActivityBOH;
import com.pelritix.testlogic.ui.VolumeKeyAutoBackCamOldApiActivityFOH;
import com.pelritix.testlogic.ui.VolumeKeyAutoBackCameraTestActivityFOH;
import com.pelritix.testlogic.ui.VolumeKeyAutoBackCameraTestActivityWarehouse;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

public class ActivityIntentBuilder {


    /**
     * Prefixed to the market-name debug lines logged by getIntent, so those log entries can be
     * traced back to this builder.
     */
    public static final String TAG = "ActivityIntentBuilder";

    /**
     * Read only by the video cases 8007, 8008 and 2016. When true, those cases open the
     * quick-check recorder activities and skip the old-camera device lists entirely. The
     * one-argument constructor leaves it at Java's default of false.
     */
    public boolean isCalledFromParentTest;

    /**
     * Used as the launching Context of every Intent built here and passed to AppUtils and JsonUtil
     * to read preferences and mode, so it must be non-null before getIntent runs.
     */
    public Context mContext;

    /**
     * Leaves isCalledFromParentTest false, so the video cases always take the device-list path
     * rather than the quick-check activities.
     */
    public ActivityIntentBuilder(Context mContext)
    {
        this.mContext=mContext;
    }

    /**
     * Use this form when the caller needs the quick-check video activities for 8007, 8008 and
     * 2016. All other ids ignore the flag.
     */
    public ActivityIntentBuilder(Context mContext,boolean isCalledFromParentTest)
    {
        this.isCalledFromParentTest=isCalledFromParentTest;
        this.mContext=mContext;
    }

    // Maps a test id to the activity that runs it; unknown ids give null.
    public Intent getIntent(int testId,String configJSONResult)
    {

        // Stays null only when no case matches. Each case assigns it before calling putExtra, so a
        // matched case never dereferences null.
        Intent mIntent = null;

        // Every case group ends in its own return, so no group falls through into the next. Labels
        // stacked together share one body and are told apart, where needed, by comparing testId.
        switch (testId)
        {

            case 2001: {
                mIntent = new Intent(mContext, TouchGridSDKActivity.class);
                // Object[] resolves to putExtra(String, Serializable) because Java arrays are
                // Serializable, and Integer and String elements keep the array serializable.
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
            }
            return mIntent;
            case 2009: {
                mIntent = new Intent(mContext, TouchGridMainScreenActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
            }
            return mIntent;
            // Both ids open the same activity. That activity can tell them apart only through the
            // testId element of extra_input.
            case 2006:
            case 2007: {
                mIntent = new Intent(mContext, PixelDamageSDKActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
            }
            return mIntent;
            case 2020: {
                mIntent = new Intent(mContext, PixelDamageMainScreenActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
            }
            return mIntent;
            case 2003: {
                mIntent = new Intent(mContext, LCDColorSDKActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
            }
            return mIntent;
            case 2012: {
                mIntent = new Intent(mContext, LCDColorMainScreenActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
            }
            return mIntent;
            case 2004:

                // A new JsonUtil is made on each call, so the mode is read at the moment the
                // intent is built. A mode change between calls takes effect on the next call.
                if(new JsonUtil().isBOHMode(mContext)) {
                    mIntent = new Intent(mContext, MultiTouchSDKActivityWarehouse.class);
                }
                else
                {
                    mIntent = new Intent(mContext, MultiTouchSDKActivity.class);
                }

                mIntent.putExtra("extra_input", new Object[]{testId, configJSONResult});
                return mIntent;
            case 2010:

                if(new JsonUtil().isBOHMode(mContext)) {
                    mIntent = new Intent(mContext, MultiTouchMainScreenActivityWarehouse.class);
                }
                else {
                    mIntent = new Intent(mContext, MultiTouchMainScreenActivity.class);
                }
                mIntent.putExtra("extra_input", new Object[]{testId, configJSONResult});
            return mIntent;
            case 2013: {
                mIntent = new Intent(mContext, BackDeviceActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                return mIntent;
            }
            case 2008: {
                mIntent = new Intent(mContext, SPenGridSDKActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                return mIntent;
            }

            // 8003 takes the else branch below. 8004 and 2015 take the first branch. Both branches
            // apply the same two-step device check.
            case 8004:
            case 2015:
            case 8003:
                // 8003 is the back camera, the other ids the front camera
                if(testId != 8003)
                {
                    // Falls back to "NA" when the preference is absent. The market name is trimmed
                    // before lookup but Build.MODEL is not. For example, a stored " X1 " matches a
                    // list entry "X1", while a model with trailing spaces would not match.
                    String marketName = new AppUtils(mContext).getPrefString("MARKET_NAME","NA");
                    LoggerSDK.getInstance().debugIssue(TAG+" getIntent marketName"+marketName);
                    // The market-name list is checked first and the model list second. A match on
                    // either one picks the old camera API activity; only a miss on both picks the
                    // newer activity.
                    if(LibConstants.list_of_old_camera_api_supported_devices_with_market_name.contains(marketName.trim()))
                    {
                        mIntent=new Intent(mContext, AutoFrontCameraOldCameraTestActivity.class);
                    }
                    else if(LibConstants.list_of_old_camera_api_supported_devices_with_models.contains(Build.MODEL))
                    {
                        mIntent = new Intent(mContext, AutoFrontCameraOldCameraTestActivity.class);
                    }
                    else
                    {
                        mIntent = new Intent(mContext, AutoFrontCameraTestActivity.class);
                    }

                }
                else {
                    String marketName = new AppUtils(mContext).getPrefString("MARKET_NAME","NA");
                    LoggerSDK.getInstance().debugIssue(TAG + " getIntent marketName" + marketName);
                    if (LibConstants.list_of_old_camera_api_supported_devices_with_market_name.contains(marketName.trim())) {
                        mIntent = new Intent(mContext, AutoCameraOldCameraTestActivity.class);
                    } else if (LibConstants.list_of_old_camera_api_supported_devices_with_models.contains(Build.MODEL)) {
                        mIntent = new Intent(mContext, AutoCameraOldCameraTestActivity.class);
                    } else {

                        mIntent = new Intent(mContext, AutoCameraTestActivity.class);
                    }
                }
                // Runs for whichever of the three ids arrived, so the activity still receives the
                // exact testId.
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                return mIntent;
            case 8022:
                mIntent = new Intent(mContext, AutoMultiCameraTestActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                return mIntent;
            case 8018:
                mIntent = new Intent(mContext, AutoFrontBackCameraTestActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                return mIntent;
            case 8019:
                mIntent = new Intent(mContext, AutoFrontBackVideoTestActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                return mIntent;
            case 8007:
            case 8008:
            case 2016:
                // 8007 is the back video, the other ids the front video
                if(8007==testId)
                {
                    // In the parent-test path only AutoBackVideoRecorderQuickCheckCamera2Activity
                    // is used. No preference or device list is read here.
                    if(isCalledFromParentTest) {
                            mIntent = new Intent(mContext, AutoBackVideoRecorderQuickCheckCamera2Activity.class);

                    }
                    else {
                        // Same market-name-then-model check as the camera case. For example, a
                        // model found in the model list but a market name left at "NA" still
                        // selects VideoRecorderOldCameraAPIActivity.
                        String marketName = new AppUtils(mContext).getPrefString("MARKET_NAME","NA");
                        LoggerSDK.getInstance().debugIssue(TAG + " getIntent marketName" + marketName);
                        if (LibConstants.list_of_old_camera_api_supported_devices_with_market_name.contains(marketName.trim())) {
                            mIntent = new Intent(mContext, VideoRecorderOldCameraAPIActivity.class);
                        } else if (LibConstants.list_of_old_camera_api_supported_devices_with_models.contains(Build.MODEL)) {
                            mIntent = new Intent(mContext, VideoRecorderOldCameraAPIActivity.class);
                        } else {
                            mIntent = new Intent(mContext, CameraXAutoVideoActivity.class);

                        }
                    }
                }
                else
                {

                    if(isCalledFromParentTest)
                    {
                        // Exact, case-sensitive comparison against the full model string. Any
                        // other model, including a differently cased one, gets the Camera2
                        // quick-check activity.
                        if(Build.MODEL.equals("Evolve BBG100-1"))
                        {
                            mIntent = new Intent(mContext,CameraXFrontVideoQuickCheckActivity.class);
                        }
                        else
                        {
                            mIntent = new Intent(mContext, AutoFrontVideoRecorderQuickCheckCamera2Activity.class);
                        }
                    }
                    else
                    {
                        String marketName = new AppUtils(mContext).getPrefString("MARKET_NAME","NA");
                        LoggerSDK.getInstance().debugIssue(TAG + " getIntent marketName" + marketName);
                        if (LibConstants.list_of_old_camera_api_supported_devices_with_market_name.contains(marketName.trim())) {
                            mIntent = new Intent(mContext, FrontVideoRecorderOldCameraAPIActivity.class);
                        } else if (LibConstants.list_of_old_camera_api_supported_devices_with_models.contains(Build.MODEL)) {
                            mIntent = new Intent(mContext, FrontVideoRecorderOldCameraAPIActivity.class);
                        } else {
                            mIntent = new Intent(mContext, CameraXAutoFrontVideoActivity.class);
                        }
                    }
                }

                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                return mIntent;

            case 8013:
            case 8014:
            case 2017:
                // 8013 is the manual back video, the other ids the manual front video
                String marketName = new AppUtils(mContext).getPrefString("MARKET_NAME","NA");
                LoggerSDK.getInstance().debugIssue( TAG + " getIntent marketName" + marketName);
                if (LibConstants.list_of_old_camera_api_supported_devices_with_market_name.contains(marketName.trim()))
                {
                    // The ternary is the only back/front split in this case: 8013 gets the
                    // back-camera class, and 8014 and 2017 get the front-camera class of the same
                    // API family.
                    mIntent = new Intent(mContext, 8013==testId?ManualVideoOldCameraActivity.class:ManualFrontVideoOldCameraActivity.class);
                }
                else if(LibConstants.list_of_old_camera_api_supported_devices_with_models.contains(Build.MODEL))
                {
                    mIntent = new Intent(mContext,8013==testId? ManualVideoOldCameraActivity.class:ManualFrontVideoOldCameraActivity.class);

                }
                else {
                    // Reached only when neither the market name nor the model is listed. It is the
                    // default for most devices.
                    mIntent = new Intent(mContext, 8013==testId?ManualVideoCameraXActivity.class:ManualFrontVideoCameraXActivity.class);
                }
                mIntent.putExtra("extra_input", new Object[]{testId, configJSONResult});
                return mIntent;
            case 2005: {
                mIntent = new Intent(mContext, DragGestureTestActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
            }
            return mIntent;
            case 2021: {
                mIntent = new Intent(mContext, DragGestureTestMainScreenActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
            }
            return mIntent;
            case 1007:

                // The NFC, face, iris and autorotation cases below all follow one pattern: BOH
                // mode opens the warehouse class and any other mode opens the plain one, with the
                // same extra in both.
                if(new JsonUtil().isBOHMode(mContext))
                {
                    mIntent = new Intent(mContext, NFCTestActivityWarehouse.class);
                }
                else
                {mIntent = new Intent(mContext, NfcTestActivity.class);}

                mIntent.putExtra("extra_input", new Object[]{testId, configJSONResult});
                return mIntent;
            case 9001:
                mIntent = new Intent(mContext, StressTestActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                return mIntent;
            case 3009:

                if(new JsonUtil().isBOHMode(mContext))
                {
                    mIntent = new Intent(mContext, FaceIdWarehouseAcitvity.class);
                }
                else
                {mIntent = new Intent(mContext, FaceIdActivity.class);}

                mIntent.putExtra("extra_input", new Object[]{testId, configJSONResult});
                return mIntent;
            case 3015:

                if(new JsonUtil().isBOHMode(mContext))
                {
                    mIntent = new Intent(mContext, IrisSensorWarehouseActivity.class);
                }
                else
                {mIntent = new Intent(mContext, IrisSensorActivity.class);}

                mIntent.putExtra("extra_input", new Object[]{testId, configJSONResult});
                return mIntent;
            case 3019:

                new JsonUtil();
                // No mode or device branching applies here. 3019 always opens
                // NeutralFaceIDActivity.
                mIntent = new Intent(mContext, NeutralFaceIDActivity.class);
                mIntent.putExtra("extra_input", new Object[]{testId, configJSONResult});
                return mIntent;

            case 4012:

                if(new JsonUtil().isBOHMode(mContext))
                {
                    mIntent = new Intent(mContext, AutorotationTestActivityWarehouse.class);
                }
                else
                {
                    mIntent = new Intent(mContext, AutorotationTestActivity.class);
                }

                mIntent.putExtra("extra_input", new Object[]{testId, configJSONResult});
                return mIntent;

            case 8012:
                mIntent = new Intent(mContext, AutoFocusCameraXQuickCheckActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                return mIntent;

            // Both ids share ScreenDamageTestActivity, and the testId in the extra tells them
            // apart.
            case 2011:
            case 2002: {

                mIntent = new Intent(mContext, ScreenDamageTestActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                return mIntent;
            }
            case 20001: {
                mIntent = new Intent(mContext, TouchGridSpeakerMicTestActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                return mIntent;
            }

            case 20002:
            {
                // The market name is read before the mode check but used only in the BOH branch.
                JsonUtil util = new JsonUtil();
                String prefMarketName = new AppUtils(mContext).getPrefString("MARKET_NAME","NA");
                if (util.isBOHMode(mContext))
                {
                    // The BOH path checks the market name, or the lower-cased Build.MANUFACTURER
                    // against the make list. The other path checks only Build.MODEL against the
                    // model list. Example: outside BOH mode, a device whose make is listed but
                    // whose model is not still gets VolumeKeyAutoBackCameraTestActivityFOH.
                    if ((LibConstants.list_of_old_camera_api_supported_devices_with_market_name.contains(prefMarketName.trim()) || (LibConstants.list_of_old_camera_api_supported_devices_with_make.contains(Build.MANUFACTURER.toLowerCase()))))
                    {
                        mIntent = new Intent(mContext, VolumeKeyAutoBackCamOldApiActivityBOH.class);
                    }
                    else
                    {
                        mIntent = new Intent(mContext, VolumeKeyAutoBackCameraTestActivityWarehouse.class);
                    }
                }
                else
                {
                    if (LibConstants.list_of_old_camera_api_supported_devices_with_models.contains(Build.MODEL))
                    {
                        mIntent = new Intent(mContext, VolumeKeyAutoBackCamOldApiActivityFOH.class);
                    }
                    else
                    {
                        mIntent = new Intent(mContext, VolumeKeyAutoBackCameraTestActivityFOH.class);
                    }
                }

                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
            }
                // Still part of case 20002 even though it sits after the closing brace. Without
                // it, control would leave the switch and return null.
                return mIntent;

        }


        // Reached for any id no case lists, such as 0 or a negative id. Callers must null-check
        // before starting an activity.
        return null;
    }

    /**
     * Chooses the activity from sub_testid alone. testId is not consulted and only travels in
     * extra_input, so a caller can pair any parent id with these sub-tests.
     */
    public Intent getIntent(int testId, String configJSONResult, int sub_testid) {
        Intent mIntent = null;

        // Each case breaks to the shared return below. An unknown sub_testid leaves mIntent null,
        // and null is returned, as in the two-argument form.
        switch(sub_testid)
        {
            case 2061:
                //SPen Grid Test
                mIntent = new Intent(mContext, SPenGridSDKActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                break;
            case 2062:
                //SPen Hover Grid Test
                mIntent = new Intent(mContext, SPenHoverGridSDKActivity.class);
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                break;
            case 2063:
                //SPen Button Click Test
                if(new JsonUtil().isBOHMode(mContext)) {
                    mIntent = new Intent(mContext, SPenButtonClickSDKActivityBOH.class);
                }else {
                    mIntent = new Intent(mContext, SPenButtonClickSDKActivityFOH.class);
                }
                mIntent.putExtra("extra_input",new Object[]{testId,configJSONResult});
                break;
        }
        // Single exit for every sub-test path, so any extra added to all sub-test intents belongs
        // inside each case, before the break.
        return mIntent;
    }
}
