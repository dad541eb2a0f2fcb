/*
 * Reads a stored colour configuration into static fields and uses it to recolour an activity's
 * views at runtime. It covers buttons, text, inputs, tabs, spinners, check marks, progress bars,
 * icons, dialog buttons, the toolbar and the status bar. Constructing an instance runs init, which
 * copies the ConfigValues colours into the statics and derives text colours from contrast ratios
 * against white, so every instance and every styling call share one static state. detectViews is
 * the main entry point: it reloads the configuration, collects every view attached to the
 * activity's window depth-first, and sends each view to a detect method by its type. Most entry
 * points return at once unless the isColorConfigurable preference is true, and contrast decisions
 * compare calculateContrastRatio results with acceptableContrastRatio.
 */
package com.pelritix.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelritix.R;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Extends View so it can be built from code or inflated from a layout; its only instance field is
 * mContext, and all colours live in static fields.
 */
public class SDKColorConfig extends View {

    public static final String TAG = "SDKColorCofig";


    /**
     * Tag values that the detect methods compare with getTag(); a view carrying one of them gets
     * the tag-specific colouring instead of the default.
     */
    public static final String SDK_BUTTON_TAG_MULTI_CHOICE_BUTTON = "multichoicebutton";
    public static final String SDK_BUTTON_TAG_YES_NO_BUTTON = "yesnobutton";
    public static final String SDK_TEXT_TAG_BUTTON_TEXT = "textbutton";
    public static final String SDK_TEXT_TAG_APP_BAR_TEXT = "appbartext";
    public static final String SDK_TEXT_TAG_TEST_TITLE_TEXT = "titletext";
    /**
     * Shared by every instance; init replaces it with the stored values whenever a non-null
     * Context is given, and updateContrast and calculateContrastRatio read it directly, so it must
     * be non-null before they run.
     */
    public static ConfigValues configValues = new ConfigValues();
    /**
     * Colours copied from configValues by init; because they are static, the latest construction
     * wins for all callers.
     */
    public static int primaryColor;
    public static int secondaryColor;
    public static int tertiaryColor;
    public static int genericTextColor;
    public static int disabledButtonTextColor;
    public static int filledButtonTextColor;
    public static int testTitleColor;
    public static int actionBarTextColor;
    public static int textButtonColor;
    public static int touchGridColor;
    public static boolean checkContrast=true;

    /**
     * Derived text colours: updateContrast sets all three, and later calls in detectButton,
     * detectText and applyColorToAlertButtons overwrite inverseTextColor and textColor;
     * toolbarButton stays 0 until updateContrast gets past its guards.
     */
    public static int inverseTextColor;
    public static int textColor;
    public static int toolbarButton;
    /**
     * Read from resources in init rather than from configValues, so disabled buttons use the light
     * grey whatever the configuration.
     */
    public static int disabledBackgroundColor;

    /**
     * Working background passed from detectButton to applyCustomStyle: detectButton stores a fill
     * here, applyCustomStyle turns it into a rounded GradientDrawable and stores that back, and
     * detectButton then sets it on the button. Being static, it is shared by all buttons and
     * instances.
     */
    public static Drawable backgroundDrawable;
    /**
     * Contrast of primaryColor against white, set by init; 0 means it has not been computed yet,
     * which detectButton checks for.
     */
    public static double buttonContrastRatio;
    /**
     * Threshold for the contrast comparisons; 2 until init loads the configured value. A ratio
     * exactly equal to it passes the >= checks and also fails the <= checks, so in updateContrast
     * both branches can apply.
     */
    public static double acceptableContrastRatio = 2;

    /**
     * Picks the dark fallback in most low-contrast branches: sdk_generic_text_grey when true,
     * plain black when false.
     */
    public static  boolean isBlancco=true;

    public Context mContext;

    /**
     * Every constructor calls init, so creating an instance reloads the stored configuration into
     * the shared statics.
     */
    public SDKColorConfig(Context context) {
        super(context);
        init(context);
    }

    public SDKColorConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SDKColorConfig(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Loads ConfigValues from shared preferences when a Context is given, copies its colours into
     * the statics, then derives the contrast-based text colours. The order matters:
     * buttonContrastRatio and acceptableContrastRatio must be set, and secondaryColor copied,
     * before updateContrast reads them. With a null context, the existing static configValues is
     * used as it is; if configValues is null, nothing is copied and the statics keep their
     * previous values.
     */
    public final void init(Context context) {
        this.mContext = context;
        if (this.mContext != null) {
            configValues = ConfigValues.fromSharedPreferences(context);
        }
        if(configValues!=null){
            primaryColor = configValues.getPrimaryColor();
            Log.e("DSDK-6135", "primary color in sdkColor Config " +primaryColor);
            secondaryColor = configValues.getSecondaryColor();
            tertiaryColor = configValues.getTertiaryColor();
            genericTextColor = configValues.getTextColor();
            disabledButtonTextColor = configValues.getDisabledButtonTextColor();
            filledButtonTextColor = configValues.getFilledButtonTextColor();
            testTitleColor = configValues.getSdkTestTitleColor();
            actionBarTextColor = configValues.getSdkActionBarTextColor();
            textButtonColor = configValues.getSdkTextButtonColor();
            touchGridColor=configValues.getTouchGridColor();
            checkContrast=configValues.getIsCheckContrast();
            disabledBackgroundColor = mContext.getResources().getColor(R.color.sdk_generic_light_grey);


            // Default fill for button styling until detectButton replaces it.
            backgroundDrawable = new ColorDrawable(primaryColor);
            buttonContrastRatio = calculateContrastRatio(primaryColor, Color.WHITE);
            acceptableContrastRatio = configValues.acceptableRation;
            Log.e("DSDK-6135", "init buttonContrastRation " +buttonContrastRatio);

            updateContrast(mContext.getResources(), primaryColor, mContext);
        }
    }

    /**
     * Reads the isColorConfigurable preference through AppUtils and gives false when it is unset;
     * most styling methods return at once on false, leaving the theme's colours in place. A
     * missing resource during the read is logged and also gives false.
     */
    public boolean isCustomisable(Context context) {
        boolean isColorConfigurable = false;
        try {
            isColorConfigurable = new AppUtils(context).getPrefBoolean("isColorConfigurable", false);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        Log.e("DSDK-6135", "SDKColorConfig isColorConfigurable " +isColorConfigurable);
        return  isColorConfigurable;
    }
    /**
     * Reads the contrast preference the same way; when true, detectButton and detectText pick text
     * colours from the contrast ratio instead of the configured disabled and text-button colours.
     */
    public boolean isContrastApplicable(Context context) {
        boolean contrastApplicable = false;
        try {
            contrastApplicable = new AppUtils(context).getPrefBoolean("contrast", false);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        Log.e("DSDK-6135", "SDKColorConfig isContrastApplicable " +contrastApplicable);


        return  contrastApplicable;
    }
    /**
     * Derives inverseTextColor, textColor and toolbarButton from buttonContrastRatio and
     * secondaryColor, so both must be set first. Does nothing, and keeps the previous values,
     * unless customisation and contrast checking are both on.
     */
    public void updateContrast(Resources resources, int primaryColour, Context context) {
        try {
            if (!isCustomisable(context)||!configValues.getIsCheckContrast())  {
                return;
            }

            // inverseTextColor is the primary colour when it contrasts enough with white (grey
            // instead when isBlancco is false); otherwise it is black.
            int textOnPrimary = primaryColour;
            if (buttonContrastRatio >= acceptableContrastRatio) {
                if (!isBlancco) {
                    textOnPrimary = resources.getColor(R.color.sdk_generic_text_grey);
                }
            } else {
                textOnPrimary = Color.BLACK;
            }
            inverseTextColor = textOnPrimary;

            // textColor follows inverseTextColor unless the ratio is at or below the threshold.
            // For example, a ratio of exactly 2.0 against a threshold of 2.0 keeps the primary
            // colour for inverseTextColor but still switches textColor to grey or white.
            int textOnTextColor = textOnPrimary;
            if (buttonContrastRatio <= acceptableContrastRatio) {
                if (isBlancco) {
                    textOnTextColor = resources.getColor(R.color.sdk_generic_text_grey);
                } else {
                    textOnTextColor = Color.WHITE;
                }
            }
            textColor = textOnTextColor;

            // Toolbar title colour is white on a secondary colour that contrasts with white,
            // otherwise grey or black. For example, a black secondary gives 21, so white; a white
            // secondary gives 1, so the dark fallback.
            double contrastRatioSecondaryToWhite = calculateContrastRatio(secondaryColor, Color.WHITE);
            if (contrastRatioSecondaryToWhite <= acceptableContrastRatio) {
                if (isBlancco) {
                    toolbarButton = resources.getColor(R.color.sdk_generic_text_grey);
                } else {
                    toolbarButton = Color.BLACK;
                }
            } else {
                toolbarButton = Color.WHITE;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Standard relative-luminance contrast ratio, returned as lighter over darker, so the result
     * lies between 1 and 21 whatever the argument order; alpha is ignored.
     */
    public  double calculateContrastRatio(int color1, int color2) {
       if(configValues.getIsCheckContrast()){
           // Each channel is scaled to 0..1 and then linearised: small values by the linear
           // segment, the rest by the 2.4 power curve.
           double r1 = Color.red(color1) / 255.0;
           double g1 = Color.green(color1) / 255.0;
           double b1 = Color.blue(color1) / 255.0;

           double r2 = Color.red(color2) / 255.0;
           double g2 = Color.green(color2) / 255.0;
           double b2 = Color.blue(color2) / 255.0;

           r1 = (r1 <= 0.03928) ? r1 / 12.92 : Math.pow((r1 + 0.055) / 1.055, 2.4);
           g1 = (g1 <= 0.03928) ? g1 / 12.92 : Math.pow((g1 + 0.055) / 1.055, 2.4);
           b1 = (b1 <= 0.03928) ? b1 / 12.92 : Math.pow((b1 + 0.055) / 1.055, 2.4);

           r2 = (r2 <= 0.03928) ? r2 / 12.92 : Math.pow((r2 + 0.055) / 1.055, 2.4);
           g2 = (g2 <= 0.03928) ? g2 / 12.92 : Math.pow((g2 + 0.055) / 1.055, 2.4);
           b2 = (b2 <= 0.03928) ? b2 / 12.92 : Math.pow((b2 + 0.055) / 1.055, 2.4);

           // Luminance weights green most and blue least.
           double l1 = 0.2126 * r1 + 0.7152 * g1 + 0.0722 * b1;
           double l2 = 0.2126 * r2 + 0.7152 * g2 + 0.0722 * b2;

           // The 0.05 offsets keep the ratio finite for black: black on white gives (1 + 0.05) /
           // (0 + 0.05) = 21, and equal colours give 1.
           return (l1 > l2) ? (l1 + 0.05) / (l2 + 0.05) : (l2 + 0.05) / (l1 + 0.05);
       }
        else{
           // With contrast checking off, a fixed 5 comes back. That is above the default threshold
           // of 2 and above the 4.5 cutoff in applyCustomStyle, so callers take their
           // high-contrast branches.
           return  5;
       }
    }


    public final void logVisibleViewIds(Activity activity) {
        List<View> views = getAllChildren(activity);
        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                int viewId = view.getId();
                getResourceName(activity.getResources(), viewId);
            }
        }
    }

    /**
     * Returns the full resource name for a view id, "NO_ID" for views without an id, and "UNKNOWN"
     * for ids these resources do not hold, so a missing id never throws.
     */
    public final String getResourceName(Resources resources, int viewId) {
        if (viewId == View.NO_ID) {
            return "NO_ID";
        }
        try {
            return resources.getResourceName(viewId);
        } catch (Resources.NotFoundException e) {
            return "UNKNOWN";
        }
    }

    /**
     * Turns the shared backgroundDrawable into a rounded GradientDrawable and stores it back. For
     * a TextView it also sets a dark text colour when the measured background contrast with white
     * is at most 4.5. It never sets the view's background; detectButton does that afterwards.
     */
    public void applyCustomStyle(View v) {
        try {
            if (!isCustomisable(mContext)) {
                return;
            }
            int primaryColour = configValues.getPrimaryColor();



            int outlineColour = mContext.getResources().getColor(R.color.sdk_generic_light_grey);
            GradientDrawable gradientDrawable = null;
            double backgroundContrastRatio = 0;
            // A ColorDrawable is copied into a new rectangle of the same colour, so corners and a
            // stroke can be set without touching the original.
            if (backgroundDrawable instanceof ColorDrawable) { // Check for ColorDrawable
                Log.e("DSDK-6135","applyCustomStyle instance of colorDrawable   ");
                ColorDrawable colorDrawable = (ColorDrawable) backgroundDrawable;
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setColor(colorDrawable.getColor());  // Set its color
            }
            else if (backgroundDrawable instanceof GradientDrawable) {
                Log.e("DSDK-6135","applyCustomStyle instance of GradientDrawable   ");
                gradientDrawable = (GradientDrawable) backgroundDrawable;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ColorStateList mutableColors = ((GradientDrawable) gradientDrawable).getColor();
                    int contrastColour = Objects.requireNonNull(mutableColors).getDefaultColor();
                    backgroundContrastRatio = calculateContrastRatio(contrastColour, Color.WHITE);

                }
            }
            else {
                Log.e("DSDK-6135","applyCustomStyle instance of else   ");
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setColor(primaryColour);
            }
            // If the background contrast is low, fall back to a dark text color
            if (backgroundContrastRatio <= 4.5) {
                if(isBlancco) {
                    primaryColour = mContext.getResources().getColor(R.color.sdk_generic_text_grey);
                }else{
                    primaryColour=Color.BLACK;
                }
            }
            // Multi-choice buttons get a light grey outline spacing_1 wide.
            if(SDK_BUTTON_TAG_MULTI_CHOICE_BUTTON.equals(v.getTag())){
                gradientDrawable.setStroke((int) mContext.getResources().getDimension(R.dimen.spacing_1), outlineColour);
            }
            // Eight values, an x and a y radius for each of the four corners, all 10 px.
            gradientDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
            backgroundDrawable = gradientDrawable;

            // If the view is a TextView, apply the text color
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(primaryColour);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * Restyles every view, then sets the status-bar icon contrast and the toolbar colours. API 23
     * is needed for SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
     */
    @RequiresApi(api = 23)
    public void updateToolbarAndStatusBarColor(Activity activity) {
        try {
            if (!isCustomisable(activity.getBaseContext())) {
                return;
            }

            Toolbar toolbar = activity.findViewById(R.id.toolbar_sdk);
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            ColorUtils.blendARGB(secondaryColor, Color.BLACK, 0.0f);
            // Inner try, so a failure while restyling views or changing flags still lets the
            // toolbar be coloured.
            try {
                detectViews(activity);
                double textContrast = calculateContrastRatio(secondaryColor, Color.WHITE);
                int flags = window.getDecorView().getSystemUiVisibility();

                // Dark icons go on a secondary colour that contrasts poorly with white, that is, a
                // light one; otherwise the bit is cleared so white icons return, and all other
                // system UI flags are kept.
                if (textContrast <= acceptableContrastRatio) {
                    // Set flag for light status bar (black icons)
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    // Set flag for dark status bar (white icons)
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }

                window.getDecorView().setSystemUiVisibility(flags);
            } catch (Exception e) {
                e.printStackTrace();
            }

                // toolbar_sdk may be missing from the layout, hence the null check. A
                // toolbarButton of 0 means updateContrast never set it, so the title colour is
                // left alone.
                if (toolbar != null) {
                    toolbar.setBackgroundColor(secondaryColor);
                    if (toolbarButton != 0) {
                        toolbar.setTitleTextColor(toolbarButton);
                    }
                }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }




    //Detect Views
    public void detectViews(Activity activity) {
        // Restyles a whole screen: it reloads the configuration, then visits every attached view.
        // Any exception from a handler is logged and ends the loop, leaving the remaining views
        // unstyled.
        try {
            if (!isCustomisable(activity.getBaseContext())) {
                return;
            }
            // Reloads the stored color configuration into the static fields
            new SDKColorConfig(activity);
            List<View> views = getAllChildren(activity);
            for (View view:views) {
                Log.e("DSDK-6135", "detectViews view " + view.getClass().getName());
                // The type checks are separate ifs rather than else-ifs, so one view can pass
                // through several handlers. An EditText also gets detectText, a TextInputEditText
                // gets detectEditText twice, and a Button gets detectText before detectButton,
                // which lets the button colours win.
                if (view instanceof EditText)
                    detectEditText((EditText) view);
                if (view instanceof TextInputEditText)
                    detectEditText((EditText) view);
                if (view instanceof TextView) {
                    detectText((TextView) view);
                }
                if (view instanceof ProgressBar)
                    detectProgressBar((ProgressBar) view);
                // primaryColor is the base colour for filled buttons.
                if (view instanceof Button)
                    detectButton((Button) view,primaryColor);
                if (view instanceof TabLayout.TabView) {
                        TabLayout.Tab tab = ((TabLayout.TabView) view).getTab();
                        detectTab(tab);

                }
                if (view instanceof AppCompatCheckedTextView) {
                    detectCheckedIcon((AppCompatCheckedTextView) view);
                }

                if (view instanceof AppCompatSpinner)
                    changeSpinnerDrawableColor((AppCompatSpinner) view);
                if (view instanceof TextInputLayout) {
                    detectInputLayout((TextInputLayout) view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours all three dialog buttons with one text colour and overwrites the shared
     * inverseTextColor. That colour is the primary colour when it contrasts enough with white and
     * isBlancco is true, grey when isBlancco is false, and black when the contrast is too low.
     */
    public void applyColorToAlertButtons(AlertDialog dialog) {
        try {
            if (!isCustomisable(dialog.getContext())) {
                return;
            }

            if (buttonContrastRatio >= acceptableContrastRatio) {
                if(isBlancco) {
                    inverseTextColor = primaryColor;

                }else{
                    inverseTextColor = dialog.getContext().getResources().getColor(R.color.sdk_generic_text_grey);
                }
            } else{
                inverseTextColor = Color.BLACK;
            }


                // getButton gives null for buttons the dialog lacks, and for all of them before
                // the dialog is shown, hence the checks; this method belongs after show().
                TextView positiveButton = (TextView) dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(inverseTextColor);
                }
                TextView negativeButton = (TextView) dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(inverseTextColor);
                }
                TextView neutralButton = (TextView) dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (neutralButton != null) {
                    neutralButton.setTextColor(inverseTextColor);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Gives a TextInputLayout's hint the tertiary colour; any failure is logged and ignored.
     */
    public final void detectInputLayout(TextInputLayout view) {
        try {
            view.setHintTextColor(ColorStateList.valueOf(tertiaryColor));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Detect Tab
    public final void detectTab(TabLayout.Tab tab) {
        // Gives a tab an oval background that changes with selection. The selected colour is
        // primary when it contrasts enough with white, otherwise grey or black; the unselected
        // colour is that colour blended 60% toward white. For example, black blends to 0 × 0.4 +
        // 255 × 0.6 = 153 per channel, which is 0xFF999999.
        try {
            int selectedColor;
            int unselectedColor;
            if (buttonContrastRatio >= acceptableContrastRatio) {
                selectedColor = primaryColor;

            } else {
                if (isBlancco) {
                    selectedColor = tab.view.getContext().getResources().getColor(R.color.sdk_generic_text_grey);
                } else {
                    selectedColor = Color.BLACK;
                }
            }
            float alpha = 0.6f; // blend ratio towards white
            unselectedColor = ColorUtils.blendARGB(selectedColor, Color.WHITE, alpha);
            GradientDrawable selectedDrawable = new GradientDrawable();
            selectedDrawable.setShape(GradientDrawable.OVAL);
            selectedDrawable.setColor(selectedColor);

            // Create drawable for unselected state
            GradientDrawable unselectedDrawable = new GradientDrawable();
            unselectedDrawable.setShape(GradientDrawable.OVAL);
            unselectedDrawable.setColor(unselectedColor);

            // Create StateListDrawable
            StateListDrawable stateListDrawable = new StateListDrawable();
            // State sets are matched in order; selected comes first, and the negated state covers
            // every other case.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, unselectedDrawable);
            tab.view.setBackground(stateListDrawable);
            // Refresh the TabView to apply changes
            tab.view.invalidate();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints an image view's drawable: the primary colour when it contrasts enough with white,
     * otherwise grey or black, and always the dark colour for a view tagged splashscreen. A view
     * without a drawable is left alone. detectViews does not call this, so callers invoke it for
     * specific icons.
     */
    public void detectIcon(AppCompatImageView icon) {
        try {
            if (!isCustomisable(mContext)){
                return;
            }
            int colorToUse;
            double contrastRatio = calculateContrastRatio(primaryColor, Color.WHITE);
            if (contrastRatio <= acceptableContrastRatio ||
                    "splashscreen".equals(icon.getTag())) {
                if (isBlancco) {
                    colorToUse = mContext.getResources().getColor(R.color.sdk_generic_text_grey);
                } else {
                    colorToUse = Color.BLACK;
                }
            }else{
                colorToUse=primaryColor;
            }

            Drawable drawable = icon.getDrawable(); // Use appcompat drawable

            if (drawable != null) {
                DrawableCompat.setTint(drawable, colorToUse); // Set the drawable tint
                icon.setImageDrawable(drawable); // Set the tinted drawable back to the ImageView
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the check mark with the state list from createCheckMarkTintList. The wrapped drawable
     * is set back on the view so the tint also applies on older API levels.
     */
    public final void detectCheckedIcon(AppCompatCheckedTextView tv) {
        try {
            Drawable checkMarkDrawable = tv.getCheckMarkDrawable();

            if (checkMarkDrawable != null) {
                // Mutate the drawable to avoid affecting other instances
                checkMarkDrawable = checkMarkDrawable.mutate();

                Drawable drawableCompat = DrawableCompat.wrap(checkMarkDrawable);

                // Now, set the tint list using the passed Context
                DrawableCompat.setTintList(drawableCompat, createCheckMarkTintList(mContext, tv));
                tv.setCheckMarkDrawable(drawableCompat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A ColorStateList uses the first state set a view matches, so enabled+checked must come
     * before plain enabled; otherwise every enabled box would be grey. Enabled and checked gives
     * primaryColor, and every other combination gives light grey. As a side effect, a
     * LayerDrawable check mark with two or more layers has its second layer tinted white.
     */
    public final ColorStateList createCheckMarkTintList(Context context, AppCompatCheckedTextView tv) {
        final int[][] states = {
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled}
        };

        final int[] colors = new int[]{
                primaryColor, // Checked state
                getColor(context,R.color.sdk_generic_light_grey), // Enabled state
                getColor(context,R.color.sdk_generic_light_grey), // Disabled but checked
                getColor(context,R.color.sdk_generic_light_grey) // Disabled state
        };

        Drawable originalDrawable = tv.getCheckMarkDrawable();

        Drawable[] drawables = new Drawable[]{
                originalDrawable, // Checked state
                originalDrawable, // Enabled state
                originalDrawable, // Disabled but checked
                originalDrawable // Disabled state
        };

        if (originalDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) originalDrawable;
            if (layerDrawable.getNumberOfLayers() > 1) {
                Drawable checkMark = layerDrawable.getDrawable(1); // Get the checkmark layer
                if (checkMark != null) {
                    Drawable mutableCheckMark = DrawableCompat.wrap(checkMark.mutate());
                    DrawableCompat.setTint(mutableCheckMark, Color.WHITE);
                }
            }
        }

        return new ColorStateList(states, colors) {
            public Drawable newDrawable() {
                return drawables[0];
            }

            public Drawable newDrawable(Resources res) {
                return drawables[0];
            }
        };
    }



    /**
     * Resolves a colour resource through ContextCompat, which works on every API level without the
     * deprecated Resources.getColor.
     */
    public final int getColor(Context context, @ColorRes int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * Tints the spinner background grey or black, and tertiary while it has focus. The listener
     * replaces any focus listener already on the spinner and re-tints the same drawable object on
     * each change.
     */
    public final void changeSpinnerDrawableColor(AppCompatSpinner spinner) {
        try {
            int desiredColor;

            if (isBlancco) {
                desiredColor = spinner.getResources().getColor(R.color.sdk_generic_text_grey);
            } else {
                desiredColor = Color.BLACK;
            }

            // Set the default tint color
            Drawable spinnerDrawable = spinner.getBackground();

            if (spinnerDrawable != null) {
                DrawableCompat.setTint(spinnerDrawable, desiredColor);
                spinner.setBackground(spinnerDrawable);
            }

            // Set onFocusChangeListener to update color on focus change
            spinner.setOnFocusChangeListener((v, hasFocus) -> {
                int color = hasFocus ? tertiaryColor : desiredColor;

                if (spinnerDrawable != null) {
                    DrawableCompat.setTint(spinnerDrawable, color);
                    spinner.setBackground(spinnerDrawable);
                }
            });

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses a background and a text colour for one button from its tag and enabled state,
     * skipping buttons inside a Snackbar. The textColor parameter is the base colour (detectViews
     * passes primaryColor) and hides the static field of the same name, which is why the static is
     * written as SDKColorConfig.textColor.
     */
    public void detectButton(Button button, int textColor) {
        try {
            // Early exit if not customizable
            if (!isCustomisable(mContext)) {
                return;
            }

            int contrastColor = isBlancco ? mContext.getResources().getColor(R.color.sdk_generic_text_grey) : Color.BLACK;
            Log.e("DSDK-6135", "detectButton targetColor " +contrastColor);
            JsonUtil jsonUtil = new JsonUtil();

            if (isPartOfSnackbar(button)) {
                return;
            }

            // Handle disabled state
            if (!button.isEnabled()) {
                Log.e("DSDK-6135", "detectButton first case ");
                backgroundDrawable = new ColorDrawable(disabledBackgroundColor);
                applyCustomStyle(button);
                // setBackground must follow applyCustomStyle, because that call replaces
                // backgroundDrawable with the rounded version.
                button.setBackground(backgroundDrawable);

                if (isContrastApplicable(mContext)) {
                    SDKColorConfig.textColor = buttonContrastRatio <= acceptableContrastRatio ? contrastColor : textColor;
                } else if (button.getTag() == null) {
                    SDKColorConfig.textColor = disabledButtonTextColor;
                } else {
                    SDKColorConfig.textColor = textColor;
                }

                button.setTextColor(SDKColorConfig.textColor);
                return;
            }

            // Calculate contrast ratio if needed
            if (buttonContrastRatio == 0) {
                buttonContrastRatio = calculateContrastRatio(textColor, Color.WHITE);
            }
            Log.e("DSDK-6135", "detectButton acceptableContrastRatio " +acceptableContrastRatio);

            // Apply styles based on button tags
            if (button.getTag() != null && !"selected".equals(button.getTag())) {
                switch (button.getTag().toString()) {
                    // Low contrast gives a dark fill with white text; otherwise a white fill with
                    // text in the base colour.
                    case "summary":
                        backgroundDrawable = (buttonContrastRatio <= acceptableContrastRatio) ?
                                new ColorDrawable(contrastColor) : new ColorDrawable(Color.WHITE);
                        SDKColorConfig.textColor = (buttonContrastRatio <= acceptableContrastRatio) ? Color.WHITE : textColor;
                        break;

                    // White fill with an outline in the same colour as the text, spacing_1 wide.
                    case "yesnobutton":
                        GradientDrawable yesButtonDrawable = new GradientDrawable();
                        yesButtonDrawable.setColor(Color.WHITE);
                        SDKColorConfig.textColor = (buttonContrastRatio <= acceptableContrastRatio) ? contrastColor : textColor;
                        float dimen = mContext.getResources().getDimension(R.dimen.spacing_1);
                        // getDimension already returns pixels, so the stroke uses that size.
                        yesButtonDrawable.setStroke((int) dimen, SDKColorConfig.textColor);
                        backgroundDrawable = yesButtonDrawable;
                        break;

                    // White fill; applyCustomStyle adds the light grey outline for this tag.
                    case "multichoicebutton":
                        backgroundDrawable = new ColorDrawable(Color.WHITE);
                        SDKColorConfig.textColor = (buttonContrastRatio <= acceptableContrastRatio) ? contrastColor : textColor;
                        break;

                    // Text buttons get only a text colour and no background: the base colour when
                    // it contrasts enough, else grey or black. This also overwrites
                    // inverseTextColor.
                    case SDK_TEXT_TAG_BUTTON_TEXT:
                        if (!(buttonContrastRatio >= acceptableContrastRatio)) {
                            textColor = contrastColor;
                        }
                        inverseTextColor = textColor;
                        button.setTextColor(inverseTextColor);
                        return;

                    default:
                        return;
                }
            } else {
                // Filled style: the base colour, or the dark fallback when contrast is low, with
                // the configured filled-button text colour.
                Log.e("DSDK-6135", "detectButton selected tag ");
                backgroundDrawable = (buttonContrastRatio <= acceptableContrastRatio) ?
                        new ColorDrawable(contrastColor) : new ColorDrawable(textColor);
                SDKColorConfig.textColor = filledButtonTextColor;
            }

            // Apply style if not a text button
            if (!"textbutton".equals(button.getTag())) {
                Log.e("DSDK-6135", "detectButton applying style  ");
                // applyCustomStyle turns backgroundDrawable into a GradientDrawable, which the
                // cast below needs, and sets a dark text colour that the setTextColor afterwards
                // overrides.
                applyCustomStyle(button);
                // The corner radius from JsonUtil then replaces the 10 px radii set in
                // applyCustomStyle.
                button.setBackground(backgroundDrawable);
                ((GradientDrawable) button.getBackground()).setCornerRadius(jsonUtil.getButtonCornerRadius(mContext));
                button.setTextColor(SDKColorConfig.textColor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Detect Text

    public final void detectText(TextView textView) {
        // Every TextView outside a Snackbar first gets the generic text colour (black when
        // isBlancco is false), and then a tag may override it. Buttons and EditTexts are TextViews
        // too, so detectViews runs this on them as well, before their own handlers.
        try {
            double textContrast = calculateContrastRatio(secondaryColor, Color.WHITE);
            Log.e("DSDK-6135", "detectText textContrast " +textContrast);

            // Used for summarytext: white when the secondary colour reaches the threshold against
            // white (a black secondary gives 21), else the generic colour or black.
            int colorToUse = (textContrast >= acceptableContrastRatio) ? Color.WHITE :
                    isBlancco ? genericTextColor : Color.BLACK;

            if (!isPartOfSnackbar(textView)) {
                if (isBlancco) {
                    textView.setTextColor(genericTextColor);
                } else {
                    textView.setTextColor(Color.BLACK);
                }

                if ("summarytext".equals(textView.getTag())) {
                    textView.setTextColor(colorToUse);
                }

                if (SDK_TEXT_TAG_APP_BAR_TEXT.equals(textView.getTag())) {
                    textView.setTextColor(actionBarTextColor);
                }

                if (SDK_TEXT_TAG_TEST_TITLE_TEXT.equals(textView.getTag())) {
                    textView.setTextColor(testTitleColor);
                }

                // For a textbutton tag with the contrast preference on, the colour is primary
                // (generic text colour when isBlancco is false) if it contrasts enough, else
                // black, and it is also stored in inverseTextColor. With the preference off, it is
                // the configured text-button colour.
                if (SDK_TEXT_TAG_BUTTON_TEXT.equals(textView.getTag())) {
                    if (isContrastApplicable(mContext)) {
                        if (buttonContrastRatio >= acceptableContrastRatio) {
                            colorToUse = isBlancco ? primaryColor : genericTextColor;
                        } else {
                            colorToUse = Color.BLACK;
                        }
                        inverseTextColor = colorToUse;
                        textView.setTextColor(inverseTextColor);
                    } else {
                        textView.setTextColor(textButtonColor);
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the progress indicator in the primary colour.
     */
    public final void detectProgressBar(ProgressBar progressBar) {
        try {
                progressBar.setProgressTintList(ColorStateList.valueOf(primaryColor));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any ancestor is a Snackbar layout; detectButton and detectText use it so snackbar
     * text and actions keep their own colours.
     */
    public final boolean isPartOfSnackbar(View view) {
        return findParentSnackbarLayout(view) != null;
    }

    /**
     * Walks the parent chain up to the root and returns the nearest SnackbarLayout, or null; a
     * view with no parent gives null at once.
     */
    public final Snackbar.SnackbarLayout findParentSnackbarLayout(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof Snackbar.SnackbarLayout) {
                return (Snackbar.SnackbarLayout) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Sets hint, underline or outline, and cursor colours. Untagged fields and those tagged
     * reverseFocus start with a dark background tint; on focus changes, normal fields turn
     * tertiary when focused and dark when not, and reverseFocus does the opposite. A pinentry
     * field gets a rounded outlined box whose stroke turns tertiary on focus. Any other tag keeps
     * its background and gets only hint and cursor colours.
     */
    public void detectEditText(EditText editText) {
        try {
            if (!isCustomisable(mContext)) {
                return;
            }
            editText.setHintTextColor(ColorStateList.valueOf(tertiaryColor));

            int contrastingColor = isBlancco ? editText.getResources().getColor(R.color.sdk_generic_text_grey) : Color.BLACK;

            int strokeWidth = editText.getResources().getDimensionPixelSize(R.dimen.spacing_1);
            int cornerRadius = editText.getResources().getDimensionPixelSize(R.dimen.outlined_button_radius);

            Object tag = editText.getTag();
            if (tag != null && !editText.getTag().equals("reverseFocus")) {
                // Handle tags related to pin entry
                if (editText.getTag().equals("pinentry")) {
                    // Create a default GradientDrawable
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    gradientDrawable.setCornerRadius(cornerRadius);
                    gradientDrawable.setStroke(strokeWidth, ColorStateList.valueOf(contrastingColor));
                    editText.setBackground(gradientDrawable);
                    editText.setOnFocusChangeListener((v, hasFocus) -> {
                        ColorStateList colorStateList = hasFocus ? ColorStateList.valueOf(tertiaryColor) : ColorStateList.valueOf(contrastingColor);
                        gradientDrawable.setStroke(strokeWidth, colorStateList);
                        editText.setBackground(gradientDrawable);
                    });
                }
            } else {
                // The tint is written only when it is missing or different, so an existing tint of
                // the right colour is kept.
                ColorStateList currentTintList = editText.getBackgroundTintList();
                int currentColor = Color.TRANSPARENT;

                if (currentTintList != null) {
                    currentColor = currentTintList.getDefaultColor();
                }
                if (currentTintList == null || currentColor != contrastingColor) {
                    editText.setBackgroundTintList(ColorStateList.valueOf(contrastingColor));
                }
                // The tag is read again inside the listener, so changing it later changes the
                // focus colours; this listener replaces any earlier focus listener on the field.
                editText.setOnFocusChangeListener((v, hasFocus) -> {

                    if (hasFocus) {
                        if("reverseFocus".equals(editText.getTag())) {
                            editText.setBackgroundTintList(ColorStateList.valueOf(contrastingColor));
                        }else {
                            editText.setBackgroundTintList(ColorStateList.valueOf(tertiaryColor));
                        }
                    }else{
                        if("reverseFocus".equals(editText.getTag())) {
                            editText.setBackgroundTintList(ColorStateList.valueOf(tertiaryColor));
                        }else {
                            editText.setBackgroundTintList(ColorStateList.valueOf(contrastingColor));
                        }
                    }
                });
            }
            // The cursor colour always follows the hint colour.
            setEditTextColors(editText, tertiaryColor);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recolours the text cursor with SRC_IN, which keeps the cursor's shape and alpha but replaces
     * its colour. getTextCursorDrawable exists only from API 29, so on older versions the cursor
     * is unchanged.
     */
    public void setEditTextColors(EditText editText, int color) {
        try {
            if (!isCustomisable(editText.getContext())) {
                return;
            }
            Drawable cursorDrawable = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cursorDrawable = editText.getTextCursorDrawable();
            }
            if (cursorDrawable != null) {
                cursorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects views depth-first, each parent before its children, starting from the window's
     * decor root, which is itself the first entry.
     */
    public List<View> getAllChildren(Activity activity) {
        List<View> views = new ArrayList<>();
        getAllChildrenRecursive(activity.getWindow().getDecorView().getRootView(), activity, views);
        return views;
    }

    public final void getAllChildrenRecursive(View v, Activity activity, List<View> views) {
        // Only views attached to the activity's own window are kept; a view with a different
        // window token is skipped along with its whole subtree.
        if (v.getWindowToken() == activity.getWindow().getDecorView().getWindowToken()) {
            views.add(v);
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    getAllChildrenRecursive(vg.getChildAt(i), activity, views);
                }
            }
        }
    }

    /**
     * Same walk but rooted at the content frame, so decor-level views outside it are left out;
     * gives an empty list when the content view is not found.
     */
    public List<View> getAllChildrenFromActionBar(Activity activity) {
        List<View> views = new ArrayList<>();
        View rootView = activity.findViewById(android.R.id.content);
        if (rootView != null) {
            getAllChildrenRecursive(rootView, activity, views);
        }
        return views;
    }

    /**
     * Callback through which fetched colours arrive as a ConfigValues instance.
     */
    public interface FirebaseColorCallback {
        void onColorsFetched(ConfigValues values);
    }

}
