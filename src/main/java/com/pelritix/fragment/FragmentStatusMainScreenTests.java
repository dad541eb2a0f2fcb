/*
 * Shows the outcome of one test. onCreateView reads the data provider from the
 * "extra_input_action" argument and binds the views. onActivityCreated fills in the title,
 * animation and instruction text, then tells the listener through StatusShowResult. When
 * showResult is called, it stores the Result on the UI thread and draws the pass or fail icon, the
 * result text and any primary info from StatusInfoProvider. Tapping next fills in and saves the
 * result if AppUtils has no valid one for mTestId. clickNext then hands the result to the
 * listener's StatusDone, at most once.
 */
package com.pelritix.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Status screen showing the result of a test.
 */
public class FragmentStatusMainScreenTests extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragmentStatusMainScreenTests";
    public Button buttonView_sdk_status_screen_next;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public LottieAnimationView animationView;
    public TextView textView_sdk_test_result;

    /**
     * Copied from the host activity in setupUI only when that activity is an SDKContainerActivity,
     * otherwise it stays false.
     */
    public boolean isNextEnabled = false;
    /**
     * Null until showResult's UI-thread block runs. onClick may complete it through updateResult,
     * and clickNext passes it to StatusDone.
     */
    public Result result;
    /**
     * Set true on the first successful clickNext, so repeated taps on next never call StatusDone a
     * second time for this fragment instance.
     */
    public boolean isResultSent = false;
    public int mExecutionFlow = 0;
    /**
     * Both values are filled by updateResult. For example, with LibConstants.startTime 1000 and an
     * end time of 4500, duration becomes 3500 ms.
     */
    public long endTime = 0;
    public long duration = 0;
    /**
     * Read from the data provider in onCreateView and used as the key for the saved group child
     * result lookups and saves.
     */
    public int mTestId;

    /**
     * The activity, captured in onCreateView and later given to StatusInfoProvider and JsonUtil.
     */
    public Context mContext;
    public ImageView imageView_sdk_first_set_middle_icon;
    public ImageView imageView_sdk_test_result;
    public ImageButton info_icon_btn;

    public FragmentStatusMainScreenTests() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("LongLogTag")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);
        // Any failure here goes to the listener's fragmentError, for example getTestID throwing
        // when no provider was set. The inflated view is still returned.
        try {
            // Handling Bundle Arguments
            Bundle bundle = getArguments();
            if (bundle != null) {
                this.mDataProvider = bundle.getParcelable("extra_input_action");
            }

            animationView = mView.findViewById(R.id.animationView);
            imageView_sdk_first_set_middle_icon = mView.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            imageView_sdk_test_result = mView.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = mView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = mView.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = mView.findViewById(R.id.textView_sdk_test_result);
            buttonView_sdk_status_screen_next = mView.findViewById(R.id.button_sdk_next);
            info_icon_btn = mView.findViewById(R.id.info_icon_btn);

            buttonView_sdk_status_screen_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
            buttonView_sdk_status_screen_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            info_icon_btn.setOnClickListener(this);
            buttonView_sdk_status_screen_next.setOnClickListener(this);
            // Must come after mDataProvider is read from the arguments above.
            mTestId = mDataProvider.getTestID();
            mContext=getActivity();
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);

            }

        }

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "testId " + mDataProvider.getTestID());
            // setupUI runs before StatusShowResult, so the title and instruction are in place
            // before the listener is told the screen is ready.
            setupUI();
            if (mListener != null) {
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @SuppressLint("LongLogTag")
    private void setupUI() {
        // Failures here are only logged and printed. Unlike the lifecycle methods, they are not
        // forwarded to fragmentError.
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", " ");
            JsonUtil jsonUtil = new JsonUtil();
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            textView_sdk_test_title.setText(mDataProvider.getTitle());

            // API 24 and above use the overload that takes a mode flag. Older releases use the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
            }
            if (getActivity() instanceof SDKContainerActivity) {
                isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
            }
            jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_next);
            textView_sdk_test_title.setTag("titletext");
            updateColorConfig();
        } catch (Exception e) {
           LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", "excp "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void showInstructionDialog() {
        // Speech starts only when a provider exists and it enables TTS.
        if (mDataProvider != null && mDataProvider.isTTSEnable())
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
    }

    @Override
    public void showResult(Result mTestresult) {
        super.showResult(mTestresult);
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", "");
        try {
            // If the fragment is no longer attached, getActivity is null and the result is not
            // shown or stored.
            if (getActivity() != null) {
                Log.e(TAG,"show result getact not null");
                // runOnUiThread runs the block at once when already on the UI thread and posts it
                // otherwise. So result is always assigned, and the views are always touched, on
                // the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        result = mTestresult;
                        loadStatusScreen(result);
                    }
                });
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", "excp "+e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @SuppressLint("LongLogTag")
    private void clickNext() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext ", "isResultSent " + isResultSent);
        if (mListener != null && !isResultSent) {
            LoggerSDK.getInstance().infoLogOnCloud(getActivity(), Log.INFO, TAG, "clickNext ", "  testID " + mDataProvider.getTestID());
            // The flag is set before StatusDone is called, so a re-entrant click during that call
            // cannot send the result again.
            isResultSent = true;
            mListener.StatusDone(result);
        }
    }

    @SuppressLint("ResourceType")
    private void loadStatusScreen(Result mResult) {
        Log.e(TAG, "loadStatusScreen " + mResult.toJSON());
        // A value of 0 shows the fail icon and text, and 1 shows the pass icon and "nice work".
        // Any other value leaves both result views as the layout set them.
        int resultValue = mResult.getTestResult();
        switch (resultValue) {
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

        }

        try {
            StatusInfoProvider mStatusInfoProvider = new StatusInfoProvider(mContext);
            // An empty primary info string keeps the instruction text from setupUI. A null return
            // would make equals throw, which the catch below only prints.
            if (!mStatusInfoProvider.getStatusPrimaryInfo(mResult).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // The plain text set here is replaced at once by the HTML-rendered version below.
                textView_sdk_test_instruction.setText(mStatusInfoProvider.getStatusPrimaryInfo(mResult));
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(mStatusInfoProvider.getStatusPrimaryInfo(mResult), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(mStatusInfoProvider.getStatusPrimaryInfo(mResult)));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // Clearing the listener stops later callbacks from reaching the host. Every listener use
        // in this class checks for null first.
        mListener = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View v) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", " ");
        // The info icon and the next button share this listener; only the next button takes
        // this path.
        if (v.getId() == R.id.info_icon_btn) {
            return;
        }
        try {
            Log.e("FLOW_STATUS_ISSUE", "onClick screen state  " + LibConstants.SCREEN_STATE);

            // Only when AppUtils has no valid saved result for mTestId is the result completed and
            // saved. Otherwise the stored one is kept and the current result is sent as is.
            if (!isValidResultPresent()) {
                Log.e("FLOW_STATUS_ISSUE", "onClick valid result not present result "+result.toJSON());

                result = updateResult(result);
                new AppUtils(getActivity()).saveGroupChildTestResult(result,mTestId);
                }
            // Runs whether or not a save happened. An exception from the validity check or the
            // save skips it, because the catch below only logs.
            clickNext();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "excp "+e.getMessage());
            e.printStackTrace();
        }
    }

    @SuppressLint("LongLogTag")
    private boolean isValidResultPresent() throws Exception {
        // Declared to throw so that onClick's catch handles AppUtils failures.
        return new AppUtils(getActivity()).isValidResultPresentForGroupChildTest(mTestId);
    }

    /**
     * @param res as Result instance
     * @return result object
     */
    public Result updateResult(Result res) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateResult ", " ");

        JsonParser parser = new JsonParser();
        JsonUtil jsonUtil = new JsonUtil();
        // The config is fetched twice and re-parsed from its string form into a new JsonObject. A
        // config that is not a JSON object would fail the cast.
        if (jsonUtil.getTestConfigForChildOfGroupTest(mContext)!=null)
            res.setTestConfig((JsonObject) parser.parse(jsonUtil.getTestConfigForChildOfGroupTest(mContext).toString()));
        else
            res.setTestConfig(null);

        endTime = System.currentTimeMillis();
        // Measured from the shared LibConstants.startTime, so that value must have been set when
        // the test began.
        duration = endTime - LibConstants.startTime;
        res.setTestDuration(duration);
        // sets the Execution Mode
        res.setExecutionMode(jsonUtil.getExecutionMode(mContext));
        res.setTestStartTime(LibConstants.startTime);
        res.setTestEndTime(endTime);

        return res;
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", " ");

            dismissTextToSpeech();
            // Has the same effect as onDetach: speech stops and the listener is dropped.
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
