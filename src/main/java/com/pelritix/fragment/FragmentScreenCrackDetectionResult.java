/*
 * Shows the outcome of a screen crack detection test and passes that outcome on to the host
 * activity. The fragment arguments supply the test id, title, data provider and a Result.
 * onCreateView inflates and wires the views, and onActivityCreated then runs setupUI. setupUI
 * reads the retry state and the next-enabled flag, then calls updateStatusScreen, which picks the
 * title, icon, instruction text and preview image from the result and its data map. The left
 * button, the right button and an optional auto-next timer all end in clickNext, which hands
 * `{state, result}` to ScreenDamageTestResultActivity at most once per fragment instance.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.mirrortestv2.helpers.ClientRetry;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.pelritix.testlogic.ui.ScreenDamageTestHeatMapResultsActivity;
import com.pelritix.testlogic.ui.ScreenDamageTestResultActivity;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;

public class FragmentScreenCrackDetectionResult extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FSCDResult";

    /**
     * Read from the "testId" argument. setupUI copies it into the static ClientRetry.testID, and
     * the right button uses it to check for and save the group child result.
     */
    public int mTestId;
    public String mTitle;
    public Result result;

    public Button bottom_action_left, bottom_action_right;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction,textView_sdk_test_result;
    public ImageView imageView_sdk_test_result, imageView_output_image;
    public ImageButton info_icon_btn;

    public Context mContext;
    public Object[] responseObjects = new Object[6];

    /**
     * Either "" or "error", sent as the first element of the payload in clickNext. The left button
     * and a data map holding "Error Code" set "error"; the right button and the auto-next timer
     * reset it to "".
     */
    public String state = "";

    /**
     * Copied from SDKContainerActivity in setupUI, and stays false under any other host.
     * updateStatusScreen starts the auto-next timer only while this is true.
     */
    public boolean isNextEnabled = false;
    /**
     * One-shot guard set by clickNext. It stops a later button press or a pending auto-next timer
     * from reporting the result a second time.
     */
    public boolean isResultSent = false;
    public File mFile;
    /**
     * Set to true only in the indeterminate branch of updateStatusScreen.
     */
    public boolean isError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        log("FragmentScreenCrackDetectionResult");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onCreateView  ", " ");
        View currView = inflater.inflate(R.layout.fragment_sdk_screen_crack_test_result, container, false);

        // When no arguments are present, the fields keep their defaults, so result stays null. Any
        // exception while wiring views goes to mListener, and the inflated view is still returned.
        try {
            Bundle bundle = getArguments();
            if (null != bundle) {
                mTestId = bundle.getInt("testId");
                mTitle = bundle.getString("title");
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
                result = (Result) bundle.getSerializable("result");
            }
            JsonUtil jsonUtil = new JsonUtil();

            bottom_action_left = currView.findViewById(R.id.button_sdk_action_left);
            bottom_action_right = currView.findViewById(R.id.button_sdk_action_right);
            bottom_action_right.setOnClickListener(this);
            // The right button is labelled Next before setButtonShape styles both buttons.
            bottom_action_right.setText(getContext().getResources().getString(R.string.sdk__generic_button_next));
            bottom_action_left.setOnClickListener(this);
            jsonUtil.setButtonShape(getContext(), bottom_action_right, bottom_action_left);
            textView_sdk_test_title = currView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = currView.findViewById(R.id.textView_sdk_test_instruction);
            // Hidden by default. updateStatusScreen shows it only when there is status text, image
            // data on a fail, or an error code.
            textView_sdk_test_instruction.setVisibility(View.GONE);
            textView_sdk_test_result = currView.findViewById(R.id.textView_sdk_test_result);
            imageView_sdk_test_result = currView.findViewById(R.id.imageView_sdk_test_result);
            imageView_output_image = currView.findViewById(R.id.imageView_output_image);
            info_icon_btn = currView.findViewById(R.id.info_icon_btn);
            info_icon_btn.setOnClickListener(this);

            mContext = getActivity();
            // Opens the heatmap activity only when AppUtils reports stored image data; otherwise
            // the tap does nothing.
            imageView_output_image.setOnClickListener(v -> {
                AppUtils appUtils = new AppUtils(getActivity());

                if(appUtils.hasImageData(getContext())){
                    startActivity(new Intent(getActivity(), ScreenDamageTestHeatMapResultsActivity.class));
                }
            });

        } catch (Exception exception) {
            if (mListener != null) {
                mListener.fragmentError(exception);
            }
        }
        return currView;
    }

    /**
     * Runs from onActivityCreated, so all views are already bound. Any exception from
     * updateStatusScreen is swallowed here, and the tags and color config are still applied
     * afterwards.
     */
    private void setupUI() {

        ClientRetry.testID = mTestId;
        ClientRetry clientRetry = new ClientRetry();
        boolean isRetryAttemptsRemaining = clientRetry.isAttemptsRemaining(getContext());
        if (isRetryAttemptsRemaining == false) {
            bottom_action_left.setEnabled(false);
            bottom_action_left.setTextColor(getContext().getResources().getColor(R.color.sdk_disabled_button_text_color));
            bottom_action_left.setTag(null);
        }

        try {
            textView_sdk_test_title.setText(R.string.sdk__screen_crack_detection_test_title);
            bottom_action_right.setText(R.string.sdk__generic_button_next);

            // The flag must be read before updateStatusScreen, because that method decides from it
            // whether to start the auto-next timer.
            if (getActivity() instanceof SDKContainerActivity) {
                isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
            }

            updateStatusScreen(result);
        } catch (Exception e) {
        }
        bottom_action_left.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setupUI();
        } catch (Exception e) {
        }
    }

    /**
     * Status text and the data map come from the field this.result, while the switch uses the
     * parameter. setupUI passes the field, so both refer to the same object. The error-code block
     * runs after the switch, so it overrides the title and instruction the switch set.
     */
    public final void updateStatusScreen(Result result) {
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            String message = statusInfoProvider.getStatusPrimaryInfo(this.result);
            // The status text is rendered as HTML. API 24 and above pass FROM_HTML_MODE_LEGACY;
            // older versions use the one-argument form.
            if (!message.equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(this.result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(this.result)));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 = fail, 1 = pass, 2 = indeterminate
        switch (result.getTestResult()) {
            case 0:
                info_icon_btn.setVisibility(View.VISIBLE);
                String successfulExecution = getResources().getString(R.string.sdk__screen_crack_detection_test_damage_detected);
                textView_sdk_test_title.setText(successfulExecution);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(getResources().getString(R.string.sdk__generic_fail));
                AppUtils appUtils = new AppUtils(getActivity());

                // On a fail with stored image data, the instruction is shown even when the status
                // text was empty.
                if (appUtils.hasImageData(getContext())) {
                    textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                }
                break;

            case 2:
                this.isError = true;
                String indeterminate = getResources().getString(R.string.sdk__screen_crack_detection_test_status_unable_to_perform);
                textView_sdk_test_title.setText(indeterminate);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_indeterminate_outline_icon);
                textView_sdk_test_result.setText(getResources().getString(R.string.sdk__generic_indeterminate));
                break;

            case 1:
                info_icon_btn.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(getResources().getString(R.string.sdk__generic_looks_good));
                textView_sdk_test_title.setText(getResources().getString(R.string.sdk__screen_crack_detection_test_no_damage_detected));

                break;
        }

        // Gson parses JSON numbers into Double, which is why the code is cast to double. For
        // example, 500.0 shows the comms-failure title and text. Any code not matched falls back
        // to the screen-image-error title with the screen-not-found text.
        if (result.getData() != null) {
            LinkedTreeMap<String, Object> detectResult = (LinkedTreeMap<String, Object>) this.result.getData();
            if (detectResult.containsKey("Error Code")) {
                double errorCode = (double) detectResult.get("Error Code");
                if (errorCode == FragmentScreenCrackDetectionUpload.SEEVER_MIRROR_POORIMAGEQUALITY) {
                    textView_sdk_test_instruction.setVisibility(View.VISIBLE);

                    textView_sdk_test_instruction.setText(getString(R.string.sdk__mirror_screen_not_found));
                    String scrennImageErrorTitle = getResources().getString(R.string.sdk__screen_image_error);
                    textView_sdk_test_title.setText(scrennImageErrorTitle);
                } else if (errorCode == FragmentScreenCrackDetectionUpload.SEEVER_MIRROR_OBSTRUCTION) {
                    textView_sdk_test_instruction.setVisibility(View.VISIBLE);

                    textView_sdk_test_instruction.setText(getString(R.string.sdk__mirror_screen_obstructed));
                    String scrennImageErrorTitle = getResources().getString(R.string.sdk__screen_image_error);
                    textView_sdk_test_title.setText(scrennImageErrorTitle);
                } else if (errorCode == FragmentScreenCrackDetectionUpload.SERVER_MIRROR_CROPPING) {
                    textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                    textView_sdk_test_instruction.setText(getString(R.string.sdk__mirror_screen_cropped));
                    String scrennImageErrorTitle = getResources().getString(R.string.sdk__screen_image_error);
                    textView_sdk_test_title.setText(scrennImageErrorTitle);
                } else if (errorCode == 500) {
                    textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                    String errorTitle = getResources().getString(R.string.sdk__mirror_comms_failure_title);
                    textView_sdk_test_title.setText(errorTitle);
                    textView_sdk_test_instruction.setText(getString(R.string.sdk__mirror_comms_failure));
                } else {
                    String scrennImageError = getResources().getString(R.string.sdk__screen_image_error);
                    textView_sdk_test_title.setText(scrennImageError);
                    textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                    textView_sdk_test_instruction.setText(R.string.sdk__mirror_screen_not_found);
                }
            }
            // Preview source order is heatmap path, then output path, then input file; when none
            // is present the image is made invisible. Disk and memory caches are both skipped, so
            // Glide reloads the file each time instead of reusing a cached copy for the same path.
            if (detectResult.containsKey("Image_heatmap")) {
                String imageHeatMapPath = (String) detectResult.get("Image_heatmap");
                Glide.with(this)
                        .load(imageHeatMapPath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView_output_image);
            } else if (detectResult.containsKey("Output File Path")) {
                String outputMirrorImagePath = (String) detectResult.get("Output File Path");
                Glide.with(this)
                        .load(outputMirrorImagePath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView_output_image);
            } else if (detectResult.containsKey("Input File Path")) {
                String inputMirrorImagePath = (String) detectResult.get("Input File Path");
                File file = new File(inputMirrorImagePath);
                Glide.with(this)
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView_output_image);
            } else {
                imageView_output_image.setVisibility(View.INVISIBLE);
            }
            // Marks the outcome as an error for clickNext; the right button or the auto-next timer
            // can still reset it to "".
            if (detectResult.containsKey("Error Code")) {
                state = "error";
            }
        } else {
            imageView_output_image.setVisibility(View.INVISIBLE);
        }

        // Auto-next applies only to a pass. The timer value is in seconds, so 5 becomes 5000 ms.
        // The no-argument Handler posts to the current thread's looper. The Runnable clears state
        // and calls clickNext only if nothing has been sent yet.
        if (isNextEnabled == true) {
            if (this.result.getTestResult() == 1) {
                try {
                    JsonUtil jsonUtil = new JsonUtil();
                    int autoNext = jsonUtil.getAutoNextTimer(getContext()); //time in seconds
                    int timeInMilliSec = autoNext * 1000;

                    final android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isResultSent) {
                                state = "";
                                clickNext();
                            }
                        }
                    }, timeInMilliSec);
                } catch (Exception exception){
                    if (mListener != null) {
                        mListener.fragmentError(exception);
                    }
                }
            }
        }
    }

    private void log(String info) {
        Log.d("CrackResult", "FragmentScreenCrackDetectionResult: " + info);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes clickNext a no-op after detach, so a pending auto-next timer
        // cannot report to a gone host.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // The info-button check is a separate if, so its dialog does not affect the left/right
        // branch below it.
        try {
            int id = v.getId();
            if (v.getId() == R.id.info_icon_btn) {
                showGrouptestStatusResultInfoDialog();
            }
            // The left button reports with state "error" and does not save a group child result.
            if (id == R.id.button_sdk_action_left) {
                state = "error";
                clickNext();
            } else if (id == R.id.button_sdk_action_right) {
                Log.e("SCREEN_CHECK", "Next");
                state = "";
                try {
                    // The result is saved only when no valid result already exists for this test
                    // id, so an existing one is not overwritten. A failure in saving or in
                    // clickNext is logged here, not sent to mListener.
                    if (!isValidResultPresent(mTestId)) {
                        AppUtils appUtils = new AppUtils(getActivity());
                        appUtils.saveGroupChildTestResult(result, mTestId);
                    }
                    clickNext();
                } catch (Exception e){
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "excp " + e.getMessage());
                    e.printStackTrace();
                }
                // Logged after every right-button press, whether or not a result was saved.
                Log.e("FLOW_STATUS_ISSUE", "onClick valid result not present result " + this.result.toJSON());
            }
        } catch (Exception exception) {
            if (mListener != null) {
                mListener.fragmentError(exception);
            }
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through OK. The message is omitted when the
     * status text is empty, leaving just the title.
     */
    private void showGrouptestStatusResultInfoDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                    R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(mTitle);
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            String message = "";
            message = statusInfoProvider.getStatusPrimaryInfo(this.result);
            if (!message.equals("")) {
                builder.setMessage(statusInfoProvider.getStatusPrimaryInfo(this.result));

            }
            builder.setPositiveButton(getString(R.string.sdk__generic_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the payload only while a listener is attached and nothing has been sent, and it sets
     * the guard before the send. The cast assumes the host is ScreenDamageTestResultActivity.
     */
    private void clickNext() {
        if (mListener != null && !isResultSent) {
            Log.e("SCREEN_CHECK", "clickNext  ");
            isResultSent = true;
            Object[] statusObjects = {state, result};
            ((ScreenDamageTestResultActivity) getActivity()).StatusDone(statusObjects);
        } else {
            Log.e("SCREEN_CHECK", "Next else ");
        }
    }
}
