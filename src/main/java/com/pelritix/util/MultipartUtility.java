package com.pelritix.util;

import android.content.Context;
import android.util.Log;

import com.pelritix.common.LoggerSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Posts files as multipart/form-data to the image-analysis service and reads back its JSON
 * answer. The connection opens in the constructor; each addFilePart streams one file; finish
 * closes the body and reads the reply.
 */
public class MultipartUtility {

    public static final String TAG = "MultipartUtility";
    private static final String LINE_FEED = "\r\n";

    public Context mContext;
    public final String boundary;
    public final String charset;
    public HttpURLConnection httpConn;
    public OutputStream outputStream;
    public PrintWriter writer;

    public MultipartUtility(Context context, String requestURL, String charset) throws IOException {
        this.mContext = context;
        this.charset = charset;
        this.boundary = "----PelriTix" + UUID.randomUUID().toString().replace("-", "");

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setConnectTimeout(60000);
        httpConn.setReadTimeout(120000);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("Accept", "application/json");
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Adds one file under the given form field name.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body and returns the service's JSON answer, or null when it answers with an error
     * status or with something that is not a JSON object.
     */
    public JSONObject finish() throws IOException {
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        try {
            int status = httpConn.getResponseCode();
            InputStream in = status / 100 == 2 ? httpConn.getInputStream() : httpConn.getErrorStream();
            StringBuilder response = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
            }
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finish", "status " + status);
            if (status / 100 != 2) {
                return null;
            }
            try {
                return new JSONObject(response.toString());
            } catch (JSONException e) {
                LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "finish", "response is not JSON");
                return null;
            }
        } finally {
            httpConn.disconnect();
        }
    }
}
