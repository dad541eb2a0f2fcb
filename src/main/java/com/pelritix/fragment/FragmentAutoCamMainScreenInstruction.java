/*
 * An instruction screen shown before a device test. It reads a DataProvider from the fragment
 * arguments and fills in the title, instruction text, animation and buttons. It then either asks
 * the listener for permissions or enables Start and may speak the first instruction. Pressing
 * Start sends the test ID through fold-state, feature-support, front-camera and battery checks,
 * which end in InstructionDone, an alert, or a skip or fail code sent to mListener. mDataProvider
 * and mListener come from ParentFragment and are shared by every step, and setupUI relies on the
 * views that onCreateView binds, so onCreateView must run first.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

import java.util.Objects;

public class FragmentAutoCamMainScreenInstruction extends ParentFragment implements View.OnClickListener {
    public String TAG = "FragAutoCamMainScreenInst";
    public Button button_sdk_next;
    public TextView textView_sdk_skip, textView_sdk_test_title, textView_sdk_test_instruction, textView_execution_second_info;
    public AppUtils appUtils;
    public LottieAnimationView middle_icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated outside the try, so a view is returned even if binding fails.
        View rootView = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // If there are no arguments, mDataProvider keeps whatever value the parent
                // fragment already holds.
                mDataProvider = arguments.getParcelable("extra_input_action");
            }

            textView_sdk_test_title = (TextView) rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) rootView.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = (TextView) rootView.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = (Button) rootView.findViewById(R.id.button_sdk_next);
            // The field name differs from the view id. This is the note under the instruction,
            // which setupUI hides in execution mode 5.
            textView_execution_second_info = (TextView) rootView.findViewById(R.id.textView_sdk_test_instruction_note);
            middle_icon = (LottieAnimationView) rootView.findViewById(R.id.animationView);

            // Both views share one listener, and onClick tells them apart by view id.
            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " testId " + mDataProvider.getTestID() );
        try {
            appUtils = new AppUtils(getActivity());
            // The texts and buttons are filled in before the permission request or instruction
            // step, so the screen is complete either way.
            setupUI();
            if (mListener != null) {
                // On the permission path this method neither enables Start nor starts speech. If
                // mListener is null, neither path runs.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    if (mListener != null) {
                        String[] lstPermission = mDataProvider.getPermission();
                        mListener.RequestPermission(lstPermission);
                    }
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage() );
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    /**
     * Copies the provider's texts and animation into the bound views and applies config-driven
     * visibility and button styling. It must run after onCreateView has bound the views.
     */
    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", " " );
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());

        textView_sdk_skip.setText(R.string.sdk__generic_skip);

        middle_icon.setAnimation(mDataProvider.getDrawableID());

        JsonUtil jsonUtil = new JsonUtil();
        // INVISIBLE keeps the view's layout space, so the screen does not shift when the view is
        // later shown by the Start handler.
        if(!jsonUtil.isSkipVisible(getContext())) { //skipButtonStatus
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }

        // execution mode 5 hides the second instruction note
        if(jsonUtil.getExecutionMode(getActivity()) == 5) {
            textView_execution_second_info.setVisibility(View.INVISIBLE);
        } else {
            textView_execution_second_info.setVisibility(View.VISIBLE);
            // Html.fromHtml renders any markup in the message, so the provider text may contain
            // HTML tags.
            textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
        }

        jsonUtil.setButtonShape(getContext(), button_sdk_next);

        button_sdk_next.setText( R.string.sdk__generic_button_start);

        // The tags are set before updateColorConfig runs, so that step can see them.
        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");

        updateColorConfig();

    }

    @Override
    public void showInstructionDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showInstructionDialog", " " );
        // Enables Start. Until then, onClick cannot be reached through the button.
        button_sdk_next.setEnabled(true);

        // Speech starts only when a provider is present and has text-to-speech enabled. The spoken
        // text is the same first instruction shown in the note.
        if(mDataProvider != null) {
            if (mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(),mDataProvider.getFirstInstructionMessage());
            }
        }

    }

    @Override
    public void onComplete(Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete", " " );
    }

    @Override
    public void onPause() {
        super.onPause();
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
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", " " );
        int viewId = v.getId();
        if (viewId == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip " );
                if (!new JsonUtil().isSkipVisible(getContext())) {
                    mListener.actionIFail(106);
                } else {
                    mListener.actionSkip(117);
                }
            }
        } else if (viewId == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next " );

            // If config hides skip and execution mode is not 5, pressing Start shows the skip view
            // relabelled as fail. It keeps its view id, and tapping it then calls actionIFail(106).
            if(!new JsonUtil().isSkipVisible(getContext())) { //skipButtonStatus
                if(new JsonUtil().getExecutionMode(getContext()) != 5){
                    textView_sdk_skip.setVisibility(View.VISIBLE);
                    textView_sdk_skip.setText(R.string.sdk__generic_button_fail);
                }
            }

            // Routes by test ID. For example, test 8004 on a device reporting "FLAT" or
            // "HALF_OPENED" shows the fold alert, while "NORMAL_DEVICE" continues to the camera
            // check. Any other state string does nothing, and unlisted IDs go straight to the
            // camera check.
            switch (mDataProvider.getTestID()) {
                case 8008:
                case 8004:
                    // The cast requires the host activity to be an SDKContainerActivity, otherwise
                    // a ClassCastException is thrown from the click.
                    if(((SDKContainerActivity)getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                        checkCameraExist();
                    } else if(((SDKContainerActivity)getActivity()).getDeviceState().equals("FLAT")) {
                        showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                    } else if(((SDKContainerActivity)getActivity()).getDeviceState().equals("HALF_OPENED")) {
                        showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                    }
                    break;
                case 2018:
                    screenStateCheck();
                    break;
                case 2015:
                case 2016:
                case 2017:
                case 2019:
                    LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "button_sdk_next ", " main screen test screen state is "+ LibConstants.SCREEN_STATE);
                    // For example, test 2016 on a device where the feature is unsupported shows
                    // the not-supported alert. If supported, it continues to the fold check.
                    boolean isSupported = new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID());

                    if(!isSupported) {// Check Feature is Supported On Device or Not
                        showAlertFeatureNotSupported(mDataProvider.getTitle());
                    } else {
                        screenStateCheck();
                    }
                    break;
                default:
                    checkCameraExist();
                    break;
            }
        }
    }

    /**
     * Applies only to models in the fold-supported list. Unlike the 8004/8008 branch, it needs the
     * device unfolded: only "FLAT" continues to the camera check, "NORMAL_DEVICE" and
     * "HALF_OPENED" show the unfold alert, and any other state stops here. Models not in the list
     * go straight to the camera check.
     */
    public void screenStateCheck() {
        if(LibConstants.list_of_fold_supported_devices.contains(Build.MODEL)) {
            if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                showAlertDeviceScreenShouldBeUnFolded(mDataProvider.getTitle());
            } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                checkCameraExist();
            } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                showAlertDeviceScreenShouldBeUnFolded(mDataProvider.getTitle());
            }
        } else {
            checkCameraExist();
        }
    }

    /**
     * A missing front camera blocks only tests 2015, 2016 and 2017; test 2019 and all other IDs go
     * on to the battery check. The blocking dialog cannot be cancelled, so only its OK button
     * closes it, reporting skip code 113.
     */
    private void checkCameraExist() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkCameraExist", " " );
        boolean frontCam =
                        Objects.requireNonNull(getActivity())
                        .getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);


        if (!frontCam && (mDataProvider.getTestID() == 2015 || mDataProvider.getTestID() == 2016 || mDataProvider.getTestID() == 2017)) {
            LoggerSDK.getInstance().debugLog(getContext(), TAG + " checkCameraExist (!frontCam)");


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(mDataProvider.getTitle());
            builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.actionSkip(113);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Colours are applied after show(), because an AlertDialog creates its buttons only
            // when it is shown.
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);

        } else {
            checkBattery();
        }
    }

    /**
     * The last check before the test starts. A valid battery level sends InstructionDone.
     * Otherwise a non-cancellable dialog shows the provider's battery title and message, and its
     * OK button reports skip code 109.
     */
    private void checkBattery() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkBattery", " " );
        FragmentActivity activity = getActivity();
        // This local AppUtils shadows the field set in onActivityCreated.
        AppUtils appUtils = new AppUtils(activity);
        if (appUtils.isBatteryLevelValid()) {
            if (mListener != null) {
                mListener.InstructionDone();
            }
        } else {
            // requireNonNull throws if the fragment is no longer attached to an activity, instead
            // of building the dialog with a null context.
            Context context = Objects.requireNonNull(getActivity());
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

            builder.setCancelable(false);
            builder.setTitle(mDataProvider.getBatterycheckdialogTitle());
            builder.setMessage(mDataProvider.getBatterycheckdialogMessage());

            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.actionSkip(109);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);

        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " " );
            dismissTextToSpeech();
            mListener = null;
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

}
