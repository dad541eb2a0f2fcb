/*
 * Describes one provider as Gson parses it from JSON: its name and region, a list of questions
 * with their answers, and a list of channels. It also holds flags and settings for trade-ins,
 * colour and quote expiry. The nested Question, ChannelDto and ProviderStrings objects are filled
 * in the same parse, and channelName is the only field without Gson annotations.
 */
package com.fenvilix.framework.webservices.core.dto.provider;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProviderDto implements Serializable{


	@Expose
	@SerializedName("questions")
	List<Question> questions;

	/**
	 * Gson writes the primary key "x-android-ColourRequired" and accepts "colourRequiredAndroid"
	 * only when reading; a missing key leaves this false.
	 */
	@Expose
	@SerializedName(alternate="colourRequiredAndroid", value="x-android-ColourRequired")
	boolean colourRequired;
	
	@Expose
	@SerializedName(alternate="allowTradeForLocks", value="AllowTradeForLocks")
	boolean allowTradeForLocks;
	
	/**
	 * This flag is read from a different key than allowTradeForLocks, so the two can differ, and
	 * nothing here combines them.
	 */
	@Expose
	@SerializedName("AllowTradeForLocksAndroid")
	boolean allowTradeForLocksAndroid;
	
	@Expose
	@SerializedName(alternate = {"channels"}, value = "Channels")
	List<ChannelDto> channels;
	
	@Expose
	@SerializedName(alternate = {"name"}, value = "Name")
	String name;
	
	@Expose
	@SerializedName(alternate = {"displayTradeId"}, value = "DisplayTradeId")
	boolean displayTradeId;
	
	/**
	 * Filled from "ExtraStrings" or "extraStrings"; its getter and setter are named
	 * getExtraStrings and setExtraStrings rather than after the field.
	 */
	@Expose
	@SerializedName(alternate = {"extraStrings"}, value = "ExtraStrings")
	ProviderStrings providerStrings;
	
	/**
	 * This is a primitive int, so an absent key reads as 0 minutes.
	 */
	@Expose
	@SerializedName("quoteExpiryInMinutes")
	int quoteExpiryInMinutes;
	
	@Expose
	@SerializedName(alternate = {"region"}, value = "Region")
	String region;

	private String channelName;
	
	public String getChannelName() {
		return channelName;
	}
	
	public List<ChannelDto> getChannels() {
		return channels;
	}
	
	public boolean getDisplayTradeId() {
		return displayTradeId;
	}
	
	public ProviderStrings getExtraStrings() {
		return providerStrings;
	}


	public String getName() {
		return name;
	}


	public List<Question> getQuestions() {
		return questions;
	}


	public int getQuoteExpiryInMinutes() {
		return quoteExpiryInMinutes;
	}


	public String getRegion() {
		return region;
	}

	public  boolean isAllowTradeForLocks() {
		return allowTradeForLocks;
	}

	public boolean isAllowTradeForLocksAndroid() {
		return allowTradeForLocksAndroid;
	}


	public boolean isColourRequired() {
		return colourRequired;
	}

	public void setAllowTradeForLocks(boolean allowTradeForLocks) {
		this.allowTradeForLocks = allowTradeForLocks;
	}


	public void setAllowTradeForLocksAndroid(boolean allowTradeForLocksAndroid) {
		this.allowTradeForLocksAndroid = allowTradeForLocksAndroid;
	}


	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}


	public void setChannels(List<ChannelDto> channels) {
		this.channels = channels;
	}

	public void setColourRequired(boolean colourRequired) {
		this.colourRequired = colourRequired;
	}
	
	public void setDisplayTradeId(boolean displayTradeId) {
		this.displayTradeId = displayTradeId;
	}
	
	public void setExtraStrings(ProviderStrings providerStrings) {
		this.providerStrings = providerStrings;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	public void setQuoteExpiryInMinutes(int quoteExpiryInMinutes) {
		this.quoteExpiryInMinutes = quoteExpiryInMinutes;
	}


	public void setRegion(String region) {
		this.region = region;
	}
	
}
