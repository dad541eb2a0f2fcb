/*
 * Shows the result of a device status check as RAM, CPU and used disk percentages, plus a pass or
 * fail icon and message. onCreateView binds the views, reads the DataProvider from the arguments
 * and picks the fail color. onActivityCreated fills the title, disables Next and asks the listener
 * for the result. The result comes back through showResult, which hands it to loadStatusScreen on
 * the UI thread. There the values are read from the result's map, written as whole percentages and
 * colored when they reach their thresholds. Next is enabled only after a result is shown, and it
 * passes that stored result to StatusDone.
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

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.util.AbstractMap;
import java.util.HashMap;

public class FragmentPerformanceStatusScreen extends ParentFragment {

    public static final String	TAG = "FragPerformanceStatus";

    /**
     * Set only inside the UI-thread runnable in showResult, so it changes on the same thread and
     * at the same time as the screen; clickNext hands it to the listener.
     */
    public	Result		testResult;
    /**
     * Copied from SDKContainerActivity in setupUI when that activity hosts the fragment; with any
     * other host it stays false.
     */
    public	boolean		isNextEnabled = false;
    public Context		mContext;

    public TextView	textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_test_result,
                        textView_ram_usage, textView_ram_usage_value, textView_cpu_usage, textView_cpu_usage_value,
                        textView_used_disk_space, textView_used_disk_space_value;

    public Button		buttonView_sdk_next;

    public ImageView	imageView_sdk_test_result;

    /**
     * Starts as the color resource; when execution mode is 0 and colors are configurable, it is
     * replaced by the stored preference, with 0 given to getPrefInt as its second argument.
     */
    public int			failColor;

    /**
     * Raw map values kept as Object because the map may hold numbers or text; they are compared by
     * parsing toString(). They are fields, so a later result with no map data keeps showing the
     * earlier values.
     */
    public Object		percentUsedRAM, ramThresholdValue, percentUsedCPU, cpuThresholdValue,
                        percentUsedDisk, diskThresholdValue;

    public String		PERCENTAGE = "%";

    /**
     * Final and set only by the constructors; the no-argument form gives 0.
     */
    public final int	mTestId;

    public	FragmentPerformanceStatusScreen()
    {
        // The platform recreates fragments through the public no-argument constructor, so that
        // path must still set mTestId.
        this(0);
    }

    public	FragmentPerformanceStatusScreen(int testId)
    {
        super();
        this.mTestId = testId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View	view;

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.sdk__execution_fragment_performance, container, false);


        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // With no arguments, mDataProvider keeps whatever ParentFragment already holds;
                // setupUI dereferences it.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view
                    .findViewById(R.id.textView_sdk_test_instruction);

        /* Start of buttons */
            buttonView_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            buttonView_sdk_next
                    .setOnClickListener(view1 -> clickNext());
        /* End of buttons */

            textView_ram_usage = (TextView) view.findViewById(R.id.textView_ram_usage);
            textView_ram_usage_value = (TextView) view
                    .findViewById(R.id.textView_ram_usage_value);
            textView_cpu_usage = (TextView) view.findViewById(R.id.textView_cpu_usage);
            textView_cpu_usage_value = (TextView) view
                    .findViewById(R.id.textView_cpu_usage_value);
            textView_used_disk_space = (TextView) view.findViewById(R.id.textView_used_disk_space);
            textView_used_disk_space_value = (TextView) view
                    .findViewById(R.id.textView_used_disk_space_value);

            imageView_sdk_test_result = (ImageView) view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = (TextView) view.findViewById(R.id.textView_sdk_test_result);
            // The hosting activity; loadStatusScreen passes it to StatusInfoProvider.
            mContext = this.getActivity();

            AppUtils appUtils = new AppUtils(getContext());

            failColor = getContext().getResources().getColor(R.color.sdk_performance_fail_color);

            // The override needs both checks to pass: execution mode 0 and isColorConfigurable
            // true.
            if(new JsonUtil().getExecutionMode(getContext())==0) {
                if (new JsonUtil().isColorConfigurable(getContext())) {
                    failColor = appUtils.getPrefInt("sdk_performance_fail_color", 0);
                }
            }
        } catch (Exception e)
        {
            // A failure here is handed to the listener, but the inflated view is still returned,
            // so some view fields may stay null.
            if (null != mListener)
            {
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
            // Initialize view elements
            setupUI();
            // setupUI runs first so the title is set and Next is disabled before the listener can
            // deliver a result.
            if (null != mListener) {
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mListener) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", " ");
        JsonUtil jsonUtil = new JsonUtil();
        // Throws if mDataProvider is null; onActivityCreated catches it and reports it through
        // fragmentError.
        textView_sdk_test_title.setText(mDataProvider.getTitle());

        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }
        // Next stays disabled until loadStatusScreen enables it, so StatusDone cannot be sent
        // before testResult is set.
        setButtonDisable(buttonView_sdk_next);
        jsonUtil.setButtonShape(getContext(),buttonView_sdk_next);
        textView_sdk_test_title.setTag("titletext");
    }

    @Override
    public void showResult(Result results) {
        final Result result = results;

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", " ");
            // A null result, or a fragment no longer attached to an activity, is dropped without
            // any call to the listener.
            if (null != result && null != getActivity()) {

                // showResult may be called from any thread, so all view changes are posted to the
                // UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testResult = result;
                        loadStatusScreen(testResult);
                    }
                });
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", "excep " + e.getMessage());
            if (null != mListener) {
                mListener.fragmentError(e);
            }
        }
    }

    // Private methods

    private void clickNext()
    {
        // Disabled before notifying the listener, so a second tap cannot send StatusDone twice.
        buttonView_sdk_next.setEnabled(false);
        if (null != mListener)
        {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext", " ");
            mListener.StatusDone(testResult);
        }
    }

    /**
     * Works on the value's toString(): an Integer 42 gives "42%", and the text "87.9" gives "87%".
     */
    private String toPercentText(Object value) {
        if (value == null) {
            return "0" + PERCENTAGE;
        }
        String text = value.toString();
        int dot = text.indexOf(".");
        return (dot >= 0 ? text.substring(0, dot) : text) + PERCENTAGE;
    }

    private void loadStatusScreen(Result result) {
        // Enabled as soon as any result reaches the UI, whatever its test status is.
        setButtonEnable(buttonView_sdk_next);

        int testStatus;

        // Each key is read by its exact name; a missing key gives null, which shows as "0%" and
        // skips the threshold check below.
        if (result.getData() != null) {
            if (result.getData() instanceof AbstractMap) {
                AbstractMap<String, Object> statusData = (AbstractMap<String, Object>) result.getData();
                try {
                    percentUsedRAM = statusData.get("Ram value");
                    ramThresholdValue = statusData.get("Ram threshold value");

                    percentUsedCPU = statusData.get("Cpu value");
                    cpuThresholdValue = statusData.get("Cpu threshold value");

                    percentUsedDisk = statusData.get("Disk value");
                    diskThresholdValue = statusData.get("Disk threshold value");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result.getData() instanceof HashMap) {
                HashMap<String, Object> statusData = (HashMap<String, Object>) result.getData();
                try {
                    percentUsedRAM = statusData.get("Ram value");
                    ramThresholdValue = statusData.get("Ram threshold value");

                    percentUsedCPU = statusData.get("Cpu value");
                    cpuThresholdValue = statusData.get("Cpu threshold value");

                    percentUsedDisk = statusData.get("Disk value");
                    diskThresholdValue = statusData.get("Disk threshold value");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Each value is cut at the first '.' with no rounding, e.g. 87.9 shows as "87%". A
        // value without a '.' is shown whole, and a missing value as "0%".
        textView_ram_usage_value.setText(toPercentText(percentUsedRAM));
        textView_cpu_usage_value.setText(toPercentText(percentUsedCPU));
        textView_used_disk_space_value.setText(toPercentText(percentUsedDisk));

        // Any status other than 1 or 0 leaves the result icon and text as they were.
        testStatus = result.getTestResult();

        // 1 = pass, 0 = fail
        switch (testStatus) {
            case 1:
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_looks_good);
                break;

            case 0:
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;

            default:
                break;
        }

        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // An empty primary info string leaves the instruction view as it was; otherwise it is
            // shown and filled as HTML.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {

                textView_sdk_test_instruction.setVisibility(View.VISIBLE);

                // API 24 and above use the overload that takes a flag; older versions only have
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called before the threshold checks, so the fail colors below are the last colors set on
        // those rows.
        updateColorConfig();

        if (percentUsedRAM != null) {
            textView_ram_usage_value.setText(toPercentText(percentUsedRAM));
            // Comparison is inclusive: RAM 80 against threshold 80 turns both RAM views the fail
            // color. When the value is present, the threshold must be numeric text too. Nothing
            // here resets the color for a value below its threshold.
            if (Double.parseDouble(percentUsedRAM.toString()) >= Double.parseDouble(ramThresholdValue.toString())) {
                textView_ram_usage.setTextColor(failColor);
                textView_ram_usage_value.setTextColor(failColor);
            }
        } else {
            textView_ram_usage_value.setText("0" + PERCENTAGE);
        }

        if (percentUsedCPU != null) {
            textView_cpu_usage_value.setText(toPercentText(percentUsedCPU));
            if (Double.parseDouble(percentUsedCPU.toString()) >= Double.parseDouble(cpuThresholdValue.toString())) {
                textView_cpu_usage.setTextColor(failColor);
                textView_cpu_usage_value.setTextColor(failColor);
            }
        } else {
            textView_cpu_usage_value.setText("0" + PERCENTAGE);
        }

        if (percentUsedDisk != null) {
            textView_used_disk_space_value.setText(toPercentText(percentUsedDisk));
            if (Double.parseDouble(percentUsedDisk.toString()) >= Double.parseDouble(diskThresholdValue.toString())) {
                textView_used_disk_space.setTextColor(failColor);
                textView_used_disk_space_value.setTextColor(failColor);
            }
        } else {
            textView_used_disk_space_value.setText("0" + PERCENTAGE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public	void		finishFragment()
    {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            dismissTextToSpeech();
            // Clearing the listener makes the later null checks skip clickNext, showResult errors
            // and view errors.
            mListener = null;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
