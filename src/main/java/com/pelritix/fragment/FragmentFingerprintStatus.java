/*
 * Shows the outcome of the fingerprint test and, before moving on, prompts the user to visit
 * Settings while fingerprints remain enrolled after a recorded FINGERPRINT_SETTING change. After
 * setup it calls the listener's StatusShowResult. showResult, when called, stores the Result on
 * the UI thread and draws the pass or fail state plus optional HTML info. Tapping Next runs
 * performFingerprintCheck: with the flag set, it clears the flag and shows a removal dialog if
 * fingerprints are enrolled; otherwise it sends the stored result to the listener through
 * StatusDone. Returns from Settings re-enter the same check through onResume or onActivityResult.
 */
package com.pelritix.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;

/**
 * FragmentFingerprintStatus is used perform operations of android Fingerprint response
 */
public class FragmentFingerprintStatus extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragmentWifiStatus";
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_test_result;
    public ImageView imageView_sdk_test_result;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    /**
     * Set only inside showResult's UI-thread runnable; until that runs, it is null and clickNext
     * hands null to StatusDone.
     */
    public Result result;
    public final int WIFI_REQUEST_CODE = 102;
    public boolean isPause;
    /**
     * Together with isPause, this makes a return from Settings act once. onResume clears both
     * flags and onActivityResult clears this one, so only the first of the two callbacks rechecks.
     */
    public boolean isUserNavigateToSetting = false;
    public int GPS_REQUEST_CODE = 101;
    public Context mContext;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.sdk__status_fragment_set_one, container, false);
        try {
            Bundle data = getArguments();
            if (data != null) {
                mDataProvider = data.getParcelable("extra_input_action");
            }
            animationView = view.findViewById(R.id.animationView);
            imageView_sdk_test_result = (ImageView) view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = (TextView) view.findViewById(R.id.textView_sdk_test_result);
            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            // The activity is kept for the StatusInfoProvider built in loadStatusScreen.
            mContext = getActivity();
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
            setupUI();
            if (mListener != null) {
                // No result is computed here; showResult is the override through which a Result
                // reaches this screen.
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI(){
        JsonUtil jsonUtil = new JsonUtil();
        // A Lottie resource loops forever; for a non-Lottie DrawableID the animation view is
        // removed from the layout with GONE.
        if(mDataProvider.isLottieImage()){
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(ValueAnimator.INFINITE);
        } else
            animationView.setVisibility(View.GONE);
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }

    @Override
	public void showResult(Result result) {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", " ");
		try {
			if (getActivity() != null) {
				// Both the field write and the view updates are posted to the UI thread, so this
				// may be called off the UI thread. With no activity, the result is dropped without
				// error.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FragmentFingerprintStatus.this.result = result;
						loadStatusScreen(FragmentFingerprintStatus.this.result);
					}
				});
			}
		} catch (Exception e) {
		    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showResult", "Exception " +e.getMessage());
if (mListener != null) {
				mListener.fragmentError(e);
			}
		}
	}

	private void clickNext() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickNext", " ");
        if (mListener != null) {
            mListener.StatusDone(result);
        }
    }

    /**
     * Load Status screen based on given result
     *
     * @param result Result object
     */
    private void loadStatusScreen(Result result) {
        // Only 0 (fail icon) and 1 (pass icon) change the icon and label; any other value leaves
        // them as the layout set them.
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

        try {
            StatusInfoProvider ip = new StatusInfoProvider(mContext);
            // The primary info is fetched twice, once for the emptiness test and once for
            // rendering. A null return throws inside the try and is only printed, leaving the
            // instruction text unchanged.
            if(!ip.getStatusPrimaryInfo(result).equals("")) {
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // FROM_HTML_MODE_LEGACY needs API 24; older devices use the single-argument
                // fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(ip.getStatusPrimaryInfo(result), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_sdk_test_instruction.setText(Html.fromHtml(ip.getStatusPrimaryInfo(result)));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "isPause, isUserNavigateToSetting " + isPause +" " +isUserNavigateToSetting);
        if (isPause) {
            isPause = false;
            if (isUserNavigateToSetting) {
                isUserNavigateToSetting = false;
                performFingerprintCheck();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityResult", "isUserNavigateToSetting " + isUserNavigateToSetting);
        // Shares the navigation flag with onResume, so whichever callback runs first performs the
        // check and the other finds the flag cleared.
        if (isUserNavigateToSetting) {
            isUserNavigateToSetting = false;
            performFingerprintCheck();
        }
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
        if (v.getId() == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next ");
            performFingerprintCheck();
        }
    }


    /**
     * Example: after Settings was opened from the instruction screen, the flag is true, so Next
     * goes to processFingerprintCheck. With the flag unset, Next reports the stored result at
     * once.
     */
    private void performFingerprintCheck() {

        if (didUserChangedTheSetting("FINGERPRINT_SETTING")) {
            processFingerprintCheck();
        } else {
            clickNext();
        }
    }

    private void processFingerprintCheck(){
        // The flag is cleared first, so the else branch re-enters performFingerprintCheck with the
        // key already written false.
        saveSettingChangeAction("FINGERPRINT_SETTING", false);
        if (checkFinger()) {
            showFingerprintTurnOFFDialog();
        } else {
            performFingerprintCheck();
        }
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkFinger() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkFinger", " ");
        KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null) {
            return false;
        }

        try {
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return false;
            }
        } catch (SecurityException e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkFinger", "SecurityException " +e.getMessage());
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Nothing is shown when the fragment has no activity. The dialog cannot be cancelled, so its
     * buttons are the only exits.
     */
    private void showFingerprintTurnOFFDialog() {
        if (getActivity() != null ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.sdk__fingerprint_test_alert_title_remove_fingerprint));
            builder.setMessage(getString(R.string.sdk__android_fingerprint_test_alert_message_remove_fingerprint));
            builder.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    // The trip is marked before startActivity so the return can resume the check.
                    // startActivity gives no result, so onResume is the callback that sees it.
                    isUserNavigateToSetting = true;
                    startActivity(intent);
                }
            });

            if(new JsonUtil().isSkipVisible(getContext())) {
                builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skip re-runs the check instead of skipping the test. The flag was
                        // already written false in processFingerprintCheck, so this reaches
                        // clickNext if that value reads back.
                        isUserNavigateToSetting = false;
                        performFingerprintCheck();
                    }
                });
            }

            AlertDialog dialog = builder.create();
            dialog.show();
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(dialog);

        }
    }


    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");
            dismissTextToSpeech();
            // Every listener call in this class is null-checked, so a Next press after this
            // reports nothing.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
