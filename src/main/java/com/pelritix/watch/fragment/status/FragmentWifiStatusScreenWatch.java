/*
 * Shows the pass or fail outcome of a test and then, when Next is tapped, may ask the user to turn
 * Wi-Fi and location back off before reporting the test as done. onCreateView reads the
 * DataProvider from the arguments and binds the views, and onActivityCreated builds the UI and
 * tells the listener the status screen is up. showResult hands the Result to the UI thread, stores
 * it and renders it. Next starts a chain (performWifiCheck, processWifiCheck,
 * processLocationCheck) that ends in StatusDone. isPause and isUserNavigateToSetting let onResume
 * restart that chain after the user comes back from a settings screen.
 */
package com.pelritix.watch.fragment.status;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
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
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.pelritix.util.AppUtils;

/**
 * Status screen fragment for the Wi-Fi test
 * */
public class FragmentWifiStatusScreenWatch extends ParentFragment implements  View.OnClickListener {

    /**
     * Prefixed to the test ID in every LoggerSDK tag, so test 1001 logs under
     * "FragmentWifiStatus1001".
     */
    public static final String TAG = "FragmentWifiStatus";
    public TextView textView_sdk_test_title,textView_sdk_test_instruction,textView_sdk_test_result;
    public ImageView imageView_sdk_test_result;
    public Button button_sdk_next;
    /**
     * Stays null until showResult's runnable runs; clickNext passes whatever is stored to
     * StatusDone.
     */
    public Result result;
    public int mTestId;
    public Context mContext;
    public LottieAnimationView animationView;
    /**
     * Request code for the Wi-Fi settings screen, which is launched from this fragment.
     */
    public final int WIFI_REQUEST_CODE = 102;
    /**
     * Set in onPause so onResume can tell a real return from the first resume.
     */
    public boolean isPause;
    /**
     * Set to true only when a settings button is tapped; onResume consumes it once to rerun the
     * checks.
     */
    public boolean isUserNavigateToSetting = false;
    /**
     * Request code for the location settings screen, which is launched through the host activity
     * rather than this fragment.
     */
    public int GPS_REQUEST_CODE = 101;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("LIFE_CYCLE"," S onCreate ");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated outside the try so a view is returned even if binding below throws.
        View view = inflater.inflate(R.layout.watch_sdk__status_fragment_set_one, container, false);
        try{
            Log.e("LIFE_CYCLE"," S onCreateView ");
            Bundle bundle = getArguments();
            if (bundle != null){
                // Fills the inherited mDataProvider; setupUI and every log call below dereference
                // it, and any exception that causes is caught by the surrounding handlers.
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");

            }
            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);

            mContext = getActivity();
            button_sdk_next.setOnClickListener(this);

        }catch (Exception e){
            if( mListener!= null )mListener.fragmentError(e);

        }

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Any exception here, including from setupUI's own logging, is forwarded to the
            // listener's fragmentError.
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG+mDataProvider.getTestID(),"onActivityCreated"," ");

            setupUI();
            //Test status screen is displayed
            if( mListener!= null ) mListener.StatusShowResult();

        }catch (Exception e){
            if( mListener!= null )mListener.fragmentError(e);

        }
    }


    /**
     * Sets the animation, title and button shape from the data provider
     * */

    private void setupUI(){
        try{
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG+mDataProvider.getTestID(),"setupUI"," ");

            JsonUtil jsonUtil = new JsonUtil();
            mTestId = mDataProvider.getTestID();

            // A Lottie resource loops forever; any other provider hides the animation view
            // entirely.
            if(mDataProvider.isLottieImage()){
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(ValueAnimator.INFINITE);
            } else {
                animationView.setVisibility(View.GONE);
            }

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            jsonUtil.setButtonShape(getContext(),button_sdk_next);
            textView_sdk_test_title.setTag("titletext");

            updateColorConfig();

        }catch (Exception e){

            // Errors in setupUI are only logged, not sent to the listener, so the screen stays up
            // partly built.
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG+mDataProvider.getTestID(),"setupUI","excep "+e.getMessage());

        }
    }

    //Status screen result receiver
    @Override
    public void showResult(final Result result) {

        try{

            if (getActivity() != null){

                // Results can arrive off the main thread, so view updates are posted to the UI
                // thread; if the fragment has no activity the result is neither stored nor shown.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Stored inside the runnable so the field and the rendered screen are
                        // updated together.
                        FragmentWifiStatusScreenWatch.this.result = result;
                        loadStatusScreen(FragmentWifiStatusScreenWatch.this.result);

                    }
                });
            }
        }catch (Exception e){
            if (mListener!= null) mListener.fragmentError(e);

        }
        }

    /**
     * Only reports completion while a listener is attached; after finishFragment clears mListener
     * a tap on Next ends the chain without effect.
     */
    private void clickNext(){
        if (mListener != null){
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG+mDataProvider.getTestID(),"clickNext","StatusDone ");

            mListener.StatusDone(result);
        }

    }
    //We are loading the Status screen depending on the result we have received
    private void loadStatusScreen(Result result){
        // 0 shows the fail icon and text, 1 the pass icon and text; any other value leaves both
        // views as the layout defines them.
        int testResult = result.getTestResult();
        switch (testResult){
            //Test value Failed
            case 0:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_fail);
                break;
            //Test value Passed
            case 1:
                imageView_sdk_test_result.setVisibility(View.VISIBLE);
                textView_sdk_test_result.setVisibility(View.VISIBLE);
                imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
                textView_sdk_test_result.setText(R.string.sdk__generic_looks_good);
                break;
        }
        try{
            //Receiving values from the status info provider
            StatusInfoProvider statusInfoProvider = new StatusInfoProvider(mContext);
            // The instruction text is shown only when the provider returns non-empty primary info,
            // which is fetched again for the setText call.
            if (!statusInfoProvider.getStatusPrimaryInfo(result).equals("")){
                //Setting text to text view
                textView_sdk_test_instruction.setVisibility(View.VISIBLE);
                // Android 7.0 (API 24) and newer need the mode flag; older versions use the
                // single-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result),Html.FROM_HTML_MODE_LEGACY));
                }else{
                    textView_sdk_test_instruction.setText(Html.fromHtml(statusInfoProvider.getStatusPrimaryInfo(result)));
                }
            }
            // Colours are applied again because the result views may have just become visible.
            updateColorConfig();

        }catch (Exception e){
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
        // The first resume after creation is skipped because isPause is still false then.
        if(isPause) {
            isPause = false;
            if(isUserNavigateToSetting){
                isUserNavigateToSetting = false;
                // After returning from a settings screen the whole check restarts from Wi-Fi, so a
                // setting turned off there is seen as off.
                performWifiCheck();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("LIFE_CYCLE"," S onAttach ");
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
    public void onClick(View v) {//Next button click
        if (v.getId() == R.id.button_sdk_next){
            performWifiCheck();

        }

        }

    /**
     * Wi-Fi is checked before location and only when neither branch applies does the screen report
     * done.
     */
    private void performWifiCheck(){
        if(didUserChangedTheSetting("WIFI_SETTING")){
            processWifiCheck();
        } else if(didUserChangedTheSetting("LOCATION_SETTING")){
            processLocationCheck();
        } else {
            clickNext();
        }
    }

    private void processWifiCheck(){
        // The Wi-Fi action is saved as false before the live state is read; when Wi-Fi is already
        // off performWifiCheck is called again to move on to the location check or to clickNext.
        saveSettingChangeAction("WIFI_SETTING",false);
        // Reads the live Wi-Fi state from the application context's WifiManager; getActivity() is
        // dereferenced without a null check here.
        if(((WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()){
            showWifiTurnOFFDialog();
        } else {
            performWifiCheck();
        }
    }

    private void processLocationCheck(){
        // Same pattern as the Wi-Fi step: save false first, then read the live location state and
        // either prompt or continue the chain.
        saveSettingChangeAction("LOCATION_SETTING",false);
        boolean isLocationServiceEnable = new AppUtils(getActivity()).isLocationServiceEnabled((LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
        if(isLocationServiceEnable){
            showLocationTurnOFFDialog();
        } else {
            performWifiCheck();
        }
    }

    private void showWifiTurnOFFDialog(){
        if(getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            // Not cancelable, so the user must choose Settings or, when it is shown, Skip.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_wifi));
            builder.setMessage(getString(R.string.sdk__android_generic_alert_message_turn_off_wifi));
            builder.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // Set before the launch so the following onPause and onResume rerun
                    // performWifiCheck.
                    isUserNavigateToSetting = true;
                    startActivityForResult(intent, WIFI_REQUEST_CODE);
                }
            });
            JsonUtil jsonUtil = new JsonUtil();
            boolean isSkipVisible = jsonUtil.isSkipVisible(getContext());
            // Skip appears only when JsonUtil reports it visible; without it Settings is the only
            // way out of the dialog.
            if (isSkipVisible) {
                builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        isUserNavigateToSetting = false;
                        // Skipping continues the chain instead of restarting the prompt.
                        performWifiCheck();
                    }
                });
            }
            AlertDialog dialog = builder.create();
            dialog.show();
            // Colours are applied after show() because the dialog's buttons only exist once it is
            // shown.
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
        }
        }

        private void showLocationTurnOFFDialog(){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_location));
            builder.setMessage(getString(R.string.sdk__generic_alert_message_turn_off_location));
            builder.setPositiveButton(getString(R.string.sdk__generic_setting),(dialogInterface, i) -> {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager manager = getActivity().getApplication().getPackageManager();
                isUserNavigateToSetting = true;
                // Falls back to the general settings screen when no activity handles the location
                // settings intent; both launches go through the activity, so any result is
                // delivered to it.
                if(intent.resolveActivity(manager) != null){
                    getActivity().startActivityForResult(intent,GPS_REQUEST_CODE);
                } else{
                    Intent intent2 = new Intent(Settings.ACTION_SETTINGS);
                    getActivity().startActivityForResult(intent2,GPS_REQUEST_CODE);
                }
            });
            JsonUtil jsonUtil = new JsonUtil();
            boolean isSkipVisible = jsonUtil.isSkipVisible(getContext());
            if(isSkipVisible) {
                builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialogInterface, i) -> {
                    // Clears a flag that may still be set from an earlier trip to settings, then
                    // resumes the chain.
                    isUserNavigateToSetting = false;
                    performWifiCheck();
                });
            }
            final AlertDialog dialog = builder.create();
            if ( !dialog.isShowing() )
            {
                dialog.show();
                new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
            }
        }
        @Override
        public void finishFragment () {
            try{
                // Stops text-to-speech and detaches the listener, so later fragmentError and
                // StatusDone calls are skipped.
                dismissTextToSpeech();
                mListener = null;
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }
