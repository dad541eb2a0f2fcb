/*
 * Shows a captured camera photo and records the user's verdict on it as a test Result.
 * onCreateView binds the views and reads the DataProvider from the "extra_input_action" argument.
 * onActivityCreated styles the screen through setupUI and then calls the listener's
 * StatusShowResult. showResult takes the captured File from a Result and loads it into the
 * preview. A tap on the left or right button builds testResult through actionFail or actionPass,
 * and Next hands that result to the listener or, while none exists yet, opens a confirmation
 * dialog; mFile, testResult and mListener are the state these steps share.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.io.File;
import java.util.HashMap;

public class FragmentManualCameraExecutionUserSelection extends ParentFragment implements View.OnClickListener{

    public static final String TAG = "ManualBackCamExc";
    public TextView textView_sdk_test_title;
    public TextView textViewQuality;
    public ImageView imageView_sdk_first_set_middle_icon;
    public ImageButton imageButtonMaximize;
    public Button button_sdk_action_yes, button_sdk_action_no, buttonView_sdk_next;
    public LottieAnimationView middle_icon;
    public boolean isExecutionDone = false;
    public boolean isNextEnabled = false;
    public JsonUtil jsonUtil=new JsonUtil();
    public Context mContext;

    /**
     * Captured image set by showResult; while it is null the preview stays empty and any verdict
     * records "NA" as its file path.
     */
    public File mFile=null;
    /**
     * Starts at 0 from the constructor and is replaced by the DataProvider's test ID in setupUI;
     * every Result built here carries this value.
     */
    public int mTestId;
    /**
     * Null until the user picks a button or confirms the dialog; onClick uses null to choose
     * between handing the result on and asking for confirmation.
     */
    public Result testResult;
    public ResultBuilder resultBuilder = new ResultBuilder();
    public boolean isStatusScreenShown = false;

    public FragmentManualCameraExecutionUserSelection() {
        mTestId = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_four, container, false);
        try {
            // Arguments are optional here, but setupUI dereferences mDataProvider, so a fragment
            // created without "extra_input_action" (and with mDataProvider not set some other way)
            // fails in onActivityCreated and is reported through fragmentError.
            Bundle arg =getArguments();
            if(arg != null){
                mDataProvider = arg.getParcelable("extra_input_action");
            }

            // Set view
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textViewQuality = view.findViewById(R.id.textViewQuality);
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            imageButtonMaximize = view.findViewById(R.id.imageButtonMaximize);
            textViewQuality = view.findViewById(R.id.textViewQuality);
            // The left button is held as the yes button and the right one as the no button;
            // onClick sends left to actionFail and right to actionPass.
            button_sdk_action_yes = view.findViewById(R.id.button_sdk_action_left);
            button_sdk_action_no = view.findViewById(R.id.button_sdk_action_right);
            buttonView_sdk_next = view.findViewById(R.id.button_sdk_next);
            middle_icon = view.findViewById(R.id.animationView);

            imageButtonMaximize.setOnClickListener(this);
            button_sdk_action_yes.setOnClickListener(this);
            button_sdk_action_no.setOnClickListener(this);
            buttonView_sdk_next.setOnClickListener(this);

            // The host activity is kept for loadCaptureImage, which uses it for preferences,
            // JsonUtil checks and logging.
            mContext =getActivity();

        } catch (Exception e) {
            if(mListener!=null) {
                mListener.fragmentError(e);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "TestID " + mTestId);
            // setupUI runs first, so the screen is styled and mTestId is set before the listener
            // is told through StatusShowResult.
            setupUI();
            if (mListener != null) {
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        mTestId = mDataProvider.getTestID();
        middle_icon.setVisibility(View.GONE);
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textViewQuality.setText((getString(R.string.sdk__manual_back_camera_test_executionscreen__primaryinfo_instruction1)));

        // Both choice buttons start in the secondary style; actionFail or actionPass later
        // switches the chosen one to the selected drawable with white text.
        button_sdk_action_yes.setBackground(getResources().getDrawable(R.drawable.sdk_button_secondary_button_layout));
        button_sdk_action_yes.setTextColor(getResources().getColor(R.color.primary_color));
        button_sdk_action_no.setBackground(getResources().getDrawable(R.drawable.sdk_button_secondary_button_layout));
        button_sdk_action_no.setTextColor(getResources().getColor(R.color.primary_color));
        button_sdk_action_yes.setText(getString(R.string.sdk__generic_yes));
        button_sdk_action_no.setText(getString(R.string.sdk__generic_no));
        jsonUtil.setButtonShape(getContext(),button_sdk_action_yes,button_sdk_action_no,buttonView_sdk_next);
        // Next starts disabled and is enabled by actionFail or actionPass once a verdict exists.
        setButtonDisable(buttonView_sdk_next);

        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }
        // Tags mark each view's role before updateColorConfig runs; after a choice, the chosen
        // button and Next are re-tagged "selected" and updateColorConfig runs again.
        button_sdk_action_yes.setTag("yesnobutton");
        button_sdk_action_no.setTag("yesnobutton");
        buttonView_sdk_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }

    @Override
    public void showResult(Result result) {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", " ");
            // The Result's data must be a File: any other type throws ClassCastException, which
            // the catch reports through fragmentError, and a null leaves mFile null so
            // loadCaptureImage only logs.
            mFile = (File) result.getData();
            loadCaptureImage();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    public final void loadCaptureImage() {
        try {
            // The maximize button gets the resource primary color first, so it has that background
            // even when no file is loaded.
            imageButtonMaximize.setBackgroundColor(getResources().getColor(R.color.primary_color));
            if (mFile != null) {
                BitmapFactory.decodeFile(mFile.getAbsolutePath());
                // Disk and memory caching are both turned off so Glide reads the file each time,
                // rather than serving a bitmap cached under the same File.
                Glide.with(this).load(mFile).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView_sdk_first_set_middle_icon);
                AppUtils appUtils=new AppUtils(mContext);
                // The preference color replaces the resource color only when execution mode is 0
                // and color configuration is on, for both the preview and the maximize button.
                if (new JsonUtil().getExecutionMode(mContext) == 0 &&  new JsonUtil().isColorConfigurable(mContext)) {
                    int color= appUtils.getPrefInt("primary_color", 0);
                    imageView_sdk_first_set_middle_icon.setBackgroundColor(color);
                    imageButtonMaximize.setBackgroundColor(color);
                }
            } else {
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, TAG, "capture image is null");
            }
        } catch (Exception e) {
            // Failures here are only logged and not sent to fragmentError, so the screen stays up
            // without a preview.
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "loadCaptureImage  ", "excp " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        // When no verdict exists yet, Next opens the confirmation dialog instead of finishing; its
        // Yes button records a failure, and a second tap on Next then passes that result on.
        int id = v.getId();
        if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onClick  ", "button_sdk_next ");
            if (testResult != null) {
                clickNext();
            } else {
                showUserConfirmationDialog(mDataProvider);
            }

        } else if (id == R.id.button_sdk_action_left) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onClick  ", "button_sdk_action_left ");
            actionFail();

        } else if (id == R.id.button_sdk_action_right) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onClick  ", "button_sdk_action_right ");
            actionPass();

        } else if (id == R.id.imageButtonMaximize) {
            ShowImageInFullView();
        }
    }

    private void actionFail() {
        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "actionFail  ", " ");
        // Locks the maximize button and both choices and styles the left button as selected, then
        // records result code 0 with code 106.
        imageButtonMaximize.setEnabled(false);
        button_sdk_action_yes.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
        button_sdk_action_yes.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(),button_sdk_action_no);
        button_sdk_action_no.setEnabled(false);
        button_sdk_action_yes.setEnabled(false);
        setButtonEnable(buttonView_sdk_next);
        jsonUtil.setButtonShape(getContext(),buttonView_sdk_next);
        HashMap<String ,Object> info = new HashMap<>();
        // The result is built even without an image; the path then reads "NA".
        if(mFile!=null) {
            info.put("File path", mFile.getAbsolutePath());
        }else{
            info.put("File path", "NA");
        }
        testResult = resultBuilder.getResult(0, 106,info, null, mTestId);

        // Only the chosen button is enabled again; tapping it a second time reruns actionFail and
        // rebuilds the same result.
        button_sdk_action_yes.setEnabled(true);
        button_sdk_action_yes.setTag("selected");
        buttonView_sdk_next.setTag("selected");
        updateColorConfig();

    }

    /**
     * Same steps as actionFail for the right button, recording result code 1 with code 201
     * instead.
     */
    private void actionPass() {
        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "actionPass  ", " ");
        imageButtonMaximize.setEnabled(false);
        button_sdk_action_no.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
        button_sdk_action_no.setTextColor(getResources().getColor(R.color.sdk_generic_white));
        jsonUtil.setButtonShape(getContext(),button_sdk_action_yes);
        button_sdk_action_no.setEnabled(false);
        button_sdk_action_yes.setEnabled(false);
        setButtonEnable(buttonView_sdk_next);
        jsonUtil.setButtonShape(getContext(),buttonView_sdk_next);
        HashMap<String ,Object> info = new HashMap<>();
        if(mFile!=null) {
            info.put("File path", mFile.getAbsolutePath());
        }else{
            info.put("File path", "NA");
        }
        testResult = resultBuilder.getResult(1, 201, info, null, mTestId);

        // As in actionFail, only the chosen right button is enabled again before the colors are
        // reapplied.
        button_sdk_action_no.setEnabled(true);
        button_sdk_action_no.setTag("selected");
        buttonView_sdk_next.setTag("selected");
        updateColorConfig();
    }

    /**
     * Opens a cancelable dialog at once with its progress bar showing, then loads mFile into it;
     * nothing opens when mFile is null.
     */
    private void ShowImageInFullView() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "ShowImageInFullView  ", " ");
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.sdk_dialog_multi_camera_full_screen_image, null);
            ImageView imageViewFullScreen = dialogView.findViewById(R.id.imageViewFullScreen);
            ProgressBar progressBar = dialogView.findViewById(R.id.progress);

            if(mFile!=null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext()).setView(dialogView);
                dialogBuilder.setCancelable(true);
                dialogBuilder.create().show();
                Glide.with(this)
                        .load(mFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .listener(new RequestListener<Drawable>() {
                            // Returning false keeps Glide's default failure handling; the progress
                            // bar keeps showing because only onResourceReady hides it.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "ShowImageInFullView  ", "onLoadFailed " + e.getMessage());
                                return false;
                            }

                            // Swaps the progress bar for the image once it is decoded; returning
                            // false lets Glide still set the drawable into imageViewFullScreen.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                imageViewFullScreen.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(imageViewFullScreen);
            }
        }catch (Exception e){
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "ShowImageInFullView ", "excp"+e.getMessage());
        }
    }

    private void showFinalResult(Result result){
        isStatusScreenShown = true;
        textViewQuality.setVisibility(View.GONE);
        imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
        imageButtonMaximize.setVisibility(View.GONE);
        textViewQuality.setVisibility(View.GONE);
        button_sdk_action_yes.setVisibility(View.GONE);
        button_sdk_action_no.setVisibility(View.GONE);
        middle_icon.setVisibility(View.VISIBLE);
        if(mDataProvider.getTestID()==8010) {
            middle_icon.setAnimation(R.raw.manul_back_camera);
        }else if(mDataProvider.getTestID()==8011){
            middle_icon.setAnimation(R.raw.manul_front_camera);
        }
        setButtonEnable(buttonView_sdk_next);
        jsonUtil.setButtonShape(getContext(),buttonView_sdk_next);
    }

    /**
     * The dialog closes only through its buttons: Yes records a failure through actionFail without
     * advancing, Skip (added only when isSkipVisible) passes 117 to actionSkip, and No just
     * dismisses.
     */
    public void showUserConfirmationDialog(final DataProvider item) {
        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "showUserConfirmationDialog ", "");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        AlertDialog dialog;
        alertDialog.setCancelable(false);
        alertDialog.setTitle(item.getConfirmDialogTitle());
        alertDialog.setMessage(item.getConfirmDialogMessage());
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                actionFail();
            }
        });

        if (new JsonUtil().isSkipVisible(getContext())) {
            alertDialog.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog1, which) -> {
                dialog1.dismiss();
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }

        alertDialog.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog12, which) -> dialog12.dismiss());
        dialog = alertDialog.create();
        dialog.show();
        // getButton is called after show(), since the dialog builds its buttons when it is first
        // shown, and the colors are applied last for the same reason.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);

        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    private void clickNext() {
        // Does nothing once finishFragment has cleared mListener.
        if (mListener != null) {
            mListener.ExecutionDone(testResult);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "finishFragment ", "");
            dismissTextToSpeech();
            // Every use of mListener in this class checks for null, so after this later clicks and
            // dialog actions reach no listener.
            mListener = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
