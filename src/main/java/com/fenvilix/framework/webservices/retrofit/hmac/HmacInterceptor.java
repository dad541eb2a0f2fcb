/*
 * OkHttp interceptor that signs each outgoing request. It takes the current epoch milliseconds as
 * a timestamp and builds a canonical string from the method, timestamp and URL path. It signs that
 * string with the key and secret from the configured IHmac, then adds the signature as
 * Authorization and the same timestamp as X-date. Configured extra headers with non-empty values
 * are appended before the rebuilt request goes down the chain.
 */
package com.fenvilix.framework.webservices.retrofit.hmac;

import android.text.TextUtils;
import android.util.Base64;

import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.Hmac;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.IHmac;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that adds the HMAC Authorization header, the X-date timestamp and the configured headers to the request
 */

public class HmacInterceptor implements Interceptor {

    public final ServiceConfig config;

    public HmacInterceptor(ServiceConfig config) {
        this.config = config;
    }

    /**
     * The timestamp passed in is embedded in the signed string, so it has to match the X-date
     * value that intercept sends.
     */
    public final String buildAuthorization(Request request, IHmac hmacKeyCalculator, String timestamp) throws IOException {
        String canonicalString = buildCanonicalString(request.method(), timestamp, request);
        return computeSignature(canonicalString, hmacKeyCalculator.getKey(), hmacKeyCalculator.getSecret());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Computed once so the signature and the X-date header carry the same value.
        String timestamp = Long.valueOf(Calendar.getInstance().getTimeInMillis()).toString();
        String authHeader = buildAuthorization(request, config.getHmac(), timestamp);

        Request.Builder builder = request.newBuilder()
                .url(request.url().toString())
                .addHeader("Authorization", authHeader)
                .addHeader("X-date", timestamp);

        // Null or empty values are skipped; addHeader appends rather than replaces, so a name
        // already on the request gains a second value.
        for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
            if (!TextUtils.isEmpty(header.getValue())) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }

    public final String buildCanonicalString(String method, String timeStamp, Request request) {
        // Example: GET on /api/items gives "GET\n<timestamp>\n/api/items\n"; the query and host
        // are not part of the signed text.
        String canonicalString = String.format("%1$s\n%2$s\n%3$s\n", method, timeStamp, request.url().uri().getPath());
        return normalizePath(canonicalString);
    }

    /**
     * Strips one leading and one trailing slash, e.g. "/a/b/" becomes "a/b"; null or empty input
     * yields an empty string.
     */
    public final String normalizePath(String path) {
        if (TextUtils.isEmpty(path))
            return "";

        //remove leading slash, if present.
        if (path.substring(0, 1).equals("/")) {
            path = path.substring(1);
        }

        // remove trailing slash, if present.
        if (path.lastIndexOf('/') == path.length() - 1) {
            path = path.substring(0, path.length() - 1);
        }

        return path;
    }

    public final String computeSignature(String canonicalString, String apikey, String secret) {
        Hmac hashFactory = new Hmac();
        try {
            String hashStr = hashFactory.getHmacMD5(secret, canonicalString);
            // The hex digest is joined to the key as "key:digest" and Base64-encoded on a single
            // line (NO_WRAP) to form the header value.
            String fullKey = apikey + ":" + hashStr;
            return Base64.encodeToString(fullKey.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            // signature could not be computed
        }

        // Reached only when hashing or encoding throws.
        return null;
    }
}
