/*
 * Keeps two static lookup tables that map two-letter upper-case country codes to international
 * dialling prefixes. The broad table serves getPhone and getAll, and the smaller warranty table
 * repeats prefixes from the broad one. The static initialiser fills both maps once, when the class
 * is first initialised, so every lookup sees complete tables. The getters hand out the live maps
 * themselves, so any change a caller makes through them is visible to every later lookup,
 * including getPhone.
 */
package com.fenvilix.framework.webservices.core.dto.provider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class provides a mapping between country codes and international prefixes used when dialing
 * a number.
 */
public class CountryCodeUtils {
    /**
     * This map is public and non-final, so code anywhere can replace or edit it, and getPhone and
     * getAll read whatever it holds at call time. Keys must stay upper case: getPhone upper-cases
     * its argument before the lookup, so it could never reach a lower-case key.
     */
    public static Map<String, String> countryPhoneCodes;
    /**
     * Keyed the same way as countryPhoneCodes, but getPhone never reads it, so a code that
     * appeared only here would give null from getPhone.
     */
    public static Map<String, String> warrantyCountries;

    static {
        // A HashMap does not keep insertion order, so iterating getAll() does not yield codes in
        // the alphabetical order written below; sort the keys if a caller needs a stable order.
        countryPhoneCodes = new HashMap<String, String>();
        // Each entry maps a two-letter code to a prefix string that starts with "+". The values
        // are text rather than numbers, so the sign and any separators are kept exactly as
        // written.
        countryPhoneCodes.put("AC", "+247");
        countryPhoneCodes.put("AD", "+376");
        countryPhoneCodes.put("AE", "+971");
        countryPhoneCodes.put("AF", "+93");
        // Some prefixes carry a hyphen between the shared country code and an area code, so "AG"
        // maps to "+1-268"; a caller that needs digits only must strip the "+" and "-" itself.
        countryPhoneCodes.put("AG", "+1-268");
        countryPhoneCodes.put("AI", "+1-264");
        countryPhoneCodes.put("AL", "+355");
        countryPhoneCodes.put("AM", "+374");
        countryPhoneCodes.put("AN", "+599");
        countryPhoneCodes.put("AO", "+244");
        countryPhoneCodes.put("AR", "+54");
        countryPhoneCodes.put("AS", "+1-684");
        countryPhoneCodes.put("AT", "+43");
        countryPhoneCodes.put("AU", "+61");
        countryPhoneCodes.put("AW", "+297");
        countryPhoneCodes.put("AX", "+358-18");
        // HashMap.put replaces the value of an existing key, so the next line overwrites this "AZ"
        // entry and getPhone("AZ") returns "+994". The same later-wins rule decides "CY" ("+357")
        // and "MD" ("+373").
        countryPhoneCodes.put("AZ", "+374-97");
        countryPhoneCodes.put("AZ", "+994");
        countryPhoneCodes.put("BA", "+387");
        countryPhoneCodes.put("BB", "+1-246");
        countryPhoneCodes.put("BD", "+880");
        countryPhoneCodes.put("BE", "+32");
        countryPhoneCodes.put("BF", "+226");
        countryPhoneCodes.put("BG", "+359");
        countryPhoneCodes.put("BH", "+973");
        countryPhoneCodes.put("BI", "+257");
        countryPhoneCodes.put("BJ", "+229");
        countryPhoneCodes.put("BM", "+1-441");
        countryPhoneCodes.put("BN", "+673");
        countryPhoneCodes.put("BO", "+591");
        countryPhoneCodes.put("BR", "+55");
        countryPhoneCodes.put("BS", "+1-242");
        countryPhoneCodes.put("BT", "+975");
        countryPhoneCodes.put("BW", "+267");
        countryPhoneCodes.put("BY", "+375");
        countryPhoneCodes.put("BZ", "+501");
        // Several codes share one prefix: "CA" and "US" both give "+1", "KZ" and "RU" both give
        // "+7", and "GB", "GG", "IM" and "JE" all give "+44". The map therefore cannot be inverted
        // to find a single country from a prefix.
        countryPhoneCodes.put("CA", "+1");
        // "CC" and "CX" reuse the "+61" of "AU", and "SJ" reuses the "+47" of "NO".
        countryPhoneCodes.put("CC", "+61");
        countryPhoneCodes.put("CD", "+243");
        countryPhoneCodes.put("CF", "+236");
        countryPhoneCodes.put("CG", "+242");
        countryPhoneCodes.put("CH", "+41");
        countryPhoneCodes.put("CI", "+225");
        countryPhoneCodes.put("CK", "+682");
        countryPhoneCodes.put("CL", "+56");
        countryPhoneCodes.put("CM", "+237");
        countryPhoneCodes.put("CN", "+86");
        countryPhoneCodes.put("CO", "+57");
        countryPhoneCodes.put("CR", "+506");
        // "CS" and "RS" both map to "+381", so a lookup by either code gives the same prefix.
        countryPhoneCodes.put("CS", "+381");
        countryPhoneCodes.put("CU", "+53");
        countryPhoneCodes.put("CV", "+238");
        countryPhoneCodes.put("CX", "+61");
        countryPhoneCodes.put("CY", "+90-392");
        countryPhoneCodes.put("CY", "+357");
        countryPhoneCodes.put("CZ", "+420");
        countryPhoneCodes.put("DE", "+49");
        countryPhoneCodes.put("DJ", "+253");
        countryPhoneCodes.put("DK", "+45");
        countryPhoneCodes.put("DM", "+1-767");
        countryPhoneCodes.put("DO", "+1-809");
        countryPhoneCodes.put("DZ", "+213");
        countryPhoneCodes.put("EC", "+593");
        countryPhoneCodes.put("EE", "+372");
        countryPhoneCodes.put("EG", "+20");
        countryPhoneCodes.put("EH", "+212");
        countryPhoneCodes.put("ER", "+291");
        countryPhoneCodes.put("ES", "+34");
        countryPhoneCodes.put("ET", "+251");
        countryPhoneCodes.put("FI", "+358");
        countryPhoneCodes.put("FJ", "+679");
        countryPhoneCodes.put("FK", "+500");
        countryPhoneCodes.put("FM", "+691");
        countryPhoneCodes.put("FO", "+298");
        countryPhoneCodes.put("FR", "+33");
        countryPhoneCodes.put("GA", "+241");
        countryPhoneCodes.put("GB", "+44");
        countryPhoneCodes.put("GD", "+1-473");
        countryPhoneCodes.put("GE", "+995");
        countryPhoneCodes.put("GF", "+594");
        countryPhoneCodes.put("GG", "+44");
        countryPhoneCodes.put("GH", "+233");
        countryPhoneCodes.put("GI", "+350");
        countryPhoneCodes.put("GL", "+299");
        countryPhoneCodes.put("GM", "+220");
        countryPhoneCodes.put("GN", "+224");
        countryPhoneCodes.put("GP", "+590");
        countryPhoneCodes.put("GQ", "+240");
        countryPhoneCodes.put("GR", "+30");
        countryPhoneCodes.put("GT", "+502");
        countryPhoneCodes.put("GU", "+1-671");
        countryPhoneCodes.put("GW", "+245");
        countryPhoneCodes.put("GY", "+592");
        countryPhoneCodes.put("HK", "+852");
        countryPhoneCodes.put("HN", "+504");
        countryPhoneCodes.put("HR", "+385");
        countryPhoneCodes.put("HT", "+509");
        countryPhoneCodes.put("HU", "+36");
        countryPhoneCodes.put("ID", "+62");
        countryPhoneCodes.put("IE", "+353");
        countryPhoneCodes.put("IL", "+972");
        countryPhoneCodes.put("IM", "+44");
        countryPhoneCodes.put("IN", "+91");
        countryPhoneCodes.put("IO", "+246");
        countryPhoneCodes.put("IQ", "+964");
        countryPhoneCodes.put("IR", "+98");
        countryPhoneCodes.put("IS", "+354");
        countryPhoneCodes.put("IT", "+39");
        countryPhoneCodes.put("JE", "+44");
        countryPhoneCodes.put("JM", "+1-876");
        countryPhoneCodes.put("JO", "+962");
        countryPhoneCodes.put("JP", "+81");
        countryPhoneCodes.put("KE", "+254");
        countryPhoneCodes.put("KG", "+996");
        countryPhoneCodes.put("KH", "+855");
        countryPhoneCodes.put("KI", "+686");
        countryPhoneCodes.put("KM", "+269");
        countryPhoneCodes.put("KN", "+1-869");
        countryPhoneCodes.put("KP", "+850");
        countryPhoneCodes.put("KR", "+82");
        countryPhoneCodes.put("KW", "+965");
        countryPhoneCodes.put("KY", "+1-345");
        countryPhoneCodes.put("KZ", "+7");
        countryPhoneCodes.put("LA", "+856");
        countryPhoneCodes.put("LB", "+961");
        countryPhoneCodes.put("LC", "+1-758");
        countryPhoneCodes.put("LI", "+423");
        countryPhoneCodes.put("LK", "+94");
        countryPhoneCodes.put("LR", "+231");
        countryPhoneCodes.put("LS", "+266");
        countryPhoneCodes.put("LT", "+370");
        countryPhoneCodes.put("LU", "+352");
        countryPhoneCodes.put("LV", "+371");
        countryPhoneCodes.put("LY", "+218");
        countryPhoneCodes.put("MA", "+212");
        countryPhoneCodes.put("MC", "+377");
        countryPhoneCodes.put("MD", "+373-533");
        countryPhoneCodes.put("MD", "+373");
        countryPhoneCodes.put("ME", "+382");
        countryPhoneCodes.put("MG", "+261");
        countryPhoneCodes.put("MH", "+692");
        countryPhoneCodes.put("MK", "+389");
        countryPhoneCodes.put("ML", "+223");
        countryPhoneCodes.put("MM", "+95");
        countryPhoneCodes.put("MN", "+976");
        countryPhoneCodes.put("MO", "+853");
        countryPhoneCodes.put("MP", "+1-670");
        countryPhoneCodes.put("MQ", "+596");
        countryPhoneCodes.put("MR", "+222");
        countryPhoneCodes.put("MS", "+1-664");
        countryPhoneCodes.put("MT", "+356");
        countryPhoneCodes.put("MU", "+230");
        countryPhoneCodes.put("MV", "+960");
        countryPhoneCodes.put("MW", "+265");
        countryPhoneCodes.put("MX", "+52");
        countryPhoneCodes.put("MY", "+60");
        countryPhoneCodes.put("MZ", "+258");
        countryPhoneCodes.put("NA", "+264");
        countryPhoneCodes.put("NC", "+687");
        countryPhoneCodes.put("NE", "+227");
        countryPhoneCodes.put("NF", "+672");
        countryPhoneCodes.put("NG", "+234");
        countryPhoneCodes.put("NI", "+505");
        countryPhoneCodes.put("NL", "+31");
        countryPhoneCodes.put("NO", "+47");
        countryPhoneCodes.put("NP", "+977");
        countryPhoneCodes.put("NR", "+674");
        countryPhoneCodes.put("NU", "+683");
        countryPhoneCodes.put("NZ", "+64");
        countryPhoneCodes.put("OM", "+968");
        countryPhoneCodes.put("PA", "+507");
        countryPhoneCodes.put("PE", "+51");
        countryPhoneCodes.put("PF", "+689");
        countryPhoneCodes.put("PG", "+675");
        countryPhoneCodes.put("PH", "+63");
        countryPhoneCodes.put("PK", "+92");
        countryPhoneCodes.put("PL", "+48");
        countryPhoneCodes.put("PM", "+508");
        countryPhoneCodes.put("PR", "+1-787");
        countryPhoneCodes.put("PS", "+970");
        countryPhoneCodes.put("PT", "+351");
        countryPhoneCodes.put("PW", "+680");
        countryPhoneCodes.put("PY", "+595");
        countryPhoneCodes.put("QA", "+974");
        countryPhoneCodes.put("RE", "+262");
        countryPhoneCodes.put("RO", "+40");
        countryPhoneCodes.put("RS", "+381");
        countryPhoneCodes.put("RU", "+7");
        countryPhoneCodes.put("RW", "+250");
        countryPhoneCodes.put("SA", "+966");
        countryPhoneCodes.put("SB", "+677");
        countryPhoneCodes.put("SC", "+248");
        countryPhoneCodes.put("SD", "+249");
        countryPhoneCodes.put("SE", "+46");
        countryPhoneCodes.put("SG", "+65");
        countryPhoneCodes.put("SH", "+290");
        countryPhoneCodes.put("SI", "+386");
        countryPhoneCodes.put("SJ", "+47");
        countryPhoneCodes.put("SK", "+421");
        countryPhoneCodes.put("SL", "+232");
        countryPhoneCodes.put("SM", "+378");
        countryPhoneCodes.put("SN", "+221");
        // Putting "SO" again with the same value leaves the map unchanged, because a repeated put
        // never adds a second entry for one key.
        countryPhoneCodes.put("SO", "+252");
        countryPhoneCodes.put("SO", "+252");
        countryPhoneCodes.put("SR", "+597");
        countryPhoneCodes.put("ST", "+239");
        countryPhoneCodes.put("SV", "+503");
        countryPhoneCodes.put("SY", "+963");
        countryPhoneCodes.put("SZ", "+268");
        // "TA" shares "+290" with "SH", just as "EH" shares "+212" with "MA" and "RE" shares
        // "+262" with "YT"; a reverse lookup by prefix would have to choose among these codes.
        countryPhoneCodes.put("TA", "+290");
        countryPhoneCodes.put("TC", "+1-649");
        countryPhoneCodes.put("TD", "+235");
        countryPhoneCodes.put("TG", "+228");
        countryPhoneCodes.put("TH", "+66");
        countryPhoneCodes.put("TJ", "+992");
        countryPhoneCodes.put("TK", "+690");
        countryPhoneCodes.put("TL", "+670");
        countryPhoneCodes.put("TM", "+993");
        countryPhoneCodes.put("TN", "+216");
        countryPhoneCodes.put("TO", "+676");
        countryPhoneCodes.put("TR", "+90");
        countryPhoneCodes.put("TT", "+1-868");
        countryPhoneCodes.put("TV", "+688");
        countryPhoneCodes.put("TW", "+886");
        countryPhoneCodes.put("TZ", "+255");
        countryPhoneCodes.put("UA", "+380");
        countryPhoneCodes.put("UG", "+256");
        // "US" gets a plain "+1", while other codes under the same country code carry an area
        // suffix, such as "PR" with "+1-787". A caller matching on prefixes should compare whole
        // strings, since "+1" is also a string prefix of "+1-787".
        countryPhoneCodes.put("US", "+1");
        countryPhoneCodes.put("UY", "+598");
        countryPhoneCodes.put("UZ", "+998");
        countryPhoneCodes.put("VA", "+379");
        countryPhoneCodes.put("VC", "+1-784");
        countryPhoneCodes.put("VE", "+58");
        countryPhoneCodes.put("VG", "+1-284");
        countryPhoneCodes.put("VI", "+1-340");
        countryPhoneCodes.put("VN", "+84");
        countryPhoneCodes.put("VU", "+678");
        countryPhoneCodes.put("WF", "+681");
        countryPhoneCodes.put("WS", "+685");
        countryPhoneCodes.put("YE", "+967");
        countryPhoneCodes.put("YT", "+262");
        countryPhoneCodes.put("ZA", "+27");
        countryPhoneCodes.put("ZM", "+260");
        countryPhoneCodes.put("ZW", "+263");

        // Each of the 44 codes in this table also appears in countryPhoneCodes with an identical
        // prefix. The only information this map adds is therefore which codes it contains.
        warrantyCountries = new HashMap<String, String>();
        // Callers reading this map through getWarrantyCountries must pass the code in upper case
        // themselves, because nothing here normalises the key; "gb" finds nothing while "GB" gives
        // "+44".
        warrantyCountries.put("AR", "+54");
        warrantyCountries.put("AT", "+43");
        warrantyCountries.put("BE", "+32");
        warrantyCountries.put("BR", "+55");
        // "CA" and "US" again share "+1", so, as in the broad table, a prefix alone does not
        // identify one warranty country.
        warrantyCountries.put("CA", "+1");
        warrantyCountries.put("CN", "+86");
        warrantyCountries.put("CO", "+57");
        warrantyCountries.put("CZ", "+420");
        warrantyCountries.put("DK", "+45");
        warrantyCountries.put("EC", "+593");
        warrantyCountries.put("FI", "+358");
        warrantyCountries.put("FR", "+33");
        warrantyCountries.put("DE", "+49");
        warrantyCountries.put("HK", "+852");
        warrantyCountries.put("IN", "+91");
        warrantyCountries.put("IL", "+972");
        warrantyCountries.put("IE", "+353");
        warrantyCountries.put("IT", "+39");
        warrantyCountries.put("JP", "+81");
        warrantyCountries.put("KR", "+82");
        warrantyCountries.put("MY", "+60");
        warrantyCountries.put("MX", "+52");
        warrantyCountries.put("MN", "+976");
        warrantyCountries.put("NL", "+31");
        warrantyCountries.put("NO", "+47");
        warrantyCountries.put("PK", "+92");
        warrantyCountries.put("PH", "+63");
        warrantyCountries.put("PL", "+48");
        warrantyCountries.put("PT", "+351");
        warrantyCountries.put("RO", "+40");
        warrantyCountries.put("RU", "+7");
        warrantyCountries.put("SG", "+65");
        warrantyCountries.put("ES", "+34");
        warrantyCountries.put("SE", "+46");
        warrantyCountries.put("AE", "+971");
        warrantyCountries.put("GB", "+44");
        warrantyCountries.put("US", "+1");
        warrantyCountries.put("AU", "+61");
        warrantyCountries.put("NZ", "+64");
        warrantyCountries.put("TW", "+886");
        warrantyCountries.put("ID", "+62");
        warrantyCountries.put("TR", "+90");
        warrantyCountries.put("GR", "+30");
        warrantyCountries.put("SA", "+966");
    }

    /**
     * Returns the countryPhoneCodes map itself rather than a copy, so entries added or removed
     * through the result change what getPhone returns.
     */
    public static Map<String, String> getAll() {
        return countryPhoneCodes;
    }

    /**
     * Upper-cases the input, so "gb" and "GB" both give "+44". An unknown code returns null and a
     * null code throws NullPointerException. toUpperCase() uses Locale.ROOT, so letter case
     * mapping does not depend on the default locale.
     */
    public static String getPhone(String countryCode) {
        // Works for any key currently in countryPhoneCodes, including keys added after
        // initialisation, as long as they were stored in upper case.
        return countryPhoneCodes.get(countryCode.toUpperCase(Locale.ROOT));
    }

    /**
     * Returns the live warrantyCountries map, so a containsKey check on it reflects any edit made
     * elsewhere, and lookups on it are case-sensitive.
     */
    public static Map<String, String> getWarrantyCountries() {
        return warrantyCountries;
    }
}
