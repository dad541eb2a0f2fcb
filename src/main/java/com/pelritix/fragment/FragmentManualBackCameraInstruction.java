/*
 * Runs the instruction screen shown before a manual camera test, then decides whether the test may
 * start. onCreateView binds the views and reads the test's DataProvider from the arguments.
 * onActivityCreated fills the screen in setupUI, then either asks the listener for permissions or
 * enables the start button. Tapping start runs three checks in order: fold state, camera presence
 * and battery. That chain ends in mListener.InstructionDone, a skip code sent through
 * mListener.actionSkip, or an alert. testState links the start tap to the pause and resume
 * handling, and m_handler with m_handlerTask is cancelled from several places.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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

public class FragmentManualBackCameraInstruction extends ParentFragment implements View.OnClickListener {
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;

    public TextView textView_sdk_skip;
    public TextView textView_execution_second_info;

    public Button button_sdk_next;
    /**
     * Set to LAUNCHED when start is tapped; onPause turns HANDLER_STARTED into STARTED after
     * cancelling the pending task, and onResume reruns checkBattery only from STARTED.
     */
    public TestState testState;
    /**
     * Created in setupUI, so it is null until that step has run; it is cancelled together with
     * m_handlerTask in onPause, the low-battery OK button and finishFragment.
     */
    public Handler m_handler;
    public Runnable m_handlerTask;
    /**
     * Holds the low-battery dialog that showBatteryLowDialog builds.
     */
    public AlertDialog dialog;
    public AppUtils appUtils;

    public static final String TAG = "FragManualBackCamInst";
    public Context mContext;
    public LottieAnimationView middle_icon;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // its container itself.
        View view = layoutInflater.inflate(R.layout.sdk__instruction_fragment_set_one, viewGroup, false);
        // A failure while binding views is reported through the listener's fragmentError; the
        // inflated view is still returned.
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // mDataProvider is inherited, since this class does not declare it; without
                // arguments it stays unset, and onActivityCreated then throws on it and reports
                // through fragmentError.
                mDataProvider = (DataProvider) arguments.getParcelable("extra_input_action");
            }
            this.textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            this.textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            this.textView_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);
            this.button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            this.textView_execution_second_info = (TextView) view.findViewById(R.id.textView_sdk_test_instruction_note);
            this.middle_icon = view.findViewById(R.id.animationView);
            // Both clickable views share this fragment's onClick, which tells them apart by view
            // id.
            this.button_sdk_next.setOnClickListener(this);
            this.textView_sdk_skip.setOnClickListener(this);
        } catch (Exception e) {
            if (this.mListener != null) {
                this.mListener.fragmentError(e);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "testId " + mDataProvider.getTestID());

            appUtils = new AppUtils(getActivity());
            setupUI();

            // Without a listener neither the permission request nor showInstructionDialog runs, so
            // the start button is not enabled here.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    if (mListener != null) {
                        String permission[] = mDataProvider.getPermission();
                        // The permission request goes through the listener rather than being made
                        // by the fragment.
                        mListener.RequestPermission(permission);
                    }
                } else {
                    // No permissions are needed, so the start button can be enabled at once.
                    showInstructionDialog();
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    private void setupUI() {
        try {

            JsonUtil jsonUtil = new JsonUtil();

            // Execution modes 1 and 6 use built-in resource strings chosen by test ID: 8010 takes
            // both title and instruction from resources, while 8011 and 2014 keep the provider's
            // title; any other ID in these modes leaves both texts as the layout set them.
            if ((jsonUtil.getExecutionMode(getActivity()) == 1) || (jsonUtil.getExecutionMode(getActivity()) == 6)) {
                if (mDataProvider.getTestID() == 8010) {
                    this.textView_sdk_test_title.setText(getString(R.string.sdk__manual_back_camera_test_title_warehouse));

                    this.textView_sdk_test_instruction.setText(getString(R.string.sdk__manual_back_camera_test_instructionscreen_primaryinfo_warehouse));
                } else if (mDataProvider.getTestID() == 8011) {

                    this.textView_sdk_test_title.setText(mDataProvider.getTitle());
                    this.textView_sdk_test_instruction.setText(getString(R.string.sdk__manual_front_camera_test_instructionscreen_primaryinfo_warehouse));
                } else if (mDataProvider.getTestID() == 2014) {

                    this.textView_sdk_test_title.setText(mDataProvider.getTitle());
                    this.textView_sdk_test_instruction.setText(getString(R.string.sdk__manual_front_main_camera_test_instructionscreen_primaryinfo_warehouse));
                }
            } else {
                // All other modes take both title and instruction text from the provider.
                this.textView_sdk_test_title.setText(mDataProvider.getTitle());
                this.textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
            }

            this.textView_sdk_skip.setText(R.string.sdk__generic_skip);
            // The provider's drawable ID is passed to the Lottie view as its animation resource.
            this.middle_icon.setAnimation(mDataProvider.getDrawableID());
            if (jsonUtil.isSkipVisible(getContext()) == false) {
                // INVISIBLE hides the skip text but keeps its space in the layout.
                this.textView_sdk_skip.setVisibility(View.INVISIBLE);
            }

            // The second note shows in every mode except 1 and 5; for example mode 6 shows it and
            // mode 1 hides it. Its text is parsed as HTML.
            if (!((jsonUtil.getExecutionMode(getActivity()) == 1) || (jsonUtil.getExecutionMode(getActivity()) == 5))) {
                this.textView_execution_second_info.setVisibility(View.VISIBLE);
                this.textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
            } else {
                this.textView_execution_second_info.setVisibility(View.INVISIBLE);
            }

            jsonUtil.setButtonShape(getContext(),this.button_sdk_next);
            this.button_sdk_next.setText(R.string.sdk__generic_button_start);

            // A Handler built with no Looper argument binds to the current thread's Looper, which
            // is the main thread during onActivityCreated.
            m_handler = new Handler();
            this.textView_sdk_test_title.setTag("titletext");
            this.textView_sdk_skip.setTag("textbutton");

            updateColorConfig();

        } catch (Exception e) {

            // Errors here are only logged, so every set-up step after the failing one is skipped
            // without telling the listener.
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setupUI", "excp" + e.getMessage());
        }
    }


    @Override
    public void showInstructionDialog() {
        // Reached once no permission request is needed, or directly by callers of this override.
        button_sdk_next.setEnabled(true);
        // Text-to-speech reads the same first-instruction message shown in the second note.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running handler task is cancelled; moving to STARTED lets onResume restart the
        // flow through checkBattery.
        if (this.testState == TestState.HANDLER_STARTED) {
            this.m_handler.removeCallbacks(this.m_handlerTask);
            this.testState = TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment left in LAUNCHED or with a null state does nothing here.
        if (this.testState == TestState.STARTED) {
            checkBattery();
            return;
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
    public void onComplete(Result result) {

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Skip reports code 117 to the listener.
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        } else if (id == R.id.button_sdk_next) {
            // LAUNCHED is not acted on by onPause or onResume.
            this.testState = TestState.LAUNCHED;

            // The front camera test requires the foldable screen to be folded
            if ((mDataProvider.getTestID() == 8011) || (mDataProvider.getTestID() == 8011)) {
                // Any state other than the three compared leaves the tap without effect.
                if (getDeviceState().equals("NORMAL_DEVICE")) {
                    checkCameraExist();
                } else if (getDeviceState().equals("FLAT")) {
                    showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                } else if (getDeviceState().equals("HALF_OPENED")) {
                    showAlertDeviceScreenShouldBeFolded(mDataProvider.getTitle());
                }
            } else {

                // Tests other than 8011 skip the fold check and go straight to the camera check.
                checkCameraExist();

            }
        }
    }


    @Override
    public String getDeviceState() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "getDeviceState ", "screen state : " + LibConstants.SCREEN_STATE);
        // The state is read from a static field in LibConstants, so the fragment holds no fold
        // state of its own.
        return LibConstants.SCREEN_STATE;
    }

    private void checkCameraExist() {
        Context activity = getActivity();
        // Throws NullPointerException if the fragment is no longer attached to an activity.
        Objects.requireNonNull(activity);

        // A missing front camera only stops test 8011; every other test goes on to the battery
        // check.
        if ((!activity.getPackageManager().hasSystemFeature("android.hardware.camera.front")) && mDataProvider.getTestID() == 8011) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            // The dialog cannot be cancelled, so its only way out is OK, which reports skip code
            // 113.
            builder.setCancelable(false);
            builder.setTitle(mDataProvider.getTitle());
            builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mListener != null) {
                        mListener.actionSkip(113);
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);

        } else {
            checkBattery();
        }
    }


    private void checkBattery() {
        FragmentActivity activity = getActivity();
        // The check builds its own AppUtils instead of using the appUtils field.
        if (new AppUtils(activity).isBatteryLevelValid()) {

            // The front and main camera test needs the foldable screen unfolded:
            // a flat screen continues, any other state shows an alert
            if (mDataProvider.getTestID() == 2014) {
                FragmentActivity activity1 = getActivity();
                AppUtils appUtils_new = new AppUtils(activity1);

                // Feature 2012 must be supported before the fold state is looked at; otherwise a
                // not-supported alert is shown.
                if (appUtils_new.isFeatureSupportedOnDevice(getActivity(), 2012)) {

                    // This branch reads the fold state from the host activity, cast to
                    // SDKContainerActivity, not from this fragment's getDeviceState.
                    if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                        showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__manual_front_main_camera_test_title));
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                        if (mListener != null) {
                            // The return ends the method at once after handing control back to the
                            // listener.
                            mListener.InstructionDone();
                            return;
                        }
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                        showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__manual_front_main_camera_test_title));
                    }
                } else {
                    showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__manual_front_main_camera_test_title));
                }
            } else {
                // Every test other than 2014 ends the instruction step here, provided a listener
                // exists.
                if (mListener != null) {
                    mListener.InstructionDone();
                    return;
                }
            }

        } else {
            // Low battery shows the provider's battery title and message in a dialog that cannot
            // be cancelled; OK reports skip code 109.
            FragmentActivity activity1 = getActivity();
            Objects.requireNonNull(activity1);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity1, R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(mDataProvider.getBatterycheckdialogTitle());
            builder.setMessage(mDataProvider.getBatterycheckdialogMessage());
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mListener != null) {
                        mListener.actionSkip(109);
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
        }


    }


    /**
     * In modes 1 and 6 the title depends on the test ID: 8010 uses a resource string, 8011 and
     * 2014 use the provider's title, and any other ID gets no title. Other modes always use the
     * provider's title.
     */
    public void showBatteryLowDialog() {

        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        JsonUtil jsonUtil = new JsonUtil();
        builder.setCancelable(false);

        if ((jsonUtil.getExecutionMode(getContext()) == 1) || (jsonUtil.getExecutionMode(getContext()) == 6)) {
            if (mDataProvider.getTestID() == 8010) {
                builder.setTitle(getString(R.string.sdk__manual_back_camera_test_alert_title_low_battery_warehouse));
            } else if (mDataProvider.getTestID() == 8011 || mDataProvider.getTestID() == 2014) {
                builder.setTitle(mDataProvider.getBatterycheckdialogTitle());
            }

        } else {
            builder.setTitle(mDataProvider.getBatterycheckdialogTitle());
        }
        builder.setMessage(mDataProvider.getBatterycheckdialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The pending handler task is cancelled before skipping, so it cannot run once the
                // test has been left.
                FragmentManualBackCameraInstruction.this.m_handler.removeCallbacks(FragmentManualBackCameraInstruction.this.m_handlerTask);

                if (mListener != null) {
                    mListener.actionSkip(109);
                }
            }
        });
        // Stored in the dialog field so that it stays reachable after this method returns.
        dialog = builder.create();
        dialog.show();

        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }


    @Override
    public void finishFragment() {
        try {
            // The null check covers the case where setupUI never created the handler.
            if (m_handler != null) {
                m_handler.removeCallbacks(m_handlerTask);
            }

            dismissTextToSpeech();
            // Clearing the listener makes later dialog or click callbacks skip their listener
            // calls, since each one checks for null.
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
