package com.samsung.android.sdk.penremote;

import android.os.RemoteException;

/**
 * One instance per feature type. It registers one internal binder listener with the service and
 * forwards its events to the client's listener.
 */
public class SpenUnit {

    public static final String TAG = "SM_SDK";

    /**
     * The SPen button action type constant.
     */
    public static final int TYPE_BUTTON = SpenRemote.FEATURE_TYPE_BUTTON;

    /**
     * The SPen remote motion type constant.
     */
    public static final int TYPE_AIR_MOTION = SpenRemote.FEATURE_TYPE_AIR_MOTION;

    /**
     * The binder of the SPen remote.
     */
    public ISPenRemoteService mSpenRemoteService;

    /**
     * The callback interface for getting the button and motion events.
     */
    public SpenEventListener mSpenEventListener;

    /**
     * The type of this unit: {@link #TYPE_BUTTON} or {@link #TYPE_AIR_MOTION}.
     */
    public int mType = -1;

    /**
     * The SPen unit
     */
    public SpenUnit(int type, ISPenRemoteService spenRemoteService) {
        mType = type;
        mSpenRemoteService = spenRemoteService;
    }

    /**
     * Sets the listener interface for receiving the SPen remote events. (Button or motion)
     *
     * @param listener The SpenEventListener object for the interface.
     * @throws RemoteException    If SpenRemote is not connected
     */
    public void setSpenEventListener(SpenEventListener listener) throws RemoteException {

        if (mSpenRemoteService == null) {
            throw new RemoteException("SpenRemote is not connected.");
        }

        // The listener is stored before registering, so an event arriving during the call is
        // already forwarded.
        this.mSpenEventListener = listener;
        // The same internal binder is passed every time, which lets the service match it again on
        // unregister.
        mSpenRemoteService.registerSpenEventListener(mType, mInternalSpenEventListener);
    }

    /**
     * Removes the listener interface for receiving the SPen remote events. (Button or motion)
     *
     */
    public void removeSpenEventListener() {
        // The client listener is cleared first, so events still in flight are dropped even if
        // unregistering fails.
        this.mSpenEventListener = null;

        if (mInternalSpenEventListener == null) {
            return;
        }

        // A RemoteException is swallowed; removal is best effort.
        try {
            mSpenRemoteService.unregisterSpenEventListener(mType, mInternalSpenEventListener);
        } catch (RemoteException e) {
            // ignore exception
        }
    }

    public ISpenEventListener mInternalSpenEventListener = new ISpenEventListener.Stub() {
        // Calls from another process run here on a binder thread, not on the main thread.
        public void onEvent(SpenEvent spenEvent) {
            // Forward the event to the client listener
            SpenEventListener listener = mSpenEventListener;
            if (listener != null) {
                listener.onEvent(spenEvent);
            }
        }
    };
}
