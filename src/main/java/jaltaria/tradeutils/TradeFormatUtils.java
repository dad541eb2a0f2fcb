package jaltaria.tradeutils;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfo;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static class for formatting prices and other constants
 */
public class TradeFormatUtils {
    // returns price for outcome with the currency symbol prepended
    public static String formatOutcomePrice(Outcome outcome) {
        // Returns "" when PRICE is null or empty. Otherwise PRICE must parse as a number and
        // CURRENCY_CODE must be a valid ISO 4217 code.
        String currencyCode = (String) outcome.getValue("CURRENCY_CODE");
        String priceText = (String) outcome.getValue("PRICE");
        if (priceText != null && !priceText.equals("")) {
            // At most two decimals and no trailing zeros, e.g. 12.50 becomes "12.5" and 100.00
            // becomes "100". The decimal separator follows the default locale.
            DecimalFormat format = new DecimalFormat("0.00");
            format.setMinimumFractionDigits(0);
            Currency currency = Currency.getInstance(currencyCode);
            double priceDouble = Double.valueOf(priceText);
            return (currency != null ? currency.getSymbol() : "$") + format.format(priceDouble);
        } else {
            return "";
        }
    }

    public static boolean isExpired(Outcome outcome) {

        // EXPIRY must hold a Date or be absent. An absent expiry means never expired.
        Date expiry = (Date) outcome.getValue("EXPIRY");
        if (expiry != null) {
            Date now = new Date();
            long millisRemaining = expiry.getTime() - now.getTime();
            // An expiry equal to the current time already counts as expired.
            if (millisRemaining <= 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInSynch(Outcome outcome) {
        String synchString = (String) outcome.getValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH);
        // Any casing of "TRUE" counts as in sync. The value must be set.
        return synchString.equalsIgnoreCase("TRUE");
    }

    public static Spannable boldSubstring(Context context,
                                          String ineligibilityReason,
                                          String trade_eligibility_not_qualified) {

        // Null means there is no reason to highlight.
        if (TextUtils.isEmpty(ineligibilityReason)) {
            return null;
        }

        Spannable spannable = new SpannableString(trade_eligibility_not_qualified);
        // The reason must occur in the full text. Only its first occurrence is styled.
        spannable.setSpan(new StyleSpan(Typeface.BOLD),
                trade_eligibility_not_qualified.indexOf(ineligibilityReason),
                trade_eligibility_not_qualified.indexOf(ineligibilityReason) + ineligibilityReason.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spannable.setSpan(new RelativeSizeSpan(1f),
                trade_eligibility_not_qualified.indexOf(ineligibilityReason),
                trade_eligibility_not_qualified.indexOf(ineligibilityReason) + ineligibilityReason.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spannable;
    }

    /**
     * Formats price for price view
     *
     * @param context context
     * @return formatted string
     */
    public static Spanned formatTradeInfoPrice(Context context, TradeInfo tradeInfo) {

        return formatHtmlPrice(context, tradeInfo.getValue(), tradeInfo.getCurrencyCode());
    }

    /**
     * Creates test price styled string with bold price
     *
     * @param context      context
     * @param priceString  price double string
     * @param currencyCode currency unicode
     * @return Styled Spannable with bold price
     */
    public static Spannable formatPriceWithCurrency(Context context, String priceString, String currencyCode) {

        if (TextUtils.isEmpty(priceString)) {
            return null;
        }

        // Rounds up first, so "199.01" shows as "200".
        priceString = formatRoundedPrice(context, priceString);

        String currencySymbol = "";

        if (!TextUtils.isEmpty(currencyCode)) {
            currencySymbol = getCurrencySymbol(context, currencyCode);
        }

        String formattedPrice = currencySymbol + priceString;
        Spannable spannable = new SpannableString(formattedPrice);

        // Bold covers only the number, not the currency symbol.
        spannable.setSpan(new StyleSpan(Typeface.BOLD),
                formattedPrice.indexOf(priceString),
                formattedPrice.indexOf(priceString) + priceString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (!TextUtils.isEmpty(currencySymbol)) {
            spannable.setSpan(new RelativeSizeSpan(1f), 0, currencySymbol.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spannable;
    }

    /**
     * Formats the device worth-up-to title, with the operator name when it is shown
     *
     * @param context context
     * @return formatted string
     */
    public static Spanned formatWorthUpTo(Context context) {

        // The operator name is added only when it is known and the showOperatorName flag is set.
        String marketingName = Hub.getSettings(context).getMarketingName();
        String operatorName = DeviceUtils.getNetworkOperator(context);

        if (!TextUtils.isEmpty(operatorName) && context.getResources().getBoolean(R.bool.showOperatorName)) {

            String worthUpToString = String.format(context.getString(
                    R.string.health_checker__device_with_operator_worth_up_to),
                    marketingName,
                    operatorName);

            return new SpannableString(worthUpToString);

        } else {

            String worthUpToString = String.format(context.getString(R.string.health_checker__device_worth_up_to), marketingName);

            return new SpannableString(worthUpToString);
        }
    }

    /**
     * Formats trade info to double string with currency symbol
     *
     * @param context      context
     * @param tradeInfo    trade info
     * @return formatted string price
     */
    public static String formatTradeInfo(TradeInfo tradeInfo, Context context) {

        String currencyUnicode = tradeInfo.getCurrencyCode();
        String priceString = tradeInfo.getValue();

        // Both price and currency code are required, otherwise this returns "".
        if (!TextUtils.isEmpty(priceString) && !TextUtils.isEmpty(currencyUnicode)) {
            DecimalFormat format = new DecimalFormat("0.00");
            format.setMinimumFractionDigits(0);

            double priceDouble = Double.valueOf(priceString);

            Currency currency = null;
            if (!TextUtils.isEmpty(currencyUnicode)) {
                currency = Currency.getInstance(currencyUnicode);
            }

            String currencySymbol = "$";

            if (currency != null) {
                // With isLibraryTestsFeatureEnabled set, "$" is used whatever the currency.
                currencySymbol = context.getResources().getBoolean(R.bool.isLibraryTestsFeatureEnabled)
                        ? "$" : currency.getSymbol();
            }

            // e.g. "1299.90" with USD in a US English locale gives "$1299.9".
            priceString = currencySymbol + format.format(priceDouble);

            return priceString;

        } else {
            return "";
        }
    }

    /**
     * Creates test price styled string with bold price and asterisk attached to price
     *
     * @param context      context
     * @param priceString  price double string
     * @param currencyCode currency unicode
     * @return Styled Spannable with bold price and asterisk attached to price
     */
    public static Spannable formatPriceWithAsterisk(Context context, String priceString, String currencyCode) {

        if (TextUtils.isEmpty(priceString)) {
            return null;
        }

        // The asterisk is appended after rounding, so it sits inside the bold span.
        priceString = formatRoundedPrice(context, priceString).concat("*");

        String currencySymbol = "";

        if (!TextUtils.isEmpty(currencyCode)) {
            currencySymbol = getCurrencySymbol(context, currencyCode);
        }

        String formattedPrice = currencySymbol + priceString;
        Spannable spannable = new SpannableString(formattedPrice);

        spannable.setSpan(new StyleSpan(Typeface.BOLD),
                formattedPrice.indexOf(priceString),
                formattedPrice.indexOf(priceString) + priceString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (!TextUtils.isEmpty(currencySymbol)) {
            spannable.setSpan(new RelativeSizeSpan(1f), 0, currencySymbol.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spannable;
    }

    /**
     * Formats trade info price
     *
     * @param context   context
     * @param tradeInfo trade info
     * @return Spannable formatted price with different scaled currency unicode and price double
     */
    public static Spanned formatTradeInfoSpanned(Context context, TradeInfo tradeInfo) {

        return formatHtmlPrice(context, tradeInfo.getValue(), tradeInfo.getCurrencyCode());
    }

    /**
     * Highlights hasta string
     *
     * @param context      context
     * @param text         full text where 'hasta' substring should be highlighted
     * @param textToStyled text that is styled
     * @return text with highlighted hasta
     */
    public static Spannable highlightHasta(Context context, String text, Spannable textToStyled) {

        // The check runs on the resource string, but the spans index into text, so text must
        // contain "hasta:" whenever the resource does.
        String hasta = context.getResources().getString(R.string.health_checker__device_with_operator_worth_up_to_with_third_argument);
        if (!TextUtils.isEmpty(hasta) && hasta.contains("hasta:")) {
            // 6 is the length of "hasta:", so the span covers the word and its colon.
            textToStyled.setSpan(new StyleSpan(Typeface.BOLD),
                    text.indexOf("hasta:"),
                    text.indexOf("hasta:") + 6,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // Enlarges the word to 120% of the surrounding size.
            textToStyled.setSpan(new RelativeSizeSpan(1.2f),
                    text.indexOf("hasta:"),
                    text.indexOf("hasta:") + 6,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return textToStyled;
    }

    /**
     * Get currency symbol
     *
     * @param context      context
     * @param currencyCode currency code
     * @return currency symbol string, empty if the currency code is invalid
     */
    public static String getCurrencySymbol(Context context, String currencyCode) {

        // Stays "" when the code is null or not a known currency, because the exception is caught
        // below.
        String currencySymbol = "";

        try {
            Currency currency = Currency.getInstance(currencyCode);

            currencySymbol = currency != null ? currency.getSymbol() : "$";

            String brandId = context.getResources().getString(R.string.common__brand_id).toLowerCase();
            if (brandId.contains("entel")) {
                // getSymbol() returns the ISO code itself when the default locale has no symbol
                // for it. For the matching brand id, that case is replaced by the symbol from the
                // Chilean or Peruvian Spanish locale.
                if (currencySymbol.equalsIgnoreCase("CLP")) {
                    currencySymbol = Currency.getInstance("CLP").getSymbol(new Locale("es", "CL"));
                } else if (currencySymbol.equalsIgnoreCase("PEN")) {
                    currencySymbol = Currency.getInstance("PEN").getSymbol(new Locale("es", "PE"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return currencySymbol;
    }

    /**
     * Formats html price from priceString and currency code
     *
     * @param context      context
     * @param priceString  price string
     * @param currencyCode currency code
     * @return formatted price string with different scaling for currency symbol and double price value
     */
    @Nullable
    public static Spanned formatHtmlPrice(Context context, String priceString, String currencyCode) {

        // Returns null for an empty price. A non-empty price must parse as a number.
        if (TextUtils.isEmpty(priceString)) {
            return null;
        }

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setMinimumFractionDigits(0);

        priceString = decimalFormat.format(Double.valueOf(priceString));

        String currencySymbol = "";

        if (!TextUtils.isEmpty(currencyCode)) {
            currencySymbol = getCurrencySymbol(context, currencyCode);
        }

        // The symbol is small and grey and the number big, rendered from HTML.
        String price = "<font color='#95959A'><small>" + currencySymbol + "</small></font><font><big>" + priceString + "</big></font>";

        return HtmlUtils.fromHtml(context, price);
    }

    public static String getProductName(Context context, Outcome outcome) {

        // PRODUCT_NAME wins, and the marketing name is the fallback.
        String plasso3name = (String) outcome.getValue("PRODUCT_NAME");

        if (!TextUtils.isEmpty(plasso3name)) {
            return plasso3name;
        }

        return Hub.getSettings(context).getMarketingName();
    }

    /**
     * Rounds price and formats to locale
     *
     * @param context context
     * @param price   - String price to be formatted
     * @return formatted price
     */
    public static String formatRoundedPrice(Context context, String price) {

        // round up if needed
        Integer roundedPrice = (int) Math.ceil(Double.valueOf(price));

        // display the right thousand separator for each major locale
        Locale locale = Locale.getDefault();
        // e.g. "1234.2" rounds up to 1235 and prints "1,235" in US English.
        NumberFormat formatter = NumberFormat.getInstance(locale);
        return formatter.format(roundedPrice);
    }

    public static String getStoreLocatorUrl(Context context) {
        // Tries the last known GPS location, then the network one. With neither, fixed default
        // coordinates are sent.
        String url = context.getString(R.string.common__store_locator_url);
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            String latitude = location == null ? "40.792240" : "" + location.getLatitude();
            String longitude = location == null ? "-73.1" : "" + location.getLongitude();
            url = appendQueryParams(url, new HashMap<String, String>() {{
                put("reqSrc", "ExampleCo");
                put("latitude", latitude);
                put("longitude", longitude);
            }});
        } catch (SecurityException secError) {
            // getLastKnownLocation throws SecurityException without location permission. The same
            // default coordinates are used then.
            Log.e("TradeUtils", "Returning url with default location");
            url = appendQueryParams(url, new HashMap<String, String>() {{
                put("reqSrc", "ExampleCo");
                put("latitude", "40.792240");
                put("longitude", "-73.1");
            }});
        }

        return url;
    }

    public static String appendQueryParams(String url, HashMap<String, String> queryParams) {
        // HashMap iteration order is unspecified, so the order of the query parameters is not
        // fixed. appendQueryParameter encodes keys and values. A null map adds no parameters.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                builder.appendQueryParameter(key, queryParams.get(key));
            }
        }

        return builder.toString();
    }

    /**
     * Rounds number to nearest integer and formats number to decimal format
     *
     * @param numberString number string that should be formatted
     * @return formatted number string
     */
    public static String formatRoundedNumber(String numberString) {
        String formattedNumber;
        try {
            // Rounds half up, unlike formatRoundedPrice, which always rounds up: "199.5" gives
            // "200" and "199.4" gives "199". No grouping separator is added.
            double round = Math.round(Double.parseDouble(numberString));
            DecimalFormat formatter = new DecimalFormat("0.#");
            formattedNumber = formatter.format(round);
        } catch (Exception ignore) {
            // Null or non-numeric input yields "0".
            formattedNumber = "0";
        }
        return formattedNumber;
    }
}
