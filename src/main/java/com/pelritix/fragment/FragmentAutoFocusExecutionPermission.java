/*
 * Uses the same auto-focus layout for a step that only handles permissions and results.
 * onCreateView reads mDataProvider from the arguments and finds the preview views, and
 * onActivityCreated asks mListener to request the permissions mDataProvider lists when a check is
 * needed; otherwise it calls showInstructionDialog, which does nothing here. A result handed in
 * through updateData is kept in executionResult with isExecutionDone set, and onDetach dismisses
 * text-to-speech and drops mListener.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;

import com.pelritix.R;
import com.pelritix.communicator.Result;

public class FragmentAutoFocusExecutionPermission extends ParentFragment implements View.OnClickListener {

    public String TAG = "FragmentAutoFocusExecution ";

    public SurfaceView mSurfaceView;
    public boolean isExecutionDone = false;
    public Handler m_handler;
    public Result executionResult;
    public PreviewView viewFinder;

    public FragmentAutoFocusExecutionPermission() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_auto_focus_test, container, false);
        try {
            Log.i(TAG, "onCreateView ");
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // Without arguments mDataProvider keeps its earlier value; if that is null, the
                // call on it in onActivityCreated throws and is sent to fragmentError.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            viewFinder = ((ViewGroup) view).findViewById(R.id.view_finder);
            mSurfaceView = view.findViewById(R.id.surfaceView);
        } catch (Exception e) {
            Log.i(TAG, "onCreateView catch");
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Log.i(TAG, "onActivityCreated");
            // With no listener attached nothing is requested or started.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "onActivityCreated catch");
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void showInstructionDialog() {

    }

    @Override
    public void updateData(Object result) {
        executionResult = (Result) result;
        isExecutionDone = true;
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
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Speech is stopped and mListener dropped as the fragment leaves its host, so the null
        // checks above skip any later reporting.
        dismissTextToSpeech();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onComplete(final Result result) {

    }
}
