/*
 * Shows a test instruction screen whose only outcomes are a fail button and a skip link, each
 * passed to the hosting listener as a fixed code. The test input arrives as a DataProvider
 * parcelled under "extra_input_action". onCreateView reads that provider and wires the views.
 * onActivityCreated then writes the instruction text and, when the provider requires it, asks the
 * listener for permissions. finishFragment stops speech and drops the listener, so later clicks do
 * nothing.
 */
package com.pelritix.watch.fragment.execution;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;

import java.util.ArrayList;

public class FragmentKeySetExecutionWarehouseWatch extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragKeySetWHWatch";
    public ImageView button_warehouse_result_sdk_fail;
    public TextView textView_sdk_test_instruction_2, textView_skip;
    public View sdk_test_timer_include_layout;
    /**
     * isPause is set in onPause and is only read by the log in onResume; isUserNavigateToSetting
     * is only read by that same log.
     */
    public boolean isUserNavigateToSetting = false, isPause = false;
    public JsonUtil jsonUtil = new JsonUtil();
    public Result result;
    public ArrayList<String> deviceModel;
    public boolean isGestureSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.watch_sdk__execution_fragment_set_one_skipfail_option_boh, container, false);
        // A failure while reading arguments or binding views is handed to listener.fragmentError
        // rather than thrown, and the inflated view is still returned, so the screen can appear
        // partly wired.
        try {
            // mDataProvider is only assigned when arguments exist, and the later lifecycle and
            // click methods call it without a null check, so the arguments must carry the
            // provider.
            if (getArguments() != null) {
                mDataProvider = (DataProvider) getArguments().getParcelable("extra_input_action");
            }

            textView_sdk_test_instruction_2 = view.findViewById(R.id.textView_sdk_test_instruction_2);
            textView_skip = view.findViewById(R.id.textView_sdk_skip);
            button_warehouse_result_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_result_sdk_fail.setOnClickListener(this);
            textView_skip.setOnClickListener(this);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

        return view;
    }


    @Override
    public void onComplete(Result result) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", " ");

            // setupUI writes into a view bound in onCreateView, so it depends on that method
            // having run first.
            setupUI();
            // With no listener attached, the permission request is skipped entirely; nothing else
            // is started from this method.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", "Exception " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void clickSkip() {
        if (null != mListener)
            mListener.actionSkip(117);
    }

    private void setupUI() {
        // getActivity() must be non-null here, which holds between onAttach and onDetach.
        textView_sdk_test_instruction_2.setText(getActivity().getString(R.string.watch_sdk__back_key_test_executionscreen_primaryinfo));
    }

    @Override
    public void showInstructionDialog() {
        // Speech is only started when a provider exists and it enables TTS; it reads the
        // provider's first instruction message.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void updateData(Object data) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateData ", " testid " + mDataProvider.getTestID());
    }


    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming only logs the flags; no state is changed.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onResume ", "isPause, isUserNavigateToSetting " + isPause + " " + isUserNavigateToSetting);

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
    public void onClick(View view) {
        int id = view.getId();
        // Both id checks run for every click, but the ids differ, so at most one fires; each also
        // needs a listener, so after finishFragment clicks are ignored.
        if ((id == R.id.button_warehouse_result_sdk_fail)) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onClick ", "button_warehouse_result_sdk_fail ");
                mListener.actionEFail(106);
            }
        }
        if ((id == R.id.textView_sdk_skip)) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onClick ", "textView_sdk_skip ");
                mListener.actionSkip(117);
            }
        }
    }


    @Override
    public void finishFragment() {
        try {
            // Speech is stopped before the listener is cleared; if dismissTextToSpeech throws, the
            // exception is printed and swallowed, and the listener stays set.
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
