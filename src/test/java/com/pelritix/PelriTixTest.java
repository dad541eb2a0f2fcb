package com.pelritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvilix.start.AppTestRunner;
import com.pelritix.communicator.Result;
import com.pelritix.ui.FragmentContainerBluetoothActivity;
import com.pelritix.ui.FragmentContainerWifiActivity;
import com.pelritix.ui.SDKContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class PelriTixTest {

    @Test
    public void aSuiteOfTwoRunsInOrderAndCompletes() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn().start(0, 1001, 1002);
        Activity wifi = run.next();
        assertTrue(wifi instanceof FragmentContainerWifiActivity);
        run.walk(wifi);
        assertEquals(1, run.results.size());
        assertNull(run.completed);
        Activity bluetooth = run.next();
        assertTrue(bluetooth instanceof FragmentContainerBluetoothActivity);
        run.walk(bluetooth);

        assertEquals(2, run.results.size());
        assertEquals(1001, run.results.get(0).getTestId());
        assertEquals(1002, run.results.get(1).getTestId());
        for (Result result : run.results)
            assertEquals(1, result.getTestResult());
        assertNotNull(run.completed);
        assertEquals(2, run.completed.getResultList().size());
        assertTrue(run.errors.isEmpty());
        assertNull(run.next());
    }

    @Test
    public void anEmptySuiteIsRefused() throws Exception {
        EngineRun run = new EngineRun().registered().granted().start(0);
        assertEquals(1, run.errors.size());
        assertEquals(105, run.errors.get(0).getReasonCode());
        assertNull(run.completed);
        assertNull(run.next());
    }

    @Test
    public void anEngineNotRegisteredIsRefused() throws Exception {
        EngineRun run = new EngineRun().granted().start(0, 1001);
        assertEquals(1, run.errors.size());
        assertEquals(196, run.errors.get(0).getReasonCode());
        assertNull(run.next());
    }
}
