/*
 * Runs a screen-damage test screen: it reads a test id and input file path from the launching
 * intent, shows a display fragment first, then reacts to string states that fragments send through
 * ExecutionDone. Those states either swap in the display or upload fragment, or finish the
 * activity with a result code: 3001 with a Result and execution stage, 3002 with the file path on
 * back, or 3003 for try again. Each code goes to the parent activity when there is one. Fields
 * such as cropFile, outputFile, status and crack build up across callbacks until createRunResult
 * packs them into one seven-slot array.
 */
package com.pelritix.testlogic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.FragmentScreenCrackDetectionDisplay;
import com.pelritix.fragment.FragmentScreenCrackDetectionUpload;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;

import java.io.File;

public class ScreenDamageTestRunActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {
    public static final String TAG = "ScreenDamageTestRunActivity";
    public int mTestId;
    public Result mRunResult;
    public File mFile;
    /**
     * Progress marker: 0 before any fragment is shown, 1 after each updateFragment call, and 2
     * once buildTestResult has sent a result, which blocks any later call to that method.
     */
    public int isTestStarted = 0;
    public ParentFragment fragment;
    public TextView textView_title;
    public File outputFile,cropFile, inputFile;
    public double crack = 0.0;

    /**
     * Defaults are empty strings, not null, so createRunResult packs empty strings when a fragment
     * supplies no error text.
     */
    public String error = "",error_code = "", pink = "", filePath, state;
    /**
     * In createRunResult, a reasonCode of 0 means success (10001) and any other value means
     * failure (10004).
     */
    public int reasonCode = 0, status = 0;
    /**
     * Chooses which fragment updateFragment shows; it starts false, so the display fragment is
     * shown first.
     */
    public boolean upload = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_crack_detection_run);

        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            // Pads the root layout by the top and bottom system-bar insets so content is not drawn
            // under the status or navigation bars. The insets are returned unconsumed, so child
            // views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.screenmirrorparentlayout), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    view.setPadding(0, insets.top, 0, insets.bottom);
                    return windowInsets;
                }
            });
        }
        updateToolBar();

        // Title-bar back runs backPressed, which sends result 3002 with the file path. The
        // hardware back button does nothing, because onBackPressed is empty.
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        textView_title = findViewById(R.id.textView_sdk_toolbar_title);

        Intent intent = getIntent();
        mRunResult = new Result();

        Bundle bundle = intent.getExtras();
        // With no extras, mTestId stays 0 and filePath stays null, so mFile is never set.
        if (bundle != null) {
            mTestId = bundle.getInt("testId");
            filePath = bundle.getString("inputFilePath");
        }

        mRunResult.setTestId(mTestId);

        if(filePath != null){
            mFile = new File(filePath);
        }

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");

        updateFragment(upload);
    }

    /**
     * update screen crack test fragment on demand
     */
    private void updateFragment(boolean upload) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Reset to 1 on every fragment swap, including a swap made after buildTestResult has set
        // it to 2.
        isTestStarted = 1;
        // In upload mode the back title and close-all button are hidden, so the user has no
        // control on screen for leaving mid-upload.
        if(upload) {
            linearLayout_sdk_back_title.setVisibility(View.INVISIBLE);
            button_warehouse_sdk_close_all.setVisibility(View.INVISIBLE);
            screenCrackTestExecution = ScreenCrackTestExecution.CROP;
            fragment = new FragmentScreenCrackDetectionUpload();

            Bundle bundle = new Bundle();
            bundle.putInt("testId", mTestId);
            // The path is passed under the key "FilePath", not the intent's "inputFilePath".
            bundle.putString("FilePath", filePath);
            fragment.setArguments(bundle);
        }else {
            screenCrackTestExecution = ScreenCrackTestExecution.CROP;
            fragment = new FragmentScreenCrackDetectionDisplay();

            Bundle bundle = new Bundle();
            bundle.putInt("testId", mTestId);
            bundle.putString("FilePath", filePath);
            fragment.setArguments(bundle);
        }

        // replace removes whichever test fragment is in the container, and commit applies the
        // change asynchronously.
        ft.replace(R.id.fragment_run_screen_crack, fragment);
        ft.commit();

    }

    @Override
    public void ExecutionDone(Object result) {

        LoggerSDK.getInstance().debugLog(this, "SD-5324 ExecutionFragmentComplete ");
        // The fragment sends an array with the state at index 0. For example, {"upload", "/x.jpg"}
        // stores the path and shows the upload fragment, and {"CropNext", file} stores cropFile
        // and shows the display fragment again.
        Object[] obj = (Object[]) result;
        state = ((String) obj[0]);

        // A state that matches no case is ignored, and the activity stays as it is.
        switch (state) {
            case "CropAgain":
                backPressed();
                break;

            case "CropNext":
                upload = false;
                cropFile = (File) obj[1];
                updateFragment(false);
                break;

            case "upload":
                upload = true;
                filePath = (String) obj[1];
                updateFragment(true);
                break;

            case "error":
            case "skip":
                // "skip" marks the stage DONE and "error" marks it ERROR; in both cases the Result
                // at index 1 is returned with code 3001.
                screenCrackTestExecution = (state.equalsIgnoreCase("skip")) ? ScreenCrackTestExecution.DONE : ScreenCrackTestExecution.ERROR;
                returnToContainer((Result) obj[1]);

                break;

            case "TryAgain":
                returnToContainerTryAgain();
                break;

            case "displayNext":
                // For "displayNext" the Result is at index 2, not 1, and the stage stays at the
                // CROP value set by updateFragment.
                returnToContainer((Result) obj[2]);
                break;

        }

    }

    @Override
    public void InstructionDone() {

    }

    @Override
    public void actionEPass(int retryTime) {

    }

    @Override
    public void actionIFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        // A fail result uses result type 0 and the reason code the fragment gave.
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSPass(int touchTime) {

    }

    @Override
    public void actionEFail(int reasonCode) {

    }

    @Override
    public void actionRepeat() {

    }

    @Override
    public void actionSFail(int reasonCode) {

    }

    @Override
    public void actionSkip(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        // A skip becomes an indeterminate result of type 2 that keeps the fragment's reason code.
        buildIndeterminateResult(2, reasonCode, null, null);
    }

    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        // A fragment exception becomes a type 2 result with reason 118, and the exception is
        // passed along.
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void StatusDone(Result result) {

    }

    @Override
    public void StatusShowResult() {

    }

    @Override
    public void RequestPermission(String[] permission) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    // buit result in case of indeterminate like skip, ntf
    @Override
    public void buildIndeterminateResult(int ResultType, int reasonCode, Object completeTestResult,
                                         Exception ex) {
        Result tempResult = null;
        ResultBuilder resultBuilder = new ResultBuilder();
        // The result is returned at once, without the isTestStarted check that buildTestResult
        // applies.
        tempResult = resultBuilder.getResult(ResultType, reasonCode, completeTestResult, ex, mTestId);
        returnToContainer(tempResult);
    }

    @Override
    public void buildFailResultForTest(int reasonCode) {
        Result result = null;
        result = buildResult(0, reasonCode, null, null);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildFailResultForTest", "testResult json " + completeTestResult.toJSON());
        returnToContainer(result);
    }

    /**
     * Used only by createRunResult, and it returns at most one result while isTestStarted is 2.
     */
    private void buildTestResult(int resultCodeSuccess, int reasonCode, Object completeTestResult,
                                 Exception ex) {

        // only the first result is returned to the container
        if (isTestStarted != 2) {
            LoggerSDK.getInstance().debugLog(this, "SD-5324 DetectionRunActivity buildTestResult  ");
            // Set before returning, so a repeated createRunResult call sends no second result.
            isTestStarted = 2;
            Result result = new ResultBuilder().getResult(resultCodeSuccess, reasonCode,
                    completeTestResult, ex, mTestId);
            returnToContainer(result);
        }
    }

    /**
     * To pass on the results to warehouse container
     *
     * @param result
     */
    private void returnToContainer(Result result) {
        // create new intent
        Intent intent = new Intent();
        // send the result
        intent.putExtra("execution_output", result);
        // The caller receives the execution stage (DONE, ERROR or CROP) together with the result.
        intent.putExtra("screenCrackTestExecution", screenCrackTestExecution);

        // getParent() is non-null only when this activity is embedded in another one; in that case
        // the parent carries the result.
        if (getParent() == null) {
            setResult(3001, intent);
        } else {
            getParent().setResult(3001, intent);
        }
        // finish the activity worth test
        finish();
    }

    /**
     * To pass on the file location to warehouse container on back press
     */
    private void returnToContainerForBackPress() {
        // create new intent
        Intent intent = new Intent();
        // send the result
        intent.putExtra("file_path", mFile.getAbsolutePath());

        if (getParent() == null) {
            // Code 3002 sends back only the absolute path of the input file. If mFile is null, the
            // exception this throws is caught in backPressed and printed, and the activity does
            // not finish.
            setResult(3002, intent);
        } else {
            getParent().setResult(3002, intent);
        }
        // finish the activity worth test
        finish();
    }

    public final void returnToContainerTryAgain() {
        // create new intent
        Intent intent = new Intent();

        if (getParent() == null) {
            // Code 3003 has no extras; the result code alone signals try again.
            setResult(3003, intent);
        } else {
            getParent().setResult(3003, intent);
        }
        // finish the activity worth test
        finish();
    }


    /**
     * super is not called, so the system back action neither finishes the activity nor sets a
     * result.
     */
    @Override
    public void onBackPressed() {
        // back press is ignored
    }

    /*
     *
     * creating run result from the fragment output
     *
     * */
    public final void createRunResult(Object[] obj) {
        // Index 0 holds the state and is not read. Slots 1 to 6 overwrite a field only when they
        // are non-null, so values from earlier calls remain. A slot of the wrong type throws, the
        // empty catch swallows it, and no result is sent.
        try {

            Object tempObj;

            if ((tempObj = obj[1]) != null) {
                outputFile = (File) tempObj;
            }

            if ((tempObj = obj[2]) != null) {
                status = (int) tempObj;
            }

            if ((tempObj = obj[3]) != null) {
                crack = (double) tempObj;
            }

            if ((tempObj = obj[4]) != null) {
                error = (String) tempObj;
            }

            if ((tempObj = obj[5]) != null) {
                error_code = (String) tempObj;
            }

            if ((tempObj = obj[6]) != null) {
                reasonCode = (int) tempObj;
            }


            // In the rebuilt array, cropFile takes index 0 in place of the state string; the
            // remaining slots keep their order.
            obj = new Object[7];
            obj[0] = cropFile;
            obj[1] = outputFile;
            obj[2] = status;
            obj[3] = crack;
            obj[4] = error;
            obj[5] = error_code;
            obj[6] = reasonCode;

            mRunResult.setData(obj);

            // With reasonCode 7 the call is buildTestResult(10004, 7, obj, null); with 0 it is
            // buildTestResult(10001, -1, obj, null).
            if(reasonCode != 0)
                buildTestResult(10004, reasonCode, obj, null);
            else
                buildTestResult(10001, -1, obj, null);

        } catch (Exception ex) {
        }
    }

    /**
     * on back press/ back click on tTile bar,
     * return to container
     */
    @Override
    public void backPressed() {
        // on back press
        try {
            // Any exception is only printed here, and the activity then stays open.
            returnToContainerForBackPress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
