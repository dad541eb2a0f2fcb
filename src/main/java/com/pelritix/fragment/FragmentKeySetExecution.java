/*
 * Runs one key-test screen, showing the title, icon and HTML instruction from the data provider
 * passed in the arguments. For test 4002 it first checks whether the device uses gesture
 * navigation, by one of three paths. A listed model on Q or later reads the bottom mandatory
 * gesture inset. A listed model below Q reads the stable bottom inset. Every other model reads the
 * system navigation interaction mode. Each path ends in gestureModeSet, which either opens a
 * dialog leading to Settings or calls executionSetup; coming back from Settings reruns the check
 * in onResume, and for test 4004 updateData swaps the middle icon for each key action reported.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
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
import androidx.core.view.ViewCompat;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;

import java.util.ArrayList;

public class FragmentKeySetExecution extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragKeyExe";
    public ImageView imageView_sdk_first_set_middle_icon;
    public TextView textView_sdk_test_instruction, textView_sdk_test_title;
    public TextView textView_sdk_key_instruction_action;
    /**
     * Set only by the Settings button in the gesture dialog. onResume needs it, together with
     * isPause, to rerun checkGestureSetup; checkGestureSetup and the dialog's Skip button clear it
     * again.
     */
    public boolean isUserNavigateToSetting = false;
    /**
     * Becomes true on the first onPause and is never reset, so after any pause the flag above
     * alone decides what onResume does.
     */
    public boolean isPause = false;
    /**
     * Models in this list skip the interaction-mode lookup and are judged by window insets
     * instead; it is filled in onActivityCreated.
     */
    public ArrayList<String> deviceModel;
    /**
     * Written by the inset listeners and passed to gestureModeSet. On a Pixel 4 whose inset is
     * above 112 it keeps its earlier value.
     */
    public boolean isGestureSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is returned even when the setup below throws, so the host still gets a layout
        // alongside fragmentError.
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_key, container, false);
        try {
            // get arguments passed, get data provider
            if(getArguments() != null){
                mDataProvider = getArguments().getParcelable("extra_input_action");
            }
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            // The view with id textView_sdk_skip acts as the Next action. Its clicks reach
            // onClick, which opens the confirmation dialog.
            textView_sdk_key_instruction_action = view.findViewById(R.id.textView_sdk_skip);
            textView_sdk_key_instruction_action.setText(getString(R.string.sdk__generic_next));
            textView_sdk_key_instruction_action.setOnClickListener(this);
        }
        catch (Exception e){
            if(mListener != null){
                mListener.fragmentError(e);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // setupUI needs the views found and the provider read in onCreateView, so it runs
            // here, after the view exists.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", " ");
            setupUI();
            if (mListener != null) {
                // The model list and every step after it are set up only when a listener is
                // attached.
                deviceModel = new ArrayList<>();
                deviceModel.add("LYA-L29");
                deviceModel.add("Redmi 7A");
                deviceModel.add("Redmi 8A Dual");
                deviceModel.add("Redmi Note 5 Pro");
                // check permission if requested
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {

                    checkGestureSetup();

                }
            }
        }
        catch (Exception e){
            // The test ID is guarded here because a null provider may be what threw.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + (mDataProvider != null ? String.valueOf(mDataProvider.getTestID()) : ""), "onActivityCreated ", "Exception " +e.getMessage());
            if(mListener != null){
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Only test 4002 gets the gesture check, and the Settings flag is cleared first so a later
     * resume without another trip to Settings does not rerun it. Any other test goes straight to
     * executionSetup.
     */
    private void checkGestureSetup(){
        if (mDataProvider.getTestID() == 4002) {
            isUserNavigateToSetting = false;
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "checkGestureSetup ", " ");
            isUsingGestureNavigation();
        } else {
            // call test method
            executionSetup();
        }
    }

    /**
     * Listed models are judged through window insets, and their result arrives only when insets
     * are next applied. Other models are decided at once from the interaction mode.
     */
    public void isUsingGestureNavigation() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (deviceModel.contains(Build.MODEL)) {
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                gestureTest();
            } else {
                gestureTestForLowerVersion();
            }
        } else {

            // Any value other than 2 proceeds to executionSetup, including the 0 that
            // isEdgeToEdgeEnabled returns when the resource is absent.
            int edgeEnabled = isEdgeToEdgeEnabled( getActivity());
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "isUsingGestureNavigation ", " edgeEnabled" + edgeEnabled);

            // Interaction mode 2 counts as gesture navigation and leads to the Settings
            // dialog.
            if (edgeEnabled == 2)
                gestureModeSet(true);
            else
                gestureModeSet(false);
        }
    }

    /**
     * Looks up the platform integer config_navBarInteractionMode by name in the "android" package.
     * getIdentifier returns 0 when no such resource exists, and then this method returns 0.
     */
    public int isEdgeToEdgeEnabled(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "isEdgeToEdgeEnabled ", " resourceId"+resourceId);

        if (resourceId > 0) {
            return resources.getInteger(resourceId);
        }
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void gestureTest() {
        LoggerSDK.getInstance().debugLog(getContext(), "DSDK-4775 :FragKeySetExec  gestureTest started");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The listener fires on the next inset dispatch rather than now, so the dialog or
            // execution step happens later.
            getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    String model = Build.MODEL;
                    // Pixel 4 and 4 XL use a limit of 112 with <=, and all other models a strict
                    // limit of 96. For example, a bottom inset of 80 sets the flag and opens the
                    // Settings dialog, while 126 on another model clears it and runs
                    // executionSetup.
                    if (model.equals("Pixel 4") || model.equals("Pixel 4 XL")) {
                        if (windowInsets.getMandatorySystemGestureInsets().bottom <= 112)
                            isGestureSet = true;
                    } else {
                        if (windowInsets.getMandatorySystemGestureInsets().bottom < 96)
                            isGestureSet = true;
                        else
                            isGestureSet = false;
                    }
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "gestureTest ", "insets.getMandatorySystemGestureInsets().bottom " + windowInsets.getMandatorySystemGestureInsets().bottom);
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "gestureTest ", "isGestureSet " + isGestureSet);
                    gestureModeSet(isGestureSet);
                    // Removes the listener so that one registration yields one decision.
                    ViewCompat.setOnApplyWindowInsetsListener(view, null);
                    return windowInsets.consumeSystemWindowInsets();
                }
            });
        } else {
            gestureModeSet(false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean gestureTestForLowerVersion() {
        getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {

                // A stable bottom inset of 0 means no navigation bar height is reserved, which is
                // taken as gesture navigation. Any nonzero height clears the flag.
                if (view.getRootWindowInsets().getStableInsetBottom() == 0) {
                    isGestureSet = true;
                } else
                    isGestureSet = false;

                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "gestureTestForLowerVersion ", "onApplyWindowInsets isGestureSet"+isGestureSet);

                gestureModeSet(isGestureSet);
                ViewCompat.setOnApplyWindowInsetsListener(view, null);
                return windowInsets.consumeSystemWindowInsets();
            }
        });

        // Returns the value held when the listener is registered. The fresh result is delivered
        // only through gestureModeSet inside the listener.
        return isGestureSet;
    }


    /**
     * Set the gesture mode
     **/
    private void gestureModeSet(boolean isGestureSet) {
        // The parameter shadows the field of the same name, so this branch uses the value passed
        // in.
        if (isGestureSet) {
            showSettingDialog();
        } else {
            executionSetup();
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose. Settings sets the flag that makes
     * onResume rerun the check on return. Skip is offered only when JsonUtil reports skip as
     * visible, and it reports a skip.
     */
    private void showSettingDialog(){
        JsonUtil jsonUtil = new JsonUtil();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__back_key_test_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_gesture));
        builder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialogInterface, i) -> {
            isUserNavigateToSetting = true;
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        });
        if (jsonUtil.isSkipVisible(getActivity()))
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialogInterface, i) -> {
                isUserNavigateToSetting = false;
                clickSkip();
            });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        SDKColorConfig colorConfig = new SDKColorConfig(getActivity());
        colorConfig.applyColorToAlertButtons(alertDialog);
    }

    /**
     * Send skip
     **/
    private void clickSkip() {
            // Does nothing once finishFragment has cleared the listener.
            if (mListener != null)
                mListener.actionSkip(117);
    }


    private void executionSetup() {
    }


    /**
     * set UI by passing value from data provider
     */
    private void setupUI() {
        // Expects mDataProvider to have been read from the arguments; a null provider throws here
        // and is caught in onActivityCreated.
        imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // From N onward the overload of Html.fromHtml with flags is used, since older releases
        // have only the one-argument form.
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
     * initialize text to speech
     */
    @Override
    public void showInstructionDialog() {
        // Speaks the first instruction only when a provider exists and has TTS enabled.
        if (mDataProvider != null) {
            if (mDataProvider.isTTSEnable())
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume isPause is still false, so executionSetup runs. After a pause, the
        // gesture check reruns only if the user left through the Settings button.
        if(isPause && isUserNavigateToSetting) {
           checkGestureSetup();
        } else
            executionSetup();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Handle the fragment onClick() function
     *
     * @param view view of fragment
     */
    @Override
    public void onClick(View view) {
        // The id check keeps any other view sharing this listener from opening the dialog.
        if (view.getId() == R.id.textView_sdk_skip) {
            showUserConfirmationDialog(mDataProvider);
        }
    }

     /**
      * Yes reports failure 106, and Skip, shown only when skip is visible, reports skip 117. No
      * restarts checkGestureSetup, so for test 4002 the gesture check runs again. Each button
      * checks mListener because finishFragment may have cleared it.
      */
     private void showUserConfirmationDialog(DataProvider dataProvider) {
        JsonUtil jsonUtil = new JsonUtil();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(dataProvider.getConfirmDialogTitle());
        builder.setMessage(dataProvider.getConfirmDialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            if (mListener != null)
                mListener.actionEFail(106);
        });
        if (jsonUtil.isSkipVisible(getContext()))
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();
                if (mListener != null)
                    mListener.actionSkip(117);
            });
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            dialog.dismiss();
            checkGestureSetup();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // AlertDialog creates its buttons only when shown, so the caps are set after show.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
        SDKColorConfig colorConfig = new SDKColorConfig(getActivity());
        colorConfig.applyColorToAlertButtons(alertDialog);
    }


    /**
     * Data Received response
     * @param message message object from communicator
     */
    @Override
    public void onComplete(Result message) {
    }

    @Override
    public void updateData(Object data) {
        // The test ID is read before any type check, so mDataProvider must be set.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateData ", " testid "+mDataProvider.getTestID());
        // Only test 4004 reacts here. Its data is an Integer key action, and anything else is
        // logged and dropped.
        if (mDataProvider.getTestID() == 4004) {
            if(data instanceof Integer) {
                int keyAction = (Integer) data;
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateData ", "keyAction " + keyAction);

                // For example, 1 shows the up image, 2 the down image and 3 the completed image,
                // while any other integer such as 0 resets to the no-action image.
                switch (keyAction) {
                    case 2:
                        imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk__volume_keys_middle_down_action);
                        break;
                    case 1:
                        imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk__volume_keys_middle_up_action);
                        break;
                    case 3:
                        imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk__volume_keys_middle_action_completed);
                        break;
                    default:
                        imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk__volume_keys_middle_no_action);
                }
            }
            else{
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateData ", " object is not instance of Int");
            }
        } else
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " ", " updateData ", " test other than volume key");
    }

    /**
     * clear the fragment
     */

    @Override
    public void finishFragment() {
        try {
            // Exceptions here are only printed, so finishing never reaches the host as an error.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "finishFragment ", " ");
            dismissTextToSpeech();
            // Once this is null, the dialog buttons and clickSkip stop reporting to the host.
            mListener = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
