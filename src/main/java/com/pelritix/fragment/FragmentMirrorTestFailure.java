/*
 * Shows a failure screen for the mirror test with two ways forward, retry and skip. The left
 * button rebuilds the test's launch Intent from its JSON, starts it and closes the current
 * activity. The right button builds a skip Result that includes child results and hands it to the
 * listener. The test ID comes from the "testId" argument in onCreateView and is shared by both
 * paths through the testID field.
 */
package com.pelritix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelritix.R;
import com.pelritix.communicator.Result;
import com.pelritix.mirrortestv2.helpers.ChildTestHelper;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.providers.TestsContainerProvider;

public class FragmentMirrorTestFailure extends ParentFragment {

    public Result confirmResult;
    public int testID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_screen_crack_failure, container, false);
        // getArguments() must be non-null here; a missing "testId" key gives 0 from Bundle.getInt.
        testID= getArguments().getInt("testId");
        TextView textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
        textView_sdk_test_title.setText(getContext().getResources().getString(R.string.sdk__mirror_comms_failure_title));
        TextView textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
        textView_sdk_test_instruction.setText(getContext().getResources().getString(R.string.sdk__mirror_comms_failure));
        Button button_sdk_action_left = view.findViewById(R.id.button_sdk_action_left);
        button_sdk_action_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JsonUtil jsonUtil = new JsonUtil();
                    String data = jsonUtil.getTestJSON(getActivity(), testID).toString();

                    // The relaunch extra is {testID, test JSON string, 2}, put under
                    // "extra_input"; any failure while building or starting it is only printed and
                    // the screen stays.
                    Object[] extra = {testID,data, 2};
                    TestsContainerProvider container=new TestsContainerProvider(getActivity());
                    Intent intent=container.getIntent(testID);
                    intent.putExtra("extra_input",extra);
                    startActivity(intent);
                    // finish() follows startActivity, so the failure screen is closed once the
                    // relaunched test has been started.
                    getActivity().finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        Button button_sdk_action_right = view.findViewById(R.id.button_sdk_action_right);
        button_sdk_action_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipTest();
            }
        });

        return view;
    }

    private void skipTest() {
        // The static ChildTestHelper.testID is set to this test before getChildResults runs under
        // parent failure code 2210.
        ChildTestHelper.testID = testID;
        int parentFailureID = 2210;
        Object data = ChildTestHelper.getChildResults(getContext(),parentFailureID , testID);
        // Result code 10004 with failure code 2210; buildResult stores it in confirmResult, which
        // extraData then carries.
        buildResult(10004, parentFailureID, data, null);
        // The array has eight slots, but only index 0 ("skip") and index 1 (the Result) are
        // filled; the rest stay null.
        Object[] extraData = new Object[8];
        extraData[0] = "skip";
        extraData[1] = confirmResult;

        if (mListener != null) {
            mListener.ExecutionDone(extraData);
        }
    }

    /**
     * Builds the Result with this fragment's testID and keeps it in confirmResult instead of
     * returning it.
     */
    public final void buildResult(int resultCode, int failureCode, Object data, Exception exception) {
        ResultBuilder resultBuilder = new ResultBuilder();
        confirmResult = resultBuilder.getResult(resultCode, failureCode, data, exception, testID);
    }

}
