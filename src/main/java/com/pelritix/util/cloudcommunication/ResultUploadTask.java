/*
 * Uploads a result JSON built by CloudResultBuilder to a cloud URL with an HTTP PUT on a
 * background thread, then reports the outcome to a ResultUploadTaskListener. doInBackground
 * records statusCode and serverResponseMessage in fields, and onPostExecute, which AsyncTask runs
 * after it on the main thread, reads statusCode to choose onUploadComplete or onUploadError.
 */
package com.pelritix.util.cloudcommunication;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.ErrorModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ResultUploadTask extends AsyncTask<Void, Void, Void>
{

    public static final String TAG = "ResultUploadTask";
    public Context mContext;
    /**
     * Holds either the HTTP response code or a local reason code set in doInBackground; only 200
     * is treated as success.
     */
    public int statusCode = 0;
    public String serverResponseMessage = "NA";
    public ResultUploadTaskListener resultUploadTaskListener;
    public CloudResultBuilder cloudResultBuilder;

    public ResultUploadTask(Context context, ResultUploadTaskListener taskListener)
    {
        LoggerSDK.getInstance().log(context, Log.DEBUG,TAG,"RegistrationTask","Constructor");
        mContext = context;
        resultUploadTaskListener = taskListener;
        cloudResultBuilder = new CloudResultBuilder();
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            // The license key and URL are fetched before the config check, so any exception from
            // them also lands in the catch below.
            String licenseKeyString = cloudResultBuilder.getLicenseKey(mContext);
            String uploadResultURL = cloudResultBuilder.buildResultUploadURL(mContext);
            // When the config is not valid, no request is made and the reason code comes from
            // buildUploadErrorModel.
            if(cloudResultBuilder.isConfigValid(mContext)) {
                JSONObject resultJson = cloudResultBuilder.buildResult(mContext);
                LoggerSDK.getInstance().debugLog(mContext, "resultuploadtask resultJson length " + resultJson.length());
                LoggerSDK.getInstance().debugLog(mContext, "resultuploadtask resultJson " + resultJson.toString());
                // An empty JSON object is never sent.
                if (resultJson.length() != 0) {
                    URL cloudUploadAPIURL = new URL(uploadResultURL);
                    HttpURLConnection conn = (HttpURLConnection) cloudUploadAPIURL.openConnection();
                    try {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("PUT");
                    conn.setRequestProperty("Content-Type",
                            "application/json; charset=UTF-8");
                    // The license key travels in a LICENSE_KEY header, not in the body.
                    conn.setRequestProperty("LICENSE_KEY", licenseKeyString);
                    conn.setReadTimeout(10000);

                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(resultJson.toString());
                    wr.close();

                    conn.connect();

                    statusCode = conn.getResponseCode();

                    BufferedReader br;
                    // Integer division picks the 2xx class, e.g. 204 / 100 = 2, so success bodies
                    // come from the input stream and others from the error stream; with no error
                    // stream an empty reader gives an empty message.
                    if ((conn.getResponseCode() / 100) == 2) {
                        br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    } else if (conn.getErrorStream() != null) {
                        br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    } else {
                        br = new BufferedReader(new StringReader(""));
                    }
                    StringBuilder sb = new StringBuilder();
                    String output;
                    // Lines are appended without separators.
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    br.close();

                    serverResponseMessage = sb.toString();
                    LoggerSDK.getInstance().debugLog(mContext, "resultuploadtask statusCode " + statusCode);
                    LoggerSDK.getInstance().debugLog(mContext, "resultuploadtask serverResponseMessage " + serverResponseMessage);
                    } finally {
                        // Runs even when writing or reading throws, and the exception then still
                        // reaches the outer catch.
                        conn.disconnect();
                    }
                } else {
                    // filtered result is empty
                    statusCode = 159;
                }

            }else {
                statusCode = cloudResultBuilder.buildUploadErrorModel(mContext).getReasonCode();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // server unreachable
            statusCode = 171;
            serverResponseMessage = ex.getMessage();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Only exactly 200 counts as success; another 2xx such as 201 goes to onUploadError with
        // reasonCode 201.
        if(statusCode == 200){
            ReportUploadModel reportUploadModel = new ReportUploadModel();
            reportUploadModel.setResultUploadSuccessful(true);
            reportUploadModel.setServerResponseCode(statusCode);
            resultUploadTaskListener.onUploadComplete(reportUploadModel);
        }else{
            ErrorModel errorModel = new ErrorModel();
            errorModel.setReasonCode(statusCode);
            resultUploadTaskListener.onUploadError(errorModel);
        }
    }
}
