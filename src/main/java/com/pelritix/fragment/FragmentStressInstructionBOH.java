/*
 * Shows the start screen for stress test 9001 and lets the listener start the test only after
 * device conditions pass. onCreateView reads the provider from the arguments and wires Start and
 * Skip. setupUI fills the animation, title and instruction text, and onActivityCreated then either
 * requests permissions or enables Start. Start runs a chain: the config list for test 9001 may
 * require location, Wi-Fi and Bluetooth to be on, then the battery must be above the configured
 * minimum, then the charger must be unplugged, and only then does clickNext send InstructionDone.
 * testState and istestLauched decide whether onResume runs the chain again.
 */
package com.pelritix.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;

import java.util.ArrayList;

/**
 * mDataProvider, mListener and the text-to-speech and alert helpers used below are inherited, not
 * declared here.
 */
public class FragmentStressInstructionBOH extends ParentFragment implements View.OnClickListener{
    // add view objects.
    public LottieAnimationView animationView;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_skip;
    public Button button_sdk_next;
    /**
     * Set to LAUNCHED when the settings check starts; onPause turns HANDLER_STARTED into STARTED,
     * and onResume runs the checks again only in STARTED.
     */
    public  TestState testState;

    public final static int GPS_REQUEST_CODE = 101;
    public  final static int WIFI_REQUEST_CODE = 102;

    public JsonUtil jsonUtil = new JsonUtil();

    /**
     * Fixed to 9001 in setupUI and used as the key for skip visibility and the stress config list,
     * while the battery and timeout lookups use the provider's own test id.
     */
    public int mTestId;
    /**
     * Set by clickNext for provider test 9001 in execution modes 1 and 6; once true, onResume no
     * longer runs the checks again.
     */
    public boolean istestLauched = false;
    /**
     * Assigned only at the end of setupUI and read by startConfigInstruction, so setupUI must
     * reach that point before Start is pressed.
     */
    public AppUtils appUtils;
    public Handler m_handler;
    public Runnable m_handlerTask;
    /**
     * Replaced by a fresh list from the config on every check, so entries never build up.
     */
    public ArrayList<String> listOFConfig = new ArrayList<>();
    public boolean isUserNavigateToSetting = false;
    public boolean isGpsRequestAsked  = false;
    public boolean isGPS = false;
    public boolean isResultSent = false;


    @Override public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view;
        view = inflater.inflate( R.layout.sdk__instruction_fragment_set_one, container, false );

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The provider parcel drives everything below: animation, title, permissions, TTS,
                // timeout and battery lookups.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }
            animationView = view.findViewById( R.id.animationView );
            textView_sdk_test_title = view.findViewById( R.id.textView_sdk_test_title );
            textView_sdk_test_instruction = view.findViewById( R.id.textView_sdk_test_instruction );
            textView_sdk_skip = view.findViewById( R.id.textView_sdk_skip );
            button_sdk_next = view.findViewById( R.id.button_sdk_next );

            button_sdk_next.setOnClickListener( this );
            textView_sdk_skip.setOnClickListener(this);
        }catch (Exception e){
            if(mListener != null){
                mListener.fragmentError(e);
            }
        }

        return view;
    }

    // This event is fired 2nd, half way through the lifecycle, once per fragment
// after onCreateView, and before fragment is available
    @Override public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        try {
            setupUI();

            if(mListener != null) {
                // Either permissions are requested or Start is enabled at once; with no listener
                // attached, neither happens.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }
            }
        }catch (Exception e){
            if(mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI(){
        try {

            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            textView_sdk_test_title.setText(mDataProvider.getTitle());
            // The id is fixed here rather than read from the provider, so skip and config lookups
            // always use 9001.
            mTestId = 9001;

            // Two config checks decide Skip: getSkipVisibility sets it here, and isSkipVisible
            // below can still hide it, so at setup Skip shows only when both allow it.
            if (jsonUtil.getSkipVisibility(getContext(), mTestId)) {
                textView_sdk_skip.setVisibility(View.VISIBLE);
            } else {
                textView_sdk_skip.setVisibility(View.INVISIBLE);
            }



                // The configured timeout for the provider's test id is formatted into the first
                // sentence, and the second sentence is appended with bold spanning its full
                // length.
                final String primary_info= String.format(getString(R.string.sdk__stress_test_instructionscreen_primaryinfo_1),getTestTimeOut(getContext(),mDataProvider.getTestID()));
                final String instructionText= getString(R.string.sdk__stress_test_instructionscreen_primaryinfo_2);
                SpannableStringBuilder str = new SpannableStringBuilder(instructionText);
                str.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, instructionText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                CharSequence instructCombineData = TextUtils.concat(primary_info, str);
                textView_sdk_test_instruction.setText(instructCombineData);
                textView_sdk_skip.setText(R.string.sdk__generic_skip);
                JsonUtil jsonUtil = new JsonUtil();
                if(!jsonUtil.isSkipVisible(getContext())){
                    textView_sdk_skip.setVisibility(View.INVISIBLE);
                }
                button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
                jsonUtil.setButtonShape(getContext(), button_sdk_next);
                button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                button_sdk_next.setText(R.string.sdk__generic_button_start);

                (textView_sdk_test_title).setTag("titletext");
                (textView_sdk_skip).setTag("textbutton");

             updateColorConfig();

            appUtils = new AppUtils(getActivity());
            m_handler = new Handler();

        }catch (Exception ex){
            Log.e("ERROR", "INCATCH");
            if(mListener != null) {
                mListener.fragmentError(ex);
            }
        }

    }

    @Override
    public void showInstructionDialog(){
        // Overrides the ParentFragment hook; text-to-speech reads the first instruction only when
        // the provider enables it.
        if(button_sdk_next != null){
            button_sdk_next.setEnabled(true);
        }
        if(mDataProvider != null && mDataProvider.isTTSEnable()){
            initializeTTS(getActivity(),mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissTextToSpeech();
            // A pause during the handler phase drops the state back to STARTED, so onResume will
            // start the checks over.
            if (testState == TestState.HANDLER_STARTED) {
                testState = TestState.STARTED;
            }
    }

    @Override
    public void onResume() {
        super.onResume();
            // Runs the settings and battery chain again on return unless clickNext has already
            // marked the test launched.
            if (testState == TestState.STARTED && !istestLauched) {

                checkSettingsRequiredForConfigParameter();
            }
    }

    // This event fires 1st, before creation of fragment or any views
// The onAttach method is called when the Fragment instance is associated with an Activity.

    @Override  public void onAttach( Context context ) {
        super.onAttach( context );
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissTextToSpeech();
        // Dropping the listener turns the null-guarded callbacks below into no-ops after detach.
        mListener = null;
    }

    @Override  public void onClick( View v ) {
        int id = v.getId();
        if(id == R.id.textView_sdk_skip){
            // User has not performed the test
            if(mListener != null){
                // Skip keeps its id when relabelled as Fail, so config alone decides the result:
                // 106 when Skip is configured hidden, 117 otherwise.
                if (!jsonUtil.isSkipVisible(getContext())) {
                    mListener.actionIFail(106);
                } else {
                    mListener.actionSkip(117);
                }
            }

        }else if(id == R.id.button_sdk_next){

            // When config hides Skip and the execution mode is not 5, Start turns Skip into a fail
            // button. It keeps the same id, and tapping it then calls actionIFail(106).
            if(!(new JsonUtil().isSkipVisible(getContext()))  && !(new JsonUtil().getExecutionMode(getContext()) == 5)){
                textView_sdk_skip.setVisibility(View.VISIBLE);
                textView_sdk_skip.setText(R.string.sdk__generic_button_fail);
            }

            // After the optional Fail relabel, Start always enters the check chain and never hands
            // off directly.
            checkSettingsRequiredForConfigParameter();

        }
    }

    private void checkSettingsRequiredForConfigParameter() {

        listOFConfig.clear();
        listOFConfig = new JsonUtil().getStressTestConfig(getActivity(),mTestId);
        // Any one of the four keys, even webcall alone, routes through startConfigInstruction,
        // which then requires location, Wi-Fi and Bluetooth all on; with none present, only
        // battery and charger are checked.
        if(listOFConfig.contains("wifi") || listOFConfig.contains("bluetooth") || listOFConfig.contains("webcall") || listOFConfig.contains("gps") ){
            startConfigInstruction();
        } else {
            checkMinimumBattery();
        }

    }



    private void removeChargerCheck() {

        AppUtils appUtils = new AppUtils(getContext());

        // While charging, an informational alert is shown and nothing here continues the chain;
        // Start must be pressed again.
        if (appUtils.isCharging(getContext())) {
            showAlertForUserInformation(getString(R.string.sdk__stress_test_alert_title_remove_charger), getString(R.string.sdk__stress_test_alert_message_remove_charger));
            return;
        } else {
            clickNext();
        }


    }



    private void startConfigInstruction(){

        // Marked LAUNCHED before the checks, which is not the STARTED state onResume reacts to.
        testState = TestState.LAUNCHED;


        // With no activity attached the method does nothing beyond setting the state.
        if(getActivity()!=null) {

            isUserNavigateToSetting = false;

            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            LocationManager manager = (LocationManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().LOCATION_SERVICE);
            boolean isGpsEnabled = appUtils.isLocationServiceEnabled(manager);
            boolean isWiFiEnabled = wifiManager.isWifiEnabled();
            // A device with no Bluetooth adapter counts as enabled, so it cannot block the test.
            boolean isBluetoothEnabled = bluetoothAdapter == null || bluetoothAdapter.isEnabled();


            // Example: GPS and Wi-Fi on but Bluetooth off gives false, so the settings alert is
            // shown instead of the battery check.
            if( isGpsEnabled && isWiFiEnabled && isBluetoothEnabled ) {

                checkMinimumBattery();
            }else{

                showPrerequisiteSettingOnAlert();
            }
        }
    }

    public void showPrerequisiteSettingOnAlert(){

        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity());
        // The dialog cannot be cancelled, and OK runs startConfigInstruction again, so it keeps
        // reappearing until all three settings are on.
        builder.setCancelable(false);
        builder.setTitle(getActivity().getString(R.string.sdk__stress_config_turn_on_alert_title));
        builder.setMessage(getActivity().getString(R.string.sdk__stress_config_turn_on_alert_message));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                startConfigInstruction();
            }
        });

        builder.show();
    }

    private void showRemoveChargerDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder( getContext());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__stress_test_alert_title_remove_charger));
        builder.setMessage(getString(R.string.sdk__stress_test_alert_message_remove_charger));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                AppUtils appUtils = new AppUtils(getContext());

                if (appUtils.isCharging(getContext())) {
                    showRemoveChargerDialog();
                } else {
                    checkMinimumBattery();
                }
            }
        });


        if(jsonUtil.getSkipVisibility(getContext(),mTestId)) {

            builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User has not performed the test
                    mListener.actionSkip(117);
                }
            });
        }else{
            builder.setNegativeButton(null, null);
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }

        builder.show();
    }

    private void clickNext(){

        // istestLauched is set only for provider test id 9001 in execution modes 1 or 6; in other
        // cases a later onResume in the STARTED state may run the checks again.
        if(mDataProvider.getTestID() == 9001) {

            if(jsonUtil.getExecutionMode(getContext()) == 1 || jsonUtil.getExecutionMode(getContext()) == 6) {

                istestLauched = true;
            }
        }

        if(button_sdk_next != null){
            // Disabling Start stops a second tap from sending InstructionDone again.
            button_sdk_next.setEnabled(false);
        }
        if(mListener != null){
           mListener.InstructionDone();
        }
    }



    private void checkMinimumBattery(){
        AppUtils appUtils = new AppUtils(getContext());
        int batteryLevel = appUtils.getBatteryLevel(getContext());

        JsonUtil jsonUtil = new JsonUtil();
        // Example: with a minimum of 20, battery 15 gives the charging alert and ends the chain,
        // battery 25 moves on to the charger check, and a reading of 0 is not treated as low and
        // also moves on.
        int configMinBatteryLevel = jsonUtil.getMinBatteryLevel(getContext(), mDataProvider.getTestID());

        if((batteryLevel <= configMinBatteryLevel) && batteryLevel >0) {

            // The message repeats the config lookup to show the minimum percentage.
            showAlertForUserInformation(getString(R.string.sdk__stress_test_alert_title_charging), String.format(getString(R.string.sdk__stress_test_alert_message_charging), jsonUtil.getMinBatteryLevel(getContext(), mDataProvider.getTestID())));


        }else{

            removeChargerCheck();
        }
    }

    @Override
    public void finishFragment() {
        try{
            dismissTextToSpeech();
            mListener = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }


}
