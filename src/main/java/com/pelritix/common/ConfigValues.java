/*
 * Moves the app's color theme and contrast settings from the JSON configuration into shared
 * preferences, and rebuilds a holder object from those preferences. setColorSharedPrefFromJSON
 * reads each value through JsonUtil and writes it under a fixed key via AppUtils.
 * fromSharedPreferences later reads a subset of those keys back into a new ConfigValues, so it
 * must run after the save for configured values to appear. The key strings used by the two methods
 * must match exactly. The instance fields are plain public state with matching accessors, and
 * isValidColor is a standalone check for color strings.
 */
package com.pelritix.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import com.pelritix.R;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

public class ConfigValues {

    /**
     * Preference keys shared by the save and load paths; changing one on only one side makes the
     * load silently use its default instead.
     */
    public static final String KEY_PRIMARY_COLOR = "primary_color";
    public static final String KEY_SECONDARY_COLOR = "secondary_color";
    public static final String KEY_TERTIARY_COLOR = "tertiary_color";
    public static final String KEY_TOUCH_GRID_COLOR = "sdk_touch_grid_color";
    public static final String KEY_MULTI_TOUCH_COLOR = "sdk_multitouch_color";
    public static final String KEY_CHECK_CONTRAST = "check_contrast";


    /**
     * Colors are packed ARGB ints as returned by Android color APIs; fromSharedPreferences treats
     * 0 as "not stored" for the three main colors.
     */
    public int primaryColor;
    public int secondaryColor;
    public int tertiaryColor;
    public int textColor;
    public boolean checkContrast;
    public int  touchGridColor;
    public int multiTouchColor;
    /**
     * Minimum contrast ratio held as a double, although it passes through preferences as a float.
     */
    public double acceptableRation ;
    public int sdkDisabledButtonTextColor;
    public int  sdkFilledButtonTextColor;
    public int  sdkTestTitleColor;
    /**
     * This field has no accessor pair; fromSharedPreferences assigns it directly.
     */
    public int  sdkTestInfoColor;
    public int  sdkTextButtonColor;
    public int  sdkActionBarTextColor;

    public void setPrimaryColor( int color )
    {
        primaryColor = color ;
    }
    public int getPrimaryColor(  )
    {
        return primaryColor ;
    }
    public void setSecondaryColor( int color )
    {
        secondaryColor = color ;
    }
    public int getSecondaryColor( )
    {
        return secondaryColor ;
    }
    public void setTertiaryColor( int color )
    {
        tertiaryColor = color ;
    }
    public int getTertiaryColor(  )
    {
        return tertiaryColor ;
    }

    public int getTextColor( ){
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    public void setTouchGridColor(int touchGridColor) {
        this.touchGridColor = touchGridColor;
    }
    public int getTouchGridColor(  ){
        return touchGridColor;
    }

    public void setMultiTouchColor(int color) {
        multiTouchColor = color;
    }
    public int getMultiTouchColor(  ){
        return multiTouchColor;
    }

    public int getDisabledButtonTextColor( ){
        return sdkDisabledButtonTextColor;
    }

    public void setDisabledButtonTextColor(int color) {
        sdkDisabledButtonTextColor = color;
    }
    public int getFilledButtonTextColor( ){
        return sdkFilledButtonTextColor;
    }

    public void setFilledButtonTextColor(int color) {
        sdkFilledButtonTextColor = color;
    }
    public int getSdkTestTitleColor( ){
        return sdkTestTitleColor;
    }

    public void setSdkTestTitleColor(int color) {
        sdkTestTitleColor = color;
    }

    public int getSdkTextButtonColor( ){
        return sdkTextButtonColor;
    }

    public void setSdkTextButtonColor(int color) {
        sdkTextButtonColor = color;
    }

    public int getSdkActionBarTextColor( ){
        return sdkActionBarTextColor;
    }

    public void setSdkActionBarTextColor(int color) {
        sdkActionBarTextColor = color;
    }


    public void setIsCheckContrast(boolean isCheckContrast) {
        checkContrast = isCheckContrast;
    }

    public boolean getIsCheckContrast() {
        return checkContrast;
    }

    public void setAcceptableContrastRatio(double mAcceptableRatio) {
        acceptableRation = mAcceptableRatio;
    }

    public double getAcceptableContrastRatio() {
        return acceptableRation;
    }

    /**
     * Reads every configured color and flag from the JSON configuration and persists each under
     * its own preference key. All JsonUtil reads before the first save complete first, so a read
     * that throws stops the method before any color key is written.
     */
    public void setColorSharedPrefFromJSON( Context context )
    {
        // These locals share names with fields, so every assignment below touches only locals and
        // this method leaves the instance unchanged.
        int primaryColor ;
        int secondaryColor;
        int tertiaryColor ;

        int redInbound;
        int inboundTextColor;
        int instructionTextColor;
        int loadingColor;
        int transparent;
        int touchGridColor;
        int multiTouchColor;
        int touchColor;
        int touchSpeakerMicrophoneColor;
        int touchGride;
        int recordingWaveformColor;
        int HeadsetMicRecordingWaveformColor;
        int disabledButtonTextColor;
        int filledButtonTextColor;
        int textColor;
        int videoTimerColor;
        int sdkTestTitleColor;
        int sdkTestInfoColor;
        int sdkTextButtonColor;
        int sdkActionBarTextColor;
        int thankyouScreenTextViewColor ;
        int screenDamageScanInstructionTextColor;
        int screenDamageHoldSteadyBackgroundColor;
        int screenDamageScanInstructionBackgroundColor;
        int performanceFailColor;
        int screenDamageScanBoxCornerColor;
        int screenDamageScanBoxCornerPassColor;
        int backButtonColor;

        boolean checkContrast;
        double acceptableRatio;
        boolean isColorConfigurable;
        // A new JsonUtil is created on each call and every value is fetched through it with the
        // same context.
        JsonUtil util = new JsonUtil();

        primaryColor = util.getPrimaryColor( context );
        secondaryColor = util.getSecondaryColor( context );
        tertiaryColor  = util.getTertiaryColor( context );
        redInbound  = util.getCardRedColor( context );
        inboundTextColor  = util.getInboundActionTextColor( context );
        instructionTextColor = util.getScreenCrackInstructionColor( context );
        loadingColor = util.getMirrorProgressBackgroundColor( context );
        transparent = util.getTransparentColor( context );
        touchGridColor = util.getTouchGridColor( context );
        multiTouchColor = util.getMultiTouchColor( context );
        touchColor =  util.getTouchPenColor( context );
        touchSpeakerMicrophoneColor = util.getTouchSpeakerMicrophonePenColor( context );
        touchGride = util.getTouchGridCornerColor( context );
        recordingWaveformColor = util.getRecordingWaveformColor( context );
        HeadsetMicRecordingWaveformColor = util.getHeadsetMicRecordingWaveformColor( context );
        disabledButtonTextColor = util.getDisabledButtonTextColor( context );
        filledButtonTextColor = util.getFilledButtonTextColor( context );
        textColor = util.getGenericTextColor( context );
        videoTimerColor = util.getVideoTimerBackgroundColor( context );
        sdkTestTitleColor = util.getTestTitleColor( context );
        sdkTestInfoColor = util.getTestInfoColor( context );
        sdkTextButtonColor = util.getTextButtonColor( context );
        sdkActionBarTextColor = util.getActionBarTextColor( context );
        thankyouScreenTextViewColor = util.getScreenDamageThankYouTextColor( context );
        screenDamageScanInstructionTextColor = util.getScreenDamageScanInstructionTextColor( context );
        screenDamageHoldSteadyBackgroundColor = util.getScreenDamageHoldSteadyBackgroundColor( context );
        screenDamageScanInstructionBackgroundColor = util.getScreenDamageScanInstructionBackgroundColor( context );
        performanceFailColor = util.getPerformanceFailColor( context );
        screenDamageScanBoxCornerColor = util.getScreenDamageScanBoxCornerColor(context);
        screenDamageScanBoxCornerPassColor = util.getScreenDamageScanBoxCornerPassColor(context);
        backButtonColor = util.getBackButtonColor(context);

        checkContrast = util.isContrast( context );
        isColorConfigurable = util.isColorConfigurable( context );
        acceptableRatio = util.getAcceptableContrastRatio(context);

        Log.e( "DSDK-6135" , "setColorSharedPrefFromJSON isColorConfigurable " +  isColorConfigurable  );
        Log.e( "DSDK-6135" , "setColorSharedPrefFromJSON acceptableContrastRatio " +  acceptableRatio  );

        AppUtils appUtils = new AppUtils( context );

        // The three main colors use the shared key constants so fromSharedPreferences finds them;
        // the literal keys below must match its reads character for character, e.g.
        // sdk_generic_text_color.
        appUtils.savePrefInt( KEY_PRIMARY_COLOR ,  primaryColor );
        appUtils.savePrefInt( KEY_SECONDARY_COLOR ,  secondaryColor );
        appUtils.savePrefInt( KEY_TERTIARY_COLOR ,  tertiaryColor );

        // Several of these keys, such as color_red_card and the screen damage colors, are not read
        // back by fromSharedPreferences in this class.
        appUtils.savePrefInt( "color_red_card" ,  redInbound );
        appUtils.savePrefInt( "inboundactiontext" ,  inboundTextColor );
        appUtils.savePrefInt( "sdk_screen_damage_instruction_color" ,  instructionTextColor );
        appUtils.savePrefInt( "sdk_mirror_progress_background_color" ,  loadingColor );
        appUtils.savePrefInt( "transparent" ,  transparent );
        appUtils.savePrefInt( KEY_TOUCH_GRID_COLOR ,  touchGridColor );
        appUtils.savePrefInt( KEY_MULTI_TOUCH_COLOR ,  multiTouchColor );
        appUtils.savePrefInt( "sdk_touch_pen_color" ,  touchColor );
        appUtils.savePrefInt( "sdk_touch_speaker_microphone_pen_color" ,  touchSpeakerMicrophoneColor );
        appUtils.savePrefInt( "sdk_touch_grid_corner_color" ,  touchGride );
        appUtils.savePrefInt( "sdk__recording_waveform_color" ,  recordingWaveformColor );
        appUtils.savePrefInt( "sdk__headset_mic_recording_waveform_color" ,  HeadsetMicRecordingWaveformColor );
        appUtils.savePrefInt( "sdk_disabled_button_text_color" ,  disabledButtonTextColor );
        appUtils.savePrefInt( "sdk_filled_button_text_color" ,  filledButtonTextColor );
        appUtils.savePrefInt( "sdk_generic_text_color" ,  textColor );
        appUtils.savePrefInt( "sdk_video_timer_background_color" ,  videoTimerColor );
        appUtils.savePrefInt( "sdk_test_title_color" ,  sdkTestTitleColor );
        appUtils.savePrefInt( "sdk_test_info_color" ,  sdkTestInfoColor );
        appUtils.savePrefInt( "sdk_text_button_color" ,  sdkTextButtonColor );
        appUtils.savePrefInt( "sdk_action_bar_text_color" ,  sdkActionBarTextColor );
        appUtils.savePrefInt( "sdk_screen_damage_thank_you_text_color" ,  thankyouScreenTextViewColor );
        appUtils.savePrefInt( "sdk_screen_damage_scan_instruction_text_color" ,  screenDamageScanInstructionTextColor );
        appUtils.savePrefInt( "sdk_screen_damage_hold_steady_background_color" ,  screenDamageHoldSteadyBackgroundColor );
        appUtils.savePrefInt( "sdk_screen_damage_scan_instruction_background_color" ,  screenDamageScanInstructionBackgroundColor );
        appUtils.savePrefInt( "sdk_performance_fail_color" ,  performanceFailColor );
        appUtils.savePrefInt( "sdk_screen_damage_scan_box_corner_color" ,  screenDamageScanBoxCornerColor );
        appUtils.savePrefInt( "sdk_screen_damage_scan_box_corner_pass_color" ,  screenDamageScanBoxCornerPassColor );
        appUtils.savePrefInt( "sdk_back_button_color",  backButtonColor );

        // Saved under the literal key contrast, the same key fromSharedPreferences reads with a
        // default of false.
        appUtils.savePrefBoolean( "contrast" ,  checkContrast );

        // Queried after all colors are saved; its only effect is on the isColorConfigurable flag
        // written next.
        int executionMode = util.getExecutionMode( context );

        // Color configuration is only honoured in execution mode 0
        if(executionMode == 0) {
            appUtils.savePrefBoolean("isColorConfigurable", isColorConfigurable);
        }else{
            // Any nonzero mode, e.g. 1, stores false even when the JSON sets isColorConfigurable
            // to true, overwriting any earlier stored value.
            appUtils.savePrefBoolean( "isColorConfigurable",  false );
        }

        // Narrowed to float for storage; a ratio such as 4.5 survives exactly, while values with
        // no exact float form lose some precision.
        appUtils.savePrefFloat( "acceptableContrastRatio" ,  (float)acceptableRatio );
        Log.e( "DSDK-6135" , "setColorSharedPrefFromJSON saved the value " );
    }

    /**
     * Returns true when Color.parseColor accepts the string, for example #RRGGBB, #AARRGGBB or a
     * supported color name. Any exception it throws is caught and reported as false, so callers
     * never see one.
     */
    public static boolean isValidColor(String colorStr) {
        try {
            Color.parseColor(colorStr);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Builds a ConfigValues from stored preferences. Each missing int key yields 0 and a missing
     * ratio yields LibConstants.acceptableContrastRatio, so calling this before any save returns
     * zeros plus resource colors.
     */
    public static ConfigValues fromSharedPreferences(Context context) {

        int primaryColor , secondaryColor , tertiaryColor;

        AppUtils appUtils = new AppUtils( context );

        primaryColor = appUtils.getPrefInt( KEY_PRIMARY_COLOR, 0 );
        secondaryColor = appUtils.getPrefInt( KEY_SECONDARY_COLOR, 0 );
        tertiaryColor = appUtils.getPrefInt( KEY_TERTIARY_COLOR, 0 );
        int textColor = appUtils.getPrefInt( "sdk_generic_text_color", 0 );
        int touchGridColor = appUtils.getPrefInt( KEY_TOUCH_GRID_COLOR, 0 );
        int disabledButtonTextColor = appUtils.getPrefInt( "sdk_disabled_button_text_color", 0 );
        int filledButtonTextColor = appUtils.getPrefInt( "sdk_filled_button_text_color", 0 );
        int sdkTestTitleColor = appUtils.getPrefInt( "sdk_test_title_color", 0 );
        int sdkTestInfoColor = appUtils.getPrefInt( "sdk_test_info_color", 0 );
        int actionBarTextColor = appUtils.getPrefInt( "sdk_action_bar_text_color", 0 );
        int textButtonColor = appUtils.getPrefInt( "sdk_text_button_color", 0 );
        int multiTouchColor = appUtils.getPrefInt( KEY_MULTI_TOUCH_COLOR, 0 );
        boolean checkContrast = appUtils.getPrefBoolean( "contrast", false );
        // The default applies only when no ratio has been stored, e.g. before
        // setColorSharedPrefFromJSON has ever run.
        float acceptableRatio =
                appUtils.getPrefFloat("acceptableContrastRatio",
                        (float) LibConstants.acceptableContrastRatio);


        ConfigValues configValues = new ConfigValues();

        // Fall back to the resource colors when any of the main colors is missing
        if (primaryColor == 0 || secondaryColor == 0 || tertiaryColor == 0) {
            Resources resources = context.getResources();

            // If a lookup throws partway, colors already reassigned keep their resource values and
            // the rest keep their stored values, possibly 0; the exception is only logged, not
            // rethrown.
            try {
                primaryColor = resources.getColor(R.color.primary_color);
                secondaryColor = resources.getColor(R.color.secondary_color);
                tertiaryColor = resources.getColor(R.color.tertiary_color);
            } catch (Resources.NotFoundException e) {
                Log.e("ConfigValues", "Colors not found in XML file.");
            }
        }

        configValues.setPrimaryColor( primaryColor );
        configValues.setSecondaryColor( secondaryColor );
        configValues.setTertiaryColor( tertiaryColor );
        configValues.setTextColor( textColor );
        configValues.setDisabledButtonTextColor( disabledButtonTextColor );
        configValues.setFilledButtonTextColor( filledButtonTextColor );
        configValues.setSdkTestTitleColor( sdkTestTitleColor );
        configValues.setSdkTextButtonColor( textButtonColor );
        configValues.setSdkActionBarTextColor( actionBarTextColor );
        configValues.setTouchGridColor( touchGridColor );
        configValues.setMultiTouchColor( multiTouchColor );
        // Assigned directly because the class has no setter for this field.
        configValues.sdkTestInfoColor = sdkTestInfoColor;
        configValues.setIsCheckContrast( checkContrast );
        // The stored float is widened back to double here, so the value keeps any precision lost
        // when it was saved.
        configValues.setAcceptableContrastRatio( acceptableRatio );

        return configValues;
    }

}
