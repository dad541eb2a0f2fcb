/*
 * Holds a provider's promotion text and wifi-only text, which Gson reads from JSON keys of the
 * same names.
 */
package com.fenvilix.framework.webservices.core.dto.provider;

import com.google.gson.annotations.SerializedName;

public class ProviderStrings implements java.io.Serializable {
	
	@SerializedName("promotionText")
	public String promotionText;
	
	@SerializedName("wifiOnlyText")
	public String wifiOnlyText;

	public String getPromotionText() {
		return promotionText;
	}

	public String getWifiOnlyText() {
		return wifiOnlyText;
	}

	public void setPromotionText(String promotionText) {
		this.promotionText = promotionText;
	}

	public void setWifiOnlyText(String wifiOnlyText) {
		this.wifiOnlyText = wifiOnlyText;
	}
}
