/*
 * Lazily created singleton that forwards test events to one registered listener: progress as a
 * Result, errors as an ErrorModel and completion as a TestSuite.
 */
package com.pelritix.communicator;

import android.util.Log;

public class ResultCommunicator {

    public interface ResultCommunicatorListner {
        void OnComplete(TestSuite testSuite);
        void onError(ErrorModel error);
        void onNext(Result result);

    }

    public static ResultCommunicator mInstance;

    private ResultCommunicator() {}

    public static ResultCommunicator getInstance() {
        if (mInstance == null) {
            mInstance = new ResultCommunicator();
        }
        return mInstance;
    }

    /**
     * Static, so the listener belongs to the class rather than the instance; USDKController reads
     * it directly to decide whether a delivery can happen now.
     */
    public static ResultCommunicatorListner mListener;

    /**
     * The first listener stays; later calls are ignored while mListener is set.
     */
    public void setListener(ResultCommunicatorListner listener) {
        if (mListener == null) {
            mListener = listener;
        }
    }

    /**
     * With no listener TestCompleted only logs, while TestProgress and onException drop the event
     * silently.
     */
    public void TestCompleted(TestSuite testSuite) {
        if (mListener != null) {
            Log.e("ResultCommunicator","ResultCommunicator TestCompleted ");
            mListener.OnComplete(testSuite);
        } else
            Log.e("ResultCommunicator","ResultCommunicator is null ");
    }

    public void TestProgress(Result result) {
        if (mListener != null)
            mListener.onNext(result);
    }

    public void onException(ErrorModel error) {
        if (mListener != null)
            mListener.onError(error);
    }
}
