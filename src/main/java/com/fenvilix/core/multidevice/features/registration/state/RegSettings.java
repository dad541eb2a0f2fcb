/*
 * Stores registration-flow flags and strings through the settings reader and editor inherited from
 * SettingsAdapter, each value under its own fixed key. Getters fall back to false or an empty
 * string, except three flags that fall back to boolean resources. Each setter writes one key and
 * commits it at once; some return this so calls can chain, the others return void. RegSettings
 * declares no fields of its own, so get(context) can simply build a new instance.
 */
package com.fenvilix.core.multidevice.features.registration.state;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.R;

public class RegSettings extends SettingsAdapter {

    public RegSettings(Context context) {
        super(context);
    }

    /**
     * Until setPhoneShowOn has stored a value, the answer comes from the R.bool.phoneValidationOn
     * resource, so the build's resources decide the first-run default. The stored key is
     * "isPhoneShowOn", not the method name; changing the key string would lose values already
     * saved.
     */
    public boolean isPhoneShownOn() {
        return settings.getBoolean("isPhoneShowOn", context.getResources().getBoolean(R.bool.phoneValidationOn));
    }

    /**
     * Returns this so calls chain, e.g.
     * RegSettings.get(ctx).setPhoneShowOn(true).setPhoneMandatoryOn(false); each link commits on
     * its own.
     */
    public RegSettings setPhoneShowOn(boolean isPhoneShowOn) {
        editor.putBoolean("isPhoneShowOn", isPhoneShowOn).commit();
        return this;
    }

    public boolean isPhoneExplainOn() {
        return settings.getBoolean("isPhoneExplainOn", false);
    }

    public RegSettings setPhoneExplainOn(boolean isPhoneExplainOn) {
        editor.putBoolean("isPhoneExplainOn", isPhoneExplainOn).commit();
        return this;
    }

    public boolean isPhoneMandatoryOn() {
        return settings.getBoolean("isPhoneMandatoryOn", false);
    }

    public RegSettings setPhoneMandatoryOn(boolean isPhoneMandatoryOn) {
        editor.putBoolean("isPhoneMandatoryOn", isPhoneMandatoryOn).commit();
        return this;
    }

    /**
     * The device's own number ("phoneNo") is kept apart from the number the user typed
     * ("userEnteredPhoneNo", see getPhoneNumberEntered); both read "" when never set, so callers
     * test for empty rather than null.
     */
    public String getDevicePhoneNo() {
        return settings.getString("phoneNo", "");
    }

    public RegSettings setDevicePhoneNo(String phoneNumber) {
        editor.putString("phoneNo", phoneNumber).commit();
        return this;
    }

    public boolean isLoginShowOn() {
        return settings.getBoolean("isLoginShowOn", false);
    }

    public RegSettings setLoginShowOn(boolean isLoginShowOn) {
        editor.putBoolean("isLoginShowOn", isLoginShowOn).commit();
        return this;
    }

    public boolean isLoginMandatoryOn() {
        return settings.getBoolean("isLoginMandatoryOn", false);
    }

    public RegSettings setLoginMandatoryOn(boolean isLoginMandatoryOn) {
        editor.putBoolean("isLoginMandatoryOn", isLoginMandatoryOn).commit();
        return this;
    }

    public boolean isLoginValidationOn() {
        return settings.getBoolean("isLoginValidationOn", false);
    }

    public RegSettings setLoginValidationOn(boolean isLoginValidationOn) {
        editor.putBoolean("isLoginValidationOn", isLoginValidationOn).commit();
        return this;
    }

    public boolean isLoginExplainOn() {
        return settings.getBoolean("isLoginExplainOn", false);
    }

    public RegSettings setLoginExplainOn(boolean isLoginExplainOn) {
        editor.putBoolean("isLoginExplainOn", isLoginExplainOn).commit();
        return this;
    }

    public String getPhoneNumberEntered() {
        return settings.getString("userEnteredPhoneNo", "");
    }

    public RegSettings setPhoneNumberEntered(String userEnteredPhoneNo) {
        editor.putString("userEnteredPhoneNo", userEnteredPhoneNo).commit();
        return this;
    }

    /**
     * Stored under "thisDeviceName"; reads "" until setDeviceNickName is called, and whether it
     * must be filled in is a separate flag, isDeviceNickNameRequired.
     */
    public String getDeviceNickName() {
        return settings.getString("thisDeviceName", "");
    }

    public RegSettings setDeviceNickName(String thisDeviceName) {
        editor.putString("thisDeviceName", thisDeviceName).commit();
        return this;
    }

    public boolean isDeviceNickNameRequired() {
        return settings.getBoolean("deviceNameRequired", false);
    }

    public RegSettings setDeviceNickNameRequired(boolean deviceNameRequired) {
        editor.putBoolean("deviceNameRequired", deviceNameRequired).commit();
        return this;
    }


    public boolean isPhoneVerified() {
        return settings.getBoolean("phoneIsVerified", false);
    }

    public RegSettings setPhoneVerified(boolean phoneIsVerified) {
        editor.putBoolean("phoneIsVerified", phoneIsVerified).commit();
        return this;
    }

    public boolean isDeviceUserSet() {
        return settings.getBoolean("deviceUserSet", false);
    }

    public RegSettings setDeviceUserSet(boolean deviceUserSet) {
        editor.putBoolean("deviceUserSet", deviceUserSet).commit();
        return this;
    }

    /**
     * The skip state uses the upper-case key "REG_SKIPPED"; from here on the setters return void,
     * so they end a chain instead of extending it.
     */
    public boolean isSkipped() {
        return settings.getBoolean("REG_SKIPPED", false);
    }

    public void setSkipped(boolean skip) {
        editor.putBoolean("REG_SKIPPED", skip).commit();
    }

    /**
     * Like isPhoneShownOn, falls back to a resource, R.bool.hideStaffLink, until a value is
     * stored.
     */
    public boolean isStaffLinkHidden() {
        return settings.getBoolean("hideStaffLink", context.getResources().getBoolean(R.bool.hideStaffLink));
    }

    public void setStaffLinkHidden(boolean hideStaffLink) {
        editor.putBoolean("hideStaffLink", hideStaffLink).commit();
    }

    public void setStaffId(String staffId) {
        editor.putString("STAFF_ID", staffId).commit();
    }

    public String getStaffId() {
        return settings.getString("STAFF_ID", "");
    }

    public void setInvoiceNo(String invoiceNo) {
        editor.putString("INVOICE_NO", invoiceNo).commit();
    }

    public String getInvoiceNo() {
        return settings.getString("INVOICE_NO", "");
    }

    public void setIntroCards(String introCards) {
        editor.putString("INTROCARDS", introCards).commit();
    }

    public String getIntroCards() {
        return settings.getString("INTROCARDS", "");
    }

    public boolean isGoogleLogin() {
        return settings.getBoolean("isGoogleLogin", false);
    }

    public void setEmployeeID(String employeeID) {
        editor.putString("EMPLOYEE_ID", employeeID).commit();
    }

    public String getEmployeeID() {
        return settings.getString("EMPLOYEE_ID", "");
    }

    public void setGoogleLogin(boolean isGoogleLogin) {
        editor.putBoolean("isGoogleLogin", isGoogleLogin).commit();
    }

    /**
     * Kept under its own key, apart from isGoogleLogin; setting one does not touch the other.
     */
    public boolean isUserLogin() {
        return settings.getBoolean("isUserLogin", false);
    }

    public void setUserLogin(boolean isUserLogin) {
        editor.putBoolean("isUserLogin", isUserLogin).commit();
    }

    public void setSocialSignIns(String socialSignIns) {
        editor.putString("SOCIALSIGNINS", socialSignIns).commit();
    }

    public String getSocialSignIns() {
        return settings.getString("SOCIALSIGNINS", "");
    }

    /**
     * The third resource-backed default (R.bool.showOnboardingButton); every other getter reads
     * false or "" when its key is unset.
     */
    public boolean isShowOnboardingButton() {
        return settings.getBoolean("isShowOnboardingButton", context.getResources().getBoolean(R.bool.showOnboardingButton));
    }

    public void setShowOnboardingButton(boolean isShowOnboardingButton) {
        editor.putBoolean("isShowOnboardingButton", isShowOnboardingButton).commit();
    }

    public boolean isSkipAllowed() {
        return settings.getBoolean("isSkipAllowed", false);
    }

    public void setSkipAllowed(boolean isSkipAllowed) {
        editor.putBoolean("isSkipAllowed", isSkipAllowed).commit();
    }

    /**
     * Creates a new instance on every call; nothing is cached here.
     */
    public static RegSettings get(Context context) {
        return new RegSettings(context);
    }

}
