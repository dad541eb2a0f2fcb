/*
 * Runs one device test from a fragment. onCreateView inflates the layout and reads the inherited
 * mDataProvider from the arguments. onActivityCreated styles the UI, then either asks the listener
 * for permissions or calls showInstructionDialog, which starts the test built by RunLogicBuilder.
 * onComplete passes a Result on to the listener. isTestStarted and isPause together stop a running
 * test in onPause and start a new one in onResume. finishFragment drops the test and the listener.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;

import java.util.Objects;

public class FragmentLogicSpeakerSetExecution extends ParentFragment implements View.OnClickListener {

	public static final String TAG = "FragLogicSpeakerExec";
	public LottieAnimationView animationView;
	public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_execution_second_info,  textView_replay_sound;
	public Button button_sdk_next;
	public TestClass testLogicClass;

	/**
	 * Takes the value 0 before the test runs, 1 once execute() has returned, and 3 after
	 * finishFragment; onPause and onResume act only on 1.
	 */
	public int isTestStarted = 0;
	/**
	 * Set in onPause and cleared when onResume restarts the test, so a resume with no pause before
	 * it never starts a second run.
	 */
	public boolean isPause = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.sdk__execution_fragment_set_two, container, false);
		try {
			Bundle bundle = getArguments();
			if (bundle != null) {
				// onActivityCreated dereferences this provider, so a missing value ends in that
				// method's catch block, which reports fragmentError.
				mDataProvider = bundle.getParcelable("extra_input_action");
			}
			animationView = layout.findViewById(R.id.animationView);
			textView_sdk_test_title =  layout.findViewById(R.id.textView_sdk_test_title);
			textView_sdk_test_instruction = layout.findViewById(R.id.textView_sdk_test_instruction);
			textView_execution_second_info = layout.findViewById(R.id.textView_execution_second_info);

			textView_replay_sound =  layout.findViewById(R.id.textView_replay_sound);
			button_sdk_next = layout.findViewById(R.id.button_sdk_next);
			button_sdk_next.setOnClickListener(this);

		} catch (Exception exp) {
			if (mListener != null) {
				mListener.fragmentError(exp);
			}
		}

		return layout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {

			initListner();
			setupUI();

			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG +" "+ mDataProvider.getTestID(), "onActivityCreated ", "");
			if (mListener != null) {
				// When permissions are needed, the test is not started here; only the else branch
				// reaches startLogicClassExecution.
				if (mDataProvider.isPermissionCheckNeeded()) {
					String[] permissionArray = mDataProvider.getPermission();
					mListener.RequestPermission(permissionArray);
				} else {
					showInstructionDialog();
				}
			}
		} catch (Exception exp) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "excp " + exp.getMessage());
			exp.printStackTrace();
			if (mListener != null) {
				mListener.fragmentError(exp);
			}
		}
	}

	private void setupUI() {
		try {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", "");
			JsonUtil jsonUtil = new JsonUtil();
			setButtonDisable(button_sdk_next);
			// The Lottie animation loops forever; without one, the view is removed from the layout
			// and the drawable ID is not used.
			if(mDataProvider.isLottieImage()) {
				animationView.setAnimation(mDataProvider.getDrawableID());
				animationView.setRepeatCount(LottieDrawable.INFINITE);
			}else {
				animationView.setVisibility(View.GONE);
			}
			textView_sdk_test_title.setText(mDataProvider.getTitle());
			textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
			textView_execution_second_info.setText( Objects.requireNonNull(getActivity()).getString(R.string.sdk__charging_test_checking));

			// For test ID 5003 the replay label is hidden but keeps its space, since INVISIBLE is
			// used rather than GONE.
			if (mDataProvider.getTestID() == 5003){
				textView_replay_sound.setVisibility(View.INVISIBLE);
			}
			// The next button stays disabled with gray styling and no tag; nothing in this class
			// enables it again, so the flow moves on through onComplete or actionSkip.
			button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);
			button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_disabled_button_text_color));
			button_sdk_next.setEnabled(false);
			button_sdk_next.setTag(null);
			jsonUtil.setButtonShape(getContext(), button_sdk_next);
			textView_sdk_test_title.setTag("titletext");
			updateColorConfig();
		} catch (Exception exp) {
			// Failures here are only logged; onActivityCreated still goes on to the permission or
			// start branch.
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", "excp " + exp.getMessage());
			exp.printStackTrace();
		}
	}

	private void startLogicClassExecution() {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startLogicClassExecution ", "");
		RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
		// When the builder has no test class for this ID, nothing runs and the listener receives
		// actionSkip(118) instead.
		testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(),true);
		if (testLogicClass != null) {
			testLogicClass.execute();
			// The state is marked running only after execute() returns, so a throw from execute
			// leaves it at 0.
			isTestStarted = 1;
		} else {
			if (mListener != null) {
				mListener.actionSkip(118);
			}
		}
	}

	@Override
	public void showInstructionDialog() {
		startLogicClassExecution();
	}

	@Override
	public void onComplete(final Result result) {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "onComplete ", "");
		if (mListener != null) {
			mListener.ExecutionDone(result);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "onPause ", "isTestStarted "+ isTestStarted);
		isPause = true;
		// Only a running test is terminated; the reference stays so the same field can be replaced
		// on resume.
		if (isTestStarted == 1) {
			terminateLogicClassExecution();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "onPause ", "isTestStarted, isPause "+ isTestStarted+" "+isPause);
		// The restart builds a new TestClass through startLogicClassExecution rather than reusing
		// the terminated one.
		if (isPause && isTestStarted == 1) {
			isPause = false;
			startLogicClassExecution();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void terminateLogicClassExecution() {
		if (testLogicClass != null){
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "terminateLogicClassExecution ", " ");
			testLogicClass.terminateExecution();
		}
	}

	@Override
	public void terminateExecution() {
		terminateLogicClassExecution();
	}

	@Override
	public void finishFragment() {
		try {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "finishFragment ", " ");
			if (testLogicClass != null) {
				testLogicClass = null;
			}
			// State 3 makes onPause and onResume ignore later lifecycle calls.
			isTestStarted = 3;
			disposeListner();
			dismissTextToSpeech();
			// The listener is cleared after the disposals, so onComplete stops reporting from this
			// point on.
			mListener = null;
		} catch (Exception exp) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "finishFragment ", "excp "+ exp.getMessage());
			exp.printStackTrace();
		}
	}
}
