/*
 * Reads the device's RAM, CPU and disk usage as percentages, shows them, and reports the values
 * with their thresholds as a Result. onCreateView binds views and picks the fail color.
 * onActivityCreated loads the per-test thresholds, then setupUI measures and displays each value,
 * coloring any that reach its threshold. After that it either requests permissions or calls
 * showInstructionDialog, which starts the test immediately. The next button is hidden, so skip is
 * the only user action. In execution modes 1, 5 and 6 the result is posted one second later on the
 * main thread; otherwise it is delivered at once.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.testlogic.TestParent;
import com.pelritix.util.AppUtils;
import com.pelritix.util.DeviceStatus;

import java.util.HashMap;

public class FragmentPerformanceExecution extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragPerformanceExec";
    /**
     * Suffix appended to each displayed usage number.
     */
    public static final String PERCENTAGE = "%";

    /*Public fields*/
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_skip,textView_ram_usage,textView_ram_usage_value, textView_cpu_usage, textView_cpu_usage_value
            ,textView_used_disk_space,textView_used_disk_space_value,textView_sdk_test_result;
    public Button buttonView_sdk_next;
    public ImageView imageView_sdk_test_result;
    public DeviceStatus deviceStatus;
    /**
     * The thresholds stay 0 until initThresholds assigns them, and a 0 threshold marks any reading
     * as failing, because every comparison is "value >= threshold".
     */
    public int ramThresholdValue,cpuThresholdValue,diskThresholdValue,percentUsedRAM;
    public float percentUsedCPU;
    public float percentUsedDisk;
    /**
     * Color applied to a label and its value when that reading reaches its threshold.
     */
    public int failColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.sdk__execution_fragment_performance, container, false);
        try{

            Bundle bundle = getArguments();
            if(bundle != null){
                mDataProvider =bundle.getParcelable("extra_input_action");

            }

            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            buttonView_sdk_next = view.findViewById(R.id.button_sdk_next);
            textView_ram_usage = view.findViewById(R.id.textView_ram_usage);
            textView_ram_usage_value = view.findViewById(R.id.textView_ram_usage_value);
            textView_cpu_usage = view.findViewById(R.id.textView_cpu_usage);
            textView_cpu_usage_value = view.findViewById(R.id.textView_cpu_usage_value);
            textView_used_disk_space = view.findViewById(R.id.textView_used_disk_space);
            textView_used_disk_space_value = view.findViewById(R.id.textView_used_disk_space_value);
            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);

            deviceStatus = new DeviceStatus();
            // initThresholds depends on this instance, so it must exist before onActivityCreated
            // runs.
            testParent = new TestParent();

            textView_sdk_skip.setVisibility(View.VISIBLE);
            imageView_sdk_test_result.setVisibility(View.INVISIBLE);
            textView_sdk_test_result.setVisibility(View.INVISIBLE);
            AppUtils appUtils = new AppUtils(getContext());
             // The resource color is the default; the preference overrides it only in execution
             // mode 0 with configurable colors. A missing preference gives 0, which as an ARGB
             // color int is fully transparent.
             failColor =  getContext().getResources().getColor(R.color.sdk_performance_fail_color);

                    if(new JsonUtil().getExecutionMode(getContext())==0){
                        if(new JsonUtil().isColorConfigurable(getContext())){
                            failColor=appUtils.getPrefInt("sdk_performance_fail_color",0);
                        }
                    }


        }catch(Exception e){
            if (mListener != null)
                mListener.fragmentError(e);
        }
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{

            // Thresholds are loaded before setupUI because setupUI compares the measured values
            // against them.
            initThresholds();
            setupUI();

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated","");
            if(mListener!=null){
                if(mDataProvider.isPermissionCheckNeeded()){
                    String[] perm = mDataProvider.getPermission();
                    mListener.RequestPermission(perm);
                }else{
                    showInstructionDialog();
                }
            }
        }catch(Exception e){
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated","");
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    private void startTest(){
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTest","");

        // Every value is stored as a Float, so the int fields are cast; listener-side code reading
        // this map gets Float objects for all six keys.
        HashMap resultMap = new HashMap<>();
        resultMap.put("Ram value",  (float)percentUsedRAM);
        resultMap.put("Ram threshold value",  (float)ramThresholdValue);
        resultMap.put("Cpu value",  percentUsedCPU);
        resultMap.put("Cpu threshold value",  (float)cpuThresholdValue);
        resultMap.put("Disk value",  percentUsedDisk);
        resultMap.put("Disk threshold value",  (float)diskThresholdValue);
        // The Result is built before the delay, so it carries the readings taken in setupUI, not
        // fresh ones.
        if(new JsonUtil().getExecutionMode(getContext())==1||new JsonUtil().getExecutionMode(getContext())==5||new JsonUtil().getExecutionMode(getContext())==6){
            final Result delayedResult  = new ResultBuilder().getResult(10001, 0, resultMap, null,mDataProvider.getTestID());
            Handler delayedTestCompletionHandler = new Handler(Looper.getMainLooper());
            delayedTestCompletionHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked when the runnable fires, so if finishFragment ran
                    // during that second the result is dropped.
                    if (mListener != null)
                        mListener.ExecutionDone(delayedResult);
                }
            }, 1000);
        }else{
            Result resultUi  = new ResultBuilder().getResult(10001, 0, resultMap, null,mDataProvider.getTestID());
            if(mListener!=null)
                mListener.ExecutionDone(resultUi);
        }

    }

    /**
     * Left empty; this fragment delivers its result through startTest instead.
     */
    @Override
    public void onComplete(Result result) {

    }

    /**
     * Initialize all images and texts here
     */
    private void setupUI(){
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI","");
        new JsonUtil().setButtonShape(getContext(), buttonView_sdk_next);
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());

        // With next gone, the only user action on this screen is skip.
        buttonView_sdk_next.setVisibility(View.GONE);
        textView_sdk_skip.setVisibility(View.VISIBLE);

        textView_sdk_skip.setOnClickListener(this);

        // The readings are taken once, here; startTest reports these stored values.
        percentUsedRAM = getRam();
        percentUsedCPU = getPercentCpuUsed();
        percentUsedDisk = getPercentUsedDisk();

        textView_ram_usage_value.setText(percentUsedRAM +PERCENTAGE);
        // CPU and disk are cut down to whole numbers for display only, while the checks below use
        // the full float. For example, a disk reading of 79.9 with threshold 79 is shown as "79%"
        // and still colored as failing.
        textView_cpu_usage_value.setText((int) percentUsedCPU +PERCENTAGE);
        textView_used_disk_space_value.setText((int)percentUsedDisk +PERCENTAGE);

        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();

       // ">=" means a reading exactly equal to its threshold counts as failing.
       if(percentUsedRAM>=ramThresholdValue){
           textView_ram_usage.setTextColor(failColor);
           textView_ram_usage_value.setTextColor(failColor);
       }
        if(percentUsedCPU>=cpuThresholdValue){
            textView_cpu_usage.setTextColor(failColor);
            textView_cpu_usage_value.setTextColor(failColor);
        }
        if(percentUsedDisk>=diskThresholdValue){
            textView_used_disk_space.setTextColor(failColor);
            textView_used_disk_space_value.setTextColor(failColor);
        }


    }

    @Override
    public void showInstructionDialog(){
        // Speech starts and the test begins right away, without waiting for the speech to finish.
        if(mDataProvider!=null && mDataProvider.isTTSEnable()){
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        startTest();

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
        int i = v.getId();
        if (i == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick","");
                // Skips are reported only when a listener is attached, with code 117.
                mListener.actionSkip(117);
            }
        }
    }

    private void initThresholds(){
        // Any failure is swallowed, leaving the thresholds at their current values, initially 0,
        // which makes every reading appear failing.
        try{
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "initThresholds","");

            ramThresholdValue = testParent.getPerformanceRamThreshold(getContext(),mDataProvider.getTestID());
            cpuThresholdValue =testParent.getPerformanceCpuThreshold(getContext(),mDataProvider.getTestID());
            diskThresholdValue = testParent.getPerformanceDiskThreshold(getContext(),mDataProvider.getTestID());

        }catch(Exception ignored){

        }
    }
    /**
     * Returns DeviceStatus's used-disk figure unchanged, as a float percentage.
     */
    public final float getPercentUsedDisk(){
       return deviceStatus.getUsedDiskSpace(getContext());
    }

    public final int getRam(){
        return deviceStatus.getUsedRamPercentage(getContext());
    }

    /**
     * The total CPU reading is multiplied by 100, so a reading of 0.35 becomes 35.0.
     */
    public final float getPercentCpuUsed() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "getPercentCpuUsed","");
        return deviceStatus.readTotalCpuUsage() * 100f;
    }

    @Override
    public void finishFragment() {
        try{
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment","");
            dismissTextToSpeech();
            // A null listener also stops a pending delayed result from being delivered, since the
            // runnable checks the listener before calling it.
            mListener = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
