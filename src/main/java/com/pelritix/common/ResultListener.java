/*
 * Streaming callbacks: onNext for each Result, onError on failure and onComplete with the finished
 * TestSuite.
 */
package com.pelritix.common;

import com.pelritix.communicator.ErrorModel;
import com.pelritix.communicator.Result;
import com.pelritix.communicator.TestSuite;

public interface ResultListener {
    void onNext(Result result);

    void onError(ErrorModel errorModel);

    void onComplete(TestSuite testSuite);
}
