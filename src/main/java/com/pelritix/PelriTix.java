/*
 * Acts as the single entry point that registers the device with a cloud service, prepares the
 * stored test configuration, starts diagnostic runs and passes their results, registration
 * outcomes and report-upload outcomes to caller-supplied listeners. Registration either finishes
 * locally or starts a RegistrationTask, whose callback OnCompleteRegistration stores the task
 * result in mObject and hands it to parseServerResponse. Each startTest overload writes a
 * configuration JSON into the "test_suite" preference and calls iniTest. iniTest checks the stored
 * token, then launches the run through USDKController or first refreshes the token with isExpired
 * set so that parseServerResponse restarts the run. The methods share mContext, mTestSuite,
 * mObject, isExpired, cloudController and the listeners, so mContext must be set by register,
 * reInitDiagnosticSDK or iniTest before the methods that use it.
 */
package com.pelritix;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.pelritix.common.ConfigValues;
import com.pelritix.common.DeviceInfo;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RegistrationListener;
import com.pelritix.common.ReportUploadListener;
import com.pelritix.common.ResultListener;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.ErrorModel;
import com.pelritix.communicator.RegistrationResult;
import com.pelritix.communicator.Result;
import com.pelritix.communicator.ResultCommunicator;
import com.pelritix.communicator.TestSuite;
import com.pelritix.communicator.USDKController;
import com.pelritix.database.SDKDatabaseHelper;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.pelritix.util.RegistrationTask;
import com.pelritix.util.StringUtils;
import com.pelritix.util.cloudcommunication.CloudController;
import com.pelritix.util.cloudcommunication.ReportUploadModel;
import com.pelritix.util.cloudcommunication.ResultUploadTaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The  PelriTix - This class provides methods for actions like register, startTest, getDefaultConfiguration and many other services.
 */

public class PelriTix implements ResultCommunicator.ResultCommunicatorListner, LifecycleObserver, RegistrationTask.RegistrationTaskListener, ResultUploadTaskListener {

    /**
     * Shared instance created lazily by getInstance; getCurrentInstance returns it without
     * creating it, so it can be null before the first getInstance call.
     */
    public static PelriTix sDiagnosticSdk;
    /**
     * Receives test results and test-start errors; iniTest and parseServerResponse call onError on
     * it directly, so it must be set before any startTest call.
     */
    public ResultListener mListener;
    /**
     * Context used by most methods; register, reInitDiagnosticSDK and iniTest set it, and
     * uploadResultsToBMP sets it only when it is still null.
     */
    public Context mContext;
    /**
     * Suite from the latest iniTest call; parseServerResponse starts it again after a token
     * refresh finishes with code 200.
     */
    public TestSuite mTestSuite;
    /**
     * Holds the Object[] passed to OnCompleteRegistration: element 0 is the Integer response code,
     * element 1 is the payload (a configuration string on 200, possibly an Exception otherwise).
     */
    public Object mObject = null;
    public static final String TAG = "PelriTix";
    /**
     * Set by iniTest when it starts a token refresh; parseServerResponse reads it and clears it to
     * decide whether a response goes to mListener (test start) or mRegistrationListener
     * (registration).
     */
    public boolean isExpired = false;
    public RegistrationListener mRegistrationListener;
    public ReportUploadListener mReportUploadListener;
    /**
     * Non-null while an upload is running; both upload callbacks set it back to null.
     */
    public CloudController cloudController;


    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private PelriTix() {
    }

    /**
     * return the instance of PelriTix
     *
     * @return instance of PelriTix
     */
    public static PelriTix getInstance() {
        // The object is created on the first call, and every later call returns that same object.
        if (sDiagnosticSdk == null) {
            sDiagnosticSdk = new PelriTix();
        }
        return sDiagnosticSdk;
    }

    public static PelriTix getCurrentInstance() {
        return sDiagnosticSdk;
    }

    /**
     * Reinitialize the Context and Listener.
     *
     * @param context {@link android.content.Context} based on the current state of the application/object
     */
    public void reInitDiagnosticSDK(Context context) {
        // Replaces the stored context and re-attaches this object as the ResultCommunicator
        // listener, so test callbacks reach the current listeners again.
        mContext = context;
        ResultCommunicator.getInstance().setListener(this);
    }


    /**
     * Registers the specified ResultListener to result communicator
     *
     * @param listener {@link ResultListener} to receive callbacks
     */
    public void setTestResultListener(ResultListener listener) {
        this.mListener = listener;

    }

    /**
     * Register the specified RegistrationListener to the result communicator
     *
     * @param listener {@link RegistrationListener} to receive callbacks
     */
    public void setRegistrationListener(
            RegistrationListener listener) {
        this.mRegistrationListener = listener;

    }

    /**
     * Register the specified ReportUploadListener to the result communicator
     *
     * @param listener {@link ReportUploadListener} to receive callbacks
     */
    public void setReportUploadListener(
            ReportUploadListener listener) {
        this.mReportUploadListener = listener;
    }

    /**
     * This function checks the license key and Transaction-ID readContent from partner exists or not, then it will fetch the configuration
     * file and fetch all the information
     *
     * @param context   {@link android.content.Context} based on the current state of the application/object
     * @param license   license key given to partner
     * @param refId     Transaction-ID readContent from partner
     * @param imei      imei of device
     */
    @Deprecated
    public void register(Context context, String license, String refId, String imei) {
        // Used by the new register method for internal keys, after it has stored the base URL,
        // device id and transaction id.
        try {

            AppUtils sdkUtils = new AppUtils(context);
            // A random UUID is the device id unless the supplied imei passes isValidImei.
            String androidId = UUID.randomUUID().toString();
            if (sdkUtils.isValidImei(imei)) {
                androidId = imei;
            }
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "register", "old api");
            // A blank license completes with status false and response code 103, with no
            // preference written.
            if (StringUtils.isBlank(license)) {

                RegistrationResult result = new RegistrationResult();
                result.setStatus(false);
                result.setResponse_Code(103);

                if (mRegistrationListener != null)
                    mRegistrationListener.onComplete(result);


            } else {
                this.mContext = context;
                sdkUtils = new AppUtils(this.mContext);
                // The device id is written only when none is stored ("NA" is the absent default),
                // so the first stored id is kept on later calls.
                if (sdkUtils.getPrefString("device_id", "NA").equalsIgnoreCase("NA")) {
                    sdkUtils.savePrefString("device_id", androidId);
                    LibConstants.LOGS_DEVICE_ID = androidId;
                }
                // Routes test callbacks from ResultCommunicator to this object.
                ResultCommunicator.getInstance().setListener(this);

                // Resets the stored suite to "NA"; getConfig writes it again on success, and each
                // startTest overload writes it before iniTest reads it.
                sdkUtils.savePrefString("test_suite", "NA");

                SDKPermissionHandler sdkPermissionHandler = new SDKPermissionHandler();

                String[] permission = new String[1];
                permission[0] = Manifest.permission.READ_PHONE_STATE;

                // READ_PHONE_STATE must be granted; otherwise registration completes with status
                // false and response code 107 and getConfig is not called.
                if (sdkPermissionHandler.isPermissionGranted(this.mContext,
                        permission)) {
                    try {
                        // Any exception from getConfig is caught here and reported to
                        // mRegistrationListener.onError with reason code 189, not thrown.
                        getConfig(license, refId);
                    } catch (Exception e) {

                        LoggerSDK.getInstance().log(context, Log.ERROR, TAG, "register", "Error " + e.getMessage());

                        ErrorModel errorModel = new ErrorModel();
                        errorModel.setException(e);
                        errorModel
                                .setReasonCode(189);
                        if (mRegistrationListener != null)
                            mRegistrationListener.onError(errorModel);

                    }

                } else {

                    RegistrationResult result = new RegistrationResult();

                    result.setStatus(false);
                    result.setResponse_Code(107);

                    if (mRegistrationListener != null)
                        mRegistrationListener.onComplete(result);

                }

            }
        } catch (Exception e) {
            // Exceptions from outside getConfig are logged and rethrown unchanged; only unchecked
            // exceptions can reach this point, which is why the method declares no throws clause.
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "register ", "exception " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * This method registers the device on the cloud using the license key and the base URL of the cloud
     *
     * @param mContext   Context based on the current state of the application/object
     * @param licenseKey LicenseKey provided by the cloud service
     * @param assetId    refrence-id if available otherwise pass ""
     * @param baseURL    BaseURL of the cloud service
     */
    public void register(Context mContext, String licenseKey, String assetId, String imeiorserial, String baseURL) {

        // Checks are nested, and the first check that fails ends the call with one
        // mRegistrationListener callback; when registration needs the server, the result arrives
        // later through OnCompleteRegistration.
        AppUtils sdkUtils = new AppUtils(mContext);
        this.mContext = mContext;

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "new api");
        // Set before any check, so test callbacks are routed here whichever branch is taken.
        ResultCommunicator.getInstance().setListener(this);
        ErrorModel errorModel = new ErrorModel();

        // The stored suite is reset on every call, including calls that fail validation.
        sdkUtils.savePrefString("test_suite", "NA");

        SDKPermissionHandler sdkPermissionHandler = new SDKPermissionHandler();

        String[] permission = new String[1];
        permission[0] = Manifest.permission.READ_PHONE_STATE;


        // A blank key goes to the last else and ends with reason code 165.
        if (!StringUtils.isBlank(licenseKey)) {

            // Keys that isInternalkey accepts skip the token logic and take the else branch, which
            // checks the URL and ids and then calls the deprecated register.
            if (!sdkUtils.isInternalkey(licenseKey)) {

//              for already registered
                String assetIdlocal = sdkUtils.getPrefString("blancco_asset_id", "NA");
                String tokenExpire = sdkUtils.getPrefString("tokenexpire", "NA");


                String localLicenseKey = sdkUtils.getPrefString("LICENSE_KEY", "NA");
                String decryptLicenseKey = "NA";
                // The stored key is decrypted only when present; otherwise decryptLicenseKey stays
                // "NA", so any non-blank caller key differs from it and forces a full
                // registration.
                if (!localLicenseKey.equals("NA")) {
                    decryptLicenseKey = sdkUtils.decrypt(localLicenseKey);
                }

                if (sdkPermissionHandler.isPermissionGranted(this.mContext,
                        permission)) {
                    // A full registration runs when no asset id is stored or the caller's key
                    // differs from the stored one; with a stored asset id and the same key, only
                    // the token expiry is checked.
                    if (assetIdlocal.equals("NA") || !licenseKey.equals(decryptLicenseKey )) {

                        // A full registration needs a network connection; without one, reason code
                        // 101 is reported.
                        if (sdkUtils.isNetworkConnected()) {

                            if (!StringUtils.isBlank(licenseKey)) {

                                // The device id is stored before the asset id and URL checks, so
                                // it stays saved even when a later check fails.
                                if (!StringUtils.isBlank(imeiorserial)) {
                                    sdkUtils.savePrefString("device_id", imeiorserial);
                                    LibConstants.LOGS_DEVICE_ID = imeiorserial;

                                    if (!StringUtils.isBlank(assetId)) {

                                        if (!StringUtils.isBlank(baseURL)) {

                                            if (baseURL.startsWith("https://")) {

                                                if (baseURL.endsWith("diagnostics-cloud.example")) {

                                                    try {

                                                        // Called before the task starts; an exception from
                                                        // this call or from starting the task is reported
                                                        // with reason code 189.
                                                        sdkUtils.getUserPowerSettings();

                                                        // Runs the "register_asset" request asynchronously;
                                                        // its Object[] result reaches parseServerResponse,
                                                        // which reports to mRegistrationListener while
                                                        // isExpired is false.
                                                        new RegistrationTask(PelriTix.this.mContext, licenseKey, assetId, imeiorserial, this, baseURL, "register_asset").execute();
                                                    } catch (Exception e) {

                                                        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "register", "Error " + e.getMessage());

                                                        errorModel
                                                                .setReasonCode(189);
                                                        errorModel.setException(e);
                                                        if (mRegistrationListener != null)
                                                            mRegistrationListener.onError(errorModel);

                                                    }

                                                } else {
                                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "NEW_API ERROR_BASE_URL_NOT_VALID");
                                                    errorModel.setReasonCode(180);

                                                    if (mRegistrationListener != null)
                                                        mRegistrationListener.onError(errorModel);
                                                }


                                            } else {
                                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "NEW_API ERROR_BASE_URL_NOT_VALID");
                                                errorModel.setReasonCode(180);
                                                if (mRegistrationListener != null)
                                                    mRegistrationListener.onError(errorModel);
                                            }

                                        } else {
                                            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "NEW_API ERROR_BASE_URL_NOT_FOUND");
                                            errorModel.setReasonCode(162);
                                            if (mRegistrationListener != null)
                                                mRegistrationListener.onError(errorModel);
                                        }
                                    } else {
                                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "NEW_API ERROR_REFERENCE_ID_NOT_FIND");
                                        errorModel.setReasonCode(192);
                                        if (mRegistrationListener != null)
                                            mRegistrationListener.onError(errorModel);
                                    }

                                } else {
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "NEW_API ERROR_DEVICEID_NOT_FOUND");
                                    errorModel.setReasonCode(181);
                                    if (mRegistrationListener != null)
                                        mRegistrationListener.onError(errorModel);
                                }


                            } else {
                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "NEW_API ERROR_LICENSE_KEY_NOT_FOUND");
                                errorModel.setReasonCode(165);
                                if (mRegistrationListener != null)
                                    mRegistrationListener.onError(errorModel);
                            }


                        } else {
                            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "NEW_API ERROR_NO_INTERNET");
                            errorModel.setReasonCode(101);
                            if (mRegistrationListener != null)
                                mRegistrationListener.onError(errorModel);
                        }

                    } else {
                        // check maxAge

                        String token = sdkUtils.decrypt(tokenExpire);


                        // A stored expiry that decrypts to "NA" takes the else branch and requests
                        // consume_feature.
                        if (!token.equals("NA")) {

                            // A decrypted value that is not a number throws NumberFormatException,
                            // which this method does not catch.
                            long maxAge = Long.parseLong(token);

                            // Only a positive max age is accepted; zero or a negative value is
                            // reported with reason code 191.
                            if (maxAge != 0 && maxAge > 0) {
                                // An expired token starts a "consume_feature" task with empty key,
                                // asset and device values and the caller's baseURL; its result is
                                // handled by parseServerResponse.
                                boolean tokenExpair = sdkUtils.isTokenExpired();
                                if (tokenExpair) {
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "isTokenExpired calling consume feature");

//                                  call consume feature
                                    new RegistrationTask(mContext, "", "", "", this, baseURL, "consume_feature").execute();
                                } else {

                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "token is valid registration successful");

                                    // A valid token finishes registration locally with status true
                                    // and code 200, without a network call.
                                    RegistrationResult result = new RegistrationResult();

                                    result.setStatus(true);
                                    result.setResponse_Code(200);

                                    // The caller's assetId becomes the transaction id only on this
                                    // local success path.
                                    sdkUtils.savePrefString("transaction_id", assetId);
                                    LibConstants.LOGS_TRANSACTION_ID = assetId;
                                    if (mRegistrationListener != null)
                                        mRegistrationListener.onComplete(result);
                                }
                            } else {
                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "NEW_API ERROR_MAX_AGE_NOT_FOUND");
                                errorModel.setReasonCode(191);
                                if (mRegistrationListener != null)
                                    mRegistrationListener.onError(errorModel);
                            }
                        } else {
                            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "NEW_API assetId is present but max in not present call consumeFeature Api");


                            // An asset id is stored but no expiry is, so the token is requested
                            // again through consume_feature.
                            new RegistrationTask(mContext, "", "", "", this, baseURL, "consume_feature").execute();

                        }

                    }
                } else {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register ", "permission not granted");
                    // Without READ_PHONE_STATE, registration completes with status false and
                    // response code 107 rather than an error callback.
                    RegistrationResult result = new RegistrationResult();

                    result.setStatus(false);
                    result.setResponse_Code(107);

                    if (mRegistrationListener != null)
                        mRegistrationListener.onComplete(result);


                }
            } else {

                // Internal adopter: check the base url, device id and reference id, then use the old registration
                if (!StringUtils.isBlank(baseURL)) {

                    // The internal path checks base URL presence (162), scheme and suffix (180),
                    // device id (181) and asset id (192), in that order.
                    if (baseURL.startsWith("https://")) {

                        if (baseURL.endsWith("diagnostics-cloud.example")) {


                            if (!StringUtils.isBlank(imeiorserial)) {

                                if (!StringUtils.isBlank(assetId)) {
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "Internal adopter with logs " + baseURL);
                                    // These values are stored before the deprecated register runs;
                                    // that method then checks the key and permission and calls
                                    // getConfig.
                                    sdkUtils.savePrefString("base_url", baseURL);
                                    sdkUtils.savePrefString("device_id", imeiorserial);
                                    sdkUtils.savePrefString("transaction_id", assetId);
                                    LibConstants.LOGS_TRANSACTION_ID = assetId;
                                    LibConstants.LOGS_DEVICE_ID = imeiorserial;
                                    register(mContext, licenseKey, assetId, imeiorserial);

                                } else {
                                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "old register ERROR_REFERENCE_ID_NOT_FIND");
                                    errorModel.setReasonCode(192);

                                    if (mRegistrationListener != null)
                                        mRegistrationListener.onError(errorModel);
                                }

                            } else {
                                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "old register NEW_API ERROR_DEVICEID_NOT_FOUND");
                                errorModel.setReasonCode(181);

                                if (mRegistrationListener != null)
                                    mRegistrationListener.onError(errorModel);
                            }

                        } else {
                            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "old register ERROR_BASE_URL_NOT_VALID");
                            errorModel.setReasonCode(180);

                            if (mRegistrationListener != null)
                                mRegistrationListener.onError(errorModel);
                        }


                    } else {
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "old register ERROR_BASE_URL_NOT_VALID");
                        errorModel.setReasonCode(180);

                        if (mRegistrationListener != null)
                            mRegistrationListener.onError(errorModel);
                    }

                } else {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "old register ERROR_BASE_URL_NOT_FOUND");
                    errorModel.setReasonCode(162);

                    if (mRegistrationListener != null)
                        mRegistrationListener.onError(errorModel);
                }
            }
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "register", "old register ERROR_LICENSE_KEY_NOT_FOUND");
            errorModel.setReasonCode(165);

            if (mRegistrationListener != null)
                mRegistrationListener.onError(errorModel);
        }
    }

    /**
     * Completes the old-API registration from the local configuration file,
     * or reports that registration is required.
     *
     * @param license license key given to partner
     * @param refId   Transaction-ID from partner
     */

    public final void getConfig(final String license, final String refId) {

        // The outcome depends only on sdkUtils.isValidKey: when it returns false, registration
        // completes with code 200; when it returns true, reason code 189 is reported.
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "getConfig ", "");

        AppUtils sdkUtils = new AppUtils(mContext);

        if (!sdkUtils.isValidKey(license, refId)) {

            RegistrationResult result = new RegistrationResult();

            // Device info is fetched before the configuration is reloaded and success is reported.
            DeviceInfo.getInstance().fetchDeviceInfo(mContext);


            // The reloaded configuration replaces the "NA" that register stored, so iniTest can
            // run afterwards.
            sdkUtils.savePrefString("test_suite", sdkUtils.reloadConfigFile());


            result.setResponse_Code(200);
            result.setStatus(true);

            // With no registration listener set, the outcome is only logged.
            if (mRegistrationListener != null)
                mRegistrationListener.onComplete(result);
            else
                LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "getConfig ",
                        " mRegistrationListener is null");
        } else {
            LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "getConfig ", " old register api and registration required");
            ErrorModel errorModel = new ErrorModel();
            errorModel
                    .setReasonCode(189);

            if (mRegistrationListener != null)
                mRegistrationListener.onError(errorModel);
            else
                LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "getConfig ",
                        " mRegistrationListener is null");

        }
    }

    /**
     * parse the response received from server.
     *
     */
    public final void parseServerResponse() {

        // Requires mObject to be an Object[] of at least two elements with an Integer first; any
        // other value throws before a callback is made.
        int responseCode = (Integer) ((Object[]) mObject)[0];
        Object error = ((Object[]) mObject)[1];

        if (responseCode == 200) {
            RegistrationResult result = new RegistrationResult();
            AppUtils sdkUtils = new AppUtils(mContext);

            DeviceInfo.getInstance().fetchDeviceInfo(mContext);

            // On success the payload must be a String; it becomes the stored test suite.
            sdkUtils.savePrefString("test_suite", (String) error);

            result.setStatus(true);
            result.setResponse_Code(responseCode);
            // The device id is replaced by sdkUtils.getId() on every successful response.
            sdkUtils.savePrefString("device_id", sdkUtils.getId());
            LibConstants.LOGS_DEVICE_ID = sdkUtils.getId();

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "parseServerResponse ", "isExpired" + isExpired);

            // A success that belongs to a token refresh restarts the interrupted run through the
            // two-argument startTest, using mContext and mTestSuite, instead of notifying the
            // registration listener.
            if (isExpired) {
                isExpired = false;
                try {
                    startTest(mContext, mTestSuite);
                } catch (Exception e) {
                    // A failure during the restart goes through onError, which forwards to
                    // mListener only when it is set.
                    ErrorModel errorModel = new ErrorModel();
                    errorModel.setException(e);
                    onError(errorModel);
                }
            } else {
                if (mRegistrationListener != null)
                    mRegistrationListener.onComplete(result);
            }

        } else {
            // On failure the server response code becomes the reason code, and the payload is
            // attached only when it is an Exception; the isExpired flag chooses the test listener
            // or the registration listener.
            if (isExpired) {
                isExpired = false;
                ErrorModel errorModel = new ErrorModel();
                errorModel.setReasonCode(responseCode);
                if (error instanceof Exception) {
                    errorModel.setException((Exception) error);
                }

                mListener.onError(errorModel);

            } else {
                ErrorModel errorModel = new ErrorModel();
                errorModel.setReasonCode(responseCode);
                if (error instanceof Exception) {
                    errorModel.setException((Exception) error);
                }
                if (mRegistrationListener != null)
                    mRegistrationListener.onError(errorModel);
            }


        }


    }

    /**
     * This function starts the test.
     *
     * @param context of an application/object
     * @param testSuite required to execute the test for device
     */
    public void startTest(Context context, TestSuite testSuite) throws Exception {

        // Default configuration path: store the configuration file, check logs support, start the
        // journey, reset "logsCount" to 0, then iniTest; iniTest relies on "test_suite" being
        // written first.
        LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "startTest", "Check for jenkins upgrade build creation");
        AppUtils sdkUtils = new AppUtils(context);

        sdkUtils.savePrefString("test_suite", sdkUtils.readConfigFile());

        sdkUtils.checkLogsSupportForInternalAdopter();

        LoggerSDK.getInstance().journeyStarted();

        LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "startTest ", "default configuration");
        sdkUtils.savePrefInt("logsCount", 0);

        iniTest(context, testSuite);

    }

    /**
     * This function starts the test with configuration map.
     *
     * @param context of an application/object
     * @param testSuite required to execute the test for device
     * @param updateConfiguration configuration map for configuration of starting the test
     */
    public void startTest(Context context, TestSuite testSuite, Map<String, Object> updateConfiguration) throws Exception {

        LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "startTest", "Check for jenkins upgrade build creation");
        AppUtils sdkUtils = new AppUtils(context);

        // A null default configuration throws before any preference is written.
        String testJson = sdkUtils.readConfigFile();

        if (testJson == null) {

            LoggerSDK.getInstance().log(context, Log.ERROR, TAG, "startTest ", "Default Json is null");
            Exception e = new Exception("Default Json is null");

            throw e;

        }

        sdkUtils.savePrefString("test_suite", testJson);

        // Entries are applied one by one after the default configuration is stored; an empty map
        // leaves it as stored, and a null map throws NullPointerException.
        Set<Map.Entry<String, Object>> set = updateConfiguration.entrySet();

        for (Map.Entry<String, Object> map : set) {
            sdkUtils.updateJsonConfig(map.getKey(), map.getValue());
        }

        sdkUtils.checkLogsSupportForInternalAdopter();
        LoggerSDK.getInstance().journeyStarted();
        LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "startTest ", " configuration map");

        iniTest(context, testSuite);

    }

    /**
     * This function starts the test with configuration JSON.
     *
     * @param context of an application/object
     * @param testSuite required to execute the test for device
     * @param jsonObject required as configuration of starting the test
     */
    public void startTest(Context context, TestSuite testSuite, JSONObject jsonObject) throws Exception {

        LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "startTest", "Check for jenkins upgrade build creation");
        AppUtils sdkUtils = new AppUtils(context);
        String updatedJson = null;
        // A null JSON throws before the stored configuration is changed.
        if (jsonObject == null) {

            LoggerSDK.getInstance().log(context, Log.ERROR, TAG, "startTest ", "Configuration is Null ");
            Exception e = new Exception("Configuration is Null");
            throw e;

        }
        updatedJson = jsonObject.toString();
        // The default is stored first and then replaced by the caller's JSON when it is non-blank;
        // when blank, the run uses the default just stored.
        sdkUtils.savePrefString("test_suite", sdkUtils.readConfigFile());
        if (!StringUtils.isBlank(updatedJson)) {
            sdkUtils.savePrefString("test_suite", updatedJson);
            sdkUtils.checkLogsSupportForInternalAdopter();

            LoggerSDK.getInstance().journeyStarted();
            LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "startTest ", "configuration JSON");

            iniTest(context, testSuite);
        } else {
            sdkUtils.checkLogsSupportForInternalAdopter();
            LoggerSDK.getInstance().journeyStarted();
            LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "startTest ", "configuration JSON");
            iniTest(context, testSuite);
        }


    }

    /**
     * Checks the registration state and launches the diagnostics for the test suite.
     *
     * @param context of an application/object
     * @param testSuite required to execute the test for device
     */
    public final void iniTest(Context context, TestSuite testSuite) throws Exception {

        LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "initest ", "");

        // Re-attaching on each run means results from this run reach this object's listeners.
        ResultCommunicator.getInstance().setListener(this);

        this.mContext = context;
        this.mTestSuite = testSuite;

        AppUtils mAppUtils = new AppUtils(mContext);

        // "NA" here means no configuration was stored, which stops the run at the check below.
        String jsonConfiguration = mAppUtils.getPrefString("test_suite", "NA");


        // The configuration is copied to "execution_test_suite" as this run's copy, and
        // "fold_state" is reset to 0 for each run.
        mAppUtils.savePrefString("execution_test_suite", jsonConfiguration);
        mAppUtils.savePrefInt("fold_state", 0);

        // Color preferences are refreshed from the stored JSON before any check, so they update
        // even when the run is refused.
        new ConfigValues().setColorSharedPrefFromJSON(mContext);

        // A null testSuite throws NullPointerException here, before any error callback.
        List<Integer> testIds = mTestSuite.getTestIdList();


        // The run needs a non-empty test id list and a stored configuration; otherwise reason code
        // 105 with an exception is sent through ResultCommunicator.onException.
        if (testIds != null && testIds.size() != 0 && !jsonConfiguration.equalsIgnoreCase("NA")) {

            // No stored token expiry means the device never completed registration; reason code
            // 196 is reported to mListener.
            if (mAppUtils.getPrefString("tokenexpire", "NA").equals("NA")) {
                LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "initest ", "ERROR_NOT_REGISTERED");

                ErrorModel erroModle = new ErrorModel();
                erroModle.setReasonCode(196);

                mListener.onError(erroModle);

            } else {

                // With an expired token, isExpired is set before the consume_feature task starts,
                // so parseServerResponse treats its response as part of this test start and runs
                // the suite again on code 200.
                if (mAppUtils.isTokenExpired()) {
                    String licenseKey = mAppUtils.getPrefString("LICENSE_KEY", "NA");
                    String base_url = mAppUtils.getPrefString("base_url", "NA");
                    String storedBaseUrl = mAppUtils.getPrefString("base_url", "NA");
                    isExpired = true;
                    // The stored base URL must be present (else 164), then the stored license key
                    // (else 165), before the refresh task starts.
                    if (!storedBaseUrl.equals("NA")) {
                        if (!licenseKey.equals("NA")) {
                            if (!base_url.equals("NA")) {

                                new RegistrationTask(mContext, licenseKey, "", "", this, base_url, "consume_feature").execute();

                            } else {
                                LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "initest ", "ERROR_BASE_URL_NOT_FOUND");

                                ErrorModel erroModle = new ErrorModel();
                                erroModle.setReasonCode(162);
                                mListener.onError(erroModle);

                            }
                        } else {
                            LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "initest ", "ERROR_LICENSE_KEY_NOT_FOUND");


                            ErrorModel erroModle = new ErrorModel();
                            erroModle.setReasonCode(165);
                            mListener.onError(erroModle);


                        }

                    } else {
                        LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "initest ", "ERROR_ASSET_ID_NOT_FOUND");

                        ErrorModel erroModle = new ErrorModel();
                        erroModle.setReasonCode(164);
                        mListener.onError(erroModle);

                    }


                } else {


                    // For device type 0 with test id 9001, a stored value of 0 for either stress
                    // setting is replaced by the default in the configuration (capacity 2900,
                    // count 1); non-zero values are kept.
                    if (mTestSuite.getDeviceType() == 0 && mTestSuite.getTestIdList().contains(9001)) {
                        int currentCapacity = mAppUtils.getStressBatteryCapacity(mContext, 9001);
                        int numberOfTimes = mAppUtils.getStressNumberOfBattery(mContext, 9001);
                        SDKTestConfigConstant sdkTestConfigConstant = new SDKTestConfigConstant();
                        if (currentCapacity == 0) {
                            mAppUtils.updateJsonConfig(sdkTestConfigConstant.getStressBatteryCapacityConfigurationPath(9001), 2900);
                        }

                        if (numberOfTimes == 0) {
                            mAppUtils.updateJsonConfig(sdkTestConfigConstant.getStressNumberOfBatteryConfigurationPath(9001), 1);
                        }
                    }

                    USDKController controller = new USDKController(mContext);
                    // Journey data from earlier runs is deleted before setUpDiagnostics prepares
                    // the new run.
                    clearJourneyData();
                    controller.setUpDiagnostics(mTestSuite);

                    // An error model produced during setup is reported instead of launching; only
                    // a setup with no error model launches the diagnostics.
                    if (controller.getErrorModel() != null) {
                        mListener.onError(controller.getErrorModel());
                    } else {
                        controller.launchDiagnostics();

                    }

                }
            }

        } else {
            LoggerSDK.getInstance().log(context, Log.ERROR, TAG, "initest ", "testName or testid is null");
            Exception exception = new Exception("Unable to execute.TestSet is empty.");
            ErrorModel errormodle = new ErrorModel();

            errormodle.setReasonCode(105);
            errormodle.setException(exception);

            ResultCommunicator.getInstance().onException(errormodle);
        }

    }

    /**
     * This method sends throws exception to the caller / user. This exception indicates that the test cannot be executed as a previous execution is in progress.
     *
     */
    public final void sendTestAlreadyInProgressToCaller() {
        // Reports reason code 105 through ResultCommunicator, the same route iniTest uses for an
        // empty test set, with a message that says a run is already in progress.
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "sendTestAlreadyInProgressToCaller ", "");
        LoggerSDK.getInstance().infoLogOnCloud(mContext, Log.INFO, TAG, "sendTestAlreadyInProgressToCaller ", " controller already in progress ");

        Exception exception = new Exception("Unable to execute new test set. Previous execution is in progress.");
        ErrorModel errormodle = new ErrorModel();
        errormodle.setReasonCode(105);
        errormodle.setException(exception);

        ResultCommunicator.getInstance().onException(errormodle);
    }

    /**
     * This method is called when test execution is completed.
     *
     * @param testSuite on which trigged the test in last
     */
    @Override
    public void OnComplete(TestSuite testSuite) {

        // The run is marked finished and forwarded only when a test listener is set; with no
        // listener the completion is only logged.
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "OnComplete ", "");
        AppUtils mAppUtils = new AppUtils(mContext);
        if (mListener != null) {


            LoggerSDK.getInstance().executionFinish();
            LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "OnComplete ", "execution of " + (testSuite.getTestIdList().size()) + " test completed");

            mListener.onComplete(testSuite);

        }

    }


    /**
     * a callback method that is invoked after every test execution.
     *
     * @param result - an instance of {@link Result} class.
     */
    @Override
    public void onNext(Result result) {

        // Forwards each single-test result as it arrives, only when a test listener is set.
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "onNext ", "");
        if (mListener != null) {
            LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "onNext ", "");
            mListener.onNext(result);
        }

    }

    /**
     * This callback method is invoked once registration task is complete.
     *
     * @param result response code and payload returned by the registration task
     */
    @Override
    public void OnCompleteRegistration(Object[] result) {

        // Every RegistrationTask started here ends in this callback; the result is kept in mObject
        // for parseServerResponse to read.
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "OnCompleteRegistration ", "");

        mObject = result;
        parseServerResponse();

    }

    /**
     * This callback method is invoked in case of exception. This can be called in case of any exeception which is uncaught or invalid call to some method
     *
     * @param errorModel details of the error
     */
    @Override
    public void onError(ErrorModel errorModel) {
        // The exception message, if any, is logged whether or not a listener is set; the event is
        // forwarded only when mListener is set.
        if (errorModel.getException() != null) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "onError ", "exception " + errorModel.getException().getMessage());
        }

        if (mListener != null) {

            LoggerSDK.getInstance().infoLogOnCloud(mContext, Log.ERROR, TAG, "onError ", " DiagSDK sending error event ");

            mListener.onError(errorModel);
        }
    }


    /**
     * return the test ids from configuration file
     *
     * @param mContext {@link android.content.Context} based on the current state of the application/object
     * @return list of test ids
     */
    public ArrayList<Integer> getTestIds(Context mContext) {

        // Reads the configuration file and stores it as the test suite, so calling this also
        // replaces any configuration stored by an earlier startTest.
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "getTestIds ", "");
        AppUtils sdkUtils = new AppUtils(mContext);
        ArrayList<Integer> testIds = new ArrayList<Integer>();
        String testJson = sdkUtils.readConfigFile();


        sdkUtils.savePrefString("test_suite", testJson);

        testIds = sdkUtils.getTestIds(testJson);

        return testIds;
    }


    /**
     * return the supported test ids from configuration file
     *
     * @param mContext {@link android.content.Context} based on the current state of the application/object
     * @return list of supported test ids
     */
    public ArrayList<Integer> getSupportedTestIds(Context mContext) {

        // Like getTestIds, this also stores the configuration file as the test suite before
        // extracting the supported ids.
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "getTestIds ", "sdk test id");
        AppUtils sdkUtils = new AppUtils(mContext);
        ArrayList<Integer> testIds = new ArrayList<Integer>();
        String testJson = sdkUtils.readConfigFile();


        sdkUtils.savePrefString("test_suite", testJson);
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "getSupportedTestIds ", "testJson: " + testJson);
        testIds = sdkUtils.getSupportedTestIds(testJson);

        return testIds;
    }

    /**
     * return the Watch supported tests ids from configuration file
     *
     * @param mContext {@link android.content.Context} based on the current state of the application/object
     * @return  list of watch supported ids
     */
    public ArrayList<Integer> getWatchSupportedTestIds(Context mContext) {

        // Like getTestIds, this also stores the configuration file as the test suite before
        // extracting the watch-supported ids.
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "getTestIds ", "");
        AppUtils sdkUtils = new AppUtils(mContext);
        ArrayList<Integer> testIds = new ArrayList<Integer>();
        String testJson = sdkUtils.readConfigFile();


        sdkUtils.savePrefString("test_suite", testJson);

        testIds = sdkUtils.getWatchSupportedTestIds(testJson);

        return testIds;
    }

    /**
     * fetch the SDK default configuration
     *
     * @param mContext {@link android.content.Context} based on the current state of the application/object
     * @return configuration JSON object
     */
    public JSONObject getDefaultConfiguration(Context mContext) {

        // Stays null when reading or parsing fails; callers must handle a null return.
        JSONObject object = null;

        try {
            AppUtils sdkUtils = new AppUtils(mContext);
            String jsonValue = sdkUtils.readConfigFile();

            object = new JSONObject(jsonValue);

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getDefaultConfiguration ", "jsonObject" + object);
        } catch (Exception e) {

            // On failure, reason code 105 with the caught exception is sent through
            // ResultCommunicator.onException, and null is returned.
            Exception exception = new Exception(e.getMessage());

            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "getDefaultConfiguration ", "Error" + e.getMessage());


            ErrorModel errormodle = new ErrorModel();

            errormodle.setReasonCode(105);
            errormodle.setException(e);

            ResultCommunicator.getInstance().onException(errormodle);

        }


        return object;
    }


    /**
     * returns a array list of App history stored in database.
     *
     * @return array list of App history
     */
    public ArrayList<Result> getDeviceState() {

        // Uses mContext, so a register, reInitDiagnosticSDK or startTest call must come first.
        SDKDatabaseHelper dbHelper = new SDKDatabaseHelper(mContext);

        ArrayList<Result> results = dbHelper.returnHistory();

        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "getDeviceState ", "results.size " + results.size());
        return results;
    }

    /**
     * This methods clears the previous app history/device changes state readContent from database. Any
     * subsequent calls to {@link #getDeviceState()} method wi ll return
     * device change state from the point when this method was called.
     */
    public void clearDeviceState() {

        try {

            // Any exception while deleting the history is ignored, and no callback is made.
            SDKDatabaseHelper mDbHelper = new SDKDatabaseHelper(mContext);

            mDbHelper.deleteDatabase();

            LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "clearDeviceState ", "");
        } catch (Exception e) {
        }


    }


    /**
     * delete the journey table data
     *
     */
    public final void clearJourneyData() {
        try {
            SDKDatabaseHelper mDbHelper = new SDKDatabaseHelper(mContext);

            // Journey rows are deleted only when the table exists; failures are logged and not
            // thrown, so iniTest carries on launching.
            boolean isExists = mDbHelper.isJourneyTableExists();

            if (isExists) {
                int deleteResult = mDbHelper.deleteJourneyDatabase();

                LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "clearJourneyData ", "deleteResult " + deleteResult);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "clearJourneyData ", "excp " + e.getMessage());
        }
    }

    /**
     * This method uploads the results to the cloud. Only one upload runs at a time.
     *
     * @param context is the {@link android.content.Context} based on the current state of the application/object
     */
    public void uploadResultsToBMP(Context context) {

        // The context argument is used only when mContext is still null.
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "uploadResultsToBMP ", " ");

        if (mContext == null) {
            mContext = context;
        }
        // A null controller means no upload is running, so a new one starts; otherwise reason code
        // 166 is reported through onUploadError.
        if (cloudController == null) {
            cloudController = new CloudController(mContext, this);
            cloudController.uploadResult();
        } else {

            ErrorModel errorModel = new ErrorModel();
            errorModel.setReasonCode(166);
            onUploadError(errorModel);

        }
    }


    /**
     * This callback method is called with result on successful uploading of results to the cloud.
     * @param reportUploadModel The result of uploading report to Bmp is returned in instance of POJO class {@link ReportUploadModel}
     */
    @Override
    public void onUploadComplete(ReportUploadModel reportUploadModel) {

        // Clearing the controller before notifying lets a later uploadResultsToBMP call start a
        // new upload.
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "onUploadComplete ", " ");

        if (cloudController != null) {
            cloudController = null;
        }
        if (mReportUploadListener != null)
            mReportUploadListener.onComplete(reportUploadModel);

    }

    /**
     * This callback method is called in case there is an error while uploading the report to the cloud.
     *
     * @param errorModel returns an instance of {@link ErrorModel} POJO class on failure of uploading report
     */
    @Override
    public void onUploadError(ErrorModel errorModel) {

        // The controller is cleared on error too, so the next uploadResultsToBMP call starts a new
        // upload.
        if (cloudController != null) {
            cloudController = null;
        }
        if (mReportUploadListener != null)
            mReportUploadListener.onError(errorModel);

    }

    /**
     * checked if BG-Task is launch in parallel or not
     *
     * @return whether background tasks may run in parallel
     */
    public boolean isBGParallelSupported() {
        // Delegates to AppUtils.isParallelSupported using the current mContext.
        return new AppUtils(mContext).isParallelSupported();
    }


}
