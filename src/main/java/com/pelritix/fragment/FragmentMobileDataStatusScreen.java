/*
 * Shows the result screen for a mobile-data step and, on Next, checks whether mobile data is still
 * on before reporting the step done. onCreateView reads the data provider from the
 * "extra_input_action" argument and binds the views. onActivityCreated fills the title, animation
 * and HTML instruction text, then asks the listener for the result through StatusShowResult.
 * showResult stores that result and draws the pass or fail state on the UI thread. The Next button
 * runs performMobileDataCheck, which either hands the stored result to StatusDone or, when
 * didUserChangedTheSetting is true for "MOBILE_DATA_SETTING", queries the mobile network and may
 * show a dialog whose buttons loop back into the same check.
 */
package com.pelritix.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;

public class FragmentMobileDataStatusScreen extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragmentMobileDataStatus";
    /**
     * Written only inside showResult's UI-thread runnable, so it is null until that runnable has
     * run; clickNext passes it to StatusDone as it stands.
     */
    public Result result;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_result;
    public ImageView imageView_sdk_test_result;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    /**
     * Taken from getActivity() when the view is built and used later to construct
     * StatusInfoProvider in loadStatusScreen.
     */
    public Context mContext;




    public FragmentMobileDataStatusScreen() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager attaches the view itself, so the layout is inflated with
        // attachToRoot false.
        View rootView = inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);
        // Any failure while reading arguments or binding views goes to the listener's
        // fragmentError, and the inflated view is still returned.
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            animationView = rootView.findViewById(R.id.animationView);
            imageView_sdk_test_result = rootView.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = rootView.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = rootView.findViewById(R.id.textView_sdk_test_result);
            button_sdk_next = rootView.findViewById(R.id.button_sdk_next);
            mContext = getActivity();
            button_sdk_next.setOnClickListener(this);

        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", " ");
            //setup all the UI details
            setupUI();
            // setupUI runs first, so the title and instruction text are already filled before the
            // listener is asked to deliver a result.
            if (mListener != null)
                mListener.StatusShowResult();
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", " ");
            JsonUtil jsonUtil = new JsonUtil();
            // A Lottie drawable plays from the provider's id and repeats without end; otherwise
            // the animation view is set to GONE and takes no space.
            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(ValueAnimator.INFINITE);
            } else {
                animationView.setVisibility(View.GONE);
            }

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            jsonUtil.setButtonShape(getContext(),button_sdk_next);
            // The two-argument Html.fromHtml overload exists only from API 24 (N); older devices
            // use the single-argument form, which parses the same way as FROM_HTML_MODE_LEGACY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
            }
            // The tag is set before updateColorConfig is called, so it is already in place during
            // that call.
            textView_sdk_test_title.setTag("titletext");
            updateColorConfig();
        } catch (Exception ex) {
              // Any failure here is only logged, so the screen can end up partly filled while the
              // flow goes on.
              Log.e("ERROR","INCATCH");
        }
    }

    @Override
    public void showResult(final Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", " ");
        try {
            // When the fragment has no activity, the result is dropped: it is neither stored nor
            // drawn.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Storing and drawing happen together on the UI thread, which is also the
                        // thread that runs onClick and later reads the field.
                        FragmentMobileDataStatusScreen.this.result = result;
                        loadStatusScreen(result);
                    }
                });
            }


        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult ", "excep " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void clickNext() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext",  " ");
        if (mListener != null) {
            mListener.StatusDone(result);
        }
    }

    private void loadStatusScreen(Result result) {
        // A value of 1 shows the pass icon and text, 0 shows the fail ones, and any other value
        // leaves both views as they were.
        int testResult = result.getTestResult();
        if (testResult == 1) {
            imageView_sdk_test_result.setVisibility(View.VISIBLE);
            textView_sdk_test_result.setVisibility(View.VISIBLE);
            imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
            textView_sdk_test_result.setText(R.string.sdk__generic_looks_good);
        } else if (testResult == 0) {
            imageView_sdk_test_result.setVisibility(View.VISIBLE);
            textView_sdk_test_result.setVisibility(View.VISIBLE);
            imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
            textView_sdk_test_result.setText(R.string.sdk__generic_fail);
        }

        //need to check is we need to add any extra text or not
        try {
            // A non-empty primary info string replaces the instruction text set in setupUI, and an
            // empty one keeps it. A null return makes equals throw, and that exception is only
            // printed.
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
        // Only the Next button is handled; a click on any other view does nothing.
        if (v.getId() == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "");
            performMobileDataCheck();
        }
    }

    /**
     * Entry point for Next. When the "MOBILE_DATA_SETTING" check is false, the stored result goes
     * straight to StatusDone with no network query.
     */
    public final void performMobileDataCheck() {
        if (didUserChangedTheSetting("MOBILE_DATA_SETTING")) {
            processMobileDataCheck();
        } else {
            clickNext();
        }
    }

    public final void processMobileDataCheck() {
        // False is written for the same key before the network is queried. When data turns out to
        // be off, performMobileDataCheck is called again and re-reads that key.
        saveSettingChangeAction("MOBILE_DATA_SETTING", false);
        // Only the mobile network type is queried. A null NetworkInfo, as on a device with no
        // mobile radio, counts as not connected.
        NetworkInfo info = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null && info.isConnectedOrConnecting()) {
            // Mobile data is connected or connecting, so the user is asked to turn it off. The
            // check is repeated only when a dialog button is pressed.
            showMobileDataTurnOffDialog();
        } else {
            performMobileDataCheck();
        }
    }

    private void showMobileDataTurnOffDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            // The dialog cannot be cancelled, so the user leaves it only through its buttons, and
            // each button re-runs performMobileDataCheck.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.sdk__mobile_data_test_title));
            builder.setMessage(getString(R.string.sdk__android_mobile_data_test_alert_message_turn_off_mobile_data));

            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    performMobileDataCheck();
                }
            });

            // Skip is added only when JsonUtil allows it, and it does the same as OK.
            if (new JsonUtil().isSkipVisible(getContext())) {
                builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        performMobileDataCheck();
                    }
                });
            }
            AlertDialog alert = builder.create();
            alert.show();
            // The colors are applied after show(), because the dialog's buttons are only created
            // once it is shown.
            SDKColorConfig config = new SDKColorConfig(getActivity());
            config.applyColorToAlertButtons(alert);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "");
            dismissTextToSpeech();
            // Clearing the listener turns every later callback into a no-op, since each call site
            // checks mListener for null.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
