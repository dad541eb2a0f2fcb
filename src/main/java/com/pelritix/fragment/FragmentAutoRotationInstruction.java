/*
 * Guides the user into the auto-rotation test. It shows an animated instruction screen, then makes
 * sure the system auto-rotate setting is on, or that the app may write system settings, before
 * handing control back through InstructionDone. When neither holds, an alert sends the user to the
 * platform's write-settings screen for this package. On return, onResume re-checks and, if the app
 * can now write, switches auto-rotate on itself. The DataProvider from the "extra_input_action"
 * argument supplies the title, text, animation, permission request and test ID.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

/**
 * A {@link ParentFragment} subclass to handle instruction page of Auto Rotation Test.
 */
public class FragmentAutoRotationInstruction extends ParentFragment implements View.OnClickListener {
    public JsonUtil jsonUtil = new JsonUtil();
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public TextView textView_sdk_skip;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    public boolean istestLauched = false;
    public int ROTATION_REQUEST_ID = 1001;
    public TestState testState;
    public boolean checkFOrientation = false;
    public boolean onPause = false;
    public boolean isPause = false;

    public Runnable m_handlerTask;
    public Handler m_handler;
    /**
     * Request code for the write-settings screen launch; it goes through the host activity's
     * startActivityForResult, so any result is delivered to the activity rather than to this
     * fragment.
     */
    public static final int CODE_WRITE_SETTINGS_PERMISSION = 600;
    /**
     * Starts true and is refreshed from Settings.System.canWrite only when auto-rotate is off, so
     * while rotation is on it can hold an older value; both places that read it OR it with a fresh
     * rotation check.
     */
    public boolean settingsCanWrite = true;
    /**
     * Set when the user accepts the write-settings alert; onResume acts only while it is true, and
     * nothing here clears it, so every later resume repeats the check.
     */
    public boolean isUserNavigateToSetting = false;
    public AlertDialog alertDialog;

    public static final String TAG = "FragAutoRotInst";

    public FragmentAutoRotationInstruction() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any exception while reading arguments or binding views is reported to the listener, and
        // the inflated view is still returned.
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            Bundle args = getArguments();

            if (args != null) {
                mDataProvider = (DataProvider) args.getParcelable("extra_input_action");
            }

            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);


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

            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "onActivityCreated", "");

            setupUI();

            // Nothing further happens without a listener; with one, permissions are requested
            // first when the provider asks for them, otherwise showInstructionDialog runs straight
            // away.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String reqPermissions[] = mDataProvider.getPermission();
                    mListener.RequestPermission(reqPermissions);

                } else {
                    showInstructionDialog();
                }
            }
        }catch (Exception e){
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "onActivityCreated", "excep " + e.getMessage());
            if (mListener != null) {

                mListener.fragmentError(e);
            }
        }

    }

    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "setupUI", " ");

            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());

            textView_sdk_skip.setText(R.string.sdk__generic_skip);

            JsonUtil jsonUtil = new JsonUtil();
            if (!jsonUtil.isSkipVisible(getContext())) {
                textView_sdk_skip.setVisibility(View.INVISIBLE);
            }

            jsonUtil.setButtonShape(getContext(), button_sdk_next);

            button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            button_sdk_next.setText(R.string.sdk__generic_button_start);

            // Created in setupUI, so onPause can cancel m_handlerTask on it once the handler state
            // is HANDLER_STARTED.
            m_handler = new Handler();

            textView_sdk_test_title.setTag("titletext");
            textView_sdk_skip.setTag("textbutton");

            updateColorConfig();
        }catch (Exception e){
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "setupUI", "excp "+e.getMessage());

            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void showInstructionDialog() {

        LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "showInstructionDialog", " ");

        // The null checks let this run before the views are bound; the spoken text is the
        // provider's first instruction message, not the info text shown on screen.
        if (button_sdk_next != null) {
            button_sdk_next.setEnabled(true);
        }
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running handler task is cancelled, and the state drops back to STARTED.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "onResume", "isUserNavigateToSetting, settingsCanWrite" + isUserNavigateToSetting + " " + settingsCanWrite);

        // Acts only after the user was sent to the write-settings screen, for test ID 4012 in
        // execution mode 6 or 1; istestLauched is set before any outcome is known.
        if (isUserNavigateToSetting && mDataProvider.getTestID() == 4012 && (jsonUtil.getExecutionMode(getContext()) == 6 || jsonUtil.getExecutionMode(getContext()) == 1)) {
            istestLauched = true;

            // If the user turned auto-rotate on while away, continue at once and skip the
            // permission handling.
            if (checkAutoOrientationEnabled()) {
                clickNext();
                return;
            }
            if (checkAutoOrientationEnabled() == false)
                settingsCanWrite = Settings.System.canWrite(getActivity());

            // With permission, auto-rotate is switched on and read back, and the test continues
            // only if the read confirms it; otherwise this resume ends quietly. Without permission
            // the alert is shown again.
            if (settingsCanWrite || checkAutoOrientationEnabled()) {
                setAutoOrientationEnabled(getActivity(), true);
                if (checkAutoOrientationEnabled()) {
                    clickNext();
                }
            } else {
                showAlertForChangeSystemSetting();
            }

        }
    }

    public final void showAlertForChangeSystemSetting() {
        // Only the OK button is wired; dismissing the alert any other way leaves
        // isUserNavigateToSetting unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).setCancelable(true).setTitle(getString(R.string.sdk__auto_rotation_test_alert_title_allow_system_settings)).setMessage(getString(R.string.sdk__auto_rotation_test_alert_message_allow_system_settings)).setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isUserNavigateToSetting = true;
                dialog.dismiss();
                Intent intentChangeSystemSettings = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intentChangeSystemSettings.setData(Uri.parse("package:" + getActivity().getPackageName()));
                getActivity().startActivityForResult(intentChangeSystemSettings, CODE_WRITE_SETTINGS_PERMISSION);
                // Runs right after the settings screen is launched, so it only takes effect if
                // permission was already granted; the attempt that matters happens in onResume.
                setAutoOrientationEnabled(getActivity(), true);
            }
        });

        AlertDialog alertDialog = builder.show();
        // Button colours are applied after show, because an AlertDialog creates its buttons only
        // when it is shown.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
    }

    public void setAutoOrientationEnabled(Context context, boolean enabled) {
        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "setAutoOrientationEnabled", "");
            // Without write-settings permission this is a silent no-op, and failures are only
            // logged, so callers read the setting back to learn the outcome.
            if (Settings.System.canWrite(context)) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
            }
        }catch (Exception e){
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "setAutoOrientationEnabled", "excp "+e.getMessage());
        }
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
    public void onClick(View view) {
        int id = view.getId();
        new AppUtils(getActivity());
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "onClick", "textView_sdk_skip ");

                mListener.actionSkip(117);
            }
        } else if (id == R.id.button_sdk_next) {

            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "onClick", "button_sdk_next ");

            // Rotation on proceeds at once. Rotation off with permission also proceeds, without
            // turning rotation on here. Rotation off without permission shows the alert.
            if (checkAutoOrientationEnabled() == false)
                settingsCanWrite = Settings.System.canWrite(getActivity());

            if (settingsCanWrite || checkAutoOrientationEnabled()) {
                clickNext();
            } else {
                showAlertForChangeSystemSetting();
            }
        }
    }

    public boolean checkAutoOrientationEnabled() {
        // A missing setting reads as 0, and any value other than 1 counts as disabled;
        // getActivity() is dereferenced, so the fragment must be attached.
        boolean isRotationEnabled = Settings.System.getInt(this.getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "checkAutoOrientationEnabled ", "isRotationEnabled "+isRotationEnabled);

        return isRotationEnabled;
    }

    private void clickNext() {
        // Test ID 9001 in execution mode 6 or 1 marks the test as launched before InstructionDone
        // hands control back.
        if (mDataProvider.getTestID() == 9001 && (jsonUtil.getExecutionMode(getContext()) == 6 || jsonUtil.getExecutionMode(getContext()) == 1)) {
            istestLauched = true;

        }

        if (mListener != null) {
            mListener.InstructionDone();
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO, TAG, "finishFragment ", " ");

        // Stops speech and drops the listener, so later callbacks that check mListener do nothing;
        // exceptions are only printed.
        dismissTextToSpeech();
        mListener = null;
                }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
