/*
 * Shows the instruction screen for a neutral face-ID step and, on API 28 or higher, opens a dialog
 * that offers to set up face recognition in system settings. onCreateView reads the data provider
 * from the "extra_input_action" argument and binds the views. onActivityCreated builds AppUtils
 * and runs setupUI, which fills the texts and animation, hides Skip when JsonUtil says so, and
 * picks between the setup dialog and showAlertFeatureNotSupported. The dialog records
 * "NEUTRAL_FACE_ID_SETTING" as true or false through saveSettingChangeAction, and its
 * feature-not-available button skips the step. Start reports InstructionDone and Skip reports
 * actionSkip, both through mListener, which finishFragment clears.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

import java.util.List;

public class FragmentNeutralFaceIDInstruction extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragNeutFaceInst";
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_skip;
    public Button button_sdk_next;
    /**
     * Set to true in onPause.
     */
    public boolean isPause = false;
    public int SETTINGS_PERMISSION = 700;
    public String resultStatus = "";
    public AppUtils appUtils;
    public List<PackageInfo> packages;
    public PackageManager pm;
    /**
     * Set to true when the user leaves for system settings from the dialog, and reset to false by
     * clickNext.
     */
    public boolean isNavigateToSetting = false;
    public JsonUtil jsonUtil = new JsonUtil();
    public LottieAnimationView middle_icon;

    public FragmentNeutralFaceIDInstruction() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Errors while reading arguments or binding views go to fragmentError, and the inflated
        // view is returned either way.
        View rootView = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = rootView.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = rootView.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = rootView.findViewById(R.id.button_sdk_next);
            middle_icon = rootView.findViewById(R.id.animationView);
            // Both clickable views share this fragment as their listener, and onClick tells them
            // apart by view id.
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
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " ");
        try {
            // AppUtils is built before setupUI. Any exception from either, such as a missing data
            // provider, is logged and then reported through fragmentError.
            appUtils = new AppUtils(getActivity());
            setupUI();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "Exception " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of its three buttons.
     */
    public final void showSetUpFacialRecognitionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__neutral_faceid_test_alert_title_setup_face_id));
        builder.setMessage(getString(R.string.sdk__neutral_faceid_test_alert_message_setup_face_id));
        builder.setPositiveButton(getString(R.string.sdk__generic_continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Continue only closes the dialog, and the user stays on this screen with Start
                // enabled.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isNavigateToSetting = true;
                // The flag and the saved setting are written before the settings screen opens.
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                saveSettingChangeAction("NEUTRAL_FACE_ID_SETTING", true);
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNeutralButton(getString(R.string.sdk__neutral_faceid_test_instructionscreen_message_feature_not_available), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // False is saved before skipping. The skip code here is 113, which differs from
                // the 117 sent by the Skip text.
                saveSettingChangeAction("NEUTRAL_FACE_ID_SETTING", false);
                if (mListener != null) {
                    mListener.actionSkip(113);
                }
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        SDKColorConfig colorConfig = new SDKColorConfig(getActivity());
        // The colors are applied after show(), once the dialog's buttons exist.
        colorConfig.applyColorToAlertButtons(alert);
    }

    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "setupUI ");
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_sdk_skip.setText(R.string.sdk__generic_skip);
        middle_icon.setAnimation(mDataProvider.getDrawableID());
         // This local variable hides the jsonUtil field for the rest of setupUI.
         JsonUtil jsonUtil = new JsonUtil();
        //show skip button or not
        if(!jsonUtil.isSkipVisible(getContext())) {
            // INVISIBLE hides Skip but keeps its space in the layout.
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        button_sdk_next.setEnabled(true);
        button_sdk_next.setText(R.string.sdk__generic_button_start);
        // API 28 (P) and above get the setup dialog. Older versions get
        // showAlertFeatureNotSupported with the step title instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            showSetUpFacialRecognitionDialog();
        else
            showAlertFeatureNotSupported(mDataProvider.getTitle());
        textView_sdk_test_title.setTag("titletext");
        textView_sdk_skip.setTag("textbutton");
        updateColorConfig();
    }

    @Override
    public void showInstructionDialog() {
        // The null checks let this run before the views or the data provider are set. Speech
        // starts only when TTS is enabled, and it reads the first instruction message.
        if (button_sdk_next != null)
            button_sdk_next.setEnabled(true);
        if (mDataProvider != null) {
            if (mDataProvider.isTTSEnable())
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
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
        int id = v.getId();
        try {
            // Skip reports code 117 to the listener, and Start goes through clickNext.
            if (id == R.id.textView_sdk_skip) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip ");
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            } else if (id == R.id.button_sdk_next) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next ");
                clickNext();
            }
        }  catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "Exception " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void clickNext() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext", " ");
        // The settings flag is cleared before the listener is told the instructions are done.
        isNavigateToSetting = false;
        if (mListener != null) {
            mListener.InstructionDone();
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            dismissTextToSpeech();
            // After this, the null checks make every listener call a no-op.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
