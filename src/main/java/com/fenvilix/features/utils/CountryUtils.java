package com.fenvilix.features.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds country lists whose display names come from string resources.
 */
public class CountryUtils {
    /**
     * @return a List of NamedCountryDTO (ISO/Name pairs) and their dial codes
     */
    public static List<NamedCountryDTO> namedCountries(Context context) {
        List<NamedCountryDTO> namePairs = new ArrayList<NamedCountryDTO>();
        for (Map.Entry<String, String> entry : CountryCodeUtils.getAll().entrySet()) {
            // Resource names use the lowercased ISO key, for example "GB" gives "country.gb".
            String stringResourceName = "country." + entry.getKey().toLowerCase(Locale.ROOT);
            Resources res = context.getResources();
            try {
                // getIdentifier returns 0 when no resource matches, and getString(0) then throws.
                // Countries without a name string are therefore logged and left out.
                final int resId = res.getIdentifier(stringResourceName, "string", context.getPackageName());
                final String string = res.getString(resId);
                namePairs.add(new NamedCountryDTO(string, new CountryItemDTO(entry.getKey(), entry.getValue())));
            } catch (Exception ex) {
                Log.e("Insurance", "Count not find CMS key " + stringResourceName + " in Strings");
            }
        }

        // Sorted by display name through NamedCountryDTO.compareTo, not by ISO code.
        Collections.sort(namePairs);

        return namePairs;
    }

    /**
     * @param context
     * @return Warranty Countries List
     */
    public static List<NamedCountryDTO> warrantyCountries(Context context) {
        List<NamedCountryDTO> namePairs = new ArrayList<NamedCountryDTO>();
        for (Map.Entry<String, String> entry : CountryCodeUtils.getWarrantyCountries().entrySet()) {
            String stringResourceName = "country." + entry.getKey().toLowerCase(Locale.ROOT);
            Resources res = context.getResources();
            try {
                final int resId = res.getIdentifier(stringResourceName, "string", context.getPackageName());
                final String string = res.getString(resId);
                namePairs.add(new NamedCountryDTO(string, new CountryItemDTO(entry.getKey(), entry.getValue())));
            } catch (Exception ex) {
                Log.e("Insurance", "Could not find CMS key " + stringResourceName + " in Strings");
            }
        }

        Collections.sort(namePairs);

        return namePairs;
    }
}
