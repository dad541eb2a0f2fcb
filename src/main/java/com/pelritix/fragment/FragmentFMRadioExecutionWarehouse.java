/*
 * Runs a warehouse FM radio check: it looks for an installed launchable app whose package name
 * suggests FM radio, launches it once a headphone is connected, and lets the operator mark pass,
 * fail or skip. The DataProvider read from the arguments drives the title, animation, speech and
 * dialog texts, so it must be set before setupUI and execute run. execute is the hub:
 * onActivityCreated reaches it through showInstructionDialog, the repeat link calls it again, and
 * the headset receiver or the connect dialog re-runs it after a headphone appears. Results go out
 * through mListener as numeric codes, and the receiver is registered only between onResume and
 * onPause or finishFragment.
 */
package com.pelritix.fragment;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

public class FragmentFMRadioExecutionWarehouse extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragFMExeWH";
    public AlertDialog alertDialog;
    public LottieAnimationView animationView;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public TextView textView_execution_second_info;
    public Button button_warehouse_sdk_fail, button_warehouse_sdk_pass;
    public TextView textView_skip;
    public JsonUtil jsonUtil;
    /**
     * Set in onPause and cleared by the next onResume, so that resume can tell a return from pause
     * apart from a first resume.
     */
    public boolean isPause = false;
    /**
     * Plain state number: 2 after onPause, 1 when onResume runs with isPause false while it is 2,
     * and 3 once finishFragment runs.
     */
    public int isTestStarted = 0;
    public HeadsetIntentReceiver myReceiver;
    public AppUtils appUtils;
    public boolean isFmAppLaunched = false;

    public List<PackageInfo> packages;
    public PackageManager pm;
    /**
     * Name of the FM app chosen by getTestPackage, or of the next list entry when execute retries;
     * execute skips with code 113 while it is null.
     */
    public String fmPackage=null;
    /**
     * Cleared just before each launch; the one-second retry runnable only acts while it is false.
     */
    public boolean pauseFlag=false;
    /**
     * Tracks registration so the receiver is unregistered at most once, since unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Rebuilt on each getTestPackage call and holds at most one name, because the search loop
     * stops at its first match.
     */
    public List<String> fmPackageList;


    /**
     * The JsonUtil is created here rather than in onCreateView, so it exists before setupUI and
     * onClick use it.
     */
    public FragmentFMRadioExecutionWarehouse() {
        // Required empty public constructor
        jsonUtil = new JsonUtil();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_three, container, false);

        try {
            // The DataProvider arrives as a Parcelable under "extra_input_action"; without it
            // setupUI and execute throw, and the error is reported through fragmentError.
            Bundle args = getArguments();
            if (args != null) {
                mDataProvider = (DataProvider) args.getParcelable("extra_input_action");
            }
            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);

            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = (TextView) view.findViewById(R.id.textView_sdk_repeat);
            textView_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);
            button_warehouse_sdk_fail = (Button) view.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_sdk_pass = (Button) view.findViewById(R.id.button_warehouse_result_sdk_pass);


            button_warehouse_sdk_fail.setOnClickListener(this);
            button_warehouse_sdk_pass.setOnClickListener(this);
            textView_execution_second_info.setOnClickListener(this);
            textView_skip.setOnClickListener(this);

            // The receiver is only created here; onResume registers it, so no headset broadcasts
            // arrive before the first resume.
            myReceiver =new HeadsetIntentReceiver();
        } catch (Exception e) {
            if (mListener != null)
                mListener.fragmentError(e);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            setupUI();
            appUtils = new AppUtils(getActivity());
            // With no listener neither the permission request nor the instruction dialog starts,
            // so the test never begins.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] arrRequestPermission = mDataProvider.getPermission();
                    mListener.RequestPermission(arrRequestPermission);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    private void setupUI() {

        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_pass, button_warehouse_sdk_fail);
        // Only a Lottie resource is played, looping forever; otherwise the animation view is
        // removed from the layout.
        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            animationView.setVisibility(View.GONE);
        }

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(getString(R.string.sdk__fm_radio_test_executionscreen_primaryinfo_warehouse));

        // This view is the repeat link; onClick restarts the test when it is tapped.
        textView_execution_second_info.setVisibility(View.VISIBLE);
        textView_execution_second_info.setText(getText(R.string.sdk__fm_radio_test_repeat));
    }

    @Override
    public void showInstructionDialog() {
        // Speech starts first and the test follows at once, without waiting for the speech to
        // finish.
        if (mDataProvider != null) {
            if (mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
            }
            startTest();
        }
    }

    @Override
    public void onComplete(Result result) {

    }

    @Override
    public void onProgress(Object object) {

    }

    public void startTest() {
        execute();
    }

    // Finds the first launchable installed package that looks like an FM radio app
    private boolean getTestPackage(){
        boolean isPackagePresent = false;
        try {

            pm = getContext().getPackageManager();
            // Flag 0 asks for basic package info only; the package name is all the search needs.
            packages = pm.getInstalledPackages(0);
            fmPackageList = new ArrayList<>();

            for(PackageInfo pi : packages) {
                // First pass: the name has ".fm", "radio", ".FM" or "RADIO" and no "fmm", e.g.
                // "com.vendor.fmradio" matches here, but "com.vendor.fmmanager" is rejected.
                if ((pi.packageName.contains(".fm") || pi.packageName.contains("radio") || pi.packageName.contains(".fm".toUpperCase())
                        || pi.packageName.contains("radio".toUpperCase()))
                        && !pi.packageName.contains("fmm")) {
                    // A match only counts if it has a launcher entry, so library or service
                    // packages that cannot be started are skipped and the search goes on.
                    if (pm.getLaunchIntentForPackage(pi.packageName) != null) {
                        fmPackageList.add(pi.packageName);
                        fmPackage = pi.packageName;
                        isPackagePresent = true;
                        break;
                    }
                }else{
                    // Fallback for names not matched above: any "fm" or "FM" still counts, e.g.
                    // "com.vendor.myfmapp", while any name with "fmm" stays excluded.
                    if((pi.packageName.contains("fm")|| pi.packageName.contains("fm".toUpperCase())) && !pi.packageName.contains("fmm")){
                        if (pm.getLaunchIntentForPackage(pi.packageName) != null) {
                            fmPackageList.add(pi.packageName);
                            fmPackage = pi.packageName;
                            isPackagePresent = true;
                            break;
                        }
                    }
                }
            }

        }catch (Exception e){
            e.getCause();
        }
        return isPackagePresent;
    }

    private void execute() {

        try {

            // A headphone is checked first; with none, the connect dialog is shown and the package
            // search does not run.
            boolean isConnected = new AppUtils(getContext()).isHeadphoneConnected();
            if(isConnected){
                if(getTestPackage()){
                    if(fmPackage!=null) {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        // The launch intent is fetched again from the PackageManager that
                        // getTestPackage stored in pm, so getTestPackage must run first.
                        Intent launchIntent = pm.getLaunchIntentForPackage(fmPackage );
                        if (launchIntent != null) {
                            try {

                                pauseFlag=false;
                                // The launched name leaves the list, so a retry picks only a
                                // package not yet tried.
                                fmPackageList.remove(fmPackage);
                                launchIntent.addCategory("android.intent.category.LAUNCHER");
                                startActivity(launchIntent);
                                isFmAppLaunched = true;

                                // The Handler uses the calling thread's Looper, here the main
                                // thread, so the retry runs on the UI thread.
                                Handler handler = new Handler();

                                Runnable r = new Runnable() {
                                    public void run() {
                                        // One second after launch, if pauseFlag is still false and
                                        // names remain in the list, the next package is tried by
                                        // calling execute again.
                                        if(!pauseFlag) {
                                            if (fmPackageList.size() > 0) {
                                                fmPackage = fmPackageList.get(0);
                                                execute();
                                            }
                                        }
                                    }
                                };
                                handler.postDelayed(r, (long)(1000));


                            } catch (Exception e) {
                                // If startActivity throws, the next listed package, if any, is
                                // tried at once instead of after the delay.
                                if(fmPackageList.size()>0){
                                    fmPackage = fmPackageList.get(0);
                                    execute();
                                }
                            }
                        }
                    }else{
                        // Reached only if a package was found but fmPackage is null; the listener
                        // then gets skip code 113.
                        if(mListener!=null)
                            mListener.actionSkip(113);
                    }
                }else{
                    // No FM app with a launcher entry was found, so the feature-not-supported
                    // alert is shown with the test title.
                    showAlertFeatureNotSupported(mDataProvider.getTitle());
                }
            }else{
                // These titles and messages come from the DataProvider; the dialog is kept in
                // alertDialog so the receiver can close it.
                showAlertConnectHeadSetBOH(mDataProvider.getHeadsetConnectTitleWarehouse(), mDataProvider.getHeadsetConnectMessageWarehouse());
            }

        }catch (Exception e){
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "execute", "execp " + e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // The repeat and skip checks stand apart, while fail and pass form one chain, so a single
        // tap triggers at most one result call.
        int id = view.getId();
        if (id == R.id.textView_sdk_repeat) {
            startTest();
        }
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        }

        if (id == R.id.button_warehouse_result_sdk_fail) {
            if (mListener != null) {

                // The chosen button is repainted as selected before the listener is told, and
                // setButtonShape is applied again after the background change.
                button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));

                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);
                if (mListener != null) {
                    mListener.actionEFail(106);
                }
            }
        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            if (mListener != null) {
                button_warehouse_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
                button_warehouse_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));

                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_pass);

                mListener.actionEPass(201);
            }
        }
    }

    @Override
    public void finishFragment() {

        try {

            // Marks the finished state before cleanup, so it is set even if a later step throws.
            isTestStarted = 3;
            if(myReceiver!=null && isReceiverRegistered){
                getContext().unregisterReceiver(myReceiver);
                isReceiverRegistered = false;
            }
            // Cleared so that a later onResume sees a null receiver and does not register it
            // again.
            myReceiver = null;

            // Dismissed only if showing, and the reference is dropped so the receiver cannot act
            // on a closed dialog.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            disposeListner();

            dismissTextToSpeech();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isPause = true;
        isTestStarted = 2;
        // Unregistered on every pause; onResume registers it again while the receiver object still
        // exists.
        if(myReceiver!=null && isReceiverRegistered){
            getContext().unregisterReceiver(myReceiver);
            isReceiverRegistered = false;
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh filter is built on each resume for wired plug events and Bluetooth headset
        // audio, connection and vendor events.
        if(myReceiver!=null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
            getContext().registerReceiver(myReceiver, intentFilter);
            isReceiverRegistered = true;
        }

        // A resume after a pause only clears isPause; isTestStarted moves from 2 to 1 only when
        // isPause was false.
        if (isPause) {
            isPause = false;

        } else {
            if (isTestStarted == 2)
                isTestStarted = 1;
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
    public void terminateExecution() {

    }


    // Re-runs the test once a headphone gets connected while the connect dialog is showing
    public class HeadsetIntentReceiver extends BroadcastReceiver {
        public static final String TAG = "HeadsetIntentReceiver";

        /**
         * Logs each broadcast twice, first with the receiver's context and then with the
         * fragment's context and the test ID.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerSDK.getInstance().log(context ,
                    Log.INFO ,
                    TAG ,
                    "onReceive" ,
                    "action " + intent.getAction());
            String action = intent.getAction();

            LoggerSDK.getInstance().log(getContext() ,
                    Log.INFO ,
                    TAG +" "+ mDataProvider.getTestID() ,
                    "onReceive " ,
                    "action " + action);

            // Vendor-specific headset events are logged but do not start the connection check.
            if (action.equals(Intent.ACTION_HEADSET_PLUG) ||
                    action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED) || action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){

                // The "state" extra, or -1 when absent, is only logged; the decision comes from
                // AppUtils.isHeadphoneConnected.
                int state = intent.getIntExtra("state", -1);

                LoggerSDK.getInstance().log(getContext() ,
                        Log.INFO ,
                        TAG+" "+mDataProvider.getTestID() ,
                        "onReceive " ,
                        "state " +
                                state);

                boolean isHeadphoneConnected = appUtils.isHeadphoneConnected();

                if(isHeadphoneConnected){
                    LoggerSDK.getInstance().log(getContext() ,
                            Log.INFO ,
                            TAG+" "+mDataProvider.getTestID() ,
                            "onReceive " ,
                            "headphone is connected");

                    // Reacts only while the connect dialog is still on screen: it closes the
                    // dialog and runs execute again, and does nothing otherwise.
                    if(alertDialog!=null){
                        if(alertDialog.isShowing()){
                            alertDialog.dismiss();
                            execute();
                        }
                    }
                }
            }
        }
    }


    @Override
    public void showAlertConnectHeadSetBOH(String title, String message) {

        if (getActivity() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            // Not cancelable, so the dialog closes only through its buttons or the headset
            // receiver.
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(message);

            // The positive button, labelled skip, always reports skip code 117 without checking
            // the headset.
            builder.setPositiveButton(getString(R.string.sdk__generic_skip),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (mListener != null)
                                mListener.actionSkip(117);

                        }
                    }
            );


            builder.setNegativeButton(getString(R.string.sdk__generic_fail),
                    new DialogInterface.OnClickListener() {

                        // The button labelled fail checks again first, e.g. if a headphone was
                        // plugged in meanwhile, execute runs instead of reporting fail code 106.
                        public void onClick(DialogInterface dialog, int which) {
                            boolean isConnected = new AppUtils(getActivity()).isHeadphoneConnected();
                            if (isConnected) {
                                execute();
                            } else{
                                if(mListener!=null)
                                    mListener.actionEFail(106);
                            }
                        }
                    }
            );

            alertDialog = builder.create();
            alertDialog.show();
            // BUTTON1, BUTTON2 and BUTTON3 are the older names of the positive, negative and
            // neutral buttons; they exist only after show().
            alertDialog.getButton(AlertDialog.BUTTON1).setAllCaps(true);
            alertDialog.getButton(AlertDialog.BUTTON2).setAllCaps(true);
            alertDialog.getButton(AlertDialog.BUTTON3).setAllCaps(true);

            // Colours are applied after show(), once the buttons exist.
            SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alertDialog);
        }
    }
}
