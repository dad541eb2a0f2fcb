package com.fenvilix.features.utils;

/**
 * Pairs an ISO country code with its dial code. The constructor takes the ISO code first.
 */
public class CountryItemDTO {
	public String dialCode;
	public String isoCode;

	public CountryItemDTO(String isoCode, String dialCode) {
		this.isoCode = isoCode;
		this.dialCode = dialCode;
	}

	public String getDialCode() {
		return dialCode;
	}

	public String getIsoCode() {
		return isoCode;
	}
}
