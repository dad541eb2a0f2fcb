package com.samsung.android.sdk.penremote;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.sdk.SsdkVendorCheck;

/**
 * This is the main SPen remote class for gaining SPen information from a remote device.
 */
public class SpenRemote {



    /**
     * The binder type of the SPen remote class.
     */
    public static final int BINDER_TYPE_AIDL_3RD_PARTY = 2;



    /**
     * The key for the SPen-Remote version of the Air Command service.
     */
    public static final String EXTRA_CLIENT_VERSION = "clientVersion";
    /**
     * The key for the client package name of the Air Command service.
     */
    public static final String EXTRA_CLIENT_PACKAGE_NAME = "clientPackageName";
    /**
     * The key for the binder type of the Air Command service.
     */
    public static final String EXTRA_BINDER_TYPE = "binderType";
    /**
     * The version code of the SPen remote class.
     */
    public static final int SDK_VERSION = 0x1000001;
    /**
     * The package name of the Air Command service.
     */
    public static final String BIND_PACKAGE_NAME = "com.samsung.android.service.aircommand";
    /**
     * The component name of the Air Command service.
     */
    public static final String BIND_COMPONENT_NAME = BIND_PACKAGE_NAME
            + ".remotespen.external.RemoteSpenBindingService";
    /**
     * The numeric button feature constant for determining whether the detected device has a button feature.
     */
    public static final int FEATURE_TYPE_BUTTON = 0;
    /**
     * The numeric motion feature constant for determining whether the detected device has a motion feature.
     */
    public static final int FEATURE_TYPE_AIR_MOTION = 1;
    /**
     * The string button feature constant for determining whether the detected device has a button feature.
     */
    public static final String FEATURE_BUTTON = "button";
    /**
     * The string motion feature constant for determining whether the detected device has a motion feature.
     */
    public static final String FEATURE_AIR_MOTION = "airmotion";
    /**
     * Specifies information about an Error occurred.
     */
    public static class Error {
        /**
         * Indicates a device that does not support this SDK.
         */
        public static final int UNSUPPORTED_DEVICE = -1;
        /**
         * Indicates that an attempt to connect the remote SDK service has failed.
         */
        public static final int CONNECTION_FAILED = -2;
        /**
         * Indicates an unknown Error.
         */
        public static final int UNKNOWN = -100;
    }

    /**
     * Specifies the state of the remote SDK service.
     */
    public static class State {
        /**
         * Indicates that the remote SDK service is connected.
         */
        public static final int CONNECTED = 0;
        /**
         * Indicates that the remote SDK service is disconnected.
         */
        public static final int DISCONNECTED = -1;
        /**
         * Indicates that the remote SDK service is disconnected due to an unknown Error.
         */
        public static final int DISCONNECTED_BY_UNKNOWN_REASON = -2;
    }
    /**
     * The tag of the SPen remote class.
     */
    public static final String TAG = "SM_SDK";
    /**
     * The callback for getting the result when connecting the service.
     */
    public ConnectionResultCallback mConnectionResultCallback;
    /**
     * The callback for getting the state of the service connection.
     */
    public ConnectionStateChangeListener mConnectionStateChangeListener;
    /**
     * Set before parsing, so the feature string is read at most once per process, even when
     * parsing leaves no array.
     */
    public boolean mIsFeaturesChecked = false;
    /**
     * The binder of the SPen remote service.
     */
    public ISPenRemoteService mSpenRemoteService;
    /**
     * Indexed by FEATURE_TYPE_BUTTON (0) and FEATURE_TYPE_AIR_MOTION (1); null means no features
     * were loaded.
     */
    public boolean[] mSupportedFeature;
    /**
     * True from a bind the system accepted until stopServiceBind. It also serves as the result of
     * isConnected.
     */
    public boolean mShouldUnbind = false;
    /**
     * Created when the singleton is first built, so it binds to that thread's Looper and all
     * posted callbacks run there. That thread must have a Looper.
     */
    public Handler mHandler = new Handler();
    /**
     * The connection with the SPen remote service.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            Log.d(TAG, "SpenRemoteService : Connected!");

            // onSuccess is called inline here, while the CONNECTED state is only posted to
            // mHandler.
            if (service != null) {

                // Obtain the binder of the SPen remote service.
                mSpenRemoteService = ISPenRemoteService.Stub.asInterface(service);

                // Send the binder of the SPen remote service to SpenUnitManager.
                SpenUnitManager spenUnitManager = SpenUnitManager.getInstance();
                spenUnitManager.setSpenRemoteService(mSpenRemoteService);

                if (mConnectionResultCallback != null) {
                    mConnectionResultCallback.onSuccess(spenUnitManager);
                }
                // Report the CONNECTED state
                sendConnectionState(State.CONNECTED);
            } else if (mConnectionResultCallback != null) {
                mConnectionResultCallback.onFailure(Error.CONNECTION_FAILED);
            }
        }

        // Android calls this when the service connection is lost, not after unbindService.
        // mShouldUnbind stays true, so a later disconnect still unbinds.
        public void onServiceDisconnected(ComponentName className) {
            // Disconnect the binder of the SPen remote service.
            mSpenRemoteService = null;

            // The service was disconnected without a call to disconnect (unintended disconnection).
            SpenUnitManager.getInstance().setSpenRemoteService(null);
            Log.d(TAG, "SpenRemoteService : Disconnected!");

            sendConnectionState(State.DISCONNECTED_BY_UNKNOWN_REASON);
        }
    };

    private SpenRemote() {
    }

    /**
     * Gets the SPen remote object.
     *
     * @return The SPen remote object.
     */
    public static SpenRemote getInstance() {
        // Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
        // makes that thread-safe.
        return SingletonHelper.INSTANCE;
    }

    /**
     * Checks whether a feature is available.
     *
     * @param feature The feature type to be checked: {@link #FEATURE_TYPE_BUTTON} or {@link #FEATURE_TYPE_AIR_MOTION}
     * @return <code>true</code> if the feature is available, otherwise <code>false</code>.
     */
    public boolean isFeatureEnabled(int feature) {
        return isSupportedFeature(feature);
    }

    /**
     * Checks whether the given feature is supported by the SPen.
     *
     * @return <code>true</code> if the feature is supported, otherwise <code>false</code>.
     */
    public final boolean isSupportedFeature(int feature) {

        loadSupportedFeatures();

        if (mSupportedFeature == null) {
            return false;
        }

        if (feature >= mSupportedFeature.length) {
            return false;
        }

        return mSupportedFeature[feature];
    }

    /**
     * Gets the version name of the SPen remote SDK.
     *
     * @return The version name of the SPen remote SDK.
     */
    public String getVersionName() {
        return String.format("%d.%d.%d", 1, 0, 1);
    }

    /**
     * Gets the version code of the SPen remote SDK.
     *
     * @return The version code of the SPen remote SDK.
     */
    public int getVersionCode() {
        return SDK_VERSION;
    }

    /**
     * Connects the remote SDK service. Connecting the service is an asynchronous operation.
     *
     * @param context  The application context. An Activity context is required. An IllegalArgumentException is thrown for an unexpected context.
     * @param callback The ConnectionResultCallback, which is called with the result of an attempt to connect the service.
     * @throws IllegalArgumentException If <b>context</b> is <code>null</code> or not an Activity.
     */
    public void connect(Context context, ConnectionResultCallback callback) {
        Log.d(TAG, "SPen Remote SDK version : " + getVersionName());

        // The two argument checks throw synchronously. Every later failure is reported
        // asynchronously through callback.onFailure.
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Activity context is only allowed.");
        }

        // Replaces any earlier callback; it is stored before the checks so posted errors reach
        // this call's callback.
        mConnectionResultCallback = callback;

        if (!SsdkVendorCheck.isSamsungDevice()) {
            Log.e(TAG, "This is not Samsung device.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        if (!isAirCommandExisted(context)) {
            Log.e(TAG, "This device does not support S Pen.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        // Check S Pen Remote Availability
        if (!SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BLE_SPEN")) {
            Log.e(TAG, "This device does not support SPen Remote.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        // The result is cached, so later isSupportedFeature calls reuse this array.
        loadSupportedFeatures();

        if (mSupportedFeature == null) {
            Log.e(TAG, "This device does not support SPen Remote features.");
            sendConnectionErrorResult(Error.UNSUPPORTED_DEVICE);
            return;
        }

        // Binding is asynchronous; success is reported later from mConnection.onServiceConnected.
        startServiceBind(context);
    }

    /**
     * Gets the result of checking whether the Air Command service is available on the device.
     *
     * @param context the application context.
     * @return <code>true</code> if an Air Command is available, otherwise <code>false</code>.
     */
    public final boolean isAirCommandExisted(Context context) {

        // Only tests that the service package is installed, not that it can be bound.
        try {
            context.getPackageManager().getPackageInfo(BIND_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Could not find S Pen Framework");
            return false;
        }
    }

    /**
     * Starts the service binding.
     *
     * @param context The application context.
     */
    public final void startServiceBind(Context context) {
        Log.d(TAG, "bind SpenRemoteService");

        // The extras tell the service the binder type, client SDK version and calling package.
        try {
            Intent bindIntent = new Intent();
            bindIntent.setClassName(BIND_PACKAGE_NAME, BIND_COMPONENT_NAME);
            bindIntent.putExtra(EXTRA_BINDER_TYPE, BINDER_TYPE_AIDL_3RD_PARTY);
            bindIntent.putExtra(EXTRA_CLIENT_VERSION, SDK_VERSION);
            bindIntent.putExtra(EXTRA_CLIENT_PACKAGE_NAME, context.getPackageName());
            if (context.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE)) {
                mShouldUnbind = true;
            } else {
                // A refused bind still holds the connection until it is unbound.
                context.unbindService(mConnection);
                sendConnectionErrorResult(Error.CONNECTION_FAILED);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Add com.samsung.android.sdk.penremote." +
                    "BIND_SPEN_REMOTE permission");
            sendConnectionErrorResult(Error.CONNECTION_FAILED);
        }
    }

    /**
     * Sets the callback for getting the state when the connection is changed.
     *
     * @param callback The callback to set.
     */
    public void setConnectionStateChangeListener(ConnectionStateChangeListener callback) {
        mConnectionStateChangeListener = callback;
    }

    /**
     * Checks whether there are any features supported by the SPen.
     *
     */
    public final void loadSupportedFeatures() {

        if (mIsFeaturesChecked) {
            return;
        }
        mIsFeaturesChecked = true;

        final String features = SemFloatingFeature.getInstance().getString(
                "SEC_FLOATING_FEATURE_COMMON_CONFIG_BLE_SPEN_SPEC", "");

        final String[] featureArray = features.split(",");

        if (features.isEmpty() || featureArray.length == 0) {
            mSupportedFeature = null;
            return;
        }

        mSupportedFeature = new boolean[FEATURE_TYPE_AIR_MOTION + 1];

        for (String feature : featureArray) {

            // Tokens must match exactly, including case; unrecognised tokens are ignored.
            if (FEATURE_BUTTON.equals(feature)) {
                mSupportedFeature[FEATURE_TYPE_BUTTON] = true;
            } else if (FEATURE_AIR_MOTION.equals(feature)) {
                mSupportedFeature[FEATURE_TYPE_AIR_MOTION] = true;
            }
        }
    }

    /**
     * Disconnects the service. When disconnected, the ConnectionStateChangeListener is called back with the DISCONNECTED state.
     *
     * @param context The context of the Activity.
     */
    public void disconnect(Context context) {
        stopServiceBind(context);
    }

    /**
     * Checks whether the SDK service is connected. This method returns false immediately after the disconnect method is called.
     *
     * @return <code>true</code> if the SDK service is connected.
     */
    public boolean isConnected() {
        // Reports whether a bind was issued and not yet undone, not whether the service is
        // attached right now; it stays true after onServiceDisconnected.
        return mShouldUnbind;
    }

    /**
     * Stops the service binding.
     *
     * @param context The application context.
     */
    public final void stopServiceBind(Context context) {

        // The guard turns repeated disconnect calls into no-ops, so unbindService is never called
        // for a connection that is not bound.
        if (mShouldUnbind) {
            Log.d(TAG, "unbind SpenRemoteService");

            // Listeners are unregistered before unbinding, while the service binder is still
            // reachable.
            SpenUnitManager.getInstance().unregisterSpenEventListeners();
            context.unbindService(mConnection);
            mShouldUnbind = false;
            // onServiceDisconnected is not called for an explicit unbind, so this is the only
            // DISCONNECTED report.
            sendConnectionState(State.DISCONNECTED);
        }
    }

    /**
     * Sends an Error that occurred when connecting the service to the connection result callback.
     *
     * @param state The state of the Error.
     */
    public final void sendConnectionErrorResult(final int state) {
        // Posted rather than called, so failures arrive after connect has returned, on mHandler's
        // thread.
        mHandler.post(new Runnable() {
            public void run() {
                if (mConnectionResultCallback != null) {
                    mConnectionResultCallback.onFailure(state);
				}
            }
        });
    }

    /**
     * Sends the state of the service connection to the callback of the connection state.
     *
     * @param state The state of the service connection.
     */
    public final void sendConnectionState(final int state) {
        mHandler.post(new Runnable() {
            public void run() {
                // The listener is read when the runnable runs, not when it is posted, so a
                // listener set or cleared in between is the one used.
                if (mConnectionStateChangeListener != null) {
                    mConnectionStateChangeListener.onChange(state);
				}
            }
        });
    }

    /**
     * Lazy singleton holder class.
     */
    public static class SingletonHelper {
        public static final SpenRemote INSTANCE = new SpenRemote();
    }

    /**
     * Listener interface for the result of the connection task.
     *
     */
    public interface ConnectionResultCallback {
        /**
         * It is called when connecting the service is completed.
         *
         * @param spenUnitManager The SpenUnitManager object for managing SpenUnits connected with the SPen through Bluetooth.
         */
        void onSuccess(SpenUnitManager spenUnitManager);

        /**
         * It is called when connecting the service fails.
         *
         * @param errorCode The code of the Error.
         */
        void onFailure(int errorCode);
    }

    /**
     * Listener interface for the state of the connection.
     *
     */
    public interface ConnectionStateChangeListener {
        /**
         * It is called when the state of the connection is changed.
         *
         * @param state The state of the connection.
         */
        void onChange(int state);
    }


}
