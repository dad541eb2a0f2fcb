package com.pelritix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the test engine as an app does: PelriTix.startTest with a listener, then each activity the
 * engine starts is created and walked in turn (Robolectric only records started activities).
 */
public class EngineRun implements ResultListener {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Result> results = new ArrayList<>();
    public final List<ErrorModel> errors = new ArrayList<>();
    public TestSuite completed;
    /** The screens the engine opened in turn (containers), in order. */
    public final List<Class<?>> containers = new ArrayList<>();
    /** Screens of other apps the tests opened (settings, dialer, maps). */
    public final List<Intent> outside = new ArrayList<>();
    /** What the user does on a screen besides Start/Next and answering alerts; true when it acted. */
    public Predicate<Activity> user = activity -> false;
    /** Changes to the engine's default configuration (JsonPath to value) passed to startTest. */
    public final Map<String, Object> config = new HashMap<>();
    /** Time that passes while the user waits on a screen, per step. */
    public long waitMillis = 1000;
    private final List<Intent> pending = new ArrayList<>();
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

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
     * connected, location on, battery at 80 % and unplugged, screen brightness set, a touch screen.
     */
    public EngineRun deviceOn() {
        battery(80, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setBondedDevices(new HashSet<>(Arrays.asList(bluetooth.getRemoteDevice("00:11:22:33:44:55"))));
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (String feature : new String[]{PackageManager.FEATURE_WIFI, PackageManager.FEATURE_BLUETOOTH,
                PackageManager.FEATURE_TOUCHSCREEN, PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH,
                PackageManager.FEATURE_LOCATION_GPS, PackageManager.FEATURE_LOCATION_NETWORK})
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return this;
    }

    /** The battery's state as the system broadcasts it (plugged: 0 or a BatteryManager.BATTERY_PLUGGED_* value). */
    public EngineRun battery(int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000));
        idle();
        return this;
    }

    /** A user who allowed every permission the app asks for (its manifest's list). */
    public EngineRun granted() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        return this;
    }

    public EngineRun start(int deviceType, Integer... testIds) throws Exception {
        TestSuite suite = new TestSuite();
        suite.setTestIdList(new ArrayList<>(Arrays.asList(testIds)));
        suite.setDeviceType(deviceType);
        PelriTix engine = PelriTix.getInstance();
        engine.setTestResultListener(this);
        if (config.isEmpty()) {
            engine.startTest(app, suite);
        } else {
            engine.startTest(app, suite, config);
        }
        idle();
        return this;
    }

    /** The next container the engine started, created and resumed (null when none). */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next() throws Exception {
        Intent intent = pending.isEmpty() ? takeStarted() : pending.remove(0);
        while (intent != null && intent.getComponent() == null) {
            // a screen of another app (settings, maps) opened by a test as it finished
            outside.add(intent);
            intent = takeStarted();
        }
        if (intent == null) {
            return null;
        }
        containers.add(Class.forName(intent.getComponent().getClassName()));
        return (T) create(intent);
    }

    /**
     * Walks an activity as its user would: Start on an instruction screen, the execution runs
     * (its timers included), Next on a status screen. A test screen it opens is walked in turn
     * and its result handed back; a screen of another app is left at once. Returns once the
     * activity has finished.
     */
    public void walk(Activity activity) throws Exception {
        int step = 0;
        for (; step < 150 && !activity.isFinishing(); step++) {
            Intent started = takeStarted();
            if (started != null) {
                String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
                if (isContainer(name)) {
                    pending.add(started);
                } else if (name.startsWith("com.pelritix.")) {
                    Activity screen = create(started);
                    walk(screen);
                    shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    idle();
                } else {
                    outside.add(started);
                }
                continue;
            }
            if (user.test(activity)) {
                idle();
                continue;
            }
            if (answerDialog(activity)) {
                continue;
            }
            View next = activity.findViewById(R.id.button_sdk_next);
            // the screens the engine opens in turn wait for Start/Next unless a test runs; test
            // screens opened for a result are left to the user's own actions
            boolean waiting = containers.contains(activity.getClass()) && !(activity instanceof SDKContainerActivity
                    && ((SDKContainerActivity) activity).testExecution == SDKContainerActivity.TestExecution.RUN);
            if (waiting && next != null && next.isShown() && next.isEnabled()) {
                next.performClick();
                idle();
            } else {
                idleFor(waitMillis);
            }
        }
    }

    /**
     * Answers an alert that activity shows (its positive button, else its other one), as a user
     * reads and confirms it.
     */
    public static boolean answerDialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        Context owner = dialog.getContext();
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (owner != activity) {
            return false;
        }
        for (int id : new int[]{android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
            View button = dialog.findViewById(id);
            if (button != null && button.isShown()) {
                button.performClick();
                idle();
                return !dialog.isShowing();
            }
        }
        return false;
    }

    /** Walks every container the engine opens, in turn, until it opens no more. */
    public EngineRun walkAll() throws Exception {
        Activity container;
        while ((container = next()) != null) {
            walk(container);
        }
        return this;
    }

    private static boolean isContainer(String name) {
        return name.startsWith("com.pelritix.ui.") || name.startsWith("com.pelritix.watch.ui.");
    }

    private Intent takeStarted() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity create(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /**
     * Another app that activity opened for a result (a camera, the photo picker) gives its answer,
     * as Android brings activity back: covered by that app (paused, stopped), restarted, handed
     * the answer, resumed.
     */
    public void answer(Activity activity, Intent started, int resultCode, Intent data) {
        ActivityController<?> controller = controllers.get(activity);
        controller.pause().stop();
        idle();
        controller.restart();
        shadowOf(activity).receiveResult(started, resultCode, data);
        controller.resume().topActivityResumed(true);
        idle();
    }

    /** The system re-creates activity, as after a rotation; returns the new instance. */
    public Activity recreate(Activity activity) {
        ActivityController<?> controller = controllers.remove(activity);
        controller.recreate();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sticky broadcasts as a device hands them out: registerReceiver returns the sticky intent the
     * filter matches, and the receiver gets it afterwards, posted to its handler. Robolectric's own
     * registerReceiver calls onReceive before it returns, so a receiver that reads the returned
     * intent (UsbTest's) finds it unset. Declared with {@code @Config(shadows = ...)}.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class StickyBroadcasts extends ShadowContextImpl {
        /** The sticky intents of each test (its Instrumentation), by action. */
        private static final Map<Object, Map<String, Intent>> STICKY = new WeakHashMap<>();

        @RealObject
        private Context context;

        private static Map<String, Intent> sticky() {
            return STICKY.computeIfAbsent(ShadowInstrumentation.getInstrumentation(), test -> new LinkedHashMap<>());
        }

        @Override
        @Implementation
        protected void sendStickyBroadcast(Intent intent) {
            sticky().put(intent.getAction(), intent);
            sendBroadcast(intent);
        }

        @Override
        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            super.registerReceiver(receiver, filter);
            return sticky(receiver, filter, null);
        }

        @Override
        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
            super.registerReceiver(receiver, filter, flags);
            return sticky(receiver, filter, null);
        }

        @Override
        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
            super.registerReceiver(receiver, filter, permission, scheduler);
            return sticky(receiver, filter, scheduler);
        }

        @Override
        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler, int flags) {
            super.registerReceiver(receiver, filter, permission, scheduler, flags);
            return sticky(receiver, filter, scheduler);
        }

        @Override
        @Implementation
        protected Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String permission, Handler scheduler) {
            super.registerReceiverAsUser(receiver, user, filter, permission, scheduler);
            return sticky(receiver, filter, scheduler);
        }

        /** The first sticky intent the filter matches; each one is posted to the receiver while it stays registered. */
        private Intent sticky(BroadcastReceiver receiver, IntentFilter filter, Handler scheduler) {
            Intent first = null;
            for (Intent intent : sticky().values()) {
                if (!filter.matchAction(intent.getAction())) {
                    continue;
                }
                if (first == null) {
                    first = intent;
                }
                if (receiver != null) {
                    (scheduler != null ? scheduler : new Handler(Looper.getMainLooper())).post(() -> {
                        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                            if (wrapper.broadcastReceiver == receiver && wrapper.intentFilter == filter) {
                                receiver.onReceive(context, intent);
                                return;
                            }
                        }
                    });
                }
            }
            return first;
        }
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
