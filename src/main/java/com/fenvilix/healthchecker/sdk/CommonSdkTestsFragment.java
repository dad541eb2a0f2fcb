package com.fenvilix.healthchecker.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.pelritix.PelriTix;
import com.pelritix.common.ResultListener;
import com.pelritix.communicator.ErrorModel;
import com.pelritix.communicator.Result;
import com.pelritix.communicator.TestSuite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the journey's configured tests on the diagnostics SDK (PelriTix) and lists them with their
 * results (TestResultsAdapter). "Run tests" runs all of them, a tap on a row runs that one again.
 * Each SDK result is converted to the app's TestResult and published on the TestResultBus, so the
 * session keeps it; at the end the SDK's results are stored under the feature. The part params
 * SHOW_RESULTS (list the results of an earlier run at once) and FEATURE_ID (key the results are
 * stored under, else the feature in use) come from CommonSdkTestsFlow.
 */
public class CommonSdkTestsFragment extends PlayerBaseFragment implements ResultListener, ItemClickListener {

    private static final String TAG = "CommonSdkTestsFragment";
    public static final String SHOW_RESULTS = "SHOW_RESULTS";
    public static final String FEATURE_ID = "FEATURE_ID";

    private boolean showResults;
    private String featureId;
    private TestSuite testSuite;
    private TestResultsAdapter adapter;
    private TextView message;
    private Button runButton;
    private Button doneButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_sdk_tests, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            showResults = arguments.getBoolean(SHOW_RESULTS, false);
            featureId = arguments.getString(FEATURE_ID);
        }

        TextView title = view.findViewById(R.id.sdk_tests_title);
        title.setText(R.string.health_checker__sdk_tests_title);
        message = view.findViewById(R.id.sdk_tests_message);
        runButton = view.findViewById(R.id.sdk_tests_run_button);
        runButton.setText(R.string.health_checker__sdk_tests_run_all);
        runButton.setOnClickListener(v -> runTests(testSuite == null ? null : testSuite.getTestIdList()));
        doneButton = view.findViewById(R.id.sdk_tests_done_button);
        doneButton.setText(R.string.common__continue);
        doneButton.setOnClickListener(v -> getPlayer().nav().goNext());

        // Null when the SDK registration has not succeeded: there is nothing to run.
        testSuite = SdkTestConfig.getFeatureConfiguredTests(context, showResults);
        RecyclerView recyclerView = view.findViewById(R.id.sdk_tests_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        if (testSuite == null) {
            message.setText(R.string.health_checker__sdk_tests_not_registered);
            message.setVisibility(View.VISIBLE);
            runButton.setEnabled(false);
        } else {
            adapter = new TestResultsAdapter(context, testSuite);
            adapter.setItemClickListener(this);
            recyclerView.setAdapter(adapter);
            doneButton.setVisibility(testSuite.getResultList() != null ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (PelriTix.getInstance().mListener == this) {
            PelriTix.getInstance().setTestResultListener(null);
        }
        super.onDestroy();
    }

    /**
     * Starts the SDK on the given test ids; the SDK opens its own screens and reports back here.
     */
    private void runTests(List<Integer> testIds) {
        if (testIds == null || testIds.isEmpty()) {
            return;
        }
        TestSuite run = new TestSuite();
        run.setTestIdList(new ArrayList<>(testIds));
        PelriTix pelriTix = PelriTix.getInstance();
        pelriTix.setTestResultListener(this);
        try {
            pelriTix.startTest(requireActivity(), run);
        } catch (Exception e) {
            Log.e(TAG, "tests could not start", e);
            showError(context.getString(R.string.health_checker__sdk_tests_error, -1));
        }
    }

    @Override
    public void onItemClicked(int testId) {
        runTests(Collections.singletonList(testId));
    }

    @Override
    public void onChevronClicked(int parentTestId, String mode) {
        runTests(Collections.singletonList(parentTestId));
    }

    @Override
    public void onNext(Result result) {
        publish(Collections.singletonList(result));
        refreshList();
    }

    @Override
    public void onComplete(TestSuite completed) {
        new UsdkTestResults().storeTestResults(context, getResultsKey());
        refreshList();
        runOnUi(activity -> {
            doneButton.setVisibility(View.VISIBLE);
            if (!showResults && isSelected()) {
                getPlayer().nav().goNext();
            }
        });
    }

    @Override
    public void onError(ErrorModel errorModel) {
        Log.e(TAG, "SDK error " + errorModel.getReasonCode(), errorModel.getException());
        showError(context.getString(R.string.health_checker__sdk_tests_error, errorModel.getReasonCode()));
    }

    /**
     * Hands the SDK results to the session as the app's test results.
     */
    private void publish(List<Result> results) {
        for (TestResult testResult : new SdkUtils(context).convertToTestResults(results)) {
            TestResultBus.onTestResult(testResult);
        }
    }

    /**
     * Shows the SDK's current results of the journey's tests in the list.
     */
    private void refreshList() {
        if (adapter == null) {
            return;
        }
        TestSuite current = new TestSuite();
        current.setTestIdList(testSuite.getTestIdList());
        current.setResultList(PelriTix.getInstance().getDeviceState());
        runOnUi(activity -> {
            adapter.onNewResults(current);
            adapter.notifyDataSetChanged();
        });
    }

    private String getResultsKey() {
        if (featureId != null) {
            return featureId;
        }
        ConfigFeature feature = DiagnosticsSession.get(context).getTestSessionManager().getFeatureInUse();
        return feature == null ? ConfigFeature.diagnostics_lib_demo.name() : feature.name();
    }

    private void showError(String text) {
        runOnUi(activity -> Alerts.alertOkOnlyDialog(activity, getPlayer(), context.getString(R.string.common__error), text));
    }

    private void runOnUi(UiAction action) {
        Activity activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (isAdded()) {
                action.run(activity);
            }
        });
    }

    private interface UiAction {
        void run(Activity activity);
    }
}
