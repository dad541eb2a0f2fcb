/*
 * Recolours parts of Lottie animations at run time to match a palette. Static tables list key
 * paths, each row a chain of layer and group names ending in the "**" wildcard;
 * customizeLottieAnimation settles primary and secondary colours, then, by animation name, passes
 * tables and colours to assignColors or assignColorsWithBlendedAnimation. Both register a
 * COLOR_FILTER value callback on the held LottieAnimationView for every row, one with SRC_OVER and
 * one with SRC_IN. The palette comes from colour resources, or from FirebaseColor settings with
 * contrast adjustments, and is fixed before any callback is registered.
 */
package com.fenvilix.core.multidevice.features.registration.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.core.graphics.ColorUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.R;

public class LottieManager {
    // Initialize keypath values below

    // DataBackup
    public static final String[][] phoneColorsPrimaryDB = {
            {"Layer 1 Outlines", "Group 2", "**"},      //phone outline
            {"Layer 1 Outlines", "Group 16", "**"}      //cloud gleam
    };

    public static final String[][] phoneBodyDB = {
            {"Layer 1 Outlines", "Group 3", "**"},      //phone body
    };

    public static final String[][] primaryPhotoElements = {
            {"Layer 1 Outlines", "Group 17", "Group 4", "**"},     //back photo
            {"Layer 1 Outlines", "Group 18", "Group 7", "**"},     //middle lens
            {"Layer 1 Outlines", "Group 19", "Group 10", "**"},     //front lens
    };
    public static final String[][] secondaryPhotoElements = {
            {"Layer 1 Outlines", "Group 17", "Group 5", "**"},     // back photo
            {"Layer 1 Outlines", "Group 19", "Group 12", "**"},     //front lens
            {"Layer 1 Outlines", "Group 18", "Group 8", "**"},     //middle lens
    };

    public static final String[][] cloudColor = {
            {"Layer 1 Outlines", "Group 15", "**"},
    };

    // DataTransfer
    public static final String[][] fileOutlines = {
            {"File V3 Outlines", "Group 1", "**"},
    };
    public static final String[][] holderOutlines = {
            {"File V3 Outlines", "Group 3", "**"},
    };

    // Antitheft
    public static String[][] phonePartsAT = {
            {"Phone Outlines", "Group 3", "**"},
            {"Phone Outlines", "Group 5", "**"},
    };
    public static String[][] phoneBodyAT = {
            {"Phone Outlines", "Group 4", "**"},
    };
    public static String[][] phoneScreenAT = {
            {"Phone Outlines", "Group 1", "**"},
    };

    public static String[][] lock = {
            {"Lock Outlines", "Group 2", "**"},
    };
    public static String[][] latch = {
            {"Lock Outlines", "Group 3", "**"},
    };

    //MW
    public static String[][] phonePartsMW = {
            {"Phone", "Group 3", "**"},
            {"Phone", "Group 5", "**"},
    };
    public static String[][] phoneBodyMW = {
            {"Phone", "Group 4", "**"},
    };
    public static String[][] phoneScreenMW = {
            {"Phone", "Group 1", "**"},
    };

    public static String[][] glassColorMW = {
            {"Magnifying Glass", "Group 2", "**"},
    };
    public static String[][] glassFrameMW = {
            {"Magnifying Glass", "Group 4", "**"},
    };
    public static String[][] glassHandleMW = {
            {"Handle-grey", "**"},
    };
    public static String[][] glassHandleGripMW = {
            {"Handle-grey", "Group 1", "**"},
    };

    public static String[][] insectAntenna = {
            {"Malware Bug", "Group 1", "Group 10", "**"},
            {"Malware Bug", "Group 1", "Group 11", "**"},
    };
    public static String[][] insectOutlines = {
            {"Malware Bug", "Group 1", "Group 1", "**"},
            {"Malware Bug", "Group 1", "Group 3", "**"},
    };
    public static String[][] insectParts = {
            {"Malware Bug", "Group 1", "Group 2", "**"},
            {"Malware Bug", "Group 1", "Group 4", "**"},
    };

    //TI,TIQ
    public static String[][] handSleeveColors = {
            {"Hands", "Bottom Hand Outlines", "Group 6", "**"},     //bottom hand sleeve
            {"Hands", "Top Hand Outlines", "Group 1", "**"},        //hand sleeve top
    };

    public static String[][] phoneBodyColorTI = {
            {"Hands", "Bottom Hand Outlines", "Group 4", "**"},     //phone body
    };

    public static String[][] phonePartsColorsTI = {
            {"Hands", "Bottom Hand Outlines", "Group 5", "**"},     //phone outlines
            {"Hands", "Bottom Hand Outlines", "Group 3", "**"},     // phone screen
    };

    public static String[][] circleColor = {
            {"Background Circle Outlines", "**"},
    };

    /**
     * Group numbers, not key paths: the TradeIn case turns each into "Sparkles Outlines" / "Group
     * n" / "**", so 3 becomes the path to Group 3.
     */
    public static int[] lineColors = {3, 5, 6, 9, 10, 13, 15, 17, 18};

    //BT
    public static String[][] checkMark = {
            {"Check/Battery Analyzer_Illustration Outlines", "**"}  //checkmark
    };
    public static String[][] glassColor = {
            {"Magnifying Glass/Battery Analyzer_Illustration Outlines", "Group 2", "**"}    // color between lines front glass
    };
    public static String[][] glassFrame = {
            {"Magnifying Glass/Battery Analyzer_Illustration Outlines", "Group 4", "**"}    // circle arround the glass
    };
    public static String[][] glassHandle = {
            {"Handle-grey/Battery Analyzer_Illustration Outlines", "**"}   // handle part color
    };
    public static String[][] glassHandleGrip = {
            {"Handle-grey/Battery Analyzer_Illustration Outlines", "Group 1", "**"}   // handle grip part color
    };

    public static String[][] battery = {
            {"Battery Outlines", "Group 1", "**"},
    };
    public static String[][] lightning = {
            {"Battery Outlines", "Group 2", "**"},
    };
    public static String[][] chargeCable = {
            {"Charging Cable Outlines", "Group 2", "**"},
    };
    public static String[][] chargePlug = {
            {"Charging Cable Outlines", "Group 3", "**"},
    };

    // Recommendations
    public static String[][] batteryOutlines = {
            {"Battery Outlines", "**"},
    };

    public static String[][] chargeLevel = {
            {"Level Outlines", "**"},
    };

    // WifiOffload
    public static String[][] networkOutlines = {
            {"Wifi Outlines", "**"},
    };
    public static String[][] passwordOutlines = {
            {"Password Outlines", "**"},
    };

    // PreSalesInsurance, Insurance, Lease
    public static String[][] primaryUmbrellaSpokes = {
            {"Umbrella Outlines", "Group 1", "**"},   // Umbrella spokes Front Right
            {"Umbrella Outlines", "Group 3", "**"},
    };
    public static String[][] secondaryUmbrellaSpokes = {
            {"Umbrella Outlines", "Group 2", "**"},   //Umbrella spokes Front Left
            {"Umbrella Outlines", "Group 4", "**"},
    };

    public static String[][] umbrellaHandle = {
            {"Umbrella Outlines", "Group 5", "**"},
            {"Umbrella Outlines", "Group 6", "**"},  //insurance
    };


    // Validation
    public static String[][] phonePartsLE = {
            {"Mobile Phone Outlines", "Group 3", "**"},    //phone part Left
            {"Mobile Phone Outlines", "Group 5", "**"},    //phone part Right
    };
    public static String[][] phoneBodyLE = {
            {"Mobile Phone Outlines", "Group 4", "**"},    //phone body
    };
    public static String[][] phoneScreenLE = {
            {"Mobile Phone Outlines", "Group 1", "**"},    //phone screen
    };

    public static String[][] shieldCheck = {
            {"Sheild Outlines", "Group 1", "**"},    //checkmark
    };
    public static String[][] shieldDarkSide = {
            {"Sheild Outlines", "Group 2", "**"},
    };
    public static String[][] shieldLightSide = {
            {"Sheild Outlines", "Group 3", "**"},
    };
    public static String[][] shieldOutline = {
            {"Sheild Outlines", "Group 4", "**"},
    };

    // BatteryAnalyzer, PreSalesInsurance, Insurance, Lease, Validation
    public static String[][] phoneParts = {
            {"Mobile Phone Outlines", "Group 3", "**"},    //phone part Left
            {"Mobile Phone Outlines", "Group 5", "**"},    //phone part Right
    };
    public static String[][] phoneBody = {
            {"Mobile Phone Outlines", "Group 4", "**"},    //phone body
    };
    public static String[][] phoneScreen = {
            {"Mobile Phone Outlines", "Group 1", "**"},    //phone screen
    };

    // FaultCheck, DeviceHealth, diagnostics_lib_demo
    public static String[][] phonePartsFault = {
            {"Phone Outlines", "Group 3", "**"},    //phone part Left
            {"Phone Outlines", "Group 5", "**"},    //phone part Right
    };
    public static String[][] phoneBodyFault = {
            {"Phone Outlines", "Group 4", "**"},    //phone body
    };
    public static String[][] phoneScreenFault = {
            {"Phone Outlines", "Group 1", "**"},    //phone screen
    };


    /**
     * The context supplies colours, the brand id and contrast checks; the view receives every
     * callback, so one manager serves one animation view.
     */
    public final Context context;
    public final LottieAnimationView view;

    /**
     * Only stores both references; nothing is recoloured until customizeLottieAnimation or an
     * assign method is called.
     */
    public LottieManager(Context context, LottieAnimationView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Builds a KeyPath per row and registers a callback that returns a filter with the captured
     * colour. Under SRC_OVER an opaque colour paints every drawn pixel solid, while colour 0 (zero
     * alpha) leaves the pixels as drawn.
     */
    public final void assignColors(String[][] keyElements, int colorToAssign) {
        for (String[] keyPath : keyElements) {
            KeyPath key = new KeyPath(keyPath);
            view.addValueCallback(key, LottieProperty.COLOR_FILTER, (frameInfo) -> new PorterDuffColorFilter(colorToAssign, PorterDuff.Mode.SRC_OVER));
        }
    }

    // Tints with SRC_IN, so the layer keeps its own shape and alpha
    public final void assignColorsWithBlendedAnimation(String[][] keyElements, int colorToAssign) {
        for (String[] keyPath : keyElements) {
            KeyPath key = new KeyPath(keyPath);
            // Identical to assignColors apart from this mode; callers choose it for parts whose
            // own transparency must survive the tint.
            view.addValueCallback(key, LottieProperty.COLOR_FILTER, (frameInfo) -> new PorterDuffColorFilter(colorToAssign, PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Resolves the palette first, then switches on the exact, case-sensitive animation name; a
     * name matching no label registers nothing, and a null name makes the String switch throw
     * NullPointerException.
     */
    public void customizeLottieAnimation(String animation) {
        // Resource colours are the defaults; the customisable branch below may overwrite primary
        // and secondary.
        int primary = context.getResources().getColor(R.color.lottie_primary);
        int secondary = context.getResources().getColor(R.color.lottie_secondary);
        int magnifyingGlassHandle = context.getResources().getColor(R.color.magnifying_glass_handle);
        int magnifyingGlassHandleGrip = context.getResources().getColor(R.color.magnifying_glass_grip);
        // True when the configured brand id contains this fixed substring; such brands keep the
        // resource colours even when remote colours are available.
        boolean isBlancco = new SettingsAdapter(context).getBrandId().contains("blancco");
        // Opaque white and opaque black in ARGB, used as blend targets and for the equality and
        // contrast checks.
        int light = 0xFFFFFFFF;
        int dark = 0xFF000000;
        // Set in both branches below before any use; the TradeIn background circle is its only
        // reader.
        int brandedLight;

        // Remote colours replace the resource colours only when FirebaseColor reports the app as
        // customisable and the brand check above is false.
        if (FirebaseColor.isCustomisable(context) && !isBlancco) {
            primary = FirebaseColor.configValues.getPrimaryColor();
            secondary = FirebaseColor.configValues.getSecondaryColor();
            // Taken from the unadjusted secondary, 60% of the way to white: secondary 0xFF0000FF
            // gives red 0*0.4+255*0.6 = 153, green 153, blue 255, so 0xFF9999FF.
            brandedLight = ColorUtils.blendARGB(secondary, light, 0.6f);
            // When primary equals secondary or white it is moved 40% toward black, e.g. white
            // becomes 0xFF999999 (255*0.6 = 153 per channel); if calculateContrastRatio against
            // white still reports 4.5 or less, plain black is used.
            if ((primary == secondary) || (primary == light)) {
                int blackIsh = ColorUtils.blendARGB(primary, dark, 0.4f);
                primary = blackIsh;
                if (FirebaseColor.calculateContrastRatio(context, blackIsh, light) <= 4.5) {
                    primary = dark;
                }
            }
            if (secondary == light) {
                // A white secondary is moved 20% toward black: 255*0.8 = 204 per channel gives
                // 0xFFCCCCCC.
                int lightSecondary = ColorUtils.blendARGB(secondary, dark, 0.2f);
                secondary = lightSecondary;
                if (FirebaseColor.calculateContrastRatio(context, primary, light) <= 4.5) {
                    secondary = dark;
                }
            }
        } else {
            // Without remote colours the circle uses the resource secondary as it is, with no
            // lightening.
            brandedLight = secondary;
        }
        switch (animation) {
            case "DataTransfer":
                // DataTransfer
                for (int i = 1; i <= 3; i++) {
                    assignColors(new String[][]{{"wifi " + i + " Outlines", "**"}}, primary);
                }
                for (int i = 1; i <= 2; i++) {
                    // Both phone layers, "Mobile Phone 1 Outlines" and "Mobile Phone 2 Outlines",
                    // get groups 2 and 4 in primary and group 3 in secondary.
                    assignColors(new String[][] {{"Mobile Phone " + i + " Outlines", "Group 2", "**"}, {"Mobile Phone " + i + " Outlines", "Group 4", "**"}}, primary);
                    assignColors(new String[][] {{"Mobile Phone " + i + " Outlines", "Group 3", "**"}}, secondary);
                }
                assignColors(fileOutlines, primary);
                assignColors(holderOutlines, secondary);
                break;
            case "DataBackup":
                // DataBackup
                assignColors(phoneColorsPrimaryDB, primary);
                assignColors(phoneBodyDB, secondary);
                // Photo and lens groups use SRC_IN so their own transparency survives, unlike the
                // outline and body above.
                assignColorsWithBlendedAnimation(primaryPhotoElements, primary);
                assignColorsWithBlendedAnimation(secondaryPhotoElements, secondary);
                assignColors(cloudColor, secondary);
                break;
            case "Antitheft":
                // Antitheft
                assignColors(phonePartsAT, primary);
                assignColors(phoneBodyAT, secondary);
                assignColorsWithBlendedAnimation(lock, primary);
                assignColorsWithBlendedAnimation(latch, secondary);
                break;
            case "Malware":
                // MW
                for (int i = 5; i <= 8; i++) {
                    // Bug groups 5 to 8 are built here; the insect tables below add groups 1 to 4,
                    // 10 and 11 under the same parent.
                    assignColors(new String[][] {{"Malware Bug", "Group 1", "Group " + i, "**"}}, primary);
                }
                assignColors(phonePartsMW, primary);
                assignColors(phoneBodyMW, secondary);
                assignColors(insectAntenna, primary);
                assignColors(insectOutlines, primary);
                assignColors(insectParts, secondary);
                assignColorsWithBlendedAnimation(glassColorMW, secondary);
                assignColorsWithBlendedAnimation(glassFrameMW, primary);
                // The magnifying-glass handle colours come from resources in every branch, never
                // from remote settings.
                assignColorsWithBlendedAnimation(glassHandleMW, magnifyingGlassHandle);
                assignColorsWithBlendedAnimation(glassHandleGripMW, magnifyingGlassHandleGrip);
                break;
            // Both labels share one body through fall-through.
            case "TradeInQuestions":
            case "TradeIn":
                // TradeIn
                assignColors(handSleeveColors, primary);
                assignColors(phonePartsColorsTI, primary);
                assignColors(phoneBodyColorTI, secondary);
                // The background circle is tinted with brandedLight, the lightened secondary when
                // remote colours apply.
                assignColors(circleColor, brandedLight);
                for (int i : lineColors) {
                    KeyPath line = new KeyPath("Sparkles Outlines", "Group " + i, "**");
                    // primary is reassigned above, so it is not effectively final and cannot be
                    // captured by the lambda; this per-iteration copy can.
                    int lineColor = primary;
                    view.addValueCallback(line, LottieProperty.COLOR_FILTER, (frameInfo) -> new PorterDuffColorFilter(lineColor, PorterDuff.Mode.SRC_OVER));
                }
                break;
            case "BatteryAnalyzer":
                // BT
                assignColors(phoneParts, primary);
                assignColors(phoneBody, secondary);
                assignColorsWithBlendedAnimation(glassFrame, primary);
                assignColorsWithBlendedAnimation(glassHandle, magnifyingGlassHandle);
                assignColorsWithBlendedAnimation(glassHandleGrip, magnifyingGlassHandleGrip);
                assignColors(battery, primary);
                assignColors(lightning, secondary);
                assignColors(chargeCable, primary);
                assignColors(chargePlug, secondary);
                break;
            case "Recommendations":
                //Recommendations
                int levelColor;
                int batteryColor;
                // Secondary colours the battery only if its contrast against white exceeds 4.5,
                // otherwise primary does; the level takes the other colour, or the same one when
                // primary equals secondary. With a contrast of 3, battery = primary and level =
                // secondary.
                double accessibleContrast = FirebaseColor.calculateContrastRatio(context, secondary, light);
                batteryColor = accessibleContrast > 4.5 ? secondary : primary;
                levelColor = primary == batteryColor ? secondary : primary;
                assignColors(batteryOutlines, batteryColor);
                assignColorsWithBlendedAnimation(chargeLevel, levelColor);
                break;
            case "WifiOffload":
                //Wifi Offload
                assignColorsWithBlendedAnimation(networkOutlines, primary);
                assignColorsWithBlendedAnimation(passwordOutlines, secondary);
                break;
            // Three labels fall through to one body; the comments between them only mark which
            // label is which.
            case "PreSalesInsurance":
                //PreSalesInsurance
            case "Insurance":
                //Insurance
            case "Lease":
                //Lease
                assignColors(primaryUmbrellaSpokes, primary);
                assignColors(secondaryUmbrellaSpokes, secondary);
                assignColors(umbrellaHandle, primary);
                assignColors(shieldDarkSide, primary);
                assignColors(shieldLightSide, secondary);
                assignColors(shieldOutline, primary);
                // phoneParts and phoneBody are shared with the BatteryAnalyzer and Validation
                // cases, so editing those tables changes all of them.
                assignColors(phoneParts, primary);
                assignColors(phoneBody, secondary);
                break;
            case "Validation":
                //Validation/PRC animation
                assignColors(phoneParts, primary);
                assignColors(phoneBody, secondary);
                // Colour 0 has zero alpha, so under the SRC_OVER mode of assignColors the screen's
                // drawn pixels come out unchanged.
                assignColors(phoneScreen, 0);
                assignColors(shieldDarkSide, primary);
                assignColors(shieldLightSide, secondary);
                assignColors(shieldOutline, primary);
                break;
            // Three names share this body; it is the last case, so it needs no break.
            case "FaultCheck":
            case "diagnostics_lib_demo":
            case "DeviceHealth":
                //Faultcheck, HealthScreen, diagnostics_lib_demo
                assignColors(phonePartsFault, primary);
                assignColors(phoneBodyFault, secondary);
                assignColors(phoneScreenFault, 0);
                assignColorsWithBlendedAnimation(checkMark, primary);
                assignColorsWithBlendedAnimation(glassColor, secondary);
                // glassFrame, glassHandle and glassHandleGrip are the same tables the
                // BatteryAnalyzer case uses, so changes to them affect both.
                assignColorsWithBlendedAnimation(glassFrame, primary);
                assignColorsWithBlendedAnimation(glassHandle, magnifyingGlassHandle);
                assignColorsWithBlendedAnimation(glassHandleGrip, magnifyingGlassHandleGrip);
        }
    }
}
