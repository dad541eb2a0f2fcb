package com.pelritix.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.testlogic.TestParent;
import com.pelritix.util.AppUtils;
import com.pelritix.util.DBUtil;
import com.pelritix.util.LibConstants;

import java.util.List;
import java.util.Locale;

import net.minidev.json.JSONArray;

/**
 * Base of the instruction, execution and status screens of a test. The hosting container
 * implements {@link OnFragmentInteractionListener}; a screen reports through {@link #mListener}.
 * The screen's texts and images come as a {@link DataProvider} under "extra_input_action".
 * Execution screens receive the updates of their test logic through
 * {@link TestParent.UpdateUIListener} once {@link #initListner()} has registered them.
 */
public class ParentFragment extends Fragment implements TestParent.UpdateUIListener {

    public static final String TAG = "ParentFragment";

    /**
     * Progress of an execution screen: its test was launched, its handler posted, its logic
     * started.
     */
    public enum TestState {
        LAUNCHED, HANDLER_STARTED, STARTED
    }

    /**
     * What a screen reports to its container. "I" is the instruction screen, "E" execution and
     * "S" status.
     */
    public interface OnFragmentInteractionListener {
        void InstructionDone();

        void ExecutionDone(Object object);

        void StatusDone(Result result);

        void StatusShowResult();

        void actionSkip(int reasonCode);

        void actionIFail(int reasonCode);

        void actionEPass(int reasonCode);

        void actionEFail(int reasonCode);

        void actionSFail(int reasonCode);

        void actionSPass(int reasonCode);

        void actionRepeat();

        void fragmentError(Exception e);

        void RequestPermission(String[] permissions);
    }

    public OnFragmentInteractionListener mListener;
    public DataProvider mDataProvider;
    public TestParent testParent;
    public TextToSpeech textToSpeech;
    /**
     * Pause in milliseconds between a shown outcome and its report to the container.
     */
    public int delayTime = 1000;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Makes this screen the receiver of the test logic's progress and completion, and makes sure
     * the container is the receiver of this screen's reports.
     */
    public void initListner() {
        if (mListener == null && getActivity() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getActivity();
        }
        if (testParent == null) {
            testParent = new TestParent();
        }
        testParent.setUpdateUIListner(this);
    }

    /**
     * Stops receiving test logic updates, if this screen is still the receiver.
     */
    public void disposeListner() {
        if (TestParent.sUpdateUIListner == this) {
            TestParent.sUpdateUIListner = null;
        }
    }

    /*------------------------- calls from the container -------------------------*/

    public void showInstructionDialog() {
    }

    public void showResult(Result result) {
    }

    public void terminateExecution() {
    }

    public void finishFragment() {
        disposeListner();
        dismissTextToSpeech();
    }

    public void updateData(Object data) {
    }

    public void showSelectedImage(Uri imageUri) {
    }

    public void showSelectedImages(List<Uri> uris) {
    }

    public void locationCallback(boolean status) {
    }

    public void locationSettingDefaultCallback() {
    }

    /*------------------------- test logic updates -------------------------*/

    @Override
    public void onProgress(Object objResponse) {
    }

    @Override
    public void onComplete(Result result) {
    }

    /*------------------------- helpers -------------------------*/

    public void updateColorConfig() {
        if (getActivity() != null) {
            new SDKColorConfig(getActivity()).detectViews(getActivity());
        }
    }

    /**
     * The active look of the screen's main button (as on the quick check screens).
     */
    public void setButtonEnable(Button button) {
        if (button == null || getContext() == null) {
            return;
        }
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_generic_white));
        new JsonUtil().setButtonShape(getContext(), button);
    }

    /**
     * The greyed-out look of the screen's main button. It stays tappable: screens whose Next
     * opens a confirmation before an answer exists rely on that, and the ones that want it inert
     * call setEnabled(false) themselves.
     */
    public void setButtonDisable(Button button) {
        if (button == null || getContext() == null) {
            return;
        }
        button.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_disabled_button_text_color));
        new JsonUtil().setButtonShape(getContext(), button);
    }

    /**
     * Reads the instructions aloud when the test suite asks for speech.
     */
    public void initializeTTS(FragmentActivity activity, String text) {
        if (activity == null || text == null) {
            return;
        }
        dismissTextToSpeech();
        textToSpeech = new TextToSpeech(activity, status -> {
            if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                textToSpeech.setLanguage(Locale.getDefault());
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "sdk_instruction");
            }
        });
    }

    public void dismissTextToSpeech() {
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "dismissTextToSpeech", "excp " + e.getMessage());
        }
        textToSpeech = null;
    }

    public void saveSettingChangeAction(String settingKey, boolean isChanged) {
        new AppUtils(getActivity()).savePrefBoolean(settingKey, isChanged);
    }

    public boolean didUserChangedTheSetting(String settingKey) {
        return new AppUtils(getActivity()).getPrefBoolean(settingKey, false);
    }

    public String getDeviceState() {
        return LibConstants.SCREEN_STATE;
    }

    /**
     * Seconds the test may run, from the test suite (20 when not configured).
     */
    public int getTestTimeOut(Context context, int testId) {
        return new TestParent().getTestTimeOut(context, testId);
    }

    /**
     * How many rounds the test repeats, from config.count of the test suite (3 when not
     * configured).
     */
    public int getTestCount(Context context, int testId) {
        return getTestSuiteInt(context, new SDKTestConfigConstant().getTestAutoFocusCountConfigurationPath(testId), 3, "getTestCount");
    }

    /**
     * The first whole number at path in the test suite, or defaultValue when there is none; an
     * unreadable suite is logged under method.
     */
    private int getTestSuiteInt(Context context, String path, int defaultValue, String method) {
        String testSuite = new JsonUtil().getTestSuite(context);
        if (!testSuite.equals("NA")) {
            try {
                ReadContext readContext = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
                Object value = readContext.read(path);
                if (value instanceof JSONArray && !((JSONArray) value).isEmpty()
                        && ((JSONArray) value).get(0) instanceof Integer) {
                    return (Integer) ((JSONArray) value).get(0);
                }
            } catch (Exception e) {
                LoggerSDK.getInstance().log(context, Log.ERROR, TAG, method, "excp " + e.getMessage());
            }
        }
        return defaultValue;
    }

    public boolean getLoopValue(Context context, int testId) {
        return new TestParent().getLoopValue(context, testId);
    }

    public boolean getMultipleSoundsValue(Context context, int testId) {
        return new TestParent().getMultipleSoundsValue(context, testId);
    }

    /**
     * Brightness step in percent of the back-light test, from config.brightnessprogress (10 when
     * not configured).
     */
    public int getTestBrightnessProgress(Context context, int testId) {
        return getTestSuiteInt(context, new SDKTestConfigConstant().getTestBrightnessProgressConfigurationPath(testId), 10, "getTestBrightnessProgress");
    }

    /**
     * Draws a drawable (vector or not) into a bitmap of its intrinsic size.
     */
    public Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * True when the journey already holds a pass or fail for testId.
     */
    public boolean isValidResultPresent(int testId) {
        return new DBUtil().isValidResultState(getActivity(), testId);
    }

    /**
     * Stores result as the journey result of testId; updateType is the journey state written.
     */
    public void updateResult(Result result, int updateType, int testId) {
        DBUtil dbUtil = new DBUtil();
        dbUtil.updateResultData(getActivity(), testId, result, result.getReasonCode(), dbUtil.isParentChildTest(testId), false, updateType);
    }

    /*------------------------- alerts -------------------------*/

    public final AlertDialog.Builder alertBuilder(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder;
    }

    /**
     * An alert whose OK ends the test as skipped with reasonCode.
     */
    private AlertDialog.Builder okSkipsBuilder(String title, String message, int reasonCode) {
        AlertDialog.Builder builder = alertBuilder(title, message);
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            dialog.dismiss();
            if (mListener != null) {
                mListener.actionSkip(reasonCode);
            }
        });
        return builder;
    }

    public final AlertDialog showStyled(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        new SDKColorConfig(requireActivity()).applyColorToAlertButtons(dialog);
        return dialog;
    }

    /**
     * An information the user only acknowledges.
     */
    public void showAlertForUserInformation(String title, String message) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = alertBuilder(title, message);
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> dialog.dismiss());
        showStyled(builder);
    }

    /**
     * The test needs a newer Android version: acknowledging ends it as not supported (112).
     */
    public void showAlertForLowerVersion() {
        showAlertForLowerVersion(mDataProvider != null ? mDataProvider.getTitle() : "",
                getString(R.string.sdk__os_version_alert_message_os_verion_not_supported));
    }

    public void showAlertForLowerVersion(String title, String message) {
        if (getActivity() == null) {
            return;
        }
        showStyled(okSkipsBuilder(title, message, 112));
    }

    /**
     * The device lacks the part the test needs: acknowledging ends the test as not supported
     * (113).
     */
    public void showAlertFeatureNotSupported(String title) {
        if (getActivity() == null) {
            return;
        }
        showStyled(okSkipsBuilder(title, getString(R.string.sdk__generic_alert_message_feature_not_available), 113));
    }

    /**
     * Same as {@link #showAlertFeatureNotSupported(String)} on a watch, closing the screen's own
     * dialog first.
     */
    public void showAlertFeatureNotSupportedWatch(String title, Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        showAlertFeatureNotSupported(title);
    }

    /**
     * The test needs the foldable folded: OK ends it indeterminate, the other button fails it,
     * both with reason 151 (screen unfolded).
     */
    public void showAlertDeviceScreenShouldBeFolded(String title) {
        showFoldStateAlert(title, getString(R.string.sdk__message_device_need_folded_state), 151);
    }

    /**
     * The test needs the foldable unfolded: as above with reason 152 (screen folded).
     */
    public void showAlertDeviceScreenShouldBeUnFolded(String title) {
        showFoldStateAlert(title, getString(R.string.sdk__message_device_need_unfolded_state), 152);
    }

    public final void showFoldStateAlert(String title, String message, int reasonCode) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = okSkipsBuilder(title, message, reasonCode);
        int executionMode = new JsonUtil().getExecutionMode(getActivity());
        builder.setNegativeButton(executionMode == 0 ? getString(R.string.sdk__generic_i_cant) : getString(R.string.sdk__generic_fail),
                (dialog, which) -> {
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.actionEFail(reasonCode);
                    }
                });
        showStyled(builder);
    }

    /**
     * Asks to unplug the headset: OK checks again, Skip (when skipping is allowed) ends the test
     * as skipped (117).
     */
    public void showAlertToRemoveHeadSet() {
        if (getActivity() == null || mDataProvider == null) {
            return;
        }
        AlertDialog.Builder builder = alertBuilder(mDataProvider.getHeadsetRemoveTitle(), mDataProvider.getHeadsetRemoveMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            dialog.dismiss();
            if (new AppUtils(getActivity()).isHeadphoneConnected()) {
                showAlertToRemoveHeadSet();
            }
        });
        if (new JsonUtil().isSkipVisible(getActivity())) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }
        showStyled(builder);
    }

    /**
     * Asks to plug a headset in (warehouse screens): OK checks again, Skip ends the test (111, no
     * headset).
     */
    public void showAlertConnectHeadSetBOH(String title, String message) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = alertBuilder(title, message);
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            dialog.dismiss();
            if (!new AppUtils(getActivity()).isHeadphoneConnected()) {
                showAlertConnectHeadSetBOH(title, message);
            }
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
            dialog.dismiss();
            if (mListener != null) {
                mListener.actionSkip(111);
            }
        });
        showStyled(builder);
    }

    /**
     * A device setting the test needs (location, Wi-Fi...): the user opens the settings or skips.
     */
    public void showSettingsInfoAlertHomeUser(String title, String message,
                                              DialogInterface.OnClickListener settingsListener,
                                              DialogInterface.OnClickListener skipListener) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = alertBuilder(title, message);
        builder.setPositiveButton(getString(R.string.sdk__generic_setting), settingsListener);
        builder.setNegativeButton(getString(R.string.sdk__generic_skip), skipListener);
        showStyled(builder);
    }

    /**
     * Checks the SIM before a carrier test; screens that need it override this.
     */
    public void checkSimCondition() {
    }
}
