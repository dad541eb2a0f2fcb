/*
 * Pairs a country name with its dialling prefix and turns strings shaped "Name (prefix)" into a
 * list of such pairs; toString shows the prefix first, as "prefix - name".
 */
package com.fenvilix.core.multidevice.features.registration.spinner;

import java.util.ArrayList;
import java.util.List;

public class CountryDTO {

    public String name;
    public String prefix;

    public CountryDTO(String name, String prefix) {
        this.name   = name;
        this.prefix = prefix;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public String toString() {
        return prefix + " - " + name;
    }

    /**
     * Create morphed CountryDTO list
     *
     * @param input  -> country(phoneCountryCode) input strings
     */
    public static List<CountryDTO> createCountryList(String[] input) {

        List<CountryDTO> result = new ArrayList<CountryDTO>();
        int tmpStartBracket = 0;
        int tmpEndBracket   = 0;
        String tmpCountry   = "";
        String tmpPrefix    = "";

        for (String s : input) {
            tmpStartBracket = s.indexOf('(');
            tmpEndBracket   = s.indexOf(')');
            // Each string must hold "(" after the name and a later ")": the name stops one
            // character before "(", skipping the space, so "Abc (12)" gives name "Abc" and prefix
            // "12"; without "(" indexOf returns -1 and substring throws.
            tmpCountry      = s.substring(0, tmpStartBracket - 1);
            tmpPrefix       = s.substring(tmpStartBracket + 1, tmpEndBracket);
            result.add(new CountryDTO(tmpCountry, tmpPrefix));
        }

        return result;
    }
}
