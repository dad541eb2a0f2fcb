/*
 * Checks storage access by copying a bundled text asset to test.txt under the path AppUtils
 * reports, reading the file back and comparing the two strings. executeBehaviour and
 * executeBehaviourBackground run the same steps and differ only in testSate. That field decides
 * whether the outcome goes to the UI listener or the background listener. isResultSent lets only
 * the first result or error through, and finishTest only sets that flag.
 */
package com.pelritix.testlogic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SDCard extends TestParent implements ITestBehaviour {

    public static final String TAG = "SDCard";
    public boolean isResultSent = false;
    public Context mContext;
    public InputStream input;
    public byte[] buffer;
    /**
     * aBuffer holds the text read back from the file; text holds the asset content written to it.
     */
    public String aBuffer, text;
    /**
     * 0 for a foreground run, 1 for a background run; set by the entry point before setUpTest.
     */
    public int testSate;

    public SDCard(Context context) {
        mContext = context;
    }

    @Override
    public void executeBehaviour() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviour ", " ");
        testSate = 0;
        setUpTest();
    }

    @Override
    public void pauseExecution() {

    }

    @Override
    public void terminateExecution() {
        // Only marks the test as sent, so any later result of this run is dropped.
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "terminateExecution ", " ");
        finishTest();
    }

    @Override
    public void executeBehaviourBackground() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "executeBehaviourBackground ", " ");
        testSate = 1;
        setUpTest();
    }

    private void setUpTest() {
        mTestId = 4013;
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpTest ", " ");
        isResultSent = false;
        startTest();
    }

    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", " ");
            String mPath = new AppUtils(mContext).getSdCardPath();
            writeSdCard(mPath);
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "excep " + ex.getMessage());
            setError(ex);
        }
    }

    /**
     * Reads the whole asset in one read sized by available(), then writes it to test.txt,
     * replacing any old file. A null path sends state 10002 with reason 41301 and writes nothing.
     * An I/O failure while writing or reading back sends 10004 with reason 41303.
     */
    public final void writeSdCard(String sdCardPath) throws Exception {
        AssetManager manager = mContext.getAssets();
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "writeSdCard ", "sdCardPath " + sdCardPath);
        try {
            Log.d(TAG, "writeSdCard");
            input = manager.open("test.txt");
            buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            text = new String(buffer);
        } catch (IOException e) {
            setError(e);
        }
        if (sdCardPath != null) {
            try {
                File myFile = new File(sdCardPath, "test.txt");
                if (myFile.exists()) {
                    myFile.delete();
                }
                myFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(myFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                try {
                    // Concatenating with "" turns a null text into the string "null" instead of
                    // throwing.
                    myOutWriter.write("" + text);
                    myOutWriter.close();
                    fOut.flush();
                } finally {
                    fOut.close();
                }
                readSdCard(sdCardPath);
            } catch (IOException e) {
                setResult(10004, 41303);
            }
        } else {
            setResult(10002, 41301);
        }
    }

    /**
     * Reads test.txt line by line and joins the rows with no separator, so "ab\ncd" comes back as
     * "abcd". I/O exceptions here reach writeSdCard's handler and become reason 41303.
     */
    public final void readSdCard(String sdCardPath) throws Exception {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "readSdCard ", "sdCardPath " + sdCardPath);
        File myFile = new File(sdCardPath, "test.txt");
        FileInputStream fIn = new FileInputStream(myFile);
        BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
        aBuffer = "";
        String aDataRow = "";
        while ((aDataRow = myReader.readLine()) != null) {
            aBuffer += aDataRow;
        }
        myReader.close();
        chkReadWrite();
    }

    public final void chkReadWrite() {
        // Exact, case-sensitive match: equal text sends 10001, anything else sends 10002 with
        // reason 41302.
        if (aBuffer.equals(text)) {
            setResult(10001);
        } else {
            setResult(10002, 41302);
        }
    }

    private void finishTest() {
        isResultSent = true;
    }

    @SuppressLint("LongLogTag")
    private void setResult(int testResultState) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState);
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            if (testSate == 1) {
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }
        }
    }

    /**
     * Routed the same way as the single-argument overload, plus a reason code.
     */
    private void setResult(int testResultState, int reason) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "testResultState ", "testResultState " + testResultState + " reason" + reason);
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            result.setReasonCode(reason);
            if (testSate == 1) {
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }

        }
    }

    /**
     * Sends state 2 with reason 118 and the exception, routed by testSate like the results.
     */
    private void setError(Exception error) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError ", "Error " + error.getMessage());
        if (!isResultSent) {
            finishTest();
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(error);
            result.setTestResult(2);
            result.setReasonCode(118);
            if (testSate == 1) {
                if (sUpdateBGListener != null) {
                    sUpdateBGListener.onComplete(result);
                }
            } else {
                if (sUpdateUIListner != null) {
                    sUpdateUIListner.onComplete(result);
                }
            }

        }
    }
}
