/*
 * Pairs a localized country name with its codes, ordered by name.
 */
package com.fenvilix.insurance.countryutils;

public class NamedCountryDTO implements Comparable<NamedCountryDTO> {
    public final String name;
    public final CountryItemDTO countryItemDTO;

    public NamedCountryDTO(String name, CountryItemDTO countryItemDTO) {
        this.name = name;
        this.countryItemDTO = countryItemDTO;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Returning the name lets anything that displays the object through toString show the
        // country name.
        return getName();
    }

    public CountryItemDTO getCountryItemDTO() {
        return countryItemDTO;
    }

    @Override
    public int compareTo(NamedCountryDTO o) {
        // Plain String ordering: case-sensitive by character code, not locale-aware, and a null
        // name throws.
        return name.compareTo(o.getName());
    }
}
