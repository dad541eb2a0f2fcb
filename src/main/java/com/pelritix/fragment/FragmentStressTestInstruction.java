/*
 * Shows the stress-test start screen and lets the listener start the test only once the charger
 * and battery state allow it. onCreateView reads the provider from the arguments and wires Start
 * and Skip. setupUI fills the animation, title and instructions and keeps Start disabled until
 * showInstructionDialog runs, which onActivityCreated calls directly when no permission is needed.
 * Start first requires the charger to be unplugged and then a battery level above the configured
 * minimum, and only then does clickNext send InstructionDone. Execution modes 1 and 6 get blocking
 * dialogs kept in alertDialog, while other modes get informational alerts that end the chain.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

/**
 * mDataProvider, mListener and the text-to-speech and alert helpers used below are inherited, not
 * declared here.
 */
public class FragmentStressTestInstruction extends ParentFragment implements View.OnClickListener{
    // add view objects.
    public LottieAnimationView animationView;

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_test_instruction_2;
    public TextView textView_sdk_skip;

    public Button button_sdk_next;

    public static final String TAG = "StressTestInstruction";



    /**
     * Set to LAUNCHED before the charger dialog and to LAUNCHED then HANDLER_STARTED around the
     * low-battery dialog; onPause turns HANDLER_STARTED into STARTED.
     */
    public TestState testState;

    /**
     * Holds the last charger or low-battery dialog, so a new Start tap can dismiss it before
     * another opens.
     */
    public AlertDialog alertDialog;


    public static final int CODE_WRITE_SETTINGS_PERMISSION = 600;

    public JsonUtil jsonUtil = new JsonUtil();

    public boolean istestLauched = false;

    public int ROTATION_REQUEST_ID = 1001;
    public boolean checkFOrientation = false;
    public boolean onPause = false;
    public boolean settingsCanWrite = true;
    public boolean isUserNavigateToSetting = false;

    public boolean isPause = false;



    @Override public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view;
        view = inflater.inflate( R.layout.sdk__instruction_fragment_set_one, container, false );

        try {
            Bundle bundle = getArguments();

            if (bundle != null) {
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

                // With no listener attached, Start stays disabled, since only
                // showInstructionDialog enables it.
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

            // The configured timeout for the provider's test id is formatted into the first
            // sentence, and the second sentence is appended in bold over its full length.
            String primary_info= String.format(getString(R.string.sdk__stress_test_instructionscreen_primaryinfo_1),getTestTimeOut(getContext(),mDataProvider.getTestID()));
            String instructionText= getString(R.string.sdk__stress_test_instructionscreen_primaryinfo_2);
            SpannableStringBuilder str = new SpannableStringBuilder(instructionText);
            str.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, instructionText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            CharSequence instructCombineData = TextUtils.concat(primary_info, str);
            textView_sdk_test_instruction.setText(instructCombineData);
            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            JsonUtil jsonUtil = new JsonUtil();
            // Skip starts hidden whenever config hides it; onClick may later show it relabelled as
            // Fail.
            if(!jsonUtil.isSkipVisible(getContext())){
                textView_sdk_skip.setVisibility(View.INVISIBLE);
            }

            button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
            jsonUtil.setButtonShape(getContext(), button_sdk_next);
            button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            button_sdk_next.setText(R.string.sdk__generic_button_start);
            // Start stays off until the showInstructionDialog hook runs, which onActivityCreated
            // calls at once only when no permission check is needed.
            button_sdk_next.setEnabled(false);


        }catch (Exception ex){
            Log.e("ERROR", "INCATCH");
            if(mListener != null) {
                mListener.fragmentError(ex);
            }
        }

    }


    @Override
    public void showInstructionDialog(){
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
        // A pause during the low-battery dialog phase drops the state back to STARTED.
        if(testState == TestState.HANDLER_STARTED){
            testState = TestState.STARTED;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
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
        mListener = null;
    }


    @Override  public void onClick( View v ) {
        int id = v.getId();
        AppUtils appUtils = new AppUtils(getActivity());

        if(id == R.id.textView_sdk_skip){
            // User has not performed the test
            if (!jsonUtil.isSkipVisible(getContext())) {
                mListener.actionIFail(106);
            } else {
                mListener.actionSkip(117);
            }

        }else if(id == R.id.button_sdk_next){

            // When config hides Skip and the execution mode is not 5, Start turns Skip into a fail
            // button. It keeps the same id, and tapping it then calls actionIFail(106).
            if(!(new JsonUtil().isSkipVisible(getContext())) && !(new JsonUtil().getExecutionMode(getContext()) == 5)){
                textView_sdk_skip.setVisibility(View.VISIBLE);
                textView_sdk_skip.setText(R.string.sdk__generic_button_fail);
            }

            // Dismisses any earlier charger or low-battery dialog so two cannot stack.
            if(alertDialog != null && alertDialog.isShowing()){
                alertDialog.dismiss();
            }


            // The charger is checked before the battery: modes 1 and 6 get the blocking
            // remove-charger dialog, other modes an informational alert that ends this tap.
            if(appUtils.isCharging(getContext())) {

                if(new JsonUtil().getExecutionMode(getContext()) == 1 || new JsonUtil().getExecutionMode(getContext()) == 6 ) {

                    testState = TestState.LAUNCHED;

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }

                    showRemoveChargerDialog();

                }else {

                    showAlertForUserInformation(getString(R.string.sdk__stress_test_alert_title_remove_charger), getString(R.string.sdk__stress_test_alert_message_remove_charger));
                }
            }else {
                // When not charging, the flow goes straight to the battery check.
                checkMinimumBattery();
            }
        }


    }


    private void clickNext(){

        // istestLauched is set only for provider test id 9001 in execution modes 1 or 6.
        if(mDataProvider.getTestID() == 9001) {

            if(jsonUtil.getExecutionMode(getContext()) == 1 || jsonUtil.getExecutionMode(getContext()) == 6) {

                istestLauched = true;
            }
        }

            mListener.InstructionDone();
    }


    private void checkMinimumBattery(){
                        AppUtils appUtils = new AppUtils(getContext());
                        int batteryLevel = appUtils.getBatteryLevel(getContext());
                        int configMinBatteryLevel = jsonUtil.getMinBatteryLevel(getActivity(), mDataProvider.getTestID());

                        // Example: with a minimum of 20, battery 15 in mode 1 opens the
                        // low-battery dialog and other modes get an alert, while battery 25 or a
                        // reading of 0 goes on to clickNext.
                        if((batteryLevel <= configMinBatteryLevel) && batteryLevel >0) {
                            if(new JsonUtil().getExecutionMode(getContext()) == 1 || new JsonUtil().getExecutionMode(getContext()) == 6 ){
                                // show returns at once, so testState passes through LAUNCHED and
                                // is HANDLER_STARTED while the dialog is open.
                                testState = TestState.LAUNCHED;
                                showLowBatteryDialog();
                                testState = TestState.HANDLER_STARTED;
                            }else{
                                showAlertForUserInformation(getString(R.string.sdk__stress_test_alert_title_charging), String.format(getString(R.string.sdk__stress_test_alert_message_charging), jsonUtil.getMinBatteryLevel(getContext(), mDataProvider.getTestID())));

                            }
                        }else{
                            clickNext();
                        }
    }

   private void  showLowBatteryDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder( getContext(),R.style.AlertDialogStyle);
        // The dialog cannot be cancelled, so the only way out is OK, which reports a skip with
        // code 109 rather than waiting for charging.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__stress_test_alert_title_charging));
        builder.setMessage(String.format(getString(R.string.sdk__stress_test_alert_message_charging),jsonUtil.getMinBatteryLevel(getContext(),mDataProvider.getTestID())));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mListener.actionSkip(109);
            }
        });
        alertDialog= builder.create();
        alertDialog.show();
    }

    private void showRemoveChargerDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder( getContext(),R.style.AlertDialogStyle);
        // OK closes the dialog and checks again: still charging reopens it, otherwise the same (0,
        // minimum] battery range picks between the low-battery path and clickNext.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__stress_test_alert_title_remove_charger));
        builder.setMessage(getString(R.string.sdk__stress_test_alert_message_remove_charger));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                AppUtils appUtils = new AppUtils(getContext());

                if (appUtils.isCharging(getContext())) {

                    showRemoveChargerDialog();
                } else {

                    if((new AppUtils(getContext()).getBatteryLevel(getContext()) > 0) && (new AppUtils(getContext()).getBatteryLevel(getContext()) <= jsonUtil.getMinBatteryLevel(getContext(), mDataProvider.getTestID()))) {

                        checkMinimumBattery();

                    }else {
                        clickNext();
                    }

                }
            }
        });

        // Skip is offered only when config shows Skip, and it reports code 117.
        if(jsonUtil.isSkipVisible(getContext())){
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User has not performed the test
                    mListener.actionSkip(117);
                }
            });
        }
        // Kept so a later Start tap can dismiss it.
        alertDialog= builder.create();
        alertDialog.show();

    }


}
