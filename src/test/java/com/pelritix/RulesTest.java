package com.pelritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvilix.start.AppTestRunner;
import com.pelritix.communicator.Result;
import com.pelritix.testlogic.ui.TouchGridSDKActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules of the tests with branches of their own, each through the container that runs it. */
@RunWith(AppTestRunner.class)
public class RulesTest {

    private static Result runOne(EngineRun run, int id) throws Exception {
        run.start(0, id).walkAll();
        assertEquals(1, run.results.size());
        return run.results.get(0);
    }

    /** GPS (7002): satellites below the threshold until the timeout fail; no report at all fails too. */
    @Test
    public void gpsFailsWhenTooFewSatellitesAreHeardBeforeTheTimeout() throws Exception {
        EngineRun few = new EngineRun().registered().granted().deviceOn();
        few.user = TestGroupsTest.satellitesInView(few, 2);
        Result result = runOne(few, 7002);
        assertEquals(0, result.getTestResult());
        assertEquals(7204, result.getReasonCode());
        Map<?, ?> data = (Map<?, ?>) result.getData();
        assertEquals(2, data.get("Satellite count"));
        assertEquals(4, data.get("Satellite Threshold count"));

        Result silent = runOne(new EngineRun().registered().granted().deviceOn(), 7002);
        assertEquals(0, silent.getTestResult());
        assertEquals(7203, silent.getReasonCode());
    }

    /**
     * Touch grid (2001): after the configured time without a touch the user is asked whether the
     * screen is damaged; "yes" with blocks left fails the test with the block counts.
     */
    @Test
    public void touchGridAsksAfterInactivityAndFailsWithBlocksLeft() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        boolean[] touched = {false};
        run.user = activity -> {
            if (touched[0] || !(activity instanceof TouchGridSDKActivity))
                return false;
            TouchGridSDKActivity grid = (TouchGridSDKActivity) activity;
            if (!TestGroupsTest.swipeBlocks(grid.touchView, grid.rectFList, 3))
                return false;
            // the finger went over every block but the last few
            touched[0] = true;
            return true;
        };
        Result result = runOne(run, 2001);
        assertEquals(0, result.getTestResult());
        assertEquals(106, result.getReasonCode());
        assertTrue((Integer) ((Map<?, ?>) result.getData()).get("Remaining blocks") > 0);
    }
}
