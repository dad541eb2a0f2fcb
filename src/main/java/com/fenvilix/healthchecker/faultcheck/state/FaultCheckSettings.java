/*
 * Keeps fault-check journey state in a private SharedPreferences file, with a typed getter and
 * setter for each key, so values survive restarts. Every setter writes through the single editor
 * made in the constructor and commits straight away. Several string setters ignore null or empty
 * input, so those values can't be cleared that way. The fault code list is stored as a Gson JSON
 * string and parsed back on read. The show and validate checks read field configuration from
 * SettingsAdapter instead, and each has a fixed fallback when no match is found or an exception is
 * thrown.
 */
package com.fenvilix.healthchecker.faultcheck.state;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.FeatureDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCFaultCodeDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaultCheckSettings
{
	/**
	 * Holding the application context rather than the caller's context stops a long-lived instance
	 * from keeping an Activity alive.
	 */
	protected Context context;
	protected SharedPreferences settings;
	/**
	 * Shared by every setter and by resetFaultState. Each of them puts values and then commits
	 * through this same editor.
	 */
	protected SharedPreferences.Editor editor;	
			
	/**
	 * Mode 0 is Context.MODE_PRIVATE. The lint warning about an editor that is never committed is
	 * suppressed here because each setter commits its own change.
	 */
	@SuppressLint("CommitPrefEdits")
	public FaultCheckSettings(Context context)
	{
		this.context = context.getApplicationContext();
		settings = context.getSharedPreferences(PREFS_NAME, 0);
		editor = settings.edit();
	}
	
	/**
	 * Renaming this file makes every getter fall back to its default, because the values saved
	 * under the old name are no longer read.
	 */
	private static final String PREFS_NAME = "FaultCheckPrefsFile";
	// BMP Settings
	private final String VALIDATE_DATE_OF_PURCHASE = "validate_date_of_purchase";
	private final String SHOW_DATE_OF_PURCHASE = "show_date_of_purchase";
	private final String VALIDATE_DESCRIPTION = "validate_description";
	private final String SHOW_DESCRIPTION = "show_description";
	
	// fault check settings
	private static final String FAULTCHECKCOMPLETE_KEY = "faultCheckComplete";
	private static final String FAULTFOUND_KEY = "faultFound";
	private static final String FAULTCODES_KEY = "faultCodes";
	private static final String FAULTDESC_KEY = "faultDesc";
	private static final String SELECTEDCODE_KEY = "selectedCode";
	private static final String PURCHASEDATE_KEY = "purchaseDate";
	private static final String IS_FROM_RESULTS = "isFromResults";
	private static final String IS_TEST_SELECTION_ENABLED = "isTestSelectionEnabled";
	private static final String IS_USDK_ENABLED = "isUsdkEnabled";	
	private static final String REPORTID_KEY = "reportId";
	private static final String RETURNCODE_KEY = "returnCode";
	private static final String CUSTOM_CODE_TEXT = "customCodeText";
	private static final String RETURNEXPIRY_KEY = "expiryDate";
	private static final String FIRSTTIMEINRETURNSCREEN_KEY = "firstTimeInReturnScreen";
	private static final String FIRST_TIME_IN_CALL_CENTRE_SCREEN = "firstTimeInCallCentreScreen";
	private static final String FAULT_CHECK_CHANNEL_TYPE = "channelType";
	private static final String FAULT_CHECK_CALL_CENTRE_NUMBER = "callCentreNumber";
	private static final String FAULT_CHECK_PROVIDERS = "providers";
	private static final String FAULT_CHECK_PROVIDER_NAME = "providerName";
	private static final String FAULT_CHECK_PROVIDER_COUNTRY = "providerCountry";
	private static final String FAULT_CHECK_TEST_SESSION_ID = "faultCheckTestSessionId";
	private static final String IS_FRAUD_CONFIG_FETCHED = "isFraudConfigFetched";
	private static final String SHOW_AUTOMATED_TESTS_SCREEN_KEY = "showAutomatedTestsScreen";
	private static final String IS_GOOGLE_ACCOUNT_CHECKED = "isGoogleAccountChecked";
	private static final String IS_FAULT_CHECK_INITIATED = "isFaultCheckInitiated";
	protected final String STRESS_BATTERY_TEMP_THRESHOLD = "stressbattempthreshold";
	private final String BATTERY_TEMP_THRESHOLD = "battempthreshold";
	private final String STRESS_TEST_NO_OF_BATTERIES = "noOfBatteries";
	private final String STRESS_TEST_BATTERY_CAPACITY = "batteryCapacity";
	private final String FAULT_CHECK_JOURNEY_ID = "journeyId";
	private final String FAULT_CHECK_JOURNEY_ID_CALLED = "journeyIdCalled";
		
	/**
	 * Converts Fault Code List to String
	 *
	 * @param faultCodes
	 * @return the list as JSON
	 */
	private static String faultCodeListToString( final List<FCFaultCodeDTO> faultCodes )
	{
		Gson gson = new Gson();

		Type listType = new TypeToken<List<FCFaultCodeDTO>>(){}.getType();

		return gson.toJson(faultCodes, listType);
	}
	
	/**
	 * Gets a list from a JSON array string
	 *
	 * @param json
	 * @param clazz
	 * @return the parsed items as a list
	 */
	private static <T> List<T> jsonToList( final String json, final Class<T[]> clazz )
	{
	    final Gson gson = new Gson();
	    final T[] array = gson.fromJson(json, clazz);
	    return new ArrayList<T>(Arrays.asList(array));
	}
	
	public boolean faultFound()
	{
		return settings.getBoolean(FAULTFOUND_KEY, false);
	}
	
	public int getBatteryCapacity()
	{
		return settings.getInt(STRESS_TEST_BATTERY_CAPACITY, 0);
	}

	/**
	 * Reads any key the caller names from the same file as the named keys, so a caller-chosen name
	 * can collide with them. A missing key reads as false.
	 */
	public boolean getBoolean(String booleanName)
	{
		return settings.getBoolean(booleanName, false);
	}
	
	public String getCallCentreNumber()
	{
		return settings.getString(FAULT_CHECK_CALL_CENTRE_NUMBER, "");
	}

	public String getFaultCheckChannelType()
	{
		return settings.getString(FAULT_CHECK_CHANNEL_TYPE, "");
	}

	/**
	 * Unlike the other string getters, this one defaults to null rather than "".
	 */
	public String getFaultCheckJourneyId() {
		return settings.getString(FAULT_CHECK_JOURNEY_ID, null);
	}


	public String getFaultCheckProviderCountry()
	{
		return settings.getString(FAULT_CHECK_PROVIDER_COUNTRY, "");
	}
	
	public String getFaultCheckProviderName()
	{
		return settings.getString(FAULT_CHECK_PROVIDER_NAME, "");
	}

	public String getFaultCheckProviders()
	{
		return settings.getString(FAULT_CHECK_PROVIDERS, "");
	}

	/**
	 * Returns -1 when no session id has ever been stored.
	 */
	public long getFaultCheckTestSessionId()
	{
		return settings.getLong(FAULT_CHECK_TEST_SESSION_ID, -1);
	}

	public List<FCFaultCodeDTO> getFaultCodeList()
	{		
		String json = settings.getString(FAULTCODES_KEY, "");
		
		// When the key is missing or empty, this returns a new empty list without calling Gson.
		if (TextUtils.isEmpty(json))
			return new ArrayList<FCFaultCodeDTO>();
		else
			return jsonToList( json, FCFaultCodeDTO[].class );
	}
	
	public String getFaultDescription()
	{
		return settings.getString(FAULTDESC_KEY, "");
	}

	public long getFaultReportId()
	{
		return settings.getLong(REPORTID_KEY, -1);
	}

	/**
	 * Defaults to true, so it stays true until setFirstTimeInReturnScreen(false) is called.
	 */
	public boolean getFirstTimeInReturnScreen()
	{
		return settings.getBoolean(FIRSTTIMEINRETURNSCREEN_KEY, true);
	}

	public int getNoOfBatteries()
	{
		// Defaults to 1, not 0, when no count has been stored.
		return settings.getInt(STRESS_TEST_NO_OF_BATTERIES,1);
	}

	public long getPurchaseDate()
	{
		return settings.getLong(PURCHASEDATE_KEY, 0);
	}
	
	public String getReturnCode()
	{
		return settings.getString(RETURNCODE_KEY, "");
	}
	
	public long getReturnExpiryDate()
	{
		return settings.getLong(RETURNEXPIRY_KEY, -1);
	}

	public String getSelectedCode()
	{
		return settings.getString(SELECTEDCODE_KEY, "");
	}
	
	public String getSelectedCustomText()
	{
		return settings.getString(CUSTOM_CODE_TEXT, "");
	}

	public String getStressBatTempThreshold()
	{
		return settings.getString(STRESS_BATTERY_TEMP_THRESHOLD, "");
	}

	public boolean isFaultCheckComplete()
	{
		return settings.getBoolean(FAULTCHECKCOMPLETE_KEY, false);
	}

	public boolean isFaultCheckInitiated()
	{
		return settings.getBoolean(IS_FAULT_CHECK_INITIATED, false);
	}
	
	public boolean isFirstTimeInCallCentreScreen()
	{
		return settings.getBoolean(FIRST_TIME_IN_CALL_CENTRE_SCREEN, true);
	}

	public boolean isFraudConfigFetched()
	{
		return settings.getBoolean(IS_FRAUD_CONFIG_FETCHED, false);
	}

	public boolean isFromResults()
	{
		return settings.getBoolean(IS_FROM_RESULTS, false);
	}

	public boolean isTestSelectionEnabled()
	{
		return settings.getBoolean(IS_TEST_SELECTION_ENABLED, true);
	}

	public boolean isUsdkEnabled()
	{
		return settings.getBoolean(IS_USDK_ENABLED, false);
	}
	
	/**
	 * With BMP enabled, returns true only if the BMP field config contains "validate_description".
	 * Otherwise the first FeatureDTO whose name matches ignoring case decides through isEnabled;
	 * for example, an entry "Validate_Description" with enabled=false returns false. No match, or
	 * any exception, also gives false.
	 */
	public boolean isValidateDescription()
	{
		try
		{
			// This local variable shadows the SharedPreferences field named settings, so inside
			// this block settings means the adapter.
			SettingsAdapter settings = new SettingsAdapter(context);
			if(settings.isBMPEnabled())
			{
				return settings.getBMPFaultCheckFieldsConfig().contains(VALIDATE_DESCRIPTION);
			}
			else
			{
				List<FeatureDTO> fields = settings.getFaultCheckFieldsConfig();

				// The loop returns on the first match, so later entries with the same feature name
				// are ignored.
				for (int i = 0; i < fields.size(); i++) {
					if (fields.get(i).getFeature().equalsIgnoreCase(VALIDATE_DESCRIPTION)) {
						return fields.get(i).isEnabled();
					}
				}
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return false;
	}

	/**
	 * Same lookup as isValidateDescription, for "validate_date_of_purchase". The fallback is false
	 * here as well.
	 */
	public boolean isValidatePurchaseDate()
	{
		try
		{
			SettingsAdapter settings = new SettingsAdapter(context);
			if(settings.isBMPEnabled())
			{
				return settings.getBMPFaultCheckFieldsConfig().contains(VALIDATE_DATE_OF_PURCHASE);
			}
			else
			{
				List<FeatureDTO> fields = settings.getFaultCheckFieldsConfig();
				for (int i = 0; i < fields.size(); i++) {
					if (fields.get(i).getFeature().equalsIgnoreCase(VALIDATE_DATE_OF_PURCHASE)) {
						return fields.get(i).isEnabled();
					}
				}
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return false;
	}
	
	/** Resets all the fault state in one commit **/
	public void resetFaultState() 
	{
		// Removes eight keys in a single commit. The fault code list, custom text, journey id,
		// session id, provider values and the first-time flags keep their values.
		editor.remove(FAULTCHECKCOMPLETE_KEY)
				.remove(FAULTFOUND_KEY)
				.remove(SELECTEDCODE_KEY)
				.remove(PURCHASEDATE_KEY)	
				.remove(FAULTDESC_KEY)
				.remove(REPORTID_KEY)
				.remove(RETURNCODE_KEY)
				.remove(RETURNEXPIRY_KEY)
				.commit();
	}

	public void setBatteryCapacity(int capacity)
	{
		editor.putInt(STRESS_TEST_BATTERY_CAPACITY, capacity).commit();
	}

	public void setBoolean(String booleanName, boolean value)
	{
		editor.putBoolean(booleanName, value).commit();
	}

	public void setCallCentreNumber(String callCentreNumber)
	{
		// Null or empty input returns without writing, so the previously stored number stays. The
		// other string setters with this check behave the same way.
		if (TextUtils.isEmpty(callCentreNumber))
			return;
		editor.putString(FAULT_CHECK_CALL_CENTRE_NUMBER, callCentreNumber).commit();
	}

	public void setFaultCheckChannelType(String channelType)
	{
		if (TextUtils.isEmpty(channelType))
			return;
		editor.putString(FAULT_CHECK_CHANNEL_TYPE, channelType).commit();
	}

	public void setFaultCheckComplete(boolean isComplete){
		editor.putBoolean(FAULTCHECKCOMPLETE_KEY, isComplete).commit();
	}

	public void setFaultCheckJourneyId(String journeyId) {
		// This setter has no empty check. Under SharedPreferences rules, putString with null
		// removes the key, and getFaultCheckJourneyId then returns null.
		editor.putString(FAULT_CHECK_JOURNEY_ID, journeyId).commit();
	}


	public void setFaultCheckProviderCountry(String providerCountry)
	{
		if (TextUtils.isEmpty(providerCountry))
			return;
		editor.putString(FAULT_CHECK_PROVIDER_COUNTRY, providerCountry).commit();
	}

	public void setFaultCheckProviderName(String providerName)
	{
		if (TextUtils.isEmpty(providerName))
			return;
		editor.putString(FAULT_CHECK_PROVIDER_NAME, providerName).commit();
	}

	public void setFaultCheckProviders(String providers)
	{
		if (TextUtils.isEmpty(providers))
			return;
		editor.putString(FAULT_CHECK_PROVIDERS, providers).commit();
	}

	public void setFaultCheckTestSessionId(long id)
	{
		editor.putLong(FAULT_CHECK_TEST_SESSION_ID, id).commit();
	}
	
	public void setFaultCodeList(List<FCFaultCodeDTO> faultCodeList)
	{
		// A null or empty list returns early, so any list stored earlier is kept rather than
		// cleared.
		if (faultCodeList == null || faultCodeList.isEmpty())
			return;
		
		String listToSave = faultCodeListToString(faultCodeList);
		editor.putString(FAULTCODES_KEY, listToSave).commit();
	}

	public void setFaultDescription(String faultDescription)
	{
		if (TextUtils.isEmpty(faultDescription))
			return;
		editor.putString(FAULTDESC_KEY, faultDescription).commit();
	}
	
	public void setFaultFound(boolean isFound){
		editor.putBoolean(FAULTFOUND_KEY, isFound).commit();
	}

	public void setFaultReportId(long id)
	{
		editor.putLong(REPORTID_KEY, id).commit();
	}
	
	public void setFirstTimeInCallCentreScreen(boolean isFirstTime)
	{
		editor.putBoolean(FIRST_TIME_IN_CALL_CENTRE_SCREEN, isFirstTime).commit();
	}

	public void setFirstTimeInReturnScreen(boolean isFirstTime)
	{
		editor.putBoolean(FIRSTTIMEINRETURNSCREEN_KEY, isFirstTime).commit();
	}

	/**
	 * Only ever stores true. Nothing in this class resets the flag, and resetFaultState leaves it
	 * in place.
	 */
	public void setIsFaultCheckInitiated()
	{
		editor.putBoolean(IS_FAULT_CHECK_INITIATED, true).commit();
	}

	public void setIsFraudConfigFetched(boolean isFetched)
	{
		editor.putBoolean(IS_FRAUD_CONFIG_FETCHED, isFetched).commit();
	}

	public void setIsFromResults(boolean isFromResults)
	{
		editor.putBoolean(IS_FROM_RESULTS, isFromResults).commit();
	}

	public void setIsTestSelectionEnabled(boolean isEnable)
	{
		editor.putBoolean(IS_TEST_SELECTION_ENABLED, isEnable).commit();
	}

	public void setIsUsdkEnabled(boolean isEnable)
	{
		editor.putBoolean(IS_USDK_ENABLED, isEnable).commit();
	}

	public void setNoOfBatteries(int noOfBatteries)
	{
		editor.putInt(STRESS_TEST_NO_OF_BATTERIES, noOfBatteries).commit();
	}

	public void setPurchaseDate(long purchaseDate)
	{
		editor.putLong(PURCHASEDATE_KEY, purchaseDate).commit();
	}

	public void setReturnCode(String returnCode)
	{
		if (TextUtils.isEmpty(returnCode))
			return;
		editor.putString(RETURNCODE_KEY, returnCode).commit();
	}
	
	public void setReturnExpiryDate(long expiryDate)
	{
		editor.putLong(RETURNEXPIRY_KEY, expiryDate).commit();
	}

	public void setSelectedCode(String selectedCode)
	{
		if (TextUtils.isEmpty(selectedCode))
			return;
		editor.putString(SELECTEDCODE_KEY, selectedCode).commit();
	}
	
	public void setSelectedCustomText(String customText)
	{
		if (TextUtils.isEmpty(customText))
			return;
		editor.putString(CUSTOM_CODE_TEXT, customText).commit();
	}
	
	public void setShowAutomatedTestsScreen(boolean showTestScreen)
	{
		editor.putBoolean(SHOW_AUTOMATED_TESTS_SCREEN_KEY, showTestScreen).commit();
	}

	public void setStressBatTempThreshold(String thresholdTemp)
	{
		// Unlike most string setters, this one stores empty or null values too; null removes the
		// key, so the getter then returns "".
		editor.putString(STRESS_BATTERY_TEMP_THRESHOLD, thresholdTemp).commit();
	}
	
	public boolean showAutomatedTestsScreen()
	{
		// Defaults to true when nothing has been stored.
		return settings.getBoolean(SHOW_AUTOMATED_TESTS_SCREEN_KEY, true);
	}
	
	/**
	 * Same lookup as isValidateDescription, but for "show_description". No match, or any
	 * exception, returns true, so the description field is shown unless the config turns it off.
	 */
	public boolean showDescription()
	{
		try
		{
			SettingsAdapter settings = new SettingsAdapter(context);
			if(settings.isBMPEnabled())
			{
				return settings.getBMPFaultCheckFieldsConfig().contains(SHOW_DESCRIPTION);
			}
			else
			{

				List<FeatureDTO> fields = settings.getFaultCheckFieldsConfig();
				for (int i = 0; i < fields.size(); i++) {
					if (fields.get(i).getFeature().equalsIgnoreCase(SHOW_DESCRIPTION)) {
						return fields.get(i).isEnabled();
					}
				}
			}
		}
		catch(Exception e)
		{
			return true;
		}
		return true;
	}

	/**
	 * Same lookup for "show_date_of_purchase". It also defaults to true both when the feature is
	 * absent and when reading the configuration throws.
	 */
	public boolean showPurchaseDate()
	{
		try
		{
			SettingsAdapter settings = new SettingsAdapter(context);
			if(settings.isBMPEnabled())
			{
				return settings.getBMPFaultCheckFieldsConfig().contains(SHOW_DATE_OF_PURCHASE);
			}
			else
			{

				List<FeatureDTO> fields = settings.getFaultCheckFieldsConfig();
				for (int i = 0; i < fields.size(); i++) {
					if (fields.get(i).getFeature().equalsIgnoreCase(SHOW_DATE_OF_PURCHASE)) {
						return fields.get(i).isEnabled();
					}
				}
			}
		}
		catch(Exception e)
		{
			return true;
		}
		return true;
	}
}
