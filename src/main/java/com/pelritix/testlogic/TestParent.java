package com.pelritix.testlogic;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;

import java.util.ArrayList;

import net.minidev.json.JSONArray;

/**
 * Base for tests. It holds the shared progress and completion listeners and reads per-test
 * settings from the test suite JSON. Each getter returns its own default when there is no suite,
 * the path matches nothing, or the value has the wrong type.
 */
public class TestParent {

    public static final String TAG = "TestParent";
    /**
     * Shared by every TestParent instance. The last one set wins, and any instance can clear it.
     */
    public static UpdateUIListener sUpdateUIListner;
    public static UpdateBGTestListener sUpdateBGListener;
    public int mTestId;

    /**
     * Creates a test which reports its updates to the given UI listener
     * @param  updateUIListener UI Listener instance
     */
    public TestParent(UpdateUIListener updateUIListener) {
        // The listener is static, so constructing any TestParent with a listener replaces the one
        // every other instance reports to.
        sUpdateUIListner = updateUIListener;
    }

    public TestParent() {

    }

    /**
     * Set the UI Update listener instance
     * @param updateUIListener UI Listener instance
     */
    public void setUpdateUIListner(UpdateUIListener updateUIListener) {
        // This clears the static field, so it removes the listener for all instances, not just
        // this one. Passing null leaves no listener set.
        dispose();
        sUpdateUIListner = updateUIListener;
    }

    /**
     * disposes UI update instances
     */
    public void dispose() {
        if (sUpdateUIListner != null) {
            sUpdateUIListner = null;
        }
    }

    /**
     * Set the BGUI Update listener instance
     * @param updateBGListener background test listener instance
     */
    public void setsUpdateBGListener(UpdateBGTestListener updateBGListener) {
        disposeBGListener();
        sUpdateBGListener = updateBGListener;
    }

    /**
     * disposes BGUI update instances
     */
    public void disposeBGListener() {
        if (sUpdateBGListener != null) {
            sUpdateBGListener = null;
        }
    }

    /**
     * Method which get the time out values from the test suite configuration
     * @param  context  android context
     * @param  testId   testId to know whose time out needs to be extracted
     * @return    time out value for particular test
     */
    public int getTestTimeOut(Context context, int testId) {
        // This default is returned when there is no suite, no match or an unreadable value.
        int mTestTimeout = 20;
        // The suite is fetched and parsed again on every call, and nothing is cached between
        // getters.
        String testSuite = new JsonUtil().getTestSuite(context);
        // "NA" is the value that means no suite is available. The default is returned without
        // parsing.
        if (!testSuite.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext jaywayContext = JsonPath.using(configuration).parse(testSuite);
            try {
                String mTestCaseTimeOut = new SDKTestConfigConstant().getTestTimeOutConfigurationPath(testId);
                // The first match of the array is used, and any further matches are ignored.
                Object mTestId = jaywayContext.read(mTestCaseTimeOut);
                if (mTestId instanceof JSONArray) {
                    // The cast unboxes to Integer, so a decimal or a number too large for Integer
                    // throws, and the default is kept. An empty match makes get(0) throw and also
                    // keeps the default. A read that yields a non-array result leaves the default
                    // untouched.
                    mTestTimeout = (int) (((JSONArray) mTestId).get(0));
                }
            } catch (Exception e) {
            }
        }

        return mTestTimeout;
    }

    /**
     * Method which get the audio file volume level values from the test suite configuration
     * @param  context  android context
     * @param  testId   testId to know whose volume level needs to be extracted
     * @return    volume level value for particular test
     */
    public int getVolumeLevel(Context context, int testId) {
        // A volume of 0 is returned whenever the suite or the value is missing.
        int mVolumeLevel = 0;
        String testSuite = new JsonUtil().getTestSuite(context);
        if (!testSuite.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext jaywayContext = JsonPath.using(configuration).parse(testSuite);
            try {
                String mTestCaseGetVolume = new SDKTestConfigConstant().getTestVolumeConfigurationPath(testId);
                Object mTestId = jaywayContext.read(mTestCaseGetVolume);
                if (mTestId instanceof JSONArray) {
                    mVolumeLevel = (int) (((JSONArray) mTestId).get(0));
                }
            } catch (Exception e) {
            }
        }

        return mVolumeLevel;
    }

    /**
     * Method which get the volume level for quick check
     * @param  context  android context
     * @param  testId   testId to know whose volume level needs to be extracted
     * @param  quickCheckId volume id with respect to quick check
     * @return    volume level value for particular test
     */
    public int getVolumeLevelForQuickCheck(Context context, int testId, int quickCheckId) {
        int mVolumeLevel = 0;
        String testSuite = new JsonUtil().getTestSuite(context);
        if (!testSuite.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext jaywayContext = JsonPath.using(configuration).parse(testSuite);
            try {
                // The path depends on both the test id and the quick check id, so each quick check
                // can carry its own volume.
                String mTestCaseGetVolume = new SDKTestConfigConstant().getTestVolumeConfigurationPathForQuickCheck(testId,
                        quickCheckId);
                Object mTestId = jaywayContext.read(mTestCaseGetVolume);
                if (mTestId instanceof JSONArray) {
                    mVolumeLevel = (int) (((JSONArray) mTestId).get(0));
                }
            } catch (Exception e) {
            }
        }

        return mVolumeLevel;
    }

    /**
     * Method which get the frequency array from the test suite configuration
     * @param  context  android context
     * @param  testId   testId to know case id corresponding to the test
     * @return    Frequency array value for particular test
     */
    public ArrayList<Integer> getFrequencyArray(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        ArrayList<Integer> freqArray = new ArrayList<>();
        String mFrequencyPath = "NA";
        if (!testSuite.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext jaywayContext = JsonPath.using(configuration).parse(testSuite);
            try {

                // Only 5003 and 5016 select a configured path. Any other id reads the literal path
                // "NA", and a failure there is swallowed, so the list stays empty.
                if (testId == 5003) {
                    mFrequencyPath = new SDKTestConfigConstant()
                            .getSpeakerMicrophoneTestFrequencyConfigurationPath(testId);
                } else if (testId == 5016) {
                    mFrequencyPath = new SDKTestConfigConstant()
                            .getAutoReceiverTestFrequencyConfigurationPath(testId);
                }
                Object mTestId = jaywayContext.read(mFrequencyPath);
                if (mTestId instanceof JSONArray) {
                    Object freqArrayObject = ((JSONArray) mTestId).get(0);
                    if (freqArrayObject != null && freqArrayObject instanceof JSONArray) {
                        for (int i = 0; i < ((JSONArray) freqArrayObject).size(); i++) {
                            // A value that cannot be cast to int stops the loop, and the exception
                            // is swallowed, so the list can come back holding only the frequencies
                            // read before it.
                            freqArray.add((int) (((JSONArray) freqArrayObject).get(i)));
                        }
                    }
                }


            } catch (Exception e) {
            }
        }
        return freqArray;
    }

    /**
     * Method which get the frequencyarray for quick check
     * @param  context  android context
     * @param  testId   testId to know which quick check frequenct needs to be extracted from json
     * @param  quickCheckId frequency id with respect to quick check
     * @return     freq array corresponding to that particular quickcheck id
     */
    public ArrayList<Integer> getFrequencyArrayForQuickCheck(Context context, int testId, int quickCheckId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        ArrayList<Integer> freqArray = new ArrayList<>();
        if (!testSuite.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext jaywayContext = JsonPath.using(configuration).parse(testSuite);
            try {
                // The speaker-microphone path builder is used for every test id, unlike
                // getFrequencyArray, which chooses by id.
                String mFrequencyPath = new SDKTestConfigConstant()
                        .getSpeakerMicrophoneTestFrequencyConfigurationPathForQuickCheck(testId, quickCheckId);
                Object mTestId = jaywayContext.read(mFrequencyPath);
                if (mTestId instanceof JSONArray) {
                    Object freqArrayObject = ((JSONArray) mTestId).get(0);
                    if (freqArrayObject != null && freqArrayObject instanceof JSONArray) {
                        for (int i = 0; i < ((JSONArray) freqArrayObject).size(); i++) {
                            freqArray.add((int) (((JSONArray) freqArrayObject).get(i)));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return freqArray;
    }

    /**
     * Method which get the ram threshold from the test suite configuration
     * @param  context  android context
     * @param  testId   testId to know whose threshold needs to be extracted
     * @return    ram threshold value for particular test
     */
    public int getPerformanceRamThreshold(Context context, int testId) {
        // The RAM, CPU and disk thresholds all default to 80 when nothing can be read.
        int mRamThreshold = 80;
        String testSuite = new JsonUtil().getTestSuite(context);
        String mTestCaseGetRam;
        if (!testSuite.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext jaywayContext = JsonPath.using(configuration).parse(testSuite);
            try {
                // Test 4010 reads its own threshold path. Every other id is looked up as a child
                // entry under 4010. The CPU and disk getters below follow the same rule.
                if (testId == 4010) {
                    mTestCaseGetRam = new SDKTestConfigConstant().getPerformanceTestRamThresholdConfigurationPath(testId);
                } else {
                    mTestCaseGetRam = new SDKTestConfigConstant()
                            .getChildPerformanceTestRamThresholdConfigurationPath(testId, 4010);
                }
                Object mTestId = jaywayContext.read(mTestCaseGetRam);
                if (mTestId instanceof JSONArray) {
                    mRamThreshold = (int) (((JSONArray) mTestId).get(0));

                }
            } catch (Exception e) {
            }

        }
        return mRamThreshold;
    }

    /**
     * Method which get the cpu threshold from the test suite configuration
     * @param  context  android context
     * @param  testId   testId to know whose threshold needs to be extracted
     * @return    cpu threshold value for particular test
     */
    public int getPerformanceCpuThreshold(Context context, int testId) {
        int mCpuThreshold = 80;
        String testSuite = new JsonUtil().getTestSuite(context);
        String mTestCaseGetCpu;
        if (!testSuite.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext jaywayContext = JsonPath.using(configuration).parse(testSuite);
            try {
                if (testId == 4010) {
                    mTestCaseGetCpu = new SDKTestConfigConstant().getPerformanceTestCpuThresholdConfigurationPath(testId);
                } else {
                    mTestCaseGetCpu = new SDKTestConfigConstant()
                            .getChildPerformanceTestCpuThresholdConfigurationPath(testId, 4010);
                }
                Object mTestId = jaywayContext.read(mTestCaseGetCpu);
                if (mTestId instanceof JSONArray) {
                    mCpuThreshold = (int) (((JSONArray) mTestId).get(0));
                }

            } catch (Exception e) {

            }

        }
        return mCpuThreshold;
    }

    /**
     * Method which get the disk threshold from the test suite configuration
     * @param  context  android context
     * @param  testId   testId to know whose threshold needs to be extracted
     * @return    disk threshold value for particular test
     */
    public int getPerformanceDiskThreshold(Context context, int testId) {
        int mDiskThreshold = 80;
        String testSuite = new JsonUtil().getTestSuite(context);
        String mTestCaseGetdisk;
        if (!testSuite.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext jaywayContext = JsonPath.using(configuration).parse(testSuite);
            try {
                if (testId == 4010) {
                    mTestCaseGetdisk = new SDKTestConfigConstant().getPerformanceTestDiskThresholdConfigurationPath(
                            testId);
                } else {
                    mTestCaseGetdisk = new SDKTestConfigConstant()
                            .getChildPerformanceTestDiskThresholdConfigurationPath(testId, 4010);
                }
                Object mTestId = jaywayContext.read(mTestCaseGetdisk);
                if (mTestId instanceof JSONArray) {
                    mDiskThreshold = (int) (((JSONArray) mTestId).get(0));
                }

            } catch (Exception e) {

            }

        }
        return mDiskThreshold;
    }

    /**
     * Method which get the satelite threashold count from the test suite configuration
     * @param  context  android context
     * @param  testId   testId to know whose count needs to be extracted
     * @return   threshold count value for particular test
     */
    public int getSatelliteThresholdCount(Context context, int testId) {
        // This count also defaults to 80 when the suite or the value is missing.
        int mSateliteCount = 80;
        String testSuite = new JsonUtil().getTestSuite(context);
        String mTestCaseGetdisk;
        if (!testSuite.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext jaywayContext = JsonPath.using(configuration).parse(testSuite);

            try {
                mTestCaseGetdisk = new SDKTestConfigConstant().getSatelliteThresholdCountConfigurationPath(testId);

                Object mTestId = jaywayContext.read(mTestCaseGetdisk);
                if (mTestId instanceof JSONArray) {
                    mSateliteCount = (int) (((JSONArray) mTestId).get(0));
                }

            } catch (Exception e) {
            }

        }
        return mSateliteCount;
    }

    /**
     * Method which get the loop value from the test suite configuration
     * @param  context  android context
     * @param  testId   testId to know whose loop value needs to be extracted
     * @return  loop value for particular test
     */
    public boolean getLoopValue(Context context, int testId) {
        // Looping is on unless the suite explicitly sets it off.
        boolean mLoopValue = true;
        String testSuite = new JsonUtil().getTestSuite(context);
        String mTestCaseGetLoop;
        if (!testSuite.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext jaywayContext = JsonPath.using(configuration).parse(testSuite);
            try {
                mTestCaseGetLoop = new SDKTestConfigConstant().getLoopValueConfigurationPath(testId);
                Object mTestId = jaywayContext.read(mTestCaseGetLoop);
                if (mTestId instanceof JSONArray) {
                    // The cast needs a JSON boolean. A string such as "true" throws, and the
                    // default of true is kept.
                    mLoopValue = (boolean) ((JSONArray) mTestId).get(0);
                }

            } catch (Exception e) {

            }

        }
        return mLoopValue;

    }

    /**
     * Method which get the multiplesound boolean value from the test suite configuration
     * @param  context  android context
     * @param  testId   testId to know whose boolean value needs to be extracted
     * @return   multiplesound boolean value for particular test
     */
    public boolean getMultipleSoundsValue(Context context, int testId) {
        // Multiple sounds are off unless the suite explicitly turns them on.
        boolean mMultipleSoundsValue = false;
        String testSuite = new JsonUtil().getTestSuite(context);
        String mTestCaseGetLoop;
        if (!testSuite.equals("NA")) {
            Configuration configuration = Configuration.defaultConfiguration();
            ReadContext jaywayContext = JsonPath.using(configuration).parse(testSuite);
            try {
                mTestCaseGetLoop = new SDKTestConfigConstant().getMultipleSoundsValueConfigurationPath(testId);
                Object mTestId = jaywayContext.read(mTestCaseGetLoop);
                if (mTestId instanceof JSONArray) {
                    // A non-boolean value throws inside the try, and false is returned.
                    mMultipleSoundsValue = (boolean) ((JSONArray) mTestId).get(0);
                }

            } catch (Exception e) {

            }

        }
        return mMultipleSoundsValue;

    }

    public interface UpdateUIListener {

        void onProgress(Object objResponse);

        void onComplete(Result value);
    }

    public interface UpdateBGTestListener {

        void onProgress(Object objResponse);

        void onComplete(Result value);
    }

    /**
     * This runs on ON_CREATE only when the instance is registered as a lifecycle observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void init() {

    }

    /**
     * Maps a raw test status to a test result: <br>
     *     0 and 10002 give 0, <br>
     *     1 and 10001 give 1, <br>
     *     any other value gives 2. <br>
     * @param value raw test status
     * @return mapped test result
     */
    public int buildTestResult(int value) {
        // 10002 passes both checks and falls through to the final return, giving the same result
        // as 0.
        if (value != 0) {
            if (value == 1 || value == 10001) {
                return 1;
            }
            if (value != 10002) {
                return 2;
            }
        }
        return 0;
    }

}
