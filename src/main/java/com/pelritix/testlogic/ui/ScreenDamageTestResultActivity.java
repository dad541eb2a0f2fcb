/*
 * Hosts the result stage of the screen-crack test. It reads a test id and a JSON result from the
 * launching intent, shows either a result fragment or an error-instruction fragment, and passes an
 * outcome back to its caller. Fragments report back through the listener methods. actionSkip,
 * actionIFail, fragmentError and backPressed each finish this activity: they either return a
 * Result with code 4001, return code 4002 on a back press, or relaunch the test's own activity.
 * mTestId decides the path, and test 2011 always returns straight to the caller.
 */
package com.pelritix.testlogic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.FragmentScreenCrackDetectionResult;
import com.pelritix.fragment.FragmentScreenCrackTestErrorInstruction;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.providers.TestsContainerProvider;
import com.pelritix.ui.SDKContainerActivity;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ScreenDamageTestResultActivity extends SDKContainerActivity
		implements ParentFragment.OnFragmentInteractionListener {

	public static final String TAG = "SCDRunActivity";
	public Result mResult;
	public int RESULT_CODE = 1002;
	public ParentFragment fragment;
	public boolean result = true;
	public String state;
	public int flow=0;
	public TestExecution testExecution;
	public TextView textView_title;

	/**
	 * Within this class, only CONFIRM (set in onCreate) and DONE (set on a non-error StatusDone)
	 * are ever assigned.
	 */
	public enum TestExecution {
		SHOW, RUN, CONFIRM, DONE, BACK

	}

	public ScreenDamageTestResultActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.activity_screen_crack_detection_result);

			textView_title = (TextView)findViewById(R.id.textView_sdk_toolbar_title);


			// display edge to edge when supported
			JsonUtil jsonObject=new JsonUtil();
			if(jsonObject.isEdgeToEdgeSupported(this)){
				WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
				ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.screenmirrorparentlayout), new OnApplyWindowInsetsListener()  {
					@NonNull
					@Override
					public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
						Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
						v.setPadding(0,systemBars.top,0,systemBars.bottom);
						return insets;
					}
				});
			}

			updateToolBar();

			// The toolbar back control marks the execution as RESULT and then takes the same path
			// as backPressed.
			linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					screenCrackTestExecution = ScreenCrackTestExecution.RESULT;
					backPressed();
				}
			});

			// updateFragment makes this visible again, so it stays hidden only if onCreate throws
			// before reaching that call.
			linearLayout_sdk_back_title.setVisibility(View.INVISIBLE);
			Bundle extras = getIntent().getExtras();
			testExecution = TestExecution.CONFIRM;
			if (extras != null) {
				mTestId = extras.getInt("testId");
				LoggerSDK.getInstance().debugIssue("v2 result activity mTestId " + mTestId);
				String resultJson = extras.getString("result");
				if (resultJson != null) {
					// Parsing with JSONObject first means malformed JSON throws here. The catch
					// below then skips updateFragment and leaves the fragment container empty.
					JSONObject respObj = new JSONObject(resultJson);
					Gson gson = new Gson();
					mResult = gson.fromJson(String.valueOf(respObj), Result.class);
					Log.e("SCREEN_CHECK", " ScreenDamageTestResultActivity  mResult "+mResult.toJSON());
					Log.e("SCREEN_CHECK", " ScreenDamageTestResultActivity  mResult data "+mResult.getData());
				} else {

					// With no result extra, the error-instruction screen is chosen and told screen
					// 2, unlike the 1 set when StatusDone reports an error.
					FragmentScreenCrackTestErrorInstruction.setNextScreen(2);
					result = false;
				}
				flow = extras.getInt("flow");

			}
			LoggerSDK.getInstance().debugIssue("ScreenDamageTestResultActivity mTestId " + mTestId);
			// Without extras, result stays true and mResult stays null, so the result fragment is
			// shown with a null result.
			updateFragment(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Picks the fragment from status and replaces whatever currently fills the result container.
	 * It can therefore swap the result screen for the error screen after a later StatusDone.
	 */
	public final void updateFragment(boolean status) {

		linearLayout_sdk_back_title.setVisibility(View.VISIBLE);
		if (status) {
			screenCrackTestExecution = ScreenCrackTestExecution.RESULT;
			fragment = new FragmentScreenCrackDetectionResult();

		} else {
			screenCrackTestExecution = ScreenCrackTestExecution.ERROR;
			fragment = new FragmentScreenCrackTestErrorInstruction();


		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("testId", mTestId);
		// The Result is passed as a Serializable and may be null.
		bundle.putSerializable("result", mResult);
		fragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.fragment_result_screen_crack, fragment);
		// The transaction is not added to the back stack.
		fragmentTransaction.commit();
	}

	/**
	 * Sends the Result back under the "execution_output" key with the given code, then closes. All
	 * shown callers pass 4001.
	 */
	public final void returnToContainer(Result result, int RESULT_CODE) {
		LoggerSDK.getInstance().debugIssue("V2Result act returnToContainer code "+RESULT_CODE);
		Intent intent = new Intent();

		intent.putExtra("execution_output", result);

		// When this activity is embedded in a parent activity, the result has to be set on the
		// parent for the caller to receive it.
		if (getParent() == null)
			setResult(RESULT_CODE, intent);
		else
			getParent().setResult(RESULT_CODE, intent);

		finish();
	}
	/**
	 * A back press for test 2011 returns code 4002 with an empty intent and no Result.
	 */
	public final void returnToContainerForBackPress() {

		Intent intent = new Intent();

		if (getParent() == null)
			setResult(4002, intent);
		else
			getParent().setResult(4002, intent);

		finish();
	}


	@Override
	public void InstructionDone() {

	}

	@Override
	public void RequestPermission(String[] permissions) {
	}

	@Override
	public void StatusDone(Result result) {

	}

	/**
	 * Expects an Object[] holding a String status at index 0 and a Result at index 1. A different
	 * shape, or a null status, throws and is caught below, leaving the screen unchanged.
	 */
	public void StatusDone(Object object) {
		try {
			LoggerSDK.getInstance().debugIssue("V2Result act StatusDone  ");

			Object[] outputs = (Object[]) object;
			String status = (String) outputs[0];
			mResult = (Result) outputs[1];

			LoggerSDK.getInstance().debugIssue("V2Result act StatusDone  state "+status);
			if (status.equals("error")) {
				FragmentScreenCrackTestErrorInstruction.setNextScreen(1);
				result = false;
				updateFragment(false);
			} else {
				testExecution = TestExecution.DONE;
				if (object instanceof Integer){
					LoggerSDK.getInstance().debugIssue("V2Result act StatusDone  object is instance of int ");

				}else {
					// Test 2011 returns the Result to the caller at once. Other tests hand it to
					// setTestConfirmResult instead.
					if(mTestId == 2011)
						returnToContainer(mResult,4001);
					else {
						setTestConfirmResult(mResult);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void StatusShowResult() {

	}

	@Override
	public void ExecutionDone(Object object) {
	}


	/**
	 * Left empty, so the system back button does nothing here. Leaving goes through the toolbar
	 * control, actionRepeat or a result path.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void actionSkip(int errorCode) {
		LoggerSDK.getInstance().log(this, Log.INFO, "SCDRunActivity", "actionSkip", "");
		// Builds a result with status 2, the given error code, and no data or exception, then
		// returns it with code 4001.
		buildIndeterminateResult(2, errorCode,null,null);
	}

	@Override
	public void actionIFail(int errorCode) {
		LoggerSDK.getInstance().log(this, Log.INFO, "SCDRunActivity", "actionIFail", "");
		buildFailResultForTest(errorCode);
	}

	@Override
	public void actionEPass(int errorCode) {
	}

	@Override
	public void actionEFail(int errorCode) {
	}

	@Override
	public void actionSPass(int errorCode) {
	}

	@Override
	public void actionSFail(int errorCode) {
	}

	@Override
	public void actionRepeat() {

		LoggerSDK.getInstance().debugIssue("V2 Result act actionRepeat");
		backPressed();

	}

	@Override
	public void fragmentError(Exception e) {
		LoggerSDK.getInstance().log(this, Log.INFO, "SCDRunActivity", "fragmentError", "");
		// Any fragment error becomes a status-2 result with fixed error code 118, with the
		// exception attached.
		buildIndeterminateResult(2, 118,null,e);
	}


	@Override
	public void buildIndeterminateResult(int status, int errorCode, Object optionalData,Exception exception) {
		LoggerSDK.getInstance().debugIssue("V2Result act buildIndeterminateResult");
		// mTestId is passed so the built Result belongs to the current test.
		Result result = new ResultBuilder().getResult(status, errorCode,optionalData,exception,mTestId);
		returnToContainer(result, 4001);
	}

	@Override
	public void buildFailResultForTest(int errorCode) {
		LoggerSDK.getInstance().debugIssue("V2Result act buildFailResultForTest");
		// Status 0 is used for a failure the fragment reports.
		Result result = buildResult(0, errorCode,null,null);
		LoggerSDK.getInstance().log(this, Log.INFO, "SCDRunActivity", "buildFailResultForTest", "testResult json " + completeTestResult.toJSON());
		returnToContainer(result, 4001);
	}

	@Override
	public void backPressed() {
		try {
			LoggerSDK.getInstance().debugIssue("Result screen back press ");
			LoggerSDK.getInstance().log(this, Log.INFO, "SCDRunActivity", "backPressed", " ");


			// Test 2011 goes back to its caller. Every other test relaunches its own test activity
			// through TestsContainerProvider, and this activity then finishes.
			if(mTestId == 2011) {
				returnToContainerForBackPress();
			}
			else {
				TestsContainerProvider testsContainerProvider = new TestsContainerProvider(this);
				JsonUtil jsonObject = new JsonUtil();
				String testJson = jsonObject.getTestJSON(this, mTestId).toString();
				// The relaunched activity receives the test id, that test's JSON as a string, and
				// the value 3 under "extra_input".
				Object[] objectToReturn = {mTestId, testJson, 3};
				Intent intent = testsContainerProvider.getIntent(mTestId);

				intent.putExtra("extra_input", objectToReturn);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			buildIndeterminateResult(2, 118,null,e);
		}
	}

}
