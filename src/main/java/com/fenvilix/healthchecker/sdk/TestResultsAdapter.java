/*
 * Backs a RecyclerView of health-check rows, each a TestPojo holding a test id, result code,
 * indent, parent id and mode. The constructor loads the stored row list or builds one from the
 * suite's test ids. createUpdatedTestPojos then writes incoming results into matching rows,
 * inserts child rows under parent tests once, saves the list through FaultCheckTestSettings and
 * appends condition-question rows for the current session type. onBindViewHolder turns result
 * codes into pass, fail or indeterminate icons. The view holder routes clicks either to a
 * single-question play or to the registered listeners. The row list is static, so every adapter
 * instance reads and replaces the same list.
 */
package com.fenvilix.healthchecker.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelritix.communicator.Result;
import com.pelritix.communicator.TestSuite;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckTestSettings;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.LeaseTestManager;
import com.fenvilix.healthchecker.session.TradeTestManager;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.callbacks.ItemLongClickListener;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.ui.DeviceConditionView;
import com.fenvilix.healthchecker.ui.plays.DeviceConditionScene;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;
import com.fenvilix.healthchecker.utils.GsonUtils;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jaltaria.questions.QuestionStore;
import jaltaria.tradein2.ConditionQuestionsFragment;
import jaltaria.tradein2.PlayComposer;

public class TestResultsAdapter extends RecyclerView.Adapter<TestResultsAdapter.ResultViewHolder> {

    /**
     * Static, so it outlives a single adapter and is shared by all instances; the constructor
     * replaces it, and inserts, appends and clearAdapterItems change it in place.
     */
    private static ArrayList<TestPojo> testsPojos;
    private static List<Integer> testIds;
    private ArrayList<Result> results;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private final Context context;
    /**
     * Maps test ids to display names, filled by SdkUtils; rows read their name from it with a
     * String cast, so an unmapped id gives a null name and onBindViewHolder leaves that row
     * unbound.
     */
    private final HashMap<Object, Object> idMap;
    private final UsdkTestArrays usdkTestArrays = new UsdkTestArrays();
    private final FaultCheckTestSettings fcSettings;
    public static final String INSURANCE_QUESTIONS_AS_JSON = "QUESTIONS";
    private static final String INSURANCE_STORED_QUESTIONS = "Insurance_QUESTIONS";
    public static final String VALIDATION_IN_STORED_QUESTIONS = "validation_QUESTIONS";
    public static final String VALIDATION_QUESTIONS_AS_JSON = "QUESTIONS";

    public TestResultsAdapter(final Context context, final TestSuite testSuite) {
        this.context = context;

        if (testSuite != null && testSuite.getResultList() != null) {
            // The raw cast needs the suite's result list to be an ArrayList at run time; when the
            // suite or its list is null, results stays null and Step 3 is skipped.
            results = (ArrayList) testSuite.getResultList();
        }
        final SdkUtils sdkUtils = new SdkUtils(context);
        idMap = sdkUtils.getUsdkTestsAndIds();
        // With no suite the id list is empty, so Step 2 creates no test rows.
        testIds = testSuite != null ? testSuite.getTestIdList() : new ArrayList<>();

        //Get the stored pojo list (Step 1)
        fcSettings = new FaultCheckTestSettings(context);
        testsPojos = fcSettings.getStoredTestPojos();

        //If no pojo list exists, create the whole pojo list from the test id list (Step 2)
        if (testsPojos == null || testsPojos.isEmpty()) {
            testsPojos = new ArrayList<>();
            for (int x = 0; x < testIds.size(); x++) {
                createPojo(testIds.get(x));
            }
            // The Google accounts row is appended after the test rows only when a fresh list is
            // built and the resource flag is on; a stored list is used as it was saved.
            if (context.getResources().getBoolean(R.bool.showGoogleAccountsInReview)) {
                createPojo(1);
            }
        }

        //This is after the initial setup only sets the test results (Step 3)
        if (results != null) {
            createUpdatedTestPojos();
        }
    }

    // Used this method for creating pojo if there is no pojo already stored
    private void createPojo(int testId) {
        // Result 3 shows the indeterminate icon until a real result arrives, and padding spacing_6
        // marks a top-level row, which onBindViewHolder tells apart from the spacing_36 child
        // indent; each top-level row is its own parent, so its chevron click reports its own id.
        final TestPojo testPojo = new TestPojo();
        testPojo.setTestId(testId);
        testPojo.setTestResult(3);
        testPojo.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.spacing_6));
        testPojo.setParentTestId(testId);
        testPojo.setTestName((String) idMap.get(testId));

        // Id 1 is the Google accounts row
        if (testId == 1) {
            // When isGoogleSignedOut is false the row gets result 0, the fail icon, otherwise 1,
            // the pass icon; onBindViewHolder recomputes this on every bind.
            if (!(UsageSummaryManager.isGoogleSignedOut(context))) {
                testPojo.setTestResult(0);
            } else
                testPojo.setTestResult(1);
            testPojo.setTestName(context.getString(R.string.health_checker__google));
        }

        testPojo.setMode("DEDICATED");
        testPojo.setChildTestsAdded(false);

        testsPojos.add(testPojo);
    }

    // Assigns the received test results to the pojos and appends the stored questions
    public void createUpdatedTestPojos() {
        List<Question> questionList = new ArrayList<>();
        ITestSessionManager sessionManager = DiagnosticsSession.get(context).getTestSessionManager();

        // The session manager picks the question source: trade and lease managers are matched by
        // type first, then the feature name is compared case-insensitively with Insurance and
        // Validation; any other session leaves the list empty, so no question rows are added.
        if (sessionManager instanceof TradeTestManager) {
            questionList = TradeManager.get(context).getStoredQuestions();
        } else if (sessionManager instanceof LeaseTestManager) {
            questionList = QuestionStore.getInstance(context).loadQuestions();
        }else if(sessionManager.getFeatureInUse().name().equalsIgnoreCase("Insurance")){
            questionList = getInsuranceStoredQuestions();
        }
        else if(sessionManager.getFeatureInUse().name().equalsIgnoreCase("Validation")){
            questionList = getValidationStoredQuestions();
        }

        // Updating on USDK tests results
        if (results != null && testsPojos != null) {
            //Get list of tests with results
            for (Result result : results) {
                //Find USDK test in pojo list
                for (int y = 0; y < testsPojos.size(); y++) {
                    TestPojo testPojo = testsPojos.get(y);
                    // Rows are matched by test id only, so every row carrying that id receives the
                    // result.
                    if (testPojo.getTestId() == result.getTestId()) {
                        //break the result into individual tests to update test status.
                        testPojo.setTestResult(result.getTestResult());
                        // Only ids in parentTestArray can get child rows, and only once per row:
                        // the flag is set before inserting, so later results for the same parent
                        // just refresh it.
                        if (Arrays.asList(usdkTestArrays.parentTestArray).contains(testPojo.getTestId())) {
                            //Check if tests exist currently
                            //Create tests
                            if (!testPojo.isChildTestsAdded()) {
                                List<Result> childResults = result.getChildTestResult();

                                //With a result set
                                if (childResults != null) {
                                    testPojo.setChildTestsAdded(true);

                                    //Create the child tests at the place in the adapter.
                                    for (int c = 0; c < childResults.size(); c++) {
                                        // Each child goes in directly below the parent at y + 1,
                                        // so later children push earlier ones down and end up in
                                        // reverse order: children A, B, C give parent, C, B, A.
                                        // Quick check children become their own parent with mode
                                        // AUTOMATED, while other children keep the parent's id and
                                        // mode DEDICATED.
                                        if (testPojo.getTestId() == 10001)
                                            createPojo(childResults.get(c).getTestId(), childResults.get(c).getTestResult(), y, childResults.get(c).getTestId(), "AUTOMATED");
                                        else
                                            createPojo(childResults.get(c).getTestId(), childResults.get(c).getTestResult(), y, testPojo.getTestId(), "DEDICATED");
                                    }
                                    // The scan for this result stops here because the inserts
                                    // shifted every index after y.
                                    break;
                                }
                            }
                            //Update tests methods
                            else
                                notifyItemChanged(y, testPojo);
                        }
                        notifyItemChanged(y);
                    }
                }
            }
            //Store the updated testPojo list
            fcSettings.storeTestPojoList(testsPojos);
        }

        //checks whether the questions have already been added to the list
        if (!questionList.isEmpty()) {
            // Question rows are appended only if no question id already appears on any row; one
            // match anywhere skips the whole list, which keeps a second call from appending the
            // same questions again.
            boolean foundIt = false;
            for (Question question : questionList) {
                for (TestPojo testPojo : testsPojos) {
                    if (question.getQuestionId().equals(testPojo.getQuestionId())) {
                        foundIt = true;
                        break;
                    }
                }
            }
            if (!foundIt) {
                for (Question question : questionList) {
                    TestPojo pojo = new TestPojo();
                    pojo.setQuestionId(question.getQuestionId());
                    pojo.setTestName(question.getLabel());
                    // A question with no selected answer keeps TestPojo's default result; a
                    // positive answer maps to 1, pass, and any other answer to 0, fail.
                    if (question.getSelectedAnswer() != null) {
                        pojo.setTestResult(question.getSelectedAnswer().isPositiveAnswer() ? 1 : 0);
                    }
                    testsPojos.add(pojo);
                }
                // Example: 10 rows of which 3 are questions gives start 7 and count 3.
                notifyItemRangeInserted(testsPojos.size() - questionList.size(), questionList.size());
            }
        }

    }

    /**
     * Builds a child row with its real result and the deeper spacing_36 indent, inserts it right
     * after positionInAdaptor so it sits under its parent, and announces the insert at that same
     * index.
     */
    private void createPojo(int testId, int testResult, int positionInAdaptor, int parentTestId, String mode) {
        final TestPojo testPojo = new TestPojo();
        testPojo.setTestId(testId);
        testPojo.setTestResult(testResult);
        testPojo.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.spacing_36));
        testPojo.setParentTestId(parentTestId);
        testPojo.setTestName((String) idMap.get(testId));
        testPojo.setMode(mode);

        testsPojos.add(positionInAdaptor + 1, testPojo);

        notifyItemInserted(positionInAdaptor + 1);
    }

    /**
     * A suite with no result list counts as first setup: the expected test ids are taken and rows
     * are built only if none exist yet, whereas a suite with results goes straight to
     * createUpdatedTestPojos.
     */
    public void onNewResults(final TestSuite testSuite) {
        final boolean firstInit;
        results = (ArrayList<Result>) testSuite.getResultList();
        //Setup the number and name of test we expect
        if (results == null) {
            firstInit = true;
        } else {
            firstInit = false;
        }

        if (firstInit) {
            testIds = testSuite.getTestIdList();

            if (testsPojos == null || testsPojos.isEmpty()) {
                testsPojos = new ArrayList<>();
                for (int x = 0; x < testIds.size(); x++) {
                    createPojo(testIds.get(x));
                }
            }
        } else {
            createUpdatedTestPojos();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // The constructor always leaves testsPojos non-null, since it falls back to a new list
        // when nothing is stored.
        return testsPojos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int adapterPosition) {
        if (testsPojos != null) {
            final TestPojo pojo = testsPojos.get(adapterPosition);

            if (!TextUtils.isEmpty(pojo.getTestName())) {
                final int padding = context.getResources().getDimensionPixelOffset(R.dimen.spacing_6);
                int redoVisibility = View.VISIBLE;
                // Child rows are recognised only by their indent: any padding other than spacing_6
                // counts as a child.
                boolean isChild = pojo.getPadding() != padding ? true : false;

                if (isChild && (pojo.getTestId() == 10001 || !Arrays.asList(usdkTestArrays.quickCheckArray).contains(pojo.getTestId()))) {
                    //Child rows hide the redo button, except the children of the quick check
                    redoVisibility = View.GONE;
                }

                // The Google row takes its result from the current sign-in state on every bind
                // rather than from stored results, and never shows the redo button.
                if (pojo.getTestId() == 1) {
                    if (!(UsageSummaryManager.isGoogleSignedOut(context))) {
                        pojo.setTestResult(0);
                    } else
                        pojo.setTestResult(1);

                    redoVisibility = View.GONE;
                }

                //Check for Custom Questions
                if (pojo.getQuestionId() != null && !pojo.getQuestionId().isEmpty()) {
                    // Checked last so question rows always show the redo button, whatever the
                    // earlier checks set.
                    redoVisibility = View.VISIBLE;
                }

                holder.title.setText(pojo.getTestName());

                if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    holder.title.setGravity(GravityCompat.END);
                }

                holder.redoIcon.setVisibility(redoVisibility);
                // Only the left padding varies, taking the row's own padding so children sit
                // further in; the other three sides always use spacing_6.
                holder.itemMargin.setPadding(pojo.getPadding(), padding, padding, padding);

                // The Quickcheck parent test has an Id of 10001, so there's no need to add a STATUS ICON
                // to that row, just let it say "Quick Check".
                if (pojo.getTestId() == 10001) {
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                    // Result codes are 1 pass, 0 fail, 2 and 3 indeterminate; the content
                    // description is set together with the drawable so the frame's spoken label
                    // below matches the icon.
                    switch (pojo.getTestResult()) {
                        case 1:
                            holder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_tick_green_fill, null));
                            holder.icon.setContentDescription(context.getResources().getString(R.string.health_checker__test_result_pass));
                            break;
                        case 0:
                            holder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_x_red_fill, null));
                            holder.icon.setContentDescription(context.getResources().getString(R.string.health_checker__test_result_fail));
                            break;
                        case 2:
                        case 3:
                            holder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_indeterminate_fill, null));
                            holder.icon.setContentDescription(context.getResources().getString(R.string.sdk__generic_indeterminate));
                            break;
                    }
                }

                LinearLayout linearLayout = holder.itemView.findViewById(R.id.test_result_frame);
                if (linearLayout != null && holder.title != null && holder.icon != null) {
                    holder.title.setFocusable(false);
                    holder.title.setFocusableInTouchMode(false);
                    // The title gives up focus so accessibility focus lands on the frame, whose
                    // description reads the icon's result followed by the test name.
                    linearLayout.setContentDescription(holder.icon.getContentDescription() + " " + pojo.getTestName());
                }
            }
        }
    }

    public void clearAdapterItems() {
        // Empties the shared static list in place, so every adapter instance sees no rows; the
        // list saved through fcSettings is not changed here.
        testsPojos.clear();
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the item view itself; every
        // row uses this one layout since getItemViewType returns the default type.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_view, parent, false);

        TestResultsAdapter.ResultViewHolder viewHolder = new TestResultsAdapter.ResultViewHolder(itemView);

        return viewHolder;
    }

    // Overrides and controls event clicks at view items
    // View items can be UI parts in the cell
    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView title;
        public ImageView icon;
        public AppCompatImageView redoIcon;
        public LinearLayout itemMargin;
        public RecyclerView id_2;

        /**
         * Looks up the row views once per holder and makes this holder the listener for redo icon
         * and frame clicks and for title clicks and long clicks.
         */
        public ResultViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.test_result_icon);
            redoIcon = view.findViewById(R.id.edit_icon);
            FirebaseColor.detectIcon(redoIcon);
            redoIcon.setOnClickListener(this);
            itemMargin = view.findViewById(R.id.test_result_frame);
            itemMargin.setOnClickListener(this);

            title = view.findViewById(R.id.test_result_title);
            title.setOnClickListener(this);
            title.setOnLongClickListener(this);
        }

        @Override
        public void onClick(final View view) {
                // A click first looks for a question row whose name equals this row's title text,
                // matching by text rather than by position, and opens that question as a
                // single-question play.
                for (TestPojo pojo : testsPojos) {
                    if (!TextUtils.isEmpty(pojo.getQuestionId()) && pojo.getTestName().contentEquals(title.getText())) {
                        Play play = getSingleQuestionPlay(pojo.getQuestionId());
                        if (play != null && play.hasParts()) {
                            PlayerActivity.run(context, play);
                            return;
                        }
                    }
                }

            // Otherwise the clicked view decides the callback: the title reports the row's test
            // id, while the redo icon or frame reports its parent id and mode.
            if (itemClickListener != null) {
                if (view.getId() == R.id.test_result_title) {
                    itemClickListener.onItemClicked(testsPojos.get(getAbsoluteAdapterPosition()).getTestId());
                } else if (view.getId() == R.id.edit_icon || view.getId() == R.id.test_result_frame) {
                    //When the chevron is clicked, the itemId here is actually the parentTestId to know which page to redirect.
                    itemClickListener.onChevronClicked(testsPojos.get(getAbsoluteAdapterPosition()).getParentTestId(), testsPojos.get(getAbsoluteAdapterPosition()).getMode());
                }
            }
        }

        @Override
        public boolean onLongClick(final View view) {
            // Uses the same name-based question lookup as onClick before falling back to the
            // long-click listener.
            for (TestPojo pojo : testsPojos) {
                if (!TextUtils.isEmpty(pojo.getQuestionId()) && pojo.getTestName().contentEquals(title.getText())) {
                    Play play = getSingleQuestionPlay(pojo.getQuestionId());
                    if (play != null && play.hasParts()) {
                        PlayerActivity.run(context, play);
                        // Returns true after launching the play, so the release does not open it
                        // again as a click.
                        return true;
                    }
                }
            }

            if (itemLongClickListener != null)
                itemLongClickListener.onItemLongClicked(testsPojos.get(getAbsoluteAdapterPosition()).getTestId());

            // Without a long-click listener the press is left unconsumed, so it still acts as a click.
            return itemLongClickListener != null;
        }
    }

    public void setItemClickListener(final ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(final ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

   /**
    * Finds the question by id in the display list from ConditionQuestionUtils and wraps it in a
    * play with one DeviceConditionView part, allowing back navigation and ending on
    * QuestionsCompleteEvent; an id not in that list gives null, which both click handlers treat as
    * no play.
    */
   private Play getSingleQuestionPlay(String questionId){
        PlayComposer playComposer = new PlayComposer(context);
        ConditionQuestionUtils utils = new ConditionQuestionUtils(context);
        List<Question> questions = utils.getQuestionsForDisplay();

        for (Question question: questions) {
            if(question.getQuestionId().equals(questionId)){
                playComposer.addPart(DeviceConditionView.Builder(context, ConditionQuestionsFragment.class)
                        .setQuestion(question).build().backStack(true));
                return playComposer.buildWithEvent(DeviceConditionScene.QuestionsCompleteEvent.class);
            }
        }


        return null;
    }


    /**
     * Refreshes the answers shown on question rows, taking questions from the same session-based
     * source as createUpdatedTestPojos.
     */
    public void updateQuestionsList(){
        List<Question> questionList = new ArrayList<>();
        ITestSessionManager sessionManager = DiagnosticsSession.get(context).getTestSessionManager();
        if (sessionManager instanceof TradeTestManager) {
            questionList = TradeManager.get(context).getStoredQuestions();
        } else if (sessionManager instanceof LeaseTestManager) {
            questionList = QuestionStore.getInstance(context).loadQuestions();
        }else if(sessionManager.getFeatureInUse().name().equalsIgnoreCase("Insurance")){
            questionList = getInsuranceStoredQuestions();
        }
        else if(sessionManager.getFeatureInUse().name().equalsIgnoreCase("Validation")){
            questionList = getValidationStoredQuestions();
        }

        // Only the last questionList.size() rows are visited, where createUpdatedTestPojos
        // appended the questions: with 10 rows and 3 questions, i runs 9, 8, 7. A row takes the
        // answer of the question with the same id, 1 for positive and 0 otherwise, and unanswered
        // questions leave it unchanged.
        for (int i = testsPojos.size()-1; i>=testsPojos.size()-questionList.size(); i--) {
            TestPojo pojo = testsPojos.get(i);
            for (Question question: questionList){
                if(!TextUtils.isEmpty(pojo.getQuestionId()) && pojo.getQuestionId().equals(question.getQuestionId()) && question.getSelectedAnswer() != null){
                    pojo.setTestResult(question.getSelectedAnswer().isPositiveAnswer()? 1 : 0);
                    Log.d("selected answer", "" + pojo.getTestResult());
                    Log.d("selected test", "" + pojo.getTestName());
                }
            }
        }

        notifyItemRangeChanged((testsPojos.size() - questionList.size()) - 2, testsPojos.size());
    }

    /**
     * Reads the Outcome stored under Insurance_QUESTIONS and parses its QUESTIONS value as a JSON
     * array of Question; with no stored Outcome an empty list is returned.
     */
    public List<Question> getInsuranceStoredQuestions(){
        String questionsJson;
        List<Question> questions = new ArrayList<>();
            Outcome questionsJsonString = new OutcomeDao(context).getItem(INSURANCE_STORED_QUESTIONS);

            if(questionsJsonString != null){
                questionsJson = (String) questionsJsonString.getValue(INSURANCE_QUESTIONS_AS_JSON);
                questions = GsonUtils.stringToArrayList(questionsJson, Question[].class);
            }
           return questions;
    }

    /**
     * Works like the insurance read, but with the validation item key.
     */
    public List<Question> getValidationStoredQuestions(){
        String questionsJson;
        List<Question> questions = new ArrayList<>();
        Outcome questionsJsonString = new OutcomeDao(context).getItem(VALIDATION_IN_STORED_QUESTIONS);

        if(questionsJsonString != null){
            questionsJson = (String) questionsJsonString.getValue(VALIDATION_QUESTIONS_AS_JSON);
            // Only the JSON literal null skips parsing, and an empty list is returned.
            if(!questionsJson.trim().equals("null")) {
                questions = GsonUtils.stringToArrayList(questionsJson, Question[].class);
            }
        }
        return questions;
    }
}
