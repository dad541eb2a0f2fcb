/*
 * Tints the Lottie illustration on a feature card with the app's primary and secondary colors.
 * customizeLottieAnimation reads and adjusts the two colors, loads the localized card titles into
 * the instance fields, registers one Runnable per title in callbacks, and runs the one that
 * matches the given transaction. Each Runnable passes arrays of Lottie key paths to
 * applySrcOverFilter or applyScreenFilter, which add a COLOR_FILTER value callback on the shared
 * animationView for each matched layer. The title fields must be set before registerColorCallbacks
 * runs, since their values at that moment become the map keys.
 */
package com.fenvilix.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.core.graphics.ColorUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;

import java.util.HashMap;
import java.util.Map;

public class FeatureCardLottieManager {

	public final Context context;
	/**
	 * The view that receives every color filter; all callbacks registered through one manager act
	 * on this same view.
	 */
	public final LottieAnimationView animationView;
	/**
	 * Card titles used as keys in callbacks; the map keeps whatever value a field held when
	 * registerColorCallbacks ran, so changing a field later does not rekey the map.
	 */
	public String Transfer, Malware, OptimizationTips,
			Lease, Validation, Insurance, TestLibrary,
			Recommendations, FaultCheck, TradeIn;

	/**
	 * Maps a card title to the Runnable that applies its colors; each customizeLottieAnimation
	 * call puts the entries again, overwriting older ones with the same key.
	 */
	public Map<String, Runnable> callbacks = new HashMap<>();

	/**
	 * Initialized with the following args:
	 * @param context - The android {@link Context}.
	 * @param animationView - A lottie animation view as displayed in the FeatureCard.
	 */
	public FeatureCardLottieManager(Context context, LottieAnimationView animationView){
		this.context = context;
		this.animationView = animationView;
	}

	/**
	 * Adds one color filter per key path. With SRC_OVER the filter color is drawn over the layer's
	 * pixels, so an opaque color replaces the layer's color outright and a translucent one only
	 * tints it. Each inner array becomes one KeyPath whose trailing "**" matches every content
	 * nested below the named layer and groups.
	 */
	public final void applySrcOverFilter(String[][] layers, int color) {
		for (String[] fileLayer : layers) {
			KeyPath keyPath1 = new KeyPath(fileLayer);
			animationView.addValueCallback(keyPath1, LottieProperty.COLOR_FILTER,
					frameInfo -> new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_OVER));
		}
	}

	/**
	 * Same as applySrcOverFilter but blends with SCREEN, where each channel becomes 1 - (1 -
	 * filter) * (1 - layer), so the result is never darker than either input: black in the layer
	 * takes the filter color and white stays white.
	 */
	public final void applyScreenFilter(String[][] layers, int color) {
		for (String[] fileLayer : layers) {
			KeyPath keyPath1 = new KeyPath(fileLayer);
			animationView.addValueCallback(keyPath1, LottieProperty.COLOR_FILTER,
					frameInfo -> new PorterDuffColorFilter(color, PorterDuff.Mode.SCREEN));
		}
	}

	/**
	 * This function should be called on the card view of each feature card, as you
	 * pass in the appropriate transaction name. The transaction name is used to look up
	 * the color callbacks that are applied to the lottie animation.
	 *
	 * @param transaction This is the feature card's transaction value
	 */
	public void customizeLottieAnimation(String transaction) {

		// Color.parseColor throws IllegalArgumentException if either setting is not a valid color
		// string, even though these values are replaced below once the early returns pass.
		SettingsAdapter settingsAdapter = new SettingsAdapter(context);
		int primaryColor = Color.parseColor(settingsAdapter.getPrimaryColor());
		int secondaryColor = Color.parseColor(settingsAdapter.getSecondaryColor());

		boolean isBlancco = new SettingsAdapter(context).getBrandId().contains("blancco");
		// No tint is applied and callbacks stays untouched when FirebaseColor.isCustomisable
		// returns false or the brand id matches the checked brand; the animation then keeps its
		// own colors.
		if (!FirebaseColor.isCustomisable(context)){
			return;
		}

		if(isBlancco){
			return;
		}

		// From here the two colors come from FirebaseColor.configValues rather than from the
		// settings.
		primaryColor = FirebaseColor.configValues.getPrimaryColor();
		secondaryColor = FirebaseColor.configValues.getSecondaryColor();
		// A primary equal to the secondary, or pure white, is darkened 40% toward black so it
		// stands apart: white 0xFFFFFFFF blends to 0xFF999999 (255 * 0.6 = 153 per channel). If
		// that still scores 4.5 or less against white, plain black is used.
		if (primaryColor == secondaryColor || primaryColor == Color.WHITE) {
			primaryColor = ColorUtils.blendARGB(primaryColor, Color.BLACK, 0.4f);
			if (FirebaseColor.calculateContrastRatio(context, primaryColor, Color.WHITE) <= 4.5) {
				primaryColor = Color.BLACK;
			}
		}
		// A white secondary is darkened only 20%, giving 0xFFCCCCCC (255 * 0.8 = 204 per channel),
		// with the same fallback to black at a contrast ratio of 4.5 or less.
		if (secondaryColor == Color.WHITE) {
			secondaryColor = ColorUtils.blendARGB(secondaryColor, Color.BLACK, 0.2f);
			if (FirebaseColor.calculateContrastRatio(context, secondaryColor, Color.WHITE) <= 4.5) {
				secondaryColor = Color.BLACK;
			}
		}

		// Titles must be loaded before registration because each put in registerColorCallbacks
		// uses the field's current value as its key; the lookup below compares the transaction
		// with these localized strings, so the caller must pass the title in the current locale.
		FaultCheck = context.getResources().getString(R.string.common__fault_check_feature_card_title);
		TradeIn = context.getResources().getString(R.string.common__tradein_feature_card_title);
		OptimizationTips = context.getResources().getString(R.string.common__recommendations_feature_card_title);
		Recommendations = context.getResources().getString(R.string.common__recommendations_feature_card_title);
		Lease = context.getResources().getString(R.string.common__lease_feature_card__title);
		Validation = context.getResources().getString(R.string.common__validation_feature_card_title);
		Insurance = context.getResources().getString(R.string.common__pre_sales_insurance_feature_card_title);
		TestLibrary = context.getResources().getString(R.string.common__sdk_library_feature_card_title);
		registerColorCallbacks(primaryColor, secondaryColor);
		//noinspection ConstantConditions
		callbacks.get(transaction).run();
	}

	/**
	 * Lottie key paths used by the color callbacks: each inner array lists a layer name, nested
	 * group names and a final "**" wildcard. The names must match the layer names inside the
	 * animation file exactly, or the filter matches nothing.
	 */
	public static final String[][] layerOnePrimary = {{"Layer 1 Outlines", "Group 2", "**"},
			{"Layer 1 Outlines", "Group 16", "**"}};
	public static final String[][] layerOneSecondary = {{"Layer 1 Outlines", "Group 3", "**"}};
	public static final String[][] layerOnePrimaryGroups = {{"Layer 1 Outlines", "Group 17", "Group 4", "**"},
			{"Layer 1 Outlines", "Group 18", "Group 7", "**"},
			{"Layer 1 Outlines", "Group 19", "Group 10", "**"}};
	public static final String[][] layerOneSecondaryGroups = {{"Layer 1 Outlines", "Group 17", "Group 5", "**"},
			{"Layer 1 Outlines", "Group 19", "Group 12", "**"},
			{"Layer 1 Outlines", "Group 18", "Group 8", "**"}};
	public static final String[][] layerOneGroup15 = {{"Layer 1 Outlines", "Group 15", "**"}};

	public static final String[][] filePrimary = {{"File V3 Outlines", "Group 1", "**"}};
	public static final String[][] fileSecondary = {{"File V3 Outlines", "Group 3", "**"}};

	public static String[][] phonePartsAT = {{"Phone Outlines", "Group 3", "**"}, {"Phone Outlines", "Group 5", "**"}};
	public static String[][] phoneBodyAT = {{"Phone Outlines", "Group 4", "**"}};
	public static String[][] phoneScreenAT = {{"Phone Outlines", "Group 1", "**"}};
	public static String[][] lock = {{"Lock Outlines", "Group 2", "**"}};
	public static String[][] latch = {{"Lock Outlines", "Group 3", "**"}};

	public static String[][] phonePartsMW = {{"Phone", "Group 3", "**"}, {"Phone", "Group 5", "**"}};
	public static String[][] phoneBodyMW = {{"Phone", "Group 4", "**"}};
	public static String[][] phoneScreenMW = {{"Phone", "Group 1", "**"}};
	public static String[][] glassColorMW = {{"Magnifying Glass", "Group 2", "**"}};
	public static String[][] glassFrameMW = {{"Magnifying Glass", "Group 4", "**"}};
	public static String[][] glassHandleMW = {{"Handle-grey", "**"}};
	public static String[][] glassHandleGripMW = {{"Handle-grey", "Group 1", "**"}};
	public static String[][] insectAntenna = {{"Malware Bug", "Group 1", "Group 10", "**"}, {"Malware Bug", "Group 1", "Group 11", "**"}};
	public static String[][] insectOutlines = {{"Malware Bug", "Group 1", "Group 1", "**"}, {"Malware Bug", "Group 1", "Group 3", "**"}};
	public static String[][] insectParts = {{"Malware Bug", "Group 1", "Group 2", "**"}, {"Malware Bug", "Group 1", "Group 4", "**"}};

	public static String[][] touchScreenColor = { { "TouchTest(Touch) Outlines", "Group 12", "**" } };

	public static String[][] glassFrame = {{"Magnifying Glass/Battery Analyzer_Illustration Outlines", "Group 4", "**"}};
	public static String[][] glassHandle = {{"Handle-grey/Battery Analyzer_Illustration Outlines", "**"}};
	public static String[][] glassHandleGrip = {{"Handle-grey/Battery Analyzer_Illustration Outlines", "Group 1", "**"}};
	public static String[][] battery = {{"Battery Outlines", "Group 1", "**"}};
	public static String[][] lightning = {{"Battery Outlines", "Group 2", "**"}};
	public static String[][] chargeCable = {{"Charging Cable Outlines", "Group 2", "**"}};
	public static String[][] chargePlug = {{"Charging Cable Outlines", "Group 3", "**"}};
	public static String[][] networkOutlines = {{"Wifi Outlines", "**"}};
	public static String[][] passwordOutlines = {{"Password Outlines", "**"}};
	public static String[][] phoneParts = {{"FC_Validation_2023 Outlines", "Group 3", "**"}, {"FC_Validation_2023 Outlines", "Group 5", "**"}};
	public static String[][] phoneBody = {{"FC_Validation_2023 Outlines", "Group 4", "**"}};
	public static String[][] tradeInPrimary = {{"FC_TradeIn_2023 Outlines", "Group 8", "**"}, {"FC_TradeIn_2023 Outlines", "Group 10", "**"},
			{"FC_TradeIn_2023 Outlines", "Group 12", "**"}};
	public static String[][] tradeInSecondary = {{"FC_TradeIn_2023 Outlines", "Group 11", "**"}};

	public static String[][] insurancePrimary = {{"FC_Insurance_2023 Outlines", "Group 2", "**"}, {"FC_Insurance_2023 Outlines", "Group 4", "**"},
			{"FC_Insurance_2023 Outlines", "Group 5", "**"}, {"FC_Insurance_2023 Outlines", "Group 7", "**"},
			{"FC_Insurance_2023 Outlines", "Group 10", "**"}};
	public static String[][] insuranceSecondary = {{"FC_Insurance_2023 Outlines", "Group 3", "**"}, {"FC_Insurance_2023 Outlines", "Group 6", "**"},
			{"FC_Insurance_2023 Outlines", "Group 8", "**"}};

	public static String[][] SDKPrimary = {{"FC_AllTestsLibrary_2023 Outlines", "Group 1", "**"}, {"FC_AllTestsLibrary_2023 Outlines", "Group 2", "**"},
			{"FC_AllTestsLibrary_2023 Outlines", "Group 3", "**"}, {"FC_AllTestsLibrary_2023 Outlines", "Group 4", "**"},
			{"FC_AllTestsLibrary_2023 Outlines", "Group 5", "**"}};
	public static String[][] SDKSecondary = {{"FC_AllTestsLibrary_2023 Outlines", "Group 6", "**"}, {"FC_AllTestsLibrary_2023 Outlines", "Group 7", "**"}};
	public static String[][] SDKPrimaryBlended = {{"FC_AllTestsLibrary_2023 Outlines", "Group 8", "**"}, {"FC_AllTestsLibrary_2023 Outlines", "Group 9", "**"}};
	public static String[][] recommendationsPrimary = {{"FC_Recomendations_2023 Outlines", "Group 1", "**"}, {"FC_Recomendations_2023 Outlines", "Group 2", "**"}};
	public static String[][] recommendationsSecondary = {{"FC_Recomendations_2023 Outlines", "Group 3", "**"}};

	public static String[][] faultCheckPrimary = {{"FC_FaultCheck_2023 Outlines", "Group 1", "**"}, {"FC_FaultCheck_2023 Outlines", "Group 2", "**"},
			{"FC_FaultCheck_2023 Outlines", "Group 6", "**"}, {"FC_FaultCheck_2023 Outlines", "Group 8", "**"},
			{"FC_FaultCheck_2023 Outlines", "Group 11", "**"}};
	public static String[][] faultCheckSecondary = {{"FC_FaultCheck_2023 Outlines", "Group 9", "**"}};

	public static String[][] validationPrimary = {{"FC_Validation_2023 Outlines", "Group 1", "Stroke 1", "**"}, {"FC_Validation_2023 Outlines", "Group 2", "**"},
			{"FC_Validation_2023 Outlines", "Group 4", "**"}, {"FC_Validation_2023 Outlines", "Group 6", "**"},
			{"FC_Validation_2023 Outlines", "Group 8", "**"}};
	public static String[][] validationSecondary = {{"FC_Validation_2023 Outlines", "Group 3", "**"}, {"FC_Validation_2023 Outlines", "Group 7", "**"}};

	public static String[][] leasePrimary = {{"FC_Lease_2023 Outlines", "Group 2", "**"}, {"FC_Lease_2023 Outlines", "Group 4", "**"},
			{"FC_Lease_2023 Outlines", "Group 13", "**"}, {"FC_Lease_2023 Outlines", "Group 11", "**"},
			{"FC_Lease_2023 Outlines", "Group 10", "**"}, {"FC_Lease_2023 Outlines", "Group 7", "**"},
			{"FC_Lease_2023 Outlines", "Group 4", "**"}};
	public static String[][] leaseSecondary = {{"FC_Lease_2023 Outlines", "Group 3", "**"}, {"FC_Lease_2023 Outlines", "Group 8", "**"}, {"FC_Lease_2023 Outlines", "Group 9", "**"}};

	/**
	 * Fills callbacks with one Runnable per card. The lambdas capture the two colors passed here,
	 * so a Runnable applies the colors of the call that registered it even if it runs later;
	 * nothing is applied to the view until a Runnable runs.
	 */
	public final void registerColorCallbacks(int primaryColor, int secondaryColor) {

		callbacks.put(Transfer, () -> {
			// Builds key paths at run time for the layers "wifi 1 Outlines" to "wifi 3 Outlines",
			// all in the primary color.
			for (int i = 1; i <= 3; i++){
				String[][] wifiArray = {{"wifi " + i + " Outlines", "**"}};
				applySrcOverFilter(wifiArray, primaryColor);
			}
			// For "Mobile Phone 1 Outlines" and "Mobile Phone 2 Outlines", groups 2 and 4 take the
			// primary color and group 3 takes the secondary.
			for (int i = 1; i <= 2; i++) {
				String[][] set1 = {{"Mobile Phone " + i + " Outlines", "Group 2", "**"}, {"Mobile Phone " + i + " Outlines", "Group 4", "**"}};
				String[][] set2 = {{"Mobile Phone " + i + " Outlines", "Group 3", "**"}};
				applySrcOverFilter(set1, primaryColor);
				applySrcOverFilter(set2, secondaryColor);
			}
			applySrcOverFilter(filePrimary, primaryColor);
			applySrcOverFilter(fileSecondary, secondaryColor);
		});

		callbacks.put(TradeIn, () -> {
			applySrcOverFilter(tradeInPrimary, primaryColor);
			applySrcOverFilter(tradeInSecondary, secondaryColor);
		});

		callbacks.put(Recommendations, () -> {
			applySrcOverFilter(recommendationsPrimary, primaryColor);
			applySrcOverFilter(recommendationsSecondary, secondaryColor);
		});

		callbacks.put(FaultCheck, () -> {
			applySrcOverFilter(faultCheckPrimary, primaryColor);
			applySrcOverFilter(faultCheckSecondary, secondaryColor);
		});

		callbacks.put(Lease, () -> {
			applySrcOverFilter(leasePrimary, primaryColor);
			applySrcOverFilter(leaseSecondary, secondaryColor);
		});

		callbacks.put(Insurance, () -> {
			applySrcOverFilter(insurancePrimary, primaryColor);
			applySrcOverFilter(insuranceSecondary, secondaryColor);
		});

		callbacks.put(Validation, () -> {
			applySrcOverFilter(validationPrimary, primaryColor);
			applySrcOverFilter(validationSecondary, secondaryColor);
		});

		callbacks.put(TestLibrary, () -> {
			applySrcOverFilter(SDKPrimary, primaryColor);
			applySrcOverFilter(SDKSecondary, secondaryColor);
		});

		// This entry and the next use fixed keys instead of localized title fields, so the
		// transaction must match these exact strings.
		callbacks.put("Touch Test Intro", () -> {
			applySrcOverFilter(touchScreenColor, primaryColor);
		});

		callbacks.put("Battery Analyzer", () -> {
			// Handle and grip colors are read from resources each time the Runnable runs rather
			// than taken from the brand colors, and they are screened, so white areas of those
			// layers stay white.
			int glassHandleColor = context.getResources().getColor(R.color.magnifying_glass_handle);
			int glassHandleGripColor = context.getResources().getColor(R.color.magnifying_glass_grip);
			applySrcOverFilter(phoneParts, primaryColor);
			applySrcOverFilter(phoneBody, secondaryColor);
			applyScreenFilter(glassFrame, primaryColor);
			applyScreenFilter(glassHandle, glassHandleColor);
			applyScreenFilter(glassHandleGrip, glassHandleGripColor);
			applySrcOverFilter(battery, primaryColor);
			applySrcOverFilter(lightning, secondaryColor);
			applySrcOverFilter(chargeCable, primaryColor);
			applySrcOverFilter(chargePlug, secondaryColor);
		});
	}


}
