/*
 * Wraps the default Bluetooth adapter to check and watch the headset profile for the given
 * Context. isBluetoothHeadsetConnected is a one-off query: it checks Bluetooth permissions, asks
 * the adapter to enable, and reports whether the headset profile is connected or connecting.
 * setProfileListener asks for a headset profile proxy, which arrives later in mProfileListener.
 * startHeadsetReceiver registers mReceiver to log audio, connection and vendor AT-command
 * broadcasts. closeListener undoes both, so it should follow startHeadsetReceiver, and the adapter
 * field it uses is set only by setProfileListener.
 */
package com.pelritix.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;

import java.util.List;

public class WirelessHeadsetUtils {
    public static final String TAG = "WirelessHeadsetUtils";
    /**
     * Set only by setProfileListener; isBluetoothHeadsetConnected uses its own local adapter
     * instead of this field.
     */
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Holds the headset proxy from onServiceConnected until closeListener or onServiceDisconnected
     * clears it; null while no proxy is bound.
     */
    public BluetoothHeadset mBluetoothHeadset;
    public Context mContext;

    public WirelessHeadsetUtils(Context sContext) {
        mContext = sContext;
    }

    @SuppressLint("MissingPermission")
    public boolean isBluetoothHeadsetConnected() {
        // This local hides the field, so the method works even if setProfileListener was never
        // called, and it leaves the field unchanged.
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBluetoothA2DPConnected = false;
        if (mBluetoothAdapter != null) {
            boolean isPermissionGranted = false;
            final SDKPermissionHandler sdKPermissionHandler = new SDKPermissionHandler();
            // From Android 12 (API 31, S) both BLUETOOTH and BLUETOOTH_CONNECT are checked, while
            // older versions check only BLUETOOTH; without permission the result stays false and
            // the adapter is not touched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                final String[] permissionsB = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT};
                isPermissionGranted = sdKPermissionHandler.isPermissionGranted(mContext, permissionsB);
            } else {
                final String[] permissionsB = new String[]{Manifest.permission.BLUETOOTH};
                isPermissionGranted = sdKPermissionHandler.isPermissionGranted(mContext, permissionsB);
            }

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isBluetoothHeadsetConnected", " isPermissionGranted " + isPermissionGranted);

            if (isPermissionGranted) {
                // enable() only starts turning the adapter on, so if it was off, isEnabled() below
                // may still read false and this call returns false; a later call can succeed once
                // the adapter is on.
                mBluetoothAdapter.enable();
                if (mBluetoothAdapter.isEnabled()) {
                    Log.i(TAG, " isBluetoothHeadsetConnected mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) " + mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET));
                    // Both CONNECTED and CONNECTING count as connected, while DISCONNECTED or
                    // DISCONNECTING give false; the state is queried again here rather than
                    // reusing the logged value.
                    if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == (BluetoothHeadset.STATE_CONNECTED) || mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == (BluetoothHeadset.STATE_CONNECTING)) {
                        isBluetoothA2DPConnected = true;
                    }
                } else {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isBluetoothHeadsetConnected", " mBluetoothAdapter isEnabled false ");
                }
            }
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isBluetoothHeadsetConnected", " mBluetoothAdapter is null ");
        }
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "isBluetoothHeadsetConnected", " isBluetoothDeviceConnected " + isBluetoothA2DPConnected);
        return isBluetoothA2DPConnected;
    }

    public void setProfileListener() {
        // Stored in the field so closeListener can later close the proxy through the same adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // getProfileProxy returns at once and the proxy is delivered later to
            // onServiceConnected; with no adapter nothing is requested and mBluetoothHeadset stays
            // null.
            mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
        }
    }

    public void startHeadsetReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        // mReceiver gets these broadcasts until closeListener unregisters it, and each of the
        // three actions has its own branch there.
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    public void closeListener() {
        // unregisterReceiver throws IllegalArgumentException if mReceiver is not registered, so
        // startHeadsetReceiver must come first and closeListener only once per registration.
        mContext.unregisterReceiver(mReceiver);
        // In this class mBluetoothHeadset is set only in onServiceConnected, which follows
        // setProfileListener, so mBluetoothAdapter is already set here; clearing the field stops a
        // second closeProfileProxy on a later call.
        if (mBluetoothHeadset != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
    }

    public BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

        public void onServiceConnected(int profile, BluetoothProfile proxy) {

            String deviceType = null;
            // Only the HEADSET profile is stored; for any other profile deviceType stays null, so
            // the names below are built and logged with a null prefix.
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                deviceType = "Headset";
                Log.e(TAG, " Service BluetoothHeadset_DEVICETYPE=" + deviceType);
            }
            // Lists the devices the proxy reports as connected and logs each name, e.g. one
            // headset named X gives deviceArray {"Headset\nX"}; with no devices the loop does
            // nothing.
            List<BluetoothDevice> deviceList = proxy.getConnectedDevices();
            int count = deviceList.size();
            String[] deviceArray = new String[count];

            for (int i = 0; i < count; i++) {
                BluetoothDevice device = deviceList.get(i);
                String deviceName = deviceType + "\n" + device.getName();
                deviceArray[i] = deviceName;
                Log.e(TAG, " Service  " + deviceType + " deviceName " + device.getName());
            }
        }

        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                // Dropping the reference lets closeListener skip closeProfileProxy after the
                // service went away.
                mBluetoothHeadset = null;
            }
            Log.e(TAG, " onServiceDisconnected =");
        }
    };


    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // State, previous state and device are read for every action, though only the audio
            // and connection branches use them; Bundle.getInt returns 0 when a key is absent.
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            int state = extras.getInt(BluetoothProfile.EXTRA_STATE);
            int prevState = extras.getInt(BluetoothProfile.EXTRA_PREVIOUS_STATE);
            BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);

            if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                String decodedState = "Unknown";
                // Audio states are turned into text only for logging; any value outside the three
                // known ones logs as Unknown.
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    decodedState = "AUDIO_CONNECTED";
                } else if (state == BluetoothHeadset.STATE_AUDIO_CONNECTING) {
                    decodedState = "AUDIO_CONNECTING";
                } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    decodedState = "AUDIO_DISCONNECTED";
                }

                String decodedPrevState = "Unknown";
                if (prevState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    decodedPrevState = "AUDIO_CONNECTED";
                } else if (prevState == BluetoothHeadset.STATE_AUDIO_CONNECTING) {
                    decodedPrevState = "AUDIO_CONNECTING";
                } else if (prevState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    decodedPrevState = "AUDIO_DISCONNECTED";
                }

                Log.e(TAG, "BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED" +
                        ": EXTRA_DEVICE=" + device.getName() +
                        " EXTRA_STATE=" + decodedState +
                        " EXTRA_PREVIOUS_STATE=" + decodedPrevState);
            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                String decodedState = "Unknown";
                // Connection states use the four profile connection constants; anything else logs
                // as Unknown.
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    decodedState = "CONNECTED";
                } else if (state == BluetoothHeadset.STATE_CONNECTING) {
                    decodedState = "CONNECTING";
                } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    decodedState = "DISCONNECTED";
                } else if (state == BluetoothHeadset.STATE_DISCONNECTING) {
                    decodedState = "DISCONNECTING";
                }

                String decodedPrevState = "Unknown";
                if (prevState == BluetoothHeadset.STATE_CONNECTED) {
                    decodedPrevState = "CONNECTED";
                } else if (prevState == BluetoothHeadset.STATE_CONNECTING) {
                    decodedPrevState = "CONNECTING";
                } else if (prevState == BluetoothHeadset.STATE_DISCONNECTED) {
                    decodedPrevState = "DISCONNECTED";
                } else if (prevState == BluetoothHeadset.STATE_DISCONNECTING) {
                    decodedPrevState = "DISCONNECTING";
                }


                Log.e(TAG, "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED" +
                        ": EXTRA_DEVICE=" + device.getName() +
                        " EXTRA_STATE=" + decodedState +
                        " EXTRA_PREVIOUS_STATE=" + decodedPrevState);
            } else if (action.equals(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)) {

                // The AT command and its type come from the vendor event extras, and the type is
                // turned into text the same way as the states above.
                String cmd = extras.getString(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
                int type = extras.getInt(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE);

                String decodedType = "Unknown";
                if (type == BluetoothHeadset.AT_CMD_TYPE_READ) {
                    decodedType = "AT_CMD_TYPE_READ";
                } else if (type == BluetoothHeadset.AT_CMD_TYPE_TEST) {
                    decodedType = "AT_CMD_TYPE_TEST";
                } else if (type == BluetoothHeadset.AT_CMD_TYPE_SET) {
                    decodedType = "AT_CMD_TYPE_SET";
                } else if (type == BluetoothHeadset.AT_CMD_TYPE_BASIC) {
                    decodedType = "AT_CMD_TYPE_BASIC";
                } else if (type == BluetoothHeadset.AT_CMD_TYPE_ACTION) {
                    decodedType = "AT_CMD_TYPE_ACTION";
                }
                String msg = "BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT";
                msg += ": CMD=" + cmd;
                msg += " type=" + decodedType;
                msg += " args=";
                String[] args = extras.getStringArray(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
                // Arguments are joined with commas and no trailing comma, e.g. {"1","2","3"} gives
                // args=1,2,3; an empty array leaves args= with nothing after it.
                for (int i = 0; i < args.length; i++) {
                    msg += args[i];
                    if (i != args.length - 1) {
                        msg += ",";
                    }
                }
                Log.e(TAG, " Reciever " + "BluetoothHeadset_DEVICETYPE=" + msg);
            }
        }
    };
}
