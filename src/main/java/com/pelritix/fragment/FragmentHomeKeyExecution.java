/*
 * Runs a home-key check as a fragment. It fills its screen from the DataProvider passed in its
 * arguments. It then decides whether the device uses gesture navigation. In gesture mode it shows
 * a dialog that sends the user to settings or lets them skip. Otherwise it registers a
 * HomeReceiver, whose "homekey" broadcast sets isHomeKeyPressed. When the fragment resumes after a
 * pause with that flag set, it reports a pass after a delay. Shared flags carry state between the
 * receiver, the lifecycle callbacks and the inset listeners. The skip/next button opens a
 * confirmation dialog that fails, skips or restarts the check.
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
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.LibConstants;

import java.util.ArrayList;

/**
 * Most fields are plain public flags that the lifecycle callbacks, the inner receiver and the
 * inset listeners read and write. The order of those callbacks decides the test outcome.
 */
public class FragmentHomeKeyExecution extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "HomeKeyExe";
    public TextView textView_sdk_test_instruction, textView_sdk_test_title, textView_sdk_key_instruction_action;
    public ImageView imageView_sdk_first_set_middle_icon;
    /**
     * Set only by HomeReceiver, and read and cleared only in onResume, so a home press counts once
     * the fragment comes back to the foreground.
     */
    public boolean isHomeKeyPressed;
    public HomeReceiver homeReceiver;
    /**
     * Set in onPause. onResume does nothing until a pause has been recorded, so the first resume
     * after creation never evaluates the test.
     */
    public boolean isPause = false;
    /**
     * Paired with homeReceiver being non-null so that unregisterHomeReceiver only unregisters
     * something registered through registerHomeReceiver.
     */
    public boolean isReceiverRegistered = false;
    /**
     * Set true when the user picks settings in the gesture dialog, and cleared at every check
     * start and on skip.
     */
    public boolean isUserNavigateToSetting = false;
    /**
     * Raised by checkGestureSetup, and cleared on a pass and in finishFragment. onResume ignores
     * pauses while it is false.
     */
    public boolean isTestStarted;
    /**
     * Written by the inset listeners in gestureTest and gestureTestForLowerVersion, then passed to
     * gestureModeSet.
     */
    public boolean isGestureSet = false;
    public IntentFilter filter;
    /**
     * Device models whose navigation mode is measured from window insets instead of the framework
     * navigation-mode resource.
     */
    public ArrayList<String> deviceModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sdk__execution_fragment_set_one_key, container, false);

        // Any failure while reading arguments or binding views goes to the listener's
        // fragmentError and is not thrown. The inflated view is still returned.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // setupUI and onActivityCreated dereference mDataProvider, so missing arguments
                // end in an exception caught in onActivityCreated.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            this.imageView_sdk_first_set_middle_icon = (ImageView) v.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            this.textView_sdk_test_title = (TextView) v.findViewById(R.id.textView_sdk_test_title);
            this.textView_sdk_test_instruction = (TextView) v.findViewById(R.id.textView_sdk_test_instruction);
            // The view with the skip id is relabelled as "next". Its clicks reach onClick, which
            // opens the confirmation dialog.
            this.textView_sdk_key_instruction_action = (TextView) v.findViewById(R.id.textView_sdk_skip);
            this.textView_sdk_key_instruction_action.setText(getString(R.string.sdk__generic_next));
            this.textView_sdk_key_instruction_action.setOnClickListener(this);

        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }


        return v;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "");

            // Needs the views bound in onCreateView. If binding failed there, the exception lands
            // in this method's catch.
            setupUI();
            // The model list is built before the permission branch, because checkGestureSetup and
            // onResume read it.
            deviceModel = new ArrayList<>();
            deviceModel.add("LYA-L29");
            deviceModel.add("Redmi 7A");
            deviceModel.add("Redmi 8A Dual");
            deviceModel.add("Redmi Note 5 Pro");
            // With no listener attached, neither the permission request nor the gesture check
            // starts.
            if (mListener != null){
                // When permissions are needed, only the request is sent from here;
                // checkGestureSetup is not called on this path.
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

    private void executionSetup() {
    }

    private void setupUI() {
        this.imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        this.textView_sdk_test_title.setText(mDataProvider.getTitle());
        // From API 24 the mode-taking Html.fromHtml overload is used; older levels use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }

        this.textView_sdk_test_title.setTag("titletext");
        this.textView_sdk_key_instruction_action.setTag("textbutton");

        updateColorConfig();
    }

    /**
     * Restarts the whole check. The "No" button of the confirmation dialog calls it after onClick
     * has unregistered the receiver.
     */
    public void startExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startExecution ", " ");
        checkGestureSetup();
    }

    /**
     * An inner, non-static class, so onReceive writes straight into the fragment's
     * isHomeKeyPressed.
     */
    public class HomeReceiver extends BroadcastReceiver {

        public final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        public final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";


        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "HomeReceiver ", "onReceive intent " + intent.getAction());
            // Only close-system-dialogs broadcasts are examined. Any other action, or a null
            // action, is ignored.
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "HomeReceiver ", "onReceive reason " + reason);
                Log.e(TAG, "onReceive:HOME KEY IS PRESSED ");
                if (reason != null) {
                    // Only the "homekey" reason sets the flag. "recentapps", any other reason or a
                    // missing reason leaves it unchanged.
                    if (!reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS) && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        //change the flag here in order to notify on resume.
                        isHomeKeyPressed = true;
                    }
                }
            }
        }
    }

    /**
     * The null check on homeReceiver makes repeated calls, such as from onResume on listed models,
     * register only once. unregisterHomeReceiver nulls it so a later call registers afresh.
     */
    public final void registerHomeReceiver() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "registerHomeReceiver ", " ");
            if (homeReceiver == null) {
                homeReceiver = new HomeReceiver();
                filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                isReceiverRegistered = true;
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;

                Log.e("BMS_JENKINS_BUILD", "registerHomeReceiver build version " + currentapiVersion);

                // From API 33 the receiver is registered through ContextCompat with
                // RECEIVER_NOT_EXPORTED. Lower levels use the plain activity registration.
                if (currentapiVersion >= Build.VERSION_CODES.TIRAMISU) {
                    Log.e("BMS_JENKINS_BUILD", "registerHomeReceiver latest ");

                    ContextCompat.registerReceiver(getActivity(), homeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                } else {
                    Log.e("BMS_JENKINS_BUILD", "registerHomeReceiver old ");
                    getActivity().registerReceiver(homeReceiver, filter);
                }

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "registerHomeReceiver ", "Exception " + e.getMessage());
        }
    }

    @Override
    public void showInstructionDialog() {
        // Speaks the first instruction only when the provider exists and enables TTS. Otherwise
        // this does nothing.
        if(mDataProvider != null && mDataProvider.isTTSEnable()) {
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
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume ", "isPause isHomeKeyPressed isTestStarted " + isPause + " " + isHomeKeyPressed + ":" + isTestStarted);


        // Example: the user presses home, the receiver sees "homekey" and sets the flag, onPause
        // sets isPause, and the user returns. All three checks pass, so the flag and test state
        // are cleared, the receiver is unregistered and a pass is posted.
        if (isPause) {
            if (isTestStarted) {
                if (isHomeKeyPressed) {
                    isHomeKeyPressed = false;
                    unregisterHomeReceiver();
                    isTestStarted = false;
                    // The Handler uses the calling thread's looper. mListener is checked when the
                    // Runnable runs because finishFragment may null it during the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.actionEPass(202);
                            }
                        }
                    }, LibConstants.KEY_TEST_COMPLETION_DELAY);
                } else {

                    // Returning without a home press: listed models only re-register (a no-op if
                    // already registered). Other models rerun the full check, which rereads the
                    // navigation mode the user may have changed in settings.
                    if(deviceModel.contains(Build.MODEL)){
                        registerHomeReceiver();
                    } else {
                        checkGestureSetup();
                    }

                }
            }
        }


    }


    /**
     * The single entry into the check from onActivityCreated, startExecution and onResume. It
     * marks the test started before the result arrives, since that result may come asynchronously.
     */
    private void checkGestureSetup() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkGestureSetup ", "");
        isUserNavigateToSetting = false;
        isTestStarted = true;
        isUsingGestureNavigation();
    }


    /**
     * Listed models measure insets: mandatory gesture insets from API 29, stable insets below
     * that. Every other model reads the framework navigation-mode integer. Each branch ends in
     * gestureModeSet.
     */
    public void isUsingGestureNavigation() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        if(deviceModel.contains(Build.MODEL)){
            if (currentapiVersion >= android.os.Build.VERSION_CODES.Q) {
                gestureTest();
            } else {
                gestureTestForLowerVersion();
            }
        } else {
            int section = isEdgeToEdgeEnabled(getActivity());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "isUsingGestureNavigation ", "edgeEnabled " + section);
            // Mode 2 is gesture navigation, which leads to the settings dialog instead of the
            // receiver. Two-button mode (1) keeps a home button.
            if (section == 2) {
                gestureModeSet(true);
            } else {
                gestureModeSet(false);
            }
        }
    }


    /**
     * Looks the framework integer resource up by name. When it does not exist the id is 0 and the
     * method returns 0, which gestureModeSet treats as non-gesture.
     */
    public static int isEdgeToEdgeEnabled(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        if (resourceId > 0) {
            return resources.getInteger(resourceId);
        }
        return 0;
    }

    /**
     * Installs a one-shot insets listener on the decor view, then calls requestApplyInsets to make
     * it run. The decision therefore arrives later through gestureModeSet, not as a return value.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void gestureTest() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTest ", " ");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(
                    new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(final View view, WindowInsets insets) {
                            // Example: a mandatory bottom gesture inset of 80 is below 96, so the
                            // settings dialog is shown; 120 leads to the receiver. The two named
                            // models use the limit of 112 inclusive instead.
                            if (Build.MODEL.equals("Pixel 4") || Build.MODEL.equals("Pixel 4 XL")) {
                                if (insets.getMandatorySystemGestureInsets().bottom <= 112) {
                                    isGestureSet = true;
                                }
                            } else {
                                if (insets.getMandatorySystemGestureInsets().bottom < 96) {
                                    isGestureSet = true;
                                } else {
                                    isGestureSet = false;
                                }
                            }

                            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTest ", "insets.getMandatorySystemGestureInsets().bottom : " + insets.getMandatorySystemGestureInsets().bottom);
                            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTest ", " isGestureSet" + isGestureSet);
                            gestureModeSet(isGestureSet);
                            // Removes the listener so later inset passes cannot call
                            // gestureModeSet again and open a second dialog or re-register.
                            ViewCompat.setOnApplyWindowInsetsListener(view, null);
                            return insets.consumeSystemWindowInsets();
                        }
                    });
            getActivity().getWindow().getDecorView().requestApplyInsets();

        } else {
            gestureModeSet(false);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final boolean gestureTestForLowerVersion() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTestForLowerVersion ", " ");

        getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(
                new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                        // A stable bottom inset of 0 is treated as gesture mode and leads to the
                        // dialog. Any non-zero value, e.g. 126, registers the receiver.
                        int bottomInsets = view.getRootWindowInsets().getStableInsetBottom();
                        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureTestForLowerVersion ", "bottomInsets " + bottomInsets);
                        if (bottomInsets == 0) {
                            isGestureSet = true;
                        } else {
                            isGestureSet = false;
                        }
                        gestureModeSet(isGestureSet);
                        ViewCompat.setOnApplyWindowInsetsListener(view, null);
                        return insets.consumeSystemWindowInsets();
                    }
                }
        );
        getActivity().getWindow().getDecorView().requestApplyInsets();
        return isGestureSet;

    }


    /**
     * The one place where a detected mode becomes an action: true opens the settings dialog, false
     * starts listening for the home key.
     */
    private void gestureModeSet(boolean status) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "gestureModeSet ", "isEnabled value is  " + status);
        if (status) {
            showSettingDialog();
        } else {
            registerHomeReceiver();
        }
    }

    /**
     * Not cancelable, so the user must choose settings or, when JsonUtil allows it, skip. Without
     * the skip button settings is the only way out.
     */
    private void showSettingDialog() {
        JsonUtil jsonUtil=new JsonUtil();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__home_key_test_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_gesture));
        builder.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                isUserNavigateToSetting = true;
                // Opens the general settings screen. On return, onResume reruns checkGestureSetup
                // for non-listed models, picking up a changed navigation mode.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                dialog.dismiss();
            }
        });
        if (jsonUtil.isSkipVisible(getActivity())){
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    isUserNavigateToSetting = false;
                    clickSkip();
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog=builder.create();
        dialog.show();
        // Colors are applied after show() because the dialog buttons exist only once the dialog is
        // shown.
        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    private void clickSkip() {
        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "clickSkip ", " ");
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
    public void onClick(View view) {
        int id = view.getId();

        // The receiver is unregistered before the confirmation dialog, so home presses while it is
        // open are not counted. "No" calls startExecution, which registers it again.
        if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", " textView_sdk_skip");
            unregisterHomeReceiver();
            showUserConfirmationDialog(mDataProvider);
        }
    }


    /**
     * Safe to call repeatedly: after the first successful call the flag and reference are cleared
     * and later calls do nothing. Failures are logged and swallowed.
     */
    public final void unregisterHomeReceiver() {
        try {
            if (isReceiverRegistered && homeReceiver != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "unregisterHomeReceiver ", " ");
                getActivity().unregisterReceiver(homeReceiver);
                isReceiverRegistered = false;
                homeReceiver = null;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "unregisterHomeReceiver ", "Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Three outcomes: "yes" reports failure 106, "skip" (only when JsonUtil allows it) reports
     * skip 117, and "no" restarts the check. The first two unregister the receiver before
     * reporting.
     */
    private void showUserConfirmationDialog(DataProvider listItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(listItem.getConfirmDialogTitle());
        builder.setMessage(listItem.getConfirmDialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            unregisterHomeReceiver();
            if (mListener != null) {
                mListener.actionEFail(106);
            }
        });


        JsonUtil jsonUtil=new JsonUtil();
        if (jsonUtil.isSkipVisible(getContext())){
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
        AlertDialog dialog=builder.create();
        dialog.show();
        // Button lookups must follow show(), since getButton has no buttons to return before the
        // dialog is created and shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);

        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    @Override
    public void finishFragment() {

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "");
            unregisterHomeReceiver();
            isTestStarted=false;
            dismissTextToSpeech();
            mListener=null;

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
