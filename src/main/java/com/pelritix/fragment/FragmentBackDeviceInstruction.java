/*
 * Shows the instructions for a test run on the back of the device. It fills a title, two
 * instruction lines and a note from the DataProvider, loops an animation, and keeps Start disabled
 * until showInstructionDialog runs. Start shows a non-cancelable "feature not available" alert
 * when the device reports no front camera feature and the test ID is 2013; otherwise it reports
 * InstructionDone. "View instructions" swaps a steps fragment into the back_device_frame
 * container, and Skip reports code 117.
 */
package com.pelritix.fragment;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;

public class FragmentBackDeviceInstruction extends ParentFragment implements View.OnClickListener {

    public TextView textView_sdk_test_title,textView_sdk_test_first_instruction,textView_sdk_test_second_instruction,textview_sdk_skip, textview_sdk_test_notes, textView_sdk_view_instructions;
    public Button button_sdk_start;
    public LottieAnimationView animationView;
    public AlertDialog alertDialog;
    public TestState testState;

    public FragmentBackDeviceInstruction() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding failures are reported to the listener, and the view is still returned.
        View view = inflater.inflate(R.layout.sdk__execution_activity_back_device,container,false);
        try {
            Bundle args = getArguments();

            if (args != null) {
                mDataProvider = (DataProvider) args.getParcelable("extra_input_action");
            }

            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_first_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_second_instruction = view.findViewById(R.id.textView_sdk_test_instruction_2);
            textview_sdk_test_notes = view.findViewById(R.id.textView_sdk_test_instruction_note);
            textView_sdk_view_instructions = view.findViewById(R.id.textView_sdk_view_instructions);
            textview_sdk_skip=view.findViewById(R.id.textView_sdk_skip);
            button_sdk_start = view.findViewById(R.id.button_sdk_next);
            button_sdk_start.setOnClickListener(this);
            // All three clickable views share onClick, which branches on view ID.
            textView_sdk_view_instructions.setOnClickListener(this);
            textview_sdk_skip.setOnClickListener(this);


        } catch (Exception ex) {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }

        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            setupUI();

            // Without a listener neither branch runs and Start stays disabled; when permissions
            // are needed, Start is not enabled here either.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String reqPermissions[] = mDataProvider.getPermission();
                    mListener.RequestPermission(reqPermissions);

                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            if (mListener != null) {

                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        try {

            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            textView_sdk_test_first_instruction.setText(mDataProvider.getFirstInstructionMessage());
            textView_sdk_test_second_instruction.setVisibility(View.VISIBLE);
            textView_sdk_test_second_instruction.setText(mDataProvider.getSecondInstructionMessage());
            textview_sdk_test_notes.setText(mDataProvider.getInfoText());

            JsonUtil jsonUtil = new JsonUtil();

            button_sdk_start.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
            jsonUtil.setButtonShape(getContext(), button_sdk_start);
            button_sdk_start.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            button_sdk_start.setText(R.string.sdk__generic_button_start);
            // Disabled here and enabled only by showInstructionDialog, so setupUI has to run first
            // or the button would end up disabled again.
            button_sdk_start.setEnabled(false);


        } catch (Exception e) {
            Log.e("ERROR", "INCATCH");

            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }



    }

    @Override
    public void showInstructionDialog() {


        // The spoken text matches the first on-screen instruction line.
        if (button_sdk_start != null) {
            button_sdk_start.setEnabled(true);
        }
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }

    }


    @Override
    public void onPause() {
        super.onPause();

        // Speech stops whenever the fragment leaves the foreground; a HANDLER_STARTED state falls
        // back to STARTED.
        dismissTextToSpeech();

        if (testState == TestState.HANDLER_STARTED) {
            testState = TestState.STARTED;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        dismissTextToSpeech();
        // After detach the listener is gone, so the null-checked callbacks here do nothing.
        mListener = null;
    }

    @Override
    public void onClick(View view) {

        int id=view.getId();

        if(id==R.id.textView_sdk_view_instructions){
            // The back-stack entry lets Back undo this replacement and return to the previous
            // content of back_device_frame.
            FragmentBackDeviceStepsInstruction fragmentBackDeviceInstruction =new FragmentBackDeviceStepsInstruction();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.back_device_frame,fragmentBackDeviceInstruction).addToBackStack("backDeviceInstructions");
            transaction.commit();

        }else if(id==R.id.button_sdk_next) {
            // Closes any dialog held in the alertDialog field before deciding; the alert built
            // below is a local variable and is not stored in that field.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // Asks whether the device reports a front-facing camera feature; the answer matters
            // only for test ID 2013.
            boolean isBackFeatureAvailable = requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

            if (!isBackFeatureAvailable && mDataProvider.getTestID() == 2013) {
                AlertDialog.Builder builder
                        = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

                // Not cancelable, so OK is the only way out: it reports skip code 113 and finishes
                // the activity.
                builder.setCancelable(false);
                builder.setTitle(mDataProvider.getTitle());
                builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
                builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (mListener != null) {
                            mListener.actionSkip(113);
                        }
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Colours are applied after show, because the dialog's buttons exist only once it
                // is shown.
                new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
            } else {
                if (mListener != null) {
                    mListener.InstructionDone();

                }
                // The activity is finished in both branches; after the alert, only once OK is tapped.
                requireActivity().finish();
            }
        }else if(id==R.id.textView_sdk_skip){
            // Reports skip code 117, then runs finishFragment.
            mListener.actionSkip(117);
            finishFragment();
        }
    }
}
