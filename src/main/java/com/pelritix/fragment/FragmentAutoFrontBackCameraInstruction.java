/*
 * Shows the instruction screen that comes before a device test and decides whether the test may
 * start. The screen is driven by the inherited `mDataProvider`, read from the fragment arguments.
 * `onCreateView` binds the views and `onActivityCreated` fills them through `setupUI`. Then it
 * either asks the inherited listener for permissions or enables the start button and optionally
 * speaks the first instruction. Pressing start checks device support and then battery level. A
 * pass reports `InstructionDone`; a failure shows a dialog that cannot be cancelled, and its OK
 * button reports a skip code.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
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
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

import java.util.Objects;

public class FragmentAutoFrontBackCameraInstruction extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragAutoFrontBackInst";

    /**
     * Created in `onActivityCreated` and used by `onClick` for the feature-support check.
     */
    public AppUtils appUtils;
    public Button button_sdk_next;
    public TextView textView_sdk_test_title, textView_sdk_skip, textView_sdk_test_instruction, textView_instruction_note;
    public LottieAnimationView animationView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with `attachToRoot` false, because the fragment manager adds the returned view
        // to the container itself.
        View mView = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        try {
            Bundle args = getArguments();
            // The provider from the arguments feeds every later step: texts, animation, test ID
            // and permission decisions.
            if (args != null)
                mDataProvider = args.getParcelable("extra_input_action");

            textView_sdk_test_title = mView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = mView.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = mView.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = mView.findViewById(R.id.button_sdk_next);
            textView_instruction_note = mView.findViewById(R.id.textView_sdk_test_instruction_note);
            animationView = mView.findViewById(R.id.animationView);

            // This fragment is the single click listener for both controls, and `onClick` tells
            // them apart by view id.
            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);

        } catch (Exception e) {
            if (mListener != null)
                mListener.fragmentError(e);
        }

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // `setupUI` needs the views bound in `onCreateView`, so it must run before the
            // permission or dialog step.
            setupUI();
            appUtils = new AppUtils(getActivity());
            if (null != mListener) {
                // Exactly one path runs: a permission request with the provider's permission list,
                // or an immediate `showInstructionDialog`.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    if (mListener != null) {
                        String[] s= mDataProvider.getPermission();
                        mListener.RequestPermission(s);
                    }
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            // Any exception in this setup, including one from a null provider, is logged and
            // forwarded to the listener.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityResult", "excp " + e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    private void setupUI() {
        try {
            // The animation resource comes from the provider and loops without end.
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            JsonUtil util = new JsonUtil();
            // `INVISIBLE` rather than `GONE`, so the skip control keeps its space in the layout.
            if(!util.isSkipVisible(getContext())){
                textView_sdk_skip.setVisibility(View.INVISIBLE);
            }
            textView_instruction_note.setVisibility(View.VISIBLE);
            // Provider texts are parsed as HTML, so markup in them renders as formatting.
            textView_instruction_note.setText(Html.fromHtml(mDataProvider.getInfoText()));
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
            util.setButtonShape(getContext(), button_sdk_next);
            // Only test ID 8019 gets the start-recording label; every other test gets the generic
            // start label.
            if (mDataProvider.getTestID() == 8019){
                button_sdk_next.setText(R.string.sdk__generic_start_recording);
            }else {
                button_sdk_next.setText(R.string.sdk__generic_button_start);
            }

            textView_sdk_test_title.setTag("titletext");
            textView_sdk_skip.setTag("textbutton");

        // Colours are applied last, after all texts and visibilities are set.
        updateColorConfig();
        } catch (Exception e) {
            Log.e("ERROR","INCATCH");
            if (mListener != null)
                mListener.fragmentError(e);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip ");
                mListener.actionSkip(117);
            }
        } else if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next ");
            // Support is checked before battery. For example, on an unsupported device below API
            // 29 (Q), the dialog reports code 112; on API 29 or later it reports 113.
            if(appUtils.isFeatureSupportedOnDevice(getContext(), mDataProvider.getTestID()))
                checkBattery();
            else {
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q )
                    featureNotSupported(getString(R.string.sdk__os_version_alert_message_os_verion_not_supported), 112);
                else
                    featureNotSupported(getString(R.string.sdk__generic_alert_message_feature_not_available), 113);
            }
        }
    }

    @Override
    public void showInstructionDialog() {

        // Enabling the button here lets the test start once the instructions are ready.
        if (button_sdk_next != null)
            button_sdk_next.setEnabled(true);

        // Only the first instruction message is spoken, and only when the provider enables
        // text-to-speech.
        if (mDataProvider != null && mDataProvider.isTTSEnable())
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());

    }


    @Override
    public void onPause() {
        super.onPause();
        // Speech is stopped whenever the fragment leaves the foreground.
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

    private void checkBattery() {
        // This is a local `AppUtils`, separate from the field created in `onActivityCreated`.
        AppUtils appUtils = new AppUtils(getActivity());
        // A valid battery level goes straight to `InstructionDone`; otherwise the user can only
        // acknowledge the dialog, which reports code 109.
        if (appUtils.isBatteryLevelValid())
            clickNext();
        else {
            FragmentActivity activity = getActivity();
            // Throws `NullPointerException` if the fragment is no longer attached to an activity.
            Objects.requireNonNull(activity);
            AlertDialog.Builder helpBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
            helpBuilder.setCancelable(false);
            helpBuilder.setTitle(mDataProvider.getBatterycheckdialogTitle());
            helpBuilder.setMessage(mDataProvider.getBatterycheckdialogMessage());
            helpBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null)
                        mListener.actionSkip(109);
                }
            });
            AlertDialog helpDialog = helpBuilder.create();
            helpDialog.show();
            // Button colours are applied after `show()`, once the dialog's buttons exist.
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(helpDialog);
        }
    }

    private void clickNext() {
        if (mListener != null)
            mListener.InstructionDone();
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            dismissTextToSpeech();
            // Clearing the listener turns later clicks and dialog callbacks into no-ops, since
            // each listener call is guarded by a null check.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog uses the test title, and the caller's message and result code.
     */
    public final void featureNotSupported(String message, int resultCode) {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        helpBuilder.setCancelable(false);
        helpBuilder.setTitle(mDataProvider.getTitle());
        helpBuilder.setMessage(message);
        helpBuilder.setPositiveButton(R.string.sdk__generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // `resultCode` is captured by the anonymous listener and reported only when OK is
                // pressed.
                if (mListener != null)
                    mListener.actionSkip(resultCode);
            }
        });
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(helpDialog);
    }

}
