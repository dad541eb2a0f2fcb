/*
 * Runs a neutral face-ID check screen that ends either by the user's choice (toolbar, skip link or
 * confirm dialog) or by the device screen going off and coming back while the screen is open.
 * onCreate builds the view and then registers a screen-state receiver. The receiver only sets
 * screenLockFlag and onPause only sets isPause, so the result for the lock path is sent from
 * onResume once both are true. Confirm, skip and the lock path send a Result with RESULT_OK
 * through returnResult, while back and close-all send RESULT_CANCELED with a USER_ACTION extra.
 * Every exit path unregisters the receiver before finishing.
 */
package com.pelritix.testlogic.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;

public class NeutralFaceIDActivity extends SDKContainerActivity {

    public static final String TAG = "NeutralFaceAct";
    /**
     * Set on every pause and cleared only when the lock path reports its result, so after an
     * ordinary pause and resume it stays true and still counts toward a later lock result.
     */
    public boolean isPause;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public final String USER_ACTION = "USER_ACTION";
    public IntentFilter filter;
    public LottieAnimationView animationView;
    public Button button_sdk_next;
    /**
     * Set by ScreenLockReceiver on screen-on or user-present, and read and cleared only in
     * onResume.
     */
    public boolean screenLockFlag = false;
    /**
     * Non-null exactly while registered; unRegisterReceiverForTest relies on this to avoid
     * unregistering twice.
     */
    public ScreenLockReceiver ScreenLockreceiver;
    public ConstraintLayout constraintLayout;
    public TextView sdk_test_skip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
            setContentView(R.layout.sdk__execution_activity_set_one);
            // With edge-to-edge drawing, the root view pads itself by the system bar insets at top
            // and bottom only, so content stays clear of the status and navigation bars while left
            // and right padding stay zero.
            if (new JsonUtil().isEdgeToEdgeSupported(this)) {
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_id_execution_set_one), new OnApplyWindowInsetsListener() {
                    public @NonNull
                    WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        v.setPadding(0, systemBars.top, 0, systemBars.bottom);
                        return insets;
                    }
                });
            }
            // Order matters here: initialise rethrows any failure, which skips
            // registerReceiverForTest, so a partly built screen never listens for screen events.
            updateToolBar();
            initialise();
            registerReceiverForTest();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * In BOH mode the next button is hidden and the skip container is shown, otherwise the
     * reverse, so only one way forward is offered. Failures are logged and rethrown to onCreate.
     */
    public void initialise() throws Exception {
        try {
            textView_sdk_test_title = (TextView) findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) findViewById(R.id.textView_sdk_test_instruction);
            mRequestPermissionHandler = new SDKPermissionHandler();
            animationView = findViewById(R.id.animationView);
            animationView.setAnimation(R.raw.nfc);
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            textView_sdk_test_title.setText(getString(R.string.sdk__neutral_faceid_test_title));
            textView_sdk_test_instruction.setText(R.string.sdk__neutral_faceid_test_executionscreen_primaryinfo);
            // This call replaces the nfc animation set above, so the faceid animation is the one
            // loaded.
            animationView.setAnimation(R.raw.faceid);
            button_sdk_next = findViewById(R.id.button_sdk_next);
            sdk_test_skip = findViewById(R.id.textView_sdk_skip);
            constraintLayout = findViewById(R.id.sdk_test_skip);
            textView_sdk_test_title.setTag("titletext");
            button_sdk_next.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout);
            button_sdk_next.setTextColor(getResources().getColor(R.color.primary_color));
            if (new JsonUtil().isBOHMode(this)) {
                button_sdk_next.setVisibility(View.GONE);
                constraintLayout.setVisibility(View.VISIBLE);
            } else {
                button_sdk_next.setVisibility(View.VISIBLE);
                constraintLayout.setVisibility(View.GONE);
            }
            linearLayout_sdk_back_title.setOnClickListener(view -> backPressed());
            button_warehouse_sdk_close_all.setOnClickListener(view -> closeAll());
            sdk_test_skip.setOnClickListener(view -> skipTest());
            button_sdk_next.setOnClickListener(view -> executionNextButtonClick());
            new JsonUtil().setButtonShape(this, button_sdk_next);
            updateColorConfig();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialise", "Exception " + e.getMessage());
            throw e;
        }
    }

    @Override
    public void onBackPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onBackPressed", " ");

    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", " ");
        unRegisterReceiverForTest();
        Intent intent_ = new Intent();
        intent_.putExtra(USER_ACTION, "CLOSE_ALL");
        if (getParent() == null) {
            setResult(RESULT_CANCELED, intent_);
        } else {
            getParent().setResult(RESULT_CANCELED, intent_);
        }
        finish();
        return;
    }

    public void skipTest() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "skipTest", " ");
        // State 2 with reason 117 is the same result the dialog's skip button sends.
        buildResult(2, 117);
    }

    /**
     * Asks before passing. Yes sends state 0 with reason 106, and skip (added only when
     * isSkipVisible) sends 2 with 117 like skipTest. No just closes the dialog and leaves the test
     * running, and setCancelable(false) means one of these buttons must be picked.
     */
    public void executionNextButtonClick() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "executionNextButtonClick", " ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__neutral_faceid_test_alert_title_confirmation_dialog));
        builder.setMessage(getString(R.string.sdk__neutral_faceid_test_alert_message_confirmation_dialog));
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, id) -> {

            dialog.dismiss();
            buildResult(0, 106);
        });
        if (new JsonUtil().isSkipVisible(this)) {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, id) -> {
                dialog.dismiss();
                buildResult(2, 117);
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, id) -> dialog.dismiss());

        AlertDialog alert11 = builder.create();
        alert11.show();
        // The dialog buttons exist only after show(), so caps and colors are applied after it.
        Button b = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setAllCaps(true);
        Button negativeButton = alert11.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(true);
        Button neutralButton = alert11.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setAllCaps(true);
        new SDKColorConfig(this).applyColorToAlertButtons(alert11);
    }


    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", " ");
        unRegisterReceiverForTest();
        Intent intent_ = new Intent();
        intent_.putExtra(USER_ACTION, "BACK");
        if (getParent() == null) {
            setResult(RESULT_CANCELED, intent_);
        } else {
            getParent().setResult(RESULT_CANCELED, intent_);
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onDestroy() {
        unRegisterReceiverForTest();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume ", "screenLockFlag,  isPause " + screenLockFlag + " " + isPause);
        // Screen came back on while the test was paused: report the test as finished
        if (screenLockFlag && isPause) {
            // Example: turning the screen off pauses the activity (isPause true), and turning it
            // on fires SCREEN_ON (flag true). The next onResume then lands here and sends 10001. A
            // flag set after this resume is acted on only at a later resume.
            unRegisterReceiverForTest();
            screenLockFlag = false;
            isPause = false;
            Result result = new Result();
            result.setTestId(mTestId);
            // The lock path sends 10001 with no reason code, unlike buildResult.
            result.setTestResult(10001);
            returnResult(result, false, false);
        }
    }

    /**
     * Shared exit for the button outcomes. The receiver is dropped first so no screen event
     * reaches a finishing activity, then state and reason code go out through returnResult.
     */
    public final void buildResult(int state, int code) {

        unRegisterReceiverForTest();
        Result result = new Result();
        result.setTestId(mTestId);
        result.setTestResult(state);
        result.setReasonCode(code);
        returnResult(result, false, false);

    }

    /**
     * Packs the Result under execution_output along with the two fatal-dialog flags, which are
     * false from every caller here, then finishes with RESULT_OK, on the parent if there is one.
     */
    private void returnResult(final Result finalResult, boolean showDialog, boolean isFatal) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult ", "confirmResult " + finalResult.toJSON());
        Intent intent_ = new Intent();
        intent_.putExtra("execution_output", finalResult);
        intent_.putExtra("FATAL_DIALOG_SHOWN", showDialog);
        intent_.putExtra("FATAL_DIALOG_RESPONSE", isFatal);
        if (getParent() == null) {
            setResult(RESULT_OK, intent_);
        } else {
            getParent().setResult(RESULT_OK, intent_);
        }
        finish();
    }

    /**
     * Later calls after the first are no-ops because of the null check and reset. This matters
     * because several exit paths and onDestroy all call it, and unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    public final void unRegisterReceiverForTest() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "unRegisterReceiverForTest ", "");
        if (ScreenLockreceiver != null) {
            unregisterReceiver(ScreenLockreceiver);
            ScreenLockreceiver = null;
        }

    }

    /**
     * Registered only in onCreate, not again on resume, so once unregistered the activity stops
     * tracking the screen. SCREEN_OFF is in the filter but the receiver only logs it.
     */
    public final void registerReceiverForTest() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "registerReceiverForTest ", "");
        ScreenLockreceiver = new ScreenLockReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(ScreenLockreceiver, filter);
    }

    public class ScreenLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerSDK.getInstance().log(NeutralFaceIDActivity.this, Log.INFO, TAG, "ScreenLockReceiver ", "onReceive intent" + intent.getAction());
            // SCREEN_OFF falls through. Either of the other two actions marks that the screen came
            // back, even before the device is unlocked.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenLockFlag = true;
            }
        }
    }
}
