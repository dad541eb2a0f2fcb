/*
 * Registers this device with the server and keeps what the server sends back. The constructor
 * gathers identifiers, locale, timezone, app details and hardware model into a DeviceDTO.
 * doInBackground posts it synchronously. On a 2xx reply with a body, it saves the tag code and
 * marketing name through SettingsAdapter, and the device key and secret through KeysAdapter.
 * onPostExecute then calls succeed or fail on the handler passed to execute.
 * CreateSubscriptionTask and GetConfigTask read that stored tag code through SettingsAdapter when
 * they call the server.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.device.CreateDeviceService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Response;

public class TagCodeTask extends AsyncTask<ITaskHandler, Void, Boolean> {
    public Context context;
    public DeviceDTO device;
    public ITaskHandler taskHandler;
    public SettingsAdapter settings;

    /**
     * Every field is captured at construction, so birth date and last seen record when the task
     * was created, not when it ran.
     */
    public TagCodeTask(Context context) {
        this.context = context;
        this.settings = new SettingsAdapter(context);
        this.device = new DeviceDTO();
        device.setProductCode(settings.getDeviceType());

        device.setCustomer(settings.getBrandId());
        // An empty IMEI is sent as null rather than as an empty string; when it is not empty, the
        // lookup runs twice.
        device.setIMEI(TextUtils.isEmpty(DeviceUtils.getDeviceIMEI(context)) ? null : DeviceUtils.getDeviceIMEI(context));
        device.setMEID(DeviceUtils.getDeviceMEID(context));
        device.setSerialNum(DeviceUtils.getDeviceSerial(context));
        device.setImeiGatheringMethod(settings.getDeviceIdGatheringMethod());
        device.setPinGatheringMethod(settings.getPinGatheringMethod());

        // The locale country is preferred, and the network country from the telephony service is
        // used only when it is empty. Locale.ROOT upper-casing makes, for example, "gb" into "GB"
        // whatever the device locale is.
        String country = Locale.getDefault().getCountry();
        if ( TextUtils.isEmpty(country)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getNetworkCountryIso().toUpperCase(Locale.ROOT);
        }
        device.setCountry(country);
        device.setLanguage(Locale.getDefault().getLanguage());
        device.setTimezone(DeviceUtils.getDeviceTimeZone(context).getID());
        device.setName(DeviceUtils.getDeviceName());
        device.setOsVersion(DeviceUtils.getOs());
        device.setWifiOnly(DeviceUtils.getDeviceConnection(context));
        device.setAppVersion(settings.getAppVersionName());
        device.setBirthDate(Calendar.getInstance().getTime());
        device.setLastSeen(Calendar.getInstance().getTime());
        device.setMessageProtocolVersion(settings.getMessageProtocolVersion());
        device.setMarketingConsent(settings.getMarketingConsent());
        device.setLocationAgreed(settings.getLocationAgreed());
        device.setAppName(settings.getAppName());

        ModelDTO model = new ModelDTO();
        model.setManufacturer(DeviceUtils.getDeviceManufacturer());
        model.setModelNumber(DeviceUtils.getDeviceModel());
        // Storage is sent as text with a GB suffix, so a value of 64 becomes "64GB".
        model.setStorage(StorageUtils.getStorage() + "GB");
        model.setCarrier(DeviceUtils.getNetworkOperator(context));
        device.setModel(model);
    }

    @Override
    public Boolean doInBackground(ITaskHandler... params) {
        // The handler must be the first argument, because onPostExecute calls it with no null
        // check.
        taskHandler = params[0];
        try {
            CreateDeviceService tagCodeService = new CreateDeviceService(context);
            Response<DeviceAccessDTO> response = tagCodeService.post(device).execute();
            if(!response.isSuccessful()) {
                return false;
            } else {
                 DeviceAccessDTO deviceAccess = response.body();

                // A 2xx status with an empty body counts as failure, and nothing is stored.
                if (deviceAccess == null) return false;

                String tagCode = deviceAccess.getTagCode();
                String marketingName = deviceAccess.getMarketingName();

                // Tag code and marketing name go to settings, while the access key and secret go
                // to KeysAdapter; all four come from the same response.
                settings.setTagCode(tagCode);
                settings.setMarketingName(marketingName);
                KeysAdapter keysAdapter = new KeysAdapter(context);
                keysAdapter.setDeviceKey(deviceAccess.getAccessTokenDTO().getKey());
                keysAdapter.setDeviceSecret(deviceAccess.getAccessTokenDTO().getSecret());
            }

        } catch (IOException e) {
            Log.e("TagcodeTask", String.valueOf(e.getMessage()));
            return false;
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        if(result) taskHandler.succeed();
        else taskHandler.fail();
    }
}
