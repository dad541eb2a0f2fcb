/*
 * Runs the FM radio test by launching an installed FM or radio app: when the fragment resumes
 * before any launch, it scans the installed packages for a launchable name that matches and starts
 * that app if headphones are connected. isFmAppLaunched links the two visits, so the resume after
 * the user comes back from the launched app reports ExecutionDone with no result. The next button
 * opens a confirmation dialog whose answers fail the test, skip it or run the search and launch
 * again; when no package matches, the feature-not-supported alert is shown instead.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentFMRadioExecution extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragmentExFm";

    /**
     * Set once an FM app has been started; the next onResume then reports completion instead of
     * searching again.
     */
    public boolean isFmAppLaunched = false;

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;

    public LottieAnimationView animationView;

    public Button button_sdk_next;

    public PackageManager pm;
    public List<PackageInfo> packages;
    public String fmPackage = null;
    /**
     * Results of the latest getTestPackage scan: fmPackageList holds launchable matches not yet
     * tried and fmPackage the one execute launches.
     */
    public List<String> fmPackageList;

    /**
     * Checked by the delayed retry in execute, which only runs while it is false; execute resets
     * it to false before each launch.
     */
    public boolean pauseFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_two, container, false);

        try {
            Bundle bundle = this.getArguments();

            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);

            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);

            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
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
            // With permissions needed, the host is asked for them and setupUI runs only from
            // showInstructionDialog; with no mListener neither happens.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] perList = mDataProvider.getPermission();
                    mListener.RequestPermission(perList);
                } else {
                    setupUI();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "excep " + e.getMessage());

            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Only fills the screen; no launch happens here, because onResume starts the search. The next
     * button is given the open-FM-app label and left disabled.
     */
    private void setupUI() {
        textView_sdk_test_title.setText(mDataProvider.getTitle());

        animationView.setAnimation(mDataProvider.getDrawableID());
        animationView.setRepeatCount(LottieDrawable.INFINITE);

        JsonUtil jsonUtil = new JsonUtil();
        setButtonDisable(button_sdk_next);

        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        button_sdk_next.setEnabled(false);

        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());

        button_sdk_next.setText(R.string.sdk__fm_radio_test_open_fm_radio_app);

        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }

    /**
     * Rescans the packages on every call, so a rerun from the dialog's No button also sees apps
     * installed in the meantime.
     */
    private void startTestExecution() {
        if (getTestPackage()) {
            execute();
        } else {
            showAlertFeatureNotSupported(mDataProvider.getTitle());
        }
    }

    /**
     * Launches fmPackage only when headphones are connected; without headphones nothing is
     * launched and isFmAppLaunched stays false, so the next onResume searches and tries again.
     */
    public final void execute() {
        try {
            if (fmPackage != null) {
                if (new AppUtils(getContext()).isHeadphoneConnected()) {
                    Intent LaunchIntent = new Intent(Intent.ACTION_MAIN);
                    LaunchIntent = pm.getLaunchIntentForPackage(fmPackage);
                    if (LaunchIntent != null) {
                        try {
                            pauseFlag = false;
                            // The launched package is removed from the candidates before starting
                            // it so a retry picks a different name; getTestPackage stores at most
                            // one name, so after this removal the list is empty until the next
                            // scan.
                            fmPackageList.remove(fmPackage);
                            LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            startActivity(LaunchIntent);
                            isFmAppLaunched = true;

                            // try the next candidate package if the fragment was not paused
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!pauseFlag) {
                                        if (fmPackageList.size() > 0) {
                                            fmPackage = fmPackageList.get(0);
                                            execute();
                                        }
                                    }
                                }
                            }, 1000);
                        } catch (Exception e) {
                            // If starting the activity throws, the next remaining candidate, if
                            // any, is tried at once instead of after the delay.
                            if (fmPackageList.size() > 0) {
                                fmPackage = fmPackageList.get(0);
                                execute();
                            }
                        }
                    }
                }
            } else {
                if (mListener != null) {
                    mListener.actionSkip(113);
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "execute ", "excep " + e.getMessage());
        }
    }

    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        setupUI();
    }

    @Override
    public void onComplete(Result result) {
    }

    @Override
    public void onProgress(Object data) {
    }

    @Override
    public void terminateExecution() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Speech is stopped whenever the fragment pauses, including when the launched FM app
        // covers it.
        dismissTextToSpeech();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from the launched app lands here with the flag set, so the test ends with a
        // null result; a resume before any launch starts the package search instead.
        if (isFmAppLaunched) {
            if (mListener != null) {
                mListener.ExecutionDone(null);
            }
        } else {
            startTestExecution();
        }
    }

    @Override
    public void finishFragment() {
        try {
            disposeListner();

            //stop text to speech
            dismissTextToSpeech();
        } catch (Exception e) {
            e.printStackTrace();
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
    public void onClick(View view) {
        int vId = view.getId();

        if (vId == R.id.button_sdk_next) {
            showUserConfirmationDialog(mDataProvider);
        }
    }

    /**
     * Non-cancellable dialog with up to three outcomes: Yes reports failure code 106, Skip (added
     * only when JsonUtil allows it) skips with code 117, and No dismisses and runs the search and
     * launch again.
     */
    public void showUserConfirmationDialog(DataProvider dataTest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(dataTest.getConfirmDialogTitle());

        builder.setMessage(dataTest.getConfirmDialogMessage());

        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            if (mListener != null) {
                mListener.actionEFail(106);
            }
        });

        JsonUtil jsonUtil = new JsonUtil();

        if (jsonUtil.isSkipVisible(getContext())) {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();

                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }

        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            dialog.dismiss();
            startTestExecution();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The buttons are fetched after show() because AlertDialog creates its button views only
        // when shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);

        // method will set color to positive, negative and neutral button
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
    }

    /**
     * Returns true only if the scan finds a matching package that has a launch intent; the loop
     * stops at the first one, so fmPackageList ends with that single name. Packages without a
     * launch intent are passed over, and any exception ends the scan with the value reached so
     * far.
     */
    public final boolean getTestPackage() {
        boolean isPackageGet = false;

        try {
            pm = getContext().getPackageManager();
            //get a list of installed apps.
            packages = pm.getInstalledPackages(0);
            fmPackageList = new ArrayList<String>();

            for (PackageInfo packageInfo : packages) {
                // A name containing "fm", "FM", "radio" or "RADIO" matches, unless it contains
                // "fmm".
                if ((packageInfo.packageName.contains(".fm") ||
                        packageInfo.packageName.contains("radio") ||
                        packageInfo.packageName.contains(".fm".toUpperCase()) ||
                        packageInfo.packageName.contains("radio".toUpperCase()) ||
                        packageInfo.packageName.contains("fm") ||
                        packageInfo.packageName.contains("fm".toUpperCase())) &&
                        !packageInfo.packageName.contains("fmm")) {
                    if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                        fmPackageList.add(packageInfo.packageName);
                        fmPackage = packageInfo.packageName;
                        isPackageGet = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.getCause();
        }

        return isPackageGet;
    }
}
