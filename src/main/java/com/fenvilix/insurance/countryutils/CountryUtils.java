/*
 * Builds sorted, display-ready country lists. Each entry of a CountryCodeUtils map (ISO code to
 * dial code) is paired with the string resource named country plus a dot plus the code in lower
 * case. Entries without such a resource are logged and dropped, and the result is ordered by that
 * name. The two methods differ only in which map they read.
 */
package com.fenvilix.insurance.countryutils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountryUtils {

    public static List<NamedCountryDTO> namedCountries(Context context) {
        List<NamedCountryDTO> tmp = new ArrayList<>();

        for (Map.Entry<String, String> c : CountryCodeUtils.getAll().entrySet()) {
            Resources resources = context.getResources();

            String cmsLookup = "country." + c.getKey().toLowerCase(Locale.ROOT);

            try {
                // getIdentifier returns 0 when no resource matches, for example for country.zz,
                // and getString(0) then throws, so the catch below skips that country.
                String resName = resources.getString(resources.getIdentifier(cmsLookup, "string", context.getPackageName()));
                NamedCountryDTO dto = new NamedCountryDTO(resName, new CountryItemDTO(c.getKey(), c.getValue()));
                tmp.add(dto);
            } catch (Exception e) {
                Log.e("Insurance", "Count not find CMS key " + cmsLookup + " in Strings");
            }
        }
        // Sorts by localized name through NamedCountryDTO.compareTo.
        Collections.sort(tmp);
        return tmp;
    }

    public static List<NamedCountryDTO> warrantyCountries(Context context) {
        List<NamedCountryDTO> tmp = new ArrayList<>();

        for (Map.Entry<String, String> c : CountryCodeUtils.getWarrantyCountries().entrySet()) {
            Resources resources = context.getResources();

            String cmsLookup = "country." + c.getKey().toLowerCase(Locale.ROOT);

            try {
                String resName = resources.getString(resources.getIdentifier(cmsLookup, "string", context.getPackageName()));
                NamedCountryDTO dto = new NamedCountryDTO(resName, new CountryItemDTO(c.getKey(), c.getValue()));
                tmp.add(dto);
            } catch (Exception e) {
                Log.e("Insurance", "Could not find CMS key " + cmsLookup + " in Strings");
            }
        }
        Collections.sort(tmp);
        return tmp;
    }
}
