/*
 * Shows the outcome of a grouped test: a title, an optional looping Lottie animation, a pass or
 * fail icon with text, optional HTML detail text, an info button and a Next button. The
 * DataProvider arrives as a fragment argument in onCreateView, and setupUI fills the static parts
 * with Next disabled. After setup the listener is told through StatusShowResult, and showResult
 * later delivers a Result that is stored in the result field and drawn by loadStatusScreen on the
 * UI thread. That stored result is what Next passes back through StatusDone and what the info
 * dialog describes.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentPairStatusScreen extends ParentFragment implements View.OnClickListener {

    public final int mTestId;

    public LottieAnimationView animationView;

    public static final String TAG = "FragmentPairStatusScreen";

    public TextView textView_sdk_test_title, textView_sdk_test_result, textView_sdk_test_instruction;
    public ImageView imageView_sdk_test_result;
    public Button buttonView_sdk_status_screen_next;
    public ImageButton info_icon_btn;
    public Result result;
    public Context mContext;


    //---------------------Create instance --------------------------------------------------------
    public FragmentPairStatusScreen() {
        // The no-argument constructor delegates with an id of 0, so mTestId is 0 whenever the
        // fragment is built without an explicit id.
        this(0);
    }

    public FragmentPairStatusScreen(int mTestId) {
        this.mTestId = mTestId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned even when a lookup below throws, so the host still gets a layout
        // and hears of the failure only through fragmentError.
        View view = inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // Fills the inherited provider field; if no arguments were set it stays as it was,
                // and setupUI dereferences it.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            animationView = (LottieAnimationView)view.findViewById(R.id.animationView);
            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);
            buttonView_sdk_status_screen_next = view.findViewById(R.id.button_sdk_next);

            info_icon_btn = view.findViewById(R.id.info_icon_btn);
            mContext = getActivity();

            info_icon_btn.setOnClickListener(this);
            buttonView_sdk_status_screen_next.setOnClickListener(this);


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
            // The UI is built before StatusShowResult is sent, so a result delivered in reply
            // finds the views already set up.
            setupUI();

            if (mListener != null) {
                mListener.StatusShowResult();
            }

        } catch (Exception e) {
                LoggerSDK.getInstance().log(mContext,Log.ERROR,TAG,"onActivityCreated","excp "+e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        try {
            JsonUtil jsonUtil = new JsonUtil();

            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                // A repeat count of -1 is Lottie's infinite repeat, so the animation loops until
                // it is replaced or cancelled.
                animationView.setRepeatCount(-1);
            }
            else
                animationView.setVisibility(View.GONE);

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            jsonUtil.setButtonShape(getContext(),buttonView_sdk_status_screen_next);
            // Next stays disabled until loadStatusScreen enables it, which keeps StatusDone from
            // firing before a result is stored.
            setButtonDisable(buttonView_sdk_status_screen_next);

            textView_sdk_test_title.setTag("titletext");

            updateColorConfig();
        } catch (Exception e) {

            // Failures here are only printed, so onActivityCreated still goes on to
            // StatusShowResult.
            e.printStackTrace();
        }
    }

    @Override
    public void showInstructionDialog() {

        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }
    @Override
    public void showResult(Result result) {
        LoggerSDK.getInstance().log(mContext,Log.ERROR,TAG,"showResult","");
        try
        {
            if(getActivity() != null) {
                // If the fragment is no longer attached to an activity, the result is dropped: it
                // is neither stored nor shown.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // The result is stored on the UI thread right before drawing, so clickNext
                        // and the info dialog, which also run on that thread, see the same Result
                        // that was drawn.
                        FragmentPairStatusScreen.this.result = result;
                        try {
                            loadStatusScreen(FragmentPairStatusScreen.this.result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }
        catch (Exception e){
            LoggerSDK.getInstance().log(mContext,Log.ERROR,TAG,"showResult","exc "+e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    private void clickNext() {
        if (mListener != null) {
            mListener.StatusDone(result);
        }
    }
    private void loadStatusScreen(Result result) {

        setButtonEnable(buttonView_sdk_status_screen_next);

        // Only 0 (fail icon and text) and 1 (pass icon and text) are handled; any other value
        // leaves the result icon and text as they were, though Next is still enabled.
        switch (result.getTestResult()) {
            case 0:
                info_icon_btn.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);

                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;
            case 1:
                info_icon_btn.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);

                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                break;
        }

        // Volume key group test: pick the animation matching the keys that were pressed
        if(mDataProvider.getTestID() == 20002)
        {
            ArrayList<Result> volumeInfolist = result.getChildTestResult();
            boolean isVolumeUp = false, isVolumeDown = false;

            // Each child with id 4004 may set the animation; if several match, the last one
            // decides.
            for (int i = 0; i < volumeInfolist.size(); i++) {
                if (volumeInfolist.get(i).getTestId() == 4004) {
                    if(volumeInfolist.get(i).getData() instanceof AbstractMap)
                    {
                        AbstractMap<String,Boolean> abstractMapresultData = (AbstractMap)volumeInfolist.get(i).getData();

                        try {
                            // A missing key gives a null Boolean, and unboxing it throws; the
                            // catch then leaves that flag, and any not yet read, false. For
                            // example, a map holding only volumedown=true yields up=false,
                            // down=false.
                            isVolumeUp = abstractMapresultData.get("volumeup");
                            isVolumeDown = abstractMapresultData.get("volumedown");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if(volumeInfolist.get(i).getData() instanceof HashMap)
                    {
                        HashMap<String,Boolean> hashMapResultData = (HashMap)volumeInfolist.get(i).getData();

                        try {
                            isVolumeUp = hashMapResultData.get("volumeup");
                            isVolumeDown = hashMapResultData.get("volumedown");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LoggerSDK.getInstance().debugLog(this.getContext(),"" +
                            "FragmentPairStatusScreen loadStatusScreen " +
                            "volumeUp "+isVolumeUp+" volumeDown "+isVolumeDown);

                    // For example, up=true with down=false picks action 1, the volume-up
                    // animation; when both are false no call is made, so the animation chosen in
                    // setupUI keeps playing.
                    if (isVolumeUp && isVolumeDown)
                        setLottieOnKeyAction(3);
                    else if (isVolumeUp)
                        setLottieOnKeyAction(1);
                    else if (isVolumeDown)
                        setLottieOnKeyAction(2);
                }
            }
        }
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // An empty primary info string leaves the instruction text in its layout state;
            // otherwise it is shown and parsed as HTML.
            if(!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {

                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 24) {
                    // for 24 api and more
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    // or for older api
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Colours are applied again because the result views and text changed after setupUI.
        updateColorConfig();
    }


    /**
     * An action outside 0 to 3 keeps the current animation, but the repeat count is still reset to
     * loop forever.
     */
    private void setLottieOnKeyAction(int action) {
        switch (action) {
            case 0:
                updateLottieAnimation(R.raw.sdk__volume_auto_back_camera_no_key_action);
                break;
            case 1:
                updateLottieAnimation(R.raw.sdk__volume_up_auto_back_camera);
                break;
            case 2:
                updateLottieAnimation(R.raw.sdk__volume_down_auto_back_camera);
                break;
            case 3:
                updateLottieAnimation(R.raw.sdk__volume_up_down_auto_back_camera);
                break;
            default:
        }
        animationView.setRepeatCount(-1);
    }

    private void updateLottieAnimation(int resource) {
        // The running animation is cancelled before the new resource is set, and playback is
        // restarted explicitly afterwards.
        animationView.cancelAnimation();
        animationView.invalidate();
        animationView.setAnimation(resource);
        animationView.playAnimation();
    }
    @Override
    public void onPause() {
        super.onPause();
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
        dismissTextToSpeech();

        // Clearing the listener makes every later listener call in this class a no-op, because
        // each one checks for null first.
        mListener = null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        // Only the info button and Next have this class as their listener, so every other id here
        // comes from Next.
        if (view.getId() == R.id.info_icon_btn) {
            showGrouptestStatusResultInfoDialog();
        } else {
            clickNext();
        }
    }

    private void showGrouptestStatusResultInfoDialog() {

        AlertDialog.Builder grouptestStatusdlgBuilder = new AlertDialog.Builder(mContext, R.style.AlertDialogStyle);
        // The dialog can only be closed with its OK button, which just dismisses it.
        grouptestStatusdlgBuilder.setCancelable(false);
        grouptestStatusdlgBuilder.setTitle(mDataProvider.getTitle());
        StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
        // The message is set only when primary info is non-empty; otherwise the dialog shows the
        // title and OK alone.
        if(!statusInfoProvider.getStatusPrimaryInfo(result).equals(""))
            grouptestStatusdlgBuilder.setMessage(statusInfoProvider.getStatusPrimaryInfo(result));

        grouptestStatusdlgBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        grouptestStatusdlgBuilder.show();

    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(mContext,Log.ERROR,TAG,"finishFragment","");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
