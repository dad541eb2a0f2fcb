/*
 * Collects SDK diagnostic lines and echoes them to logcat. When logging is enabled in preferences,
 * it also buffers each line as a JSON entry, caches it through LoggingUtil and flushes the batch
 * to a timestamped file. After each buffered write, log asks checkUploadLogs to send the oldest
 * file through an UploadLogsToBMP task, which posts it to the configured base URL and deletes it
 * on HTTP 200. The singleton holds the shared state: the in-memory batch, the current upload task,
 * and the isExecutionDone and stopUploadingLogs flags that journeyStarted and executionFinish
 * reset. createLogFile and writeFGLogs keep a separate plain-text debug file.
 */
package com.pelritix.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggerSDK {
    public static LoggerSDK sSDKLogging;
    public final String TAG = "AcmePelriTix";
    public String refID = "INTERNAL";
    public String transactionId = "FOH";
    /**
     * Set when getInstance creates the singleton, and cleared by the first enabled log call, which
     * then reloads cached entries into logJson.
     */
    public static boolean isNewInstance = false;
    public File directory = null;
    public File debugLogFile;
    public String clientName = "Customer-Debug";
    public String fileName = "Log.txt";
    public String fileDir = "DiagnosticsLogs";
    public File logFile;
    public int fileCount = 0;
    /**
     * When true, writeBmpLogs flushes on every call instead of waiting for 100 entries.
     */
    public boolean isExecutionDone = false;
    /**
     * The last started upload task. checkUploadLogs only starts another when this is null or no
     * longer RUNNING, so that path runs at most one upload at a time.
     */
    public AsyncTask<Void, Void, Void> UploadLogsToBMP = null;
    public File uploadLogFile = null;
    public AppUtils appUtils;
    /**
     * Set when the server answers 403. While it is true, log stops starting uploads until
     * journeyStarted or executionFinish clears it.
     */
    public boolean stopUploadingLogs = false;
    /**
     * Entries not yet written to a file. buildJSONLogs appends to it, parsedLogsToJsonObject
     * refills it from the cache, and writeBmpLogs replaces it with a new array after a flush.
     */
    public JSONArray logJson = new JSONArray();
    public final String PRODUCT_NAME = "USDK";
    public final String COMPONENT_NAME = "ANDROID";
    public final String HOST_ID = "BMSAPP";
    public final String INFO_LOG_LEVEl = "INFO";
    public final String streamName = "BMSDKLogStreamBTG_prod";
    public final String poolId = "YOUR_IDENTITY_POOL_ID";


    private LoggerSDK() {
    }

    public static LoggerSDK getInstance() {
        if (sSDKLogging == null) {
            sSDKLogging = new LoggerSDK();
            isNewInstance = true;
        }
        return sSDKLogging;
    }

    public void log(Context context, int logLevel, String tag, String message, String deviceinfo) {
        try {
            long timestamp = System.currentTimeMillis();
            // Converts milliseconds to whole seconds, e.g. 12345678 ms becomes 12345.
            timestamp /= 1000;
            if (context != null) {
                if (appUtils == null) {
                    appUtils = new AppUtils(context);
                }

                if (appUtils != null) {
                    String savedDeviceID = appUtils.getSavedDeviceId();
                    String sessionID = appUtils.getTransactionID();
                    String model = Build.MANUFACTURER + ": " + Build.MODEL + ": " + LibConstants.DEVICE_MARKET_NAME + ": " + Build.VERSION.RELEASE + ": " + tag + ": " + message + ": " + deviceinfo;
                    String logMessage = savedDeviceID + ":" + sessionID + ":" + timestamp + ":" + COMPONENT_NAME + ":"
                            + PRODUCT_NAME + ":" + "3.11.0.0" + ":" + model + "\n";

                    Log.i(TAG, logMessage);

                    if (LibConstants.EXECUTION_MODE == 0) {
                        if (appUtils.getPrefInt("ad_type", 0) == 2 || appUtils.getPrefInt("internal_logging", 0) == 1) {
                            // Runs once per new singleton: entries cached earlier are put back
                            // into logJson before the new one is added, unless the cache reports
                            // "empty".
                            if (isNewInstance) {
                                isNewInstance = false;
                                Log.d("BMP", "New instance is there check cache");
                                LoggingUtil loggingUtil = LoggingUtil.INSTANCE;
                                String cachedLogs = loggingUtil.readCachedLogs(context);
                                if (!cachedLogs.equalsIgnoreCase("empty")) {
                                    parsedLogsToJsonObject(cachedLogs);
                                }
                            }
                            // The line is always buffered here; only the upload below is held back
                            // after a 403.
                            writeBmpLogs(context, logMessage);
                            if (!stopUploadingLogs) {
                                checkUploadLogs(appUtils.getLogFileDir());
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Picks the oldest file in the log directory and starts an upload for it when no upload task
     * is running and the network is connected. Otherwise the file waits for a later call. A null,
     * missing or empty directory is ignored.
     */
    public final void checkUploadLogs(File logfileDir) {
        Log.d("BMP", "inside checkUploadLogs");
        if (logfileDir != null) {
            if (logfileDir.exists() && logfileDir.listFiles().length > 0) {
                File[] files = logfileDir.listFiles();
                // Sorts ascending by last-modified time, so files[0] is the oldest; files modified
                // at 300 and 100 sort as [100, 300].
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                    }
                });
                uploadLogFile = files[0];
                if (UploadLogsToBMP == null) {
                    Log.d("BMP", "checkUploadLogs async obj null");
                    Log.d("BMP", "checkUploadLogs file is present " + files.length + " " + uploadLogFile);
                    if (appUtils.isNetworkConnected()) {
                        UploadLogsToBMP = new UploadLogsToBMP(uploadLogFile);
                        UploadLogsToBMP.execute();
                    }
                } else if (!UploadLogsToBMP.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    Log.d("BMP", "checkUploadLogs file is present " + files.length + " " + uploadLogFile);
                    if (appUtils.isNetworkConnected()) {
                        UploadLogsToBMP = new UploadLogsToBMP(uploadLogFile);
                        UploadLogsToBMP.execute();
                    }
                } else {
                    Log.d("BMP", "checkUploadLogs async is running");
                }
            }
        }
    }


    public void infoLogOnCloud(Context context, int logLevel, String tag, String message, String deviceinfo) {
    }


    public void debugLog(Context context, String message) {
        Log.d(TAG, message);
    }

    public void dbLogs(String message) {
        Log.d("dbLogs", message);
    }

    public void debugIssue(String message) {
        Log.e(TAG, message);
    }

    /**
     * Appends a timestamped line with the device id and build details to debugLogFile, after first
     * echoing it to logcat. The file is opened, extended at its current length and closed on each
     * call. Any failure, including debugLogFile not yet set by createLogFile, is ignored after the
     * logcat line.
     */
    public void writeFGLogs(Context context, String message) {
        long logLength = 0;
        RandomAccessFile randomAccessFile = null;

        try {
            if (appUtils == null) {
                appUtils = new AppUtils(context);
            }
            String deviceInfo = null;
            deviceInfo = appUtils != null ? appUtils.getSavedDeviceId() : "NA";

            deviceInfo = "\n" + getCurrentDateTime() + " : " + deviceInfo + " : " + Build.MANUFACTURER + " : " + Build.MODEL + " : " + Build.VERSION.RELEASE + " : " + message;
            Log.d(TAG, deviceInfo);

            randomAccessFile = new RandomAccessFile(debugLogFile, "rw");
            logLength = debugLogFile.length();
            randomAccessFile.seek(logLength);
            randomAccessFile.writeBytes(deviceInfo);
        } catch (Exception ex) {

        } finally {
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Makes fileDir under the folder returned by createFolderMediaDir, then the fileName file
     * inside it, and appends a creation header; nothing happens when that folder is null.
     * writeFGLogs appends to the resulting debugLogFile, so this must run first. mkdir creates
     * only the last directory level, and IOExceptions are printed.
     */
    public void createLogFile(Context context) {
        String deviceInfo = null;
        String deviceBrand = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        String androidVer = Build.VERSION.RELEASE;


        try {
            deviceInfo = "==== Log file created ==== for " + deviceBrand + " : " + deviceModel + " : " + androidVer;

            String sDir = createFolderMediaDir(context);

            if (sDir != null) {
                File directory = new File(sDir + "/" + fileDir);
                if (!directory.exists()) {
                    directory.mkdir();
                }

                debugLogFile = new File(directory, fileName);

                if (!debugLogFile.exists()) {
                    debugLogFile.createNewFile();
                }

                long len = debugLogFile.length();
                RandomAccessFile raFile = new RandomAccessFile(debugLogFile, "rw");
                raFile.seek(len);
                raFile.writeBytes(getCurrentDateTime() + " : " + deviceInfo);
                raFile.close();
            }
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    public String createFolderMediaDir(Context context) {
        return null;
    }

    public String getTimeStamp() {
        // ISO-style UTC time with a literal Z suffix; it becomes each JSON entry's timestamp
        // field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public String getCurrentDateTime() {
        // Uses the device's default time zone and a 12-hour clock with an AM/PM marker; only the
        // plain-text debug file uses it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * Maps Android log priorities to names: 3 gives DEBUG, 5 WARNING and 6 ERROR, while any other
     * value, such as 4, gives INFO.
     */
    public final String getLogLevel(int nLogLevel) {
        String logLevel = "INFO";
        switch (nLogLevel) {
            case 3:
                logLevel = "DEBUG";
                break;
            case 6:
                logLevel = "ERROR";
                break;
            case 5:
                logLevel = "WARNING";
                break;
            default:
                break;
        }

        return logLevel;
    }


    /**
     * Adds one entry to the batch. When the batch holds exactly 100 entries, or execution is
     * marked done, the whole array is written to a new file named by getFileName and a fresh batch
     * starts. While isExecutionDone stays true, every call therefore produces its own one-entry
     * file. Exceptions are swallowed.
     */
    public void writeBmpLogs(final Context context, final String logString) {
        JSONArray logsJsonArray;

        try {
            if (appUtils == null) {
                appUtils = new AppUtils(context);
            }

            logsJsonArray = buildJSONLogs(context, logString);
            Log.d("BMP", "writeBmpLogs jsonlen, isExecutionDone " + logsJsonArray.length() + " " + isExecutionDone);
            // Flush to a file every 100 entries or when the execution has finished
            if (logsJsonArray.length() == 100 || isExecutionDone) {
                fileCount++;
                LoggingUtil loggingUtil = LoggingUtil.INSTANCE;
                // The cache is cleared because its entries are now in the batch being saved. Left
                // in place, they would be reloaded by log after a restart and written a second
                // time.
                loggingUtil.deleteCacheLogs(context);
                Log.d("BMP", "writeBmpLogs in file");
                logFile = appUtils.createLogFile(getFileName() + ".txt");
                loggingUtil.writeFileInBackground(logFile, logsJsonArray.toString());
                logJson = new JSONArray();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Wraps the line with a UTC timestamp and caches the entry through LoggingUtil so it survives
     * a restart. It then appends the entry to the shared logJson and returns that same array.
     */
    public final JSONArray buildJSONLogs(final Context context, String logString) throws JSONException {
        JSONObject jsonObj;

        jsonObj = new JSONObject();
        jsonObj.put("timestamp", getTimeStamp());
        jsonObj.put("message", logString);
        LoggingUtil loggingUtil = LoggingUtil.INSTANCE;
        loggingUtil.cachedLogs(context, jsonObj.toString());
        logJson.put(jsonObj);

        return logJson;
    }

    /**
     * Local time to the second as 14 digits, so two flushes within one second produce the same
     * name.
     */
    public final String getFileName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * Marks execution as finished, so the next writeBmpLogs flushes whatever is buffered, and
     * allows uploads again.
     */
    public void executionFinish() {
        stopUploadingLogs = false;
        isExecutionDone = true;
    }

    /**
     * Begins a new run: batching returns to 100-entry flushes and uploads are allowed again.
     */
    public void journeyStarted() {
        stopUploadingLogs = false;
        isExecutionDone = false;
    }

    /**
     * Uploads one log file in the background. It resolves the endpoint and key from preferences,
     * posts the file's first line as JSON to base URL + /api/logs, and acts on the status code.
     */
    public class UploadLogsToBMP extends AsyncTask<Void, Void, Void> {
        public String logsJsonBmp = null;
        public File logfileBMP;

        public UploadLogsToBMP(File logfile) {
            logfileBMP = logfile;
        }

        @Override
        public Void doInBackground(Void... voids) {
            String logsUrl = "NA";
            String license_key = "NA";

            // ad_type 2 takes priority and uses decrypted values; otherwise internal logging uses
            // the stored key and base_url unchanged. If either value is still NA, nothing is sent
            // and the file stays for a later attempt.
            if (appUtils.getPrefInt("ad_type", 0) == 2) {
                String licenceKey = appUtils.getPrefString("LICENSE_KEY", "NA");
                if (!licenceKey.equals("NA")) {
                    license_key = appUtils.decrypt(licenceKey);
                    logsUrl = getBaseURL();
                }
            } else if (appUtils.getPrefInt("internal_logging", 0) == 1) {
                license_key = appUtils.getPrefString("INTERNAL_LICENSE_KEY", "NA");
                logsUrl = appUtils.getPrefString("base_url", "NA");
            }

            Log.d("BMP", "inside doInBackground logsUrl " + logsUrl);
            if (!logsUrl.equals("NA") && !license_key.equals("NA")) {
                try {
                    if (logfileBMP != null) {
                        FileReader fr = new FileReader(logfileBMP);
                        BufferedReader br = new BufferedReader(fr);
                        // Only the first line is read, so the file must hold the whole JSON array
                        // on one line.
                        logsJsonBmp = br.readLine();
                        fr.close();
                        br.close();
                    }

                    if (logsJsonBmp != null) {
                        Log.d("BMP", "uploading");
                        URL url = new URL(logsUrl + "/api/logs");

                        HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                        httpCon.setDoOutput(true);
                        httpCon.setRequestMethod("POST");
                        httpCon.setRequestProperty("Content-Type", "application/json");
                        httpCon.setRequestProperty("LICENSE_KEY", license_key);
                        httpCon.setReadTimeout(5000);

                        OutputStreamWriter writer = new OutputStreamWriter(httpCon.getOutputStream());
                        Log.d("BMP", "upload json " + logsJsonBmp);
                        writer.write(logsJsonBmp);
                        writer.close();
                        httpCon.connect();
                        int status = httpCon.getResponseCode();
                        Log.d("BMP", "status code " + status);

                        BufferedReader br = null;
                        // Integer division picks the body stream. Any 2xx code, e.g. 204 / 100 =
                        // 2, reads the input stream, while 403 / 100 = 4 reads the error stream,
                        // or an empty reader when there is none.
                        if (httpCon.getResponseCode() / 100 == 2) {
                            br = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                        } else if (httpCon.getErrorStream() != null) {
                            br = new BufferedReader(new InputStreamReader(httpCon.getErrorStream()));
                        } else {
                            br = new BufferedReader(new StringReader(""));
                        }

                        String inputLine;
                        StringBuilder logResponse = new StringBuilder();
                        while ((inputLine = br.readLine()) != null) {
                            logResponse.append(inputLine);
                        }

                        br.close();
                        Log.d("BMP", "logResponsedata " + logResponse.toString());

                        // Only 200 counts as delivered. The file is deleted, logsCount grows by
                        // the number of entries sent (40 stored plus 100 uploaded gives 140), and
                        // the directory is checked again for the next oldest file.
                        if (status == HttpURLConnection.HTTP_OK) {
                            logfileBMP.delete();

                            JSONArray uploadJson = new JSONArray(logsJsonBmp);
                            int logCount = appUtils.getPrefInt("logsCount", 0);
                            logCount = logCount + uploadJson.length();
                            appUtils.savePrefInt("logsCount", logCount);

                            // UploadLogsToBMP here resolves to the outer field, not the class, so
                            // this cancels the current task object.
                            UploadLogsToBMP.cancel(true);
                            checkUploadLogs(appUtils.getLogFileDir());
                        }

                        // A 403 keeps the file but stops log from starting further uploads.
                        if (status == 403) {
                            stopUploadingLogs = true;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // On a read timeout the file is kept and the directory is checked again; the
                    // general catch below cancels without retrying.
                    Log.d("BMP", "timeout excep ");
                    UploadLogsToBMP.cancel(true);
                    checkUploadLogs(appUtils.getLogFileDir());
                } catch (Exception ex) {
                    UploadLogsToBMP.cancel(true);
                    ex.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Rebuilds logJson from cached text holding one JSON object per line. A malformed line stops
     * parsing, and the objects already added are kept.
     */
    public final void parsedLogsToJsonObject(String logs) {
        String[] logsJsonLine = logs.split("\n");

        try {
            for (int i = 0; i < logsJsonLine.length; i++) {
                JSONObject jsonObj = new JSONObject(logsJsonLine[i]);
                Log.d("BMP", "inside parsedLogsToJsonObject " + jsonObj.toString());
                logJson.put(jsonObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decrypted base_url preference, or NA when it is unset.
     */
    public final String getBaseURL() {
        String baseUrl = appUtils.getPrefString("base_url", "NA");
        if (baseUrl != "NA") {
            baseUrl = appUtils.decrypt(baseUrl);
        } else {
            baseUrl = "NA";
        }
        return baseUrl;
    }

    public class SubmitRecordTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            return null;
        }
    }
}
