package com.pelritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewTreeObserver;

import com.fenvilix.features.Device;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelritix.common.ReportUploadListener;
import com.pelritix.common.RegistrationListener;
import com.pelritix.communicator.ErrorModel;
import com.pelritix.communicator.RegistrationResult;
import com.pelritix.communicator.Result;
import com.pelritix.providers.StatusFragmentProvider;
import com.pelritix.ui.FragmentContainerBluetoothActivity;
import com.pelritix.ui.FragmentContainerWifiActivity;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.cloudcommunication.CloudCommunicationConstant;
import com.pelritix.util.cloudcommunication.CloudResultBuilder;
import com.pelritix.util.cloudcommunication.ReportUploadModel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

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
    public void aLiveCallDialsOnceWhenFlightModeIsTurnedOffAndTheAlertConfirmed() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        // a phone with a SIM and a dialer, in flight mode, running a BOH journey (mode 1)
        shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(run.app.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        ComponentName dialer = new ComponentName("dialer.app", "dialer.app.Dial");
        shadowOf(run.app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dialling = new IntentFilter(Intent.ACTION_DIAL);
        dialling.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(run.app.getPackageManager()).addIntentFilterForActivity(dialer, dialling);
        Settings.Global.putInt(run.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        run.config.put("$.TestSuite.executionMode", 1);
        Activity container = run.start(0, 1006).next();

        // the user turns flight mode off and confirms the alert before its next check
        Settings.Global.putInt(run.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        assertTrue(EngineRun.answerDialog(container));
        EngineRun.idleFor(3000);

        int dials = 0;
        for (Intent started; (started = shadowOf(run.app).getNextStartedActivity()) != null; )
            dials += Intent.ACTION_DIAL.equals(started.getAction()) ? 1 : 0;
        assertEquals(1, dials);
    }

    @Test
    public void aBluetoothScreenTurnedDuringTheFlightModeAlertDoesNotCrashTheApp() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        Settings.Global.putInt(run.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        run.config.put("$.TestSuite.executionMode", 6);
        Activity container = run.start(0, 1002).next();
        container.findViewById(R.id.button_sdk_next).performClick();
        EngineRun.idle();
        // the flight-mode alert waits and checks each second; the user turns the phone
        run.recreate(container);
        EngineRun.idleFor(3000);
        assertEquals(1002, run.results.get(0).getTestId());
    }

    @Test
    public void aRecentAppsTestRestartedWithNoWaitsForANewPress() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        SDKContainerActivity container = run.start(0, 4005).next();
        // recents is pressed but the return is not counted; the user then skips and answers No
        run.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        EngineRun.idle();
        container.findViewById(R.id.textView_sdk_skip).performClick();
        EngineRun.idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        EngineRun.idle();
        // the screen loses and regains focus without another press (a notification shade, say)
        ViewTreeObserver.OnWindowFocusChangeListener screen = (ViewTreeObserver.OnWindowFocusChangeListener) container.fragment;
        screen.onWindowFocusChanged(false);
        screen.onWindowFocusChanged(true);
        EngineRun.idleFor(1000);
        assertEquals(SDKContainerActivity.TestExecution.RUN, container.testExecution);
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

    @Test
    public void anExpiredLicenceTokenIsRenewedAndTheCloudRefusesIt() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            EngineRun run = new EngineRun().registered().granted();
            // registered earlier with the cloud, here the replacement on this machine; the token's
            // max age has run out, so startTest first asks consume-feature-license for a new one
            AppUtils utils = new AppUtils(run.app);
            utils.savePrefString(CloudCommunicationConstant.KEY_BASE_URL, utils.encrypt(server.baseUrl()));
            utils.savePrefString(AppUtils.PREF_TOKEN_TIME, String.valueOf(System.currentTimeMillis() - 7_200_000L));
            run.start(0, 1001);
            for (int i = 0; i < 100 && run.errors.isEmpty(); i++) {
                Thread.sleep(100);
                EngineRun.idle();
            }
            assertEquals(1, run.errors.size());
            assertEquals(187, run.errors.get(0).getReasonCode());
            assertNull(run.next());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRegistrationWithABaseUrlOutsideTheCloudIsRefused() throws Exception {
        EngineRun run = new EngineRun().granted();
        PelriTix engine = PelriTix.getInstance();
        List<ErrorModel> errors = registrationErrors(engine);
        engine.register(run.app, "licence", "asset-1", "356938035643809", "https://127.0.0.1:8765");
        assertEquals(180, errors.get(0).getReasonCode());
    }

    /** The errors the engine hands its registration listener, as they come. */
    private static List<ErrorModel> registrationErrors(PelriTix engine) {
        List<ErrorModel> errors = new ArrayList<>();
        engine.setRegistrationListener(new RegistrationListener() {
            @Override
            public void onComplete(RegistrationResult result) {
            }

            @Override
            public void onError(ErrorModel errorModel) {
                errors.add(errorModel);
            }
        });
        return errors;
    }

    /**
     * The engine's cloud answers at the base URL registration accepts: https on its default port
     * at the cloud's host, which the test JVM's hosts file (stubs/data/hosts) maps to this
     * machine. The server replacement listens there.
     */
    private static Device.Server cloud() throws Exception {
        return new Device.Server(RuntimeEnvironment.getApplication(), Path.of("stubs/data/operator.json"), 443);
    }

    @Test
    public void aFreshRegistrationReachesTheCloudWhichRefusesIt() throws Exception {
        EngineRun run = new EngineRun().granted().deviceOn();
        try (Device.Server ignored = cloud()) {
            PelriTix engine = PelriTix.getInstance();
            List<ErrorModel> errors = registrationErrors(engine);
            engine.register(run.app, "licence", "asset-1", "356938035643809", "https://sdk.diagnostics-cloud.example");
            Waits.until("the registration's answer", () -> !errors.isEmpty());
            // register-asset answered 403: the licence is refused.
            assertEquals(183, errors.get(0).getReasonCode());
        }
    }

    @Test
    public void aRunOfTwoTestsIsUploadedToTheCloud() throws Exception {
        try (Device.Server cloud = cloud()) {
            EngineRun run = new EngineRun().registered().granted().deviceOn().start(0, 1001, 1002).walkAll();
            assertEquals(2, run.results.size());
            List<Object> answers = new ArrayList<>();
            PelriTix engine = PelriTix.getInstance();
            engine.setReportUploadListener(new ReportUploadListener() {
                @Override
                public void onComplete(ReportUploadModel reportUploadModel) {
                    answers.add(reportUploadModel);
                }

                @Override
                public void onError(ErrorModel errorModel) {
                    answers.add(errorModel.getReasonCode());
                }
            });

            engine.uploadResultsToBMP(run.app);
            Waits.until("the upload's answer", () -> !answers.isEmpty());

            assertTrue(answers.toString(), answers.get(0) instanceof ReportUploadModel);
            List<JsonObject> reports = cloud.uploads("report");
            assertEquals(1, reports.size());
            JsonObject report = reports.get(0).getAsJsonObject("Body");
            assertEquals("asset-1", report.get("blancco_asset_id").getAsString());
            assertEquals("journey-1", report.get("journey_id").getAsString());
            JsonArray tests = report.getAsJsonArray("report");
            assertEquals(2, tests.size());
            assertEquals(run.app.getString(R.string.sdk__wifi_test_title), tests.get(0).getAsJsonObject().get("name").getAsString());
            assertEquals(run.app.getString(R.string.sdk__bluetooth_test_title), tests.get(1).getAsJsonObject().get("name").getAsString());
        }
    }

    /** A stored auto front video main screen result (2016) is reported under its own title. */
    @Test
    public void theAutoFrontVideoMainScreenTestIsReportedUnderItsOwnName() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.sdk__auto_front_video_main_screen_test_title),
                new CloudResultBuilder().getTestName(2016, app));
    }

    /** Face id and iris (3009, 3015) off a live call have no status screen: none is given. */
    @Test
    public void faceIdAndIrisOffALiveCallGiveNoStatusScreen() {
        for (int id : new int[]{3009, 3015})
            assertNull(new StatusFragmentProvider(RuntimeEnvironment.getApplication()).getFragment(id, false));
    }

    /**
     * The manual video tests (8014 front, 8013 back), the front auto video (8008), rotation (4012),
     * drag (2005) and face id (3009): a test screen that answers OK without a result ends its test
     * not run (118) instead of crashing the engine's screen.
     */
    @Test
    public void aTestScreenAnsweringOkWithoutAResultEndsTheTestNotRun() throws Exception {
        for (int id : new int[]{8014, 8013, 8008, 4012, 2005, 3009}) {
            EngineRun run = new EngineRun().registered().granted().deviceOn();
            // a phone with face unlock and a front camera, which the face id and video tests ask for
            shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FACE, true);
            shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
            SDKContainerActivity container = run.start(0, id).next();
            container.findViewById(R.id.button_sdk_next).performClick();
            EngineRun.idle();
            Intent screen = shadowOf(run.app).getNextStartedActivity();
            assertNotNull("test screen of " + id, screen);
            shadowOf(container).receiveResult(screen, Activity.RESULT_OK, new Intent());
            EngineRun.idle();
            assertEquals("results of " + id, 1, run.results.size());
            assertEquals(id, run.results.get(0).getTestId());
            assertEquals(2, run.results.get(0).getTestResult());
            assertEquals(118, run.results.get(0).getReasonCode());
        }
    }

    @Test
    public void theFrontCameraTestOpensTheFrontCameraAndAClosedPickerStaysClosed() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        SDKContainerActivity container = run.start(0, 8016).next();
        container.findViewById(R.id.button_sdk_next).performClick();
        EngineRun.idle();
        Intent camera = shadowOf(run.app).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, camera.getAction());
        assertEquals(1, camera.getIntExtra("android.intent.extras.CAMERA_FACING", -1));
        assertTrue(camera.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false));
        // back from the camera the photo picker opens; the user closes it without picking
        run.answer(container, camera, Activity.RESULT_CANCELED, null);
        Intent picker = shadowOf(run.app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        run.answer(container, picker, Activity.RESULT_CANCELED, null);
        // the test's own screen shows again (fail, repeat, skip), not the picker
        assertNull(shadowOf(run.app).getNextStartedActivity());
        assertEquals(SDKContainerActivity.TestExecution.RUN, container.testExecution);
    }

    @Test
    public void anAutomaticCameraCaptureStartedAgainFromItsInstructionOpensTheCamera() throws Exception {
        EngineRun run = new EngineRun().registered().granted().deviceOn();
        // a phone with a back and a front camera
        for (int facing : new int[]{CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics lens = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(lens).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(run.app.getSystemService(CameraManager.class)).addCamera(String.valueOf(facing), lens);
        }
        SDKContainerActivity container = run.start(0, 8022).next();
        container.findViewById(R.id.button_sdk_next).performClick();
        EngineRun.idle();
        Intent capture = shadowOf(run.app).getNextStartedActivity();
        assertNotNull(capture);
        // the capture judges the cameras itself (AUTO) and passes; its result shows
        Result passed = new Result();
        passed.setTestId(8022);
        passed.setTestResult(1);
        shadowOf(container).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_DONE", "AUTO").putExtra("execution_output", passed));
        EngineRun.idle();
        assertEquals(SDKContainerActivity.TestExecution.CONFIRM, container.testExecution);
        // the user goes back to the instruction and starts the test again
        container.linearLayout_sdk_back_title.performClick();
        EngineRun.idle();
        container.findViewById(R.id.button_sdk_next).performClick();
        EngineRun.idle();
        Intent again = shadowOf(run.app).getNextStartedActivity();
        assertNotNull("the capture opens again", again);
        // there the user closes all: the result the capture hands back is the test's result
        Result sofar = new Result();
        sofar.setTestId(8022);
        sofar.setTestResult(0);
        sofar.setReasonCode(106);
        shadowOf(container).receiveResult(again, Activity.RESULT_CANCELED,
                new Intent().putExtra("USER_ACTION", "CLOSE_ALL").putExtra("DATA", sofar));
        EngineRun.idle();
        assertEquals(1, run.results.size());
        assertEquals(106, run.results.get(0).getReasonCode());
    }
}
