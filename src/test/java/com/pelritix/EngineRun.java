package com.pelritix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.pelritix.common.ResultListener;
import com.pelritix.communicator.ErrorModel;
import com.pelritix.communicator.Result;
import com.pelritix.communicator.TestSuite;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.pelritix.util.cloudcommunication.CloudCommunicationConstant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the test engine as an app does: PelriTix.startTest with a listener, then each activity the
 * engine starts is created in turn (Robolectric only records started activities).
 */
public class EngineRun implements ResultListener {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Result> results = new ArrayList<>();
    public final List<ErrorModel> errors = new ArrayList<>();
    public TestSuite completed;

    /**
     * The licence gate stays: PelriTix.iniTest refuses to run (196) without the token that a
     * registration leaves. This stores what RegistrationTask stores after the cloud accepted
     * register-asset and consume-feature-license (encrypted through AppUtils, token time plain),
     * as a device registered earlier would hold it.
     */
    public EngineRun registered() {
        AppUtils utils = new AppUtils(app);
        utils.savePrefString(CloudCommunicationConstant.KEY_TEST_LICENSE_KEY, utils.encrypt("test-licence"));
        utils.savePrefString(CloudCommunicationConstant.KEY_BASE_URL, utils.encrypt("https://sdk.diagnostics-cloud.example"));
        utils.savePrefString(CloudCommunicationConstant.KEY_BLANCCO_ASSET_ID, utils.encrypt("asset-1"));
        utils.savePrefString(CloudCommunicationConstant.KEY_JOURNEY_ID, utils.encrypt("journey-1"));
        utils.savePrefString(LibConstants.TOKEN_MAX_AGE_TIME, utils.encrypt("3600"));
        utils.savePrefString(AppUtils.PREF_TOKEN_TIME, String.valueOf(System.currentTimeMillis()));
        return this;
    }

    /**
     * A phone as a user would start the tests on: Bluetooth on with a paired device, Wi-Fi on and
     * connected, location on.
     */
    public EngineRun deviceOn() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setBondedDevices(new HashSet<>(Arrays.asList(bluetooth.getRemoteDevice("00:11:22:33:44:55"))));
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return this;
    }

    /** A user who allowed every permission the app asks for (its manifest's list). */
    public EngineRun granted() throws Exception {
        return grant(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    public EngineRun grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        return this;
    }

    public EngineRun start(int deviceType, Integer... testIds) throws Exception {
        TestSuite suite = new TestSuite();
        suite.setTestIdList(new ArrayList<>(Arrays.asList(testIds)));
        suite.setDeviceType(deviceType);
        PelriTix engine = PelriTix.getInstance();
        engine.setTestResultListener(this);
        engine.startTest(app, suite);
        idle();
        return this;
    }

    /** The next activity the engine started, created and resumed. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next() throws Exception {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Walks a container as its user would: Start on the instruction screen, the execution runs
     * (its timers included), Next on the status screen. Returns once the container has finished.
     */
    public static void walk(SDKContainerActivity container) {
        for (int step = 0; step < 120 && !container.isFinishing(); step++) {
            View next = container.findViewById(R.id.button_sdk_next);
            boolean shown = next != null && next.isShown() && next.isEnabled();
            if (container.testExecution != SDKContainerActivity.TestExecution.RUN && shown) {
                next.performClick();
                idle();
            } else {
                idleFor(1000);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " in " + activity);
        }
        view.performClick();
        idle();
    }

    @Override
    public void onNext(Result result) {
        results.add(result);
    }

    @Override
    public void onError(ErrorModel errorModel) {
        errors.add(errorModel);
    }

    @Override
    public void onComplete(TestSuite testSuite) {
        completed = testSuite;
    }
}
