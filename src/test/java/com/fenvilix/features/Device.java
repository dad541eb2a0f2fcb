package com.fenvilix.features;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

/**
 * What the background features' tests need of the device around the app: a validated Wi-Fi
 * network, storage, time passing on the main looper, JobScheduler handing queued work to its
 * service, and the server replacement the app talks to; and finding a text on the screen.
 */
public final class Device {
    private Device() {
    }

    /** The uploads of the given kind the server replacement has saved in its store file, oldest first. */
    public static List<JsonObject> uploads(Path store, String kind) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        if (!Files.exists(store))
            return found;
        JsonObject db = JsonParser.parseString(Files.readString(store, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : db.getAsJsonObject("uploads").asMap().values()) {
            if (kind.equals(e.getAsJsonObject().get("Kind").getAsString()))
                found.add(e.getAsJsonObject());
        }
        return found;
    }

    /** The phone has storage (a session's usage summary divides by its size). */
    public static void storage() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_777_216, 4_194_304, 4_194_304);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16_777_216, 4_194_304, 4_194_304);
    }

    /** The text view under {@code view} showing exactly this text, or null. */
    public static View findText(View view, String text) {
        return find(view, text, true);
    }

    /** The text view under {@code view} whose text contains this text, or null. */
    public static View findTextContaining(View view, String text) {
        return find(view, text, false);
    }

    private static View find(View view, String text, boolean exactly) {
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exactly ? shown.equals(text) : shown.contains(text))
                return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exactly);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * The device is on a validated Wi-Fi network (what WorkManager's CONNECTED constraint waits for).
     */
    public static void online(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Lets time pass, on the main looper and on the clock WorkManager reads, until the condition
     * holds or 25 s have gone by; returns the condition.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 25_000);
    }

    /**
     * As waitFor, for at most the given milliseconds.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            if (condition.getAsBoolean())
                return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * JobScheduler as the tests' device has it: it keeps the work queued for each job
     * (JobIntentService.enqueueWork), which runJobs then hands to the job's service. Tests that use
     * it declare {@code @Config(shadows = Device.QueuedJobs.class)}.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueuedJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> queued = new CopyOnWriteArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            queued.add(new Object[] {job, work});
            return super.enqueue(job, work);
        }
    }

    /**
     * Runs the work queued for the given JobIntentService, as the system does when it starts the
     * job: the service is created and handed each queued intent in turn. Returns how many ran.
     */
    public static int runJobs(Class<? extends JobIntentService> service) throws Exception {
        return runJobs(service, Integer.MAX_VALUE);
    }

    /**
     * As runJobs, for at most the given number of queued intents, the oldest first.
     */
    public static int runJobs(Class<? extends JobIntentService> service, int most) throws Exception {
        int ran = 0;
        for (Object[] item : QueuedJobs.queued) {
            JobInfo job = (JobInfo) item[0];
            if (ran == most || !job.getService().getClassName().equals(service.getName()))
                continue;
            QueuedJobs.queued.remove(item);
            JobIntentService instance = Robolectric.buildService(service).create().get();
            Method onHandleWork = service.getMethod("onHandleWork", Intent.class);
            onHandleWork.invoke(instance, ((JobWorkItem) item[1]).getIntent());
            ran++;
        }
        return ran;
    }

    /**
     * The server replacement (stubs/server) on a free port, which the app's server URL setting
     * points at, keeping what it stores in a file the test reads back.
     */
    public static final class Server implements AutoCloseable {
        public final StubServer server;
        private final Path store;

        public Server(Context context) throws Exception {
            this(context, Path.of("stubs/data/operator.json"));
        }

        /** As configured by the given operator file, which the server reads again when it changes. */
        public Server(Context context, Path operator) throws Exception {
            this(context, operator, 0);
        }

        /** On the given port (0: a free one). */
        public Server(Context context, Path operator, int port) throws Exception {
            store = Files.createTempFile("background-store", ".json");
            Files.delete(store);
            server = StubServer.start(port, operator, store);
            new SettingsAdapter(context).setServerUrl(server.baseUrl());
        }

        /**
         * The device registers (POST /device) as the registration does: the app keeps the tag
         * code and keys the server gave. Returns the tag code.
         */
        public String register(Context context) {
            assertTrue(new TagCodeTask(context).doInBackground(new ITaskHandler() { }));
            return new SettingsAdapter(context).getTagCode();
        }

        private JsonObject stored() {
            if (!Files.exists(store))
                return JsonParser.parseString("{\"devices\":{},\"uploads\":{}}").getAsJsonObject();
            try {
                return JsonParser.parseString(Files.readString(store, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** What the server keeps of the device with the given tag code. */
        public JsonObject device(String tag) {
            return stored().getAsJsonObject("devices").getAsJsonObject(tag);
        }

        /** The uploads of the given kind the server has stored, oldest first. */
        public List<JsonObject> uploads(String kind) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement upload : stored().getAsJsonObject("uploads").asMap().values()) {
                if (kind.equals(upload.getAsJsonObject().get("Kind").getAsString()))
                    found.add(upload.getAsJsonObject());
            }
            return found;
        }

        @Override
        public void close() throws IOException {
            server.stop();
            Files.deleteIfExists(store);
        }
    }
}
