package com.pelritix.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.pelritix.util.LibConstants;

public class FragmentGroupTestInstruction extends ParentFragment implements View.OnClickListener {

    public static final String TAG="FragmentGroupTestInstruction";
    public ImageView imageView_sdk_first_set_middle_icon;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction,  textView_sdk_test_instruction_2, textView_sdk_skip;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    public JsonUtil jsonUtil;

    public FragmentGroupTestInstruction() {
        jsonUtil=new JsonUtil();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            Bundle bundle=getArguments();
            if (bundle!=null){
                mDataProvider=bundle.getParcelable("extra_input_action");
            }

            animationView = view.findViewById(R.id.animationView);
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);


            textView_sdk_test_instruction_2 = (TextView) view.findViewById(R.id.textView_sdk_test_instruction_note);

            textView_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);

            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);



            // Views are looked up and listeners set before this log line, so the returned view
            // stays usable even if this line throws.
            LoggerSDK.getInstance().log(getActivity(), Log.INFO,TAG, "onCreateView ", "FOLD_LOG testID: "+ mDataProvider.getTestID());
        }catch (Exception e){
            if (mListener!=null) {
                mListener.fragmentError(e);
            }
        }
        // The view is returned even after an error so the fragment always has a layout.
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setupUI();
            if (mListener != null) {
                // When permissions are needed, only the request is made here and
                // showInstructionDialog is not called on this path. With no listener attached,
                // neither step runs.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            if (mListener!=null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Set UI Functionalities
     */
    private void setupUI() {
        try {
            textView_sdk_test_title.setText(mDataProvider.getTitle());

            // FLAT shows the unfolded text and hides the note. INVISIBLE keeps the note's space in
            // the layout.
            if (LibConstants.SCREEN_STATE=="FLAT") {
                textView_sdk_test_instruction.setText(getString(R.string.sdk__main_screen_group_test_instruction_screen_primary_info_unfolded));
                textView_sdk_test_instruction_2.setVisibility(View.INVISIBLE);
            }else {
                textView_sdk_test_instruction.setText(getString(R.string.sdk__main_screen_group_test_instruction_screen_primary_info));
                textView_sdk_test_instruction_2.setVisibility(View.VISIBLE);
                // The flags overload of Html.fromHtml exists only from API 24 (N); older devices
                // use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction_2.setText(Html.fromHtml(getString(R.string.sdk__main_screen_group_test_instruction_screen_note_info), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction_2.setText(Html.fromHtml(getString(R.string.sdk__main_screen_group_test_instruction_screen_note_info)));
                }
            }

            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            // This local instance shadows the jsonUtil field.
            JsonUtil jsonUtil = new JsonUtil();
            if(!jsonUtil.isSkipVisible(getContext())){
                textView_sdk_skip.setVisibility(View.INVISIBLE);
            }

            button_sdk_next.setText(getString(R.string.sdk__generic_button_start));
            button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
            jsonUtil.setButtonShape(getContext(),button_sdk_next);
            button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));

            // Keyed on the same state as the text above: FLAT shows a static icon and every other
            // state shows the looping animation.
            if (LibConstants.SCREEN_STATE=="FLAT") {
                animationView.setVisibility(View.GONE);
                imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
                imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk_foldable_open);
            } else {
                imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
                animationView.setVisibility(View.VISIBLE);
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(LottieDrawable.INFINITE);
            }

            // Tags are set before updateColorConfig, which runs last.
            textView_sdk_test_title.setTag("titletext");
            textView_sdk_skip.setTag("textbutton");

            updateColorConfig();

        } catch (Exception e) {
            if (mListener!=null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void showInstructionDialog() {

        // Null check because this can run before onCreateView has bound the button.
        if(button_sdk_next!=null)
        {
            button_sdk_next.setEnabled(true);
        }
        if(mDataProvider!=null && mDataProvider.isTTSEnable()){
            initializeTTS(getActivity(),mDataProvider.getFirstInstructionMessage());
        }
    }

    /**
     * to stop tts when fragment paused
     */
    @Override
    public void onPause() {
        super.onPause();
        // Speech stops whenever the screen leaves the foreground.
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
    /**
     * detach listener on Fragment Detached
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dismissTextToSpeech();
        // Clearing the listener after stopping speech makes every later guarded callback a no-op.
        mListener = null;
    }

    /**
     * overriding method will handle click events
     *
     * @param view view as base class
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.textView_sdk_skip) {
            // fold_state is reset to 0 only on NORMAL_DEVICE, and before the skip is reported.
            if (LibConstants.SCREEN_STATE=="NORMAL_DEVICE") {
                AppUtils aUtils = new AppUtils(getActivity());
                aUtils.savePrefInt("fold_state", 0);
            }

            if(mListener!=null){
                if (!jsonUtil.isSkipVisible(getContext())) {
                    mListener.actionIFail(106);
                } else {
                    mListener.actionSkip(117);
                }
            }
        } else if (id == R.id.button_sdk_next) {
            // When skip starts hidden and the execution mode is not 5, pressing start reveals the
            // skip view relabeled as fail. Its id is unchanged, so tapping it takes the skip
            // branch, which then reports a failure.
            if(!new JsonUtil().isSkipVisible(getContext()) && new JsonUtil().getExecutionMode(getContext())!=5){
                textView_sdk_skip.setVisibility(View.VISIBLE);
                textView_sdk_skip.setText(R.string.sdk__generic_button_fail);
            }
            LoggerSDK.getInstance().log(getActivity(), Log.INFO,TAG, "Next_Button_Click ", "FOLD_LOG Screen State "+LibConstants.SCREEN_STATE);

            // Only FLAT proceeds to clickNext. NORMAL_DEVICE and HALF_OPENED get the unfold
            // dialog, and any other state makes the tap do nothing.
            if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(),30001)) {
                if(LibConstants.SCREEN_STATE.equals("NORMAL_DEVICE")){
                    showSensorForScreenNeedToBeInUnFoldState(getActivity().getString(R.string.sdk__main_screen_group_test_title));
                }else if(LibConstants.SCREEN_STATE.equals("FLAT")){
                    clickNext();
                }else if(LibConstants.SCREEN_STATE.equals("HALF_OPENED")){
                    showSensorForScreenNeedToBeInUnFoldState(getActivity().getString(R.string.sdk__main_screen_group_test_title));
                }
            }else{
                showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__main_screen_group_test_title));
            }
        }
    }

    private void clickNext() {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO,TAG, "clickNext ", "FOLD_LOG clickNext");

        if(mListener!=null){
            mListener.InstructionDone();
        }

    }


    public void showSensorForScreenNeedToBeInUnFoldState(String title) {
        // Nothing is shown once the fragment has no activity.
        if(getActivity()!=null){
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            // The dialog cannot be cancelled, so the user must pick a button. OK only logs and
            // closes the dialog, leaving the user on this screen to unfold and press start again.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(getActivity().getString(R.string.sdk__main_screen_group_message_device_need_unfolded_state));

            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO,TAG, "showSensorForScreenNeedToBeInUnFoldState ", "FOLD_LOG Need to be Unfold Execution started onClick OK ");

            });

            // The negative label depends on execution mode: mode 0 shows the "can't" text and
            // every other mode shows "fail". Both call actionIFail.
            alertDialogBuilder.setNegativeButton(new JsonUtil().getExecutionMode(getActivity())== 0 ? getString(R.string.sdk__generic_i_cant):getString(R.string.sdk__generic_fail), (dialog, which) -> {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO,TAG, "showSensorForScreenNeedToBeInUnFoldState ", "FOLD_LOG setNegativeButton clicked");
                if(mListener!=null)
                    mListener.actionIFail(152);
            });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Button colors are applied after show(), because an AlertDialog's buttons exist only
            // once it is shown.
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
        }
    }

    @Override   public void finishFragment()
    {
        // Same cleanup as onDetach, and any exception is swallowed so finishing never throws.
        try {
            dismissTextToSpeech();
            mListener = null;
        }catch (Exception e){e.printStackTrace();}

    }
}
