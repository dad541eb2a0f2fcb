/*
 * Runs the instruction screen shown before a device test. It reads a DataProvider from the
 * fragment arguments and fills an animation, a title, the instruction text, a skip text and a
 * start button from it. It then either asks the listener for permissions, or enables the button
 * and may speak the first instruction. Tapping the button runs a check chosen by the provider's
 * test ID (feature support, the fold state reported by SDKContainerActivity, NFC enabled, a map
 * app, an SD card, or a hall sensor confirmation). A passing check ends in clickNext, which
 * reports InstructionDone; otherwise a dialog is shown whose buttons report skip or fail codes.
 * onPause and onResume use testState so that returning to a started test reruns the battery check,
 * and finishFragment stops speech and drops the listener.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

/**
 * Acts as the single click listener for both the skip text and the start button, so onClick tells
 * them apart by view id.
 */
public class FragmentFirstSetInstruction extends ParentFragment implements View.OnClickListener {

    /**
     * Used as a log tag prefix with the current test ID appended on each call; only clickNext and
     * finishFragment put a space between them.
     */
    public final String TAG = "FragFirstSetInstr";
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_skip;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    public AlertDialog alertDialog;
    /**
     * Only onPause and onResume use it here: onPause turns HANDLER_STARTED back into STARTED, and
     * onResume reruns the battery check when it is STARTED.
     */
    public TestState testState;
    /**
     * Read only by the skip branch of onClick; setupUI and the start branch each create their own
     * JsonUtil instead.
     */
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Both flags start false; onResume reruns the battery check only while istestLauched is false.
     */
    public boolean isPause,istestLauched = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.sdk__instruction_fragment_set_one, container, false);
        // Any failure while reading arguments or binding views goes to the listener instead of
        // being thrown, and the inflated view is still returned.
        try {
            Bundle intent = getArguments();
            if (intent != null) {
                // The provider supplies every test-specific value used later: test ID, title,
                // texts, animation, permissions and speech settings. Without arguments nothing is
                // assigned here.
                mDataProvider = intent.getParcelable("extra_input_action");
            }

            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            button_sdk_next = view.findViewById(R.id.button_sdk_next);
            // Both clickable views share this fragment as their listener, which is why onClick
            // must branch on the view id.
            button_sdk_next.setOnClickListener(this);
            textView_sdk_skip.setOnClickListener(this);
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
            // setupUI runs here and not in onCreateView's try block, so it writes into views that
            // are already bound.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "onActivityCreated", "");
            setupUI();
            if (mListener != null) {
                // Only one path runs. When permissions are needed the listener is asked for them
                // and showInstructionDialog, which enables the button, is not called here. With no
                // listener neither step happens.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                }
                else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            // Failures in setup or in the permission request are logged with the exception message
            // and then handed to the listener.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    /**
     * Fills the bound views from the provider and applies configuration read through JsonUtil. Any
     * error is logged and passed to the listener, so a partly filled screen can remain. It
     * dereferences the view fields, so it has to run after onCreateView.
     */
    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "setupUI", "");
            animationView.setAnimation(mDataProvider.getDrawableID());
            // The provider's animation is set to repeat without end.
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            textView_sdk_test_title.setText(mDataProvider.getTitle());

            // The instruction text depends on the test ID. 3004 replaces the provider text with a
            // fixed string, 3002 appends a second string after a blank line, and every other ID
            // uses the provider text as it is.
            if (mDataProvider.getTestID() == 3004) {
                textView_sdk_test_instruction.setText(getResources().getString(R.string.sdk__light_sensor_test_instructionscreen_primaryinfo));
            }
            else if(mDataProvider.getTestID() == 3002){
                textView_sdk_test_instruction.setText(mDataProvider.getInfoText()+"\n\n"+getResources().getString(R.string.sdk__proximity_test_instructionscreen_secondaryinfo));
            }
            else {
                textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
            }

            // The skip label starts as the generic skip text; the start branch of onClick may
            // later replace it with the fail text.
            textView_sdk_skip.setText(R.string.sdk__generic_skip);
            JsonUtil jsonUtil = new JsonUtil();
            // When the configuration hides skip, the view is made INVISIBLE rather than GONE. It
            // keeps its place in the layout and can be revealed later by onClick.
            if (!jsonUtil.isSkipVisible(getContext())) {
                textView_sdk_skip.setVisibility(View.INVISIBLE);
            }
            // The button shape comes from the configuration, while the text color is always forced
            // to white.
            jsonUtil.setButtonShape(getContext(), button_sdk_next);
            button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));

            // Only test 7003 relabels the start button with the open-map text; its click path
            // checks that some app can handle a geo: intent.
            if (mDataProvider.getTestID() == 7003) {
                button_sdk_next.setText(R.string.sdk__assisted_gps_neutral_test_open_map);
            } else {
                button_sdk_next.setText(R.string.sdk__generic_button_start);
            }

            textView_sdk_test_title.setTag("titletext");
            textView_sdk_skip.setTag("textbutton");

            // Color configuration runs last, after the texts, tags and button shape are set.
            updateColorConfig();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "setupUI", "excep " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    /**
     * Shows no dialog itself. It enables the start button and, when the provider has speech
     * enabled, passes the provider's first instruction message to initializeTTS.
     */
    @Override
    public void showInstructionDialog() {
        // The null check lets this run before the button is bound, in which case only the speech
        // step can happen.
        if (button_sdk_next != null)
            button_sdk_next.setEnabled(true);


        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }

    /**
     * Moving a test whose handler had started back to STARTED makes onResume treat the return as a
     * restart.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (testState == TestState.HANDLER_STARTED)
            testState = TestState.STARTED;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a return to a STARTED test that is not launched, checkMinimumBattery either shows the
        // charging alert or proceeds with clickNext.
        if (testState == TestState.STARTED && !istestLauched) {
            checkMinimumBattery();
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
    public void onClick(View v) {  // event on click next
        int id = v.getId();
        // A fresh AppUtils is built from the hosting activity on every click; several cases below
        // build their own instance from getContext or getActivity instead.
        AppUtils utils = new AppUtils(getActivity());
        // If the configuration hides skip, this view can only be tapped after the start branch has
        // revealed it, so the tap is reported as a fail (106). If skip is visible, it is reported
        // as a skip (117). Once the listener is cleared, nothing is reported.
        if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "onClick", "textView_sdk_skip ");
            if (mListener != null) {
                if (!jsonUtil.isSkipVisible(getContext())) {
                    mListener.actionIFail(106);
                } else {
                    mListener.actionSkip(117);
                }
            }
        }
        else if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "onClick", "button_sdk_next ");
            JsonUtil jsonUtil = new JsonUtil();
            // When the configuration hides skip, and the execution mode is not 5, the first "Next"
            // tap reveals the skip view relabelled with the fail string. It keeps the same id, so
            // tapping it goes through the skip branch above, which then reports a failure.
            if (!jsonUtil.isSkipVisible(getContext()) && jsonUtil.getExecutionMode(getContext()) != 5) {
                textView_sdk_skip.setVisibility(View.VISIBLE);
                textView_sdk_skip.setText(R.string.sdk__generic_button_fail);
            }

            // Each case decides whether the instruction step can end. clickNext reports
            // InstructionDone, while the other calls show an alert instead of proceeding. IDs
            // without a case fall to the default and proceed at once.
            switch (mDataProvider.getTestID()) {
                case 1007:
                    AppUtils nfcUtils = new AppUtils(getContext());
                    // If NFC is supported and enabled, the test proceeds. If it is supported but
                    // off, NFC_SETTING and true go to saveSettingChangeAction before the dialog is
                    // shown. If it is unsupported, the not-supported alert uses the NFC title.
                    if (nfcUtils.isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID())) {
                        if (nfcUtils.isNfcEnabled())
                            clickNext();
                        else {
                            saveSettingChangeAction("NFC_SETTING", true);
                            showNfcSettingDialog();

                        }

                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__nfc_test_title));
                    break;
                case 7003:
                    if (utils.isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID()))
                    {
                        // A bare geo: URI is only resolved against the package manager, never
                        // started, here. With no handling activity, the map dialog is shown, and
                        // its OK button reports skip code 154.
                        Uri gmmIntentUri = Uri.parse("geo:");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null)
                            clickNext();
                        else
                            showMapAppNotAvailableDialog(mDataProvider.getTitle());
                    } else
                        showAlertFeatureNotSupported(mDataProvider.getTitle());
                    break;
                case 4013:
                    // With an SD card path the test proceeds. Otherwise execution mode 6 gets the
                    // dialog with fail and skip buttons, and any other mode gets an information
                    // alert with the same title and message.
                    if (new AppUtils(getContext()).getSdCardPath() != null)
                        clickNext();
                    else {
                        if (new JsonUtil().getExecutionMode(getContext()) == 6)
                            showInsertSDCardDialog();
                        else
                            showAlertForUserInformation(getString(R.string.sdk__sd_card_test_alert_title_insert_sd_card)
                                    , getString(R.string.sdk__sd_card_test_alert_message_insert_sd_card));
                    }
                    break;
                case 3013:
                    // This case always asks first: yes proceeds with clickNext, and no reports
                    // skip code 113.
                    showConfirmHallSensorAvailabilityDialog();
                    break;
                case 3014:
                    // Sensor cases of this shape only ask AppUtils whether the feature exists for
                    // the ID, and show the not-supported alert with a fixed title when it does
                    // not.
                    if (utils.isFeatureSupportedOnDevice(getContext(), 3014))
                        clickNext();
                    else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__heart_rate_sensor_test_title));
                    break;
                case 3011:
                    if (utils.isFeatureSupportedOnDevice(getContext(), 3011))
                        clickNext();
                    else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__infrared_test_title));
                    break;
                case 4006:
                    // Fold cases compare the state string from SDKContainerActivity. NORMAL_DEVICE
                    // proceeds, FLAT and HALF_OPENED ask for the screen to be folded, and any
                    // other string leaves the tap with no effect. The cast throws
                    // ClassCastException if the host is another activity type.
                    if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                        clickNext();
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__lcd_back_light_test_title));
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__lcd_back_light_test_title));
                    }
                    break;
                case 2001:
                    // These Log.e lines only record LibConstants.SCREEN_STATE; the decision itself
                    // uses getDeviceState.
                    Log.e("DSDK-4989","fr condition for touch 1 "+LibConstants.SCREEN_STATE);
                    if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                        clickNext();
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__touch_test_title));
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__touch_test_title));
                    }
                    break;
                case 2003:
                    Log.e("DSDK-4989","fr condition for lcd color test "+LibConstants.SCREEN_STATE);
                    if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                        clickNext();
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__lcd_color_test_title));
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__lcd_color_test_title));
                    }
                    break;
                case 2008:
                    if (new AppUtils(getContext()).isFeatureSupportedOnDevice(getActivity(), 2008)) {
                        clickNext();
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__s_pen_test_title));
                    break;
                case 2009:
                    Log.e("DSDK-4989","fr condition for main screen "+LibConstants.SCREEN_STATE);
                    // Cases of this shape invert the fold rule. Once the feature check passes,
                    // FLAT proceeds while NORMAL_DEVICE and HALF_OPENED ask for the screen to be
                    // unfolded. An unsupported feature shows the not-supported alert whatever the
                    // state.
                    if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 2009)) {
                        if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__touch_main_test_title));
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                            clickNext();
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__touch_main_test_title));
                        }
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__touch_main_test_title));
                    break;



                case 2012:
                    Log.e("DSDK-4989","fr condition for main screen 4"+LibConstants.SCREEN_STATE);
                    if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 2012)) {
                        if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__lcd_color_main_screen_test_title));
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                            clickNext();
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__lcd_color_main_screen_test_title));
                        }
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__lcd_color_main_screen_test_title));
                    break;
                case 2022:
                    Log.e("DSDK-4989","fr condition for main screen "+LibConstants.SCREEN_STATE);
                    if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 2022)) {
                        if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__lcd_back_light_main_screen_test_title));
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                            clickNext();
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__lcd_back_light_main_screen_test_title));
                        }
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__lcd_back_light_main_screen_test_title));
                    break;
                case 2020:
                    Log.e("DSDK-4989","fr condition for main screen 4"+LibConstants.SCREEN_STATE);
                    if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 2020)) {
                        if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__pixel_main_screen_test_title));
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                            clickNext();
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__pixel_main_screen_test_title));
                        }
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__pixel_main_screen_test_title));
                    break;
                // 2007 falls through to 2006, so both use the fold rule with the same pixel test
                // title.
                case 2007:
                case 2006:
                    Log.e("DSDK-4989","fr condition for lcd color test "+LibConstants.SCREEN_STATE);
                    if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                        clickNext();
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__pixel_test_title));
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__pixel_test_title));
                    }
                    break;

                case 2004:
                    if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                        clickNext();
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__multitouch_test_title));
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__multitouch_test_title));
                    }
                    break;
                case 2005:
                    if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                        clickNext();
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__drag_gesture_test_title));
                    } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                        showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__drag_gesture_test_title));
                    }
                    break;
                case 2021:
                    Log.e("DSDK-4989","fr condition for main screen 4"+LibConstants.SCREEN_STATE);
                    if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 2021)) {
                        if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__drag_gesture_main_screen_test_title));
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                            clickNext();
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__drag_gesture_main_screen_test_title));
                        }
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__drag_gesture_main_screen_test_title));
                    break;
                case 3005:
                    if (utils.isFeatureSupportedOnDevice(getContext(), 3005)) {
                        clickNext();
                    } else {
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__gyroscope_test_title));
                    }
                    break;
                case 2010:
                    Log.e("DSDK-4989","fr condition for main screen "+LibConstants.SCREEN_STATE);
                    if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 2010)) {
                        if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__multitouch_main_test_title));
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                            clickNext();
                        } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                            showAlertDeviceScreenShouldBeUnFolded(getActivity().getString(R.string.sdk__multitouch_main_test_title));
                        }
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__multitouch_main_test_title));
                    break;

                case 3001:
                    if (utils.isFeatureSupportedOnDevice(getContext(), 3001)) {
                        clickNext();
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__accelerometer_test_title));
                    break;
                case 3002:
                    if (utils.isFeatureSupportedOnDevice(getContext(), 3002)) {
                        // On foldable models the device has to be folded for this test
                        if(LibConstants.list_of_fold_supported_devices.contains(Build.MODEL)){
                            if (((SDKContainerActivity) getActivity()).getDeviceState().equals("NORMAL_DEVICE")) {
                                clickNext();
                            } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("FLAT")) {
                                showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__proximity_test_title));
                            } else if (((SDKContainerActivity) getActivity()).getDeviceState().equals("HALF_OPENED")) {
                                showAlertDeviceScreenShouldBeFolded(getActivity().getString(R.string.sdk__proximity_test_title));
                            }
                        }else {
                            clickNext();   //if fold feature is not applied on device click next
                        }

                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__proximity_test_title));
                    break;
                case 3003:
                    if (utils.isFeatureSupportedOnDevice(getContext(), 3003)) {
                        clickNext();
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__compass_test_title));
                    break;

                case 3004:
                    if (utils.isFeatureSupportedOnDevice(getContext(), 3004)) {
                        clickNext();
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__light_sensor_test_title));
                    break;

                case 3006:
                    if (utils.isFeatureSupportedOnDevice(getContext(), 3006)) {
                        clickNext();
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__magnetometer_test_title));
                    break;
                case 3007:
                    if (utils.isFeatureSupportedOnDevice(getContext(), 3007)) {
                        clickNext();
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__barometer_test_title));
                    break;
                case 6003:
                    if (utils.isFeatureSupportedOnDevice(getContext(), 6003)) {
                        clickNext();
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__wireless_charging_test_title));
                    break;
                case 4014:
                    if (utils.isFeatureSupportedOnDevice(getContext(), 4014)) {
                        clickNext();
                    } else
                        showAlertFeatureNotSupported(getActivity().getString(R.string.sdk__otg_test_title));
                    break;
                // Any test ID without a case proceeds immediately, with no device check.
                default:
                    clickNext();
                    break;
            }
        }
    }

    /**
     * Needs an attached activity: when getActivity is null, nothing is shown and nothing is
     * reported.
     */
    public void showMapAppNotAvailableDialog(String title) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_map_app_not_available));
            // The dialog cannot be cancelled, so OK is the only way out, and it reports skip code
            // 154 instead of proceeding.
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
                        if (mListener != null) {
                            mListener.actionSkip(154);
                        }
                    }
            );
            AlertDialog dialog = builder.create();
            dialog.show();

            // Called after show because AlertDialog creates its buttons only once it is shown.
            new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
        }
    }

    /**
     * Keeps the dialog in the alertDialog field, unlike the map and NFC dialogs, which hold it in
     * a local.
     */
    public void showConfirmHallSensorAvailabilityDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__hall_sensor_test_alert_title_confirm_sensor_availability));
        builder.setMessage(getString(R.string.sdk__hall_sensor_test_alert_message_confirm_sensor_availability));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Yes dismisses the dialog and then ends the instruction step exactly like a
                // passing feature check.
                clickNext();
            }
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.actionSkip(113);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

        new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
    }

    /**
     * Cannot be cancelled, and its one OK button only dismisses it. Nothing reaches the listener,
     * so the start button stays enabled for another tap once NFC has been switched on.
     */
    public final void showNfcSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__nfc_test_alert_title_sensor_not_enabled));
        builder.setMessage(getString(R.string.sdk__nfc_test_alert_message_sensor_not_enabled));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
    }

    /**
     * Every passing check ends here. After finishFragment has cleared the listener, this only
     * logs.
     */
    private void clickNext() {  //method to move to next state
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "clickNext", "Instruction Done");
        if (mListener != null) {
            mListener.InstructionDone();
        }
    }

    /**
     * Proceeds only when the level is above the configured minimum or is not positive. With a
     * minimum of 20, a level of 15 or 20 shows the charging alert with 20 formatted into its
     * message, while 21 or a reading of 0 calls clickNext.
     */
    public final void checkMinimumBattery() {
        int currentBatteryLevel = new AppUtils(getContext()).getBatteryLevel(getContext());
        int minBatteryRequired = JsonUtil.getMinBatteryLevel(getContext(), mDataProvider.getTestID());
        if (currentBatteryLevel > 0 && currentBatteryLevel <= minBatteryRequired) {
            showAlertForUserInformation(getString(R.string.sdk__stress_test_alert_title_charging)
                    , String.format(getString(R.string.sdk__stress_test_alert_message_charging), JsonUtil.getMinBatteryLevel(getContext(), mDataProvider.getTestID())));
        } else {
            clickNext();
        }
    }

    /**
     * Offers only fail (106) and skip (117), the same codes the skip text reports, so neither
     * button lets the test go on to run. Like the other dialogs, it cannot be cancelled.
     */
    public final void showInsertSDCardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__sd_card_test_alert_title_insert_sd_card));
        builder.setMessage(getString(R.string.sdk__sd_card_test_alert_message_insert_sd_card));
        builder.setPositiveButton(getString(R.string.sdk__generic_fail), (dialog, which) -> {
            if (mListener != null) {
                mListener.actionIFail(106);
            }
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

        new SDKColorConfig(getActivity()).applyColorToAlertButtons(alertDialog);
    }

    @Override
    public void finishFragment() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "finishFragment", "");
        try {

            dismissTextToSpeech();
            // With the listener null, the null-checked reports in this class, including clickNext
            // and the dialog buttons, deliver nothing afterwards.
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
