/*
 * Reads the battery temperature and health from DeviceInfo and shows them alongside the test
 * title, HTML instruction text and an optional looping animation. It reports a result to the
 * listener straight away during setup, and again each time Next is pressed. Views and the
 * DataProvider are bound in onCreateView, and setup runs later in onActivityCreated; a failure in
 * either step is forwarded to mListener.fragmentError. Both reports share dataMap, which holds the
 * current temperature and the threshold in use.
 */
package com.pelritix.fragment;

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
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.DeviceInfo;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;

import java.util.HashMap;

public class FragmentBatteryTempExecution extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragBatteryTempExec";
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public LottieAnimationView animationView;
    public TextView textView_battery_health_value;
    public TextView textView_battery_temperature_value;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    public Button button_sdk_next;
    /**
     * Copied from SDKContainerActivity during setup when that is the host; otherwise it keeps its
     * false default.
     */
    public boolean isNextEnabled = false;
    /**
     * Values are autoboxed ints; FragmentBatteryTempStatus reads "Current Battery Temperature"
     * back as an Integer from a HashMap, or as a Double from a Gson LinkedTreeMap.
     */
    public HashMap<String, Object> dataMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_battery_temp, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }

            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);
            textView_battery_health_value = view.findViewById(R.id.textView_battery_health_value);
            textView_battery_temperature_value = view.findViewById(R.id.textView_battery_temperature_value);

            // A missing button throws here; the error goes to the catch below instead of crashing.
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

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " ");

            // setupUI dereferences mDataProvider, so when the arguments lack it the resulting
            // exception is reported through fragmentError.
            setupUI();

        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // The animation and its infinite repeat are set only for Lottie images; other providers
        // leave the view as the layout defines it.
        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        }

        // The two-argument Html.fromHtml exists only from API 24; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }

        // This screen shows readings only; the pass/fail icon and text stay hidden.
        imageView_sdk_test_result.setVisibility(View.INVISIBLE);
        textView_sdk_test_result.setVisibility(View.INVISIBLE);

        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }
        // An integer in degrees Celsius; for example, 37 is displayed as "37°C".
        int batteryTemp = DeviceInfo.getInstance().getBatteryTemp();
        String batteryHealth = DeviceInfo.getInstance().getDeviceBatteryHealth();

        int threshold = 45;
        JsonUtil jsonUtil = new JsonUtil();
        try {
            // A failed lookup falls back to 45; for example, if the config has no entry for this
            // test, dataMap records a threshold of 45.
            threshold = jsonUtil.getBatteryTemperatureThreshold(getActivity(), mDataProvider.getTestID());
        } catch (Exception e) {
            threshold = 45;
        }

        textView_battery_temperature_value.setText(batteryTemp + "°C");
        textView_battery_health_value.setText(batteryHealth);

        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        // Styled first, then disabled.
        setButtonDisable(button_sdk_next);
        dataMap.put("Current Battery Temperature", batteryTemp);
        dataMap.put("Threshold Battery Temperature", threshold);

        // The result goes out during setup, without waiting for Next; a later Next click sends
        // another result built from the same arguments and dataMap.
        Result testResult = new ResultBuilder().getResult(10001, 0, dataMap, null, mDataProvider.getTestID());
        if (mListener != null) {
            mListener.ExecutionDone(testResult);
        }
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }

    @Override
    public void showInstructionDialog() {
        // Speech starts only when a provider exists and has TTS enabled.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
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
    public void onComplete(Result testResult) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " ");
            clickNext();
        }


    }

    private void clickNext() {
        // Once finishFragment has cleared mListener, Next does nothing.
        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext", " ");
            Result testResult = new ResultBuilder().getResult(10001, 0, dataMap, null, mDataProvider.getTestID());
            mListener.ExecutionDone(testResult);
        }

    }

    /**
     * Terminate Texttospeech Engine and other Listeners
     */
    @Override
    public void finishFragment() {
        // Stops text-to-speech and drops the listener so later clicks report nothing; any failure
        // is only printed.
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
