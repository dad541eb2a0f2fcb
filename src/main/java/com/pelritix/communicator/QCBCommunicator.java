/*
 * Lazily created singleton that relays one boolean, whether the QCB test started, to a single
 * listener; events sent while no listener is set are dropped.
 */
package com.pelritix.communicator;

public class QCBCommunicator {

    public static QCBCommunicator mInstance;

    private QCBCommunicator() {}

    public static QCBCommunicator getInstance() {
        if (mInstance == null) {
            mInstance = new QCBCommunicator();
        }
        return mInstance;
    }

    public interface QCBCommunicatorListener {
        void isQCBStarted(boolean isSuccessful);
    }

    public QCBCommunicatorListener mListener;

    public void deInitListener() {
        mListener = null;
    }

    /**
     * Keeps the first listener: later calls are ignored until deInitListener clears the slot.
     */
    public void setListener(QCBCommunicatorListener listener) {
        if (mListener == null) {
            mListener = listener;
        }
    }

    public void startQCB(boolean status) {
        if (mListener != null)
            mListener.isQCBStarted(status);
    }
}
