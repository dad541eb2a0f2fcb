/*
 * Runs an SD card read/write check as one step of a test flow and reports the outcome to the
 * hosting listener. After the view is built, onActivityCreated either requests permissions or
 * calls showInstructionDialog. In BOH mode, checkPrerequisite waits for a card by showing a
 * non-cancelable dialog and polling every second; otherwise the test starts at once. startTest
 * copies the bundled test.txt asset to the card, reads it back and compares the two strings,
 * calling ExecutionDone on a match or actionEFail otherwise. testState ties the polling to onPause
 * and onResume, so a paused poll is restarted on return.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * This FragmentSdCardExecution class writes a test file to the SD card, reads it back
 * and reports a pass or a failure to the activity
 */
public class FragmentSdCardExecution extends ParentFragment implements View.OnClickListener{
    public static final String TAG = "FragSdCardExe";
    // / SDCard Writer
    public AppUtils appUtils;

    public InputStream input = null;
    public byte[] buffer = null;
    /**
     * These four fields carry data between the steps: writeSdCard fills input, buffer and text
     * from the asset, readSdCard fills aBuffer, and chkReadWrite compares text with aBuffer.
     */
    public String text, aBuffer;

    //Timer Handler
    public View sdk_test_timer_include_layout;

    //VIEW
    public LottieAnimationView animationView;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public Button button_fail;
    public TextView textView_skip;

    public ImageView imageView_sdk_first_set_middle_icon;
    /**
     * Holds the insert-card dialog so that checkPrerequisite and the polling task can dismiss it
     * before showing a new one or once a card appears.
     */
    public AlertDialog dialog;

    // Timer
    public Handler m_handler;
    /**
     * Created in checkPrerequisite when no card path is found; it re-posts itself on m_handler
     * each second until a card path appears or removeCallbacks cancels it.
     */
    public Runnable m_handlerTask;

    /**
     * Moves from LAUNCHED to HANDLER_STARTED when polling begins, and to STARTED when onPause
     * stops that polling; onResume restarts polling only in the STARTED state.
     */
    public TestState testState;


    public FragmentSdCardExecution() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View viewRoot = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);
        try {


            // The data provider arrives as a Parcelable under "extra_input_action"; if there are
            // no arguments, mDataProvider keeps whatever value the parent already holds.
            final Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            animationView = viewRoot.findViewById(R.id.animationView);
            sdk_test_timer_include_layout = viewRoot.findViewById(R.id.sdk_test_timer);


            imageView_sdk_first_set_middle_icon = (ImageView) viewRoot.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = (TextView) viewRoot.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) viewRoot.findViewById(R.id.textView_sdk_test_instruction);

            button_fail = (Button) viewRoot.findViewById(R.id.button_warehouse_result_sdk_fail);

            textView_skip = (TextView) viewRoot.findViewById(R.id.textView_sdk_skip);
            button_fail.setOnClickListener(this);
            textView_skip.setOnClickListener(this);


        } catch (Exception e) {
            if (mListener != null) {

                mListener.fragmentError(e);
            }
        }

        return viewRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            setupUI();
            // Nothing starts without a listener; with one, the permission request comes first
            // whenever the provider asks for it, and only otherwise does the test flow start here.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissionArray = mDataProvider.getPermission();
                    mListener.RequestPermission(permissionArray);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "exce " + e.getMessage());
            if (mListener != null) {

                mListener.fragmentError(e);

            }

        }
    }

    /**
     * This method shows the alert dialog asking the user to insert an SD card
     */
    private void showInsertSDCardDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        // Non-cancelable, so the dialog closes only through its buttons or through the polling
        // task or checkPrerequisite dismissing it.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.sdk__sd_card_test_alert_title_insert_sd_card));
        alertDialog.setMessage(getString(R.string.sdk__sd_card_test_alert_message_insert_sd_card));

        // The skip button is added only when JsonUtil reports skip as visible; the fail button
        // below is always present.
        if (new JsonUtil().isSkipVisible(getContext())) {
            alertDialog.setPositiveButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                // Both buttons cancel the pending poll first, so no later tick can dismiss the
                // dialog and start the test after the user has already chosen.
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                if (mListener != null) {

                    mListener.actionSkip(117);
                }
            });
        }

        alertDialog.setNegativeButton(getString(R.string.sdk__generic_button_fail), (dialog, which) -> {

            if (m_handler != null) {
                m_handler.removeCallbacks(m_handlerTask);
            }
            if (mListener != null) {

                mListener.actionEFail(106);
            }

        });
        dialog = alertDialog.create();
        dialog.show();
        (new SDKColorConfig(getActivity())).applyColorToAlertButtons(dialog);

    }

    /**
     * This method starts the write operation to SD card
     */
    private void startTest() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTest ", "");
            // The card path is looked up again here, so a test started from checkPrerequisite uses
            // the path found at that moment.
            AppUtils appUtils = new AppUtils(getContext());
            String SDCardPath = appUtils.getSdCardPath();
            writeSdCard(SDCardPath);
        } catch (Exception ex) {
            // Exceptions not handled inside writeSdCard or readSdCard end up here and are passed
            // to fragmentError.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTest ", "excep " + ex.getMessage());
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }

    /*****************************************************************************
     *  Writing into SDCard
     *****************************************************************************/

    private void writeSdCard(String sdCardPath) throws Exception {

        AssetManager am = getContext().getAssets();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "writeSdCard ", "sdCardPath " + sdCardPath);
        try {
            input = am.open("test.txt");
            // The byte array is sized from available() and filled with a single read, and it is
            // then decoded with the platform default charset into text.
            buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            text = new String(buffer);

        } catch (IOException e) {
            if (mListener != null) {

                mListener.fragmentError(e);

            }
        }

        //write the inputStream to a File
        if (sdCardPath != null) {
            try {

                File f = new File(sdCardPath , "test.txt");
                // An existing test.txt is deleted and then recreated, so each run writes to a new
                // file instead of appending to an old one.
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();
                //write the bytes in file
                try (FileOutputStream osr = new FileOutputStream(f);
                     OutputStreamWriter myOutWriter =
                        new OutputStreamWriter(osr)) {

                    myOutWriter.write("" + text);
                    myOutWriter.close();

                    osr.flush();
                    osr.close();
                }
                // The read-back runs inside the same try block, so an IOException during reading,
                // such as the file not being found, is also reported through actionSkip(41303).
                readSdCard(sdCardPath);
            } catch (IOException e) {
                if (mListener != null) {
                    mListener.actionSkip(41303);
                }
            }
        } else {
            if (mListener != null) {
                mListener.actionEFail(41301);
            }
        }
    }

    /*****************************************************************************
     *  Read From SDCard
     *****************************************************************************/

    private void readSdCard(String sdCardPath) throws Exception {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "readSdCard ", "sdCardPath " + sdCardPath);
        File f = new File(sdCardPath , "test.txt");

        FileInputStream is = new FileInputStream(f);

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        aBuffer = "";
        String aDataRow = "";
        // readLine drops line terminators, so the rows are joined without them; for example,
        // "ab\ncd" on disk becomes "abcd" in aBuffer before the comparison.
        while ((aDataRow = reader.readLine()) != null) {
            aBuffer += aDataRow;
        }
        reader.close();
        chkReadWrite();

    }

    /**
     * This method compares the text read back from the SD card with the text written to it
     */
    private void chkReadWrite() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "chkReadWrite ", " ");
        // A pass builds a Result with codes 10001 and 41351 and the provider's test ID; any
        // mismatch reports actionEFail(41302) and builds no Result.
        if (aBuffer.equals(text)) {
            //assign resultCode
            Result accessoriesResultBuilder = new ResultBuilder().getResult(10001, 41351, null, null, mDataProvider.getTestID());

            if (mListener != null) {
                mListener.ExecutionDone(accessoriesResultBuilder);
            }

        } else {
            if (mListener != null) {
                mListener.actionEFail(41302);
            }
        }

    }

    /**
     * This method setups the UI
     */
    private void setupUI() {
        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI ", " ");
            // Show or hide based on Image or Lottie
            if (mDataProvider.isLottieImage()) {
                imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
                animationView.setVisibility(View.VISIBLE);
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(LottieDrawable.INFINITE);
            } else {
                imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.GONE);
                imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
            }

            // The timer area and the fail button are hidden because this test waits on file I/O
            // rather than on a countdown or a user verdict.
            sdk_test_timer_include_layout.setVisibility(View.INVISIBLE);

            //get title and set
            textView_sdk_test_title.setText(mDataProvider.getTitle());

            //get message and set
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());

            button_fail.setVisibility(View.INVISIBLE);
            appUtils = new AppUtils(getActivity());
            textView_sdk_test_title.setTag("titletext");
            updateColorConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * This method starts the test, checking for an SD card first in BOH mode
     */
    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null) {
            if (mDataProvider.isTTSEnable()) {
                // Speech starts only when a provider is present and has TTS enabled, and it runs
                // before the test begins.
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
            }
        }
        // A new Handler is created on each call, bound to the calling thread's Looper, and both
        // polling and the dialog buttons use it.
        m_handler = new Handler();
        testState = TestState.LAUNCHED;
        JsonUtil jsonUtil = new JsonUtil();
        // Only BOH mode waits for a card; in other modes startTest runs right away, and a missing
        // path is reported as a failure from within writeSdCard.
        if (jsonUtil.isBOHMode(getActivity())) {
            checkPrerequisite();
        } else {
            startTest();
        }
    }

    /**
     * Check the prerequisites and initiates the sd card test
     */
    private void checkPrerequisite() {
        // appUtils is normally set in setupUI; this fallback covers calls that arrive before that,
        // such as onResume.
        if (appUtils == null) {
            appUtils = new AppUtils(getActivity());
        }

        if (appUtils.getSdCardPath() != null) {
            startTest();

        } else {
            // Any earlier insert-card dialog is dismissed so that repeated calls, such as from
            // onResume, never stack two dialogs.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            showInsertSDCardDialog();
            testState = TestState.HANDLER_STARTED;
            // Poll every second until an SD card is inserted
            m_handlerTask = new Runnable() {
                @Override
                public void run() {
                    // The next tick is posted before the card check, so the check repeats every
                    // 1000 ms until removeCallbacks below cancels it.
                    m_handler.postDelayed(m_handlerTask, 1000);
                    if (appUtils.getSdCardPath() != null) {
                        m_handler.removeCallbacks(m_handlerTask);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // When a card appears, checkPrerequisite is called again; it now finds the
                        // path and calls startTest, which ends the wait.
                        checkPrerequisite();
                    }
                }
            };
            // The first run happens at once rather than after a delay, so a card inserted while
            // the dialog opens is noticed without a one-second wait.
            m_handlerTask.run();

        }
    }

    /**
     * Attaches the fragment
     *
     * @param context context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Detach the fragment
     */
    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Resume the Fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only a poll stopped by onPause leads to a new check, so a resume after the test has
        // already started or finished does not run it again.
        if (testState == TestState.STARTED) {
            checkPrerequisite();
        }

    }

    @Override
    public void onComplete(final Result result) {
    }

    /**
     * Finishes the fragment, stopping text to speech and the polling handler
     */
    public void finishFragment(){
        try{
            dismissTextToSpeech();
            // Clearing the listener silences any later callbacks, since each report in this class
            // first checks mListener for null.
            mListener = null;
            if(m_handler!=null) {
                // The pending poll is removed so that no tick can dismiss dialogs or start the
                // test after the fragment has finished.
                m_handler.removeCallbacks(m_handlerTask);
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)  {
        if(v.getId() == R.id.textView_sdk_skip){
            if(mListener!=null) {
                 // Skipping reports code 117, the same code the dialog's skip button uses.
                 mListener.actionSkip(117);
            }
        }
    }

    /**
     * Stops the SD card polling when the fragment pauses
     */
    @Override
    public void onPause() {
        super.onPause();
        // Polling is stopped only while it is active, and the state changes to STARTED so that
        // onResume knows to call checkPrerequisite again.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }
    }
}
