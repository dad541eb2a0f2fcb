/*
 * Reads and writes diagnostics settings as named keys through the inherited settings and editor:
 * feature switches, device identifiers, test-session id, battery and data cutoffs, flow states and
 * a store PIN code. Each getter supplies a fallback when the key is absent, usually false, an
 * empty string or -1, and a few take theirs from app resources. Battery drain values required by
 * IBatteryConfigValueStorage are fixed constants rather than stored. Setters write at once, most
 * ending with commit and a few with apply.
 */
package com.fenvilix.healthchecker.state;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;

public class DiagnosticsSettingsAdapter extends SettingsAdapter
        implements IBatteryConfigValueStorage
{
    /**
     * Public so other code can name the same key, for example when removing it through removeKey.
     */
    public static final String TEST_SESSION_KEY = "testSessionId";

    public DiagnosticsSettingsAdapter(Context context)
    {
        super(context);
    }

    public boolean tradeEnabled()
    {
        // Feature switches such as this one default to false when never written.
        return settings.getBoolean("TRADE", false);
    }

    public void setTradeEnabled(boolean isEnabled)
    {
        editor.putBoolean("TRADE", isEnabled).commit();
    }

    public boolean dialCallCentreEnabled()
    {
        return settings.getBoolean("DIAL_CALL_CENTRE", false);
    }

    public void setDialCallCentreEnabled(boolean dialCallCentreEnabled)
    {
        editor.putBoolean("DIAL_CALL_CENTRE", dialCallCentreEnabled).commit();
    }

    public boolean isProviderIdEnabled()
    {
        return settings.getBoolean("PID_CHECK_ENABLED", false);
    }

    public void setProviderIdEnabled(boolean providerIdEnabled)
    {
        editor.putBoolean("PID_CHECK_ENABLED", providerIdEnabled).commit();
    }

    public boolean isFraudEnabled()
    {
        return settings.getBoolean("IS_FRAUD_ENABLED", false);
    }

    public void setFraudEnabled(boolean isEnabled)
    {
        editor.putBoolean("IS_FRAUD_ENABLED", isEnabled).commit();
    }

    public boolean isFraudAbandoned()
    {
        return settings.getBoolean("IS_FRAUD_ABANDONED", false);
    }

    public boolean getInitialised()
    {
        return settings.getBoolean("DIAG_INITIALISED", false);
    }

    public void setInitialised(boolean initialised)
    {
        editor.putBoolean("DIAG_INITIALISED", initialised).commit();
    }

    public void setFraudAbandoned(boolean isAbandoned)
    {
        editor.putBoolean("IS_FRAUD_ABANDONED", isAbandoned).commit();
    }

    public String getDeviceImei()
    {
        return settings.getString("deviceImei", "");
    }

    public void setDeviceImei(String deviceImei)
    {
        editor.putString("deviceImei", deviceImei).commit();
    }

    public String getDeviceImei2()
    {
        return settings.getString("deviceImei2", "");
    }

    public void setDeviceImei2(String deviceImei2)
    {
        editor.putString("deviceImei2", deviceImei2).commit();
    }

    public long getTestSessionId()
    {
        // -1 is returned when no session id has been stored.
        return settings.getLong(TEST_SESSION_KEY, -1);
    }

    public void setTestSessionId(long testSessionId)
    {
        editor.putLong(TEST_SESSION_KEY, testSessionId).commit();
    }

    public String getProviderId()
    {
        return settings.getString("faultCheckProviderId", "");
    }

    public void setProviderId(String providerId)
    {
        editor.putString("faultCheckProviderId", providerId).commit();
    }

    public boolean shouldUseDefaultProvider()
    {
        // True only when the provider-ID check is off and the inherited trade provider id is null
        // or empty; for example, check off with id "" gives true, and check on gives false
        // whatever the id.
        return !isProviderIdEnabled() && TextUtils.isEmpty(getTradeProviderId());
    }

    public void setBatteryUptimeCutoffEnabled(boolean isEnabled)
    {
        editor.putBoolean("BATTERY_UPTIME_CUTOFF_ENABLED", isEnabled).commit();
    }

    public boolean getBatteryUptimeCutoffEnabled()
    {
        return settings.getBoolean("BATTERY_UPTIME_CUTOFF_ENABLED", false);
    }

    public void setBatteryUptimeCutoff(int batteryUptimeCutoff)
    {
        // Unlike the boolean setters beside it, this one finishes with apply rather than commit.
        editor.putInt("BATTERY_UPTIME_CUTOFF", batteryUptimeCutoff).apply();
    }

    @Override
    public int getBatteryUptimeCutoff()
    {
        // -1 when no cutoff has been stored.
        return settings.getInt("BATTERY_UPTIME_CUTOFF", -1);
    }

    public void setDataReadingCutoffEnabled(boolean isEnabled)
    {
        editor.putBoolean("DATA_LIMIT_CUTOFF_ENABLED", isEnabled).commit();
    }

    public void setDataReadingCutoff(Integer dataReadingCutoff)
    {
        // The Integer is unboxed for putInt, so passing null throws NullPointerException.
        editor.putInt("DATA_LIMIT_CUTOFF", dataReadingCutoff).apply();
    }

    public Integer getDataReadingCutoff() {
        int cutoff = settings.getInt("DATA_LIMIT_CUTOFF", -1);
        // -1 is the marker for no stored value and maps to null, so storing -1 also reads back as
        // null, while 25 reads back as 25.
        return cutoff != -1 ? cutoff : null;
    }

    public DiagnosticsSettingsAdapter setDevicePhoneNumber(String number) {
        editor.putString("DEVICE_PHONE_NUMBER", number).apply();
        // Returns this so further setters can be chained.
        return this;
    }

    public String getDevicePhoneNumber() {
        // Defaults to null here, unlike the other string getters, which default to an empty
        // string.
        return settings.getString("DEVICE_PHONE_NUMBER", null);
    }

    public boolean getBatteryPercentageCutoffEnabled()
    {
        return settings.getBoolean("BATTERY_PERCENTAGE_CUTOFF_ENABLED", false);
    }

    public void setBatteryPercentageCutoffEnabled(boolean isEnabled)
    {
        editor.putBoolean("BATTERY_PERCENTAGE_CUTOFF_ENABLED", isEnabled).commit();
    }

    @Override
    public int getBatteryPercentageCutoff()
    {
        return settings.getInt("BATTERY_PERCENTAGE_CUTOFF", -1);
    }

    public void setBatteryPercentageCutoff(int batteryPercentageCutoff)
    {
        // Also written with apply; -1 is read back while unset.
        editor.putInt("BATTERY_PERCENTAGE_CUTOFF", batteryPercentageCutoff).apply();
    }

    public void setEstimateAnalyticsState(String state)
    {
        editor.putString("estimateAnalyticsState", state).commit();
    }

    public String getEstimateAnalyticsState()
    {
        return settings.getString("estimateAnalyticsState", "");
    }

    public void setInsuranceResultsState(String state)
    {
        editor.putString("insuranceResultsState", state).commit();
    }

    public String getInsuranceResultsState()
    {
        return settings.getString("insuranceResultsState", "");
    }

    public void setInsuranceFlowType(String flowType)
    {
        editor.putString("insuranceFlowType", flowType).commit();
    }

    public String getInsuranceFlowType()
    {
        return settings.getString("insuranceFlowType", "");
    }

    public void setPinCheckEnabled(boolean isEnabled)
    {
        editor.putBoolean("PIN_CHECK_ENABLED", isEnabled).commit();
    }

    public boolean isPinCheckEnabled()
    {
        return settings.getBoolean("PIN_CHECK_ENABLED", false);
    }

    public boolean isMirrorTestEnabled()
    {
        // When the key has never been written, the default comes from the mirrorTestEnabled
        // boolean resource.
        return settings.getBoolean("MIRROR_ENABLED",context.getResources().getBoolean(com.fenvilix.healthchecker.R.bool.mirrorTestEnabled));
    }

    public void setMirrorTestEnabled(boolean isEnabled)
    {
        Log.d("mirror test", "mirror test in settings" + isEnabled);
        editor.putBoolean("MIRROR_ENABLED", isEnabled).commit();
    }

    public void setChatBotEnabled(boolean isEnabled){

        editor.putBoolean("CHAT_BOT", isEnabled).commit();
    }

    public void setCrackThresholdEnabled(boolean isCrackThresholdEnabled)
    {
        editor.putBoolean("THRESHOLD_ENABLED", isCrackThresholdEnabled).commit();
    }

    public boolean isCrackThresholdEnabled()
    {
        return settings.getBoolean("THRESHOLD_ENABLED", false);
    }

    public void setThresholdValue(float thresholdValueFloat)
    {
        editor.putFloat("THRESHOLD_VALUE", thresholdValueFloat).commit();
    }

    public float getThresholdValue()
    {
        // 0.00 when no threshold has been stored, whether or not THRESHOLD_ENABLED is set.
        return settings.getFloat("THRESHOLD_VALUE", 0.00f);
    }

    public boolean isBuddyEnabled()
    {
        return settings.getBoolean("BUDDY_ENABLED", false);
    }

    public void setBuddyEnabled(boolean isEnabled){
        editor.putBoolean("BUDDY_ENABLED", isEnabled).commit();
    }

    public void setStorePinCode(String pinCode)
    {
        editor.putString("storePinCode", pinCode).commit();
    }

    public String getStorePinCode()
    {
        // Empty string when no PIN code is stored.
        return settings.getString("storePinCode", "");
    }

    public boolean oreoAccountCheckComplete()
    {
        return settings.getBoolean("oreoAccountCheck", false);
    }

    public void setOreoAccountCheckComplete(boolean complete)
    {
        editor.putBoolean("oreoAccountCheck", complete).commit();
    }

    public boolean hasUserRanTests()
    {
        return settings.getBoolean("userRanTests", false);
    }

    public void setUserRanTests(boolean completed)
    {
        editor.putBoolean("userRanTests", completed).commit();
    }

    @Override
    public void setSelectedDeviceColour(String colour)
    {
        // Only save if we are provided a colour.
        if( !TextUtils.isEmpty(colour)) editor.putString("DEVICE_COLOUR", colour).commit();
    }

    @Override
    public int getBatteryTempUpperLimit() {
        // The max_battery_temperature integer resource is the fallback until a limit is written
        // with setBatteryTempUpperLimit.
        int maxTemp = context.getResources().getInteger(R.integer.max_battery_temperature);
        return settings.getInt("batteryTempUpperLimit", maxTemp);
    }

    public void setBatteryTempUpperLimit(int limit) {
        editor.putInt("batteryTempUpperLimit", limit).commit();
    }

    @Override
    public int getDrainDropPercent() {
        // Constant, not stored: this value, getDrainTimeSeconds (120) and the start-level bounds
        // 30 and 95 are fixed in code, and no setter changes them.
        return 10;
    }

    public void setKeyRearCaptureFilePath(String key, String filePath) {
        // The caller supplies the key, so any key can be written here, not only capture paths.
        editor.putString(key, filePath).commit();
    }

    public String getKeyRearCaptureFilePath(String key, String defaultValue) {
        // Returns the caller's defaultValue when the key is absent.
        return settings.getString(key, defaultValue);
    }

    @Override
    public int getDrainTimeSeconds() {
        return 120;
    }

    @Override
    public int getMinStartLevelPercent() {
        return 30;
    }
    @Override
    public int getMaxStartLevelPercent() {
        return 95;
    }

    public void removeKey(final String key) {
        // A null or empty key is ignored.
        if(TextUtils.isEmpty(key)) return;

        // Writes only when the key exists, so removing an absent key commits nothing.
        if(settings.contains(key) ) {
            editor.remove(key).commit();
        }
    }

}
