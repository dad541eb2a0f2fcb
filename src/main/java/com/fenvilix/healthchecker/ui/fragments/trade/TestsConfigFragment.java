/*
 * Loads the trade-in test configuration from a web service each time this step is selected, saves
 * it locally, then moves the player to its next step. selected() calls getTests(), which shows a
 * progress bar and enqueues an asynchronous request. A successful response goes to
 * parseTestsConfig(), which stores the tests, the journey id and a JSON provider list, then
 * removes the progress bar and navigates. An unsuccessful response or a request failure opens
 * showErrorDialog(), whose OK button calls getTests() again and whose Cancel button cancels
 * navigation.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInConfigDTO;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;

import java.util.ArrayList;
import java.util.List;

import jaltaria.d0.TestsManager;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestsConfigFragment extends PlayerBaseFragment {
    private static final String TAG = "TestsConfigFragment";

    /**
     * Returns right after enqueuing, and the result arrives in the callback; each retry from the
     * error dialog sends a fresh request and shows the progress bar again.
     */
    private void getTests() {

        // getActivity() is null while the fragment is detached, so the progress bar is only added
        // when there is an activity to attach it to.
        if (isAdded() && getActivity() != null) {
            ProgressBar.add(getActivity());
        }

        new TradeWS(context).getTests().enqueue(new Callback<TradeInConfigDTO>() {
            @Override
            public void onResponse(@NotNull Call<TradeInConfigDTO> call, @NotNull Response<TradeInConfigDTO> response) {
                // On an HTTP success the progress bar stays up, and parseTestsConfig removes it
                // once everything is saved.
                if (response.isSuccessful()) {
                    TradeInConfigDTO tradeInConfigDTO = response.body();
                    Log.d(TAG, "getTests() success");

                    parseTestsConfig(tradeInConfigDTO);
                } else {
                    Log.e(TAG, "getTests() failure: " + response.code());
                    if (isAdded() && getActivity() != null) {
                        ProgressBar.remove();
                        // The message is built from the HTTP response, for example from its status
                        // code or error body.
                        TestsConfigFragment.this.showErrorDialog(
                                ErrorUtils.getFailureMessage(
                                        TestsConfigFragment.this.context,
                                        response));
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<TradeInConfigDTO> call, @NotNull Throwable t) {
                if (isAdded() && getActivity() != null) {
                    ProgressBar.remove();
                }
                TestsConfigFragment.this.showErrorDialog(
                        ErrorUtils.getErrorMessage(
                                TestsConfigFragment.this.context,
                                t));
            }

        });
    }

    /**
     * The journey id goes both to TestsManager and to the Hub settings, and navigation happens
     * only after the tests and providers are saved.
     */
    private void parseTestsConfig(TradeInConfigDTO tradeInConfigDTO) {
        TestsManager testsManager = new TestsManager(context);
        List tests = tradeInConfigDTO.getTests();
        testsManager.setJourneyId(tradeInConfigDTO.getJourneyId());

        Hub.getSettings(context).setJourneyId(tradeInConfigDTO.getJourneyId());

        testsManager.saveTests(tests);
        Log.d(TAG, "getTests() success number of tests: " + tests.size());

        List<ProviderDto> providers = new ArrayList<>();
        List<ProviderDto> tempProviders = tradeInConfigDTO.getProviders();
        // A provider id is stored only when there is exactly one provider and the
        // show_single_country_and_provider resource is false; with zero or two or more providers
        // nothing is written here.
        if (tempProviders.size() == 1) {
            String providerName = tempProviders.get(0).getName();
            Log.d(TAG, "providerName: " + providerName);

            if (!context.getResources().getBoolean(R.bool.show_single_country_and_provider)) {
                DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
                diagnosticsSettingsAdapter.setTradeProviderId(providerName);
            }
        }

        // Each provider needs at least one channel, because only the name of its first channel is
        // copied into channelName.
        for (ProviderDto provider : tempProviders) {
            provider.setChannelName(((ChannelDto) provider.getChannels().get(0)).getName());
            providers.add(provider);
        }

        Log.d(TAG, "Number of Providers: " + providers.size());

        ISettings settings = Hub.getSettings(context);
        ProviderList providerList = new ProviderList();
        providerList.setData(providers);
        // The list is stored as JSON text of the ProviderList wrapper, so whatever reads it must
        // deserialize it with the same class.
        settings.setTradeProviders(new Gson().toJson(providerList, ProviderList.class));

        // If the fragment was detached while the request ran, the settings are still saved, but
        // the progress bar is not removed and the player does not navigate.
        if (isAdded() && getActivity() != null) {
            ProgressBar.remove();
            getPlayer().nav().goNext();
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it, so the user must choose either a retry
     * or cancelling the flow; nothing is shown when there is no activity.
     */
    private void showErrorDialog(String msg) {
        if (getActivity() == null) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok), (dialog, which) -> {
                    dialog.dismiss();
                    getTests();
                })
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog, which) -> {
                    dialog.dismiss();
                    getPlayer().nav().cancel();
                }).create();

        alertDialog.show();
        // Colours are applied after show(), because AlertDialog creates its buttons only when it
        // is shown.
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    @Override
    public void selected() {
        super.selected();

        getTests();
    }
}
