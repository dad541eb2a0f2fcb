/*
 * Mutable, chainable settings that ServiceGenerator reads to build each OkHttpClient and Retrofit
 * instance. The constructor fills in defaults: DeviceKeys from the context, a 60 second timeout, a
 * Gson converter from the shared provider, no headers and no log level. Each setter returns this
 * so calls chain, and a later call overwrites an earlier value. baseUrl stays null until endPoint
 * is called.
 */
package com.fenvilix.framework.webservices.retrofit;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.IHmac;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceConfig {
    public int timeout;
    public String baseUrl;
    public Converter.Factory converterFactory;
    public Executor executor;
    public Executor callbackExecutor;
    /**
     * Null means ServiceGenerator falls back to its static log level when debug is on.
     */
    public HttpLoggingInterceptor.Level logLevel;
    public final HashMap<String, String> headers;
    public IHmac hmac;

    public static ServiceConfig Create(Context context) {
        return new ServiceConfig(context);
    }

    public ServiceConfig(Context context) {
        hmac = new DeviceKeys(context);
        timeout = 60;
        converterFactory = GsonConverterFactory.create(ServiceGenerator.getGson());
        headers = new HashMap<>();
        logLevel = null;
    }

    /**
     * Each call creates a new cached thread pool whose threads drop to background priority before
     * running their task. The executor passed in is used only to deliver callbacks.
     */
    public ServiceConfig withExecutor(Executor executor) {
        Executor idleExecutor = Executors.newCachedThreadPool(r -> new Thread(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            r.run();
        }, "Retrofit-Idle"));

        this.executor = idleExecutor;
        this.callbackExecutor = executor;

        return this;
    }



    public ServiceConfig converterFactory(Converter.Factory converterFactory) {
        this.converterFactory = converterFactory;

        return this;
    }

    public ServiceConfig endPoint(String endPoint) {
        this.baseUrl = endPoint;

        return this;
    }

    public HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public IHmac getHmac() {
        return this.hmac;
    }

    public ServiceConfig header(String key, String value) {
        // A repeated key replaces the earlier value.
        this.headers.put(key, value);

        return this;
    }

    public ServiceConfig hmac(IHmac hmac) {
        this.hmac = hmac;

        return this;
    }

    public ServiceConfig logLevel(HttpLoggingInterceptor.Level level) {
        this.logLevel = level;

        return this;
    }

    public ServiceConfig timeout(int value) {
        this.timeout = value;

        return this;
    }
}
