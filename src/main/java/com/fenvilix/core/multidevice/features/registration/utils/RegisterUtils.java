/*
 * Builds, persists and updates the device record sent during registration, plus two small helpers
 * for the keyboard and reverse geocoding. createDto gathers device facts from DeviceUtils,
 * StorageUtils and RegSettings into a DeviceDTO. As a side effect it writes the chosen country
 * code, and how that code was found, back into RegSettings. The country comes from the telephony
 * country via getSimCountry first, then from a geocoder lookup via getCountryCode when location
 * was agreed and coordinates are stored, and otherwise from the default locale. storeDto inserts
 * the DTO as this device's Device row and saves its tag code to hub settings, while
 * updateStoredDto rewrites that row and returns the DAO result.
 */
package com.fenvilix.core.multidevice.features.registration.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Register user utils
 */
public class RegisterUtils {
    /**
     * Create registration data transfer object
     *
     * @param context the context
     * @param name    the name to give device
     * @return dto device dto
     */
    public static DeviceDTO createDto(Context context, String name) {
        // A new RegSettings is built on each call; every value read below, and the country values
        // written in the branches further down, go through this one instance.
        RegSettings settings = new RegSettings(context);
        DeviceDTO dto = new DeviceDTO();
        dto.setProductCode(settings.getDeviceType());
        dto.setCustomer(settings.getBrandId());
        dto.setOsVersion(DeviceUtils.getOs());
        dto.setWifiOnly(DeviceUtils.getDeviceConnection(context));
        dto.setAppVersion(settings.getAppVersionName());
        // Birth date and last seen each make their own Calendar.getInstance() call, so the two
        // timestamps are taken separately and may differ by a few milliseconds.
        dto.setBirthDate(Calendar.getInstance().getTime());
        dto.setLastSeen(Calendar.getInstance().getTime());
        dto.setPhoneNumber(settings.getDevicePhoneNo());
        ModelDTO model = new ModelDTO();
        model.setManufacturer(DeviceUtils.getDeviceManufacturer());
        model.setModelNumber(DeviceUtils.getDeviceModel());
        // Storage is sent as text with a GB suffix, so a value of 64 from StorageUtils becomes
        // "64GB".
        model.setStorage(StorageUtils.getStorage() + "GB");
        model.setCarrier(DeviceUtils.getNetworkOperator(context));
        dto.setModel(model);
        dto.setMarketingConsent(settings.getMarketingConsent());
        dto.setMessageProtocolVersion(settings.getMessageProtocolVersion());
        dto.setLocationAgreed(settings.getLocationAgreed());
        // getSimCountry is called again for each use here, and each call queries TelephonyManager;
        // a code such as "gb" is stored as "GB", and the gathering type is "sim" whether the code
        // came from the network ISO or the SIM ISO.
        if (!TextUtils.isEmpty(getSimCountry(context))) {
            dto.setCountry(getSimCountry(context).toUpperCase(Locale.ROOT));
            settings.setCountryCode(getSimCountry(context).toUpperCase(Locale.ROOT));
            settings.setCountryGatheringType("sim");
        } else if (settings.getLocationAgreed() && !TextUtils.isEmpty(settings.getLatitude()) && !TextUtils.isEmpty(settings.getLongitude())) {
            // Latitude and longitude are stored as strings. A non-numeric value throws
            // NumberFormatException here. A single geocoder lookup is run; if it yields no country,
            // the default locale is used.
            String geoCountry = getCountryCode(context, Double.parseDouble(settings.getLatitude()), Double.parseDouble(settings.getLongitude()));
            // TextUtils.isEmpty also treats null as empty, which covers a geocoder address that
            // has no country code.
            if (!TextUtils.isEmpty(geoCountry)) {
                dto.setCountry(geoCountry.toUpperCase(Locale.ROOT));
                settings.setCountryCode(geoCountry.toUpperCase(Locale.ROOT));
                settings.setCountryGatheringType("Gps/Wifi");
            } else {
                // Both locale fallbacks use the default locale's country, so en_US gives "US", and
                // a locale with no country gives an empty code.
                dto.setCountry(Locale.getDefault().getCountry().toUpperCase());
                settings.setCountryCode(Locale.getDefault().getCountry().toUpperCase());
                settings.setCountryGatheringType("locale");
            }
        } else {
            dto.setCountry(Locale.getDefault().getCountry().toUpperCase());
            settings.setCountryCode(Locale.getDefault().getCountry().toUpperCase());
            settings.setCountryGatheringType("locale");
        }
        // Language and timezone come from the default locale and the device time zone, however the
        // country was chosen.
        dto.setLanguage(Locale.getDefault().getLanguage());
        dto.setTimezone(DeviceUtils.getDeviceTimeZone(context).getID());

        // An empty IMEI is sent as null, whereas IMEI2 and MEID are passed on exactly as
        // DeviceUtils returns them.
        dto.setIMEI(TextUtils.isEmpty(DeviceUtils.getDeviceIMEI(context)) ? null : DeviceUtils.getDeviceIMEI(context));
        dto.setIMEI2(DeviceUtils.getDeviceIMEI2(context));
        dto.setMEID(DeviceUtils.getDeviceMEID(context));

        // A blank name falls back to manufacturer and model joined by a space, and trim drops that
        // space when one part is empty: manufacturer "M" with model "X1" gives "M X1", and an
        // empty manufacturer gives "X1".
        if (!TextUtils.isEmpty(name)) {
            dto.setName(name);
        } else {
            dto.setName((model.getManufacturer() + " " + model.getModelNumber()).trim());
        }
        dto.setImeiGatheringMethod(settings.getDeviceIdGatheringMethod());
        dto.setPinGatheringMethod(settings.getPinGatheringMethod());

        dto.setRAM(StorageUtils.getTotalRAM(context));

        dto.setSerialNum(DeviceUtils.getDeviceSerial(context));
        // An empty licence PIN is sent as null rather than as an empty string.
        dto.setLicenceKey(!TextUtils.isEmpty(settings.getLicensePin()) ? settings.getLicensePin() : null);

        return dto;
    }

    /**
     * Try and get the country code of the device
     *
     * @param context the context
     * @return the country code, or empty string
     */
    public static String getSimCountry(Context context) {
        // Prefers the network country ISO, then the SIM country ISO, and returns an empty string
        // when neither is set or the telephony service is unavailable; createDto upper-cases the
        // result.
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager == null) {
            return "";
        } else {
            if (!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {

                return telephonyManager.getNetworkCountryIso();

            } else {
                if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                    return telephonyManager.getSimCountryIso();
                } else {
                    return "";
                }
            }
        }
    }

    /**
     * Stores the dto locally
     *
     * @param context the context
     * @param dto     data transfer object to store
     */
    public static void storeDto(Context context, DeviceDTO dto) {
        // The DTO is wrapped in a Device marked as this device, with tag code, last seen and name
        // also copied into the Device's own fields alongside setData.
        Device device = new Device();
        device.tagCode = dto.getTagCode();
        device.myDevice = true;
        device.setData(dto);
        device.lastSeen = dto.getLastSeen();
        device.name = dto.getName();
        new DeviceDao(context).insert(device);
        // Runs after the insert, so hub settings hold the same tag code as the stored row.
        Hub.getSettings(context).setTagCode(device.tagCode);
    }

    /**
     * Updates the stored dto for the device
     *
     * @param context the context
     * @param dto     data transfer object to store
     */
    public static boolean updateStoredDto(Context context, DeviceDTO dto) {
        // Builds the Device exactly as storeDto does, but calls update instead of insert and
        // leaves the hub tag code unchanged; the DAO's boolean result is returned as is.
        Device device = new Device();
        device.tagCode = dto.getTagCode();
        device.myDevice = true;
        device.setData(dto);
        device.lastSeen = dto.getLastSeen();
        device.name = dto.getName();
        return new DeviceDao(context).update(device);
    }

    /**
     * Hide the keyboard
     *
     * @param view    view to attach the hide
     * @param context the context
     */
    public static void hideKeyboard(View view, Context context) {
        // A null view makes this a no-op; the keyboard is hidden through the view's window token
        // with no flags.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static String getCountryCode(Context context, double lat, double lng) {

        // getFromLocation runs a blocking lookup and asks for at most one address, whose country
        // code is then taken.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String countryCode = "";

        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // Address.getCountryCode can return null, so callers may receive null as well as
                // the empty string.
                countryCode = address.getCountryCode();
            }
        } catch (IOException e) {
            // An IOException is only printed, and the method then returns the empty string it
            // started with.
            e.printStackTrace();
        }
        return countryCode;

    }

}
