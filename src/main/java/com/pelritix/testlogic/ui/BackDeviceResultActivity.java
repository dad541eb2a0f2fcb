/*
 * Shows a captured photo of the back of the device, uploads it for back-panel crack analysis, and
 * turns the server's JSON answer into a test Result. onCreate loads the saved image, and the next
 * button sends it on a single background thread via uploadImageToServer, which stores the reply in
 * the shared response field. A runnable posted to the main looper then reads that field and either
 * opens FragmentBackDevicePreview with a result bundle or shows a server-error dialog.
 * buildTestResult maps a state through getTestResult and publishes the Result through returnResult
 * or the fatal-test dialog, so building a result also delivers it.
 */
package com.pelritix.testlogic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKReasonCodeConstant;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.FragmentBackDevicePreview;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.MultipartUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BackDeviceResultActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "BackDeviceResultActivity";
    public ImageView capturedImageView;
    public Bitmap capturedImageBitmap;
    public int mTestId;
    /**
     * Intent extra "extra_input"; index 0 must hold an Integer test id, and the array is passed on
     * unchanged to the preview fragment and to BackDeviceActivity on retry.
     */
    public Object[] objects;
    public File imageFileObject;
    public Button nextButton, tryAgainButton;
    public String filename;
    /**
     * Written on the executor thread by uploadImageToServer and read on the main thread only
     * inside the runnable posted after that upload returns.
     */
    public JSONObject response;
    public View progressView;


    /**
     * Bound to the main looper so UI work after the upload runs on the main thread.
     */
    public Handler handler;
    public ExecutorService executor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // When the extra is missing, objects stays null and mTestId keeps its default of 0.
        objects = (Object[]) getIntent().getSerializableExtra("extra_input");


        if (objects != null) {
            System.out.println(objects[1]);
            // The cast unboxes objects[0], so a non-Integer at index 0 throws here.
            mTestId = (int) objects[0];
        }

        setContentView(R.layout.activity_device_back_result);
        capturedImageView = (ImageView) findViewById(R.id.imageView_captured_image);
        progressView = findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);
        filename = getIntent().getStringExtra("backDeviceImage");
        nextButton = (Button) findViewById(R.id.button_sdk_action_right);
        tryAgainButton = (Button) findViewById(R.id.button_sdk_action_left);


        try {
            // openFileInput reads from the app's private files directory, the same directory
            // uploadImageToServer later writes to.
            FileInputStream is = this.openFileInput(filename);
            capturedImageBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            LoggerSDK.getInstance().log(getApplicationContext(), Log.ERROR, TAG, "onCreate()", "IOException  " + e.getMessage());
        }

        // A single thread runs uploads one at a time in click order, so repeated taps queue rather
        // than overlap.
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());

        capturedImageView.setImageBitmap(capturedImageBitmap);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // decodeStream yields null for data it cannot decode, so this check also covers a
                // corrupt file.
                if(capturedImageBitmap!=null){

                    progressView.setVisibility(View.VISIBLE);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {

                            //background thread
                            uploadImageToServer();


                            // Posted only after uploadImageToServer returns on the same thread, so
                            // response already holds this upload's answer or null.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    Bundle bundle2 = new Bundle();

                                    try {


                                        if(response != null && response.has("results")){


                                            // A value of 0 maps state 10001 to pass (1) and shows
                                            // the "result" image; a value of 1 maps 10002 to fail
                                            // (0) and shows the "heatmap" image. Any other value
                                            // puts nothing into the bundle.
                                            if(response.getJSONObject("results").getInt("back-panel-crack") == 0 ){

                                                bundle2.putSerializable("RESULT", buildTestResult(10001, 201, null, null));
                                                bundle2.putString("previewImage", response.getJSONObject("images").getString("result"));
                                            }else if(response.getJSONObject("results").getInt("back-panel-crack") == 1 )
                                            {
                                                bundle2.putSerializable("RESULT", buildTestResult(10002, 106, null, null));
                                                bundle2.putString("previewImage", response.getJSONObject("images").getString("heatmap"));
                                            }



                                        }
                                        else if(response != null && response.has("error")){

                                            // State 10004 falls to the default branch of
                                            // getTestResult, giving indeterminate (2).
                                            if(response.getString("error").contains("phone not found")){
                                                bundle2.putSerializable("RESULT", buildTestResult(10004, SDKReasonCodeConstant.INDETERMINATE_PHONE_NOT_FOUND, null, null));
                                            }

                                        }

                                        //Dialog for failed server response, or for no response at all
                                        if(response == null || response.has("error") && response.getString("error").equals("an error occurred")){
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BackDeviceResultActivity.this, R.style.AlertDialogStyle);
                                            alertDialogBuilder.setTitle("Server Error");
                                            alertDialogBuilder.setMessage("A server error has occurred");
                                            alertDialogBuilder.setPositiveButton("Try again",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                           // Closes this screen without returning to the
                                                           // capture activity.
                                                           finish();

                                                        }
                                                    });
                                            alertDialogBuilder.setNegativeButton("Skip Test",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // Calling buildTestResult here also publishes the
                                                            // result through returnResult or the fatal-test
                                                            // dialog, before the copy below is handed to
                                                            // setTestConfirmResult.
                                                            Result results = buildTestResult(10004, 117, null, null);

                                                            Result finalResult = new Result();
                                                            finalResult.setTestId(results.getTestId());


                                                            finalResult.setTestResult(results.getTestResult());
                                                            finalResult.setReasonCode(results.getReasonCode());
                                                            finalResult.setException(results.getException());

                                                            setTestConfirmResult(finalResult);

                                                        }
                                                    });



                                            AlertDialog alertDialog = alertDialogBuilder.create();
                                            // Not cancelable, so the user has to pick one of the
                                            // two buttons.
                                            alertDialog.setCancelable(false);
                                            alertDialog.show();
                                        }else{
                                            // The original input travels with the preview so the
                                            // next screen can read the same test id.
                                            bundle2.putSerializable("extra_input", objects);

                                            Fragment fragment;
                                            fragment = new FragmentBackDevicePreview();
                                            fragment.setArguments(bundle2);
                                            getSupportFragmentManager()
                                                    .beginTransaction()
                                                    .replace(R.id.back_device_frame, fragment)
                                                    .addToBackStack(null)
                                                    .commit();

                                        }

                                    }
                                    catch (Exception e){

                                        // Any JSON lookup that fails, such as a missing "images"
                                        // object, is logged here, and no fragment or dialog is
                                        // shown for that upload.
                                        LoggerSDK.getInstance().log(getApplicationContext(), Log.ERROR, TAG, "onClick()", "Exception " + e.getMessage());

                                    }




                                    // Runs after both the success and the failure paths, so the
                                    // spinner is always hidden once the posted runnable finishes.
                                    progressView.setVisibility(View.GONE);
                                }
                            });
                        }
                    });

                }



            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new capture with the same input and removes this screen from the back
                // stack.
                Intent intent = new Intent(getApplicationContext(), BackDeviceActivity.class);
                intent.putExtra("extra_input", objects);
                startActivity(intent);
                finish();
            }
        });

    }

    public final void uploadImageToServer() {

        // Same name and directory as the file read in onCreate, so this rewrites that file.
        imageFileObject = new File(this.getApplicationContext().getFilesDir(), filename);

        try (FileOutputStream outputStream = new FileOutputStream(imageFileObject)) {

            // PNG is lossless, so Android ignores the quality argument of 100.
            capturedImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            outputStream.flush();

        } catch (IOException e) {
            // If writing fails, the upload still goes ahead with whatever the file holds.
            LoggerSDK.getInstance().log(getApplicationContext(), Log.ERROR, TAG, "uploadImageToServer()", " IOException " + e.getMessage());
        }


        StringBuilder requestURI = new StringBuilder();
        requestURI.append("https://neural-test.example/api/v1/back?");

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Query parameters report the screen size in physical pixels and name the analysis to run.
        requestURI.append("&screen_width="+ metrics.widthPixels)
                .append("&screen_height="+ metrics.heightPixels)
                .append("&test_for=back-panel-crack");



        try {
            MultipartUtility multipart = new MultipartUtility(getApplicationContext(), requestURI.toString(), "UTF-8");
            // The image goes in a multipart field named "file".
            multipart.addFilePart("file", imageFileObject);

            // This assignment runs on the executor thread. If the upload throws, the field is
            // cleared so an earlier answer is not shown again.
            response = multipart.finish();
            System.out.println(response);

        } catch (IOException e) {
            LoggerSDK.getInstance().log(getApplicationContext(), Log.ERROR, TAG, "uploadImageToServer()", " IOException " + e.getMessage());
            response = null;
        }


    }


    /**
     * Only state and reasonCode are used; data is ignored, and exception is copied into the
     * Result. The test id is always 2013.
     */
    private Result buildTestResult(int state, int reasonCode, Object data, Exception exception) {
        Result result;
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "state && reasonCode " + state + " " + reasonCode);

        result = new Result();

        result.setTestId(2013);
        result.setTestResult(getTestResult(state));
        result.setReasonCode(reasonCode);
        result.setException(exception);

        if (result.getTestResult() == 1)
        {
            result.setTestResult(1);
            result.setReasonCode(reasonCode);

        }

        try {
            // The fatal-test dialog is used only for a fail (0) on a test that JsonUtil marks
            // fatal, and only in execution modes 1, 5 or 6; every other case returns the result
            // straight away.
            if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId) && (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5 || new JsonUtil().getExecutionMode(this) == 6)) {
                showFatalTestContinueDialog(result);
            } else {
                returnResult(result, false, false);
            }
        }
        catch (Exception e){
            // If JsonUtil throws, the result is neither delivered nor shown in a dialog, but it is
            // still returned to the caller.
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "Exception " + e.getMessage());
        }
        return result;
    }

    // Maps a state to 0 (fail), 1 (pass) or 2 (indeterminate)
    private int getTestResult(int state) {
        // Worked example: 10001 gives 1, 10002 gives 0, and 10004 matches no case, so it gives 2.
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "getTestResult ", "state " + state);
        int result;

        switch (state)
        {
            case 0:
            case 10002:
                result = 0;
                break;
            case 1:
            case 10001:
                result = 1;
                break;
            default:
                result = 2;
                break;

        }

        return result;
    }

    /**
     * The two flags tell the receiver whether the fatal-test dialog was shown and whether the user
     * chose to continue; this path always passes the values it was given.
     */
    private void returnResult(Result result, boolean isFatalDialogShown, boolean isUserContinue) {

        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "returnResult ", "result is "+result.toJSON());


        Intent intent = new Intent();
        intent.putExtra("execution_output", result);

        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isUserContinue);

        // When this activity is embedded in a parent activity, the result is set on the parent so
        // that it reaches the original caller.
        if (getParent() == null)
            setResult(Activity.RESULT_OK, intent);
        else
            getParent().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks but lets a running upload and its posted runnable finish.
        executor.shutdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void ExecutionDone(Object result) {

    }

    @Override
    public void StatusDone(Result finalResult) {
        // The only listener callback that does anything; it passes the fragment's final result on
        // to the container.
        setTestConfirmResult(finalResult);
    }

    @Override
    public void StatusShowResult() {
    }

    @Override
    public void InstructionDone() {

    }

    @Override
    public void RequestPermission(String[] permission) {
    }

    @Override
    public void fragmentError(Exception exception) {

    }

    @Override
    public void actionSkip(int consecutiveSkip) {
    }

    @Override
    public void actionRepeat() {
    }

    @Override
    public void actionSFail(int consecutiveSFail) {
    }

    @Override
    public void actionIFail(int consecutiveIFail) {
    }

    @Override
    public void actionEFail(int consecutiveEFail) {
    }

    @Override
    public void actionSPass(int consecutiveSPass) {
    }

    @Override
    public void actionEPass(int consecutiveEPass) {

    }
}
