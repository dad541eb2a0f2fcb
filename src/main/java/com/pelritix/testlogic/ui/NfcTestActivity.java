/*
 * Runs an interactive NFC check. Once the device has the feature, the permission and an enabled
 * adapter, the activity takes foreground dispatch of tag discoveries. It writes the text "NFC
 * Test" to each tapped writable tag and reads it back, or only reads a tag that reports itself
 * read-only. Tag callbacks arriving through onNewIntent set the isTagWritten, isTagRead and
 * isTagReadOnly flags, and a handler runnable started from onResume polls those flags every 10 ms
 * to decide a pass. Every test outcome apart from back and close-all goes through buildTestResult,
 * which uses isTestStarted == 2 as a once-only latch before returning a Result through the
 * activity result. Dispatch is enabled in onResume and disabled in onPause, so a pause and resume
 * re-arms both dispatch and polling.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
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
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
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

public class NfcTestActivity extends SDKContainerActivity {

    public static final String TAG = "NfcTestActivity";
    
    /**
     * Created in onCreate only after initialise returns; the polling runnable is posted on it.
     */
    public Handler mHandler;
    /**
     * Built in startTest to match the three discovery actions that onNewIntent accepts, then
     * passed to enableForegroundDispatch.
     */
    public IntentFilter[] mWriteTagFilters;
    /**
     * Relaunches this same activity class with SINGLE_TOP, so discovered tags arrive in
     * onNewIntent of the running instance.
     */
    public PendingIntent mNfcPendingIntent;
    public NfcAdapter mNfcAdapter;

    public TextView infoTextView;

    /**
     * Set only after a write or format call returns without an exception; checkResult clears it,
     * and setUpResult copies it into the result data.
     */
    public boolean isTagWritten;
    /**
     * Becomes true when any well-known text record on the tag equals NfcString ignoring case;
     * during a run only checkResult clears it.
     */
    public boolean isTagRead;
    /**
     * Used as a flag: 1 when the last tapped NDEF tag reported itself not writable, otherwise 0.
     */
    public int isTagReadOnly = 0;

    public long remainingSeconds;
    public Button buttonView_sdk_next;
    public TextView textView_execution_second_info;
    /**
     * Request code for the NFC settings screen opened from the enable dialog in startTest.
     */
    public static final int NFC_REQUEST_CODE = 101;
    public static final int NFC_REQUEST_OFF_CODE = 102;
    /**
     * Static, so it is shared across instances; finishTest resets it to 0.
     */
    public static int count;


    /**
     * The text that is written to the tag, and also the value readTag must find for a pass.
     */
    public final String NfcString = "NFC Test";
    public final String USER_ACTION = "USER_ACTION";
    public LottieAnimationView animationView;
    public boolean screenOff = false;
    /**
     * Test state: 1 after startTest, 3 while the user is sent to NFC settings, and 2 once a result
     * is built. A value of 2 turns every later setUpResult and buildTestResult call into a no-op.
     */
    public int isTestStarted = 0;
    /**
     * Set in onPause and cleared at the end of onResume, so a resume that follows a pause re-arms
     * dispatch and polling, including the return from NFC settings when isTestStarted is 3.
     */
    public boolean isPause = false;
    public boolean isShowAvailable = true;

    public JsonUtil jsonUtil = new JsonUtil();
    public boolean isPaused = false;
    public boolean isPerformTestCalled = false;
    public boolean didUserTurnedOnNfc = false;
    public boolean showTTS = false;
    public int COUNTER_TIME = 20;
    public int time = 0;
    public String[][] techListsArray = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the user looks for a tag to tap.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.sdk__execution_activity_set_one);

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");

        // In edge-to-edge mode the window draws behind the system bars, so the root layout is
        // padded top and bottom by their insets instead.
        if (new JsonUtil().isEdgeToEdgeSupported(this)){
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            ViewCompat.setOnApplyWindowInsetsListener(
                    findViewById(R.id.sdk_layout_id_execution_set_one),
                    new OnApplyWindowInsetsListener() {
                        @NonNull
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
                            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                            //apply system bar padding to top and bottom of view
                            view.setPadding(0,insets.top,0,insets.bottom);
                            // Returned unconsumed, so child views still receive the same insets.
                            return windowInsets;
                        }
                    });
        }

        try {
            // Runs first because it binds the views and click listeners. If it throws, it has
            // already built an error result, and the catch below calls setUpTestError again; that
            // second call is ignored because isTestStarted is 2.
            initialise();
            String[] permissions = new String[]{Manifest.permission.NFC};
            mRequestPermissionHandler = new SDKPermissionHandler();
            mHandler = new Handler();
            // Three outcomes: feature and permission present start the test; a missing permission
            // ends it with 10004 and reason 107; a missing feature shows a dialog whose OK ends it
            // with 10004 and reason 113.
            if (new AppUtils(this).isFeatureSupportedOnDevice(this, 1007)) {
                if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
                    startTest();
                } else {
                    setUpResult(10004, 107);
                }
            } else {
                showSensorNotAvailableDialog(getString(R.string.sdk__nfc_test_title));
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onCreate ", "Exception  " + exception.getMessage());
            setUpTestError(exception);
        }
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onNewIntent ", "intent action "+intent.getAction());

        // Only the three actions registered in mWriteTagFilters start a tag check; any other
        // intent is only logged.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            performTest(intent);
        }
    }

    private void performTest(Intent intent) {
        try {
            // A null getExtras() throws here and lands in the catch, which ends the test with an
            // error result.
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "performTest ", "intent extras "+intent.getExtras().toString());

            Tag myTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // A writable tag gets a write followed by a read-back in the same tap, so one tap can
            // set both isTagWritten and isTagRead and satisfy the polling runnable.
            if (writableTag(myTag)) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "performTest", "writableTag ");
                writeTag(NfcString, myTag);
                readTag(myTag);
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "performTest", "readonly tag ");
                // A read-only NDEF tag is only read. A tag that is neither NDEF nor formatable
                // leaves isTagReadOnly at 0, so nothing happens and the user can tap another tag.
                if (isTagReadOnly == 1) {
                    readTag(myTag);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "performTest", "excep "+exception.getMessage());
            setUpTestError(exception);
        }
    }

    private void readTag(Tag myTag) {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "readTag", " ");
            // Ndef.get returns null when the tag's technology list lacks NDEF; then nothing is
            // read and isTagRead keeps its value.
            Ndef ndef = Ndef.get(myTag);
            if (ndef != null) {
                LoggerSDK.getInstance().debugLog(this, "NFC:  readTag ndef is not null");
                ndef.connect();
                NdefMessage ndefMessage;
                try {
                    // The message is fully read before the finally closes the connection, so the
                    // record loop below needs no open connection, and close still runs if reading
                    // throws.
                    ndefMessage = ndef.getNdefMessage();
                } finally {
                    ndef.close();
                }
                // getNdefMessage can return null for a tag with no NDEF message; that case is only
                // logged.
                if (ndefMessage != null) {
                    NdefRecord[] ndefRecords = ndefMessage.getRecords();
                    for (NdefRecord ndefRecord : ndefRecords) {
                        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "readTag",
                                "forloop ndefRecord getTnf " + (int) ndefRecord.getTnf());

                        // Only well-known text records are decoded; URI, MIME and other records
                        // are skipped.
                        if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
                            try {
                                byte[] payload = ndefRecord.getPayload();

                                /* payload[0] is the Status Byte
                                 * bit_7 defines the encoding
                                 * bit_6 reserved for future use, set to 0
                                 * bit_5..0 length of IANA language code
                                 */
                                String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
                                // 0077 is octal for 63 and keeps the low six bits. For a record
                                // from createRecord, payload[0] is 2, so the encoding is UTF-8 and
                                // the language code is two bytes. The text then starts at offset 3
                                // with length 11 - 2 - 1 = 8, giving "NFC Test".
                                int languageCodeLength = payload[0] & 0077;
                                //Get the Text
                                String text = new String(
                                        payload, languageCodeLength + 1,
                                        payload.length - languageCodeLength - 1, textEncoding);
                                // Any one matching record is enough; a non-matching record does
                                // not clear a flag that is already set.
                                if (text.equalsIgnoreCase(NfcString)) {
                                    isTagRead = true;
                                }

                            } catch (Exception exception) {
                                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "readTag",
                                        "inside forloop excep " + exception.getMessage());
                                // A bad record ends the whole test with state 2 and reason 118
                                // rather than moving to the next record. One example is a status
                                // byte whose language length runs past the payload.
                                setUpTestError(exception);
                            }
                        }
                    }
                } else {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "readTag", "ndefMessage is null ");

                }
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "readTag", "ndef is null");
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "readTag", "Exception "+exception.getMessage());
            setUpTestError(exception);
        }
    }

    @SuppressLint("MissingPermission")
    private void writeTag(String tagText, Tag myTag) {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "writeTag", "");
            // NDEF tags are overwritten through write; tags that only support NdefFormatable are
            // formatted with the same single-record message.
            if (Ndef.get(myTag) != null) {
                write(tagText, myTag);
                // Reached only if write returned without throwing.
                isTagWritten = true;
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "writeTag", "ndef is null writing with NdefFormatable");
                NdefFormatable ndefFormatable = NdefFormatable.get(myTag);
                if (ndefFormatable != null) {
                    try {
                        ndefFormatable.connect();
                        NdefRecord[] records = {createRecord(tagText)};
                        // format both prepares the tag for NDEF and stores the message, so no
                        // separate write follows.
                        ndefFormatable.format(new NdefMessage(records));
                        isTagWritten = true;
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "writeTag", "NdefFormatable excp " + exception.getMessage());
                        setUpTestError(exception);

                        isTagWritten = false;
                    }
                } else {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "writeTag", "NdefFormatable is null ");

                    isTagWritten = false;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "writeTag", "excep "+exception.getMessage());

            // exception() builds the result with state 0, reason 118 and the exception attached,
            // unlike setUpTestError's state 2 with no exception.
            exception("writeTag", exception);
            isTagWritten = false;
        }
    }

    /**
     * Resets the read-only flag on every tap. It returns true for an NDEF tag that reports
     * itself writable and for a tag that can be formatted as NDEF. Other tags and exceptions
     * return false with isTagReadOnly still 0, so performTest then skips the read.
     */
    private boolean writableTag(Tag myTag) {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "writableTag", "");
            isTagReadOnly = 0;
            Ndef ndef = Ndef.get(myTag);
            if (ndef != null) {
                // The connection is closed before either return so that write and readTag can
                // connect to the tag again afterwards.
                ndef.connect();
                if (!ndef.isWritable()) {

                    Toast.makeText(getApplicationContext(), getString(R.string.sdk__nfc_test_tag_read_only), Toast.LENGTH_SHORT).show();
                    isTagReadOnly = 1;

                    ndef.close();
                    return false;
                }
                ndef.close();
                return true;
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "writableTag", "ndef is null");
                // A formatable tag counts as writable because writeTag formats it with the
                // message.
                return NdefFormatable.get(myTag) != null;

            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "writableTag", "excep "+exception.getMessage());
            // The test ends with state 0 through exception() before false is returned to
            // performTest.
            exception("writableTag", exception);
        }
        return false;
    }

    private NdefRecord createRecord(String text) throws UnsupportedEncodingException {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "createRecord", "");
        String lang = "en";
        // getBytes() uses the platform default charset; "NFC Test" is ASCII, so it yields one byte
        // per character, 8 bytes.
        byte[] textBytes = text.getBytes();
        byte[] langBytes = lang.getBytes(StandardCharsets.US_ASCII);
        int langLength = langBytes.length;
        int textLength = textBytes.length;
        // Text record layout is one status byte, then the language code, then the text; for "en"
        // and "NFC Test" that is 1 + 2 + 8 = 11 bytes.
        byte[] payload = new byte[1 + langLength + textLength];

        // The status byte holds only the language length, 2, so bit 7 is clear and readers treat
        // the text as UTF-8.
        payload[0] = (byte) langLength;

        // copy lang string to the position 1 of payload
        System.arraycopy(langBytes, 0, payload, 1, langLength);

        // copy text string starting from the position (langLength+1) of payload
        System.arraycopy(textBytes, 0, payload, langLength + 1, textLength);

        // Empty id; the type is the well-known text type that readTag checks for.
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
    }

    @SuppressLint("MissingPermission")
    private void write(String text, Tag tag) throws IOException, FormatException {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "write", "");

        NdefRecord[] records = {createRecord(text)};
        NdefMessage message = new NdefMessage(records);
        // No null check here: writeTag calls this only after Ndef.get returned non-null for the
        // same tag.
        Ndef ndef = Ndef.get(tag);
        ndef.connect();
        try {
            // Replaces whatever message the tag held; close runs in finally even if the write
            // throws, and the exception then reaches writeTag.
            ndef.writeNdefMessage(message);
        } finally {
            ndef.close();
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "write", "done");

    }

    private void finishTest() {
        try {

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "finishTest ", "");
            // Repeating both steps leaves the same state, so onFail's call followed by
            // setUpResult's second call changes nothing. Foreground dispatch is not touched here;
            // onPause turns it off.
            count = 0;
            stopRepeatingTask();

        } catch (Exception e) {
            setUpTestError(e);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "finishTest ", "error "+e.getMessage());
        }
    }

    public void initialiseNFC(){
        if (mNfcAdapter != null) {
            // Must run while the activity is resumed, which is why onResume calls it.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
        }else{
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseNFC ", "mNfcAdapter is null");

        }
    }

    public void deInitialiseNFC() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "deInitialiseNFC ", "");

        // Called from onPause, because foreground dispatch has to be released while the activity
        // is still in the foreground.
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    public void setUpResult(int resultCode, int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult", "state "+resultCode+" reason "+reasonCode);

        // The flags are copied into the data array before finishTest and buildTestResult run, so
        // the result records written, read and read-only as they stood at this call.
        if (isTestStarted != 2) {
            Object[] data = {isTagWritten, isTagRead, isTagReadOnly == 1};
            finishTest();
            buildTestResult(resultCode, reasonCode, data, null);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setResult ", "isTestStarted "+isTestStarted);
        }
    }

    public void setUpResult(int state) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult", "state "+state);

        if (isTestStarted != 2) {
            Object[] data = {isTagWritten, isTagRead, isTagReadOnly == 1};
            finishTest();
            // This overload passes -1 as the reason; its only caller is the polling runnable,
            // reporting a pass with 10001.
            buildTestResult(state, -1, data, null);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setResult ", "isTestStarted "+isTestStarted);

        }
    }

    private void setUpTestError(Exception exception) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setUpTestError ", " error message " + exception.getMessage());
        finishTest();
        // State 2 with reason 118 and no data; buildTestResult ignores it if a result was already
        // built.
        buildTestResult(2, 118, null, null);
    }

    /**
     * Polls the flags set by the tag callbacks and reposts itself every 10 ms; onResume runs it
     * directly the first time.
     */
    public final Runnable checkNfcResultRunnable = new Runnable() {
        @Override
        public void run() {
            // A run passes when a written tag read back NfcString, or when a read-only tag already
            // held it. A read without a write on a writable tag, or a write without a matching
            // read, keeps polling.
            if (isTagWritten && isTagRead) {
                setUpResult(10001);
            } else if (isTagRead) {
                if (isTagReadOnly == 1) {
                    setUpResult(10001);
                }
            }
            mHandler.postDelayed(this, 10L);

        }
    };

    @Override
    public void onResume() {
        try {
            super.onResume();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume ", "");

            // isTestStarted is 1 on the first resume after a successful startTest; later resumes
            // pass through isPause instead. stopRepeatingTask runs first so a resume does not
            // queue a second chain of the runnable.
            if (isTestStarted == 1 || isPause) {

              initialiseNFC();
                stopRepeatingTask();
                checkNfcResultRunnable.run();

            }
            isPause = false;
        }catch (Exception exception){
            exception.printStackTrace();
            setUpTestError(exception);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onResume ", "error "+exception.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPause ", "");
            // Marks the pause so that the next onResume re-enables dispatch and polling.
            isPause = true;
            deInitialiseNFC();
        }catch (Exception exception){
            exception.printStackTrace();
            setUpTestError(exception);
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onPause ", "error "+exception.getMessage());

        }
    }

    private void startTest() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest ", "");
        isTestStarted = 1;
        try {
            isTagReadOnly = 0;
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // From Android 12 a PendingIntent must declare its mutability; this one is mutable
            // because the NFC service adds the tag extras to it. SINGLE_TOP sends the discovery to
            // onNewIntent of this instance instead of starting a new one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mNfcPendingIntent = PendingIntent.getActivity(getApplication(), 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
            } else {
                mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            }


            mWriteTagFilters = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                    new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
            };


            // With no adapter the test ends with 10004 and reason 113, the same result as the
            // not-available dialog.
            if (mNfcAdapter == null) {
                LoggerSDK.getInstance().debugLog(this, "NFC: mNfcAdapter null ");
                setUpResult(10004, 113);
            } else {
                remainingSeconds = 0;

                if (!mNfcAdapter.isEnabled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.sdk__nfc_test_title));
                    builder.setMessage(getString(R.string.sdk__nfc_test_alert_message_sensor_not_enabled));
                    // Sets state 3. When the user comes back, onPause has already set isPause, so
                    // onResume re-arms dispatch and polling without running startTest again.
                    builder.setPositiveButton(getString(R.string.sdk__generic_setting), (dialog, which) -> {
                        isTestStarted = 3;
                        didUserTurnedOnNfc = true;
                        startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), NFC_REQUEST_CODE);
                    });
                    // The skip button appears only when the configuration allows it, and it ends
                    // the test with 10004 and reason 1701. Without it, the non-cancelable dialog
                    // can only lead to settings.
                    if (jsonUtil.isSkipVisible(this)) {
                        builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                didUserTurnedOnNfc = false;
                                setUpResult(10004, 1701);
                            }
                        });
                    }
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    SDKColorConfig sdkColorFillable = new SDKColorConfig(this);
                    sdkColorFillable.applyColorToAlertButtons(alertDialog);
                } else {
                    // Clears both flags so that only taps from this run count.
                    checkResult();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest ", "excep " + exception.getMessage());
            setUpTestError(exception);
        }
    }

    private void checkResult() {
        LoggerSDK.getInstance().debugLog(this, "checkResult ");
        isTagRead = false;
        isTagWritten = false;
    }

    @SuppressLint("SetTextI18n")
    public void initialise() throws Exception {
        try {
            textView_execution_second_info = findViewById(R.id.textView_execution_second_info);
            TextView textView = findViewById(R.id.textView_sdk_test_title);
            TextView infoTextView = findViewById(R.id.textView_sdk_test_instruction);
            TextView textView_sdk_toolbar_title = findViewById(R.id.textView_sdk_toolbar_title);
            buttonView_sdk_next = (Button) findViewById(R.id.button_sdk_next);
            linearLayout_sdk_back_title = findViewById(R.id.linearLayout_back_button);
            button_warehouse_sdk_close_all = findViewById(R.id.button_warehouse_sdk_close_all);

            // Next asks the user whether they tapped a tag; back and close-all leave with
            // RESULT_CANCELED and build no test result.
            buttonView_sdk_next.setOnClickListener(v -> onClickNext());

            linearLayout_sdk_back_title.setOnClickListener(v -> backPressed());

            button_warehouse_sdk_close_all.setOnClickListener(v -> closeAll());

            mRequestPermissionHandler = new SDKPermissionHandler();
            animationView = findViewById(R.id.animationView);
            animationView.setAnimation(R.raw.nfc);
            animationView.setRepeatCount(LottieDrawable.INFINITE);

            textView.setText(getString(R.string.sdk__nfc_test_title));
            textView_execution_second_info.setText(getString(R.string.sdk__nfc_test_checking));

            buttonView_sdk_next.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout);
            buttonView_sdk_next.setTextColor(this.getResources().getColor(R.color.primary_color));

            jsonUtil.setButtonShape(this, buttonView_sdk_next);
            textView_sdk_toolbar_title.setText(jsonUtil.getBrandTitleText(this));

            SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
            textView_sdk_toolbar_title.setTag("appbartext");
            sdkColorConfig.updateToolbarAndStatusBarColor(NfcTestActivity.this);

            button_warehouse_sdk_close_all.setVisibility(View.INVISIBLE);
            textView_sdk_toolbar_title.setVisibility(View.VISIBLE);
            linearLayout_sdk_back_title.setVisibility(View.VISIBLE);

            ImageView imageView = findViewById(R.id.imageView_sdk_back);
            AppUtils appUtils = new AppUtils(this);
            int defaultColor = getResources().getColor(R.color.sdk_back_button_color);
            // Execution mode 0 with configurable colors uses the stored back-button color, which
            // defaults to 0 if unset; every other case uses the resource color.
            imageView.setColorFilter((new JsonUtil().getExecutionMode(this) == 0 && new JsonUtil().isColorConfigurable(this)) ?
                    appUtils.getPrefInt("sdk_back_button_color", 0) : defaultColor);

            infoTextView.setText(getString(R.string.sdk__nfc_test_executionscreen_primaryinfo));

            buttonView_sdk_next.setTag("yesnobutton");
            textView.setTag("titletext");
            updateColorConfig();


        } catch (Exception exception) {
            exception.printStackTrace();
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "initialise ", "excep " + exception.getMessage());
            // Builds an error result first, then rethrows so that onCreate skips the feature and
            // permission checks.
            setUpTestError(exception);
            throw exception;
        }
    }

    private void onClickNext() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onClickNext ", "  ");
        showHaveNfcDialog();
    }

    public final void showHaveNfcDialog() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "showHaveNfcDialog ", "  ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__nfc_test_alert_title_did_you_have_tap_nfc_tag));
        builder.setMessage(getString(R.string.sdk__nfc_test_alert_message_did_you_have_tap_nfc_tag));
        // Yes means the user tapped but nothing passed, so the test fails with 10002 and reason
        // 106. No only closes the dialog, and the test keeps waiting for a tap.
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> onFail());
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> dialog.dismiss());
        if (jsonUtil.isSkipVisible(this)) {
            // Skip ends the test with state 2 and reason 117.
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> onSkip());
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    private void onFail() {
        finishTest();
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onFail ", " ");

        setUpResult(10002, 106);
    }

    private void onSkip() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onSkip ", " ");
        finishTest();
        setUpResult(2, 117);
    }

    private void buildTestResult(int state, int reason, Object data, Exception e) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "reason code "+reason);
        // The first caller sets isTestStarted to 2, so any later success, failure or error call
        // returns without building another result.
        if (isTestStarted != 2) {
            isTestStarted = 2;
            stopRepeatingTask();
            Result result = new ResultBuilder().getResult(state, reason, data, e, mTestId);
            // In execution modes 1, 5 and 6, a result with test result 0 for a test marked fatal
            // first asks the user whether to continue. All other results return at once.
            if (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 6 || new JsonUtil().getExecutionMode(this) == 5) {
                try {
                    if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId)) {
                        //show fatal dialog
                        showFatalTestContinueDialog(result);
                    } else {
                        returnResult(result, false, false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "excep " + ex.getMessage());
                }
            } else {
                returnResult(result, false, false);
            }
        }
    }

    @Override
    public void showFatalTestContinueDialog(Result result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        // Both buttons add isEarlyExit to the result data, creating the map when the result has
        // none, and return with FATAL_DIALOG_SHOWN true. The response extra is true for Yes and
        // false for No.
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            HashMap<String, Object> data;
            if (result.getData() != null) {
                data = (HashMap<String, Object>) result.getData();
                data.put("isEarlyExit", true);
            } else {
                data = new HashMap<>();
                data.put("isEarlyExit", true);
            }
            result.setData(data);
            returnResult(result, true, true);
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            HashMap<String, Object> data;
            if (result.getData() != null) {
                data = (HashMap<String, Object>) result.getData();
                data.put("isEarlyExit", false);
            } else {
                data = new HashMap<>();
                data.put("isEarlyExit", false);
            }
             result.setData(data);
            returnResult(result, true, false);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(NfcTestActivity.this);
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }



   private void returnResult(Result result, boolean isFatalDialogShown, boolean userResponse) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "returnResult ", " ");
        Intent returnIntent = new Intent();
        // Every result leaves as RESULT_OK; whether it was a pass, fail, skip or error is carried
        // in the Result and its codes.
        returnIntent.putExtra("execution_output", result);
        returnIntent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        returnIntent.putExtra("FATAL_DIALOG_RESPONSE", userResponse);
        // getParent() is non-null when this activity is embedded in a parent activity, which then
        // receives the result instead.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }


    @Override
    public void onStop() {
        LoggerSDK.getInstance().debugLog(this, "onStop");
        super.onStop();
        // Polling stops once the activity is no longer visible; onResume starts it again.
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

    private void stopRepeatingTask() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "stopRepeatingTask ", " ");
        // mHandler is still null if initialise threw in onCreate, because the handler is created
        // after that call.
        if (mHandler != null) {
            mHandler.removeCallbacks(checkNfcResultRunnable);
        }
    }

    public void showSensorNotAvailableDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.sdk__generic_alert_message_feature_not_available));
        // The dialog is not cancelable, so OK is the only way out, and it ends the test with 10004
        // and reason 113.
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> setUpResult(10004, 113));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        SDKColorConfig sdkColorFillable = new SDKColorConfig(this);
        sdkColorFillable.applyColorToAlertButtons(alertDialog);
    }

    @Override
    public void onBackPressed() {
        // system back is ignored; the toolbar back button calls backPressed()
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        // Leaves with RESULT_CANCELED and USER_ACTION set to BACK; no Result is built, so
        // isTestStarted does not become 2.
        finishTest();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("USER_ACTION", "BACK");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "closeAll ", "  ");
        finishTest();
        Intent returnIntent = new Intent();
        // Same exit as backPressed, but with USER_ACTION set to CLOSE_ALL.
        returnIntent.putExtra("USER_ACTION", "CLOSE_ALL");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    public void exception(String methodName, Exception exception) {
        LoggerSDK.getInstance().debugLog(this, "exception "+"excp "+exception.getMessage());
        finishTest();
        // Ends the test with state 0, reason 118 and the exception attached to the result.
        buildTestResult(0, 118, null, exception);
    }

}
