/*
 * Shows the result of a face-ID test and then checks whether the user must remove biometric data
 * before moving on. After setupUI fills the title, info text and optional animation, the fragment
 * calls StatusShowResult on the listener. The result arrives through showResult, which switches to
 * the UI thread, stores it and draws the pass or fail state. Tapping next runs performCheck, which
 * tests the face setting and then the iris setting. Each match shows a dialog leading to security
 * settings, and coming back from there reruns the check. When neither setting matches, StatusDone
 * hands the stored result to the listener.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;

public class FragmentFaceIdStatusScreen extends ParentFragment implements View.OnClickListener {

    /**
     * True only after the user taps Settings in a remove dialog; onResume uses it with isPause to
     * rerun performCheck on return.
     */
    public Boolean popShown = false;
    public ImageView imageView_sdk_test_result;
    public LottieAnimationView animationView;
    public Button button_sdk_next;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_result;
    /**
     * Captured in onCreateView and later passed to StatusInfoProvider in loadStatusScreen.
     */
    public Context mContext;
    public boolean isPause;

    public static final String TAG = "FragmentFSStatus";
    /**
     * Null until showResult's runnable runs, so StatusDone receives null if next is tapped before
     * a result arrives.
     */
    public Result result;

    public FragmentFaceIdStatusScreen() {
    }

    /**
     * Builds the same empty fragment as the no-argument constructor; the int is not stored.
     */
    public FragmentFaceIdStatusScreen(int i) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);

        try {

            if (getArguments() != null) {
                // The provider comes from the "extra_input_action" argument; setupUI needs it and
                // fails without it.
                mDataProvider = (DataProvider) getArguments().getParcelable("extra_input_action");
            }

            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            imageView_sdk_test_result = (ImageView) view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = (TextView) view.findViewById(R.id.textView_sdk_test_result);
            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);

            // The activity is kept as the context for building StatusInfoProvider when the result
            // is drawn.
            mContext = getActivity();
            button_sdk_next.setOnClickListener(this);

        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", " ");

            // setupUI runs before the listener is asked for the result, so the views are ready by
            // the time showResult fills them.
            setupUI();

            if (mListener != null) {

                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", " ");
        JsonUtil jsonUtil = new JsonUtil();

        // A Lottie animation loops forever; otherwise the view is GONE and gives up its space.
        if(mDataProvider.isLottieImage()){
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        }else {
            animationView.setVisibility(View.GONE);
        }

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        jsonUtil.setButtonShape(getContext(), button_sdk_next);

        // The two-argument Html.fromHtml exists from API 24 (N), and older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));

        } else {

            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }

        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();

    }

    @Override
    public void showResult(Result result) {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", " ");
        try {

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        FragmentFaceIdStatusScreen.this.result = result;
                        loadStatusScreen(FragmentFaceIdStatusScreen.this.result);
                    }
                });
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Passes the last stored result to the listener; nothing happens if finishFragment already
     * cleared it.
     */
    private void clickNext() {

        if (mListener != null) {
            mListener.StatusDone(result);
        }
    }

    private void loadStatusScreen(Result result) {

        // A test result of 0 shows the fail icon and text, and 1 shows the pass icon and text. Any
        // other value leaves the result views as the layout defines them.
        switch (result.getTestResult()) {
            case 0:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;

            case 1:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                break;

            default:
                break;

        }


        try {

            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // The instruction text is replaced only when the status provider returns non-empty
            // text. For an empty string, the provider's info text set in setupUI stays on screen.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, tapping Settings sets popShown, opening settings pauses the fragment, and
        // coming back resumes it and reruns performCheck. Both flags are cleared first, so a later
        // pause and resume does not trigger the check again.
        if (isPause && popShown) {
            isPause = false;
            popShown = false;
            performCheck();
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the next button has this fragment as its click listener, so any click here starts
        // the settings check.
        performCheck();
    }


    /**
     * The face setting is checked before the iris setting, and each call shows at most one dialog.
     * Only when both checks are false does the result go to the listener.
     */
    public final void performCheck() {


        if (didUserChangedTheSetting("FACE_ID_SETTING")) {
            showFaceIdRemoveDialog();

        }else if (didUserChangedTheSetting("IRIS_SETTING")) {
            showIrisRemoveDialog();
        }
        else {
            clickNext();

        }
    }


    /**
     * Does nothing if the fragment has no activity, so a call after detaching shows no dialog.
     */
    public final void showFaceIdRemoveDialog() {

        if (getActivity() != null) {

            // The setting is recorded as false before any dialog button can rerun performCheck.
            saveSettingChangeAction("FACE_ID_SETTING", false);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.sdk__android_faceid_test_alert_title_please_remove_the_face));

            builder.setMessage(getString(R.string.sdk__android_faceid_test_alert_message_please_remove_the_face));

            // opens the security settings so the user can remove the enrolled face
            builder.setPositiveButton(getString(R.string.sdk__generic_setting),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            popShown = true;
                            Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                            // FLAG_ACTIVITY_NEW_TASK opens security settings in its own task, and
                            // the fragment's onResume runs when the user comes back.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });

            // Skip is offered only when the configuration allows it. It reruns performCheck, which
            // moves on to the iris check or to StatusDone.
            if (new JsonUtil().isSkipVisible(getContext())) {
                builder.setNegativeButton(getString(R.string.sdk__generic_skip),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                performCheck();

                            }
                        });

            }

            AlertDialog dialog = builder.create();
            dialog.show();

            // applying the configured colours to the dialog buttons
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(dialog);


        }
    }


    /**
     * Follows the same steps as showFaceIdRemoveDialog, using the iris setting key and iris
     * strings.
     */
    public final void showIrisRemoveDialog() {

        if (getActivity() != null) {

            saveSettingChangeAction("IRIS_SETTING", false);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.sdk__iris_test_alert_title_please_remove_the_iris));

            builder.setMessage(getString(R.string.sdk__iris_test_alert_message_please_remove_the_iris));

            // opens the security settings so the user can remove the enrolled iris
            builder.setPositiveButton(getString(R.string.sdk__generic_setting),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Marks that the user left for settings, so onResume reruns
                            // performCheck when they return.
                            popShown = true;
                            Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                            startActivity(intent);
                        }
                    });

            if (new JsonUtil().isSkipVisible(getContext())) {
                builder.setNegativeButton(getString(R.string.sdk__generic_skip),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Reruns the whole check from the face setting onward instead of
                                // finishing directly.
                                performCheck();

                            }
                        });

            }

            AlertDialog dialog = builder.create();
            dialog.show();

            // applying the configured colours to the dialog buttons
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(dialog);


        }
    }




    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", " ");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
