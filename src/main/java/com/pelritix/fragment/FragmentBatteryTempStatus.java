/*
 * Shows the outcome of the battery temperature test using the same layout as the execution screen.
 * After setup it asks the listener for the result through StatusShowResult, then receives that
 * result in showResult and renders the temperature and a pass/fail verdict. showResult moves to
 * the UI thread to store and draw the result. In execution modes 1, 5 and 6 it also hides Next and
 * advances on its own after 800 ms. Both the Next click and the automatic advance hand the stored
 * result to mListener.StatusDone, with a placeholder substituted when none arrived.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

public class FragmentBatteryTempStatus extends ParentFragment implements View.OnClickListener {

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public LottieAnimationView animationView;
    public TextView textView_battery_health_value;
    public TextView textView_battery_temperature_value;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    public  Button button_sdk_next;
    /**
     * Null until showResult stores a result on the UI thread, or until onClick fills in a
     * placeholder.
     */
    public Result testResult;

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

            LoggerSDK.getInstance().log(getContext(), Log.INFO, "FragmentBatteryTempStatus", "onActivityCreated", " ");

            // The views are configured before the result is requested, so a result that arrives
            // through the listener finds them ready.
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
        JsonUtil jsonUtil = new JsonUtil();
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }

        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        // Next stays disabled until loadStatusScreen enables it when a result arrives.
        setButtonDisable(button_sdk_next);
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }


    private void loadStatusScreen(Result testResult) {
        setButtonEnable(button_sdk_next);
        // Stays 0 when the data is null or of another map type, which is displayed as "0.0°C".
        double temperture = 0;
        if (testResult.getData() != null) {
            // Gson turns JSON objects into LinkedTreeMap with Double numbers, while a HashMap
            // built in-process holds Integer; for example, Integer 38 becomes 38.0 and shows as
            // "38.0°C".
            if (testResult.getData() instanceof LinkedTreeMap) {
                temperture = ((Double) ((LinkedTreeMap<?, ?>) testResult.getData()).get("Current Battery Temperature"));
            } else if (testResult.getData() instanceof HashMap) {
                int i = ((Integer) ((HashMap<?, ?>) testResult.getData()).get("Current Battery Temperature"));
                temperture = i;
            }

        }
        Log.e("BATTERY_TEMP", "loadStatusScreen temp " + temperture);


        textView_battery_temperature_value.setText(temperture + "°C");
        // Health is not part of the result data, so its value is hidden here.
        textView_battery_health_value.setVisibility(View.INVISIBLE);


        // In modes 1, 6 and 5 the verdict stays hidden; every other mode shows it.
        if (new JsonUtil().getExecutionMode(getContext()) == 1 || new JsonUtil().getExecutionMode(getContext()) == 6 || new JsonUtil().getExecutionMode(getContext()) == 5) {
            imageView_sdk_test_result.setVisibility(View.INVISIBLE);
            textView_sdk_test_result.setVisibility(View.INVISIBLE);

        } else {

            // 0 shows the fail icon and text and 1 shows the pass ones; any other value leaves
            // both views as they were.
            switch (testResult.getTestResult()) {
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
                    textView_sdk_test_result.setText(R.string.sdk__generic_looks_good);
                    break;
            }
        }
        // Colours are reapplied after the views above have changed.
        updateColorConfig();

    }

    @Override
    public void showResult(final Result testResult) {
        try {
            if (getActivity() != null) {
                // Storing and drawing happen on the UI thread; if the fragment has no activity,
                // the result is neither stored nor shown.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentBatteryTempStatus.this.testResult = testResult;
                        loadStatusScreen(testResult);
                    }
                });
            }

            JsonUtil jsonUtil = new JsonUtil();
            // This check runs on the calling thread, not inside the runnable; the no-argument
            // Handler below binds to that thread's Looper and throws, caught below, if the thread
            // has none.
            if (jsonUtil.getExecutionMode(getContext()) == 1 || jsonUtil.getExecutionMode(getContext()) == 5 || jsonUtil.getExecutionMode(getContext()) == 6) {
                button_sdk_next.setVisibility(View.INVISIBLE);
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        clickNext();
                    }
                };

                // Advances 800 ms later; clickNext then sends whatever testResult holds at that
                // moment.
                handler.postDelayed(runnable, 800);

            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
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
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_sdk_next) {
            // Without a received result, a placeholder with test id 6002 and result 2 is sent, so
            // StatusDone never gets null from a click.
            if (testResult == null) {
                testResult = new Result();
                testResult.setTestId(6002);
                testResult.setTestResult(2);
            }
            clickNext();
        }

    }

    private void clickNext() {
        // Once finishFragment has cleared mListener, neither a click nor the automatic advance
        // reports anything.
        if (mListener != null) {
            mListener.StatusDone(testResult);
        }

    }

    @Override
    public void finishFragment() {
        try {
            // Stops text-to-speech and drops the listener; any failure is only printed.
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
