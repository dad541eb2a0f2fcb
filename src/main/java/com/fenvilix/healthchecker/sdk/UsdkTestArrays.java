/*
 * Groups USDK test ids into fixed Integer arrays filled by the constructor, and maps a parent test
 * id to its group through getChildTestArray. Each array returned for a parent starts with that
 * parent's own id, followed by its child ids. parentTestArray lists exactly the eight ids that
 * getChildTestArray handles; any other id gets a new empty array, never null.
 */
package com.fenvilix.healthchecker.sdk;

public class UsdkTestArrays {
    //Parent tests
    public Integer[] parentTestArray;

    //Network tests
    public Integer[] networkArray;

    //Screen tests
    public Integer[] screenArray;

    //Test that are or have children
    public Integer[] mainScreenArray;
    public Integer[] sPenArray;
    public Integer[] microphoneArray;
    public Integer[] cameraArray;
    public Integer[] stressArray;
    /**
     * TestResultsAdapter checks membership here to decide whether a child row keeps its redo
     * button.
     */
    public Integer[] quickCheckArray;

    //Phones sensors
    public Integer[] sensorArray;

    //Buttons
    public Integer[] buttonArray;

    //Assisted quick check tests
    public Integer[] assistedQuickCheckArray;

    /**
     * Only these eight cases return a group; the network, sensor and button arrays are never
     * returned here. Example: 5003 gives microphoneArray, whose entries are 5003, 5051 and 5052,
     * the parent first.
     */
    public Integer[] getChildTestArray(int parentTestId) {
        switch (parentTestId) {
            case 2002:
                return screenArray;
            case 2011:
                return mainScreenArray;
            case 2008:
                return sPenArray;
            case 5003:
                return microphoneArray;
            case 8009:
                return cameraArray;
            case 9001:
                return stressArray;
            case 10001:
                return quickCheckArray;
            case 10002:
                return assistedQuickCheckArray;
            default:
                return new Integer[]{};
        }
    }

    /**
     * Every instance builds its own arrays, and callers such as TestResultsAdapter read the public
     * fields directly.
     */
    public UsdkTestArrays() {
        networkArray = new Integer[]{
                1001,
                1002,
                1003
        };

        //Screen
        screenArray = new Integer[]{
                2002,
                2051,
                2052,
                2053,
                2054,
                2055
        };

        mainScreenArray = new Integer[]{
                2011,
                20151,
                20152,
                20153,
                20154,
                20155
        };

        sPenArray = new Integer[]{
                2008,
                2061,
                2062,
                2063
        };

        sensorArray = new Integer[]{
                3001,
                3002,
                3003,
                3004,
                3005,
                3006
        };

        buttonArray = new Integer[]{
                4001,
                4002,
                4003,
                4004,
                4005
        };

        microphoneArray = new Integer[]{
                5003,
                5051,
                5052
        };

        cameraArray = new Integer[]{
                8009,
                8051,
                8052,
                8053,
                8054,
                8055,
                8056,
                8057,
                8058,
                8059,
                8060,
                8061,
                8062,
                8063,
                8064,
                8065,
                8066,
                8067,
                8068,
                8069,
                8070,
                8071,
                8076,
                8077,
                8078,
                8079,
                8080,
                8081,
                8082,
                8083,
                8084,
                8085,
                8086,
                8087
        };

        stressArray = new Integer[]{
                9001,
                9051,
                9052,
                9053
        };

        // Quick check reuses ids from the network and sensor groups, such as 1001 and 3001, so one
        // id can belong to several groups and membership alone does not name a single parent.
        quickCheckArray = new Integer[]{
                10001,
                1001,
                1002,
                1003,
                1004,
                1005,
                3001,
                3003,
                3005,
                3006,
                3007,
                4010,
                4013,
                5003,
                5008,
                6002,
                7001,
                8003,
                8004,
                8007,
                8008,
                8012
        };

        // Reuses all five button ids 4001 to 4005 and sensor ids 3001 to 3004 under the assisted
        // parent 10002.
        assistedQuickCheckArray = new Integer[]{
                10002,
                4001,
                4002,
                4003,
                4004,
                4005,
                3001,
                3002,
                3003,
                3004
        };

        // TestResultsAdapter creates child rows only for ids in this array; its order matches the
        // case order in getChildTestArray.
        parentTestArray = new Integer[]{
                2002,
                2011,
                2008,
                5003,
                8009,
                9001,
                10001,
                10002
        };
    }
}
