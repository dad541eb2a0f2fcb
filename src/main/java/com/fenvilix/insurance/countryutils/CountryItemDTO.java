/*
 * Holds one country's ISO code and dial code as CountryUtils fills them in, with plain getters.
 */
package com.fenvilix.insurance.countryutils;

public class CountryItemDTO {
    public String isoCode;
    public String dialCode;

    public CountryItemDTO(String isoCode, String dialCode) {
        this.isoCode = isoCode;
        this.dialCode = dialCode;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getDialCode() {
        return dialCode;
    }
}
