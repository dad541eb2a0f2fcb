/*
 * Shows the outcome screen for a hardware key test. onCreateView inflates the layout, binds the
 * views and reads the DataProvider from the arguments. onActivityCreated then fills in the title,
 * the icon or Lottie animation and the instruction text, and only afterwards calls the listener's
 * StatusShowResult. A result arrives through showResult, which may be called from any thread, and
 * is applied on the UI thread by loadStatusScreen and kept in testResult. Pressing the next button
 * passes that stored result back through StatusDone, and finishFragment clears the listener so
 * that later listener calls are skipped.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;

import java.util.AbstractMap;
import java.util.HashMap;

public class FragmentKeyTestStatusScreen extends ParentFragment implements View.OnClickListener {
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public ImageView imageView_sdk_first_set_middle_icon;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_result;
    public Button buttonView_sdk_status_screen_next;
    public LottieAnimationView animationView;
    public static final String TAG = "FragmentFSStatus";
    /**
     * Fixed per instance by the constructor. The no-argument constructor, which the framework uses
     * when it recreates a fragment, sets it to 0.
     */
    public final int mTestId;
    public Context mContext;
    /**
     * Copied from SDKContainerActivity in setupUI when the host is that activity, and false
     * otherwise.
     */
    public boolean isNextEnabled = false;
    public LinearLayout linearLayout_bottom;
    /**
     * Stays null until showResult's runnable runs on the UI thread. clickNext passes whatever is
     * stored at that moment.
     */
    public Result testResult;

    public FragmentKeyTestStatusScreen() {
        this(0);
    }

    public FragmentKeyTestStatusScreen(int testId) {
        this.mTestId = testId;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__status_fragment_key_set_one, container, false);

        // Any failure while binding is reported through fragmentError, but the inflated view is
        // still returned so the fragment can attach.
        try {
            Bundle args = getArguments();
            if (args != null) {
                // When there are no arguments, mDataProvider is left unchanged, and setupUI relies
                // on it being set.
                mDataProvider = (DataProvider) args
                        .getParcelable("extra_input_action");
            }
            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            imageView_sdk_first_set_middle_icon = (ImageView) view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            imageView_sdk_test_result = (ImageView) view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = (TextView) view.findViewById(R.id.textView_sdk_test_result);
            buttonView_sdk_status_screen_next = (Button) view.findViewById(R.id.button_sdk_next);
            linearLayout_bottom = (LinearLayout) view.findViewById(R.id.linearLayout_bottom);
            mContext = getActivity();
            // This is the only view registered with this listener, which is why onClick does not
            // check the view id.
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

            // setupUI needs the views from onCreateView and mDataProvider, so it runs here, and
            // StatusShowResult is only called once the screen has been filled in.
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
        // Any exception, for example from a null mDataProvider, is printed and swallowed, so every
        // step after the failing one is skipped without the listener being told.
        try {

            JsonUtil jsonUtil = new JsonUtil();

            this.textView_sdk_test_title.setText(mDataProvider.getTitle());

            // With Lottie, the drawable id is used as the animation resource and loops without
            // end. Otherwise the animation is hidden and the same id is shown as a static image.
            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(LottieDrawable.INFINITE);
            } else {
                imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.GONE);
                imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
            }

            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N), so
            // older devices use the single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(),
                        Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
            }
            if (getActivity() instanceof SDKContainerActivity) {
                SDKContainerActivity sDKContainerActivity = (SDKContainerActivity) getActivity();
                isNextEnabled = sDKContainerActivity.isNextEnabled();
            }

            jsonUtil.setButtonShape(getContext(), this.buttonView_sdk_status_screen_next);

            // The tag is set before updateColorConfig runs, so the tagged title is in place when
            // the colours are applied.
            textView_sdk_test_title.setTag("titletext");
            updateColorConfig();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The runnable is posted only while the fragment has an activity. If it has none, the result
     * is dropped and testResult keeps its previous value.
     */
    @Override
    public void showResult(final Result object) {

        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is assigned inside the runnable rather than before posting, so
                        // it changes on the UI thread, which is the same thread as the click that
                        // reads it.
                        testResult = object;
                        try {
                            loadStatusScreen(testResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().debugLog(getContext(), "FragmentFSStatus showResult excep " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }


    /**
     * Passes testResult as stored, which is still null if no result has arrived yet.
     */
    private void clickNext() {
        if (mListener != null) {
            LoggerSDK.getInstance().debugLog(getContext(), "FragmentFSStatus clickNext calling StatusFragmentComplete");
            if (mListener != null) {
                mListener.StatusDone(testResult);
            }
        }
    }


    /**
     * A getTestResult of 0 shows the fail icon and text, and 1 shows the pass icon and "nice
     * work". Any other value leaves both result views untouched. The volume-key details are then
     * added for test ID 4004 only.
     */
    private void loadStatusScreen(Result result) {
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
        }


        // Volume key test: show which of the two keys were detected
        if (mDataProvider.getTestID() == 4004) {
            // Both flags start false, so missing data or a failed read falls through to the
            // message for neither key being detected.
            boolean volumeUp = false;
            boolean volumeDown = false;
            Object obResult = result.getData();
            if (obResult instanceof AbstractMap) {
                AbstractMap<String, Object> mapresult = ((AbstractMap<String, Object>) result.getData());
                try {
                    // A missing key gives null, and unboxing it throws a NullPointerException that
                    // is caught here. A flag already read keeps its value, so {volumeup=true} with
                    // no volumedown key gives up=true and down=false.
                    volumeUp = (boolean) mapresult.get("volumeup");
                    volumeDown = (boolean) mapresult.get("volumedown");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (obResult instanceof HashMap) {
                HashMap<String, Object> map = (HashMap) result.getData();
                try {

                    volumeUp = (boolean) map.get("volumeup");
                    volumeDown = (boolean) map.get("volumedown");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            LoggerSDK.getInstance().debugLog(getContext(), "FragmentFSStatus loadStatusScreen volumeUp " + volumeUp + " volumeDown " + volumeDown);

            // Both true shows the completed image and the pass text. Only up true shows the up
            // image with the down-key failure text, and only down true shows the down image with
            // the up-key failure text. With neither, only the text changes and the middle image
            // stays as it was.
            if (volumeUp && volumeDown) {
                imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk__volume_keys_middle_action_completed);
                textView_sdk_test_instruction.setText(getString(R.string.sdk__volume_key_test_pass_statusscreen_primaryinfo));
            } else if (volumeUp) {
                imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk__volume_keys_middle_up_action);
                textView_sdk_test_instruction.setText(getString(R.string.sdk__volume_key_test_down_key_fail_statusscreen_primaryinfo));
            } else if (volumeDown) {
                imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk__volume_keys_middle_down_action);
                textView_sdk_test_instruction.setText(getString(R.string.sdk__volume_key_test_up_key_fail_statusscreen_primaryinfo));
            } else {
                textView_sdk_test_instruction.setText(getString(R.string.sdk__volume_key_test_fail_statusscreen_primaryinfo));
            }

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

    /**
     * Every click is treated as the next button, because only that view uses this listener.
     */
    @Override
    public void onClick(View v) {
        LoggerSDK.getInstance().debugLog(getContext(), "FragmentFSStatus onClick next button pressed");
        clickNext();
    }

    /**
     * Once mListener is null, clickNext and the error paths skip their listener calls, so results
     * stop flowing back after this call.
     */
    @Override
    public void finishFragment() {
        try {
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
