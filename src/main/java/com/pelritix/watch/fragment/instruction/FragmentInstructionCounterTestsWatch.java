/*
 * Runs the watch instruction screen shown before a test that needs a device feature, and hands
 * control back to the hosting listener. onCreateView inflates the layout, reads the data provider
 * from the "extra_input_action" argument and wires the two clickable views. onActivityCreated then
 * fills the texts and either asks the listener for permissions or enables the start button.
 * Tapping start checks feature code 4008 and reports InstructionDone or shows a not-supported
 * alert. Skip reports actionSkip(117), and finishFragment stops speech and drops the listener.
 */
package com.pelritix.watch.fragment.instruction;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

public class FragmentInstructionCounterTestsWatch extends ParentFragment implements View.OnClickListener  {

    public static final String TAG = "FragInstCounterWatch";

    /**
     * Only appears as a suffix on log tags in this class.
     */
    public int mTestid = 0;

    public TextView textView_sdk_skip;
    public TextView textView_sdk_test_title;
    public Button button_sdk_next;

    public AppUtils appUtils;
    public Dialog dialog;
    public boolean isVibrationAlertShown = false;

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The views are looked up inside the try, so a missing id is passed to fragmentError and
        // the bare inflated view is still returned.
        View rootView = inflater.inflate(R.layout.watch_sdk__instruction_layout, container, false);
        try {

            // Get the arguments passed to the fragment
            Bundle bundle = getArguments();
            if (bundle != null) {
               // setupUI, the permission check and the TTS step all read mDataProvider, so they
               // depend on this value being set before onActivityCreated runs.
               mDataProvider = bundle.getParcelable("extra_input_action");
            }

            textView_sdk_test_title = (TextView) rootView.findViewById(R.id.textView_sdk_instruction_title);
            textView_sdk_skip = (TextView) rootView.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = (Button) rootView.findViewById(R.id.button_sdk_next);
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
        try {
            appUtils = new AppUtils(getActivity());
            setupUI();
            // If mDataProvider is null here, getTestID throws; the catch below logs the message
            // and hands the exception to fragmentError.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mDataProvider.getTestID(), "onActivityCreated", " ");

            // Without a listener, neither the permission request nor showInstructionDialog runs,
            // so the start button's enabled state is not touched here.
            if(mListener != null){
                if (mDataProvider.isPermissionCheckNeeded()) {
                    if (mListener != null){
                        String[] requestPermission = mDataProvider.getPermission();
                        mListener.RequestPermission(requestPermission);
                    }
                } else {
                    showInstructionDialog();
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excep "+e.getMessage());
           if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_skip.setText(R.string.sdk__generic_skip);

        final JsonUtil jsonUtil = new JsonUtil();
        // INVISIBLE, not GONE, hides the skip text but keeps its space in the layout, so the other
        // views do not shift.
        boolean isSkipButtonVisible = jsonUtil.isSkipVisible(getContext());
        if (!isSkipButtonVisible){
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }
        button_sdk_next.setText(R.string.sdk__generic_button_start);
        textView_sdk_skip.setTag("textbutton");
        // Runs after the texts are set, so the color theme is applied to the final view state.
        updateColorConfig();
    }

    @Override
    public void showInstructionDialog() {

        // Runs when no permission check is needed. The start button is enabled before speech
        // begins, so the user can tap start while the first instruction is still being read.
        button_sdk_next.setEnabled(true);
        // The null check lets this run safely even if the provider was never read from the
        // arguments.
        if (mDataProvider != null && mDataProvider.isTTSEnable() ) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }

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
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onComplete(Result msg) {
        // do nothing;
    }

    @Override
    public void onClick(View view) {

        // Both the skip text and the start button share this listener, so the view id decides
        // which branch runs.
        final int i = view.getId();
        if (i == R.id.textView_sdk_skip) {

            if (null != mListener) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestid, "onClick", "textView_sdk_skip ");
                mListener.actionSkip(117);
            }

        }  else if (i == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestid, "onClick", "button_sdk_next ");
            checkVibrationSensoravailability();
        }
    }

    private void checkVibrationSensoravailability() {

        AppUtils appUtils = new AppUtils(getActivity());
        // A fresh AppUtils is built here rather than using the field, which is set in
        // onActivityCreated.
        boolean isVibrationFeatureSupported = appUtils.isFeatureSupportedOnDevice(getActivity(), 4008);
        if (isVibrationFeatureSupported == true) {
            Log.d("FragInstCounter", Build.MANUFACTURER.toLowerCase() + " " + Build.VERSION.SDK_INT);
            if (mListener != null) {
                mListener.InstructionDone();
            }
        } else {
            String title = getActivity().getString(R.string.sdk__vibration_test_title);
            // Passes the title and the dialog field to the inherited alert helper. The listener is
            // not told InstructionDone on this branch.
            showAlertFeatureNotSupportedWatch(title,dialog);
        }
    }

    public void showAlertVibrationHaptic(String title) {

        if (getActivity() != null) {
            // Builds a non-cancelable alert: Settings opens the accessibility settings screen, and
            // Skip reports actionSkip(117) to the listener.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(getActivity().getString(R.string.sdk__alert_vibration_haptic_setting));

            alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialogInterface, i) -> {
                Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                getActivity().startActivity(intent);
            });

            alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialogInterface, i) -> {
                if (null != mListener) {
                    mListener.actionSkip(117);
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // The color step runs after show(), because an AlertDialog's buttons are created only
            // once it is shown.
            final SDKColorConfig colorConfig = new SDKColorConfig(getActivity());
            colorConfig.applyColorToAlertButtons(alertDialog);

        }
    }

    @Override
    public void finishFragment() {
        try{
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+" "+mTestid, "finishFragment", " ");
            dismissTextToSpeech();

            // Once the listener is null, every later guarded callback in this class becomes a
            // no-op.
            mListener = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
