package com.pelritix.communicator;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The set of tests a caller asks the engine to run, and, once the run is over, the results the
 * engine hands back for them. Device type 0 is a phone and 1 a watch.
 */
@Keep
public class TestSuite implements Serializable {

    @SerializedName("testIdList")
    private List<Integer> testIdList;

    @SerializedName("resultList")
    private List<Result> resultList;

    @SerializedName("transactionID")
    private String transactionID;

    @SerializedName("deviceType")
    private int deviceType = 0;

    public List<Integer> getTestIdList() {
        return testIdList;
    }

    public void setTestIdList(List<Integer> testIdList) {
        this.testIdList = testIdList;
    }

    public List<Result> getResultList() {
        return resultList;
    }

    public void setResultList(List<Result> resultList) {
        this.resultList = resultList;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * 0 (the default) runs the phone containers, 1 the watch containers.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
