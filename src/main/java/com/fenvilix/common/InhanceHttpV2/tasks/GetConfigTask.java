/*
 * Fetches this device's settings from the server by tag code and passes the returned body to
 * ConfigParser on a background thread. It then reports success or failure on the main thread to a
 * handler, if one was given. Nothing is fetched while isBMPEnabled is set.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.v5.device.GetDeviceSettingsService;

import java.io.IOException;

import retrofit2.Response;

public class GetConfigTask extends AsyncTask<ITaskHandler, Void, Boolean> {
    public Context context;
    public ISettings settings;
    public GetDeviceSettingsService configService;
    public ITaskHandler taskHandler = null;

    public GetConfigTask(Context context) {
        this.context = context;
        settings = new SettingsAdapter(context);
        configService = new GetDeviceSettingsService(context);
    }

    @Override
    public Boolean doInBackground(ITaskHandler... params) {
        // This return happens before any handler is stored, so while the flag is set the handler
        // stays null and onPostExecute notifies nobody.
        if (new SettingsAdapter(context).isBMPEnabled()) return false;

        // The handler is optional; calling execute with no arguments runs the fetch without
        // reporting back.
        if (params.length > 0) taskHandler = params[0];

        try {
            Response<ConfigDTO> service = configService.get(settings.getTagCode()).execute();
            ConfigDTO configDTO = service.body();

            // The body is read before the status check but is parsed only when the status is 2xx.
            if(!service.isSuccessful()) return false;

            ConfigParser parser = new ConfigParser(context);
            parser.parse(configDTO);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean success) {
        if (taskHandler == null) return;
        if(success) {
            taskHandler.succeed();
        } else {
            taskHandler.fail();
        }
    }
}
