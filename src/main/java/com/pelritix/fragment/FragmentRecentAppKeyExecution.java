/*
 * Runs an interactive check that the device's recent-apps key works, and reports pass, fail or
 * skip through mListener. After setup in onActivityCreated, the fragment first decides whether the
 * device uses gesture navigation. If it does, the fragment asks the user to change this in system
 * settings and rechecks on return; otherwise it registers two broadcast receivers and a window
 * focus listener. HomeReceiver sets recentAppKeyFlag when the system reports the recent-apps
 * reason, and ScreenLockReceiver marks unlocks. onWindowFocusChanged then counts focus losses and
 * gains to decide that the key press took the user away and back.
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

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.LibConstants;

import java.util.ArrayList;

public class FragmentRecentAppKeyExecution extends ParentFragment implements
        View.OnClickListener, ViewTreeObserver.OnWindowFocusChangeListener {

    public static final String TAG = "HOME_KEY_ISSUE";

    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public ImageView imageView_sdk_first_set_middle_icon;
    /**
     * Set when the user unlocks the device during the test, so the next focus gain, caused by the
     * unlock rather than the recent-apps key, clears the counters instead of passing.
     */
    public boolean screenLockFlag = false;

    public ScreenLockReceiver ScreenLockreceiver;
    public IntentFilter filter;
    /**
     * Prevents ScreenLockreceiver from being registered twice; it is set true before the register
     * calls and cleared in unregisterHomeReceiver.
     */
    public boolean receiverRegistered = false;
    /**
     * Set by onPause and read by onResume to tell a return to the fragment apart from its first
     * resume.
     */
    public boolean isPause = false;
    /**
     * Window focus gains and losses seen since the last reset; isFocusChanged compares them with
     * outOfFocus to recognise a single trip away and back.
     */
    public int focus = 0;
    public int outOfFocus = 0;
    /**
     * Set by HomeReceiver when the system closes dialogs for the recent-apps reason; a focus gain
     * only counts toward a pass while this is true.
     */
    public boolean recentAppKeyFlag = false;
    public boolean isRecentAppKeyPressed;
    public TextView textView_sdk_key_instruction_action;
    public HomeReceiver homeReceiver;
    /**
     * onWindowFocusChanged and ScreenLockReceiver ignore events unless this is true. It is set by
     * checkGestureSetup and startExecution, and cleared on a pass, on the next click and in
     * finishFragment.
     */
    public boolean isTestStarted;

    /**
     * Device models whose gesture navigation is detected from window insets instead of the
     * framework resource; the list is filled only on the path without a permission request.
     */
    public ArrayList<String> deviceModel;

    /**
     * Set when the user leaves for system settings from the gesture dialog; onResume rechecks
     * gesture mode only while this is true.
     */
    public boolean isUserNavigateToSetting = false;
    /**
     * Result of the inset-based detection, written inside the insets listeners and then passed to
     * gestureModeSet.
     */
    public boolean isGestureSet = false;

    public FragmentRecentAppKeyExecution() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_key, container, false);
        // Any failure while reading arguments or binding views goes to the listener instead of
        // being thrown out of view creation.
        try {
            Bundle bundle = getArguments();
            if (bundle != null)
                mDataProvider = bundle.getParcelable("extra_input_action");
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            // The view with id textView_sdk_skip gets the generic next label here; clicking it
            // opens the confirmation dialog handled in onClick.
            textView_sdk_key_instruction_action = view.findViewById(R.id.textView_sdk_skip);
            textView_sdk_key_instruction_action.setText(getString(R.string.sdk__generic_next));
            textView_sdk_key_instruction_action.setOnClickListener(this);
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
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "onActivityCreated ", "");
            // setupUI runs first, so the icon, title and instruction text are shown whichever path
            // follows.
            setupUI();
            // request permission if required

            if (mListener != null) {
                // Call permission in case of need of permission else do normal execution
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    deviceModel = new ArrayList<>();
                    deviceModel.add("LYA-L29");
                    deviceModel.add("Redmi 7A");
                    deviceModel.add("Redmi 8A Dual");
                    deviceModel.add("Redmi Note 5 Pro");
                    // Starts detection; the outcome arrives through gestureModeSet, possibly
                    // later, from an insets callback.
                    checkGestureSetup();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "onActivityCreated ", "Exception " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        textView_sdk_test_title.setText(mDataProvider.getTitle());

        // Html.fromHtml with a flags argument exists only from API 24; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }
        textView_sdk_test_title.setTag("titletext");
        textView_sdk_key_instruction_action.setTag("textbutton");
        updateColorConfig();
    }

    /**
     * Arms detection of a recent-apps press. It clears the focus counters and the flag so that
     * only events after this call count, registers the receivers once per registration cycle, and
     * starts listening to window focus. Errors, such as a missing activity or view, are logged and
     * swallowed.
     */
    public final void registerRecentAppReceiver() {
        try {
            resetOnWindowChangedParameters();
            recentAppKeyFlag = false;
            if (!receiverRegistered) {
                ScreenLockreceiver = new ScreenLockReceiver();
                filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                receiverRegistered = true;

                homeReceiver = new HomeReceiver();
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

                // From API 33, receivers registered at runtime go through ContextCompat with
                // RECEIVER_NOT_EXPORTED; earlier versions use the plain activity call.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.registerReceiver(getActivity(), ScreenLockreceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(ScreenLockreceiver, filter);
                }

                // The home receiver switches to the not-exported registration from API 32 (S_V2),
                // one level below the screen receiver's threshold.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S_V2) {
                    ContextCompat.registerReceiver(getActivity(), homeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(homeReceiver, intentFilter);
                }
            }

            // Added on every call, even when the receivers are already registered;
            // unregisterHomeReceiver removes it.
            getView().getViewTreeObserver().addOnWindowFocusChangeListener(this);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO,
                    TAG, "registerHomeReceiver ", "Exception " + e.getMessage());
        }
    }

    @Override
    public void showInstructionDialog() {
        // Speech starts only when a data provider exists and it enables TTS.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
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
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume ",
                ("isPause, isTestStarted, isUserNavigateToSetting "
                        + isPause + " " + isTestStarted + " " + isUserNavigateToSetting));

        // Both branches run the same check. Gesture mode is re-evaluated only after a pause in
        // which the user was sent to system settings, so an ordinary return to the app neither
        // reopens the dialog nor re-registers.
        if (isPause && isTestStarted) {
            if (isPause && isUserNavigateToSetting) {
                checkGestureSetup();
            }
        } else {
            if (isPause && isUserNavigateToSetting) {
                checkGestureSetup();
            }
        }
    }

    /**
     * Clearing the flag before detection stops a later return from elsewhere from triggering a
     * second check. isTestStarted is set once detection is requested, which can be before an
     * insets callback delivers its result.
     */
    private void checkGestureSetup() {
        isUserNavigateToSetting = false;
        isUsingGestureNavigation();
        isTestStarted = true;
    }

    /**
     * Chooses how to detect gesture navigation: listed models use window insets, via mandatory
     * gesture insets from API 29 and stable insets below it. All other models read the framework
     * interaction-mode resource, where any nonzero value counts as gesture mode; for example, 2
     * leads to the settings dialog and 0 to registering the receivers.
     */
    public void isUsingGestureNavigation() {
        int m = Build.VERSION.SDK_INT;
        if (deviceModel.contains(Build.MODEL)) {
            if (m >= 29) {
                gestureTest();
            } else {
                gestureTestForLowerVersion();
            }
        } else {
            int edgeEnabled = isEdgeToEdgeEnabled(getActivity());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "isUsingGestureNavigation ", "edgeEnabled " + edgeEnabled);
            if (edgeEnabled != 0)
                gestureModeSet(true);
            else
                gestureModeSet(false);
        }
    }

    /**
     * Looks up the framework integer config_navBarInteractionMode by name. getIdentifier returns 0
     * when the resource is missing, and that case is reported as 0, the same as a non-gesture
     * mode.
     */
    public int isEdgeToEdgeEnabled(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                "isEdgeToEdgeEnabled ", "resourceId " + resourceId);
        if (resourceId > 0) {
            return resources.getInteger(resourceId);
        }
        return 0;
    }

    /**
     * Installs a one-shot insets listener on the decor view, so the decision happens when the next
     * insets are dispatched, not during this call.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void gestureTest() {
        if (Build.VERSION.SDK_INT >= 29) {
            getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    // For the two named models, a bottom gesture inset of 112 pixels or less sets
                    // the field true, and this branch never sets it false, so a larger inset keeps
                    // the previous value. Other models count anything below 96 as gesture mode: 80
                    // gives true and 132 gives false.
                    if (Build.MODEL.equals("Pixel 4") || Build.MODEL.equals("Pixel 4 XL")) {
                        if (windowInsets.getMandatorySystemGestureInsets().bottom <= 112) {
                            isGestureSet = true;
                        }
                    } else {
                        if (windowInsets.getMandatorySystemGestureInsets().bottom < 96)
                            isGestureSet = true;
                        else
                            isGestureSet = false;
                    }
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                            "gestureTest ", "insets.getMandatorySystemGestureInsets().bottom " +
                                    windowInsets.getMandatorySystemGestureInsets().bottom);
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                            "gestureTest ", "isGestureSet " + isGestureSet);
                    gestureModeSet(isGestureSet);
                    // Removing the listener after the first callback makes the check run once; the
                    // insets are then consumed.
                    ViewCompat.setOnApplyWindowInsetsListener(view, null);
                    return windowInsets.consumeSystemWindowInsets();
                }
            });
        }
    }

    /**
     * Below API 29 the check uses the stable bottom inset: 0 means no navigation bar space is
     * reserved, which is treated as gesture mode.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean gestureTestForLowerVersion() {
        getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                WindowInsets rootWindowInsets = v.getRootWindowInsets();
                int bottomInsets = rootWindowInsets.getStableInsetBottom();

                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                        "gestureTestForLowerVersion ", "onApplyWindowInsets bottomInsets " + bottomInsets);

                if (bottomInsets == 0) {
                    isGestureSet = true;
                }else
                    isGestureSet =false;
                gestureModeSet(isGestureSet);
                ViewCompat.setOnApplyWindowInsetsListener(v, null);
                return insets.consumeSystemWindowInsets();
            }
        });
            // Returns the field as it stands when the listener is installed, before the callback
            // runs; isUsingGestureNavigation ignores this value.
            return isGestureSet;


    }

    /**
     * Gesture mode sends the user toward settings; otherwise detection of the key press starts at
     * once.
     */
    private void gestureModeSet(boolean isGestureSet) {
        if (isGestureSet) {
            showSettingDialog();
        } else {
            registerRecentAppReceiver();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose settings or, when isSkipVisible
     * allows it, skip.
     */
    private void showSettingDialog() {
        JsonUtil jsonUtil = new JsonUtil();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__recent_app_key_test_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_gesture));
        builder.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Set before leaving, so onResume re-runs the gesture check when the user comes
                // back from settings.
                isUserNavigateToSetting = true;
                Intent en = new Intent(Settings.ACTION_SETTINGS);
                startActivity(en);
            }
        });
        if (jsonUtil.isSkipVisible(getActivity())) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    isUserNavigateToSetting = false;
                    clickSkip();
                }
            });
        }
        AlertDialog alert11 = builder.create();
        alert11.show();
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(alert11);
    }

    private void clickSkip() {
        if (mListener != null) {
            mListener.actionSkip(117);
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

    // Call back for result of button click
    @Override
    public void onClick(View v) {
        // The test is stopped and the listeners are removed before the dialog appears, because the
        // dialog itself takes window focus and would otherwise be counted as a trip away; the
        // counters are cleared as well.
        if (v.getId() == R.id.textView_sdk_skip) {
            isTestStarted = false;
            focus = 0;
            outOfFocus = 0;
            unregisterHomeReceiver();
            showUserConfirmationDialog(mDataProvider);
        }
    }

    // function to start execution part from initial screen
    public void startExecution() {
        isTestStarted = true;
        registerRecentAppReceiver();
    }

    private void executionSetup() {
    }

    // Result of plugin
    @Override
    public void onComplete(Result result) {
    }

    /**
     * True only for one or two focus gains after exactly one loss. For example, the recent-apps
     * key makes the window lose focus (outOfFocus 1) and returning gives focus 1, so the result is
     * true; a second loss makes outOfFocus 2, and the check fails until the counters are reset.
     */
    private boolean isFocusChanged() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                "isFocusChanged ", "focus outOfFocus" + focus + " " + outOfFocus);
        if ((focus == 1 || focus == 2) && outOfFocus == 1) {
            return true;
        }
        return false;
    }

    /**
     * Of the three registered actions, only ACTION_USER_PRESENT changes state. During test 4005,
     * an unlock sets screenLockFlag and clears the focus counters, so focus returning after the
     * lock screen is not taken for the recent-apps trip.
     */
    public class ScreenLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerSDK.getInstance().log(FragmentRecentAppKeyExecution.this.getContext(), Log.INFO, TAG, "SreenLockReceiver  ", "onReceive intent " + intent.getAction());
            if (intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                    if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                        if (mDataProvider.getTestID() == 4005
                                && isTestStarted) {
                            screenLockFlag = true;
                            resetOnWindowChangedParameters();
                        }

                    }


                }
            }


        }
    }

    /**
     * Releases both receivers and the focus listener. The null checks make a second call skip the
     * unregister steps, and any exception, for example from a detached fragment, is only logged.
     */
    private void unregisterHomeReceiver() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "unregisterHomeReceiver ", " ");
            if (receiverRegistered && ScreenLockreceiver != null) {
                receiverRegistered = false;
                getActivity().unregisterReceiver(ScreenLockreceiver);
                ScreenLockreceiver = null;
            }
            if (homeReceiver != null) {
                getActivity().unregisterReceiver(homeReceiver);
                homeReceiver = null;
            }
            getView().getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "unregisterHomeReceiver ", "Exception " + e.getMessage());
        }
    }

    private void resetOnWindowChangedParameters() {
        focus = 0;
        outOfFocus = 0;
    }

    private void resetKeyEventsParameter() {
        if (screenLockFlag) {
            this.screenLockFlag = false;
        }


    }

    /**
     * Counts focus events only for test 4005, and only once the test has started. A gain passes
     * when the recent-apps flag is set, no unlock came in between, and isFocusChanged holds. A
     * gain with the flag unset, or after an unlock, clears the counters instead, so only the trip
     * that follows a recent-apps broadcast counts.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO,
                TAG, "registerHomeReceiver ", "onWindowFocusChanged hasFocus" + hasFocus);
        if (mDataProvider.getTestID() == 4005 && isTestStarted) {
            if (hasFocus) {
                focus = focus + 1;
                if (recentAppKeyFlag) {
                    if (!screenLockFlag) {
                        if (isFocusChanged()) {
                            isRecentAppKeyPressed = false;
                            unregisterHomeReceiver();
                            isTestStarted = false;
                            // The pass is reported after LibConstants.KEY_TEST_COMPLETION_DELAY.
                            // The listener check inside the runnable means nothing is reported if
                            // finishFragment cleared mListener in the meantime.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListener != null) {
                                        mListener.actionEPass(202);
                                    }
                                }
                            }, LibConstants.KEY_TEST_COMPLETION_DELAY);
                        }
                    } else {
                        // After an unlock, the lock flag is cleared and counting restarts from
                        // zero.
                        resetKeyEventsParameter();
                        resetOnWindowChangedParameters();
                    }
                } else {
                    resetKeyEventsParameter();
                    resetOnWindowChangedParameters();
                }
            } else {
                outOfFocus = outOfFocus + 1;
            }
        }
    }

    /**
     * Opened from the next view: Yes reports failure, the optional neutral button skips, and No
     * restarts detection through startExecution. The buttons are read after show, since
     * AlertDialog creates them then.
     */
    private void showUserConfirmationDialog(DataProvider mDataProvider) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(mDataProvider.getConfirmDialogTitle());
        builder.setMessage(mDataProvider.getConfirmDialogMessage());

        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            unregisterHomeReceiver();
            if (mListener != null) {
                mListener.actionEFail(106);
            }
        });
        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isSkipVisible(getContext())) {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();
                unregisterHomeReceiver();
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            dialog.dismiss();
            startExecution();
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
        Button posButton = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negButton = alert11.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button neuButton = alert11.getButton(AlertDialog.BUTTON_NEUTRAL);
        posButton.setAllCaps(true);
        negButton.setAllCaps(true);
        neuButton.setAllCaps(true);
        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alert11);
    }

    /**
     * Clearing mListener last stops any later callbacks, including a pass still waiting in the
     * delayed handler.
     */
    @Override
    public void finishFragment() {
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
     * Reads the "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS: "recentapps" sets recentAppKeyFlag,
     * and "lock" does so only on two listed models. Other reasons, including "homekey", leave the
     * flag unchanged.
     */
    public class HomeReceiver extends BroadcastReceiver {
        public final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        public final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        public final String SYSTEM_DIALOG_REASON_RECENT_APPS_LOCK = "lock";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String intentReasonKey = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (intentReasonKey != null) {

                        if (intentReasonKey.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            // The flag is never cleared here; registerRecentAppReceiver resets it
                            // at the start of each detection.
                            FragmentRecentAppKeyExecution.this.recentAppKeyFlag = true;
                        } else {
                            if (intentReasonKey.equals(SYSTEM_DIALOG_REASON_RECENT_APPS_LOCK)) {
                                String model = Build.MODEL;
                                if (model.equals("A37f") || model.equals("A1601")) {
                                    LoggerSDK.getInstance().debugLog(getActivity(),
                                            "RecentAppKey HomeReceiver make recentAppKeyFlag true for oppo specific device");
                                    FragmentRecentAppKeyExecution.this.recentAppKeyFlag = true;
                                }

                            }

                        }
                    }
                }
            }

        }


    }
}
