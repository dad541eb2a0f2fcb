/*
 * Runs stored uploads on an IntentService background thread. It loads items from UploadDao and
 * creates each item's IWebService by class name through reflection. An item is sent unless the
 * service is Wi-Fi-only and Wi-Fi is down, or BMP is enabled. Each item that is not skipped then
 * has its run-after time updated. An exception on one item is printed, and the loop moves on to
 * the next item.
 */
package com.fenvilix.features.metrics.upload;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.IWebService;

import java.util.List;

@Deprecated()
public class UploadService extends IntentService {

    public UploadService() {
        super("Upload Service");
    }

    /**
     * This is true only when the active network is Wi-Fi; no active network or a mobile network
     * gives false.
     */
    public boolean isWifiConnected(){
        final ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        List<UploadItem> list = new UploadDao(getApplicationContext()).getItems(0);

        if(list == null){
            return;
        }

        for(UploadItem item : list){
            try{
                // item.clazz must name an IWebService class with a public no-arg constructor;
                // otherwise the exception is caught below and updateRunAfter is not reached for
                // this item.
                IWebService service = (IWebService)Class.forName(item.clazz).newInstance();

                if (service.wifiOnly() && !isWifiConnected()) {
                    Log.d(TAG, "Skipping: " + item.clazz);
                    // Skipped items are not passed to updateRunAfter.
                    continue;
                }

                Log.d(TAG, "Sending: " + item.clazz);

                // If BMP is enabled, do not exec, just update the run after so we do not send to the server
                if(!new SettingsAdapter(getApplicationContext()).isBMPEnabled()) {
                    service.exec(getApplicationContext(), item);
                }

                // This runs whether exec succeeded or failed, and also when sending was
                // suppressed.
                new UploadDao(getApplicationContext()).updateRunAfter(item);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public static final String TAG = "UploadService";
}
