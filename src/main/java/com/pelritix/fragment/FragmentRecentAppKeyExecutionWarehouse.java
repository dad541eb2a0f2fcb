/*
 * Runs an on-device check that the recent-apps key works, showing an icon, title and HTML
 * instructions taken from the DataProvider in the fragment arguments. When the test starts, it
 * first decides whether the device navigates by gestures; if so it shows a dialog that sends the
 * user to system settings, otherwise it registers two broadcast receivers and a window-focus
 * listener. The receivers set shared flags (recentAppKeyFlag, screenLockFlag), and the focus
 * listener counts focus gains and losses; one loss followed by one or two gains while
 * recentAppKeyFlag is set reports a pass through the listener. The Fail and Skip controls and
 * finishFragment unregister the receivers before reporting to or dropping the listener.
 */
package com.pelritix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.LibConstants;

import java.util.ArrayList;

public class FragmentRecentAppKeyExecutionWarehouse extends ParentFragment implements View.OnClickListener {
    /**
     * Hidden in setupUI; the static icon is shown instead.
     */
    public LottieAnimationView animationView;
    public View sdk_test_timer_include_layout;
    public TextView textView_sdk_test_title,textView_warehouse_sdk_skip,textView_sdk_test_instruction;
    public ImageView imageView_sdk_first_set_middle_icon;
    public Button button_warehouse_sdk_fail;
    public static final String TAG = "HOME_KEY_ISSUE";
    public IntentFilter filter;
    /**
     * Created and registered together with homeReceiver in registerHomeReceiver, and set back to
     * null when unregistered.
     */
    public ScreenLockReceiver ScreenLockreceiver;
    public HomeReceiver homeReceiver;
    /**
     * receiverRegistered stops a second registration; isTestStarted gates the focus listener and
     * the screen-unlock handling; isUserNavigateToSetting marks that the settings dialog sent the
     * user away, so onResume reruns the gesture check.
     */
    public boolean isRecentAppKeyPressed, screenLockFlag = false,receiverRegistered = false,isTestStarted,isPause = false,isUserNavigateToSetting = false;
    /**
     * Counts of window focus gains and losses since the last reset; isFocusChanged compares them
     * against the pattern of one trip to the recents screen.
     */
    public int focus = 0,outOfFocus = 0;
    /**
     * Set only by HomeReceiver when the system closes dialogs for the recent-apps screen; no shown
     * code sets it back to false.
     */
    public boolean recentAppKeyFlag = false;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Models for which the inset-based gesture checks replace the system navigation-mode resource.
     */
    public ArrayList<String> deviceModel;
    /**
     * Written by the inset listeners; true means gesture navigation, which leads to the settings
     * dialog instead of the key test.
     */
    public boolean isGestureSet = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the layout and binds the views; any failure, such as a missing view id, goes to
     * fragmentError and the partly bound root view is still returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);

        try {

            Bundle bundle = this.getArguments();
            if (bundle != null)
                mDataProvider = bundle.getParcelable("extra_input_action");

            animationView = (LottieAnimationView)rootView.findViewById(R.id.animationView);
            sdk_test_timer_include_layout = rootView.findViewById(R.id.sdk_test_timer);
            imageView_sdk_first_set_middle_icon = (ImageView)rootView.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = (TextView) rootView.findViewById(R.id.textView_sdk_test_title);
            button_warehouse_sdk_fail = (Button) rootView.findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_warehouse_sdk_skip = (TextView) rootView.findViewById(R.id.textView_sdk_skip);
            textView_sdk_test_instruction = (TextView) rootView.findViewById(R.id.textView_sdk_test_instruction);

            textView_warehouse_sdk_skip.setOnClickListener(this);
            button_warehouse_sdk_fail.setOnClickListener(this);
            JsonUtil jsonUtil = new JsonUtil();
            if(!jsonUtil.isSkipVisible(getContext())){
                textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
            }


        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return rootView;
    }

    /**
     * Fills the UI from the data provider, then either asks the listener for permissions or starts
     * the gesture check at once; nothing runs when there is no listener.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "");
            setupUI();
            // deviceModel is built before the permission branch, because startExecution also
            // reads it. setupUI needs mDataProvider from the arguments; if it is null, the
            // exception goes to fragmentError.
            deviceModel = new ArrayList<>();
            deviceModel.add("LYA-L29");
            deviceModel.add("Redmi 7A");
            deviceModel.add("Redmi 8A Dual");
            deviceModel.add("Redmi Note 5 Pro");
            // When permissions are needed the gesture check is not started here; startExecution
            // runs it and also marks the test as started.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);

                } else {
                    checkGestureSetup();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "Exception " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Needs mDataProvider and the views from onCreateView; on API 24 and above the instruction
     * HTML is parsed in legacy mode, below that with the older single-argument overload.
     */
    private void setupUI() {
        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);
        animationView.setVisibility(View.GONE);
        imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
        imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        sdk_test_timer_include_layout.setVisibility(View.INVISIBLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(),Html.FROM_HTML_MODE_LEGACY));
        }
        else{
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }
    }

    /**
     * Entry point that starts the test; checkGestureSetup sets isTestStarted as well.
     */
    public void startExecution() {
        isTestStarted = true;
        checkGestureSetup();


    }

    /**
     * Zeroes the focus counters, registers both receivers once, and attaches a focus listener to
     * the fragment view; every exception is swallowed, so a missing view or activity leaves the
     * test without any listener.
     */
    private void registerHomeReceiver() {
        try {

            resetOnWindowChangedParameters();

            // Guard so repeated calls, for example after returning from settings, do not register
            // the receivers twice.
            if (!receiverRegistered) {

                ScreenLockreceiver = new ScreenLockReceiver();
                this.filter = new IntentFilter();
                this.filter.addAction(Intent.ACTION_SCREEN_ON);
                this.filter.addAction(Intent.ACTION_SCREEN_OFF);
                this.filter.addAction(Intent.ACTION_USER_PRESENT);
                receiverRegistered = true;

                homeReceiver = new HomeReceiver();
                // Local filter that shadows the field; it holds only the close-system-dialogs
                // action for HomeReceiver.
                IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

                // The screen receiver is registered as not exported from API 33, the home receiver
                // already from API 32; older versions use the plain Activity registration.
                int version = Build.VERSION.SDK_INT;
                if (version >= Build.VERSION_CODES.TIRAMISU){
                    ContextCompat.registerReceiver(getActivity(), ScreenLockreceiver, this.filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                }
                else{
                    getActivity().registerReceiver(ScreenLockreceiver,this.filter);
                }
                if (version >= Build.VERSION_CODES.S_V2) {
                    ContextCompat.registerReceiver(getActivity(), homeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(homeReceiver, filter);
                }

            }

            // Each call attaches a further focus listener to the view tree.
            getView().getViewTreeObserver()
                    .addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                        @Override
                        public void onWindowFocusChanged(boolean hasFocus) {
                            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "registerHomeReceiver ", "onWindowFocusChanged hasFocus " + hasFocus);

                            // Only test id 4005 is judged, and only while the test is running, so
                            // focus changes after a pass or finish are ignored.
                            if (mDataProvider.getTestID() == 4005 && isTestStarted) {

                                if (hasFocus) {
                                    ++focus;

                                    // Example of a pass: pressing recents loses focus (outOfFocus
                                    // 1), HomeReceiver sets recentAppKeyFlag, and returning to the
                                    // app gains focus (focus 1), so isFocusChanged is true.
                                    if (recentAppKeyFlag) {

                                        // A focus gain right after unlocking the screen does not
                                        // count; the flag and counters are cleared so the next
                                        // recents trip starts from zero.
                                        if (!screenLockFlag) {
                                            if (isFocusChanged()) {
                                                isRecentAppKeyPressed = true;
                                                isRecentAppKeyPressed = false;
                                                // Receivers are removed and the test is stopped
                                                // before the pass is posted, so further broadcasts
                                                // or focus events cannot report again.
                                                unregisterHomeReceiver();
                                                isTestStarted = false;
                                                // The pass is delayed by KEY_TEST_COMPLETION_DELAY
                                                // and is dropped if finishFragment has cleared the
                                                // listener in the meantime.
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(mListener != null)
                                                            mListener.actionEPass(202);
                                                    }
                                                }, LibConstants.KEY_TEST_COMPLETION_DELAY);
                                            }
                                        } else {
                                            resetKeyEventsParameter();
                                            resetOnWindowChangedParameters();
                                        }
                                    } else {
                                        // A focus gain without a recent-apps broadcast, such as
                                        // closing a dialog, clears the counters, so only focus
                                        // changes from a later recents trip are judged.
                                        resetKeyEventsParameter();
                                        resetOnWindowChangedParameters();
                                    }

                                } else {
                                    // Counted only when the window loses focus; more than one loss
                                    // before a pass makes isFocusChanged false until the next
                                    // reset.
                                    ++outOfFocus;
                                }
                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Resets the settings-trip flag before checking, so onResume reruns this only once per trip to
     * settings.
     */
    private void checkGestureSetup(){
        isUserNavigateToSetting = false;
        isTestStarted = true;
        isUsingGestureNavigation();
    }

    /**
     * Picks how to detect gesture navigation: listed models use window insets (mandatory gesture
     * insets from API 29, stable insets below), all other models use the system navigation-mode
     * integer. On the inset paths the result comes later, from the insets listener, and not from
     * this call.
     */
    public void isUsingGestureNavigation() {
        int version = Build.VERSION.SDK_INT;
        if(deviceModel.contains(Build.MODEL)){
            if(version >= 29){
                gestureTest();

            }else{
                gestureTestForLowerVersion();

            }
        }else{
            // Any non-zero value is treated as gesture navigation; a missing resource gives 0,
            // which leads straight to the key test.
            int gestureNavigation = isEdgeToEdgeEnabled(getActivity());
            LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG,"isUsingGestureNavigation ","edgeEnabled " + gestureNavigation);
           if(gestureNavigation != 0){
               gestureModeSet(true);
           }else{
               gestureModeSet(false);
           }
        }

    }

    /**
     * Looks up the platform integer resource by name at run time and returns 0 when the lookup
     * fails (id 0).
     */
    public int isEdgeToEdgeEnabled(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        LoggerSDK.getInstance().log(getContext(), Log.INFO,TAG,"isEdgeToEdgeEnabled ","resourceId " + resourceId);
        if (resourceId > 0) {
            return resources.getInteger(resourceId);
        }
        return 0;
    }

    /**
     * Installs a one-shot insets listener on the decor view; the check runs only when the system
     * next dispatches insets, and it calls gestureModeSet from there.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void gestureTest() {

        if  (Build.VERSION.SDK_INT >= 29) {

            getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // A small mandatory bottom gesture inset indicates gesture navigation
                    if ((Build.MODEL).equals("Pixel 4") ||(Build.MODEL).equals("Pixel 4 XL")){

                        // For the two Pixel 4 models the cut-off is 112 px or less; a larger inset
                        // there leaves isGestureSet at its previous value, as there is no else
                        // branch.
                        if ((insets.getMandatorySystemGestureInsets().bottom) <= 112) {
                            isGestureSet = true;
                        }

                    } else {

                        // For other models an inset below 96 px means gestures, for example 80
                        // gives true and 120 gives false.
                        if (insets.getMandatorySystemGestureInsets().bottom < 96) {

                            isGestureSet = true;

                        }else{
                            isGestureSet = false;
                        }
                    }

                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTest ", "insets.getMandatorySystemGestureInsets().bottom " + insets.getMandatorySystemGestureInsets().bottom);
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTest ", "isGestureSet " + isGestureSet);
                    gestureModeSet(isGestureSet);
                    // Removes the listener after the first dispatch so later inset changes do not
                    // rerun the check or show the dialog again.
                    ViewCompat.setOnApplyWindowInsetsListener(v, null);
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
    }

    /**
     * Installs a one-shot insets listener for listed devices below API 29 that treats a zero
     * stable bottom inset (no navigation bar) as gesture navigation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean gestureTestForLowerVersion() {


        LoggerSDK.getInstance().debugLog(getContext(), "DSDK-4775 :FragRecentKeyExecWare  gestureTestForLowerVersion started");
        getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                // Reads the root view insets rather than the passed insets; a root view that is
                // not attached makes this null and throws inside the listener.
                int bottomInsets = v.getRootWindowInsets().getStableInsetBottom();
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTestForLowerVersion ", "bottomInsets " + bottomInsets);



                if(bottomInsets == 0){
                    isGestureSet = true;
                }else {
                    isGestureSet = false;
                }

                gestureModeSet(isGestureSet);

                ViewCompat.setOnApplyWindowInsetsListener(v, null);
                return insets.consumeSystemWindowInsets();
            }
        });
         // Returns the value held when the listener is installed, not the one the listener sets
         // later; the caller ignores it.
         return isGestureSet;
    }

    /**
     * Single branch point: gesture navigation asks the user to change settings, and only button
     * navigation starts the key test.
     */
    private void gestureModeSet(boolean isGestureSet){

        if(isGestureSet){
            showSettingDialog();
        } else {
            registerHomeReceiver();
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside touch, so the user must pick
     * Settings or, when allowed, Skip.
     */
    private void showSettingDialog(){
        JsonUtil jsonUtil = new JsonUtil();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__recent_app_key_test_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_gesture));

        builder.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before leaving so onResume knows to rerun the gesture check when the user
                // comes back from settings.
                isUserNavigateToSetting = true;
                Intent i = new Intent(Settings.ACTION_SETTINGS);
                startActivity(i);
            }
        });
        // The Skip choice appears only when the config allows skipping, which matches the skip
        // text view in onCreateView.
        if(jsonUtil.isSkipVisible(getActivity())) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isUserNavigateToSetting = false;
                    clickSkip();
                }
            });
        }
        builder.show();
    }

    /**
     * Reports skip code 117, the same code used by the skip text view.
     */
    private void clickSkip(){
        if (mListener != null) {
            mListener.actionSkip(117);
        }
    }


    /**
     * Speaks the first instruction only when a data provider is present and text-to-speech is
     * enabled for it.
     */
    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable())
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
    }

    /**
     * Marks that the fragment has been paused; the flag is not cleared again in this class.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * Both branches end the same way: after a pause, the gesture check reruns only if the settings
     * dialog sent the user away.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onResume ","isPause, isTestStarted, isUserNavigateToSetting " + isPause + " " + isTestStarted + " " );
        if(isPause && isTestStarted){
            if(isPause && isUserNavigateToSetting){
                checkGestureSetup();
            }
        }else if(isPause && isUserNavigateToSetting){
            checkGestureSetup();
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


    /**
     * Fail reports code 106 and Skip reports code 117; both first unregister the receivers so no
     * pass can follow. The two id checks are separate ifs, but one view id can match only one.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.button_warehouse_result_sdk_fail) {
            unregisterHomeReceiver();
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onClick ","button_warehouse_result_sdk_fail");
            if (mListener != null) {
                // The selected style is applied only when a listener is present, just before the
                // fail is reported.
                button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(),button_warehouse_sdk_fail);
                mListener.actionEFail(106);
            }
        }if (id == R.id.textView_sdk_skip) {
            unregisterHomeReceiver();
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"onClick ","textView_sdk_skip");
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        }
    }

    /**
     * Safe to call repeatedly: it acts only while receiverRegistered is true, and an unregister
     * exception is logged and swallowed.
     */
    private void unregisterHomeReceiver() {

        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"unregisterHomeReceiver ","");
            if (receiverRegistered) {
                if (ScreenLockreceiver != null) {
                    // The flag is cleared only when the screen receiver exists; the home receiver
                    // is unregistered whenever the flag was true and it is non-null.
                    receiverRegistered = false;
                    getActivity().unregisterReceiver(ScreenLockreceiver);
                    ScreenLockreceiver = null;
                }
                if(homeReceiver != null ) {
                    getActivity().unregisterReceiver(homeReceiver);
                    homeReceiver = null;
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"unregisterHomeReceiver ","Exception " + e.getMessage());
        }
    }

    /**
     * Zeroes both focus counters; called when receivers are set up, after an unlock and after a
     * focus gain that does not count.
     */
    private void resetOnWindowChangedParameters() {
        focus = 0;
        outOfFocus = 0;

    }

    /**
     * True only for one or two focus gains after exactly one loss, e.g. focus 2 with outOfFocus 1
     * passes, focus 1 with outOfFocus 2 fails.
     */
    private boolean isFocusChanged() {
        LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"isFocusChanged ", "focus, outOfFocus " + focus + " " + outOfFocus);
        return ((focus == 1 || focus == 2) && outOfFocus == 1 ? true : false);
    }

    /**
     * Clears only the unlock flag; recentAppKeyFlag stays as it was.
     */
    private void resetKeyEventsParameter() {
        if (screenLockFlag) {
            screenLockFlag = false;
        }
    }


    /**
     * Tears the test down: removes receivers, stops focus handling and text-to-speech, and clears
     * the listener so a pass posted earlier reports nothing.
     */
    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"finishFragment ","  ");
            unregisterHomeReceiver();
            isTestStarted = false;
            dismissTextToSpeech();
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks screen unlocks during the running test so focus changes caused by locking are not
     * taken for a recents trip; screen on and off are received but change nothing.
     */
    public class ScreenLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null) {
                LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"ScreenLockReceiver ", "onReceive intent " + intent.getAction());
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                    if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

                        // Reads mDataProvider and isTestStarted from the enclosing fragment;
                        // counters restart so the unlock's focus changes are discarded.
                        if(mDataProvider.getTestID() == 4005 && isTestStarted) {
                            screenLockFlag = true;
                            resetOnWindowChangedParameters();
                        }

                    }
                }
            }
        }
    }

    /**
     * Turns close-system-dialogs broadcasts into recentAppKeyFlag from their reason extra;
     * broadcasts with no reason change nothing.
     */
    public class HomeReceiver extends BroadcastReceiver {
        /**
         * The home-key reason constant is declared but not checked in onReceive.
         */
        public final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        public final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        public final String SYSTEM_DIALOG_REASON_RECENT_APPS_LOCK = "lock";


        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerSDK.getInstance().log(getContext(),Log.INFO,TAG,"HomeReceiver ","onReceive intent " + intent.getAction());
            if (intent.getAction()!=null) {
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (reason != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            recentAppKeyFlag = true;
                        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS_LOCK)) {
                            String model = android.os.Build.MODEL;
                            if (model.equals("A37f") || model.equals("A1601")) {
                                LoggerSDK.getInstance().debugLog(getActivity(), "RecentAppKey BOH HomeReceiver make recentAppKeyFlag true for oppo specific device");
                                recentAppKeyFlag = true;
                            }
                        }
                    }
                }
            }
        }
    }
}
