package com.fenvilix.healthchecker.utils;

/**
 * Dialling prefixes in the form R.array.common__countries writes them ("France (0033)").
 */
public class CountryCodeUtils {

    /**
     * The international prefix of a two-letter country code as "00" and the country code digits
     * (FR gives "0033", US gives "001"), or null for an unknown code. The table is the framework's
     * {@link com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils}.
     */
    public static String getPhone(String countryCode) {
        if (countryCode == null) {
            return null;
        }
        String code = com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils.getPhone(countryCode);
        if (code == null) {
            return null;
        }
        return "00" + code.replace("+", "").replace("-", "");
    }
}
