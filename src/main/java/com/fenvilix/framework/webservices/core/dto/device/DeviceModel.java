/*
 * Captures the manufacturer, model, network operator name and a rounded storage size of the
 * running Android device when it is constructed. The getters query the platform on each call
 * instead of returning the captured fields, so they reflect current values. The fields hold the
 * snapshot taken at construction.
 */
package com.fenvilix.framework.webservices.core.dto.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvilix.common.utils.CharEncoding;

import java.io.Serializable;

public class DeviceModel implements Serializable
{
    /**
     * Transient, so a deserialized instance has no context and keeps only the four captured
     * strings.
     */
    private transient Context context;

    private String manufacturer;

    private String model;

    private String networkOperator;

    private String storage;

    public DeviceModel(Context context)
    {
        super();

        // Keeps the application context rather than the caller's, so holding this object does not
        // keep an activity alive.
        this.context = context.getApplicationContext();

        this.manufacturer = getManufacturer();
        this.model = getModel();
        this.networkOperator = getNetworkOperator();
        this.storage = getStorage();
    }

    public String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public String getModel()
    {
        return Build.MODEL;
    }

    public String getNetworkOperator()
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String networkOperator = telephonyManager.getNetworkOperatorName();
        // If the network operator name is null or empty, the SIM operator name is used instead.
        if (TextUtils.isEmpty(networkOperator))
        {
            networkOperator = telephonyManager.getSimOperatorName();

        }

        // The SIM name can also be null, and that case becomes an empty string; only non-null
        // names go through replaceEscapeChars.
        if (null == networkOperator)
        {
            networkOperator = "";
        }
        else
        {
            networkOperator = CharEncoding.replaceEscapeChars(networkOperator);
        }

        return networkOperator;
    }

    public String getStorage()
    {
        StatFs dataDirectoryStat = new StatFs(Environment.getDataDirectory().getPath());

        // Total size of the data partition in bytes; each division below truncates.
        long storage = dataDirectoryStat.getBlockSizeLong() * dataDirectoryStat.getBlockCountLong();

        storage /= 1024; //KB
        storage /= 1024; //MB
        storage /= 1024; //GB

        // Rounds up to the next tier and caps at 128. With 4096-byte blocks and 15,000,000 blocks
        // the total is 61,440,000,000 bytes, which truncates to 57 and becomes 64GB. Exactly 64
        // stays 64, and anything at or below 8 becomes 8.
        if (storage > 64)
        {
            storage = 128;
        }
        else if (storage > 32)
        {
            storage = 64;
        }
        else if (storage > 16)
        {
            storage = 32;
        }
        else if (storage > 8)
        {
            storage = 16;
        }
        else
        {
            storage = 8;
        }

        return storage + "GB";
    }
}
