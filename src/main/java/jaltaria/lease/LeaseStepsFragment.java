package jaltaria.lease;

import android.content.Context;

import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.lease.LeaseFlowParent;
import com.fenvilix.healthchecker.lease.LeaseUpdatedFlow;
import com.fenvilix.healthchecker.lease.scenes.LeaseAssessmentScene;
import com.fenvilix.healthchecker.session.LeaseTestManager;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.ui.fragments.NextStepsBaseFragment;

import jaltaria.evaluation.TestResultCache;
import jaltaria.leasestate.LeaseStateStore;
import jaltaria.questions.QuestionStore;

/**
 * Next-steps screen of the lease journey. Start runs the lease's configured device checks (the
 * SDK flow when the lease config says so), followed by the condition questions; their completion
 * ({@link TestsCompleteEvent}) marks the checks done and brings the user back here. Continue then
 * opens the lease completed screen, which submits the assessment. The screen, the start and the
 * licence check are those of {@link NextStepsBaseFragment}.
 */
public class LeaseStepsFragment extends NextStepsBaseFragment {

    public static final String TAG = "LeaseStepsFragment";

    @Override
    public void selected() {
        super.selected();
        // A relaunch of the lease flow resumes on this screen.
        new LeaseUpdatedFlow(context).setCheckPoint(LeaseFlowParent.CheckPoint.NextSteps);
        updateViews();
    }

    @Override
    protected int getDescriptionId() {
        return R.string.next_steps__lease_description;
    }

    @Override
    protected boolean isChecksDone() {
        return new LeaseStateStore(context).isTestsCompleted();
    }

    @Override
    protected boolean hasQuestions() {
        return !QuestionStore.getInstance(context).loadQuestions().isEmpty();
    }

    /**
     * The checks run under the lease test manager, from the lease config stored by LeaseFragment.
     */
    @Override
    protected ITestSessionManager newTestManager() {
        return new LeaseTestManager(context);
    }

    @Override
    public void startChecks() {
        TestResultCache.refresh(context);
        super.startChecks();
    }

    /**
     * The stored condition questions follow the checks in the same play.
     */
    @Override
    protected void addQuestions(PlayBuilder builder) {
        builder.addParts(LeaseAssessmentScene.getLeaseAssessmentPlay(context));
    }

    @Override
    protected Class<? extends ICompleteEvent> getCompleteEvent() {
        return TestsCompleteEvent.class;
    }

    /**
     * Continue opens the lease completed screen, which submits the assessment.
     */
    @Override
    protected void continueFlow() {
        new LeaseUpdatedFlow(context).setCheckPoint(LeaseFlowParent.CheckPoint.FinalScreen);
        getPlayer().nav().backStack(false).replace(LeaseAssessmentScene.getLeaseFinalPart(context));
    }

    /**
     * Completion of the checks and condition questions: on success the checks are stored as done
     * and the play returns to the next-steps screen; otherwise it is cancelled.
     */
    public static class TestsCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                new LeaseStateStore(context).setTestsCompleted(true);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
