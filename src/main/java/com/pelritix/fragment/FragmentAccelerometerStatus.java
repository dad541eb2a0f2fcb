/*
 * Shows the outcome of a four-corner test and hands the result back when Next is pressed: a pass
 * or fail icon and caption, four corner views painted with a green tick, and optional HTML
 * instructions. onCreateView reads the DataProvider from the arguments and binds the views.
 * onActivityCreated fills the title, styles the button and calls StatusShowResult on the listener.
 * The listener answers through showResult, which stores the Result on the UI thread and renders it
 * via loadStatusScreen. The Next button passes that stored Result to StatusDone, and
 * finishFragment drops the listener so no later call reaches it.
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
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

public class FragmentAccelerometerStatus extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragmentAcceStatus";
    public ImageView imageView_sdk_test_result;
    /**
     * corner1 to corner4 are textView1 to textView4. In a failed result they map to the data keys
     * LeftTop, RightTop, LeftBottom and RightBottom, in that order.
     */
    public TextView textView_sdk_test_result, textView_sdk_test_title, textView_sdk_test_instruction, corner1, corner2, corner3, corner4;
    public Button button_sdk_next;
    public Context mContext;
    /**
     * Last Result delivered through showResult. It stays null until that runnable has run, and
     * clickNext passes whatever it holds to StatusDone.
     */
    public Result result;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and its container attaches
        // it.
        View view = inflater.inflate(R.layout.sdk__status_fragment_accelerometer, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The DataProvider travels under the key "extra_input_action". With no arguments
                // mDataProvider is not set here, yet setupUI later reads it for the title.
                this.mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }

            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            corner1 = view.findViewById(R.id.textView1);
            corner2 = view.findViewById(R.id.textView2);
            corner3 = view.findViewById(R.id.textView3);
            corner4 = view.findViewById(R.id.textView4);
            // The hosting activity also serves as the Context that loadStatusScreen passes to
            // StatusInfoProvider.
            mContext = getActivity();
            button_sdk_next.setOnClickListener(this);

            button_sdk_next.setOnClickListener(this);
        } catch (Exception ex)
        {
            // A failure while binding is handed to the listener and the view is still returned, so
            // later fields may be null.
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
        super.onActivityCreated(savedInstanceState);

        try {
            // setupUI needs the views bound in onCreateView and a DataProvider. Any exception it
            // throws skips StatusShowResult and goes to fragmentError instead.
            setupUI();

            if (mListener != null) {
                // Asks the listener for the test result; the answer is expected back through
                // showResult.
                mListener.StatusShowResult();
            }

        } catch (Exception ex) {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }


    private void setupUI() {
        JsonUtil jsonUtil=new JsonUtil();
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();

    }
    @Override
    public void showResult(final Result object) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, " showResult", "");
        try{
            if (getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result = object;
                        loadStatusScreen(result);
                    }
                });
            }
        }catch (Exception ex){
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }


    private void clickNext() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "clickNext", "");
        if (mListener != null) {
            mListener.StatusDone(result);
        }
    }

    /**
     * testResult 1 shows the pass icon and all four green corners. 0 shows the fail icon and
     * greens only the corners the data reports as true. Any other value changes neither icon nor
     * corners. The instruction text is filled afterwards in every case.
     */
    public final void loadStatusScreen(Result result) {
        // 1 = pass, 0 = fail
        switch (result.getTestResult()) {
            case 1:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_nice_work);
                corner1.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                corner2.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                corner3.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                corner4.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                break;
            case 0:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);

                // Only corners marked true turn green; the rest keep their layout background.
                // Example: data {LeftTop=true, LeftBottom=false, RightTop=false, RightBottom=true}
                // greens corner1 and corner4 only.
                if (result.getData()!=null){
                    // Gson yields LinkedTreeMap for JSON objects parsed without a target type, and
                    // that is not a HashMap, so both shapes get the same key-to-corner mapping.
                    // Data of any other type leaves every corner unchanged.
                    if (result.getData() instanceof LinkedTreeMap) {
                        LinkedTreeMap data = (LinkedTreeMap) result.getData();
                        // equals(true) compares against the boxed Boolean TRUE, so a value such as
                        // the string "true" does not count.
                        if (data.get("LeftTop").equals(true)){
                            corner1.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                        }if (data.get("LeftBottom").equals(true)){
                            corner3.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                        }if (data.get("RightTop").equals(true)){
                            corner2.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                        }if (data.get("RightBottom").equals(true)){
                            corner4.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                        }
                    }else if (result.getData() instanceof HashMap){
                        HashMap data = (HashMap) result.getData();
                        if (data.get("LeftTop").equals(true)){
                            corner1.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                        }if (data.get("LeftBottom").equals(true)){
                            corner3.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                        }if (data.get("RightTop").equals(true)){
                            corner2.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                        }if (data.get("RightBottom").equals(true)){
                            corner4.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
                        }
                    }
                }
                break;
        }
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // An empty primary info string leaves the instruction view as the layout set it.
            if(!statusInfoProvider.getStatusPrimaryInfo(result).equals("")){
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // From API 24 fromHtml takes a mode flag, and FROM_HTML_MODE_LEGACY keeps the
                // older parsing. Earlier releases use the one-argument form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "onClick", "clickNext");
        // The next button is the only view using this listener
        clickNext();
    }



    @Override
    public void finishFragment() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "finishFragment", "");
        try {
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
