/*
 * Shows the outcome of a camera flash test. The number the user picked is shown by highlighting
 * one of four display-only buttons labelled 1 to 4, along with a pass or fail icon and a status
 * message. onCreateView reads mDataProvider from the "extra_input_action" argument and binds the
 * views, and onActivityCreated sets up the screen with Next disabled and calls
 * mListener.StatusShowResult. The result arrives through showResult, whose UI-thread runnable
 * stores it in testResult and calls loadStatusScreen, which enables Next. Tapping Next disables it
 * and passes testResult to mListener.StatusDone.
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

public class FragmentCameraFlashStatus extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragCameraFlashStatus";
    /**
     * Set from the provider in onActivityCreated only after setupUI has run, which is why setupUI
     * reads the ID from mDataProvider directly.
     */
    public int mTestId = 0;
    /**
     * The host activity, captured in onCreateView; each StatusInfoProvider is built from it.
     */
    public Context mContext;
    public Button button_sdk_next,button_1,button_2,button_3,button_4;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_title,textView_sdk_test_instruction,textView_sdk_test_result;
    /**
     * Stays null until showResult's UI-thread runnable sets it, and loadStatusScreen, which calls
     * setButtonEnable on Next, runs right after in that same runnable.
     */
    public Result testResult;
    public JsonUtil jsonUtil = new JsonUtil();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_two, container, false);
        try {
                Bundle bundle = this.getArguments();
                if (bundle != null) {
                    mDataProvider = bundle.getParcelable("extra_input_action");
                }
            textView_sdk_test_title =  (TextView)view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction =  (TextView)view.findViewById(R.id.textView_sdk_test_instruction);
            mContext=getActivity();
            button_sdk_next =  (Button) view.findViewById(R.id.button_sdk_next);
            button_3 =  (Button) view.findViewById(R.id.button_3);
            button_2 =  (Button) view.findViewById(R.id.button_2);
            button_1 =  (Button) view.findViewById(R.id.button_1);
            button_4=(Button) view.findViewById(R.id.button_4);
            imageView_sdk_test_result =  (ImageView) view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_result =  (TextView)view.findViewById(R.id.textView_sdk_test_result);
            TextView button_replay_sound =  (TextView)view.findViewById(R.id.textView_sdk_repeat);
            // INVISIBLE rather than GONE hides the repeat control but keeps its space in the
            // layout.
            button_replay_sound.setVisibility(view.INVISIBLE);
            // These labels are plain strings; loadStatusScreen matches the stored count against
            // the same values "1" to "4".
            button_3.setText("3");
            button_2.setText("2");
            button_1.setText("1");
            button_4.setText("4");
            // The four buttons only display the user's earlier choice; they are not clickable and
            // get no listener.
            button_3.setClickable(false);
            button_2.setClickable(false);
            button_1.setClickable(false);
            button_4.setClickable(false);



            // Next is the only control wired to onClick.
            button_sdk_next.setOnClickListener(this);
        } catch (Exception error) {
                if(mListener!=null) {
                    mListener.fragmentError(error);
                }
        }
        return view;
    }

    //Sets up the screen and asks the listener to deliver the result
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setupUI();
            mTestId = mDataProvider.getTestID();
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG+" "+ mTestId,"onActivityCreated "," ");
            if(mListener!=null) {
                // Only showResult stores a result and enables Next, so with no listener the screen
                // stays with Next disabled.
                mListener.StatusShowResult();
            }

        } catch (Exception error) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onActivityCreated ","excp "+error.getMessage());
            if(mListener!=null) {
                mListener.fragmentError(error);
            }
        }
    }

    private void setupUI(){

        textView_sdk_test_title.setText(mDataProvider.getTitle());

        // The confirmation message depends on both the test ID and the execution mode from
        // JsonUtil; an empty string leaves the instruction view as the layout set it.
        int executionMode = new JsonUtil().getExecutionMode(getActivity());
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            if(!statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(),executionMode).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // API 24 and above use the two-argument fromHtml with legacy mode; older versions
                // fall back to the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(),executionMode), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getUserConfirmationMessage(mDataProvider.getTestID(),executionMode)));
                }
            }
        }catch(Exception error){
            // A failure here is only printed, so the Next setup and color update below still run.
            error.printStackTrace();
        }

        jsonUtil.setButtonShape(getContext(),button_sdk_next);
        // Next starts disabled and is enabled only in loadStatusScreen, so it cannot be tapped
        // before a result exists.
        setButtonDisable(button_sdk_next);
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }

    //TO show the Result Screen
    @Override
    public void showResult(Result result){
        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"showResult "," ");
            // A null result skips with code 118 instead of rendering anything.
            if(result!=null){
                // With no attached activity, a non-null result is dropped silently, so testResult
                // stays null and Next stays disabled.
                if (getActivity() != null) {
                    // Posting to the UI thread lets showResult be called from any thread, since
                    // the view changes in loadStatusScreen must happen there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            testResult = result;
                            loadStatusScreen(testResult);

                        }
                    });
                }
            }else{
                if(mListener!=null) {
                    mListener.actionSkip(118);
                }
            }
        } catch (Exception error) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"showResult ","excp "+error.getMessage());
            if(mListener!=null) {
                mListener.fragmentError(error);
            }
        }
    }

    private void loadStatusScreen(final Result result){

        setButtonEnable(button_sdk_next);

        jsonUtil.setButtonShape(getContext(),button_sdk_next);
        // "NA" remains when the data is null or is neither map type; it matches no case below, so
        // no button is highlighted.
        String camflash = "NA";

        if(result.getData()!=null){
            // The data may be a Gson LinkedTreeMap or a HashMap. Both are read under "User
            // selected count" through String.valueOf, so a missing key becomes "null". For
            // example, an integer 3 under that key gives "3" and highlights button_3.
            if (result.getData() instanceof LinkedTreeMap) {
                camflash = String.valueOf(((LinkedTreeMap) result.getData()).get("User selected count"));
            }else if (result.getData() instanceof HashMap) {
                camflash = String.valueOf(((HashMap)result.getData()).get("User selected count"));
            }
        }

        // Every choice button is first tagged "multichoicebutton", then the switch re-tags only
        // the matched one "selected"; all of this happens before updateColorConfig runs at the
        // end.
        button_1.setTag("multichoicebutton");
        button_2.setTag("multichoicebutton");
        button_3.setTag("multichoicebutton");
        button_4.setTag("multichoicebutton");

        switch (camflash){
                    case "3":
                        button_3.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
                        button_3.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                        button_3.setTag("selected");
                        break;
                    case "4":
                        button_4.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
                        button_4.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                        button_4.setTag("selected");
                        break;
                    case "2":
                        button_2.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
                        button_2.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                        button_2.setTag("selected");
                        break;
                    case "1":
                        button_1.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_button_selected));
                        button_1.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                        button_1.setTag("selected");
                        break;
                    default:
                        break;
                }
                // 0 shows the fail icon and text, and 1 shows the pass icon and nice-work text.
                // Any other value leaves both views as the layout set them.
                switch (result.getTestResult()) {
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
                        default:
                            break;
                }
        try {
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);

            // The plain setText is replaced straight away by the HTML-parsed version. An empty
            // primary info leaves the text from setupUI in place.
            if(!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                textView_sdk_test_instruction.setText(statusInfoProvider.getStatusPrimaryInfo(result));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
        }catch(Exception error){
            // Failures here are only printed, so updateColorConfig still runs.
            error.printStackTrace();
        }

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
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onClick ","button_sdk_next ");
            clickNext();
        }
    }

    private void clickNext() {
        // Disabling first means a later tap cannot send StatusDone a second time.
        button_sdk_next.setEnabled(false);
        if(mListener!=null)
            mListener.StatusDone(testResult);
    }

    @Override
    public void finishFragment(){
        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"finishFragment"," ");
            dismissTextToSpeech();
            // After this, a Next tap sends nothing, because StatusDone sits behind the null check.
            mListener = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
