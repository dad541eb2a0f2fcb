package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.adapter.AssistedCheckAdapter;
import com.pelritix.adapter.ParallelTestModel;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.InstructionDataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the assisted quick check (10002): a checklist of the child checks configured for 10002 in
 * the test suite (ordered by their "index"), which an operator goes through one by one on a single
 * screen. For each check the operator confirms that it works (pass), that it does not (fail, 106)
 * or skips it (117); the volume keys check (4004) passes by itself once both volume keys have been
 * pressed. When the list is done the child results are combined into the 10002 result, shown on
 * the list (outside warehouse mode) and confirmed with Next.
 */
public class FragmentContainerAssistedQuickCheckActivity extends SDKContainerActivity {

    public static final String TAG = "ContainerAssistedQC";
    public static final int VOLUME_KEY_TEST = 4004;

    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public Button next_ButtonView;
    public ListView recyclerView_automatedtest;
    public AssistedCheckAdapter assistedCheckAdapter;
    public ArrayList<ParallelTestModel> parallelTestModelArrayList = new ArrayList<>();
    public ArrayList<Result> mResultList = new ArrayList<>();
    /**
     * Position of the check being asked, -1 when none.
     */
    public int currentIndex = -1;
    public AlertDialog dialog;
    public JsonUtil jsonUtil = new JsonUtil();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__execution_automated_tests);
        initSelf();
    }

    private void initSelf() {
        updateToolBar();
        linearLayout_sdk_back_title.setOnClickListener(v -> backPressed());
        button_warehouse_sdk_close_all.setOnClickListener(v -> closeAll());
        textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title);
        textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction);
        next_ButtonView = findViewById(R.id.button_sdk_next);
        recyclerView_automatedtest = findViewById(R.id.recyclerView_automatedtest);
        textView_sdk_test_title.setText(getString(R.string.sdk__assisted_quick_check_test_title));
        textView_sdk_test_instruction.setText(getString(R.string.sdk__quick_check_test_info_initialising));
        jsonUtil.setButtonShape(this, next_ButtonView);
        next_ButtonView.setOnClickListener(v -> clickNext());
        try {
            initConfigurations();
            launchTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initSelf", "Exception " + e.getMessage());
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    private void launchTest() throws Exception {
        if (isBOHMode()) {
            initInstructionConfigurations();
        } else if (isValidResultPresent()) {
            buildResultForTest();
            loadListItemsFromResult();
            initStatusConfiguration();
        } else {
            initInstructionConfigurations();
        }
    }

    /**
     * The list of a stored result, for the status screen.
     */
    private void loadListItemsFromResult() {
        mResultList = completeTestResult.getChildTestResult() != null
                ? completeTestResult.getChildTestResult() : new ArrayList<>();
        parallelTestModelArrayList.clear();
        for (Result child : mResultList) {
            ParallelTestModel model = newModel(child.getTestId());
            model.setTestStatus(child.getTestResult());
            parallelTestModelArrayList.add(model);
        }
        showList();
    }

    private ParallelTestModel newModel(int testId) {
        ParallelTestModel model = new ParallelTestModel();
        model.setTestId(testId);
        model.setName(getTestName(testId));
        return model;
    }

    /**
     * The check's name is the title of the test with the same id.
     */
    private String getTestName(int testId) {
        try {
            DataProvider data = new InstructionDataProvider(this).getBundleData(testId);
            if (data != null && data.getTitle() != null) {
                return data.getTitle();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "getTestName", "excp " + e.getMessage());
        }
        return String.valueOf(testId);
    }

    private void showList() {
        assistedCheckAdapter = new AssistedCheckAdapter(this, parallelTestModelArrayList);
        recyclerView_automatedtest.setAdapter(assistedCheckAdapter);
    }

    private void refreshList(int position) {
        if (assistedCheckAdapter != null) {
            assistedCheckAdapter.notifyDataSetChanged();
        }
        if (position >= 0) {
            recyclerView_automatedtest.smoothScrollToPosition(position);
        }
    }

    @Override
    public void initInstructionConfigurations() throws Exception {
        testExecution = TestExecution.SHOW;
        next_ButtonView.setEnabled(false);
        initExecutionConfigurations();
    }

    /**
     * Builds the checklist from the test suite (every check waiting) and asks the first one.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        setExecutionDefaultConfig();
        clearCurrentResult();
        dismissDialog();
        mResultList = jsonUtil.getResultListForAssistedQuickCheck(this, jsonUtil.getExecutionMode(this));
        parallelTestModelArrayList.clear();
        for (Result child : mResultList) {
            parallelTestModelArrayList.add(newModel(child.getTestId()));
        }
        showList();
        if (mResultList.isEmpty()) {
            buildIndeterminateResult(2, 105, null, new Exception("Configuration error: no assisted check"));
            return;
        }
        textView_sdk_test_instruction.setText(getString(R.string.sdk__quick_check_test_instructionscreen_primaryinfo));
        currentIndex = -1;
        askNextCheck();
    }

    private void askNextCheck() {
        currentIndex++;
        if (currentIndex >= mResultList.size()) {
            currentIndex = -1;
            allChecksDone();
            return;
        }
        ParallelTestModel model = parallelTestModelArrayList.get(currentIndex);
        model.setTestStatus(-1);
        refreshList(currentIndex);
        showCheckDialog(model);
    }

    /**
     * Pass, fail or skip for one check. For the volume keys the dialog stays open while the
     * operator presses the keys; both keys pass the check by themselves.
     */
    private void showCheckDialog(ParallelTestModel model) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(model.getName());
        try {
            DataProvider data = new InstructionDataProvider(this).getBundleData(model.getTestId());
            if (data != null && data.getInfoText() != null) {
                builder.setMessage(data.getInfoText());
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "showCheckDialog", "excp " + e.getMessage());
        }
        if (model.getTestId() != VOLUME_KEY_TEST) {
            builder.setPositiveButton(getString(R.string.sdk__generic_pass), (d, which) -> setCheckResult(1, 0));
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_fail), (d, which) -> setCheckResult(0, 106));
        if (jsonUtil.isSkipVisible(this)) {
            builder.setNeutralButton(getString(R.string.sdk__generic_skip), (d, which) -> setCheckResult(2, 117));
        }
        builder.setOnKeyListener((d, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && onVolumeKey(keyCode));
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (onVolumeKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records a volume key press for the volume keys check; keyEvent is 1 up, 2 down, 3 both.
     */
    private boolean onVolumeKey(int keyCode) {
        if (currentIndex < 0 || parallelTestModelArrayList.get(currentIndex).getTestId() != VOLUME_KEY_TEST) {
            return false;
        }
        int pressed;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            pressed = 1;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            pressed = 2;
        } else {
            return false;
        }
        ParallelTestModel model = parallelTestModelArrayList.get(currentIndex);
        model.setKeyEvent(model.getKeyEvent() | pressed);
        refreshList(currentIndex);
        if (model.getKeyEvent() == 3) {
            setCheckResult(1, 0);
        }
        return true;
    }

    private void setCheckResult(int testResult, int reasonCode) {
        if (currentIndex < 0) {
            return;
        }
        dismissDialog();
        ParallelTestModel model = parallelTestModelArrayList.get(currentIndex);
        Result child = mResultList.get(currentIndex);
        child.setTestResult(testResult);
        child.setReasonCode(reasonCode);
        if (model.getTestId() == VOLUME_KEY_TEST) {
            HashMap<String, Boolean> keys = new HashMap<>();
            keys.put("volumeup", (model.getKeyEvent() & 1) != 0);
            keys.put("volumedown", (model.getKeyEvent() & 2) != 0);
            child.setData(keys);
        }
        model.setTestStatus(testResult);
        refreshList(currentIndex);
        askNextCheck();
    }

    private void allChecksDone() {
        textView_sdk_test_instruction.setText(getString(R.string.sdk__quick_check_test_info_all_tests_complete));
        completeTestResult = new ResultBuilder().getResult(10001, 0, new ArrayList<>(mResultList), null, mTestId);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "allChecksDone", "result " + completeTestResult.toJSON());
        if (isBOHMode()) {
            setTestConfirmResult(completeTestResult);
        } else {
            initStatusConfiguration();
        }
    }

    @Override
    public void initStatusConfiguration() {
        try {
            setStatusDefaultConfig();
            next_ButtonView.setEnabled(true);
            next_ButtonView.setText(R.string.sdk__generic_next);
            updateColorConfig();
        } catch (Exception e) {
            buildIndeterminateResult(10003, 118, null, e);
        }
    }

    private void clickNext() {
        if (testExecution == TestExecution.CONFIRM) {
            setTestConfirmResult(completeTestResult);
        }
    }

    /**
     * Checks not answered yet end as reasonCode.
     */
    private void closePendingChecks(int reasonCode) {
        dismissDialog();
        currentIndex = -1;
        for (int i = 0; i < mResultList.size(); i++) {
            if (parallelTestModelArrayList.get(i).getTestStatus() < 0) {
                mResultList.get(i).setTestResult(2);
                mResultList.get(i).setReasonCode(reasonCode);
            }
        }
    }

    /**
     * From the status list back runs the checks again; during the checks it leaves for the
     * previous test.
     */
    @Override
    public void backPressed() {
        if (testExecution == TestExecution.CONFIRM) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                buildIndeterminateResult(2, 118, null, e);
            }
        } else {
            closePendingChecks(117);
            setBackPressResult();
        }
    }

    @Override
    public void closeAll() {
        closePendingChecks(117);
        completeTestResult = new ResultBuilder().getResult(2, 117, new ArrayList<>(mResultList), null, mTestId);
        setCloseAllResults(completeTestResult, 117);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    /**
     * The system back key does nothing; the tool bar's back title is the way back.
     */
    @Override
    public void onBackPressed() {
    }
}
