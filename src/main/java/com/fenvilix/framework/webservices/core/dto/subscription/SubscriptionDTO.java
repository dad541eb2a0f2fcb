/*
 * Gson model of one subscription as exchanged with the web service, holding its id, customer,
 * expiry, level, auth code and device; the accessors only read and write the public fields, which
 * Gson fills directly.
 */
package com.fenvilix.framework.webservices.core.dto.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Data transfer object for a subscription.
 */
public class SubscriptionDTO {

	@Expose
	@SerializedName("SubscriptionId")
	public String subscriptionId;
	
	@Expose
	@SerializedName("Customer")
	public String customer;
	
	/**
	 * Gson turns this Date to and from text using whatever date format the Gson instance is
	 * configured with, so a server value in another format fails to parse.
	 */
	@Expose
	@SerializedName("Expiry")
	public Date expiry;
	
	/**
	 * Level and Device are plain strings; no values are checked or limited here.
	 */
	@Expose
	@SerializedName("Level")
	public String level;
	
	@Expose
	@SerializedName("AuthCode")
	public String authCode;
	
	@Expose
	@SerializedName("Device")
	public String device;

	public String getAuthCode() {
		return authCode;
	}

	public String getCustomer() {
		return customer;
	}

	public String getDevice() {
		return device;
	}

	public Date getExpiry() {
		return expiry;
	}

	public String getLevel() {
		return level;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	
	
}
