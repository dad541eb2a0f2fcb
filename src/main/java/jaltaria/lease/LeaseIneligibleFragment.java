/*
 * Shows the lease ineligibility screen in one of two layouts, chosen by the stored
 * "LeaseJourneyIdExpired" flag. In the expired layout, the repeat button clears that flag and the
 * questions-retrieved state, cancels the current navigation and starts the lease scene again.
 * Otherwise a link completes the current navigation and starts device diagnostics with a
 * LeaseTestManager. Diagnostics open either through the hub's device-tests results or through the
 * common SDK test flow, depending on "isUsdkEnabled".
 */
package jaltaria.lease;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.lease.scenes.LeaseUpdatedScene;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.LeaseTestManager;

import jaltaria.evaluation.LeasePrefs;
import jaltaria.evaluation.TestResultCache;
import jaltaria.leasestate.LeaseStateStore;

/**
 * Fragment shown when a device/user is not eligible for lease, with a fallback option to run the device tests.
 *
 * This screen has two states - one to show ineligibility, and another to tell that the journey ID has expired.
 *
 */

public class LeaseIneligibleFragment extends PlayerBaseFragment implements IPlayFragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lease_audit_ineligible_fragment, container, false);
        ConstraintLayout constraintLayout = view.findViewById(R.id.ineligible_layout);
        ConstraintLayout journeyIdExpiredLayout = view.findViewById(R.id.journey_id_expired_layout);
        // Read once when the view is created, so the layout does not change if the flag changes
        // later.
        boolean isExpired = LeasePrefs.getBoolean(context, "LeaseJourneyIdExpired");
        if (isExpired) {
            constraintLayout.setVisibility(View.GONE);
            journeyIdExpiredLayout.setVisibility(View.VISIBLE);
            Button repeatButton = view.findViewById(R.id.repeatButton);
            repeatButton.setOnClickListener((View b) -> {
                // Cleared before the restart; otherwise the new run would open on the expired
                // layout again.
                LeasePrefs.setBoolean(context, "LeaseJourneyIdExpired", false);
                LeaseStateStore leaseStateStore = new LeaseStateStore(context);
                // Reset so the restarted scene does not treat its questions as already retrieved.
                leaseStateStore.setQuestionsRetrieved(false);
                // Cancels the current play before a new player activity starts the lease scene
                // from its beginning.
                getPlayer().nav().cancel();
                PlayerActivity.run(context, LeaseUpdatedScene.get().getPlay(context));
            });
        } else {
            constraintLayout.setVisibility(View.VISIBLE);
            journeyIdExpiredLayout.setVisibility(View.GONE);
            Button testPhoneButton = view.findViewById(R.id.textLink);
            testPhoneButton.setOnClickListener((View b) -> launchDiagnostics());
        }
        return view;
    }

    /**
     * Launch the diagnostics test with the appropriate UI
     */
    public final void launchDiagnostics() {
        // Marks the current play complete rather than cancelled before handing over to the test
        // session.
        getPlayer().nav().complete();
        // Set before either launch path, so whichever test UI runs uses the lease test manager.
        DiagnosticsSession.get(context).setTestSessionManager(new LeaseTestManager(context));

        // Refreshed before launching so the tests do not start from stale cached results.
        TestResultCache.refresh(context);

        boolean isUSDKEnabled = LeasePrefs.getBoolean(context, "isUsdkEnabled");
        if (!isUSDKEnabled) {
            Hub.getInstance(context).launch("DeviceTests", "RESULTS");
        } else {
            // The arguments true and null are passed to the SDK flow's getPlay.
            PlayerActivity.run(context, new CommonSdkTestsFlow().getPlay(context, true, null));
        }
    }
}
