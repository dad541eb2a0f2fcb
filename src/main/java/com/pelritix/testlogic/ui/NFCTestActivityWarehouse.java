package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

/**
 * NFCTestActivityWarehouse class is used to launch NFC execution screen for test.
 */
public class NFCTestActivityWarehouse extends SDKContainerActivity implements QCBCommunicator.QCBCommunicatorListener {

    public static final String TAG = "NfcTestActWH";
    public static final int NFC_REQUEST_CODE = 101;
    public static final int NFC_REQUEST_OFF_CODE = 102;
    public static int count;
    public final String NfcString = "NFC Test";
    public final String USER_ACTION = "USER_ACTION";
    public LottieAnimationView animationView;
    public TextView textView_execution_second_info;
    public Button button_Fail;
    public Context mContext;
    public TextView textView_skip;
    public boolean screenOff = false;
    public int isTestStarted = 0;
    public boolean isPause = false;
    public boolean isShowAvailable = true;
    public Handler mHandler;
    public long remainingSeconds;
    public NfcAdapter mNfcAdapter;
    public PendingIntent mNfcPendingIntent;
    public IntentFilter[] mWriteTagFilters;
    public boolean isTagWritten, isTagRead;
    public int isTagReadOnly = 0;
    public JsonUtil jsonUtil = new JsonUtil();
    public boolean isPaused = false;
    public boolean isPerformTestCalled;
    public boolean didUserTurnedOnNfc = false;
    public ImageView qcbGif;
    public boolean showTTS = false;
    public int COUNTER_TIME = 20;
    public int time = 0;
    public String[][] techListsArray = null;

    /**
     * it is called when onCreate is called.
     *
     * @param savedInstanceState : it contains the last saved data to be restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", " ");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.sdk__execution_activity_set_two_boh);
        if (new JsonUtil().isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_id_execution_set_two), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(0, systemBars.top, 0, systemBars.bottom);
                    // Insets are returned unconsumed so child views still receive them.
                    return insets;
                }
            });

        }
        mContext = this;
        try {
            initialise();

            if (isQCBRunning()) {
                if (qcbGif != null) {
                    qcbGif.setVisibility(View.VISIBLE);
                }
                QCBCommunicator.getInstance().setListener(this);
            }
            final String[] requiredPermissions = new String[]{Manifest.permission.NFC};
            mRequestPermissionHandler = new SDKPermissionHandler();
            // Created after initialise, so stopRepeatingTask must tolerate a null handler.
            mHandler = new Handler();
            if (new AppUtils(this).isFeatureSupportedOnDevice(this, 1007)) {
                if (mRequestPermissionHandler.isPermissionGranted(this, requiredPermissions)) {
                    startTest();
                } else {
                    setUpResult(10004, 107);
                }
            } else {
                showSensorNotAvailableDialog(getString(R.string.sdk__nfc_test_title));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "onCreate ", "Exception  " + e.getMessage());
            setUpTestError(e);
        }
    }

    /**
     * this method is used when next button is clicked.
     */
    private void onClickNext() {
        onFail();
    }

    /**
     * this method is used when close all button is clicked and it sets the result when close all button is clicked.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "closeAll ", " ");
        finishTest();
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, "CLOSE_ALL");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * this method is called when back button is clicked.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "backPressed ", " ");
        finishTest();
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, "BACK");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }

        finish();
    }

    /**
     * The system back key is ignored. backPressed() is the path that exits with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * In this method the class members are initialised.
     *
     * @throws Exception if exception occur.
     */
    public void initialise() throws Exception {
        try {
            textView_execution_second_info = findViewById(R.id.textView_replay_sound);
            TextView textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title);
            TextView textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction);
            TextView textView_title = findViewById(R.id.textView_sdk_toolbar_title);
            button_Fail = findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_skip = findViewById(R.id.textView_sdk_skip);
            linearLayout_sdk_back_title = findViewById(R.id.linearLayout_back_button);
            button_warehouse_sdk_close_all = findViewById(R.id.button_warehouse_sdk_close_all);

            button_Fail.setOnClickListener(v -> onClickNext());
            textView_skip.setOnClickListener(view -> onSkip());
            button_warehouse_sdk_close_all.setOnClickListener(view -> closeAll());
            mRequestPermissionHandler = new SDKPermissionHandler();

            animationView = findViewById(R.id.animationView);
            animationView.setAnimation(R.raw.nfc);
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            textView_sdk_test_title.setText(getString(R.string.sdk__nfc_test_title));
            textView_execution_second_info.setText(getString(R.string.sdk__nfc_test_checking));
            jsonUtil.setButtonShape(mContext, button_Fail);
            textView_title.setText(jsonUtil.getBrandTitleText(this));
            button_warehouse_sdk_close_all.setVisibility(View.VISIBLE);
            textView_title.setVisibility(View.VISIBLE);
            linearLayout_sdk_back_title.setVisibility(View.INVISIBLE);
            textView_sdk_test_instruction.setText(getString(R.string.sdk__nfc_test_executionscreen_primaryinfo));
            qcbGif = findViewById(R.id.qcb_gif);
            Glide.with(getApplicationContext())
                    .asGif()
                    .load(R.raw.spinner)
                    .into(qcbGif);
            updateColorConfig();
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialise ", "excep " + e.getMessage());
            setUpTestError(e);
            // Rethrown so onCreate skips the feature check and startTest. The second
            // setUpTestError call there is absorbed by the guard in buildTestResult.
            throw e;
        }
    }

    // skip test
    private void onSkip() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onSkip ", " ");
        setUpResult(2, 117);
    }

    //fail test
    private void onFail() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onFail ", " ");
        setUpResult(10002, 106);
    }

    /**
     * it is used to start the NFC test.
     */
    private void startTest() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
        isTestStarted = 1;
        try {
            isTagReadOnly = 0;
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Foreground dispatch has the system add the tag extras to this intent, so it must
                // be mutable. From Android 12 the mutability flag must be stated explicitly.
                // SINGLE_TOP delivers the tag to onNewIntent of this running instance instead of
                // starting a new one.
                mNfcPendingIntent = PendingIntent.getActivity(getApplication(), 0, new Intent(this, getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
            } else {
                mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            }
            IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);


            mWriteTagFilters = new IntentFilter[]{discovery, ndef, techDetected};

            if (mNfcAdapter == null) {
                LoggerSDK.getInstance().debugLog(mContext, "NFC: mNfcAdapter null ");
                setUpResult(10004, 113);
            } else {
                remainingSeconds = 0;
                if (!mNfcAdapter.isEnabled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogStyle);
                    // The dialog cannot be dismissed, so the user must choose. Skip is offered
                    // only when isSkipVisible; otherwise opening settings is the only way on.
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.sdk__nfc_test_title));
                    builder.setMessage(getString(R.string.sdk__nfc_test_alert_message_sensor_not_enabled));
                    builder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialog, which) -> {
                        // State 3 marks a trip to NFC settings. onResume resumes dispatch and
                        // polling through isPause.
                        isTestStarted = 3;
                        didUserTurnedOnNfc = true;
                        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                        startActivityForResult(intent, NFC_REQUEST_CODE);
                    });
                    if (jsonUtil.isSkipVisible(mContext)) {
                        builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                didUserTurnedOnNfc = false;
                                setUpResult(10004, 1701);
                            }
                        });
                    }
                    builder.show();
                } else {
                    // NFC is already on, so the flags start clear and polling in onResume waits
                    // for a tag.
                    checkResult();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().debugLog(mContext, e.getMessage());
            setUpTestError(e);
        }

    }

    @Override
    public void isQCBStarted(boolean isStarted) {
        if (!isStarted && qcbGif != null) {
            qcbGif.setVisibility(View.GONE);
        }
    }

    /**
     * it resets the read and write flags of the tag.
     */
    public final void checkResult() {
        isTagRead = false;
        isTagWritten = false;
    }

    /**
     * onNewIntent method is called when test is started and NFC tag is identified or discovered. it calls perform test method.
     *
     * @param intent which contains the data from the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onNewIntent ", "intent action " + intent.getAction());
        // Only the three NFC discovery actions start a check; any other intent is ignored.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {

            performTest(intent);
        }
    }

    /**
     * this methods write the message and reads the message when NFC tag is discovered.
     *
     * @param intent which contains the NFC tags and IDs.
     */
    public final void performTest(Intent intent) {
        try {
            final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            if (writableTag(tag)) {
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "performTest ", "tag is writable ");
                writeTag(NfcString, tag);
                readTag(tag);
            } else {
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "performTest ", "tag is read only ");
                if (isTagReadOnly == 1) {
                    readTag(tag);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "performTest ", "excep " + e.getMessage());
            setUpTestError(e);
        }
    }

    /**
     * this method reads the message from the NDEF from the NFC tag.
     *
     * @param tag from which the message is read.
     */
    public final void readTag(Tag tag) {
        final Ndef ndef;
        try {
            ndef = Ndef.get(tag);
            if (ndef != null) {
                // The message is read from the tag itself, so a text written in this same pass is
                // visible here.
                NdefMessage ndefMessage;
                ndef.connect();
                try {
                    ndefMessage = ndef.getNdefMessage();
                } finally {
                    ndef.close();
                }
                if (ndefMessage != null) {
                    NdefRecord[] ndefRecords = ndefMessage.getRecords();
                    for (NdefRecord ndefRecord : ndefRecords) {
                        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "readTag ", "ndefRecord getTnf " + ndefRecord.getTnf());
                        if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
                            try {
                                // An empty payload throws at payload[0]. The catch below sends
                                // that through setUpTestError, which ends the test.
                                byte[] payload = ndefRecord.getPayload();
                                // The first payload byte of an NDEF Text record is a status byte.
                                // Bit 7 set means UTF-16 and clear means UTF-8, and the low six
                                // bits give the language code length. For a record from
                                // createRecord with "en", that byte is 2, so the text starts at
                                // index 3; for "NFC Test" it spans 8 of the 11 bytes.
                                String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
                                // 0077 is an octal literal (63), which keeps only the six low bits
                                // that hold the language code length.
                                int languageCodeLength = payload[0] & 0077;
                                String text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
                                // The match ignores case, so any casing of NfcString counts as a
                                // successful read.
                                if (text.equalsIgnoreCase(NfcString)) {
                                    isTagRead = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "readTag ", "inside for loop excep" + e.getMessage());
                                setUpTestError(e);
                            }
                        }
                    }
                } else {
                    LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "readTag ", "ndefMessage is null");

                }
            } else {
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "readTag ", "ndef is null");

            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "readTag ", "excep " + e.getMessage());
            setUpTestError(e);
        }
    }

    /**
     * this methods write the message in the NDEF.
     *
     * @param message which is to be written in the NDEF.
     * @param tag     which is to be written.
     */
    @SuppressLint("MissingPermission")
    public final void writeTag(String message, Tag tag) {
        try {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                write(message, tag);
                isTagWritten = true;
            } else {
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "writeTag ", "ndef is null writing with NdefFormatable");
                NdefFormatable ndefFormatable = NdefFormatable.get(tag);
                if (ndefFormatable != null) {
                    try {
                        ndefFormatable.connect();
                        NdefRecord[] records = {createRecord(message)};
                        NdefMessage recordsMsg = new NdefMessage(records);
                        // format() formats the tag and writes the message in one step.
                        ndefFormatable.format(recordsMsg);
                        isTagWritten = true;

                    } catch (IOException e) {
                        e.printStackTrace();
                        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "writeTag ", "inisde NdefFormatable excep " + e.getMessage());
                        setUpTestError(e);
                        isTagWritten = false;
                    }
                } else {
                    LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "writeTag ", "ndef is null NdefFormatable is null");
                    isTagWritten = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "writeTag ", "excep " + e.getMessage());
            exception("writeTag", e);
            isTagWritten = false;
        }
    }

    /**
     * this method is used to check if a tag is writable.
     *
     * @param tag for which the check is performed.
     * @return true if the tag is writable else false.
     */
    public final boolean writableTag(Tag tag) {
        try {
            // Reset for every tag, so the read-only state of an earlier tag never carries over to
            // this one.
            isTagReadOnly = 0;
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                LoggerSDK.getInstance().debugLog(mContext, "NFC: writableTag ndef is not null ");
                // Only one tag technology may be connected to a tag at a time. Both branches
                // therefore close the connection before write() opens its own.
                ndef.connect();
                if (!ndef.isWritable()) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.sdk__nfc_test_tag_read_only),
                            Toast.LENGTH_SHORT).show();
                    // This is the only case in which performTest reads a tag it does not write.
                    // Together with isTagRead, it lets the poll succeed without any write.
                    isTagReadOnly = 1;
                    ndef.close();
                    return false;
                } else {
                    ndef.close();
                    return true;
                }
            } else {
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "writableTag ", "ndef is null ");
                return NdefFormatable.get(tag) != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "writableTag ", "excep " + e.getMessage());
            exception("writableTag", e);
            return false;
        }
    }

    /**
     * this method creates the NdefRecord containing the data which is to be written in the NDEF message.
     *
     * @param text which is to be written in the NDEF.
     * @return an NDEF record.
     * @throws UnsupportedEncodingException if encoding not supported.
     */
    public final NdefRecord createRecord(String text) throws UnsupportedEncodingException {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "createRecord ", " ");
        byte[] payload;
        // getBytes() uses the platform default charset, which on Android is UTF-8. That matches
        // the clear bit 7 in the status byte below.
        byte[] textBytes = text.getBytes();
        byte[] langBytes = "en".getBytes(StandardCharsets.US_ASCII);
        int langLength = langBytes.length;
        int textLength = textBytes.length;
        payload = new byte[1 + langLength + textLength];
        // The status byte holds only the language length (2 for "en"), with bit 7 clear to mark
        // UTF-8.
        payload[0] = (byte) langLength;
        System.arraycopy(langBytes, 0, payload, 1, langLength);
        System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
    }

    /**
     * this method write the message in the NDEF.
     *
     * @param data which is to be written.
     * @param tag  which is written.
     * @throws IOException     if data doesnot written.
     * @throws FormatException if message is not in the format.
     */
    @SuppressLint("MissingPermission")
    public final void write(String data, Tag tag) throws IOException, FormatException {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "write ", " ");
        NdefRecord[] records = {createRecord(data)};
        NdefMessage message = new NdefMessage(records);
        // Get an instance of Ndef for the tag.
        Ndef ndef = Ndef.get(tag);
        // Enable I/O
        ndef.connect();
        try {
            // Write the message
            ndef.writeNdefMessage(message);
        } finally {
            // Close the connection
            ndef.close();
        }
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "write ", "done ");
    }

    /**
     * this method stops the Nfc test.
     */
    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishTest ", "");
            // The static counter is shared by all instances and is reset whenever a test finishes.
            count = 0;
            stopRepeatingTask();

        } catch (Exception e) {
            e.printStackTrace();
            setUpTestError(e);
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "finishTest ", "error " + e.getMessage());
        }
    }

    /**
     * it is called when onResume is called to enable the NFC foreground dispatch.
     */
    public void initialiseNFC() {
        // A null tech list means only the three intent filters decide which tags are dispatched
        // here.
        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
        else {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "initialiseNFC ", "mNfcAdapter is null");
        }
    }

    /**
     * it is called when onPause is called to disable the NFC foreground dispatch.
     */
    public void deInitialiseNFC() {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "deInitialiseNFC ", "");
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * this method is used to finish the test and get the result based on the write and read values.
     *
     * @param state      of the test execution.
     * @param reasonCode for the state of the test.
     */
    public void setUpResult(int state, int reasonCode) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult", "state " + state + " reason " + reasonCode);

        // Once a result is built (state 2), later requests are only logged.
        if (isTestStarted != 2) {
            // Snapshot the flags before finishTest, in the order written, read, read-only.
            Object resultValue = new Object[]{isTagWritten, isTagRead, isTagReadOnly == 1};
            finishTest();
            buildTestResult(state, reasonCode, resultValue, null);
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", "isTestStarted " + isTestStarted);
        }
    }

    /**
     * this method is used to finish the test and get the result based on the write and read.
     *
     * @param state of the test execution.
     */
    public void setUpResult(int state) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult", "state " + state);

        if (isTestStarted != 2) {
            Object resultValue = new Object[]{isTagWritten, isTagRead, isTagReadOnly == 1};
            finishTest();
            buildTestResult(state, -1, resultValue, null);
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setResult ", "isTestStarted " + isTestStarted);
        }
    }

    /**
     * this method is called when the test is not able to run because of exception.
     *
     * @param exception which occur in the any step of the test.
     */
    public final void setUpTestError(Exception exception) {
        // Reports state 2 with reason 118 and no data. exception() instead reports state 0 with
        // reason 118 and attaches the exception.
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpTestError ", " error message " + exception.getMessage());
        finishTest();
        buildTestResult(2, 118, null, null);
    }

    /**
     * this method re-enables the NFC foreground dispatch and restarts the result check when the test is running.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "onResume ", " ");
            // After returning from NFC settings isTestStarted is 3, so isPause is what restarts
            // dispatch and polling. stopRepeatingTask runs first so only one polling chain is ever
            // posted.
            if (isTestStarted == 1 || isPause) {
                initialiseNFC();
                stopRepeatingTask();
                checkNfcResultRunnable.run();
            }
            isPause = false;
        } catch (Exception e) {
            e.printStackTrace();
            setUpTestError(e);
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "onResume ", "error " + e.getMessage());
        }
    }

    /**
     * this method is used to flag as pause when onPause method is called.
     */
    @Override
    public void onPause() {
        // Foreground dispatch may only be active while the activity is resumed. It is disabled
        // here and enabled again in onResume.
        super.onPause();
        try {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "onPause ", " ");
            isPause = true;
            deInitialiseNFC();

        } catch (Exception e) {
            e.printStackTrace();
            setUpTestError(e);
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "onPause ", "error " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        LoggerSDK.getInstance().debugLog(mContext, "onStop");
        super.onStop();
        stopRepeatingTask();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * this method builds the test result and returns it, or asks the user first for a fatal test.
     *
     * @param result     state of the test execution.
     * @param reasonCode for the state of the test.
     * @param data       values attached to the result.
     * @param exception  which caused the result, if any.
     */
    private void buildTestResult(int result, int reasonCode, Object data, Exception exception) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "buildTestResult ", "reasonCode " + reasonCode);

        // isTestStarted is 0 before start, 1 while running, 3 after the user is sent to NFC
        // settings, and 2 once a result is built. Setting 2 here before anything else turns every
        // later call into a no-op, so the caller gets exactly one result even when errors cascade.
        if (isTestStarted != 2) {
            isTestStarted = 2;
            stopRepeatingTask();
            Result executionResult = new ResultBuilder().getResult(result, reasonCode, data, exception, mTestId);
            if (new JsonUtil().getExecutionMode(NFCTestActivityWarehouse.this) == 1
                    || new JsonUtil().getExecutionMode(NFCTestActivityWarehouse.this) == 6
                    || new JsonUtil().getExecutionMode(this) == 5) {
                try {

                    // The confirmation dialog appears only in execution modes 1, 5 and 6, and only
                    // when the built test result is 0 and the test is marked fatal. Everything
                    // else returns at once.
                    if (executionResult.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId)) {
                        showFatalTestContinueDialog(executionResult);
                    } else {
                        returnResult(executionResult, false, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoggerSDK.getInstance().debugLog(mContext, e.getMessage());
                }
            } else {
                returnResult(executionResult, false, false);
            }

        }
    }

    @Override
    public void showFatalTestContinueDialog(Result executionResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            HashMap<String, Object> data;
            // The cast requires existing data to be a HashMap. isEarlyExit is true for yes and
            // false for no, and FATAL_DIALOG_RESPONSE mirrors the choice.
            if (executionResult.getData() != null) {
                data = (HashMap<String, Object>) executionResult.getData();
                data.put("isEarlyExit", true);

            } else {
                data = new HashMap<>();
                data.put("isEarlyExit", true);
            }
            executionResult.setData(data);
            returnResult(executionResult, true, true);
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            HashMap<String, Object> data;
            if (executionResult.getData() != null) {
                data = (HashMap<String, Object>) executionResult.getData();
                data.put("isEarlyExit", false);

            } else {
                data = new HashMap<>();
                data.put("isEarlyExit", false);
            }
            executionResult.setData(data);
            returnResult(executionResult, true, false);
        });
        builder.show();
    }

    private void returnResult(Result executionResult, boolean isShowFatalDialog, boolean isResponsePositive) {
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("execution_output", executionResult);
        intent.putExtra("FATAL_DIALOG_SHOWN", isShowFatalDialog);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isResponsePositive);

        // An activity embedded in a parent must set its result on the parent for the caller to
        // receive it.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }

    /**
     * this method stops the Runnable runnable.
     */
    private void stopRepeatingTask() {
        // mHandler is created in onCreate only after initialise. A failure in initialise reaches
        // here through setUpTestError and finishTest while mHandler is still null.
        if (mHandler != null) {
            mHandler.removeCallbacks(checkNfcResultRunnable);
        }
    }

    /**
     * Runnable which checks the read and write flags every 10 milliseconds and sets the success result once they are met.
     */
    public final Runnable checkNfcResultRunnable = new Runnable() {
        @Override
        public void run() {
            LoggerSDK.getInstance().log(NFCTestActivityWarehouse.this, Log.ERROR, TAG, "checkNfcResultRunnable ", "inside run isTagWritten & isTagRead " + isTagWritten + " " + isTagRead);

            // Success needs either a write and a matching read, or a read-only tag whose text
            // matched.
            if (isTagWritten && isTagRead) {
                setUpResult(10001);
            } else if (isTagRead && isTagReadOnly == 1) {
                setUpResult(10001);
            }
            // Reposts itself every 10 ms until stopRepeatingTask removes it.
            mHandler.postDelayed(this, 10);
        }
    };

    /**
     * this method is shown the dialog with show sensor not available message when sensor not available on device.
     *
     * @param title of the test.
     */
    public void showSensorNotAvailableDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.sdk__generic_alert_message_feature_not_available));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> setUpResult(10004, 113));
        builder.show();
    }

    /**
     * this method is used to complete the test if the test gets any exception.
     *
     * @param methodName on which exception occurs.
     * @param exception  which is occur.
     */
    public void exception(String methodName, Exception exception) {
        finishTest();
        buildTestResult(0, 118, null, exception);
    }

}
