/*
 * Shows the instruction screen that comes before a test. onCreateView reads the DataProvider from
 * the "extra_input_action" argument and binds the views. onActivityCreated fills in the animation
 * and texts, then either hands the provider's permissions to the listener or calls
 * showInstructionDialog, which enables the start button and may start text-to-speech. Tapping
 * start first runs a battery check and then reports InstructionDone; tapping skip reports
 * actionSkip. finishFragment stops speech and drops the listener, so any later click or dialog
 * callback does nothing.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

import java.util.Objects;

public class FragmentPairVolumeAutoBackCameraInstruction extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragVolumeBackCameraInst";

    /*Public fields*/
    public LottieAnimationView animationView;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_skip,
            textView_execution_second_info;
    public Button button_sdk_next;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try{

            Bundle bundle = getArguments();
            if(bundle != null){
                // The key must match the one the caller used when building the arguments; with no
                // arguments, mDataProvider is not assigned here.
                mDataProvider =bundle.getParcelable("extra_input_action");

            }

            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            textView_execution_second_info = view.findViewById(R.id.textView_sdk_test_instruction_note);
            animationView = view.findViewById(R.id.animationView);

            // Both views share this fragment as listener, and onClick tells them apart by view id.
            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);

        }catch(Exception e){
            // Errors while binding views go to the listener only if it is attached, and the
            // inflated view is still returned.
            if (mListener != null)
                mListener.fragmentError(e);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{

            setupUI();

            // Without an attached listener neither branch runs, so showInstructionDialog is not
            // reached and the start button is not enabled here.
            if(mListener!=null){
                if(mDataProvider.isPermissionCheckNeeded()){
                    if(mListener!=null){
                        String[] perm = mDataProvider.getPermission();
                        mListener.RequestPermission(perm);
                    }
                }else{
                    showInstructionDialog();
                }
            }
        }catch(Exception e){
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityResult","excp "+e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    /**
     * Initialize all images and texts here
     */
    private void setupUI(){
        try{

            animationView.setAnimation(mDataProvider.getDrawableID());
            // The animation loops for as long as the screen is shown.
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            textView_sdk_test_title.setText(mDataProvider.getTitle());
            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            JsonUtil jsonUtil = new JsonUtil();
            // INVISIBLE hides the skip text but keeps its space in the layout, so the other views
            // do not shift.
            if(!jsonUtil.isSkipVisible(getContext()))textView_sdk_skip.setVisibility(View.INVISIBLE);
            textView_execution_second_info.setVisibility(View.VISIBLE);
            // Both message strings are parsed as HTML, so markup in the provider's text is
            // rendered rather than shown literally.
            textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));

            jsonUtil.setButtonShape(getContext(), button_sdk_next);
            button_sdk_next.setText(R.string.sdk__generic_button_start);
            // These tags are set before updateColorConfig runs on the next lines.
            textView_sdk_test_title.setTag("titletext");
            textView_sdk_skip.setTag("textbutton");
            updateColorConfig();


        }catch(Exception e){
            Log.e("ERROR","INCATCH");
            if(mListener != null)
                mListener.fragmentError(e);
        }
    }

    @Override
    public void showInstructionDialog(){
        // Guards against the button not having been bound when this is called.
        if(button_sdk_next!=null){
            button_sdk_next.setEnabled(true);
        }
        if(mDataProvider!=null && mDataProvider.isTTSEnable()){
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops speech when the screen is paused so it does not keep talking in the background.
        dismissTextToSpeech();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        int i = v.getId();
        if (i == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick","textView_sdk_skip ");
                // Skips are reported only when a listener is attached, with code 117.
                mListener.actionSkip(117);
            }
        } else if (i == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick","button_sdk_next ");
            // Next does not advance directly; the battery check decides whether a warning dialog
            // is shown first.
            checkBattery();
        }
    }

    private void checkBattery(){
        AppUtils appUtils = new AppUtils(getActivity());
        boolean isBatteryValid = appUtils.isBatteryLevelValid();
        if(isBatteryValid){
            clickNext();
        }else{
            // requireNonNull throws if the fragment is no longer attached to an activity, and that
            // exception is not caught here.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogStyle);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(mDataProvider.getBatterycheckdialogTitle());
            alertDialog.setMessage(mDataProvider.getBatterycheckdialogMessage());

            alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK still proceeds, so a low battery only warns the user; the dialog cannot
                    // be dismissed any other way because it is not cancelable.
                    clickNext();
                }
            });
            AlertDialog alertDialogs = alertDialog.create();
            alertDialogs.show();
            SDKColorConfig config = new SDKColorConfig(getActivity());
            // The button colors are applied after show() because an AlertDialog creates its
            // buttons when it is shown.
            config.applyColorToAlertButtons(alertDialogs);
        }
    }

    private void clickNext(){
        if(mListener!=null){
            // If the listener is null, for example after finishFragment, nothing happens.
            mListener.InstructionDone();
        }
    }

    @Override
    public void finishFragment() {
        try{
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment"," ");
            dismissTextToSpeech();
            // Clearing the listener turns every later listener call in this fragment into a no-op.
            mListener = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
