/*
 * Builds lists of child Result entries for display defect checks, one per enabled neural key.
 * getChildResults and getFailChildResults store the caller's testID in the shared static field and
 * load that test's JSON, using the group child JSON when the ID is 2011. They then collect the
 * keys flagged true under "neural" and turn each one into a Result. The static testID also chooses
 * which of two code sets getChildTestID and getChildTestReasonCode return, so it has to be set
 * before those lookups run.
 */
package com.pelritix.mirrortestv2.helpers;

import android.content.Context;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * This file creates the child report tests
 */
public class ChildTestHelper {

    /**
     * Shared by all calls and overwritten by getChildResults and getFailChildResults. A value of
     * 2011 selects the alternate ID and reason code set; any other value selects the default set.
     */
    public static int testID = 2002;


    /**
     * Gives every key the fixed test result 2 and the same reasonCode. An unknown key still yields
     * a Result, with test ID -1. A null key makes the string switch throw NullPointerException;
     * the catch logs it, so that key is left out.
     */
    public static ArrayList<Result> generateChildResult(List<String> childTests, int reasonCode) {
        ArrayList<Result> child_results = new ArrayList<Result>();

        for (String testKey: childTests) {
            try {
                Result result = new Result();
                result.setTestResult(2);
                result.setTestId(getChildTestID(testKey));
                result.setReasonCode(reasonCode);
                child_results.add(result);
            } catch (Exception e) {
                Log.e("TAG", "getChildResults Exception " + e.toString());
            }
        }

        return child_results;
    }

    /**
     * Maps a display key to its child test ID. With testID 2011 the ID is 2015 followed by the
     * key's digit, otherwise 205 followed by it, so "display-ghost-images" gives 20154 or 2054.
     * Unknown keys give -1.
     */
    public static int getChildTestID(String testKey) {


        switch (testKey) {
            case "display-crack":
                if (testID == 2011){
                    return 20151;
                }else {
                    return 2051;
                }

            case "display-black-ink-spots":
                if (testID == 2011){
                    return 20152;
                }else {
                    return 2052;
                }
            case "display-coloured-vertical-lines":
                if (testID == 2011){
                    return 20153;
                }else {
                    return 2053;
                }

            case "display-ghost-images":
                if (testID == 2011){
                    return 20154;
                }else {
                    return 2054;
                }

            case "display-purple-ink-stain":
                if (testID == 2011){
                    return 20155;
                }else {
                    return 2055;
                }
        }

        return -1;
    }

    /**
     * Returns the reason code for a child test result.
     */
    public static int getChildTestReasonCode(String testKey, int resultID) {
        Log.e("DSDK-5376", "getChildTestReasonCode " + testID);

        // A resultID of exactly 1 picks the first code of each pair, and every other value,
        // including 0, picks the second. For "display-crack" with testID 2002 that is 20501 for 1
        // and 2251 otherwise; with 2011 it is 21501 or 21151. An unknown key gives -1.
        switch (testKey) {
            case "display-crack":
                if (resultID == 1) {
                    return testID == 2011 ? 21501 : 20501;
                } else {
                    return testID == 2011 ? 21151 : 2251;
                }

            case "display-black-ink-spots":

                if (resultID == 1) {
                    return testID == 2011 ? 21601 : 20601;
                } else {
                    return testID == 2011 ? 21651 : 20651;
                }
            case "display-coloured-vertical-lines":

                if (resultID == 1) {
                    return testID == 2011 ? 21701 : 20701;
                } else {
                    return testID == 2011 ? 21751 : 20751;
                }

            case "display-ghost-images":

                if (resultID == 1) {
                    return testID == 2011 ? 21801 : 20801;
                } else {
                    return testID == 2011 ? 21851 : 20851;
                }

            case "display-purple-ink-stain":

                if (resultID == 1) {
                    return testID == 2011 ? 21901 : 20901;
                } else {
                    return testID == 2011 ? 21951 : 20951;
                }
        }


        return -1;
    }

    /**
     * Grades each key by its integer value: 0 becomes test result 1 and any other value becomes
     * test result 0. Keys are passed on unchanged, so they must already be in the "display-" form.
     * A non-integer value makes getInt throw; only that key is skipped, because next() has already
     * advanced the iterator.
     */
    public static ArrayList<Result> generateChildResult(Context context, JSONObject neural_results) {
        ArrayList<Result> child_results = new ArrayList<Result>();
        Iterator<String> keys = neural_results.keys();
        // Limits counting to one failure increment per call. For {"display-crack": 1,
        // "display-ghost-images": 2} both Results get test result 0, but incrementFailureCount
        // runs only once.
        boolean errorIncremented = false;

        while (keys.hasNext()) {
            try {
                String currentKey = keys.next();
                int resultID = neural_results.getInt(currentKey);

                Result result = new Result();

                if (resultID == 0) {
                    result.setTestResult(1);
                } else {
                    result.setTestResult(0);
                    if (errorIncremented == false) {
                        errorIncremented = true;
                        //Increment test retry only if it has not been incremented yet
                        //Passing the test ID because the limits are read from that test's JSON
                        ClientRetry.testID = testID;

                        ClientRetry.incrementFailureCount(context);
                    }
                }

                result.setTestId(getChildTestID(currentKey));
                result.setReasonCode(getChildTestReasonCode(currentKey, resultID));
                child_results.add(result);

            } catch (Exception e) {
                Log.e("TAG", "getChildResults Exception " + e.toString());
            }
        }

        return child_results;
    }

    /**
     * Accepts either {"config": {"neural": {...}}} or {"neural": {...}}; when "config" exists, the
     * top-level "neural" is not examined. Each key whose value is true is mapped through
     * getNeuralKey, so {"neural": {"crack": true, "ghost-images": false}} gives ["display-crack"].
     * A non-object "config" or "neural" entry throws out of this method.
     */
    public static List<String> getNeuralNetworkTests(JSONObject neural_results) throws Exception {
        List<String> tests = new ArrayList<>();
        LoggerSDK.getInstance().debugIssue("ChildTestHelper getNeuralNetworkTests " + neural_results.toString());

        if (neural_results.has("config")) {
            JSONObject config = neural_results.getJSONObject("config");
            if (config.has("neural")) {
                config.getJSONObject("neural");


                JSONObject neural = config.getJSONObject("neural");


                // The try encloses the whole loop, so a value getBoolean cannot read stops the
                // scan: keys already collected are kept and the remaining ones are dropped.
                try {
                    Iterator<String> keys = neural.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();

                        LoggerSDK.getInstance().debugIssue("getNeuralNetworkTests key " + key);

                        if (neural.getBoolean(key)) {
                            tests.add(getNeuralKey(key));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }else{
            if (neural_results.has("neural")) {
                neural_results.getJSONObject("neural");


                JSONObject neural = neural_results.getJSONObject("neural");


                try {
                    Iterator<String> keys = neural.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();

                        LoggerSDK.getInstance().debugIssue("getNeuralNetworkTests key " + key);

                        if (neural.getBoolean(key)) {
                            tests.add(getNeuralKey(key));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return tests;
    }

    /**
     * Returns null for any key outside the five known ones. That null is added to the list and
     * later dropped by generateChildResult's catch.
     */
    private static String getNeuralKey(String key) {
        //Neural keys and child test keys don't match, mapping them here.
        switch (key) {
            case "crack":
                return "display-crack";
            case "coloured-vertical-lines":
                return "display-coloured-vertical-lines";
            case "black-ink-spots":
                return "display-black-ink-spots";
            case "ghost-images":
                return "display-ghost-images";
            case "purple-ink-stain":
                return "display-purple-ink-stain";
        }
        return null;
    }

    public static ArrayList<Result> getChildResults(Context context, int reasonCode, int testID) {
        // Set first so that the JSON chosen below and every later ID and reason lookup use the
        // caller's ID. It stays set even if the rest fails.
        ChildTestHelper.testID = testID;
        LoggerSDK.getInstance().debugIssue("ChildTestHelper testID " + ChildTestHelper.testID);
        ArrayList<Result> child_results = null;
        // Any exception, such as one from reading the JSON, is printed and null is returned
        // instead of a list.
        try {
            JSONObject JsonResult = null;
            JsonUtil jsonUtil = new JsonUtil();
            if (ChildTestHelper.testID == 2011){
                JsonResult = jsonUtil.getGroupChildTestJSON(context, ChildTestHelper.testID);
            }else{
                JsonResult = jsonUtil.getTestJSON(context, ChildTestHelper.testID);
            }

            List<String> neural_tests = getNeuralNetworkTests(JsonResult);


            child_results = generateChildResult(neural_tests, reasonCode);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return child_results;
    }

    /**
     * Same as the two-argument overload, except that the test result comes from the caller instead
     * of the fixed 2.
     */
    public static ArrayList<Result> generateChildResult(List<String> childTests, int reasonCode, int testResult) {
        ArrayList<Result> child_results = new ArrayList<Result>();

        for (String testKey: childTests) {
            try {
                Result result = new Result();
                result.setTestResult(testResult);
                result.setTestId(getChildTestID(testKey));
                result.setReasonCode(reasonCode);
                child_results.add(result);
            } catch (Exception e) {
                Log.e("TAG", "getChildResults Exception " + e.toString());
            }
        }

        return child_results;
    }

    /**
     * Same flow as getChildResults, but every Result carries the caller's testResult. It also
     * returns null if any step throws.
     */
    public static ArrayList<Result> getFailChildResults(Context context, int reasonCode, int testID, int testResult) {
        ChildTestHelper.testID = testID;
        LoggerSDK.getInstance().debugIssue("ChildTestHelper testID " + ChildTestHelper.testID);
        ArrayList<Result> child_results = null;
        try {
            JSONObject JsonResult = null;
            JsonUtil jsonUtil = new JsonUtil();
            if (ChildTestHelper.testID == 2011){
                JsonResult = jsonUtil.getGroupChildTestJSON(context, ChildTestHelper.testID);
            }else{
                JsonResult = jsonUtil.getTestJSON(context, ChildTestHelper.testID);
            }

            List<String> neural_tests = getNeuralNetworkTests(JsonResult);

            child_results = generateChildResult(neural_tests, reasonCode, testResult);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return child_results;
    }
}
