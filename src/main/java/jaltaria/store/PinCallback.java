/*
 * Handles the asynchronous reply to the store PIN check that StoreLoginFragment starts. A
 * successful response whose body reports a valid PIN stores that PIN through the settings adapter
 * and launches the store trade-in play. Any other response shows the invalid-PIN dialog that the
 * fragment prepared. A network failure is only logged, so the user sees no dialog in that case.
 */
package jaltaria.store;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.core.dto.PinDto;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.StoreTradeInFlow;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinCallback implements Callback<PinDto>
{
    /**
     * All four fields are set once in the constructor. The fragment is kept only so its context
     * can be fetched when the next play is launched.
     */
    public final StoreLoginFragment fragment;
    public final DiagnosticsSettingsAdapter adapter;
    public final String pin;
    public final AlertDialog dialog;

    public PinCallback(final StoreLoginFragment fragment, final DiagnosticsSettingsAdapter adapter,
                       final String pin, final AlertDialog dialog)
    {
        this.fragment = fragment;
        this.adapter = adapter;
        this.pin = pin;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Call<PinDto> call, Throwable t)
    {
        Log.e("StoreLoginFragment", "Failure message: " + t.getMessage());
    }

    @Override
    public void onResponse(Call<PinDto> call, Response<PinDto> response)
    {
        // The body is checked for null before isPinValid is called, so a successful response with
        // no body goes to the dialog branch instead of throwing.
        if (response.isSuccessful() &&
            response.body() != null &&
            response.body().isPinValid())
        {
            // The accepted PIN is saved before the trade-in play starts, and only in this branch.
            adapter.setStorePinCode(pin);
            PlayerActivity.run(StoreLoginFragment.getRunContext(fragment), new StoreTradeInFlow().getPlay(StoreLoginFragment.getPlayContext(fragment)));
        }
        else
        {
            dialog.show();
        }
    }
}
