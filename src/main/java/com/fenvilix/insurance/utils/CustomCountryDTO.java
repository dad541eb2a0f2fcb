/*
 * Gives each CountryDTO entry a toString that returns only the country name.
 * createCustomCountryList parses the array through the base factory, then copies each entry's name
 * and prefix into a new instance, keeping the original order.
 */
package com.fenvilix.insurance.utils;

import com.fenvilix.phonevalidation.model.CountryDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for {@link CountryDTO}. Only purpose is to override {@link #toString() method}.
 */
public class CustomCountryDTO extends CountryDTO {

    public CustomCountryDTO(String pName, String pPrefix) {
        super(pName, pPrefix);
    }

    @Override
    public String toString() {
        // Only the name is returned, so the prefix does not appear wherever the object is rendered
        // as text.
        return this.getName();
    }

    public static List<CustomCountryDTO> createCustomCountryList(final String[] pPhoneCodeCountryArray) {
        List<CountryDTO> lBaseCountryDTOList = CountryDTO.createCountryList(pPhoneCodeCountryArray);
        List<CustomCountryDTO> lReturnList = new ArrayList<>();

        for (CountryDTO lCountry : lBaseCountryDTOList) {
            CustomCountryDTO lCustomCountry = new CustomCountryDTO(lCountry.getName(), lCountry.getPrefix());
            lReturnList.add(lCustomCountry);
        }

        return lReturnList;
    }
}
