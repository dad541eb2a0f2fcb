/*
 * Defines analytics events, each with a reported name returned by toString and a category from
 * getCategory. The six state events share the category "INSURANCE_STATE", while the three
 * completion events get an empty category.
 */
package com.fenvilix.insurance.analytics;

public enum InsuranceAnalyticsEvent {

	PROTECTION_PENDING_STATE("PROTECTION_PENDING_STATE", "INSURANCE_STATE"),
	/**
	 * The reported name here differs from the constant, so PROTECTION_IMEI_STATE reports as
	 * "IMEI_PENDING_STATE" through toString.
	 */
	PROTECTION_IMEI_STATE("IMEI_PENDING_STATE", "INSURANCE_STATE"),
	INELIGIBLE_STATE("INELIGIBLE_STATE", "INSURANCE_STATE"),
	CONTACTUS_STATE("CONTACTUS_STATE", "INSURANCE_STATE"),
	PROTECTED_STATE("PROTECTED_STATE", "INSURANCE_STATE"),
	ERROR_STATE("ERROR_STATE", "INSURANCE_STATE"),
	MEID_COMPLETE("MEID_COMPLETE"),
	SERIAL_NUMBER_COMPLETE("SERIAL_NUMBER_COMPLETE"),
	IMEI_COMPLETE("IMEI_COMPLETE");
	
	String name;
	String category;
	
	InsuranceAnalyticsEvent(String n, String c){
		this.name = n;
		this.category = c;
	}
	
	/**
	 * Events built with this constructor have an empty category rather than null.
	 */
	InsuranceAnalyticsEvent(String n) {
		this.name = n;
		this.category = "";
	}
	
	public String getCategory() {
		return this.category;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	
}
