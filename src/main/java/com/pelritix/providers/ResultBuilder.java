/*
 * Turns the raw outcome of a device test (a status id, a reason code, an optional payload and an
 * exception) into a Result whose verdict is 1 for pass, 0 for fail or 2 otherwise. getResult and
 * getResultWithContext switch on the test id and read the payload in the shape that test sends: a
 * list, array, map, Gson LinkedTreeMap, File, Integer or Location. They store a normalized map as
 * the Result data and pick a reason code, often a fixed success code. When a payload is absent or
 * the status is not a success, most branches fall back to buildTestResult for the verdict and keep
 * the caller's reason code and exception. Checklist-style tests pass a list of child Results,
 * which buildParentTestResult folds into one verdict using the check helpers, and no state is kept
 * between calls.
 */
package com.pelritix.providers;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.pelritix.communicator.Result;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Has no instance fields beyond the constant, so each call builds and returns its own new Result
 * and separate instances behave identically.
 */
public class ResultBuilder {

    public static final String TAG = "ResultBuilder";

    /**
     * Builds result object from test result and test output data.
     * For tests with child tests, builds the overall result based on the child test results.
     *
     * @param testResultId Test result identifier.
     * @param reasonCode Reason code reported by the test.
     * @param data Test output data.
     * @param exception Exception, thrown during test execution.
     * @param testId Test identifier.
     *
     * @return result object.
     */
    public Result getResult(int testResultId, int reasonCode, Object data, Exception exception, int testId) {
        // Shared by several cases below; it holds the 0/1/2 verdict from buildTestResult when a
        // branch must inspect it before overriding the reason code.
        int testResult;
        // Each call creates one fresh Result, and branches set only the fields they need, so any
        // field a branch skips keeps Result's own default.
        Result result = new Result();
        // Every case ends in a return except the 1007 block, whose path without a payload
        // continues into the 3001 case.
        switch (testId) {
            // A success status (10001 or 1) needs a non-empty list payload, which is wrapped under
            // "Discovered SSID" and passes with 1151; a null, non-list or empty payload fails with
            // 1102 and no data. Any other status is mapped by buildTestResult and keeps the
            // caller's reason code and exception.
            case 1001:
                result.setTestId(testId);
                if (testResultId == 10001 || testResultId == 1) {
                    if (data != null) {
                        ArrayList<Object> mSsidList = null;
                        // The instanceof check keeps a non-list payload from throwing; the cast
                        // itself is unchecked, so the list elements are never inspected.
                        if (data instanceof ArrayList) {
                            mSsidList = (ArrayList<Object>) data;
                        }
                        if(mSsidList !=null) {
                            if (mSsidList.size() > 0) {
                                HashMap<String, Object> mMap = new HashMap<>();
                                mMap.put("Discovered SSID", mSsidList);
                                result.setData(mMap);
                                result.setTestResult(1);
                                Arrays.deepToString(mSsidList.toArray());
                                result.setReasonCode(1151);
                            } else {
                                result.setTestResult(0);
                                result.setReasonCode(1102);
                                result.setData(null);
                            }
                        } else {
                            result.setTestResult(0);
                            result.setReasonCode(1102);
                            result.setData(null);
                        }
                    }else
                    {
                        result.setTestResult(0);
                        result.setReasonCode(1102);
                        result.setData(null);
                    }
                } else {
                    testResult = buildTestResult(testResultId);
                    result.setTestResult(testResult);
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            // Same flow as 1001 for a device list reported under "Discovered Bluetooth devices",
            // with pass code 1251 and fail code 1202.
            case 1002:
                result.setTestId(testId);
                if (testResultId == 10001 || testResultId == 1) {
                    if (data != null) {
                        ArrayList<Object> mDeviceList = null;
                        if (data instanceof ArrayList) {
                            mDeviceList = (ArrayList<Object>) data;
                        }
                        if(mDeviceList !=null) {
                            if (mDeviceList.size() > 0) {
                                HashMap<String, Object> mMap = new HashMap<>();
                                mMap.put("Discovered Bluetooth devices", mDeviceList);
                                result.setData(mMap);
                                result.setTestResult(1);
                                result.setReasonCode(1251);
                            } else {
                                result.setTestResult(0);
                                result.setReasonCode(1202);
                                result.setData(null);
                            }
                        } else {
                            result.setTestResult(0);
                            result.setReasonCode(1202);
                            result.setData(null);
                        }
                    } else
                        {
                            result.setTestResult(0);
                            result.setReasonCode(1202);
                            result.setData(null);
                        }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            // The payload is stored as given, and the caller's reason code survives unless
            // buildTestResult yields 1, which replaces it with 1351. Example: status 10002 gives
            // verdict 0 with the caller's code.
            case 1003:
                result.setTestId(testId);
                result.setData(data);
                testResult = buildTestResult(testResultId);
                result.setTestResult(testResult);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                if(testResult == 1){
                    result.setTestResult(1);
                    result.setReasonCode(1351);
                }
                return result;
            // Data is attached only when present, so a null payload leaves the Result's data
            // untouched instead of being set explicitly; verdict and reason come straight from the
            // status.
            case 1004:
            case 1005:
                result.setTestId(testId);
                if(data != null){
                    result.setData(data);
                }
                testResult = buildTestResult(testResultId);
                result.setTestResult(testResult);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                return result;
            // No payload is attached for these ids; the verdict is the mapped status and the
            // caller's reason code is kept even on a pass.
            case 1006:
            case 5008:
            case 8001:
            case 8002:
                result.setTestId(testId);
                testResult = buildTestResult(testResultId);
                result.setTestResult(testResult);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                if(testResult == 1){
                    result.setTestResult(1);
                }
                return result;
            // Expects an Object[] of three Booleans (write, read and read-only, in that order); an
            // array shorter than three or holding non-Booleans throws at the casts.
            case 1007: {
                result.setTestId(testId);
                result.setData(data);
                testResult = buildTestResult(testResultId);
                result.setTestResult(testResult);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                // Only a non-null payload returns from inside this block, and the verdict set just
                // above is then replaced by the flag rules below.
                if(data != null){
                    boolean mWriteState = false;
                    boolean mReadState = false;
                    boolean mIsReadOnly = false;
                    boolean isStateArray = false;
                    if(data instanceof Object[]){
                        Object[] mObj = (Object[])data;
                        mWriteState = (boolean)mObj[0];
                        mReadState = (boolean)mObj[1];
                        mIsReadOnly = (boolean)mObj[2];
                        isStateArray = true;
                    }
                    if(isStateArray){
                        HashMap<String, Object> mMap = new HashMap<>();
                        mMap.put("Write state", mWriteState);
                        mMap.put("Read state", mReadState);
                        mMap.put("Is TAG read only", mIsReadOnly);
                        // The second-phone entry is written as a fixed false rather than read from
                        // the payload.
                        mMap.put("Is second phone used as tag", Boolean.FALSE);
                        result.setData(mMap);
                        // A status that mapped to 2 keeps verdict 2 whatever the flags say.
                        // Otherwise the tag passes with 1751 if it could be both written and read,
                        // or read while read-only; e.g. write=false, read=true, readOnly=true
                        // passes by the second rule, while read=false never passes.
                        if(testResult != 1 && testResult != 0){
                            result.setTestResult(2);
                            result.setReasonCode(reasonCode);
                        } else if(mWriteState && mReadState){
                            result.setTestResult(1);
                            result.setReasonCode(1751);
                        } else if(mReadState && mIsReadOnly){
                            result.setTestResult(1);
                            result.setReasonCode(1751);
                        } else {
                            result.setTestResult(0);
                            result.setReasonCode(reasonCode);
                        }
                    } else {
                        result.setTestResult(0);
                        result.setData(null);
                    }
                    return result;
                }
            }
            // Without data, the corner check below is applied.
            case 3001: {
                // Reached directly for 3001 or by falling through from 1007. A non-success status
                // returns the mapped verdict at once without data; an exception is present on the
                // Result only if the 1007 block ran first.
                result.setTestId(testId);
                if(testResultId != 10001 && testResultId != 1){
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    return result;
                }
                // With a success status, a null payload fails outright with the caller's reason
                // code.
                if(data != null){
                    HashMap<String, Object> mMap = new HashMap<>();
                    boolean mLeftTop = false;
                    boolean mLeftBottom = false;
                    boolean mRightTop = false;
                    boolean mRightBottom = false;
                    // The map must hold Boolean values under all four corner keys; a missing key
                    // unboxes null and throws NullPointerException. A payload that is not a
                    // HashMap leaves all corners false, so it fails below with no data attached.
                    if(data instanceof HashMap){
                        mMap = (HashMap<String, Object>)data;
                        mLeftTop = (boolean)mMap.get("LeftTop");
                        mLeftBottom = (boolean)mMap.get("LeftBottom");
                        mRightTop = (boolean)mMap.get("RightTop");
                        mRightBottom = (boolean)mMap.get("RightBottom");
                        result.setData(mMap);
                    }
                    // Passing needs every corner; e.g. three true and RightBottom false gives
                    // verdict 0 with the caller's reason code.
                    if(mLeftTop && mRightBottom && mLeftBottom && mRightTop){
                        result.setTestResult(1);
                        result.setReasonCode(3152);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(reasonCode);
                    }
                } else {
                    result.setTestResult(0);
                    result.setReasonCode(reasonCode);
                }
                return result;
            }
            // The payload map must carry an Integer under "Remaining blocks"; a negative value
            // overrides the incoming status with 10001 and so forces a pass. Example: status 0
            // with remaining blocks -1 yields verdict 1 and code 2151, while remaining 0 keeps
            // status 0 and the caller's code.
            case 2001: {
                result.setTestId(testId);
                // Starts as an empty map so the variable is never null; it is replaced only when
                // the payload really is a HashMap.
                HashMap<String, Object> mHashMap = new HashMap<>();
                int reCode;
                if(data != null){
                    if(data instanceof HashMap){
                        mHashMap = (HashMap)data;
                        result.setData(mHashMap);
                        // The (int) cast needs an Integer; a missing key unboxes null and throws
                        // NullPointerException.
                        if((int) mHashMap.get("Remaining blocks") < 0){
                            testResultId = 10001;
                        }
                    }
                } else {
                    // Null is stored explicitly here, whereas a non-null payload of another type
                    // leaves data unset.
                    result.setData(data);
                }
                reCode = buildTestResult(testResultId);
                result.setTestResult(reCode);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                if(reCode == 1){
                    result.setTestResult(1);
                    result.setReasonCode(2151);
                }
                return result;
            }
            // Identical flow to 2001, including the negative "Remaining blocks" override, with
            // pass code 2951.
            case 2009: {
                result.setTestId(testId);
                HashMap<String, Object> mmHashMap = new HashMap<>();
                int reeCode;
                if(data != null){
                    if(data instanceof HashMap){
                        mmHashMap = (HashMap)data;
                        result.setData(mmHashMap);
                        if((int) mmHashMap.get("Remaining blocks") < 0){
                            testResultId = 10001;
                        }
                    }
                } else {
                    result.setData(data);
                }
                reeCode = buildTestResult(testResultId);
                result.setTestResult(reeCode);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                if(reeCode == 1){
                    result.setTestResult(1);
                    result.setReasonCode(2951);
                }
                return result;
            }
            // Plain status mapping: no data is attached and the caller's reason code is kept for
            // every verdict.
            case 2003:
            case 2006:
            case 2007:
            case 3019:
            case 2020:
            case 2022:
            case 3009:
            case 3015:
            case 4006:
            case 4009:
                result.setTestId(testId);
                result.setTestResult(buildTestResult(testResultId));
                result.setReasonCode(reasonCode);
                result.setException(exception);
                return result;

            // The payload is an Integer count of touch points, and more than one passes with 2451;
            // e.g. 2 passes and 1 fails with the caller's code. A non-Integer payload counts as 0
            // and fails, while a null payload falls back to the mapped status.
            case 2004:
                result.setTestId(testId);
                if(data != null){
                    int mTouchPoint = 0;
                    if(data instanceof Integer){
                        mTouchPoint = (int)data;
                    }
                    HashMap<String, Object> mMap = new HashMap<>();
                    mMap.put("Total touch points", mTouchPoint);
                    result.setData(mMap);
                    if(mTouchPoint > 1){
                        result.setTestResult(1);
                        result.setReasonCode(2451);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(reasonCode);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                }
                return result;
            // Expects an Object[] of four Booleans in the order LeftTop, LeftBottom, RightTop,
            // RightBottom, rebuilt into a map under those keys; all four true passes with 2551. A
            // non-array payload reports four false values and fails with the caller's code.
            case 2005:
                result.setTestId(testId);
                if(data != null){
                    boolean mLeftTop = false;
                    boolean mLeftBottom = false;
                    boolean mRightTop = false;
                    boolean mRightBottom = false;
                    if(data instanceof Object[]){
                        Object[] mObj = (Object[])data;
                        mLeftTop = (boolean)mObj[0];
                        mLeftBottom = (boolean)mObj[1];
                        mRightTop = (boolean)mObj[2];
                        mRightBottom = (boolean)mObj[3];
                    }
                    HashMap<String, Object> mMap = new HashMap<>();
                    mMap.put("LeftTop", mLeftTop);
                    mMap.put("LeftBottom", mLeftBottom);
                    mMap.put("RightTop", mRightTop);
                    mMap.put("RightBottom", mRightBottom);
                    result.setData(mMap);
                    if(mLeftTop && mLeftBottom && mRightTop && mRightBottom){
                        result.setTestResult(1);
                        result.setReasonCode(2551);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(reasonCode);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                }
                return result;
            // The payload is a list of child Results, stored as the children and folded by
            // buildParentTestResult regardless of the incoming status. A non-list payload gives
            // verdict 2 with reason 118, and null data uses the mapped status.
            case 2002:
            case 2011:
                Log.e("SCREEN_CHECK", "resultBuilder  mirror case");
                result.setTestId(testId);
                result.setTestId(testId);
                if(data!=null) {
                    ArrayList<Result> finalTestResult = null;
                    boolean isResultArrayList = false;
                    if(data instanceof ArrayList){
                        isResultArrayList = true;
                        finalTestResult = (ArrayList<Result>) data;
                    }
                    if(isResultArrayList) {
                        result.setChildTestResult(finalTestResult);
                        // buildParentTestResult changes and returns the same object, so the
                        // reassignment keeps result pointing at the Result that already holds the
                        // children.
                        result = buildParentTestResult(result, finalTestResult);
                    } else {
                        result.setTestResult(2);
                        result.setReasonCode(118);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                }
                return result;
            // Children are aggregated only for status 10001; status 1 goes to the else branch and
            // maps to a pass without looking at children. A missing or non-list payload gives
            // verdict 2 and leaves the reason code unset.
            case 2008:
            case 2013:
            case 5003:
            case 30001:
                result.setTestId(testId);
                if(testResultId == 10001){
                    if(data != null) {
                        ArrayList<Result> ssFinalTestResult = null;
                        boolean isSSResultArrayList = false;
                        if(data instanceof ArrayList) {
                            isSSResultArrayList = true;
                            ssFinalTestResult = (ArrayList<Result>) data;
                        }
                        if(isSSResultArrayList) {
                            result.setChildTestResult(ssFinalTestResult);
                            result = buildParentTestResult(result, ssFinalTestResult);
                        } else {
                            result.setTestResult(2);
                        }
                    } else {
                        result.setTestResult(2);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                // The whole Result is serialized with toJSON for the log on every call through
                // this branch.
                Log.e("DSDK-7328", " result builder "+result.toJSON());
                return result;
            // Accepts the corner flags as an Object[], a HashMap or a Gson LinkedTreeMap, the map
            // type Gson produces when it parses a JSON object into a Map, so payloads restored
            // from JSON are read here too. Each shape is checked in turn, and a map missing a
            // corner key throws when null is unboxed.
            case 2021: {
                result.setTestId(testId);
                boolean mLeftTop = false;
                boolean mLeftBottom = false;
                boolean mRightTop = false;
                boolean mRightBottom = false;
                if(data != null){
                    if(data instanceof Object[]){
                        Object[] mObj = (Object[])data;
                        mLeftTop = (boolean)mObj[0];
                        mLeftBottom = (boolean)mObj[1];
                        mRightTop = (boolean)mObj[2];
                        mRightBottom = (boolean)mObj[3];
                    }
                    if (data instanceof HashMap){
                        HashMap<String, Object> mHMap = (HashMap<String, Object>)data;
                        mLeftTop = (boolean)mHMap.get("LeftTop");
                        mLeftBottom = (boolean)mHMap.get("LeftBottom");
                        mRightTop = (boolean)mHMap.get("RightTop");
                        mRightBottom = (boolean)mHMap.get("RightBottom");

                    }
                    if (data instanceof LinkedTreeMap){
                        LinkedTreeMap<String, Object> mHMap = (LinkedTreeMap<String, Object>)data;
                        mLeftTop = (boolean)mHMap.get("LeftTop");
                        mLeftBottom = (boolean)mHMap.get("LeftBottom");
                        mRightTop = (boolean)mHMap.get("RightTop");
                        mRightBottom = (boolean)mHMap.get("RightBottom");
                    }
                    Log.e("FOLD_BACK","Result Builderdragpoint "+mLeftTop+" "+mLeftBottom+" "+mRightTop+" "+mRightBottom);
                    HashMap<String, Object> mMap = new HashMap<>();
                    mMap.put("LeftTop", mLeftTop);
                    mMap.put("LeftBottom", mLeftBottom);
                    mMap.put("RightTop", mRightTop);
                    mMap.put("RightBottom", mRightBottom);
                    result.setData(mMap);
                    // All four corners must be true to pass with 22151; otherwise verdict 0 keeps
                    // the caller's reason code.
                    if(mLeftTop && mLeftBottom && mRightTop && mRightBottom){
                        result.setTestResult(1);
                        result.setReasonCode(22151);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(reasonCode);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                }
                return result;
            }
            // The touch count may arrive as an Integer, as a Double inside a LinkedTreeMap (Gson
            // parses JSON numbers as Double), or as an Integer inside a HashMap; entries of the
            // wrong type are skipped and leave the count at 0. Example: a LinkedTreeMap holding
            // 3.0 gives 3, which passes with 21051.
            case 2010:
                result.setTestId(testId);
                if(data != null){
                    int mTouchPoint = 0;
                    if(data instanceof Integer){
                        mTouchPoint = (int)data;
                    }
                    if (data instanceof LinkedTreeMap){
                        LinkedTreeMap<String, Object> mHMap = (LinkedTreeMap<String, Object>)data;
                        if (mHMap.containsKey("Total touch points") && mHMap.get("Total touch points") instanceof Double) {
                            mTouchPoint = ((Double) mHMap.get("Total touch points")).intValue();
                        }
                    }
                    if (data instanceof HashMap){
                        HashMap<String, Object> mHMap = (HashMap<String, Object>)data;
                        if (mHMap.containsKey("Total touch points") && mHMap.get("Total touch points") instanceof Integer) {
                            mTouchPoint = (int) mHMap.get("Total touch points");
                        }
                    }
                    Log.e("FOLD_BACK","Result Builder touchPoints "+mTouchPoint);
                    HashMap<String, Object> mHashMap4 = new HashMap<>();
                    mHashMap4.put("Total touch points", mTouchPoint);
                    result.setData(mHashMap4);
                    if(mTouchPoint > 1){
                        result.setTestResult(1);
                        result.setReasonCode(21051);
                    }
                    else
                   {
                        result.setTestResult(0);
                        result.setReasonCode(reasonCode);
                       }
                 }
                else
                     {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                }
                return result;
            // A File payload is reported under "File path" as the File object itself, not a path
            // string; other payload types attach nothing, and the verdict comes from the status.
            case 5004:
            case 5007:
                result.setTestId(testId);
                if(data != null){
                    if(data instanceof File){
                        File mFile = (File)data;
                        HashMap<String, Object> listHashMap = new HashMap<>();
                        listHashMap.put("File path", mFile);

                        result.setData(listHashMap);}
                }
                testResult = buildTestResult(testResultId);
                result.setTestResult(testResult);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                if(testResult == 1){ // in case if the test result is NA then SUCCESS code not applicable
                    result.setTestResult(1);
                    result.setReasonCode(201);
                }
                return result;
            // On a success status the payload must be a HashMap whose "INPUT" and "OUTPUT" are
            // Strings; equal strings pass with 5551, different ones fail with 5501, and a null
            // payload fails with 5502. A null INPUT throws on the equals call, and a non-map
            // payload throws at the cast.
            case 5005:
                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 1) {
                    if(data != null) {
                        result.setData(data);
                        HashMap<String, Object> mMap = (HashMap<String, Object>)data;
                        if (((String) mMap.get("INPUT")).equals((String) mMap.get("OUTPUT"))){
                            result.setTestResult(1);
                            result.setReasonCode(5551);
                        }else{
                            result.setTestResult(0);
                            result.setReasonCode(5501);}
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(5502);
                        result.setData(null);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            // Unlike the other branches, the raw status id is stored as the verdict without
            // buildTestResult, so 10001 stays 10001 rather than becoming 1. The exception is
            // attached only when there is no payload.
            case 5016:
                result.setTestId(testId);
                if(data != null){
                    result.setData(data);
                    result.setReasonCode(reasonCode);
                    result.setTestResult(testResultId);
                } else {
                    result.setReasonCode(reasonCode);
                    result.setTestResult(testResultId);
                    result.setException(exception);
                }
                Log.e("DSDK-7328", " result builder "+result.toJSON());
                return result;
            // On a success status an Integer payload is read as a battery status code; anything
            // else leaves 0, which isValidBatteryState rejects. Example: 2 passes with 6151 and 3
            // fails with 6102.
            case 6001:
            case 6003:
                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 1 || testResultId == 1) {
                    int mBatteryStatus = 0;
                    if(data != null) {
                        if(data instanceof Integer){
                            mBatteryStatus = (int) data;
                        }
                    }
                    HashMap<String, Integer> mMap = new HashMap<>();
                    mMap.put("Battery Charging State", mBatteryStatus);
                    result.setData(mMap);
                    if(isValidBatteryState(mBatteryStatus)){ // 2-Charging, 5-Full
                        result.setTestResult(1);
                        result.setReasonCode(6151);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(6102);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;

            // Passing needs the current temperature strictly below the threshold, which defaults
            // to 45. Example: 38 against 45 passes with 6251, and 45 against 45 fails with 6201. A
            // non-map payload keeps the current value at 0 and so passes, and map values must be
            // Integers.
            case 6002:
                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 1) {
                    int mCurrentTemp = 0;
                    int mThresHoldTemp = 45;
                    if(data != null) {
                        if(data instanceof HashMap) {
                            HashMap<String, Object> mmMap = (HashMap<String, Object>)data;
                            mCurrentTemp = (int) mmMap.get("Current Battery Temperature");
                            mThresHoldTemp = (int) mmMap.get("Threshold Battery Temperature");
                        }
                    }
                    // The payload is stored exactly as received, so a non-map payload is attached
                    // unchanged.
                    result.setData(data);

                    if( mCurrentTemp < mThresHoldTemp){
                        result.setTestResult(1);
                        result.setReasonCode(6251);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(6201);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            // The payload is cast straight to Location, so any other non-null type throws
            // ClassCastException. A location is reported as latitude and longitude joined by a
            // comma, e.g. "12.5,77.25", and passes with 7151; null data fails with 7102.
            case 7001:
                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 1) {
                    Location mLocation = null;
                    if(data != null) {
                        mLocation = (Location)data;
                    }
                    if(mLocation != null) {
                        HashMap<String, String> mMap = new HashMap<>();
                        mMap.put("Location", mLocation.getLatitude() + "," + mLocation.getLongitude());
                        result.setData(mMap);
                        result.setTestResult(1);
                        result.setReasonCode(7151);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(7102);
                        result.setData(null);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            // Expects an Object[] of two Integers, the satellite count and then the threshold, and
            // passing needs the count at or above the threshold; e.g. 5 and 4 passes with 7251,
            // while 3 and 4 fails with 7204. A non-array payload uses count 0 against the default
            // threshold 4 and fails.
            case 7002:
                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 1) {
                    if(data != null) {
                        Object[] mObj = null;
                        int mSatCount = 0;
                        int mThresholdCount = 4;
                        if(data instanceof Object[]){
                            mObj = (Object[])data;
                            mSatCount = (int)mObj[0];
                            mThresholdCount = (int)mObj[1];
                        }
                        HashMap<String, Object> mMap = new HashMap<>();
                        mMap.put("Satellite count", mSatCount);
                        mMap.put("Satellite Threshold count", mThresholdCount);
                        result.setData(mMap);
                        if (mSatCount >= mThresholdCount) {
                            result.setTestResult(1);
                            result.setReasonCode(7251);
                        } else {
                            result.setTestResult(0);
                            result.setReasonCode(7204);
                        }
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(7203);
                        result.setData(null);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            // On a success status the file comes from a File payload or from a "File path" String
            // in a HashMap or LinkedTreeMap. It must exist and be non-empty to pass with 204 and
            // its absolute path as data. An empty file fails with 122, and a missing file or
            // unusable payload fails with 123, both without data.
            case 2015:
            case 8003:
            case 8004: {
                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 1) {
                    File mFile = null;
                    if(data != null){
                        if (data instanceof File) {
                            mFile = (File) data;
                        } else if (data instanceof HashMap) {
                            HashMap<String, Object> mHashMap = (HashMap<String, Object>) data;
                            if (mHashMap.containsKey("File path")) {
                                // The path value must be a String; a null value reaches the File
                                // constructor, which throws NullPointerException.
                                String mString = (String) mHashMap.get("File path");
                                mFile = new File(mString);
                            }
                        } else if (data instanceof LinkedTreeMap){
                            LinkedTreeMap<String, Object> mHashMap = (LinkedTreeMap<String, Object>)data;
                            if (mHashMap.containsKey("File path")) {
                                String mString = (String) mHashMap.get("File path");
                                mFile = new File(mString);
                            }
                        }
                    }
                    if(mFile != null && mFile.exists()) {
                        if(mFile.length() > 0){
                            HashMap<String, Object> mHashMap3 = new HashMap<>();
                            mHashMap3.put("File path", mFile.getAbsolutePath());
                            result.setData(mHashMap3);
                            result.setTestResult(1);
                            result.setReasonCode(204);
                        } else {
                            result.setTestResult(0);
                            result.setReasonCode(122);
                        }
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(123);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            }
            // Same file checks as 2015 but not gated on the status: any non-null payload is
            // examined, and only a null payload uses the mapped status. A pass also stores the
            // File object next to its path, and failures clear data explicitly.
            case 2016:
            case 8007:
            case 8008: {
                result.setTestId(testId);
                if(data != null){
                    File mFile = null;
                    if (data instanceof File) {
                        mFile = (File) data;
                        // Both outcomes below replace this data, either with a fuller map or with
                        // null.
                        HashMap<String, Object> mPathMap = new HashMap<>();
                        mPathMap.put("File path", mFile.getAbsolutePath());
                        result.setData(mPathMap);
                    } else if (data instanceof HashMap) {
                        HashMap<String, Object> mHashMap = (HashMap<String, Object>) data;
                        if (mHashMap.containsKey("File path")) {
                            String mString = (String) mHashMap.get("File path");
                            mFile = new File(mString);
                        }
                    } else if (data instanceof LinkedTreeMap){
                        LinkedTreeMap<String, Object> mHashMap = (LinkedTreeMap<String, Object>)data;
                        if (mHashMap.containsKey("File path")) {
                            String mString = (String) mHashMap.get("File path");
                            mFile = new File(mString);
                        }
                    }
                    if(mFile != null && mFile.exists()) {
                        if(mFile.length() > 0){

                            result.setTestResult(1);
                            result.setReasonCode(204);
                            HashMap<String, Object> mHashMap3 = new HashMap<>();
                            mHashMap3.put("File path", mFile.getAbsolutePath());
                            mHashMap3.put("File", mFile);
                            result.setData(mHashMap3);
                        } else {
                            result.setTestResult(0);
                            result.setReasonCode(122);
                            result.setData(null);
                        }
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(123);
                        result.setData(null);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            }
            // The payload is cast to a list of child Results without a type check, so a non-list
            // throws ClassCastException; the elements are checked only when buildParentTestResult
            // reads them.
            case 8009:
            case 8022:
                result.setTestId(testId);
                result.setTestId(testId);
                if(data != null) {
                    ArrayList<Result> finalTestResult =(ArrayList<Result>) data;
                    result.setChildTestResult(finalTestResult);
                    result = buildParentTestResult(result, finalTestResult);
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                }
                return result;
            // Only a HashMap with a non-empty "File path" String contributes data, reported under
            // the same key; the verdict always comes from the status and the caller's reason code
            // is kept.
            case 8010:
            case 8011:
            case 8013:
            case 8014:
            case 8015:
            case 8016: {
                String mFilePath = "";
                if(data != null && data instanceof HashMap) {
                    HashMap<String, Object> mMap = (HashMap<String, Object>) data;
                    if(mMap.containsKey("File path")) {
                        mFilePath = (String) mMap.get("File path");
                    }
                }
                // The null check covers a map whose "File path" entry is present but holds null.
                if(mFilePath != null && !mFilePath.isEmpty()) {
                    Log.e("DATA_ISSUE", "mFile " + mFilePath);
                    HashMap<String, Object> mPathMap = new HashMap<>();
                    mPathMap.put("File path", mFilePath);
                    result.setData(mPathMap);
                }
                result.setTestId(testId);
                result.setTestResult(buildTestResult(testResultId));
                result.setReasonCode(reasonCode);
                result.setException(exception);
                return result;
            }
            // A success status passes with 81251 and ignores the payload; any other status maps
            // normally with the caller's code.
            case 8012:
                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 1) {
                    result.setTestResult(1);
                    result.setReasonCode(81251);
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;

            // The payload is treated as child Results and folded into one verdict, and the status
            // id is ignored. With no payload the verdict is 2 and the caller's reason code is
            // kept; a non-list payload throws ClassCastException at the cast.
            case 8018:
            case 8019:
            case 10001:
            case 10002:
            case 10003:
            case 20001:
            case 20002:
                result.setTestId(testId);
                if(data != null){
                    Log.e("QCHKASSISTED","Result Builder data is not null ");
                    ArrayList<Result> ssFinalTestResult = (ArrayList<Result>) data;
                    Log.e("QCHKASSISTED","Result Builder value received true ");
                    result.setChildTestResult(ssFinalTestResult);
                    result = buildParentTestResult(result, ssFinalTestResult);
                } else
                {
                    Log.e("AcmeDiagTool","ResultBuilder Quick check/qcb/assited indeterminate loop");
                    result.setTestResult(2);
                    result.setReasonCode(reasonCode);
                }
                Log.e("QCHKASSISTED", "Result Builder testResult "+result.toJSON());
                return result;

            // Children are aggregated for status 10001 or 10002, so even a failed status is judged
            // by its children. Statuses 1 and 0 are outside that set and are mapped directly, and
            // a missing or non-list payload yields verdict 2.
            case 9001:
                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 10002 ) {
                    if(data != null) {
                        ArrayList<Result> resultArrayList = null;
                        boolean value = false;
                        if(data instanceof  ArrayList) {
                            value = true;
                            resultArrayList = (ArrayList<Result>) data;
                        }

                        if(value) {
                            result.setChildTestResult(resultArrayList);
                            result = buildParentTestResult(result, resultArrayList);
                        } else {
                            result.setTestResult(2);
                        }
                    } else {
                        result.setTestResult(2);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            // The map payload must hold Float values under "Distance" and "Sensor Value"; a Double
            // or a missing entry throws at the cast. It passes with 3251 when the distance differs
            // from 1000.0 and is at most the sensor value, e.g. 0.0 against 5.0, while 1000.0, or
            // 6.0 against 5.0, fails with 3201. An empty or non-map payload falls back to the
            // mapped status.
            case 3002: {
                result.setTestId(testId);
                HashMap<String, Object> mMap = new HashMap<>();
                if(data != null){
                    if(data instanceof HashMap){
                        mMap = (HashMap<String, Object>)data;
                    }
                }
                if(mMap.size() > 0) {
                    float mDistance = (float) mMap.get("Distance");
                    float mMaxThresholdRange = (float) mMap.get("Sensor Value");
                    result.setData(mMap);
                    if(mDistance != 1000.0 && mDistance <= mMaxThresholdRange){
                        result.setTestResult(1);
                        result.setReasonCode(3251);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(3201);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            }
            // The heading passes with 3351 only if it is strictly above 355 or below 5 degrees, so
            // 358 and 2 pass while 5 and 355 fail with 3302. A non-Integer payload keeps the
            // reading at 0, which passes without any data attached.
            case 3003:
                result.setTestId(testId);
                if(data !=  null)
                {
                    int reading = 0;
                    if(data instanceof Integer ){
                        reading = (Integer) data;
                        HashMap<String, Object> mHashMap3 = new HashMap<>();
                        mHashMap3.put("Compass sensor value", reading);
                        result.setData(mHashMap3);
                    }
                    double degrees = reading;
                    if(degrees > 355 || degrees < 5) {
                        result.setTestResult(1);
                        result.setReasonCode(3351);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(3302);
                    }
                } else
                    {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }

                return result;
            // A non-empty list of readings passes with 3451, but the readings are not reported:
            // every path under the success status sets data to null.
            case 3004:

                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 1) {
                    if (data != null) {
                        ArrayList<Object> mReadingList = null;
                        if (data instanceof ArrayList) {
                            mReadingList = (ArrayList<Object>) data;
                        }
                        if (mReadingList != null) {
                            if (mReadingList.size() > 0) {
                                result.setData(null);
                                result.setTestResult(1);
                                result.setReasonCode(3451);
                            } else {
                                result.setTestResult(0);
                                result.setReasonCode(3401);
                                result.setData(null);
                            }
                        }else {
                            result.setTestResult(0);
                            result.setReasonCode(3401);
                            result.setData(null);
                        }
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(3401);
                        result.setData(null);
                    }

                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            // Expects an Object[] of three Floats (X, Y, Z) and a Boolean change flag. Only all
            // three axes being exactly zero fails with 3502, any non-zero axis passes with 3551,
            // and the change flag is reported but not judged. A non-array or null payload fails
            // with 3501.
            case 3005:
                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 1) {
                    if(data != null) {
                        Object[] mObj = null;
                        float mAxisX = 0;
                        float mAxisY = 0;
                        float mAxisZ = 0;
                        boolean mIsSensorChanged = false;
                        // size serves as a flag, set to 1 only when the array was read.
                        int size = 0;
                        if(data instanceof Object[]){
                            mObj = (Object[])data;
                            mAxisX = (float) mObj[0];
                            mAxisY = (float) mObj[1];
                            mAxisZ = (float) mObj[2];
                            mIsSensorChanged = (boolean) mObj[3];
                            size = 1;
                        }

                        if (size == 1){
                            HashMap<String, Object> mMap = new HashMap<>();
                            mMap.put("X-axis", mAxisX);
                            mMap.put("Y-axis", mAxisY);
                            mMap.put("Z-axis", mAxisZ);
                            mMap.put("Is sensor change", mIsSensorChanged);
                            result.setData(mMap);
                            if (mAxisX == 0 && mAxisY == 0 && mAxisZ == 0) {
                                result.setTestResult(0);
                                result.setReasonCode(3502);
                            } else {
                                result.setTestResult(1);
                                result.setReasonCode(3551);
                            }
                        } else {
                            result.setTestResult(0);
                            result.setReasonCode(3501);
                            result.setData(null);
                        }

                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(3501);
                        result.setData(null);
                    }

                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            // A success status needs a non-empty HashMap payload, stored as is, to pass with 3651;
            // an empty map, a non-map or null fails with 3601 and no data.
            case 3006: {
                HashMap<String, Object> mMap = new HashMap<>();
                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 1) {
                    if(data != null) {
                        if(data instanceof HashMap) {
                            mMap = (HashMap<String, Object>) data;
                        }
                        if(mMap.size() > 0) {
                            result.setData(mMap);
                            result.setTestResult(1);
                            result.setReasonCode(3651);
                        } else {
                            result.setTestResult(0);
                            result.setReasonCode(3601);
                            result.setData(null);
                        }
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(3601);
                        result.setData(null);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            }
            // Same rule as 3006, with pass code 3751 and fail code 3701.
            case 3007: {
                HashMap<String, Object> mMap = new HashMap<>();
                result.setTestId(testId);
                if(testResultId == 10001 || testResultId == 1) {
                    if(data != null) {
                        if(data instanceof HashMap) {
                            mMap = (HashMap<String, Object>) data;
                        }
                        if(mMap.size() > 0) {
                            result.setData(mMap);
                            result.setTestResult(1);
                            result.setReasonCode(3751);
                        } else {
                            result.setTestResult(0);
                            result.setReasonCode(3701);
                            result.setData(null);
                        }
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(3701);
                        result.setData(null);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;
            }

            // Passes with 31351 when the status maps to 1; otherwise the mapped verdict and the
            // caller's reason code stand.
            case 3013:
                result.setTestId(testId);

                testResult = buildTestResult(testResultId);
                result.setTestResult(testResult);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                if(testResult == 1){
                    result.setTestResult(1);
                    result.setReasonCode(31351);
                }  if(testResult == 10002){
                    result.setTestResult(0);
                }
                return result;
            // An Integer payload is read as beats per minute: more than 40 passes with 31451, and
            // 40 or less fails with 34001. A non-Integer payload counts as 0 and fails without
            // data.
            case 3014:
                result.setTestId(testId);
                if(data != null) {
                    int heartBeat = 0;
                    if(data instanceof Integer) {
                        heartBeat = (int) data;
                        HashMap<String, Object> mHashMap3 = new HashMap<>();
                        mHashMap3.put("Beats Per Minute", heartBeat);
                        result.setData(mHashMap3);
                    }
                    if(heartBeat > 40) {
                        result.setTestResult(1);
                        result.setReasonCode(31451);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(34001);
                    }
                } else
                {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                return result;

            // The payload passes through unchanged; a mapped pass replaces the reason code with
            // 202, while other verdicts keep the caller's.
            case 4001:
            case 4002:
            case 4003:
            case 4005:
                result.setTestId(testId);
                result.setData(data);
                testResult = buildTestResult(testResultId);
                result.setTestResult(testResult);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                if(testResult == 1){
                    result.setTestResult(1);
                    result.setReasonCode(202);
                }
                return result;

            // Expects an Object[] of two Booleans (volume up, then down), both of which must be
            // true to pass with 202. The exception is attached on every path, including a pass.
            case 4004:
                result.setTestId(testId);
                result.setException(exception);
                if (data != null) {
                    boolean mVolumeUp = false;
                    boolean mVolumeDown = false;
                    if(data instanceof Object[]) {
                        Object[] objects = (Object[]) data;
                        mVolumeUp = ((boolean) objects[0]);
                        mVolumeDown = ((boolean) objects[1]);
                    }
                    HashMap<String, Object> mMap2 = new HashMap<>();
                    mMap2.put("volumeup", mVolumeUp);
                    mMap2.put("volumedown", mVolumeDown);
                    result.setData(mMap2);
                    if (mVolumeUp && mVolumeDown) {
                        result.setTestResult(1);
                        result.setReasonCode(202);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(reasonCode);
                    }
                } else {
                    result.setTestResult(buildTestResult(testResultId));
                    result.setReasonCode(reasonCode);
                }
                return result;

            // Reads Float usage values and thresholds for RAM, CPU and disk from a HashMap, and
            // each value must be strictly below its threshold to pass with 41051, else 41002.
            // Example: RAM 50/80, CPU 30/90 and disk 70/95 pass, but disk 95/95 fails. Without a
            // map all six stay 0, and 0 >= 0 makes it fail.
            case 4010:
                try {
                    float mRamThreshold = 0;
                    result.setTestId(testId);
                    float mRam = 0;
                    float mCpu = 0;
                    float mCpuThreshold = 0;
                    float mDisk = 0;
                    float mDiskThreshold = 0;
                    // A missing key or non-Float value throws here, before any data is set.
                    if(data != null && data instanceof HashMap) {
                        HashMap<String, Object> mUsageMap = (HashMap<String, Object>) data;
                        mRam = (float) mUsageMap.get("Ram value");
                        mRamThreshold = (float) mUsageMap.get("Ram threshold value");
                        mCpu = (float) mUsageMap.get("Cpu value");
                        mCpuThreshold = (float) mUsageMap.get("Cpu threshold value");
                        mDisk = (float) mUsageMap.get("Disk value");
                        mDiskThreshold = (float) mUsageMap.get("Disk threshold value");
                    }
                    HashMap<String, Object> mMap = new HashMap<>();
                    mMap.put("Ram value", mRam);
                    mMap.put("Ram threshold value", mRamThreshold);
                    mMap.put("Cpu value", mCpu);
                    mMap.put("Cpu threshold value", mCpuThreshold);
                    mMap.put("Disk value", mDisk);
                    mMap.put("Disk threshold value", mDiskThreshold);
                    result.setData(mMap);
                    // Written as negated >= comparisons, so a NaN value counts as below its
                    // threshold.
                    if(!(mRam >= mRamThreshold) && !(mCpu >= mCpuThreshold) && !(mDisk >= mDiskThreshold)) {
                        result.setTestResult(1);
                        result.setReasonCode(41051);
                    } else {
                        result.setTestResult(0);
                        result.setReasonCode(41002);
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
            // A mapped pass gets 41251, a mapped fail keeps the caller's code, and verdict 2 is
            // left as mapped.
            case 4012:
                result.setTestId(testId);
                result.setData(data);
                testResult = buildTestResult(testResultId);
                result.setTestResult(testResult);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                if(testResult == 1){
                    result.setTestResult(1);
                    result.setReasonCode(41251);
                } else if (testResult == 0){
                    result.setTestResult(0);
                    result.setReasonCode(reasonCode);
                }
                return result;
            // Like 1003, with pass code 41351; the payload is attached unchanged.
            case 4013:
                result.setTestId(testId);
                result.setData(data);
                testResult = buildTestResult(testResultId);
                result.setTestResult(testResult);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                if(testResult == 1){
                    result.setTestResult(1);
                    result.setReasonCode(41351);
                }
                if(testResult == 10002){
                    result.setTestResult(0);
                }
                return result;
            // 3010 and any unlisted id attach the payload as is, map the status and keep the
            // caller's reason code even on a pass.
            case 3010:
            default:
                result.setTestId(testId);
                result.setData(data);
                testResult = buildTestResult(testResultId);
                result.setTestResult(testResult);
                result.setReasonCode(reasonCode);
                result.setException(exception);
                if(testResult == 1){
                    result.setTestResult(1);
                }
                return result;
        }
    }

    /**
     * Handles tests whose verdict depends on settings read through JsonUtil with the given
     * Context; any other test id returns a new Result on which no setter has been called. Unlike
     * getResult, reason codes here come from getReasonCodeForTest rather than from fixed literals.
     */
    public Result getResultWithContext(Context context, int testResultId, int reasonCode, Object data, Exception exception, int testId) {
        int testResult;
        Result result = new Result();
        // mInputValue stays "NA" unless a String payload or the count map replaces it;
        // mOutputValue starts empty.
        String mInputValue = "NA";
        String mOutputValue = "";
        switch (testId) {
            case 4008:
            case 8005:
            case 8006:
                result.setTestId(testId);
                if (testResultId == 10001 || testResultId == 1) {

                    // Execution modes 1, 5 and 6 skip the count comparison and use the plain
                    // status mapping below. All other modes compare the count that was played with
                    // the count the user picked.
                    if (new JsonUtil().getExecutionMode(context) != 1 && new JsonUtil().getExecutionMode(context) != 6
                            && new JsonUtil().getExecutionMode(context) != 5) {
                        if (data != null) {
                            if (data instanceof HashMap) {
                                HashMap<String, String> mMap = (HashMap<String, String>) data;

                                // 4008 reads "Vibrate count" and the other two ids read "Flash
                                // played count", and the same key is written back so the reported
                                // map mirrors the input.
                                if (testId == 4008) {
                                    mInputValue = mMap.get("Vibrate count");
                                } else {
                                    mInputValue = mMap.get("Flash played count");
                                }
                                mOutputValue = mMap.get("User selected count");

                                HashMap<String, Object> mCountMap = new HashMap<>();
                                if (testId == 4008) {
                                    mCountMap.put("Vibrate count", mInputValue);
                                } else {
                                    mCountMap.put("Flash played count", mInputValue);
                                }
                                mCountMap.put("User selected count", mOutputValue);
                                result.setData(mCountMap);
                                // Counts are compared as Strings, so "3" equals "3" but not "03".
                                // A pass gives 4851 for 4008, 8551 for 8005 and 8651 for 8006, and
                                // a mismatch gives the matching fail code. A missing count key
                                // leaves null here and throws.
                                if (mInputValue.equals(mOutputValue)) {
                                    result.setTestResult(1);
                                    result.setReasonCode(getReasonCodeForTest(testId, 1, true));

                                } else {
                                    result.setTestResult(0);
                                    result.setReasonCode(getReasonCodeForTest(testId, 0, true));

                                }
                            } else {
                                // A non-map payload fails with the no-data code, e.g. 8502 for
                                // 8005, and sets no data; the null branch below also clears data.
                                result.setTestResult(0);
                                result.setReasonCode(getReasonCodeForTest(testId, 0, false));
                            }
                        } else {
                            result.setTestResult(0);
                            result.setReasonCode(getReasonCodeForTest(testId, 0, false));
                            result.setData(null);
                        }
                    } else {
                        result.setTestId(testId);
                        result.setData(data);
                        testResult = buildTestResult(testResultId);
                        result.setTestResult(testResult);
                        result.setReasonCode(reasonCode);
                        result.setException(exception);
                        if (testResult == 1) {
                            result.setTestResult(1);
                        }
                    }
                } else {
                    // A non-success status maps directly, keeping the caller's reason code and
                    // exception.
                    testResult = buildTestResult(testResultId);
                    result.setTestResult(testResult);
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
            break;
            // On a success status the payload is either a String or a HashMap with "INPUT" and
            // "OUTPUT" lists. When JsonUtil reports single-file play for this test, the result
            // passes with 201 and only INPUT, which holds the String payload, or "NA" when a map
            // was given; otherwise the two lists are compared.
            case 5015:
            case 5009:
            case 5006:
            case 5001:
            case 5002:

                result.setTestId(testId);
                // Empty defaults keep the lists non-null for a String payload; a map without these
                // keys replaces them with null.
                ArrayList<Object> mInputList = new ArrayList<>();
                ArrayList<Object> mOutputList = new ArrayList<>();

                if (testResultId == 10001 || testResultId == 1) {
                    if (data != null) {
                        boolean isValidData = false;
                        if (data instanceof String) {
                            mInputValue = (String) data;
                            isValidData = true;
                        }
                        if (data instanceof HashMap) {
                            HashMap<String, Object> mIntArrayMap = (HashMap<String, Object>) data;
                            mInputList = (ArrayList<Object>) mIntArrayMap.get("INPUT");
                            mOutputList = (ArrayList<Object>) mIntArrayMap.get("OUTPUT");
                            isValidData = true;
                        }

                        if (isValidData) {
                            HashMap<String, Object> mMap = new HashMap<>();
                            if (new JsonUtil().isSingleFilePlay(context,testId)) {
                                mMap.put("INPUT", mInputValue);
                                result.setData(mMap);
                                result.setTestResult(1);
                                result.setReasonCode(201);
                            }else {
                                mMap.put("INPUT", mInputList);
                                mMap.put("OUTPUT", mOutputList);
                                result.setData(mMap);
                                // Lists of different length fail at once with the test's fail
                                // code. Lists of equal length are compared element by element with
                                // equals, and two nulls count as equal.
                                if (mInputList.size() == mOutputList.size()) {
                                    boolean isSame = true;
                                    int reCode = getReasonCodeForTest(testId, 1, true);
                                    // The loop keeps going after a mismatch, so reCode ends as the
                                    // fail code if any element differs. Example for 5001: [1,2,3]
                                    // against [1,2,4] gives verdict 0 and 5101, while identical
                                    // lists give 1 and 5151.
                                    for (int i = 0; i < mInputList.size(); i++) {
                                        if (mInputList.get(i) == null ? mOutputList.get(i) != null : !mInputList.get(i).equals(mOutputList.get(i))) {
                                            isSame = false;
                                            reCode = getReasonCodeForTest(testId, 0, true);
                                        }
                                    }
                                    if (isSame) {
                                        result.setTestResult(1);
                                    } else {
                                        result.setTestResult(0);
                                    }
                                    result.setReasonCode(reCode);
                                } else {
                                    result.setTestResult(0);
                                    int reCode = getReasonCodeForTest(testId, 0, true);
                                    result.setReasonCode(reCode);
                                }
                            }
                        }
                        else {
                            // A payload that is neither a String nor a HashMap fails with the
                            // test's no-data code, e.g. 5902 for 5009.
                            result.setData(null);
                            result.setTestResult(0);
                            int reCode = getReasonCodeForTest(testId, 0, false);
                            result.setReasonCode(reCode);
                        }
                    } else {
                        result.setData(null);
                        result.setTestResult(0);
                        int reCode = getReasonCodeForTest(testId, 0, false);
                        result.setReasonCode(reCode);
                    }

                } else {
                    testResult = buildTestResult(testResultId);
                    result.setTestResult(testResult);
                    result.setReasonCode(reasonCode);
                    result.setException(exception);
                }
                break;
            default:
        }
        // Cases here use break rather than return, so every branch, including the empty default,
        // reaches this single return.
        return result;
    }

    /**
     * Builds the overall result of test-checklist with list of child test results.
     * Fails if any child test failed, otherwise passes if any child test passed,
     * otherwise the result is indeterminate.
     *
     * @param result Current test result.
     * @param finalTestResult List of child test results.
     *
     * @return built result of test-checklist.
     */
    public final Result buildParentTestResult(Result result, ArrayList<Result> finalTestResult) {
        // The checks run in priority order, so one failed child outweighs any number of passes.
        // Examples: [1,1] and [1,2] give 1/203, [2,2] gives 2/115 and [1,0,1] gives 0/114. An
        // empty list has no failure and is vacuously all-pass, so it yields 1/203. A child with an
        // unexpected value such as 3 and no pass ends in the last branch with 2/115.
        if(checkAnyResultFail(finalTestResult)) {
            result.setTestResult(0);
            result.setReasonCode(114);
        } else if(checkAllResultPass(finalTestResult)) {
            result.setTestResult(1);
            result.setReasonCode(203);
        } else if(checkAnyResultPass(finalTestResult)){
            result.setTestResult(1);
            result.setReasonCode(203);
        } else if(checkAllResultNotPerformed(finalTestResult)){
            result.setTestResult(2);
            result.setReasonCode(115);
        } else {
            result.setTestResult(2);
            result.setReasonCode(115);
        }
        return result;
    }

    /**
     * Stops at the first child with verdict 0, and an empty list gives false; a null element would
     * throw on getTestResult.
     */
    public final boolean checkAnyResultFail(ArrayList<Result> finalTestResult) {
        for (int i = 0; i < finalTestResult.size(); i++) {
            if (finalTestResult.get(i).getTestResult() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first child with verdict 1, and an empty list gives false.
     */
    public final boolean checkAnyResultPass(ArrayList<Result> finalTestResult) {
        for (int i = 0; i < finalTestResult.size(); i++) {
            if (finalTestResult.get(i).getTestResult() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only if every child has verdict 2; it stops at the first other value and returns true
     * for an empty list.
     */
    public final boolean checkAllResultNotPerformed(ArrayList<Result> finalTestResult) {
        for (int i = 0; i < finalTestResult.size(); i ++) {
            if (finalTestResult.get(i).getTestResult() != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any child has verdict 2, and an empty list gives false.
     */
    public final boolean checkAnyResultNP(ArrayList<Result> listCheckListResultInfo) {
        for(int i = 0; i < listCheckListResultInfo.size(); i++) {
            if(listCheckListResultInfo.get(i).getTestResult() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also tests for verdict 2, so it gives the same answer as checkAnyResultNP for any list.
     */
    public final boolean checkAnyResultNA(ArrayList<Result> listCheckListResultInfo) {
        for(int i = 0; i < listCheckListResultInfo.size(); i++) {
            if(listCheckListResultInfo.get(i).getTestResult() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same verdict-2 test as the two helpers above, and an empty list gives false.
     */
    public final boolean checkAnyResultError(ArrayList<Result> listCheckListResultInfo) {
        for(int i = 0; i < listCheckListResultInfo.size(); i++) {
            if(listCheckListResultInfo.get(i).getTestResult() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every child has verdict 2, including for an empty list; it matches
     * checkAllResultNotPerformed case for case.
     */
    public final boolean checkAllResultIndeterminant(ArrayList<Result> listCheckListResultInfo) {
        for (int i = 0; i < listCheckListResultInfo.size(); i++) {
            if(listCheckListResultInfo.get(i).getTestResult() != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every child has verdict 1; an empty list is vacuously all-pass, which
     * buildParentTestResult turns into a pass.
     */
    public final boolean checkAllResultPass(ArrayList<Result> finalTestResult) {
        for (int i = 0; i < finalTestResult.size(); i++) {
            if (finalTestResult.get(i).getTestResult() != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns test result.
     *
     * @param testResult Test result.
     *
     * @return result type.
     */
    public int buildTestResult(int testResult) {
        // Both status schemes are folded together: 10001 and 1 become 1, 10002 and 0 become 0, and
        // any other value, e.g. 10003 or -1, keeps the default 2.
        int nResult = 2;
        switch(testResult) {
            case 10001:
            case 1:
                nResult = 1;
                break;

            case 10002:
            case 0:
                nResult = 0;
                break;
        }
        return nResult;
    }

    /**
     * Picks a reason code by test id. When the flag is true, verdict 1 gives the test's pass code
     * and any other verdict its fail code, while false gives its no-data code. Example: (5009, 0,
     * true) gives 5901 and (8006, 1, false) gives 8602. Ids that are not listed return 201.
     */
    public final int getReasonCodeForTest(int testId, int testResult, boolean isFailureException){
        int code = 201;
        switch(testId){

            case 8005:


                if (isFailureException){
                    if (testResult == 1){
                        code = 8551;
                    } else {
                        code = 8501;
                    }
                }else{
                    code = 8502;
                }
                break;

            case 8006:


                if (isFailureException){
                    if (testResult == 1){
                        code = 8651;
                    } else {
                        code = 8601;
                    }
                }else{
                    code = 8602;
                }
                break;

            case 5001:

                if (isFailureException){
                    if (testResult == 1){
                        code = 5151;
                    } else {
                        code = 5101;
                    }
                }else{
                    code = 5102;
                }
                break;
            case 5002:

                if (isFailureException){
                    if (testResult == 1){
                        code = 5151;
                    } else {
                        code = 5201;
                    }
                }else{
                    code = 5202;
                }
                break;

            case 5006:

                if (isFailureException){// Data is present
                    if (testResult == 1){
                        code = 5651;
                    } else {
                        code = 5601;
                    }
                }else{
                    code = 5602;
                }
                break;

            case 5009:

                if (isFailureException){
                    if (testResult == 1){
                        code = 5951;
                    } else {
                        code = 5901;
                    }
                }else{
                    code = 5902;
                }
                break;

            case 4008:

                if (isFailureException){
                    if (testResult == 1){
                        code = 4851;
                    } else {
                        code = 4801;
                    }
                }else{
                    code = 4802;
                }
            break;

        }
        return code;
    }

    /**
     * Accepts only the two status values listed; any other int, including the 0 default used by
     * the battery branch, returns false.
     */
    public boolean isValidBatteryState(int val){
        switch (val){
            case 2:
            case 5:   // BatteryManager.BATTERY_STATUS_CHARGING = 2, BatteryManager.BATTERY_STATUS_FULL = 5
                return true;
        }
        return false;
    }
}
