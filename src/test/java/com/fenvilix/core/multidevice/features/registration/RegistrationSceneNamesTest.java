package com.fenvilix.core.multidevice.features.registration;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Scene names sent to the Registration feature pick the checkpoint its flow runs from.
 */
@RunWith(AppTestRunner.class)
public class RegistrationSceneNamesTest {

    @Test
    public void sceneNamesPickTheCheckpoint() {
        Context context = RuntimeEnvironment.getApplication();
        Hub hub = Hub.getInstance(context);

        // Any name holding "SignUp" (case-sensitive) goes to account creation.
        hub.launch("Registration", "NoPinSignUp");
        assertEquals(RegistrationFlow.CheckPoint.CreateAccount, RegistrationFlow.get(context).stateAdapter.getState(context).checkPoint);

        hub.launch("Registration", "codeverify");
        assertEquals(RegistrationFlow.CheckPoint.CodeVerify, RegistrationFlow.get(context).stateAdapter.getState(context).checkPoint);

        // "signup" in lower case matches nothing, so the stored checkpoint is run as it is.
        hub.launch("Registration", "signup");
        assertEquals(RegistrationFlow.CheckPoint.CodeVerify, RegistrationFlow.get(context).stateAdapter.getState(context).checkPoint);
    }
}
