/*
 * Forces the app's locale to a language taken from the device default or from a brand override,
 * stores that choice in the default SharedPreferences, and returns a Context whose resources use
 * it. setLocale decides the language, then uses updateContextApi24 on API 24 and above and
 * updateContextLegacy below that.
 */
package com.fenvilix.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fenvilix.R;

import java.util.Locale;

public class LocaleHelper {

	public static final String SELECTED_LANGUAGE_KEY = "Locale.Helper.Selected.Language";

	/**
	 * apply() writes to disk asynchronously, but readers of the same preferences see the new value
	 * at once.
	 */
	public static void saveLanguage(Context context, String lang) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(SELECTED_LANGUAGE_KEY, lang);
		editor.apply();
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static Context updateContextApi24(Context context, String language) {
		// Keeps the device's default country with the new language, so a default of en_GB with
		// "es" gives es_GB. Locale.setDefault changes the process-wide default, so later
		// Locale.getDefault() calls, including the next setLocale, see this language.
		Locale locale = new Locale(language, Locale.getDefault().getCountry());
		Locale.setDefault(locale);

		Configuration configuration = context.getResources().getConfiguration();
		configuration.setLocale(locale);
		configuration.setLayoutDirection(locale);

		// Callers must use the returned Context for the new locale to take effect.
		return context.createConfigurationContext(configuration);
	}

	public static Context updateContextLegacy(Context context, String language) {
		Locale locale = new Locale(language, Locale.getDefault().getCountry());
		Locale.setDefault(locale);

		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = locale;
		configuration.setLayoutDirection(locale);

		// Older API levels update the existing Resources in place, so the same Context is
		// returned.
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());

		return context;
	}

	public static Context setLocale(Context context) {
		String language = Locale.getDefault().getLanguage();

		String brandId = context.getResources().getString(R.string.common__brand_id).toLowerCase();

		// Brand ids containing the checked value always get Spanish, whatever the device language.
		if (brandId.contains("entel")) {
			language = "es";
		}

		saveLanguage(context, language);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return updateContextApi24(context, language);
		}

		return updateContextLegacy(context, language);
	}


}
