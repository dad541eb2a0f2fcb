/*
 * Runs one test as an activity that hosts a single fragment and moves it through instruction,
 * execution and status stages. initSelf wires the toolbar back and close controls, loads
 * configuration, then calls launchTest to pick the first stage: instructions in BOH mode or when
 * no valid stored result exists, otherwise the stored result is rebuilt and the status stage opens
 * directly. After that, callbacks from the fragment listener drive every transition, and many of
 * them finish the current fragment before swapping stages or ending with a result. The inherited
 * fields fragment, testExecution and completeTestResult carry state between callbacks, so the
 * status stage relies on completeTestResult having been set by ExecutionDone or
 * buildResultForTest.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentContainerFingerprintActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

	public static final String TAG = "ContainerFingerprint";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
		setContentView(com.pelritix.R.layout.sdk__container_layout);
		initSelf();
	}

	/**
	 * The hardware key does nothing here; the only way back is the toolbar back control wired in
	 * initSelf, which calls backPressed.
	 */
	@Override
	public void onBackPressed() {
		// Hardware back is intentionally ignored
	}

	/**
	 * Listeners are attached before configuration and launch run, so the toolbar controls are
	 * wired even when launchTest throws; any exception from either step ends the test as
	 * indeterminate with result 2 and reason 118.
	 */
	private void initSelf(){
		setUpWindowLayoutInfoListener();
		updateToolBar();
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initSelf", " ");
		linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backPressed();
			}
		});

		button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeAll();
			}
		});

		try {
			initConfigurations();
			launchTest();
		}catch(Exception e){
			LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " Exception  "+ e.getMessage());
			buildIndeterminateResult(2, 118, null, e);
		}
	}

	/**
	 * In BOH mode any stored result is ignored and the flow always starts at instructions; outside
	 * it, a valid stored result skips straight to status. Exceptions propagate to initSelf.
	 */
	private void launchTest() throws Exception {
		if(isBOHMode()){
			initInstructionConfigurations();
		}else {
			if(isValidResultPresent()){
				buildResultForTest();
				initStatusConfiguration();
			}else {
				initInstructionConfigurations();
			}
		}
	}

	/**
	 * Stops the fragment's running work; does nothing when no fragment is attached.
	 */
	private void terminateLogicClassExecution(){
		if(fragment != null){
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "terminateLogicClassExecution", " ");
			fragment.terminateExecution();
		}
	}

	/**
	 * During RUN or CONFIRM, back stops the running work, removes the fragment and restarts at
	 * instructions, or at execution when instructions are off; during SHOW it removes the fragment
	 * and ends with the back-press result. Any other testExecution value leaves everything as it
	 * is.
	 */
	@Override
	public void backPressed() {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
		if (testExecution == TestExecution.RUN || testExecution == TestExecution.CONFIRM) {
			try {
				terminateLogicClassExecution();
				if(fragment != null){
					fragment.finishFragment();
				}
				initInstructionConfigurations();
			} catch (Exception e) {
				e.printStackTrace();
				buildIndeterminateResult(2, 118, null, e);
			}
		} else if (testExecution == TestExecution.SHOW) {
			if(fragment != null){
				fragment.finishFragment();
			}
			setBackPressResult();
		}
	}

	/**
	 * Work is stopped and the fragment removed before the close-all result is set.
	 */
	@Override
	public void closeAll() {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
		terminateLogicClassExecution();
		if(fragment != null){
			fragment.finishFragment();
		}
		setCloseAllResults();
	}

	/**
	 * The test JSON decides whether an instruction screen exists; when it is off the flow falls
	 * straight into execution, so callers asking for instructions may land on execution.
	 */
	@Override
	public void initInstructionConfigurations() throws Exception {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initInstructionConfigurations", " ");
		if(new JsonUtil().isInstructionScreenON(this, testJson)) {
			setInstructionDefaultConfig();
			updateFragment(mTestId,0);
		}else{
			initExecutionConfigurations();
		}
	}

	/**
	 * The previous stage's fragment is finished first, then execution defaults are loaded and
	 * stage 1 is shown.
	 */
	@Override
	public void initExecutionConfigurations() throws Exception {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initExecutionConfigurations", " ");
		if(fragment != null){
			fragment.finishFragment();
		}
		setExecutionDefaultConfig();
		updateFragment(mTestId,1);
	}

	/**
	 * In BOH mode no status screen is shown and completeTestResult is confirmed directly. Failures
	 * here use result 10003 instead of 2, still with reason 118.
	 */
	@Override
	public void initStatusConfiguration() {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initStatusConfiguration", "");
		try {
			if(fragment != null){
				fragment.finishFragment();
			}
			if(isBOHMode()) {
				setTestConfirmResult(completeTestResult);
			}else{
				setStatusDefaultConfig();
				updateFragment(mTestId, 2);
			}
		}catch(Exception e){
			buildIndeterminateResult(10003, 118, null, e);
		}
	}

	@Override
	public void RequestPermission(String[] permissions) {
		handlePermission(this,permissions,this);
	}

	/**
	 * Runs after the requested permissions are granted; the fragment then shows its instruction
	 * dialog. A missing fragment is reported as indeterminate with an exception saying so.
	 */
	@Override
	public void onSuccess() {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess ");
		try {
			if (fragment != null) {
				fragment.showInstructionDialog();
			} else {
				buildIndeterminateResult(10003, 118, null, new Exception("Fragment is null"));
			}
		}catch (Exception e){
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onSuccess Exception "+e.getMessage());
			buildIndeterminateResult(10003, 118, null, e);
		}
	}

	/**
	 * A refused permission ends the test as indeterminate with reason 107.
	 */
	@Override
	public void onFailed() {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "RequestPermission ", "onFailed ");
		if(fragment != null){
			fragment.finishFragment();
		}
		buildIndeterminateResult(2, 107, null, null);
	}

	@Override
	public void InstructionDone() {
		try {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "InstructionDone ", " ");
			initExecutionConfigurations();
		}catch(Exception e){
			e.printStackTrace();
			buildIndeterminateResult(2, 118, null, e);
		}
	}

	/**
	 * Only a Result is accepted; its four fields are copied into a new completeTestResult through
	 * buildResult, which the status stage then shows. Any other type, and null, since instanceof
	 * is false for it, ends the test as indeterminate.
	 */
	@Override
	public void ExecutionDone(Object output) {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "ExecutionDone", "");
		if(output instanceof Result){
			Result testResult = (Result) output;
			completeTestResult = buildResult(testResult.getTestResult(), testResult.getReasonCode(),
					testResult.getData(), testResult.getException());
			initStatusConfiguration();
		}else{
			buildIndeterminateResult(2, 118, null, null);

		}
	}

	/**
	 * The result handed in by the status fragment, not completeTestResult, is what gets confirmed.
	 */
	@Override
	public void StatusDone(Result testResult) {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
		if(fragment != null){
			fragment.finishFragment();
		}
		setTestConfirmResult(testResult);
	}

	/**
	 * Does nothing when no fragment is attached.
	 */
	@Override
	public void StatusShowResult() {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
		if(fragment != null){
			fragment.showResult(completeTestResult);
		}
	}

	/**
	 * Reports result 2 with the caller's reason code rather than the fixed 118.
	 */
	@Override
	public void actionSkip(int reasonCode) {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
		if(fragment != null){
			fragment.finishFragment();
		}
		buildIndeterminateResult(2, reasonCode, null, null);
	}

	/**
	 * These three actions build the result without finishing the fragment first.
	 */
	@Override
	public void actionIFail(int reasonCode) {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
		buildFailResultForTest(reasonCode);
	}

	@Override
	public void actionEPass(int reasonCode) {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
		buildPassResultForTest(reasonCode);
	}

	@Override
	public void actionEFail(int reasonCode) {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
		buildFailResultForTest(reasonCode);
	}

	@Override
	public void actionSFail(int reasonCode) {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
		if(fragment != null){
			fragment.finishFragment();
		}
		buildFailResultForTestStatus(reasonCode);
	}

	@Override
	public void actionSPass(int reasonCode) {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
		if(fragment != null){
			fragment.finishFragment();
		}
		buildPassResultForTestStatus(reasonCode);
	}

	@Override
	public void actionRepeat() {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionRepeat", "");
		try {
			if(fragment != null){
				fragment.finishFragment();
			}
			// Repeat always restarts at instructions, or at execution when instructions are off.
			// Exceptions end the test as indeterminate.
			initInstructionConfigurations();
		} catch (Exception e) {
			e.printStackTrace();
			buildIndeterminateResult(2, 118, null, e);
		}
	}

	/**
	 * The fragment's own exception is attached to the indeterminate result, so its cause travels
	 * with the outcome.
	 */
	@Override
	public void fragmentError(Exception e) {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
		if(fragment != null){
			fragment.finishFragment();
		}
		buildIndeterminateResult(2, 118, null, e);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
