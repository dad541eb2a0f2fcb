/*
 * Loads the lease test configuration whenever the player selects this fragment and then moves the
 * player on. When settings report BMP enabled it consumes a feature license through
 * ConsumeFeatureLicenseWS; otherwise it fetches the config through LeaseClient. Both paths show a
 * progress bar, install a LeaseTestManager in the DiagnosticsSession, and store the server's
 * journey id and USDK flag in LeasePrefs and Hub settings. They also save tests and questions only
 * once, guarded by LeaseStateStore's questions-retrieved flag. A changed journey id sets
 * "LeaseJourneyIdExpired"; on the BMP path it also opens LeaseUpdatedScene instead of advancing.
 */
package jaltaria.lease;

import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.lease.scenes.LeaseUpdatedScene;
import com.fenvilix.healthchecker.lease.webservices.ConsumeFeatureLicenseWS;
import com.fenvilix.healthchecker.lease.webservices.dto.ConsumeFeatureLicenseDTO;
import com.fenvilix.healthchecker.lease.webservices.dto.LeaseTestConfigDTO;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.LeaseTestManager;

import jaltaria.leaseconfig.LeaseConfigStore;
import jaltaria.evaluation.DialogHelper;
import jaltaria.evaluation.LeasePrefs;
import jaltaria.leaseapi.LeaseClient;
import jaltaria.questions.QuestionStore;
import jaltaria.leasestate.LeaseStateStore;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaseFragment extends PlayerBaseFragment
{
    /**
     * Tag for the error logs written by both onFailure callbacks.
     */
    public static final String LOG_TAG = "LeaseWSFragment";
    /**
     * Preferences file name that both paths pass to LeaseConfigStore.saveConfig when they save the
     * test list.
     */
    public static final String PREFS_NAME = "LeasePrefsFile";

    @Override
    public void selected()
    {
        // The base class handles selection first; every selection then starts a fresh request, so
        // re-selecting repeats the whole fetch-and-store flow.
        super.selected();
        requestDeviceTests();
    }

    public final void requestDeviceTests()
    {
        // The progress bar is only added while the fragment is attached to an activity; each
        // callback path below removes it before alerting or navigating.
        if(isAdded() && getActivity() != null)
        {
            ProgressBar.add(getActivity());
        }

        // The BMP setting is read when the request starts and picks which endpoint and DTO shape
        // are used for the whole flow.
        SettingsAdapter settings = new SettingsAdapter(context);
        if(settings.isBMPEnabled())
        {
            ConsumeFeatureLicenseWS service = new ConsumeFeatureLicenseWS(context);
            // The call is enqueued asynchronously, so this method returns at once and all further
            // work happens in the callbacks.
            service.consumeLicense().enqueue(new Callback<ConsumeFeatureLicenseDTO>()
            {
                @Override
                public void onResponse(@NotNull Call<ConsumeFeatureLicenseDTO> call,
                        @NotNull Response<ConsumeFeatureLicenseDTO> response)
                {
                    // A non-2xx status stops here: the progress bar goes, an alert with an empty
                    // title shows the response's failure message, and the player does not advance.
                    if(!response.isSuccessful())
                    {
                        if(getActivity() != null)
                        {
                            ProgressBar.remove();
                        }
                        String alertMessage = ErrorUtils.getFailureMessage(context, response);
                        DialogHelper.showAlert(getActivity(), "", alertMessage);
                        return;
                    }

                    // The manager is installed before the journey-id branch, so both the normal
                    // and the lease-updated outcomes start with a LeaseTestManager in the session.
                    DiagnosticsSession.get(context).setTestSessionManager(new LeaseTestManager(context));

                    ConsumeFeatureLicenseDTO leaseConfigDTO = response.body();
                    assert leaseConfigDTO != null;
                    // Only the first test's USDK flag is read. An empty test list leaves it false.
                    boolean isUsdkEnabled = !leaseConfigDTO.getLeaseConfiguration().getTests().isEmpty()
                            && leaseConfigDTO.getLeaseConfiguration().getTests().get(0).isUsdk();
                    // A stored journey id that differs from the server's means the lease was updated
                    if(Hub.getSettings(context).getJourneyId().isEmpty() ||
                            Hub.getSettings(context).getJourneyId().equalsIgnoreCase(leaseConfigDTO.getJourneyId()))
                    {
                        // Reached when no journey id is stored yet or the stored one matches the
                        // server's ignoring case, e.g. stored "ab12" and server "AB12"; the
                        // server's value is then written to both LeasePrefs and Hub settings.
                        LeasePrefs.setJourneyId(context, leaseConfigDTO.getJourneyId());
                        Hub.getSettings(context).setJourneyId(leaseConfigDTO.getJourneyId());
                        // The USDK flag is rewritten on every successful response, even when tests
                        // and questions were saved on an earlier run.
                        LeasePrefs.setBoolean(context, "isUsdkEnabled", isUsdkEnabled);

                        // After the first successful save, later selections skip storing tests and
                        // questions; only the journey id and the USDK flag are refreshed.
                        if(!new LeaseStateStore(context).isQuestionsRetrieved())
                        {
                            LeaseConfigStore leaseConfigStore = new LeaseConfigStore();
                            leaseConfigStore.saveConfig(context, leaseConfigDTO.getLeaseConfiguration().getTests(), PREFS_NAME);
                            // Questions are saved only when a provider is present, but the
                            // retrieved flag below is set either way, so a response without a
                            // provider marks questions as retrieved with none stored.
                            if(leaseConfigDTO.getLeaseConfiguration().getProvider() != null)
                            {
                                QuestionStore questionStore = QuestionStore.getInstance(context);
                                questionStore.saveQuestions(leaseConfigDTO.getLeaseConfiguration().getProvider().getQuestions());
                            }
                            new LeaseStateStore(context).setQuestionsRetrieved(true);
                        }

                        if(getActivity() != null)
                        {
                            ProgressBar.remove();
                        }
                        // The player moves to its next step only after all storage above has run.
                        getPlayer().nav().goNext();
                    }
                    else
                    {
                        // Lease-updated branch: the new journey id is stored so the next
                        // comparison matches, the expired flag is set, and LeaseUpdatedScene is
                        // launched in place of goNext.
                        ProgressBar.remove();
                        LeasePrefs.setJourneyId(context, leaseConfigDTO.getJourneyId());
                        Hub.getSettings(context).setJourneyId(leaseConfigDTO.getJourneyId());
                        LeasePrefs.setBoolean(context, "LeaseJourneyIdExpired", true);
                        PlayerActivity.run(context, LeaseUpdatedScene.get().getPlay(context));
                    }
                }

                // Runs when no HTTP response arrives, e.g. a network error or timeout, so the
                // alert text is built from the throwable rather than a response.
                @Override
                public void onFailure(@NotNull Call<ConsumeFeatureLicenseDTO> call,
                        @NotNull Throwable throwable)
                {
                    if(getActivity() != null)
                    {
                        ProgressBar.remove();
                    }
                    Log.e(LOG_TAG, "requestDeviceTests  ERROR " + throwable.getMessage());
                    String alertMessage = ErrorUtils.getErrorMessage(context, throwable);
                    DialogHelper.showAlert(getActivity(), "", alertMessage);
                }
            });
        }
        else
        {
            // Non-BMP path: LeaseClient's config endpoint returns the tests and questions
            // directly, with no provider wrapper.
            LeaseClient service = new LeaseClient(context);
            service.fetchConfig().enqueue(new Callback<LeaseTestConfigDTO>()
            {
                @Override
                public void onResponse(@NotNull Call<LeaseTestConfigDTO> call,
                        @NotNull Response<LeaseTestConfigDTO> response)
                {
                    // Same error handling as the BMP path: the progress bar is removed, an alert
                    // is shown, and the player does not advance.
                    if(!response.isSuccessful())
                    {
                        if(getActivity() != null)
                        {
                            ProgressBar.remove();
                        }
                        String alertMessage = ErrorUtils.getFailureMessage(context, response);
                        DialogHelper.showAlert(getActivity(), "", alertMessage);
                        return;
                    }

                    // Installed before the journey-id check, as on the BMP path.
                    DiagnosticsSession.get(context).setTestSessionManager(new LeaseTestManager(context));

                    LeaseTestConfigDTO leaseConfigDTO = response.body();
                    assert leaseConfigDTO != null;
                    // Same first-test rule as the BMP path. An empty list leaves it false.
                    boolean isUsdkEnabled = !leaseConfigDTO.getTests().isEmpty()
                            && leaseConfigDTO.getTests().get(0).isUsdk();

                    // Flag the lease as updated when the server's journey id differs from the stored one
                    if(!Hub.getSettings(context).getJourneyId().isEmpty())
                    {
                        // Only a stored, non-empty id that differs sets the flag. Unlike the BMP
                        // path, the flow continues: stored "X1" and server "X2" sets the flag,
                        // stores "X2" and still advances.
                        if(!Hub.getSettings(context).getJourneyId().equalsIgnoreCase(leaseConfigDTO.getJourneyId()))
                        {
                            LeasePrefs.setBoolean(context, "LeaseJourneyIdExpired", true);
                        }

                    }

                    // The server's journey id replaces the stored one in both places whether or
                    // not it changed.
                    LeasePrefs.setJourneyId(context, leaseConfigDTO.getJourneyId());
                    Hub.getSettings(context).setJourneyId(leaseConfigDTO.getJourneyId());
                    LeasePrefs.setBoolean(context, "isUsdkEnabled", isUsdkEnabled);
                    // The same once-only guard as the BMP path, but here questions are always
                    // saved from the DTO because there is no provider check.
                    if(!new LeaseStateStore(context).isQuestionsRetrieved())
                    {
                        LeaseConfigStore leaseConfigStore = new LeaseConfigStore();
                        leaseConfigStore.saveConfig(context, leaseConfigDTO.getTests(), PREFS_NAME);
                        QuestionStore questionStore = QuestionStore.getInstance(context);
                        questionStore.saveQuestions(leaseConfigDTO.getQuestions());
                        new LeaseStateStore(context).setQuestionsRetrieved(true);
                    }

                    if(getActivity() != null)
                    {
                        ProgressBar.remove();
                    }
                    // Advancing happens even when the journey id was flagged as expired above.
                    getPlayer().nav().goNext();

                }

                // Failure handling matches the BMP path's onFailure.
                @Override
                public void onFailure(@NotNull Call<LeaseTestConfigDTO> call,
                        @NotNull Throwable throwable)
                {
                    if(getActivity() != null)
                    {
                        ProgressBar.remove();
                    }
                    Log.e(LOG_TAG, "requestDeviceTests  ERROR " + throwable.getMessage());
                    String alertMessage = ErrorUtils.getErrorMessage(context, throwable);
                    DialogHelper.showAlert(getActivity(), "", alertMessage);
                }
            });
        }
    }
}
