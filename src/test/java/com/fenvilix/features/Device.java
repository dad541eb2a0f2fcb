package com.fenvilix.features;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the background features' tests need of the device around the app: a validated Wi-Fi
 * network, time passing on the main looper, JobScheduler handing queued work to its service, and
 * a small HTTP endpoint that records what it is sent.
 */
public final class Device {
    private Device() {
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
     * An https endpoint on 127.0.0.1 (with the build's key for the stand-in server, which the
     * tests' JVM trusts) that answers every request with the given status and body and records
     * "METHOD path body" for each.
     */
    public static final class Endpoint implements AutoCloseable {
        public final List<String> requests = new CopyOnWriteArrayList<>();
        private final HttpsServer server;

        public Endpoint(int status, String responseBody) throws Exception {
            KeyStore key = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of("target/stub-tls/server.p12"))) {
                key.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(key, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", exchange -> {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                exchange.getRequestBody().transferTo(body);
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + body.toString(StandardCharsets.UTF_8));
                byte[] answer = responseBody.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                if (answer.length > 0)
                    exchange.getResponseBody().write(answer);
                exchange.close();
            });
            server.start();
        }

        /**
         * The base URL to store as the app's server URL setting.
         */
        public String url() {
            return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
