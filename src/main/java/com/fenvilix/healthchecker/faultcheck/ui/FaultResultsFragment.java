/*
 * Shows the fault check results screen and lets the technician restart the fault check from
 * scratch. The restart button first wipes stored fault check and test session state, then replaces
 * the current play with a freshly built FaultCheckPlay. Each time the fragment is selected, it
 * installs ResultsFragmentComplete. When the step completes, that handler may request return
 * information and then completes navigation.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.plays.FaultCheckPlay;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckTestSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.ReturnManager;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.GenericResultsFragment;

import jaltaria.prefs.RecommendationPrefs;

import timber.log.Timber;

/**
 * Shows all results and gives the technician an option to start the phone fault test
 * again.
 */
public class FaultResultsFragment extends GenericResultsFragment {

    @Override
    public int getLayout() {
        return R.layout.fragment_fault_results_summary;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            Button restartButton = view.findViewById(R.id.restartButton);
            if (restartButton != null) {
                // Wiping runs before navigation, so the new play reads cleared settings rather
                // than the previous run's data.
                restartButton.setOnClickListener(v -> {
                    wipeAllState();
                    getPlayer().nav().replace(new FaultCheckPlay().getPlay(context));
                });
            }
        }

        return view;
    }

    /**
     * Clears fault state, stored test state, recommendations, the saved test pojo list and stored
     * results, and resets the session id. FaultFormFragment.testsCompleted is static and shared
     * across instances, so it is reset here as well.
     */
    private void wipeAllState() {

        FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
        faultCheckSettings.resetFaultState();

        TestStateStorage testStateStorage = new TestStateStorage(context);
        testStateStorage.clearState();

        // Marks that the next run starts from the results screen, set after the reset and clear
        // calls above.
        faultCheckSettings.setIsFromResults(true);
        FaultFormFragment.testsCompleted = false;

        faultCheckSettings.setFaultCheckComplete(false);
        RecommendationPrefs recommendationPrefs = new RecommendationPrefs(context);
        recommendationPrefs.clearRecommendations();

        // The session id is set to -1 on the session manager, and its testSessionId key is also
        // removed from the diagnostics settings below.
        DiagnosticsSession.get(context).getTestSessionManager().setTestSessionId(-1L);

        FaultCheckTestSettings faultCheckTestSettings = new FaultCheckTestSettings(context);
        faultCheckTestSettings.clearTestPojoList();
        DiagnosticsSession.get(context).deleteFaultCheckStoredResults();
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        diagnosticsSettingsAdapter.removeKey("testSessionId");

        // A failed delete is only logged; the rest of the restart still goes ahead.
        if (!DiagnosticsSession.get(context).deleteAllStoredResults()) {
            Timber.e("results not deleted successfully");
        }
    }

    @Override
    public void selected() {
        super.selected();
        // A new completion handler is installed on every selection, so the handler below runs
        // whenever this step completes.
        setCompleteEvent(new ResultsFragmentComplete());
    }

    public static class ResultsFragmentComplete implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean isTechnicianEdited) {

            FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);

            ITestSessionManager testSessionManager = DiagnosticsSession.get(context).getTestSessionManager();

            // The progress flag goes on the player's shared scratch pad before any request or
            // navigation.
            player.getScratchPad().put("PROGRESS", true);
            SettingsAdapter settings = new SettingsAdapter(context);
            // Return information is requested only when BMP is disabled, using the stored fault
            // report id and the current session id. complete() is called straight after without
            // waiting on that call.
            if (!settings.isBMPEnabled()) {
                ReturnManager.get(context).getReturnInformation(faultCheckSettings.getFaultReportId(), testSessionManager.getTestSessionId());
            }
            player.nav().complete();
        }
    }
}
