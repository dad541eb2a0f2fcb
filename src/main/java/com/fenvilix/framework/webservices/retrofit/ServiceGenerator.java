/*
 * Builds Retrofit service proxies from a ServiceConfig. The convenience overloads fill a config
 * with the server URL, keys and sometimes headers from app settings, then all of them call
 * createService(Class, ServiceConfig). That method builds a new OkHttpClient through
 * getOkHttpClient, attaches the config's converter and callback executor, and creates the proxy.
 * Nothing is cached, so every call yields a new client. The static debug and logLevel values are
 * read only when a client is built, so changing them affects later clients, not existing ones.
 */
package com.fenvilix.framework.webservices.retrofit;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.state.GsonProvider;
import com.fenvilix.framework.webservices.retrofit.hmac.HmacInterceptor;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.IHmac;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    public static volatile boolean debug = false;
    public static volatile HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;

    /**
     * Keeps the default DeviceKeys signer and takes the base URL from Hub settings. It puts the
     * JSON content type, API key and license pin into the config headers and raises the timeout to
     * 120 seconds.
     */
    public static <S> S createService(Context context, Class<S> service, String endPoint) {
        return createService(service, ServiceConfig.Create(context)
                .header("Content-Type", "application/json")
                .header("x-bms-proxy-api-key", new SettingsAdapter(context).getApiKey())
                .header("license_key", Hub.getSettings(context).getLicensePin())
                .endPoint(Hub.getSettings(context).getServerUrl())
                .timeout(120));
    }

    public static <S> S createService(Context context, Class<S> service) {
        String serverUrl = Hub.getSettings(context).getServerUrl();
        return createService(service, ServiceConfig
            .Create(context)
            .hmac(new GlobalKeys())
            .endPoint(serverUrl));
    }

    public static <S> S createService(Context context, String endPoint, IHmac hmac, Class<S> service) {
        return createService(service, ServiceConfig
                .Create(context)
                .hmac(hmac)
                .endPoint(endPoint));
    }

    public static <S> S createService(Context context, IHmac hmac, Class<S> service) {
        String serverUrl = Hub.getSettings(context).getServerUrl();
        return createService(service, ServiceConfig
                .Create(context)
                .hmac(hmac)
                .endPoint(serverUrl));
    }

    /**
     * The given executor only delivers callbacks, as ServiceConfig.withExecutor arranges.
     */
    public static <S> S createService(Context context, IHmac hmac, Executor executor, Class<S> service) {
        String serverUrl = Hub.getSettings(context).getServerUrl();
        return createService(service, ServiceConfig
                .Create(context)
                .withExecutor(executor)
                .hmac(hmac)
                .endPoint(serverUrl));
    }

    public static <S> S createService(Context context, String endPoint, Class<S> service) {
        return createService(service, ServiceConfig
                .Create(context)
                .hmac(new GlobalKeys())
                .endPoint(endPoint));
    }

    public static <S> S createService(Class<S> service, ServiceConfig config) {
        OkHttpClient client = getOkHttpClient(config).build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .client(client)
                .baseUrl(config.baseUrl);

        GsonConverterFactory factory = GsonConverterFactory.create();

        Converter.Factory converterFactory = config.converterFactory;
        // The config constructor always sets a Gson converter, so this check is skipped only after
        // converterFactory(null) has been called.
        if (converterFactory != null) {
            builder.addConverterFactory(converterFactory);
        }

        Executor callbackExecutor = config.callbackExecutor;
        // Without a callback executor, Retrofit uses its platform default, which on Android is the
        // main thread.
        if (callbackExecutor != null) {
            builder.callbackExecutor(callbackExecutor);
        }

        return builder.build().create(service);
    }

    public static Gson getGson() {
        return GsonProvider.getGson();
    }

    public static HttpLoggingInterceptor.Level getLogLevel() {
        return logLevel;
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        ServiceGenerator.debug = debug;
    }

    public static void setLogLevel(HttpLoggingInterceptor.Level logLevel) {
        ServiceGenerator.logLevel = logLevel;
    }

    public static OkHttpClient.Builder getOkHttpClient(ServiceConfig config) {
        // Timeouts are in seconds: 60 by default, or 120 through the first overload.
        // HmacInterceptor is a network interceptor, so it runs after the application interceptors
        // below and sees their headers.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(config.timeout, TimeUnit.SECONDS)
                .readTimeout(config.timeout, TimeUnit.SECONDS)
                .writeTimeout(config.timeout, TimeUnit.SECONDS)
                .addNetworkInterceptor(new HmacInterceptor(config));

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;

        // Logging stays at NONE unless debug is set. When it is, the config's level wins over the
        // static level, which is BODY unless changed.
        if(debug) {
            level = ((config.logLevel != null) ? config.logLevel : logLevel);
        }

        interceptor.setLevel(level);

        // This is added before the header interceptor, so the log shows the request before
        // Content-Type and Accept are forced.
        httpClient.addInterceptor(interceptor);
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();

            // header() replaces any existing value, so these override whatever the service
            // interface set.
            requestBuilder.header("Content-Type", "application/json");
            requestBuilder.header("Accept", "application/json");

            Request request = requestBuilder.build();

            return chain.proceed(request);
        });

        addStethoInterceptor(httpClient);

        return httpClient;
    }

    // Adds the Stetho network interceptor only when that library is on the classpath
    public static void addStethoInterceptor(OkHttpClient.Builder httpClient) {
        try {
            // Loading by name needs no compile-time dependency. A missing class adds nothing, and
            // any other failure, such as a failed instantiation, is only printed.
            Class<?> client = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor");
            Interceptor interceptor = (Interceptor)client.newInstance();

            httpClient.addNetworkInterceptor(interceptor);
        } catch (ClassNotFoundException ignored) {
            // NOP
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
