/*
 * Shows the outcome of a test after it has run. The view starts with the provider's title, info
 * text and a disabled Next button, then asks the host for the result. The host replies through
 * showResult, which moves to the UI thread, stores the Result, shows a pass or fail icon and
 * message, and enables Next. Next hands the stored Result back to the host via StatusDone. For
 * test ID 5005 the info text is followed by the quoted current weekday.
 */
package com.pelritix.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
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

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentAudioMicrophoneStatus extends ParentFragment
        implements View.OnClickListener {

    public static final String TAG = "FragmentAudioMicrophoneStatus";
    public LottieAnimationView animationView;

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    /**
     * The activity captured in onCreateView, later given to StatusInfoProvider.
     */
    public Context mContext;

    public ImageView imageView_result;
    public TextView textView_result;
    public String dayOfTheWeek;

    /**
     * Set only by showResult and handed to the host when Next is pressed; it is null until then.
     */
    public Result testResult;
    public Button button_next;

    public JsonUtil jsonUtil=new JsonUtil();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =
                inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);

        try {

            Bundle arguments = getArguments();
            if(arguments!=null) {
                mDataProvider = (DataProvider) arguments.getParcelable("extra_input_action");
            }

            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
             // Full weekday name in the default locale, not trimmed here; it is shown only for
             // test 5005.
             dayOfTheWeek = simpleDateformat.format(new Date());

            animationView = rootView.findViewById(R.id.animationView);
            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = rootView.findViewById(R.id.textView_sdk_test_instruction);
            textView_result = rootView.findViewById(R.id.textView_sdk_test_result);
            imageView_result = rootView.findViewById(R.id.imageView_sdk_test_result);
            button_next = rootView.findViewById(R.id.button_sdk_next);

            mContext=getActivity();
            button_next.setOnClickListener(this);
        }catch (Exception e){
            // send callback for error
            if(mListener!=null){
                mListener.fragmentError(e);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // setupUI runs before StatusShowResult, so Next is already disabled before the host
            // can deliver a result.
            setupUI();
            LoggerSDK.getInstance()
                    .log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            if (mListener != null) {
                mListener.StatusShowResult();
            }
        }catch (Exception e){
            LoggerSDK.getInstance()
                    .log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp "+e.getMessage());
            // send callback for error
            if(mListener!=null){
                mListener.fragmentError(e);
            }
        }

    }

    /**
     * setup UI
     */
    private void setupUI() {

        LoggerSDK.getInstance()
                .log(getContext(), Log.INFO, TAG, "setupUI", "");

        // Without Lottie the animation view is hidden; this screen has no static image fallback.
        if(mDataProvider.isLottieImage()){
            animationView.setAnimation( mDataProvider.getDrawableID());
            animationView.setRepeatCount(ValueAnimator.INFINITE);
        }else{
            animationView.setVisibility(View.GONE);
        }

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        String middle_primary_string = mDataProvider.getInfoText()+"\n\""+dayOfTheWeek+"\".";
        // Test 5005 appends the quoted weekday on a new line, e.g. the info text, a newline, then
        // "Monday"; other tests show the info text alone.
        if (mDataProvider.getTestID() == 5005) {
            textView_sdk_test_instruction.setText(middle_primary_string);
        } else {
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        }
        // Next stays disabled until loadStatusScreen enables it.
        setButtonDisable(button_next);

        jsonUtil.setButtonShape(getContext(),button_next);
        textView_sdk_test_title.setTag("titletext");

        updateColorConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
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

        if (v.getId() == R.id.button_sdk_next) {
            LoggerSDK.getInstance()
                    .log(getContext(), Log.INFO, TAG, "onClick", "");
            clickNext();
        }
    }

    /*
     * show the result
     * @param result
     * */
    @Override
    public void showResult(Result result) {
        try {
            LoggerSDK.getInstance()
                    .log(getContext(), Log.INFO, TAG, "showResult", "");
            if (getActivity() != null) {
                // View updates are posted to the UI thread; with no attached activity the result
                // is neither stored nor shown.
                getActivity().runOnUiThread(() -> {
                    testResult = result;
                    loadStatusScreen(testResult);
                });
            }
        }catch (Exception e){
            LoggerSDK.getInstance()
                    .log(getContext(), Log.INFO, TAG, "showResult", "excp "+e.getMessage());
            // send callback for error
            if(mListener!=null){
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * load status screen
     * @param result
     */
    private void loadStatusScreen(Result result) {
        // Next is enabled before the switch, so even an unrecognized result code can be passed on.
        setButtonEnable(button_next);
        jsonUtil.setButtonShape(getContext(),button_next);
        // 1 shows the pass icon and text and 0 the fail ones; any other value leaves the result
        // views unchanged.
        switch (result.getTestResult()) {

            case 1:
                imageView_result.setVisibility(View.VISIBLE);
                textView_result.setVisibility(View.VISIBLE);
                imageView_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_result.setText(R.string.sdk__generic_nice_work);
                break;

            case 0:
                imageView_result.setVisibility(View.VISIBLE);
                textView_result.setVisibility(View.VISIBLE);
                imageView_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_result.setText(R.string.sdk__generic_fail);
                break;

            default:
                break;

        }

        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);

            // The instruction is replaced only when the provider returns non-empty HTML; otherwise
            // the setup text stays.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // Android N and later take an explicit HTML mode flag; earlier versions use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }

        } catch (Exception e) {
            // Failures while building the status info are only printed, so the pass or fail
            // display above still stands.
            e.printStackTrace();
        }

        updateColorConfig();
    }

    /**
     * on click next button
     */
    private void clickNext(){
        if (mListener != null) {
            // Passes whatever showResult last stored.
            mListener.StatusDone(testResult);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance()
                    .log(getContext(), Log.INFO, TAG, "finishFragment", "");
            dismissTextToSpeech();
            // Every listener call in this class is null-guarded, so its callbacks do nothing after
            // this.
            mListener=null;
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


}
