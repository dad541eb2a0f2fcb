/*
 * Shows the outcome of a device health check as a list of result rows under a swipeable header,
 * and lets rows open the tests behind them. getTestsForDisplay rebuilds the rows on every call
 * from the session's summary and appends model, carrier, IMEI and next-steps rows; the recycler,
 * the header counts and the completion percentage all come from it. The header shows trade value
 * cards when trade is enabled and test-count cards otherwise, and each card flips to show an
 * explanation when tapped. onResume subscribes to test results and trade callbacks and onPause
 * drops them, so the list, counts and rings are redrawn only while resumed.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.session.types.EvaluationSubheading;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfo;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfoResults;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.ui.adapters.ResultsHeaderAdapter;
import com.fenvilix.healthchecker.ui.adapters.TestResultRecyclerAdapter;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.util.ArrayList;

public class DiagnosticsResultFragment extends PlayerBaseFragment implements
        TestResultBus.TestResultInterface, TradeManager.EstimateInfoInterface, TradeManager.QuoteInfoInterface, ItemClickListener
{
    /**
     * Root of the inflated layout, kept so setArrowListeners can attach its key listener again on
     * each resume.
     */
    private View view;

    /**
     * Rows read by the recycler adapter, as EvaluationItem and EvaluationSubheading objects in
     * display order. Click callbacks receive adapter positions and index straight into this list,
     * so it must stay in step with what the adapter shows; onItemClicked inserts and removes rows
     * in it directly and then notifies the adapter.
     */
    private ArrayList<Object> displayedresults;

    /**
     * Replaced with a new instance whenever the rows are rebuilt, so each instance is set up with
     * this fragment as click listener before it is attached.
     */
    private TestResultRecyclerAdapter resultAdapter;
    private RecyclerView resultRecycler;

    /**
     * Value ring in the trade header; it is only bound in trade mode and stays null otherwise,
     * which is why both trade callbacks return early on null.
     */
    private AppCompatImageView progressCircle;
    /**
     * This ring and the two count labels come from the test-count header, which onCreateView
     * inflates and binds in both modes, so setPercentageComplete uses them without a null check.
     */
    private AppCompatImageView testsCompleteProgressCircle;
    /**
     * Drawable of progressCircle, captured after each image change; startTradeValueProgress
     * assumes it has been set.
     */
    private Animatable progressAnimation;
    private TextView testsAvailableText;
    private TextView testsCompleteText;
    /**
     * Only bound in trade mode: estimatedValue comes from result_current_value and quotedValue
     * from result_estimated_value.
     */
    private TextView estimatedValue;
    private TextView quotedValue;

    /**
     * Builds the rows anew on each call: the session summary first, then model, carrier, IMEI and
     * next-steps rows appended in that order. An empty summary returns an empty list with none of
     * the extra rows, which refreshResults treats as the signal to leave the screen unchanged.
     * Each call also reads settings and the stored outcome, and the counting methods call it too.
     */
    private ArrayList<EvaluationItem> getTestsForDisplay()
    {
        // Supplies the carrier reading and, before Android 10, the IMEI reading.
        final TestResultProvider result = new TestResultProvider(context);
        ArrayList<EvaluationItem> results = DiagnosticsSession.get(getContext()).getResultSummaryList();
        if (results.isEmpty()) return new ArrayList<>();

        EvaluationItem deviceName = new EvaluationItem();
        deviceName.id = "DEVICE_NAME";
        deviceName.title = context.getString(R.string.health_checker__model);
        // Example: a marketing name of Pixel 5 with getStorage returning 128 gives the text Pixel
        // 5 128GB.
        deviceName.text = Hub.getSettings(context).getMarketingName() + " " + StorageUtils.getStorage() + "GB";
        deviceName.state = "PASSED";
        results.add(deviceName);

        EvaluationItem carrier = new EvaluationItem();
        carrier.id = "DEVICE_CARRIER";
        String foundOperator = result.getOperatorNameResult();
        carrier.title = context.getString(R.string.health_checker__carrier);

        // The provider reports two special readings by string, compared ignoring case: UNKNOWN
        // becomes a localized unknown label in the INDETERMINATE state, and
        // STATE_PERMISSION_NEEDED keeps that state with a readable label. Any other value is shown
        // as the operator name and marked PASSED.
        if(foundOperator.equalsIgnoreCase("UNKNOWN")){
            carrier.text = context.getString(R.string.health_checker__unknown);
            carrier.state = "INDETERMINATE";
        } else if(foundOperator.equalsIgnoreCase("STATE_PERMISSION_NEEDED")){
            carrier.text = "Permission needed";
            carrier.state = "STATE_PERMISSION_NEEDED";
        } else {
            carrier.text = foundOperator;
            carrier.state = "PASSED";
        }
        results.add(carrier);

        EvaluationItem imei = new EvaluationItem();
        imei.id = "DEVICE_IMEI";
        imei.title = context.getString(R.string.health_checker__imei);

        // From Android 10 (API 29) the IMEI comes from SettingsAdapter, and an empty or null value
        // is shown as INDETERMINATE; earlier versions show the provider's reading as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SettingsAdapter settingsAdapter = new SettingsAdapter(context);
            String imeiNumber = settingsAdapter.getImei();
            if (TextUtils.isEmpty(imeiNumber)) {
                imeiNumber = "INDETERMINATE";
            }
            imei.text = imeiNumber;
        } else {
            String foundImei = result.getImeiResult();
            imei.text = foundImei;
        }

        // Either source may report STATE_PERMISSION_NEEDED, which is swapped for a readable label.
        // Every other value, INDETERMINATE included, is marked PASSED.
        if(imei.text.equalsIgnoreCase("STATE_PERMISSION_NEEDED")){
            imei.text = "Permission needed";
            imei.state = "STATE_PERMISSION_NEEDED";
        } else {
            imei.state = "PASSED";
        }

        results.add(imei);


        // Stays empty unless a primary trade-in outcome is stored, so with trade enabled and no
        // outcome the next-steps row has empty text.
        String nextSteps = "";

        EvaluationItem nextStepsItem = new EvaluationItem();
        OutcomeDao quote = new OutcomeDao(context);
        Outcome result2 = quote.getItem(TradeConstants.TRADE_IN_FEATURE_PRIMARY);


        if(result2 != null){
            // The stored QUOTEID value is cast to Object[]; passed as the varargs argument of
            // String.format, its elements fill the placeholders in order, rather than the whole
            // array filling the first one.
            Object[] retrievedQuote = (Object[]) result2.getValue("QUOTEID");
            nextSteps = String.format(context.getString(R.string.health_checker__next_steps_instructions), retrievedQuote);
        }

        String nextStepsGeneric = context.getString(R.string.health_checker__next_steps_generic);
        DiagnosticsSettingsAdapter settingsAdapter1 = new DiagnosticsSettingsAdapter(context);
        boolean tradeEnabled = settingsAdapter1.tradeEnabled();

        // Trade mode shows the quote-specific instructions; otherwise the generic text is shown,
        // whether or not an outcome is stored.
        if(tradeEnabled){
            nextStepsItem.text = nextSteps;

        } else {
            nextStepsItem.text = nextStepsGeneric;
        }

        // EPIC marks the next-steps row; it is not BOOLEAN, so the count methods never include it.
        nextStepsItem.type = "EPIC";

        results.add(nextStepsItem);

        return results;
    }

    /**
     * Rebuilds the rows after an outside change such as a permission grant. When the rebuilt list
     * is empty the current rows stay on screen. Otherwise the same list object is cleared and
     * refilled, and a new adapter with this fragment as click listener is attached, so every
     * position is reset.
     */
    private void refreshResults()
    {
        // Set test results
        if (getTestsForDisplay().isEmpty()) return;
        displayedresults.clear();
        displayedresults.addAll(getTestsForDisplay());
        resultAdapter = new TestResultRecyclerAdapter(getContext(), displayedresults);
        resultAdapter.setItemClickListener(this);
        resultRecycler.setAdapter(resultAdapter);
    }

    /**
     * The session's background results are refreshed before the intro for the full run is
     * launched. If the launch throws NotAvailableException, the refresh has still happened and a
     * long toast naming TestType.ALL is shown.
     */
    private void runAllTests()
    {
        try
        {
            final DiagnosticsSession session = DiagnosticsSession.get(context);
            session.refreshBackgroundTestResults();
            IntroLauncher.launch(context, IntroType.ALL);
        } catch (NotAvailableException nae) {
            Toast.makeText(context, TestType.ALL +" not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts rows whose type is BOOLEAN, rebuilding the whole list through getTestsForDisplay on
     * each call. The EPIC next-steps row is never counted.
     */
    public int getNumberTestsAvailable() {
        int testsAvailable = 0;
        for(EvaluationItem result : getTestsForDisplay()) {
            if(result.type.equals("BOOLEAN")) {
                testsAvailable++;
            }
        }
        return testsAvailable;
    }

    /**
     * Counts BOOLEAN rows in the PASSED state. Rows in any other state, such as INDETERMINATE or
     * STATE_PERMISSION_NEEDED, are left out, so for the same rows the result never exceeds
     * getNumberTestsAvailable.
     */
    public int getNumberTestsComplete() {
        int testsComplete = 0;
        for(EvaluationItem result : getTestsForDisplay()) {
            if(result.type.equals("BOOLEAN")) {
                if(result.state.equals("PASSED")) {
                    testsComplete++;
                }
            }
        }
        return testsComplete;
    }

    /**
     * Returns passed over available as a whole percentage, using Math.round, which rounds halves
     * up. Example: 7 passed of 9 available is 77.78, returned as 78. With 0 available it returns 0
     * rather than dividing by zero.
     */
    public long getPercentageTestsComplete() {
        int totalTests = getNumberTestsAvailable();
        int complete = getNumberTestsComplete();

        if (totalTests==0)
            return 0;
        final double p = ((double) complete / totalTests) * 100.0;
        return Math.round(p); //NOSONAR
    }

    /**
     * Opens the test behind a row's chevron. The position indexes displayedresults, and rows that
     * are not EvaluationItem, such as subheadings, are ignored. Six ids have an action: the four
     * button ids launch their test directly, while glass and touch open an intro screen first; any
     * other id does nothing. A NotAvailableException from either launcher shows a long toast
     * naming the row id.
     */
    @Override
    public void onChevronClicked(final int i, final String chevronClicked) {
        final Object result = displayedresults.get(i);
        if (result instanceof EvaluationItem) {
            EvaluationItem item = (EvaluationItem) result;
            Log.d("CHEVRONCLICKED", item.id);
            try
            {
                switch (item.id)
                {
                    case "DEVICE_BUTTON_POWER":
                        TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_POWER);
                        break;
                    case "DEVICE_BUTTON_VOLUME_UP":
                        TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_VOLUME_UP);
                        break;
                    case "DEVICE_BUTTON_VOLUME_DOWN":
                        TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN);
                        break;
                    case "DEVICE_BUTTON_HOME":
                        TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_HOME);
                        break;
                    case "DEVICE_GLASS":
                        IntroLauncher.launch(context, IntroType.DEVICE_GLASS_SELECTOR);
                        break;
                    case "DEVICE_TOUCH":
                        IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
                        break;
                }
            } catch (NotAvailableException nae) {
                Toast.makeText(context, item.id +" not available", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Inflates the layout, fills the rows once and builds a single header page: the trade header
     * when trade is enabled, otherwise the test-count header. Both header layouts are inflated
     * without a parent, so neither is attached to a container here. The test-count header is
     * inflated in both modes so that its count views always exist for setPercentageComplete.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_diagnostics_result, container, false);

        displayedresults = new ArrayList<>();
        displayedresults.addAll(getTestsForDisplay());

        final DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(getContext());
        ArrayList<View> headers = new ArrayList<>();
        View headingsContainer;
        View headingsContainerGST;
        headingsContainer = inflater.inflate(R.layout.results_header_1, null);
        headingsContainerGST = inflater.inflate(R.layout.results_header_2, null);



        // Trade mode: each value card gets an underlined find-out-more link and a flip toggle, and
        // progressCircle is bound at the end, so in the other mode it stays null.
        if (settingsAdapter.tradeEnabled()) {
            headers.add(headingsContainer);
            quotedValue = headingsContainer.findViewById(R.id.result_estimated_value);
            estimatedValue = headingsContainer.findViewById(R.id.result_current_value);
            TextView estimateExplainerMoreText = headingsContainer.findViewById(R.id.estimate_find_out_more);
            // OR-ing UNDERLINE_TEXT_FLAG into the current flags adds the underline and keeps every
            // other paint flag set.
            estimateExplainerMoreText.setPaintFlags(estimateExplainerMoreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            TextView currentExplainerMoreText = headingsContainer.findViewById(R.id.current_find_out_more);
            currentExplainerMoreText.setPaintFlags(currentExplainerMoreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            FrameLayout mEstimateFrame = headingsContainer.findViewById(R.id.estimate_frame);
            CardView estimateExplanation = headingsContainer.findViewById(R.id.estimate_explanation_cardview);
            // Load animations
            AnimatorSet mSetLeftOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
            // Each set is loaded from the same animator resources and targets the whole frame, so
            // the card and its explanation turn as one view.
            mSetLeftOut.setTarget(mEstimateFrame);

            AnimatorSet mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
            mSetRightOut.setTarget(mEstimateFrame);
            AnimatorSet mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
            mSetLeftIn.setTarget(mEstimateFrame);
            AnimatorSet mSetRightIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
            mSetRightIn.setTarget(mEstimateFrame);
            // When the out animation ends, the explanation card is made visible and mSetRightIn
            // plays, so the content switches between the two halves of the flip.
            mSetLeftOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    estimateExplanation.setVisibility(View.VISIBLE);
                    mSetRightIn.start();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
            // Reverse path: when mSetLeftIn ends the explanation is hidden and mSetRightIn plays
            // again, so both directions finish with the same set.
            mSetLeftIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    estimateExplanation.setVisibility(View.GONE);
                    mSetRightIn.start();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });

            // Explanation visibility is the only toggle state: hidden starts the flip that shows
            // it, visible starts the one that hides it. Visibility changes only in onAnimationEnd,
            // so a tap during a flip sees the old state.
            mEstimateFrame.setOnClickListener(v -> {
                    if (estimateExplanation.getVisibility() != View.VISIBLE) {
                        mSetLeftOut.start();
                    } else {
                        mSetLeftIn.start();
                    }
                });

            // The actual-value card repeats the same toggle with its own four sets, so the two
            // cards animate independently.
            FrameLayout mActualValueFrame = headingsContainer.findViewById(R.id.actual_value_frame);
            CardView actualValueExplanation = headingsContainer.findViewById(R.id.actual_value__explanation_cardview);
            // Load animations
            AnimatorSet mSetLeftOutActual = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
            mSetLeftOutActual.setTarget(mActualValueFrame);

            AnimatorSet mSetRightOutActual = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
            mSetRightOutActual.setTarget(mActualValueFrame);
            AnimatorSet mSetLeftInActual = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
            mSetLeftInActual.setTarget(mActualValueFrame);
            AnimatorSet mSetRightInActual = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
            mSetRightInActual.setTarget(mActualValueFrame);


            mSetLeftOutActual.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }
                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    actualValueExplanation.setVisibility(View.VISIBLE);
                    mSetRightInActual.start();
                }
                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
            mSetLeftInActual.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    actualValueExplanation.setVisibility(View.GONE);
                    mSetRightInActual.start();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });

            mActualValueFrame.setOnClickListener(v -> {
                if (actualValueExplanation.getVisibility() != View.VISIBLE) {
                    mSetLeftOutActual.start();
                } else {
                    mSetLeftInActual.start();
                }
            });

            // The ring that the trade callbacks recolour and animate.
            progressCircle = headingsContainer.findViewById(R.id.test_result_icon);
          }

        else {
            // Test-count mode: the total and current cards get the same underlined links and flip
            // toggles, and progressCircle, estimatedValue and quotedValue stay null.
            headers.add(headingsContainerGST);
            FrameLayout totalTestsFrame = headingsContainerGST.findViewById(R.id.total_tests_frame);
            CardView totalTestsExplanation = headingsContainerGST.findViewById(R.id.total_tests_explanation_cardview);
            TextView testsAvailableExplainerMoreText = headingsContainerGST.findViewById(R.id.tests_available_find_out_more);
            testsAvailableExplainerMoreText.setPaintFlags(testsAvailableExplainerMoreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            TextView testsCompleteExplainerMoreText = headingsContainerGST.findViewById(R.id.tests_complete_find_out_more);
            testsCompleteExplainerMoreText.setPaintFlags(testsCompleteExplainerMoreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Load animations
            AnimatorSet mSetLeftOutTotal = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
            mSetLeftOutTotal.setTarget(totalTestsFrame);

            AnimatorSet mSetRightOutTotal = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
            mSetRightOutTotal.setTarget(totalTestsFrame);
            AnimatorSet mSetLeftInTotal = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
            mSetLeftInTotal.setTarget(totalTestsFrame);
            AnimatorSet mSetRightInTotal = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
            mSetRightInTotal.setTarget(totalTestsFrame);


            // As in the trade header, the explanation appears between the out and in halves of the
            // flip and hides the same way on the way back.
            mSetLeftOutTotal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }
                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    totalTestsExplanation.setVisibility(View.VISIBLE);
                    mSetRightInTotal.start();
                }
                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
            mSetLeftInTotal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    totalTestsExplanation.setVisibility(View.GONE);
                    mSetRightInTotal.start();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });

            // Tapping the total-tests frame toggles its explanation according to the current
            // visibility.
            totalTestsFrame.setOnClickListener(v -> {
                if (totalTestsExplanation.getVisibility() != View.VISIBLE) {
                    mSetLeftOutTotal.start();
                } else {
                    mSetLeftInTotal.start();
                }
            });

            // The current-tests card repeats the pattern with its own four sets.
            FrameLayout currentTestsFrame = headingsContainerGST.findViewById(R.id.current_tests_frame);
            CardView currentTestsExplanation = headingsContainerGST.findViewById(R.id.current_tests_explanation_cardview);
            // Load animations
            AnimatorSet mSetLeftOutCurrent = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
            mSetLeftOutCurrent.setTarget(currentTestsFrame);

            AnimatorSet mSetRightOutCurrent = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
            mSetRightOutCurrent.setTarget(currentTestsFrame);
            AnimatorSet mSetLeftInCurrent = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
            mSetLeftInCurrent.setTarget(currentTestsFrame);
            AnimatorSet mSetRightInCurrent = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
            mSetRightInCurrent.setTarget(currentTestsFrame);


            mSetLeftOutCurrent.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }
                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    currentTestsExplanation.setVisibility(View.VISIBLE);
                    mSetRightInCurrent.start();
                }
                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
            mSetLeftInCurrent.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    currentTestsExplanation.setVisibility(View.GONE);
                    mSetRightInCurrent.start();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });

            currentTestsFrame.setOnClickListener(v -> {
                if (currentTestsExplanation.getVisibility() != View.VISIBLE) {
                    mSetLeftOutCurrent.start();
                } else {
                    mSetLeftInCurrent.start();
                }
            });
        }

        // The pager receives the single header chosen above.
        ViewPager viewPager =  view.findViewById(R.id.header_view_pager);
        ResultsHeaderAdapter adapter = new ResultsHeaderAdapter(headers);
        viewPager.setAdapter(adapter);

        // Bound from the test-count header in both modes; in trade mode that header is not added
        // to the pager, but these views still receive count updates.
        testsAvailableText = headingsContainerGST.findViewById(R.id.result_tests_available_text);
        testsCompleteText = headingsContainerGST.findViewById(R.id.result_tests_complete_text);
        testsCompleteProgressCircle = headingsContainerGST.findViewById(R.id.result_tests_complete_icon);
        // The adapter reads displayedresults directly; onItemClicked changes that list in place
        // and reports the affected range to this adapter.
        resultRecycler = view.findViewById(R.id.test_results_recycler);
        resultRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        resultAdapter = new TestResultRecyclerAdapter(getContext(), displayedresults);
        resultAdapter.setItemClickListener(this);
        resultRecycler.setAdapter(resultAdapter);

        AppCompatButton runTestsButton = view.findViewById(R.id.run_all_tests_button);
        // Starts the full test run through runAllTests.
        runTestsButton.setOnClickListener(v -> runAllTests());

        return view;
    }

    /**
     * Expands or collapses a subheading in place. Expanding inserts its items right after position
     * i and marks them shown; example: a subheading at 3 with four items fills positions 4 to 7.
     * Collapsing removes every occurrence of those items from the list and reports positions i+1
     * onward, which matches while the children still sit right after the subheading. Rows that are
     * not subheadings, and subheadings with null or empty items, are ignored.
     */
    @Override
    public void onItemClicked(final int i) {
        Log.d("ITEMCLICKLISTENER", "Item clicked... " + i);
        if (displayedresults.get(i) instanceof EvaluationSubheading) {
            EvaluationSubheading evaluationSubheading = (EvaluationSubheading) displayedresults.get(i);
            if(evaluationSubheading.items != null && !evaluationSubheading.items.isEmpty()) {
                if(!evaluationSubheading.itemsShown) {
                    //Subheading should be expanded - activate items
                    displayedresults.addAll(i+1, evaluationSubheading.items);
                    resultAdapter.notifyItemRangeInserted(i+1, evaluationSubheading.items.size());
                    evaluationSubheading.itemsShown = true;
                } else {
                    //Subheading should be collapsed - remove items
                    displayedresults.removeAll(evaluationSubheading.items);
                    resultAdapter.notifyItemRangeRemoved(i+1, evaluationSubheading.items.size());
                    evaluationSubheading.itemsShown = false;
                }
            }
        }
    }





    /**
     * Reverses each registration made in onResume, so no test result or trade callback reaches
     * this fragment's views while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        TestResultBus.unsubscribeFromTestResults(this);
        TradeManager.get(getContext()).unregisterEstimateListener(this);
        TradeManager.get(getContext()).unregisterQuoteListener(this);
    }

    /**
     * Acts only when both PHONE and ACCOUNTS are held. The session's lock state is refreshed
     * before the rows are rebuilt, so the rebuilt rows read the updated state.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE) && PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
            DiagnosticsSession.get(context).refreshDeviceLockState();
            refreshResults();
        }
    }

    /**
     * Order matters: the key listener and rows are restored first, then the listeners are
     * registered before trade info is submitted, so an estimate or quote produced by that
     * submission can reach this fragment. The completion ring is drawn last from the current
     * counts.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        setArrowListeners();

        refreshResults();
        TestResultBus.subscribeToTestResults(this);
        TradeManager.get(getContext()).registerEstimateListener(this);
        TradeManager.get(getContext()).registerQuoteListener(this);

        // Sends the session's current or stored device trade info to TradeManager along with the
        // player's activity.
        TradeManager.get(getContext()).submitTradeInfo(this.getPlayer().getActivity(), DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());

        setPercentageComplete();

    }

    /**
     * Each new test result swaps in a new row list and adapter; unlike refreshResults this also
     * happens when the rebuilt list is empty, leaving an empty list. TradeManager is then asked to
     * rebuild its worth message, and the counts and completion ring are redrawn.
     */
    @Override
    public void onTestResult(final TestResult result) {
        // Set test results
        displayedresults = new ArrayList<>();
        displayedresults.addAll(getTestsForDisplay());
        resultAdapter = new TestResultRecyclerAdapter(getContext(), displayedresults);
        resultAdapter.setItemClickListener(this);
        resultRecycler.setAdapter(resultAdapter);

        TradeManager.get(getContext()).buildWorthMessage();

        setPercentageComplete();
    }

    /**
     * Shows the estimate text and picks a ring image by price percentage; returns early in
     * test-count mode, where the views are null. Buckets: above 0 up to 40 uses the 30 image, up
     * to 60 the 50, up to 80 the 70, below 100 the 85, and exactly 100 the 100; example: 72.5
     * picks the 70 image. Null, zero, negative or above-100 values leave the current image, whose
     * drawable is still captured and started.
     */
    @Override
    public void onTradeEstimateReceived(final TradeInfo priceEstimate) {
        if (estimatedValue == null || progressCircle == null) return;
        String estimatedValueFigure = TradeManager.get(getContext()).getEstimateValue();
        estimatedValue.setText(estimatedValueFigure);
        Double tradePrecentage = TradeManager.get(getContext()).getPricePercentage();
        Log.d("TRADEPERCENTAGE",String.valueOf(tradePrecentage));
        if(tradePrecentage != null) {
            if (tradePrecentage > 0 && tradePrecentage <= 40) {
                progressCircle.setImageResource(R.drawable.circle_value_primary_animated_30);
            } else if (tradePrecentage > 40 && tradePrecentage <= 60) {
                progressCircle.setImageResource(R.drawable.circle_value_primary_animated_50);
            } else if (tradePrecentage > 60 && tradePrecentage <= 80) {
                progressCircle.setImageResource(R.drawable.circle_value_primary_animated_70);
            } else if (tradePrecentage > 80 && tradePrecentage < 100) {
                progressCircle.setImageResource(R.drawable.circle_value_primary_animated_85);
            } else if (tradePrecentage == 100) {
                progressCircle.setImageResource(R.drawable.circle_value_primary_animated_100);
            }
        }
        progressAnimation = (Animatable) progressCircle.getDrawable();

        startTradeValueProgress();

    }

    /**
     * Same path as the estimate callback, but shows TradeManager's primary value in quotedValue;
     * the ring image follows the same percentage buckets.
     */
    @Override
    public void onTradeQuoteReceived(final TradeInfoResults priceQuoteResults) {
        if (quotedValue == null || progressCircle == null) return;

        String primaryValue = TradeManager.get(getContext()).getPrimaryValue();
        quotedValue.setText(primaryValue);

        Double tradePrecentage = TradeManager.get(getContext()).getPricePercentage();
        Log.d("TRADEPERCENTAGE",String.valueOf(tradePrecentage));
        if(tradePrecentage != null) {
            if (tradePrecentage > 0 && tradePrecentage <= 40) {
                progressCircle.setImageResource(R.drawable.circle_value_primary_animated_30);
            } else if (tradePrecentage > 40 && tradePrecentage <= 60) {
                progressCircle.setImageResource(R.drawable.circle_value_primary_animated_50);
            } else if (tradePrecentage > 60 && tradePrecentage <= 80) {
                progressCircle.setImageResource(R.drawable.circle_value_primary_animated_70);
            } else if (tradePrecentage > 80 && tradePrecentage < 100) {
                progressCircle.setImageResource(R.drawable.circle_value_primary_animated_85);
            } else if (tradePrecentage == 100) {
                progressCircle.setImageResource(R.drawable.circle_value_primary_animated_100);
            }
        }

        progressAnimation = (Animatable) progressCircle.getDrawable();
        startTradeValueProgress();
    }



    @Override
    public void onTradeQuoteFailed(final Throwable throwable) {

    }

    @Override
    public void onTradeEstimationFailed(final Throwable throwable) {

    }


    /**
     * Runs when the player selects this page; if either PHONE or ACCOUNTS is missing, both are
     * requested together through the activity.
     */
    @Override
    public void selected()
    {
        super.selected();
        if (!PermissionHelper.hasPermission(context, UserPermission.PHONE) || !PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS))
        {
            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.PHONE, UserPermission.ACCOUNTS});
        }
    }

    /**
     * Installs a key listener that delegates to AccessibilityOverride; the boolean it returns
     * tells the view whether the key event was consumed. onResume calls this each time.
     */
    public void setArrowListeners() {
        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    /**
     * Writes both counts to the labels and picks the completion ring image by percentage, with the
     * same buckets as the trade ring. Example: 7 passed of 9 gives 78, which picks the 70 image. A
     * percentage of 0 sets no image and keeps the one already there. The drawable is then cast to
     * Animatable and started only if it is not running, so repeated calls do not restart it.
     */
    public void setPercentageComplete() {
        int numberAvailableTests = getNumberTestsAvailable();
        int numberCompletedTests = getNumberTestsComplete();

        testsAvailableText.setText(String.valueOf(numberAvailableTests));
        testsCompleteText.setText(String.valueOf(numberCompletedTests));

        long percent = getPercentageTestsComplete();
        Log.d("TESTPERCENTAGE",String.valueOf(percent));

        if(percent > 0 && percent <= 40) {
            testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_30);
        } else if(percent > 40 && percent <= 60) {
            testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_50);
        }else if(percent > 60 && percent <= 80) {
            testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_70);
        } else if(percent > 80 && percent < 100) {
            testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_85);
        } else if(percent == 100) {
            testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_100);
        }

        Animatable anim = (Animatable) testsCompleteProgressCircle.getDrawable();

        if (!anim.isRunning()) {
            anim.start();
        }
    }

    /**
     * Starts the trade ring only if it is idle; progressAnimation must already hold the ring's
     * drawable, and both trade callbacks assign it just before calling.
     */
    public void startTradeValueProgress() {
        if (!progressAnimation.isRunning()) {
            progressAnimation.start();
        }
    }
}
