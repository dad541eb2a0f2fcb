/*
 * Runs a camera flash test that the user grades by hand with pass and fail buttons beside a
 * looping animation. onCreateView reads the inherited mDataProvider from the "extra_input_action"
 * argument and wires the views. onActivityCreated fills the screen, then either asks the inherited
 * mListener for permissions or calls showInstructionDialog. That call schedules
 * checkFlashPrerequisite on mHandler, which goes through a feature check and checkBattery to
 * startTestExecution. Skip, fail and pass stop the running test class and report a code to
 * mListener, and skip and onDetach clear mHandler so a pending check cannot start the test
 * afterwards.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

public class FragmentCameraFlashExecutionWarehouse extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragCamFlashExecWH";
    public LottieAnimationView animationView;
    public TextView textView_sdk_test_title,textView_sdk_test_instruction,button_replay_sound,textView_warehouse_sdk_skip;
    public Button button_warehouse_result_sdk_fail,button_warehouse_result_sdk_pass;
    public TestClass testLogicClass;
    /**
     * Copied from SDKContainerActivity.isNextEnabled() in setupUI when the host is that activity;
     * otherwise it stays false.
     */
    public boolean isNextEnabled = false;
    public boolean isExecutionDone = false;
    public boolean isResultSent = false;
    /**
     * Overwritten in setupUI with getLoopValue for the test ID; when true, the repeat control is
     * hidden.
     */
    public boolean isLoop = true;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Created only in checkFlashPrerequisite and null until then, hence the null checks in onClick
     * and onDetach.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_three, container, false);
        // Any exception while binding views goes to mListener.fragmentError, and the inflated view
        // is still returned.
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // onActivityCreated dereferences mDataProvider without a null check, so a missing
                // argument surfaces there as an exception routed to fragmentError.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            animationView =  (LottieAnimationView) view.findViewById(R.id.animationView);
            textView_sdk_test_title =  (TextView)view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction =  (TextView)view.findViewById(R.id.textView_sdk_test_instruction);
            button_replay_sound =  (TextView)view.findViewById(R.id.textView_sdk_repeat);
            // The shared layout's repeat control is relabelled with the flash repeat text.
            button_replay_sound.setText(getString(R.string.sdk__back_camera_flash_test_repeat));
            textView_warehouse_sdk_skip =  (TextView)view.findViewById(R.id.textView_sdk_skip);
            button_warehouse_result_sdk_fail =  (Button) view.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_result_sdk_pass =  (Button) view.findViewById(R.id.button_warehouse_result_sdk_pass);

            button_warehouse_result_sdk_fail.setOnClickListener(this);
            button_warehouse_result_sdk_pass.setOnClickListener(this);
            button_replay_sound.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);
        } catch (Exception error) {
            if(mListener!=null) {
                mListener.fragmentError(error);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG + " " + mDataProvider.getTestID(),"onActivityCreated"," ");
            initListner();
            setupUI();
            if(mListener!=null) {
                // In the permission branch this method does not call showInstructionDialog, so the
                // test is not started here. With no listener, neither branch runs.
                if(mDataProvider.isPermissionCheckNeeded()) {
                    String [] permissions= mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                }else {
                   showInstructionDialog();
                }
            }
        } catch (Exception error) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onActivityCreated","excp "+error.getMessage());
            if(mListener!=null) {
                mListener.fragmentError(error);
            }
        }
    }

    private void setupUI(){
        LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"setupUI"," ");
        // Gives both result buttons their shape before either is tapped; onClick later restyles
        // only the tapped one.
        jsonUtil.setButtonShape(getContext(),button_warehouse_result_sdk_pass,button_warehouse_result_sdk_fail);
        textView_warehouse_sdk_skip.setText(getString(R.string.sdk__generic_skip));
        animationView.setAnimation(mDataProvider.getDrawableID());
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        textView_sdk_test_title.setText(mDataProvider.getTitle());

        // The assignment stores the loop flag in isLoop and also serves as the condition, so a
        // true value hides the repeat control.
        if(isLoop = getLoopValue(getActivity(),mDataProvider.getTestID())){
            button_replay_sound.setVisibility(View.GONE);
        }

        // Test IDs 8005 and 8006 each use a fixed instruction string resource; any other ID shows
        // the provider's info text parsed as HTML.
        if(mDataProvider.getTestID()==8005){
            textView_sdk_test_instruction.setText(getString(R.string.sdk__back_camera_flash_test_executionscreen_primaryinfo_warehouse));
        }else if(mDataProvider.getTestID()==8006){
            textView_sdk_test_instruction.setText(getString(R.string.sdk__front_camera_flash_test_executionscreen_primaryinfo_warehouse));
        }else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }
        // Only an SDKContainerActivity host supplies the next-enabled flag.
        if(getActivity() instanceof SDKContainerActivity) {
            isNextEnabled=((SDKContainerActivity)getActivity()).isNextEnabled();
        }
    }

    //Starts TTS for the first instruction if enabled, then checks the flash prerequisites
    @Override
    public void showInstructionDialog(){
        LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"showInstructionDialog"," ");
        if(mDataProvider!=null) {
            if (mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
            }
        }
        checkFlashPrerequisite();
    }

    @Override
    public void onComplete(Result result) {
        LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onComplete"," ");
        // A null result is dropped silently, and nothing is forwarded once finishFragment has
        // cleared mListener.
        if(result!=null) {
            if(mListener!=null) {
                mListener.ExecutionDone(result);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Clearing pending callbacks keeps the delayed prerequisite runnable from calling
        // getActivity() after the fragment has left its activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onClick","textView_sdk_skip ");
            // Cancels a prerequisite check still inside its 500 ms delay, so skipping early never
            // starts the test.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            // If no test class has been created yet, this does nothing.
            terminateLogicClassExecution();
            if(mListener!=null)
                mListener.actionSkip(117);

        } else if (id == R.id.button_warehouse_result_sdk_fail) {
            // With no listener the tap does nothing at all, not even the restyle or termination.
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onClick","button_warehouse_result_sdk_fail ");
                button_warehouse_result_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(),button_warehouse_result_sdk_fail);
                // The test is told to stop before the listener is notified with 106; the pass
                // branch does the same with 201.
                terminateLogicClassExecution();
                mListener.actionEFail(106);
            }
        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onClick","button_warehouse_result_sdk_pass ");
                button_warehouse_result_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
                button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(),button_warehouse_result_sdk_pass);
                terminateLogicClassExecution();
                mListener.actionEPass(201);
            }

        }
    }

    public final void checkFlashPrerequisite(){
        LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"checkFlashPrerequisite"," ");
        // A fresh main-looper Handler on each call, so the runnable runs on the UI thread, where
        // the dialogs and view work further on must run.
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Support is judged per test ID. An unsupported device gets
                // showAlertFeatureNotSupported with the title, and the battery check is skipped.
                boolean isSupported = new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID());
                if (isSupported) {
                    checkBattery();
                }else{
                    showAlertFeatureNotSupported(mDataProvider.getTitle());
                }
            }
        }, 500); // delay of 0.5 sec
    }

    private  void checkBattery(){
        LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"checkBattery"," ");
        // A valid battery level starts the test at once. Otherwise a non-cancelable dialog offers
        // only OK, which skips with code 109 and leaves the test unstarted.
        boolean value=new AppUtils(getActivity()).isBatteryLevelValid();
        if(value){
            startTestExecution();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(mDataProvider.getTitle());
            builder.setMessage(mDataProvider.getBatterycheckdialogMessage());
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mListener!=null)
                        mListener.actionSkip(109);
                }
            });
            builder.show();
        }
    }

    //Start Test Class Execution here
    public void startTestExecution() {
        LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"startTestExecution"," ");
        // The builder picks the test class by test ID; when it returns null, disposeListner runs
        // instead and nothing executes.
        testLogicClass = new RunLogicBuilder(getContext()).getTestClass(mDataProvider.getTestID(), true);
        if(testLogicClass!=null) {
            testLogicClass.execute();
        }else {
            disposeListner();
        }
    }

    //Terminate Execution
    @Override
    public void terminateExecution(){
        terminateLogicClassExecution();
    }

    //Terminates the running test class, if any
    private void terminateLogicClassExecution(){
        // Guarded because skip, fail or pass can be tapped before startTestExecution has created
        // the class.
        if (testLogicClass != null) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"terminateLogicClassExecution"," ");
            testLogicClass.terminateExecution();
        }
    }


    //Releases the test class and TTS and drops the listener
    @Override
    public void finishFragment(){
        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"finishFragment"," ");
            // The reference is dropped without calling terminateExecution on it, so stopping a
            // running test is left to terminateExecution or the click handlers.
            if (testLogicClass != null) {
                testLogicClass = null;
            }
            dismissTextToSpeech();
            // After this, fail and pass taps do nothing and skip only terminates the test, because
            // every report sits behind a null check on mListener.
            mListener = null;
        }catch (Exception e){
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"finishFragment","excp "+e.getMessage());
            e.printStackTrace();
        }
    }
}
