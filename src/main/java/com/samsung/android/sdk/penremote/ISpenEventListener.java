/*
 * A binder callback interface that delivers an SpenEvent, or null, across processes. Proxy
 * flattens the event into a Parcel behind a presence flag and sends it synchronously. Stub's
 * onTransact reverses that and calls onEvent on the implementing subclass. asInterface hands back
 * either the local Stub or a new Proxy, so the sender uses one type in both cases.
 */
package com.samsung.android.sdk.penremote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings("unused")
public interface ISpenEventListener extends IInterface {

    void onEvent(SpenEvent event) throws RemoteException;

    /**
     * Stub Interface class ISpenEventListener
     *
     */
    public static abstract class Stub extends Binder implements ISpenEventListener {

        public static final String DESCRIPTOR = "com.samsung.android.sdk.penremote.ISpenEventListener";

        public static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out; a same-process binder returns its own Stub, so events skip the
         * Parcel.
         */
        public static ISpenEventListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);

            if ((iinterface != null) && (iinterface instanceof ISpenEventListener)) {

                return (ISpenEventListener) iinterface;

            } else {

                return new Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {

                case INTERFACE_TRANSACTION:

                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onEvent:

                    SpenEvent result;
                    data.enforceInterface(DESCRIPTOR);

                    // This is the presence flag written by Proxy: 0 means the event was null, and
                    // any other value means an SpenEvent follows, rebuilt with its CREATOR.
                    if (0 != data.readInt()) {
                        result = SpenEvent.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }

                    // Reached only for calls that came through a binder; local callers get the
                    // Stub from asInterface and invoke onEvent directly.
                    this.onEvent(result);
                    reply.writeNoException();
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements ISpenEventListener {

            public IBinder mRemote;

            public Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onEvent(SpenEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // For example, a non-null event is sent as 1, its timestamp, its value count
                    // and its values, while a null event is sent as 0 alone.
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onEvent, data, reply, 0);
                    // Rethrows any exception the receiving side wrote, after a blocking call made
                    // with flag 0.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
