/*
 * Runs a home-key check on the device: it shows the test's title and instructions, decides whether
 * the phone uses gesture navigation, and then either asks the user to change navigation settings
 * or listens for the home key. Listening is done by a BroadcastReceiver on
 * ACTION_CLOSE_SYSTEM_DIALOGS that only sets isHomeKeyPressed. The result is decided in onResume,
 * which acts only after onPause has run and a check has started. A recorded home-key press reports
 * a pass after a delay; otherwise the navigation check or registration is repeated. The fail
 * button, the skip link and the dialog's skip button report to mListener, and finishFragment stops
 * listening and detaches the listener.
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
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.LibConstants;

import java.util.ArrayList;

public class FragmentHomeKeyExecutionWarehouse extends ParentFragment implements View.OnClickListener {

    /**
     * Used as the log tag for every LoggerSDK call in this fragment.
     */
    public static final String TAG = "HOME_KEY_ISSUE";

    public View sdk_test_timer_include_layout;
    public LottieAnimationView animationView;
    public ImageView imageView_sdk_first_set_middle_icon;
    public TextView textView_warehouse_sdk_skip, textView_sdk_test_title, textView_sdk_test_instruction;
    public Button button_warehouse_sdk_fail;
    /**
     * Stays null until onActivityCreated fills it, and both isUsingGestureNavigation and onResume
     * call contains on it, so neither may run before that.
     */
    public ArrayList<String> deviceModel;

    /**
     * Set in onPause and never cleared here, so after the first pause every later resume with
     * isTestStarted true enters the result check.
     */
    public boolean isPause = false;
    public Result result;
    public HomeReceiver homeReceiver;
    public boolean isReceiverRegistered = false;
    /**
     * Set true just before the system Settings screen is opened from the dialog, and false on skip
     * and at the start of each new check.
     */
    public boolean isUserNavigateToSetting = false;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * isGestureSet is written by the window-insets listeners and passed to gestureModeSet;
     * isHomeKeyPressed is set by HomeReceiver and consumed and reset in onResume.
     */
    public boolean isGestureSet = false, isHomeKeyPressed;

    /**
     * True from checkGestureSetup until onResume consumes a home-key press or finishFragment runs;
     * onResume ignores resumes while it is false.
     */
    public boolean isTestStarted;
    public IntentFilter filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // The view is inflated outside the try, so the host always gets it back even when binding
        // fails and the error goes to mListener.
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);

        try {

            Bundle bundle = getArguments();
            if (bundle != null) {
                // If the arguments lack this entry, the later calls on mDataProvider in setupUI
                // throw, and the catch in onActivityCreated reports the exception to mListener.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            sdk_test_timer_include_layout = view.findViewById(R.id.sdk_test_timer);
            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            imageView_sdk_first_set_middle_icon = (ImageView) view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            button_warehouse_sdk_fail = (Button) view.findViewById(R.id.button_warehouse_result_sdk_fail) ;
            textView_warehouse_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip) ;
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_warehouse_sdk_skip.setOnClickListener(this);
            button_warehouse_sdk_fail.setOnClickListener(this);

            JsonUtil jsonuitl = new JsonUtil();
            // INVISIBLE rather than GONE hides the skip link but keeps its space, so the rest of
            // the layout does not shift.
            boolean isVisible = jsonuitl.isSkipVisible(getContext());
            if (isVisible == false) {
                textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            if (mListener != null) mListener.fragmentError(e);
        }
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            // The UI is filled first, so the title and instructions are on screen while the
            // navigation check runs.
            setupUI();
            // Devices whose navigation mode is detected through window insets
            deviceModel = new ArrayList<String>();
            deviceModel.add("LYA-L29");
            deviceModel.add("Redmi 7A");
            deviceModel.add("Redmi 8A Dual");
            deviceModel.add("Redmi Note 5 Pro");
            if (mListener != null) {
                // When a permission check is needed, nothing here starts the test; startExecution
                // runs checkGestureSetup when it is called.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] newString = mDataProvider.getPermission();
                    mListener.RequestPermission(newString);
                } else {
                    checkGestureSetup();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "Exception "+e.getMessage());
            if (mListener != null) mListener.fragmentError(e);
        }
    }

    /**
     * Fills the views from mDataProvider and shows the static icon in place of the animation, with
     * the timer hidden.
     */
    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", " ");
        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);
        animationView.setVisibility(View.GONE);
        imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
        imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        sdk_test_timer_include_layout.setVisibility(View.INVISIBLE);
        // The two-argument Html.fromHtml exists only from API 24, so older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        }  else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }
    }

    public void startExecution() {
        checkGestureSetup();
    }

    private void executionSetup(){

    }
    /**
     * Marks the test as started so onResume will evaluate it later, then decides the navigation
     * mode and, with it, the path to take.
     */
    private void checkGestureSetup() {
        isUserNavigateToSetting = false;
        isTestStarted = true;
        isUsingGestureNavigation();

    }
    public void isUsingGestureNavigation() {
        int osVersion = Build.VERSION.SDK_INT;
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "isUsingGestureNavigation", " ");
        // Models in deviceModel are judged by window insets; all others are judged by the system
        // navigation-mode resource. deviceModel is filled in onActivityCreated, and this method
        // and onResume both read it.
        if (deviceModel.contains(Build.MODEL)) {
            // On the listed models, API 29 and up read the mandatory gesture insets, while older
            // releases read the stable bottom inset.
            if (osVersion >= Build.VERSION_CODES.Q) {
                gestureTest();
            } else {
                gestureTestForLowerVersion();
            }
        } else {
            int navEnabled = isEdgeToEdgeEnabled( getActivity());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "isUsingGestureNavigation", "edgeEnabled "+navEnabled);
            // Mode 2 counts as gesture navigation; three-button (0) and two-button (1) modes have
            // a home button and go straight to listening for the home key.
            if (navEnabled == 2) {
                gestureModeSet(true);
            } else {
                gestureModeSet(false);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean gestureTestForLowerVersion() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTestForLowerVersion", " ");
        // The listener runs on the next insets dispatch, not during this call, and delivers its
        // decision through gestureModeSet from inside the listener.
        getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            public WindowInsets onApplyWindowInsets(View v, final WindowInsets insets) {
                final int bottomInsets = v.getRootWindowInsets().getStableInsetBottom();
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTestForLowerVersion onApplyWindowInsets", "bottomInsets "+bottomInsets);
                // A zero stable bottom inset counts as gesture navigation and opens the settings
                // dialog; a nonzero value such as 126 registers the home-key receiver.
                if (bottomInsets == 0) {
                    isGestureSet = true;
                } else {
                    isGestureSet = false;
                }
                gestureModeSet(isGestureSet);
                // Clearing the listener after its first call makes the decision once per check;
                // otherwise each later insets change would re-run gestureModeSet.
                ViewCompat.setOnApplyWindowInsetsListener(v, null);
                // Returns the insets with the system window insets consumed, so they are not
                // passed further down the view tree.
                return insets.consumeSystemWindowInsets();
            }
        });
        return isGestureSet;
    }

    // Returns the system navigation bar interaction mode; 0 means three-button navigation
    public int isEdgeToEdgeEnabled(Context context) {
        // The result stays 0 when the framework has no such resource (getIdentifier returns 0), so
        // such devices take the button-navigation path and register the receiver.
        int result = 0;
        final String nav_bar_interaction_mode_res_name = "config_navBarInteractionMode";
        final Resources resources = context.getResources();
        // Looks up a framework integer resource by name in the android package and reads the value
        // the system holds for the navigation mode.
        final int resourceId = resources.getIdentifier(nav_bar_interaction_mode_res_name, "integer", "android");
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "isEdgeToEdgeEnabled ", "resourceId "+resourceId);
        if (resourceId > 0) {
            result = resources.getInteger(resourceId);
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void gestureTest () {
        // Repeats the caller's guard; below Q it falls straight to the receiver path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                public WindowInsets onApplyWindowInsets(View v, final WindowInsets insets) {
                    // Pixel 4 models count as gesture mode at a bottom gesture inset of 112 or
                    // less, others below 96: a bottom of 100 is gesture mode on a Pixel 4 but not
                    // elsewhere. On the Pixel branch, a value above 112 leaves isGestureSet as it
                    // was.
                    if (Build.MODEL.equals ("Pixel 4") || Build.MODEL.equals("Pixel 4 XL")) {
                        if ((insets.getMandatorySystemGestureInsets().bottom) <= 112) {
                            isGestureSet = true;
                        }
                    } else {
                        if ((insets.getMandatorySystemGestureInsets().bottom) < 96) {
                            isGestureSet = true;
                        } else {
                            isGestureSet = false;
                        }
                    }
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTest ", "insets.getMandatorySystemGestureInsets().bottom "+insets.getMandatorySystemGestureInsets().bottom);
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTest ", "isGestureSet "+isGestureSet);
                    gestureModeSet(isGestureSet);
                    ViewCompat.setOnApplyWindowInsetsListener(v, null);
                    return insets.consumeSystemWindowInsets();
                }
            });
        } else {
            gestureModeSet(false);
        }
    }

    /**
     * Routes the decision: gesture mode opens the settings dialog, any other mode starts listening
     * for the home key.
     */
    private void gestureModeSet(boolean isGestureSet){
        if (isGestureSet) {
            showSettingDialog();
        } else {
            registerHomeReceiver();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Settings or, when enabled, Skip.
     */
    private void showSettingDialog() {
        JsonUtil jsonuitl = new JsonUtil();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.sdk__home_key_test_title));
        alertDialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_gesture));
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_setting),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
                // Opens the general system Settings screen. When the user returns, onResume runs
                // checkGestureSetup again for models not in deviceModel and re-evaluates the mode.
                isUserNavigateToSetting = true;
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        // The skip button is added only when skip is enabled; otherwise Settings is the only way
        // to leave the dialog.
        boolean isVisible = jsonuitl.isSkipVisible(getActivity());
        if (isVisible == true) {
            alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
                    isUserNavigateToSetting = false;
                    clickSkip();
                    dialog.dismiss();
                }
            });

        }
        alertDialogBuilder.show();
    }

    private void clickSkip() {
        // Reports the same skip code as the skip link in onClick.
        if (mListener != null)
            mListener.actionSkip(117);
    }

    private void registerHomeReceiver() {
        try {
            // Registration happens only while homeReceiver is null, so repeated calls from
            // onResume do not register a second instance.
            if (homeReceiver == null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "registerHomeReceiver ", " ");
                homeReceiver = new HomeReceiver();
                filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                isReceiverRegistered = true;
                int buildNum = Build.VERSION.SDK_INT;
                Log.e("BMS_JENKINS_BUILD","registerHomeReceiver build version "+buildNum);
                // From API 33 the receiver is registered through ContextCompat with
                // RECEIVER_NOT_EXPORTED; older releases use the plain registerReceiver call.
                if(buildNum>=33) {
                    Log.e("BMS_JENKINS_BUILD","registerHomeReceiver latest ");
                    ContextCompat.registerReceiver(getActivity(), homeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                } else {
                    Log.e("BMS_JENKINS_BUILD","registerHomeReceiver old ");
                    getActivity().registerReceiver(homeReceiver, filter);
                }
            }
        } catch (Exception e) {
            // Failures are only logged. Without a receiver, no home-key press is recorded and
            // resumes keep taking the retry path.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "registerHomeReceiver ", "Exception "+e.getMessage());
        }
    }

    @Override
    public void showInstructionDialog() {
        // Text-to-speech of the first instruction runs only when mDataProvider is present and
        // enables it.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    /**
     * Only records the press. The pass is reported from onResume once the user returns to the app.
     */
    public class HomeReceiver extends BroadcastReceiver {
        public final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        public final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // A missing reason and "recentapps" are ignored, and only "homekey" sets the flag,
                // so opening recent apps does not count as a pass.
                if (reason != null && !reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        isHomeKeyPressed = true;
                    }
                }
            }
        }
    }

    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume ", "isPause, isTestStarted, isHomeKeyPressed " +isPause+" "+ isTestStarted+ " "+isHomeKeyPressed);
        // Both flags are needed, so the first resume after creation does nothing. Trace: home is
        // pressed, the receiver sets the flag, onPause sets isPause, and returning runs the pass
        // branch.
        if (isPause && isTestStarted) {
            if (isHomeKeyPressed) {
                // The flag and isTestStarted are cleared before the delayed report, so a further
                // resume within the delay does not report again.
                isHomeKeyPressed = false;
                unregisterHomeReceiver();
                isTestStarted = false;
                // The Handler binds to the looper of the thread that runs onResume, which is the
                // main thread for lifecycle calls. The callback checks mListener because
                // finishFragment may have cleared it during the delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (mListener != null)
                            mListener.actionEPass(202);
                    }
                }, LibConstants.KEY_TEST_COMPLETION_DELAY);

            } else {
                // Listed models only re-register, which does nothing while homeReceiver is set;
                // other models run the full check again, which can show the dialog again.
                if (deviceModel.contains(Build.MODEL)) {
                    registerHomeReceiver();
                } else {
                    checkGestureSetup();
                }
            }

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
    public  void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_warehouse_result_sdk_fail) {
            // Stops listening before reporting, so a later home-key press cannot also lead to a
            // pass.
            unregisterHomeReceiver();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail ");

            if (mListener != null) {
                // Restyles the fail button to its selected look and reapplies the shape, then
                // reports the fail code.
                button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);
                mListener.actionEFail(106);
            }
        }
        if (id == R.id.textView_sdk_skip) {
            // Stops listening before reporting the skip, as the fail path does.
            unregisterHomeReceiver();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
            if (mListener != null)
                mListener.actionSkip(117);

        }
    }

    /**
     * Stops listening, clears isTestStarted so onResume does nothing more, stops text-to-speech,
     * and drops mListener so pending callbacks skip their report.
     */
    public void finishFragment(){
        try {
            unregisterHomeReceiver();
            isTestStarted = false;
            dismissTextToSpeech();
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, for example
     * on a second call because homeReceiver is not reset; the empty catch absorbs that.
     */
    private void unregisterHomeReceiver() {
        try {
            if (homeReceiver != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "unregisterHomeReceiver ", " ");
                getActivity().unregisterReceiver(homeReceiver);
            }
        } catch (Exception e) {
        }
    }
}
