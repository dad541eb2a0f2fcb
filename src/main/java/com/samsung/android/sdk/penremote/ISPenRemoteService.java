/*
 * A binder interface through which a client registers and unregisters event listeners, keyed by an
 * int type. Proxy, on the calling side, writes the interface token, the type and the listener's
 * binder into a Parcel and sends a blocking transaction. Stub, on the serving side, reads the same
 * fields in the same order in onTransact and calls the abstract method a subclass implements.
 */
package com.samsung.android.sdk.penremote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings("unused")
public interface ISPenRemoteService extends IInterface {

    void registerSpenEventListener(int type, ISpenEventListener l) throws RemoteException;

    void unregisterSpenEventListener(int type, ISpenEventListener l) throws RemoteException;

    /**
     * Stub Interface class ISPenRemoteService
     *
     */
    public static abstract class Stub extends Binder implements ISPenRemoteService {
        public static final String DESCRIPTOR = "com.samsung.android.sdk.penremote.ISPenRemoteService";

        /**
         * Transaction codes must match on both sides: Proxy sends them and onTransact switches on
         * them, so renumbering breaks calls to an unchanged peer.
         */
        public static final int TRANSACTION_registerSpenEventListener = IBinder.FIRST_CALL_TRANSACTION;

        public static final int TRANSACTION_unregisterSpenEventListener = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process returns its local Stub, so calls skip parceling; any
         * other binder is wrapped in a new Proxy, and null yields null.
         */
        public static ISPenRemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);

            if ((iinterface != null) && (iinterface instanceof ISPenRemoteService)) {

                return (ISPenRemoteService) iinterface;

            } else {

                return new Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {

                // This is the standard descriptor query, answered before any interface token
                // check.
                case INTERFACE_TRANSACTION:

                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_registerSpenEventListener:

                    // Throws SecurityException if the caller's token does not name this
                    // descriptor, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy wrote them: the type first, then the
                    // listener binder, which comes back as a null listener if a null one was sent.
                    this.registerSpenEventListener(data.readInt(),
                            ISpenEventListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case TRANSACTION_unregisterSpenEventListener:

                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterSpenEventListener(data.readInt(),
                            ISpenEventListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }

            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements ISPenRemoteService {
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
            public void registerSpenEventListener(int type, ISpenEventListener l)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeStrongBinder((l != null) ? l.asBinder() : null);
                    // Flag 0 makes the call synchronous, so this thread blocks until the service
                    // replies.
                    mRemote.transact(TRANSACTION_registerSpenEventListener, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply, so a failure on the
                    // serving side surfaces here as a throw.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterSpenEventListener(int type, ISpenEventListener l)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeStrongBinder((l != null) ? l.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterSpenEventListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
