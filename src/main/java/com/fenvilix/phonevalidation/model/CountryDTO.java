/*
 * Pairs a country name with its dialling prefix and parses both from strings of the form name,
 * space, prefix in parentheses.
 */
package com.fenvilix.phonevalidation.model;

import java.util.ArrayList;
import java.util.List;

public class CountryDTO {

    public String name;
    public String prefix;

    public CountryDTO(String name, String prefix) {
        this.name = name;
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
        // Shows the prefix first, for example "+33 - France".
        return prefix + " - " + name;
    }

    public static List<CountryDTO> createCountryList(String[] countries) {
        List<CountryDTO> list = new ArrayList<>();
        for (String country : countries) {
            int index = country.indexOf('(');
            int ending = country.indexOf(')');

            // In "France (+33)", '(' is at 7 and ')' at 11, giving name substring(0, 6) "France"
            // and prefix "+33"; the character before '(' is dropped, and an entry without
            // parentheses makes indexOf return -1 and substring throw.
            String name = country.substring(0, index - 1);
            String prefix = country.substring(index + 1, ending);

            list.add(new CountryDTO(name, prefix));
        }

        return list;
    }

}
