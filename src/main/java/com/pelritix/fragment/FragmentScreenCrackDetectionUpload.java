/*
 * Runs the upload stage of a screen crack check. On resume it checks for a network connection,
 * then sends the captured image file as a multipart request on a background task, parses the JSON
 * reply and turns it into one Result for the listener. Without a network it either shows a dialog
 * offering fail or skip, or replaces itself with FragmentMirrorTestFailure, depending on the
 * execution mode. mTestId and mFile come from the arguments, responseMirrorTest is filled by the
 * task, and confirmResult is rebuilt by buildResult before each report. A wake lock and the
 * keep-screen-on flag taken in onCreateView are released in onDestroyView.
 */
package com.pelritix.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.mirrortestv2.apriltagmath.ScreenData;
import com.pelritix.mirrortestv2.helpers.ChildTestHelper;
import com.pelritix.mirrortestv2.helpers.ClientRetry;
import com.pelritix.mirrortestv2.response.ResponseMirrorTest;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.testlogic.ui.ScreenDamageTestActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.MultipartUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class FragmentScreenCrackDetectionUpload extends ParentFragment {

    public static final String TAG = "FragScrnCrackDetUpload";
    /**
     * Server status values in this group (100, 101, 102 and 400) make setFinalResult call
     * ClientRetry.incrementErrorCount before the failure result is built; the comparison reads
     * whatever these non-final statics hold at that moment.
     */
    public static int SEEVER_MIRROR_POORIMAGEQUALITY = 100;
    public static int SEEVER_MIRROR_OBSTRUCTION = 101;
    public static int SERVER_MIRROR_CROPPING = 102;
    public static int SERVER_MIRROR_MISSING = 400;

    /**
     * Report array handed to mListener.ExecutionDone: slot 0 holds "skip" or "displayNext", and
     * confirmResult goes into slot 1 for skip reports and slot 2 for displayNext; the other slots
     * are not written here.
     */
    public Object[] responseObjects = new Object[8];
    public ProgressBar uploadProgressBar;
    public TextView thankYouText;
    public ResponseMirrorTest responseMirrorTest;
    public LinearLayout linearLayout;
    public int mTestId;
    public ArrayList<Result> childResultList = new ArrayList<>();
    /**
     * Set by callServer so the upload task starts at most once per fragment instance, even if the
     * network check runs again from onResume or from the OK button in showInfoAlertHomeUser.
     */
    public boolean startedUploadtask;
    public File mFile;
    public Handler m_handler;
    public Runnable m_handlerTask;
    public AlertDialog dialog;
    public Result confirmResult;
    public String session_id;
    /**
     * error, error_code and reasonCode start empty or zero, so buildResult leaves out "Error Code"
     * and "Error Message" until a non-200 reply from the server fills them.
     */
    public String error = "";
    public int error_code = 0;
    public int reasonCode = 0;
    /**
     * Set in onPause and cleared at the end of onResume, so a resume that follows a pause skips
     * the network check and does not start the upload path again.
     */
    public boolean isPause = false;
    public String imageUrl;
    /**
     * Partial wake lock, acquired without a timeout, so onDestroyView is the only place that
     * releases it.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onCreateView  ", " ");
        final View view = inflater.inflate(R.layout.fragment_sdk_screen_crack_test_upload, container, false);
        // Taken before the arguments are read, so the screen and CPU stay awake for the whole
        // upload; onDestroyView undoes both.
        acquireWakeLock();
        try {
            m_handler = new Handler();
            final Bundle bundle = getArguments();
            if (bundle != null) {
                mTestId = bundle.getInt("testId");
                // FilePath names the image to upload; if the key is absent, new File(null) throws
                // NullPointerException, which the catch below passes to fragmentError.
                mFile = new File(bundle.getString("FilePath"));
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            } else {
                Log.e("SCREEN_CHECK", "bundle = null");
            }
            uploadProgressBar = (ProgressBar) view.findViewById(R.id.uploadProgressBar);
            thankYouText = (TextView) view.findViewById(R.id.thankYou_Text);
            // Built even when the bundle is null, in which case mTestId is still 0.
            responseMirrorTest = new ResponseMirrorTest(mTestId);
            linearLayout =(LinearLayout) view.findViewById(R.id.linearLayout_layout);

            AppUtils appUtils= new AppUtils(getContext());
            int thankYouTextColor = getResources().getColor(R.color.sdk_screen_damage_thank_you_text_color);
            int linearLayoutColor = getResources().getColor(R.color.sdk_mirror_progress_background_color);

            // Only in execution mode 0 with configurable colors are the colors read from
            // preferences; a missing preference gives 0, which as an ARGB color is fully
            // transparent.
            if (new JsonUtil().getExecutionMode(getContext())==0
                    && new JsonUtil().isColorConfigurable(getContext())) {
                thankYouTextColor =appUtils.getPrefInt("sdk_screen_damage_thank_you_text_color", 0);
                linearLayoutColor =appUtils.getPrefInt("sdk_mirror_progress_background_color", 0);
            }
            thankYouText.setTextColor(thankYouTextColor);
            linearLayout.setBackgroundColor(linearLayoutColor);
            updateColorConfig();


        } catch (final Exception e) {
            // Any setup failure goes to the listener, but the inflated view is still returned so
            // the fragment can be shown.
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return view;
    }


    @SuppressLint("WakelockTimeout")
    private void acquireWakeLock() {
        // FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible, and the partial
        // wake lock keeps the CPU running if the screen turns off anyway.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DiagSDK:Wakelock");
            // A failure here only logs, leaving mWakeLock null, which onDestroyView tolerates.
            wl.acquire();
            mWakeLock = wl;
        } catch (Exception e) {
            Log.e("WLE", "wake lock exception");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress bar is made visible on every resume, including resumes after a pause that
        // skip the network check.
        uploadProgressBar.setVisibility(View.VISIBLE);
        if (!isPause) {
            checkInternetPrerequisit();
        }
        isPause = false;
    }

    public final void checkInternetPrerequisit() {

        // No connection: a network dialog that is already showing is dismissed first, so a second
        // one is not stacked on top of it.
        if (!new AppUtils(getContext()).isNetworkConnected()) {
            if (dialog !=null &&
                    dialog.isShowing()) {
                dialog .dismiss();
            }
            // Execution modes 6, 1 and 5 let the user choose fail or skip in a dialog; every other
            // mode swaps this fragment for FragmentMirrorTestFailure in the same container,
            // passing testId along.
            if (new JsonUtil().getExecutionMode(getContext()) == 6 ||
                    new JsonUtil().getExecutionMode(getContext()) == 1 ||
                    new JsonUtil().getExecutionMode(getContext()) == 5) {
                showNetworkDialog();
            } else {
                final Fragment fragment = new FragmentMirrorTestFailure();
                final Bundle bundle = new Bundle();
                bundle.putInt("testId", mTestId);
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(getId(), fragment, FragmentMirrorTestFailure.class.getSimpleName());
                transaction.commit();
            }
        }else {
            // With a connection the upload starts, guarded by startedUploadtask.
            callServer();
        }

    }

    /**
     * Shows a non-cancelable alert whose OK button reruns the network check; it does nothing once
     * the fragment is detached from its activity.
     */
    public void showInfoAlertHomeUser(String title, String message) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.sdk__generic_ok),
                    (dialog, id) -> {
                        checkInternetPrerequisit();
                    });

            AlertDialog alert = builder.create();
            alert.show();
            SDKColorConfig sdkColorConfig=new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(alert);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * Closes any no-network dialog that is still showing before the upload starts.
     */
    public final void callServer() {
       if (dialog !=null &&
                dialog.isShowing()) {
            dialog .dismiss();
        }

        if (!startedUploadtask) {
            startedUploadtask = true;
            new CrackDetectionAsyncTask().execute();
        }
    }

    /**
     * Non-cancelable dialog with two exits, each of which builds confirmResult and reports "skip"
     * with the result in slot 1; it does nothing if the fragment has no activity.
     */
    private void showNetworkDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            // Test 2002 gets its own title; the message is the same for every test.
            if (mTestId == 2002) {
                builder.setTitle(getString(R.string.sdk__screen_crack_detection_test_title));
                builder.setMessage(getString(R.string.sdk__android_generic_alert_message_turn_on_internet));
            } else {
                builder.setTitle(getString(R.string.sdk__screen_crack_detection_main_test_title));
                builder.setMessage(getString(R.string.sdk__android_generic_alert_message_turn_on_internet));
            }
            builder.setPositiveButton(getString(R.string.sdk__generic_fail),
                    (dialog, id) -> {
                        // The fail button builds status 10002 with code 106 and the fail child
                        // results for code 106.
                        ChildTestHelper.testID = mTestId;
                        buildResult(10002, 106
                                , ChildTestHelper.getFailChildResults(getContext(), 106, mTestId, 0), null);
                        responseObjects[0] = "skip";
                        responseObjects[1] = confirmResult;
                        if (null != mListener) {
                            mListener.ExecutionDone(responseObjects);
                        }
                    });

            builder.setNegativeButton(getString(R.string.sdk__generic_skip),
                    (dialog, id) -> {
                        // The skip button builds status 10004 with code 101 and the normal child
                        // results for code 101.
                        ChildTestHelper.testID = mTestId;
                        buildResult(10004, 101
                                , ChildTestHelper.getChildResults(getContext(), 101, mTestId), null);
                        responseObjects[0] = "skip";
                        responseObjects[1] = confirmResult;
                        if (null != mListener) {
                            mListener.ExecutionDone(responseObjects);
                        }
                    });

             // The handle is kept so that checkInternetPrerequisit and callServer can dismiss this
             // dialog later.
             dialog = builder.show();
            SDKColorConfig sdkColorConfig=new SDKColorConfig(getActivity());
            sdkColorConfig.applyColorToAlertButtons(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Releasing a wake lock that is not held throws, so isHeld is checked first; the field is
        // then cleared.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every report checks mListener for null, so once the fragment is detached, a task that
        // finishes later reports nothing.
        mListener = null;
    }

    /**
     * Background upload. doInBackground builds the query URL, posts the file and turns the reply
     * into confirmResult; its return value tells onPostExecute whether a report was already sent.
     */
    public class CrackDetectionAsyncTask extends AsyncTask<String, String, String> {

        /**
         * The base URL ends in "?", so the query parameters are appended straight after it.
         */
        public String urlString = "https://screen-check.example/api/v1/front?";
        public String responseString = "";


        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... strings) {
            try {

                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "CrackDetectionAsyncTask",
                        "doInBackground");

                JsonUtil jsonUtil = new JsonUtil();
                JSONObject jsonObject = null;
                // Test 2011 reads its configuration as a group of child tests; every other test
                // reads its single test JSON. The result decides which test_for values are sent.
                if (mTestId == 2011) {
                    jsonObject = jsonUtil.getGroupChildTestJSON(getContext(), mTestId);
                } else {
                    jsonObject = jsonUtil.getTestJSON(getContext(), mTestId);
                }

                StringBuilder buildUrl = new StringBuilder();
                buildUrl.append(urlString);
                ChildTestHelper.testID = mTestId;
                // Repeated test_for parameters joined by "&": for tests [a, b] the query becomes
                // "test_for=a&test_for=b". With no tests, the next "&screen_width" follows the "?"
                // directly.
                Object[] testIds = ChildTestHelper.getNeuralNetworkTests(jsonObject).toArray();
                for (int i = 0; i < testIds.length; i++) {
                    buildUrl.append("test_for=").append(testIds[i]);
                    if (i < testIds.length - 1) {
                        buildUrl.append("&");
                    }
                }
                ScreenData screenData = ScreenDamageTestActivity.getScreenData();
                if (screenData != null) {
                    buildUrl.append("&screen_width=" + screenData.getScreenWidth());
                    buildUrl.append("&screen_height=" + screenData.getScreenHeight());
                }
                // The obstructed flag is always sent, as "true" or "false".
                buildUrl.append("&" + "obstructed=" + ScreenDamageTestActivity.isObstructionFraudDetected());
                MultipartUtility multipart = new MultipartUtility(getContext(), buildUrl.toString(), "UTF-8");
                multipart.addFilePart("file", mFile);
                // finish returns the parsed JSON reply, or null; a null reply builds status 10004,
                // code 2210 with the child results for code 117, and falls through to return null.
                final JSONObject response = multipart.finish();

                if (response != null) {
                    LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "CrackDetectionAsyncTask",
                            "response " + response.toString());
                    // The reply is parsed before setFinalResult runs, because setFinalResult reads
                    // every field from responseMirrorTest; the image downloads in setFinalResult
                    // also run on this background thread.
                    responseMirrorTest.setAndParseJSON(response);
                    setFinalResult();
                } else {
                    LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "CrackDetectionAsyncTask",
                            "response is null");
                    ChildTestHelper.testID = mTestId;
                    ArrayList<Result> childResults = ChildTestHelper.getChildResults(getContext(),
                            117, mTestId);
                    buildResult(10004,
                            2210, childResults, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "CrackDetectionAsyncTask", "excp " + e.getMessage());
                // Socket and other I/O failures report status 10004, code 21213 with no child
                // results; any other exception uses the code 117 child results with code 2202, or
                // 21202 for test 2011.
                if (e instanceof SocketException || e instanceof IOException) {
                    buildResult(10004, 21213, null, null);
                    responseObjects[0] = "skip";
                    responseObjects[1] = confirmResult;
                    if (null != mListener) {
                        mListener.ExecutionDone(responseObjects);
                    }
                } else {
                    ChildTestHelper.testID = mTestId;
                    ArrayList<Result> childResults = ChildTestHelper.getChildResults(getContext(),
                            117, mTestId);
                    int errorCode = 2202;
                    if(mTestId == 2011) {
                        errorCode = 21202;
                    }
                    buildResult(10004, errorCode , childResults, null);
                    responseObjects[0] = "skip";
                    responseObjects[1] = confirmResult;
                    if (null != mListener) {
                        mListener.ExecutionDone(responseObjects);
                    }
                }
                // Both catch paths have already called ExecutionDone, so "skip" stops
                // onPostExecute from reporting a second time.
                return "skip";
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... strings) {

        }


        @Override
        public void onPostExecute(String s) {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onPostExecute", " ");
            // This runs after doInBackground returns. When the catch paths have already reported
            // "skip", nothing more is reported; otherwise the listener gets displayNext, with the
            // result in slot 2 rather than slot 1.
            if ("skip".equals(s)) {
                return;
            }
            responseObjects[0] = "displayNext";
            responseObjects[2] = confirmResult;
            if (null != mListener) {
                mListener.ExecutionDone(responseObjects);
            }
        }
    }

    /**
     * Turns the parsed reply into child results, local image files and confirmResult; it is called
     * from doInBackground after setAndParseJSON.
     */
    public final void setFinalResult() {
        if (responseMirrorTest.jsonResults != null) {
            ChildTestHelper.testID = mTestId;
            childResultList = ChildTestHelper.generateChildResult(getContext(), responseMirrorTest.jsonResults);
        }
        // The three downloads run in order: output, heatmap, enhanced. Each one that gets past
        // opening its URL reassigns mFile, so afterwards mFile names the last such file, which
        // buildResult may report as "Output File Path".
        if (responseMirrorTest.imageURL != null) {
            imageUrl = responseMirrorTest.imageURL;
            downloadImageFromServer(responseMirrorTest.imageURL, "/Screen_mirror_output.jpg");

        }
        if (responseMirrorTest.heatmapURL != null) {
            downloadImageFromServer(responseMirrorTest.heatmapURL, "/Screen_mirror_heatmap_output.jpg");
        }

        if (responseMirrorTest.imageEnhanceURL != null) {
            downloadImageFromServer(responseMirrorTest.imageEnhanceURL, "/Screen_mirror_enhanced_output.jpg");
        }
        if (responseMirrorTest.sessionID != null) {
            session_id = responseMirrorTest.sessionID;
        }

        // When serverStatus is 0 no result is built here, and confirmResult keeps its earlier
        // value, which is null if buildResult never ran.
        if (responseMirrorTest.serverStatus != 0) {
            // Example: status 101 matches this check, so the retry count is incremented, and then
            // the non-200 branch builds status 10004 from the reply's reason code.
            if (responseMirrorTest.serverStatus == SEEVER_MIRROR_POORIMAGEQUALITY || responseMirrorTest.serverStatus == SEEVER_MIRROR_OBSTRUCTION ||
                    responseMirrorTest.serverStatus == SERVER_MIRROR_CROPPING || responseMirrorTest.serverStatus == SERVER_MIRROR_MISSING) {
                ClientRetry.testID = mTestId;
                ClientRetry.incrementErrorCount(getContext());
            }
            // Status 200 builds 10001 with the child results parsed from jsonResults; reasonCode
            // is still 0 here unless an earlier non-200 reply set it.
            if (responseMirrorTest.serverStatus == 200) {
                buildResult(10001, reasonCode, childResultList, null);
            } else {
                // The error text and code are copied only when present; null and -1 mean absent,
                // so earlier values stay in place.
                if (responseMirrorTest.errorReason != null) {
                    error = responseMirrorTest.errorReason;
                }
                if (responseMirrorTest.errorCode != -1) {
                    error_code = responseMirrorTest.errorCode;
                }
                reasonCode = responseMirrorTest.getReasonCode();
                ChildTestHelper.testID = mTestId;
                // The reply's reason code selects the child results and is also used as the result
                // code.
                ArrayList<Result> childResults = ChildTestHelper.getChildResults(getContext(), responseMirrorTest.getReasonCode(), mTestId);
                buildResult(10004, responseMirrorTest.getReasonCode(), childResults, null);
            }
        }

    }


    // Saves the image at the given URL into the base download folder; mFile then points to the saved file.
    public final boolean downloadImageFromServer(String url, String fileName) {
        // True only when the whole stream was copied without an exception; any failure is logged
        // and gives false.
        boolean imageSaved = false;
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new URL(url).openStream();
            new AppUtils(getActivity());
            output = new FileOutputStream(mFile = new File(AppUtils.getBaseDownloadPath(getContext()), fileName));
            byte data[] = new byte[2048];
            int count;
            // Copies 2048-byte chunks; read returns -1 at end of stream, which ends the loop.
            while ((count = input.read(data, 0, data.length)) >= 0) {
                output.write(data, 0, count);
            }
            imageSaved = true;
        } catch (Exception e) {
            Log.e("CrackResult", "Could not save file " + e.toString());
            e.printStackTrace();
        } finally {
            // The two streams are closed in separate try blocks, so a failure closing the output
            // still lets the input be closed.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
        return imageSaved;
    }

    /**
     * Creates confirmResult through ResultBuilder and then replaces its data with a map built from
     * the reply, the local files and the error fields. For example, a 200 reply with only an image
     * URL and a session ID gives the keys sessionID, result, timestamp and Session_id, plus a file
     * path key.
     */
    private void buildResult(final int RESULT_STATUS, final int RESULT_CODE, final Object data, final Exception e) {
        AppUtils appUtils = new AppUtils(getActivity());
        confirmResult = new ResultBuilder().getResult(RESULT_STATUS, RESULT_CODE, data, e, mTestId);

        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "buildResult",
                "confirmResult " + confirmResult.toJSON());
        HashMap<String, Object> resultData = new HashMap<>();
        if(responseMirrorTest != null && !TextUtils.isEmpty(responseMirrorTest.getSessionID())) {
            resultData.put("sessionID", responseMirrorTest.getSessionID());
        }
        // When image previews exist, their three paths are reported; otherwise mFile's path is
        // used, except for codes 106 and 117, which are the codes of the fail-button path and of
        // the null-reply and non-I/O-exception paths.
        if(new AppUtils(getActivity()).hasImageData(getContext())) {
            resultData.put("Image_heatmap", AppUtils.getImagePreviewHeatmapPath(getContext()));
            resultData.put("Output File Path", appUtils.getImagePreviewPath(getContext()));
            resultData.put("Image_enhanced",  AppUtils.getImagePreviewEnhancePath(getContext()));
        } else if (mFile != null && RESULT_CODE != 106 && RESULT_CODE != 117) {
            resultData.put("Output File Path",  mFile.getAbsolutePath());
        }
        // Reply URLs are added only when they are non-empty; each has its own key.
        if(!TextUtils.isEmpty(responseMirrorTest.imageURL)){
            resultData.put("result", responseMirrorTest.imageURL);
        }
        if(!TextUtils.isEmpty(responseMirrorTest.imageEnhanceURL)){
            resultData.put("enhanced", responseMirrorTest.imageEnhanceURL);
        }
        if(!TextUtils.isEmpty(responseMirrorTest.heatmapURL)){
            resultData.put("heatmap", responseMirrorTest.heatmapURL);
        }
        // A timestamp is added to every result, "NA" if formatting failed.
        resultData.put("timestamp", getFormattedTimeStamp());
        if (session_id != null) {
            resultData.put("Session_id", session_id);
        }
        // The error fields are added only after a non-200 reply has set them.
        if (error_code != 0) {
            resultData.put("Error Code", error_code);
        }
        if (!error.equals("")) {
            resultData.put("Error Message", error);
        }

        confirmResult.setData(resultData);
    }

    /**
     * Formats the current time as yyyy-MM-dd'T'HH:mm:ss'Z' with a literal Z. The UK locale keeps
     * the digits and layout fixed whatever the device locale is, and the formatter's zone is set
     * to UTC so the Z suffix matches.
     */
    public final String getFormattedTimeStamp() {
        String formattedTimeStamp = "NA";
        try {
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
            if (TimeZone.getTimeZone("UTC") != null) {
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = new Date();
                formattedTimeStamp = simpleDateFormat.format(date);
            } else {
                Calendar cc = Calendar.getInstance();
                Date date = cc.getTime();
                formattedTimeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()).format(date);
            }
        } catch (Exception e) {
        }
        Log.e("DSDK-5685 ", " formattedTimeStamp " + formattedTimeStamp);
        return formattedTimeStamp;
    }


}
