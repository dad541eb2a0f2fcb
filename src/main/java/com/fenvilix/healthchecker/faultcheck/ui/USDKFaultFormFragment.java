package com.fenvilix.healthchecker.faultcheck.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckTestSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultServicesController;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.UsdkTestSelectionAdapterDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.events.FaultCheckEvent;
import com.fenvilix.healthchecker.sdk.SdkUtils;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.adapters.FaultCheckFormRecyclerAdapter;
import com.pelritix.PelriTix;
import com.pelritix.common.ResultListener;
import com.pelritix.communicator.ErrorModel;
import com.pelritix.communicator.Result;
import com.pelritix.communicator.TestSuite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fault form of journeys whose tests run on the diagnostics SDK (USDK). It is the fault form
 * (fault code, description, purchase date, licence and permission checks, sending the report),
 * with the configured tests listed as rows the user can pick (FaultCheckFormRecyclerAdapter)
 * instead of the fixed check boxes. Once the report is sent the picked tests (all of them when
 * test selection is off) run on the SDK; their results go to the TestResultBus and the fault check
 * then continues as after the app's own tests.
 */
public class USDKFaultFormFragment extends FaultFormFragment implements ResultListener {

    private static final String TAG = "USDKFaultFormFragment";

    /**
     * The rows of the test list as shown, with the user's picks; kept by the list's adapter.
     */
    public static ArrayList<UsdkTestSelectionAdapterDTO> usdkTestSelectionAdapterItems = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup formLayout = view.findViewById(R.id.formLayout);
        if (formLayout != null) {
            // The SDK's tests replace the fixed check boxes.
            for (int i = 0; i < formLayout.getChildCount(); i++) {
                View child = formLayout.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    child.setVisibility(View.GONE);
                }
            }
            RecyclerView testList = new RecyclerView(context);
            testList.setLayoutManager(new LinearLayoutManager(context));
            testList.setNestedScrollingEnabled(false);
            FaultCheckFormRecyclerAdapter adapter = new FaultCheckFormRecyclerAdapter(new ArrayList<>());
            testList.setAdapter(adapter);
            adapter.updateItemsList(new TestConfigParser().getEnabledTests(context));
            formLayout.addView(testList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    /**
     * The fault report was sent: the picked tests run on the SDK. With none to run the player
     * moves on.
     */
    @Override
    public void onEvent(Context context) {
        if (!isSelected()) {
            return;
        }
        ProgressBar.remove();

        ArrayList<UsdkTestSelectionAdapterDTO> tests = getTestsToRun();
        new FaultCheckTestSettings(context).storeHomeTestsConfig(tests);
        if (tests.isEmpty()) {
            getPlayer().nav().goNext();
            return;
        }
        List<Integer> testIds = new ArrayList<>();
        for (UsdkTestSelectionAdapterDTO test : tests) {
            if (!testIds.contains(test.UsdkId())) {
                testIds.add(test.UsdkId());
            }
        }
        TestSuite suite = new TestSuite();
        suite.setTestIdList(testIds);
        PelriTix pelriTix = PelriTix.getInstance();
        pelriTix.setTestResultListener(this);
        try {
            pelriTix.startTest(requireActivity(), suite);
        } catch (Exception e) {
            Log.e(TAG, "tests could not start", e);
            showError(context.getString(R.string.health_checker__sdk_tests_error, -1));
        }
    }

    /**
     * The rows the user picked, or every row when the settings do not let the user pick.
     */
    private ArrayList<UsdkTestSelectionAdapterDTO> getTestsToRun() {
        if (!new FaultCheckSettings(context).isTestSelectionEnabled()) {
            return new ArrayList<>(usdkTestSelectionAdapterItems);
        }
        ArrayList<UsdkTestSelectionAdapterDTO> picked = new ArrayList<>();
        for (UsdkTestSelectionAdapterDTO item : usdkTestSelectionAdapterItems) {
            if (item.isSelected()) {
                picked.add(item);
            }
        }
        return picked;
    }

    @Override
    public void onNext(Result result) {
        for (TestResult testResult : new SdkUtils(context).convertToTestResults(Collections.singletonList(result))) {
            TestResultBus.onTestResult(testResult);
        }
    }

    /**
     * As after the app's own tests: with BMP the results are uploaded when the form shows again,
     * otherwise the fault check results are requested now.
     */
    @Override
    public void onComplete(TestSuite testSuite) {
        if (new SettingsAdapter(context).isBMPEnabled()) {
            testsCompleted = true;
        } else {
            FaultServicesController.events(context).raiseEvent(FaultCheckEvent.class);
        }
    }

    @Override
    public void onError(ErrorModel errorModel) {
        Log.e(TAG, "SDK error " + errorModel.getReasonCode(), errorModel.getException());
        showError(context.getString(R.string.health_checker__sdk_tests_error, errorModel.getReasonCode()));
    }

    private void showError(String text) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> Alerts.alertOkOnlyDialog(getActivity(), getPlayer(),
                context.getString(R.string.common__error), text));
    }
}
