/*
 * Reloads the signed-in user's devices when a refresh is triggered. onRefresh reads the signed-in
 * login and queues an asynchronous user devices request by email. The callback stops the refresh
 * spinner, then either stores the returned devices and raises a redraw event, or shows a
 * connection error snackbar. The context field is set in onRefresh and read later by the callback.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.R;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.features.core.database.model.Login;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.player.extensions.controls.AbstractRefreshPlugin;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.user.GetUserDevicesService;

import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefreshDevicesPlugin extends AbstractRefreshPlugin
{
    /**
     * Kept so the callback can build strings and services after onRefresh has returned.
     */
    private Context context;

    @Override
    public void onRefresh()
    {
        final Context playerActivity = getPlayerActivity();
        if (playerActivity == null)
        {
            return;
        }

        // The application context is stored, so the field does not hold on to the activity.
        context = playerActivity.getApplicationContext();

        Login login = new LoginDao(context).getSignedIn();
        if (login == null)
        {
            // With no signed-in login there is no email to query, so no request is made.
            return;
        }

        GetUserDevicesService service = new GetUserDevicesService(context);

        // enqueue runs the call asynchronously; Retrofit later delivers onResponse or onFailure,
        // which on Android run on the main thread.
        service.get(login.email).enqueue(new Callback<Set<DeviceDTO>>()
        {
            @Override
            public void onResponse(Call<Set<DeviceDTO>> call, Response<Set<DeviceDTO>> response)
            {
                SwipeRefreshLayout layout = getSwipeRefreshLayout();
                if (layout != null)
                {
                    layout.setRefreshing(false);
                }

                // A non-2xx response is handled like a network failure: the same generic message
                // is shown and no data is stored.
                if (!response.isSuccessful())
                {
                    SnackBarProvider.showSnackBar(getPlayerActivity(), context.getString(R.string.common__failed_to_connect_error_generic));
                    return;
                }

                // The devices are saved first, and only then is the redraw event raised, so
                // listeners see the saved devices.
                new Core().addDevices(context, response.body());
                Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
            }

            @Override
            public void onFailure(Call<Set<DeviceDTO>> call, Throwable t)
            {
                SwipeRefreshLayout layout = getSwipeRefreshLayout();
                if (layout != null)
                {
                    layout.setRefreshing(false);
                }

                SnackBarProvider.showSnackBar(getPlayerActivity(), context.getString(R.string.common__failed_to_connect_error_generic));
            }
        });
    }

    @Override
    public int getDecorateViewId()
    {
        // Returns the recycler view id that the base class uses.
        return R.id.recyclerView;
    }
}
