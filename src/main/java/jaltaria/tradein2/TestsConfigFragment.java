/*
 * Fetches the test configuration whenever this player page is selected, stores the result in
 * preferences and settings, and then moves the player to the next page. The BMP setting chooses
 * the source: ConsumeFeatureWS returns a JourneyRequest, otherwise TradeWS returns a
 * TradeInConfigDTO. Each result goes to its own apply method, and both store the journey id, the
 * tests, a USDK flag and the provider list as JSON. A progress bar added at the start is removed
 * on success or error. Errors open a dialog whose OK retries the whole load and whose Cancel
 * cancels player navigation.
 */
package jaltaria.tradein2;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInConfigDTO;
import com.fenvilix.healthchecker.trade.bmp.webservices.ConsumeFeatureWS;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;

import java.util.ArrayList;
import java.util.List;

import jaltaria.trade.TradeTestPrefs;
import jaltaria.trademodels.JourneyRequest;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the tests for the trade-in or bmp test.
 */
public class TestsConfigFragment extends PlayerBaseFragment {

    public static final String TAG = "TestsConfigFragment";

    @Override
    public void selected() {
        super.selected();

        // Each selection of the page starts a new request, so coming back to it reloads the tests.
        loadTests();
    }

    /**
     * Load the tests into test preferences.
     */
    public final void loadTests() {
        // The progress bar is only added while attached to an activity, and removal in the
        // callbacks is guarded the same way on most paths.
        if (isAdded() && getActivity() != null) {
            ProgressBar.add(getActivity());
        }
        // The BMP setting is read on every call, so a change takes effect on the next load or
        // retry.
        boolean isBmpEnabled = new SettingsAdapter(context).isBMPEnabled();
        if (isBmpEnabled) {
            final ConsumeFeatureWS bmpFeature = new ConsumeFeatureWS(context);
            bmpFeature.consumeFeature().enqueue(new Callback<JourneyRequest>() {

                @Override
                public void onResponse(@NonNull Call<JourneyRequest> call, @NonNull Response<JourneyRequest> response) {
                    // Only a 2xx response is applied; any other code shows the message built from
                    // the response.
                    if (response.isSuccessful()) {
                        Log.d(TAG, "response is successful");
                        JourneyRequest tradeInConfigDTO = response.body();
                        assert tradeInConfigDTO != null;
                        applyBmpTests(tradeInConfigDTO);
                    } else {
                        Log.e(TAG, "getBmpTests() failure: " + response.code());
                        // The callback can arrive after the fragment has left its activity, so the
                        // error UI is only shown while it is still added.
                        if (TestsConfigFragment.this.isAdded() && getActivity() != null) {
                            ProgressBar.remove();
                            showErrorDialog(ErrorUtils.getFailureMessage(context, response));
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JourneyRequest> call, @NonNull Throwable t) {
                    // Reached when no HTTP response exists at all (for example, a network error);
                    // the message comes from the throwable rather than a status code.
                    ProgressBar.remove();
                    showErrorDialog(ErrorUtils.getErrorMessage(context, t));
                }
            });
        } else {
            TradeWS tradeWS = new TradeWS(context);
            tradeWS.getTests().enqueue(new Callback<TradeInConfigDTO>() {

                @Override
                public void onResponse(@NotNull Call<TradeInConfigDTO> call, @NotNull Response<TradeInConfigDTO> response) {
                    // Same flow as the BMP branch, but the body is a TradeInConfigDTO handled by
                    // applyTradeTests.
                    if (response.isSuccessful()) {
                        TradeInConfigDTO tradeInConfigDTO = response.body();
                        assert tradeInConfigDTO != null;
                        applyTradeTests(tradeInConfigDTO);
                    } else {
                        Log.e(TAG, "getTests() failure: " + response.code());
                        if (TestsConfigFragment.this.isAdded() && getActivity() != null) {
                            ProgressBar.remove();
                            showErrorDialog(ErrorUtils.getFailureMessage(context, response));
                        }
                    }
                }

                @Override
                public void onFailure(@NotNull Call<TradeInConfigDTO> call, @NotNull Throwable t) {
                    ProgressBar.remove();
                    showErrorDialog(ErrorUtils.getErrorMessage(context, t));
                }

            });
        }
    }

    /**
     * Apply the tests from endpoint to preferences.
     *
     * @param tradeInConfigDTO - tests returned from http call
     */
    public final void applyTradeTests(TradeInConfigDTO tradeInConfigDTO) {
        Log.d(TAG, "getTests() success");
        TradeTestPrefs prefs = new TradeTestPrefs(context);

        assert tradeInConfigDTO != null;
        // Expiry is only flagged when a journey id was already stored and differs, ignoring case.
        // A stored "ab" with a new "AB" sets no flag, a new "cd" sets it, and an empty stored id
        // never does. Both stores are then overwritten with the new id.
        if(!Hub.getSettings(context).getJourneyId().isEmpty()
                && !Hub.getSettings(context).getJourneyId().equalsIgnoreCase(tradeInConfigDTO.getJourneyId())) {
            prefs.setFlag("JOURNEY_ID_EXPIRED", true);
        }
        /* Set the journey ID */
        prefs.setJourneyId(tradeInConfigDTO.getJourneyId());
        Hub.getSettings(context).setJourneyId(tradeInConfigDTO.getJourneyId());

        // The list is saved as returned, even if null. USDK is judged from the first test only, so
        // a list whose first entry is not USDK sets no flag.
        List<TestConfigDTO> configs = tradeInConfigDTO.getTests();

        /* Save the tests to preferences */
        prefs.saveEnabledConfigs(configs);

        /* Get a sample config from a list to check if usdk is enabled */
        if (configs != null && !configs.isEmpty()) {
            if (configs.get(0).isUsdk()) {
                prefs.setFlag("IS_USDK_ENABLED", true);
            }

        }

        @SuppressWarnings("unchecked") List<ProviderDto> providers = new ArrayList<>();
        /* Set list of providers available to trade-in */
        List<ProviderDto> providersList = tradeInConfigDTO.getProviders();
        // With exactly one provider, its name is saved as the trade provider id, unless the
        // resource flag asks to still show the single country and provider choice.
        if (providersList.size() == 1) {
            String providerName = providersList.get(0).getName();
            Log.d(TAG, "providerName: " + providerName);
            if (!context.getResources().getBoolean(R.bool.show_single_country_and_provider)) {
                DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
                diagnosticsSettingsAdapter.setTradeProviderId(providerName);
            }
        }

        // Use the first channel as the initial selection.
        for (ProviderDto p : providersList) {
            // Each provider must have at least one channel, since get(0) throws on an empty
            // channel list; the first channel becomes its current selection.
            p.setChannelName(p.getChannels().get(0).getName());
            providers.add(p);
        }

        /* Log how many providers have been returned */
        Log.d(TAG, "Number of Providers: " + providers.size());
        ISettings diagSettings = Hub.getSettings(context);
        ProviderList providersData = new ProviderList();
        providersData.setData(providers);
        // Providers are wrapped in a ProviderList and saved as one JSON string in the hub
        // settings, replacing any earlier list.
        String json = new Gson().toJson(providersData, ProviderList.class);
        diagSettings.setTradeProviders(json);

        assert configs != null;
        /* Log how many tests have been returned */
        Log.d(TAG, "getTests() success number of tests: " + configs.size());
        // Data is stored even when detached, but the progress bar is removed and the player
        // advanced only while the fragment is still attached.
        if (isAdded() && getActivity() != null) {
            ProgressBar.remove();
            getPlayer().nav().goNext();
        }
    }

    /**
     * Apply the tests from endpoint to preferences.
     *
     * @param journeyRequest - tests returned from http call
     */
    public final void applyBmpTests(JourneyRequest journeyRequest) {
        TradeTestPrefs prefs = new TradeTestPrefs(context);

        assert journeyRequest != null;

        if(!Hub.getSettings(context).getJourneyId().isEmpty()
                && !Hub.getSettings(context).getJourneyId().equalsIgnoreCase(journeyRequest.getJourneyId())) {
            prefs.setFlag("JOURNEY_ID_EXPIRED", true);
        }

        prefs.setJourneyId(journeyRequest.getJourneyId());
        Hub.getSettings(context).setJourneyId(journeyRequest.getJourneyId());

        // The BMP tests sit under the BBTI configuration and are stored with saveTestConfigs, not
        // saveEnabledConfigs as in the trade path.
        List<TestConfigDTOBase> configs = journeyRequest.getBbtiConfiguration().getTests();

        Log.d(TAG, "testConfigDTOBases.size(): " + configs.size());

        prefs.saveTestConfigs(configs);

        /* Get a sample config from a list to check if USDK is enabled */
        if (!configs.isEmpty() && configs.get(0).isUsdk()) {
            prefs.setFlag("IS_USDK_ENABLED", true);
        }

        @SuppressWarnings("unchecked") List<ProviderDto> providers = new ArrayList<>();
        List<ProviderDto> providersList = journeyRequest.getBbtiConfiguration().getProviders();

        // Unlike the trade path, the saved provider id here is the configuration's default
        // provider, not the single provider's own name.
        if (providersList.size() == 1) {
            String providerName = journeyRequest.getBbtiConfiguration().getDefaultProvider();
            Log.d(TAG, "providerName: " + providerName);
            if (!context.getResources().getBoolean(R.bool.show_single_country_and_provider)) {
                DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
                diagnosticsSettingsAdapter.setTradeProviderId(providerName);
            }
        }

        // Providers and the cosmetic-questions flag go through a new SettingsAdapter, whereas the
        // journey id above goes through Hub.getSettings.
        ISettings settings = new SettingsAdapter(context);

        // Use the first channel as the initial selection.
        for (ProviderDto providerDto : providersList) {
            providerDto.setChannelName(providerDto.getChannels().get(0).getName());
            providers.add(providerDto);
            // Flag that the provider comes with cosmetic questions
            if (providerDto.getQuestions() != null && !providerDto.getQuestions().isEmpty()) {
                // Set as soon as any provider has questions; this method never sets it back to
                // false.
                settings.setAttribute("FROM_COSMETIC_QUESTIONS", "true");
            }
        }

        // Log how many providers have been returned
        Log.d(TAG, "Number of Providers: " + providers.size());
        ProviderList providersData = new ProviderList();
        providersData.setData(providers);
        String json = new Gson().toJson(providersData, ProviderList.class);
        settings.setTradeProviders(json);

        if (isAdded() && getActivity() != null) {
            ProgressBar.remove();
            getPlayer().nav().goNext();
        }
    }

    /**
     * Shows nothing when detached. The dialog is not cancelable, so the user must choose to retry
     * or to cancel.
     */
    public final void showErrorDialog(String errorMsg) {
        if (getActivity() == null) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(errorMsg)
                .setCancelable(false)
                .setPositiveButton(
                        context.getString(R.string.common__ok), (dialog, which) -> {
                            dialog.dismiss();
                            // A retry calls loadTests again, which re-adds the progress bar and
                            // reissues the request for the current BMP setting.
                            loadTests();
                        })
                .setNegativeButton(
                        context.getString(R.string.common__cancel), (dialog, which) -> {
                            dialog.dismiss();
                            // Cancel leaves the player through its navigator instead of advancing,
                            // so nothing from this page is applied.
                            getPlayer().nav().cancel();
                        })
                .create();

        alertDialog.show();
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }
}
