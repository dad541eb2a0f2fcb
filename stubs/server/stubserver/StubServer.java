// Stand-in for the app's own server (which can't be had here), for runs and tests.
// This file holds the HTTP listener, the routing and the request/response plumbing; Api.java holds
// the calls it answers.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small working replacement for the app's server on 127.0.0.1.
 * <p>System properties: {@code stubserver.operator} (operator JSON file; default
 * stubs/data/operator.json found from the working directory upwards), {@code stubserver.store}
 * (JSON file the records are loaded from and saved to; default none, records stay in memory),
 * {@code stubserver.verbose} (log each request line to stderr), {@code stubserver.keystore} (PKCS12 key
 * store, password "changeit", to answer over https as the app's server does; the build makes one in
 * target/stub-tls/server.p12, which is found from the working directory upwards when this is unset).
 */
public class StubServer {
    final HttpServer http;
    final ExecutorService executor;
    final Store store;
    final List<Route> routes = new ArrayList<>();
    final boolean verbose = System.getProperty("stubserver.verbose") != null;

    public static StubServer start(int port) throws IOException {
        String op = System.getProperty("stubserver.operator");
        String save = System.getProperty("stubserver.store");
        return start(port, op != null ? Path.of(op) : findOperatorFile(), save != null ? Path.of(save) : null);
    }

    public static StubServer start(int port, Path operatorFile, Path saveFile) throws IOException {
        return new StubServer(port, operatorFile, saveFile);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer server = start(port);
        System.err.println("stubserver: listening on " + server.baseUrl() + " (operator data " + server.store.operatorFile + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    StubServer(int port, Path operatorFile, Path saveFile) throws IOException {
        store = new Store(operatorFile, saveFile);
        Api.register(this);
        BattleaseApi.register(this);
        InsvalApi.register(this);
        TradeApi.register(this);
        FaultApi.register(this);
        HomeApi.register(this);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        Path keystore = findKeystore();
        if (keystore != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(keystore)));
            http = https;
        } else {
            http = HttpServer.create(address, 0);
        }
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return (http instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + port() + "/";
    }

    /** The SMS code last sent to a device's phone number (the SMS itself is only logged), or null. */
    public String lastPhoneCode(String tagCode) {
        synchronized (store) {
            JsonObject d = store.device(tagCode);
            return d == null || !d.has("phone") ? null : Store.str(d.getAsJsonObject("phone"), "code");
        }
    }

    static Path findKeystore() {
        String configured = System.getProperty("stubserver.keystore");
        if (configured != null) return Path.of(configured);
        for (Path dir = Path.of("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("target/stub-tls/server.p12");
            if (Files.exists(p)) return p;
        }
        return null;
    }

    static SSLContext tls(Path keystore) throws IOException {
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "changeit".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("stubserver: cannot use key store " + keystore, e);
        }
    }

    static Path findOperatorFile() {
        Path dir = Path.of("").toAbsolutePath();
        while (dir != null) {
            Path p = dir.resolve("stubs/data/operator.json");
            if (Files.exists(p)) return p;
            dir = dir.getParent();
        }
        throw new IllegalStateException("stubs/data/operator.json not found; set -Dstubserver.operator=<file>");
    }

    // ---- routing ----

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    record Route(String method, String[] pattern, Handler handler) {}

    /** Adds a route: method ("*" for any) and a path pattern with {name} segments and a final "**". */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.replaceFirst("^/", "").split("/", -1), handler));
    }

    static Map<String, String> match(String[] pattern, String[] path) {
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("**")) return vars;
            if (i >= path.length) return null;
            if (pattern[i].startsWith("{")) vars.put(pattern[i].substring(1, pattern[i].length() - 1), path[i]);
            else if (!pattern[i].equals(path[i])) return null;
        }
        return pattern.length == path.length ? vars : null;
    }

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String[] segs = path.replaceFirst("^/", "").split("/", -1);
            reply = Reply.error(404, "404", "No such call: " + method + " " + path);
            synchronized (store) {
                for (Route route : routes) {
                    Map<String, String> vars = match(route.pattern, segs);
                    if (vars == null) continue;
                    if (!route.method.equals("*") && !route.method.equals(method)) {
                        reply = Reply.error(405, "405", "Method " + method + " not allowed on " + path);
                        continue;
                    }
                    Req req = new Req(this, ex, method, path, vars, raw);
                    try {
                        reply = route.handler.handle(req);
                    } catch (Fail f) {
                        reply = f.reply;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "500", String.valueOf(e));
        }
        byte[] out = reply.raw != null ? reply.raw : Store.GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.raw != null ? reply.type : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        if (verbose) {
            String q = ex.getRequestURI().getRawQuery();
            System.err.println("stubserver: " + method + " " + path + (q != null ? "?" + q : "") + " -> " + reply.status);
        }
    }

    // ---- requests and replies ----

    static final class Reply {
        final int status;
        final JsonElement body;
        byte[] raw;
        String type;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        static Reply ok(JsonElement body) {
            return new Reply(200, body == null ? new JsonObject() : body);
        }

        /** A body that is not JSON (an image), sent as it is with its content type. */
        static Reply bytes(String type, byte[] raw) {
            Reply reply = new Reply(200, null);
            reply.type = type;
            reply.raw = raw;
            return reply;
        }

        /** The error form the app's ErrorUtils.parseError reads: ErrorCode, Errors, error. */
        static Reply error(int status, String code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("ErrorCode", code);
            com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
            errors.add(new JsonPrimitive(message));
            o.add("Errors", errors);
            o.addProperty("error", message);
            o.addProperty("status", status);
            return new Reply(status, o);
        }
    }

    /** Thrown by a handler to answer at once with an error reply. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Reply reply;

        Fail(int status, String code, String message) {
            super(message);
            this.reply = Reply.error(status, code, message);
        }
    }

    static final class Req {
        final StubServer server;
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> vars;
        final byte[] raw;
        private Store.Principal principal;
        private boolean verified;

        Req(StubServer server, HttpExchange ex, String method, String path, Map<String, String> vars, byte[] raw) {
            this.server = server;
            this.ex = ex;
            this.method = method;
            this.path = path;
            this.vars = vars;
            this.raw = raw;
        }

        String var(String name) {
            return vars.get(name);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String contentType() {
            String ct = header("Content-Type");
            return ct == null ? "" : ct;
        }

        /** The body as JSON; a non-JSON body (e.g. multipart) comes back as its size and type. */
        JsonElement body() {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            if (!contentType().startsWith("multipart/")) {
                try {
                    return JsonParser.parseString(text);
                } catch (Exception ignored) {
                    // falls through to the description below
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("ContentType", contentType());
            o.addProperty("Bytes", raw.length);
            return o;
        }

        JsonObject bodyObject() {
            JsonElement b = body();
            if (!b.isJsonObject()) throw new Fail(400, "400", "A JSON object body is expected");
            return b.getAsJsonObject();
        }

        /** This server's base URL as the client reached it. */
        String baseUrl() {
            String host = header("Host");
            return host == null ? server.baseUrl() : (server.http instanceof HttpsServer ? "https" : "http") + "://" + host + "/";
        }

        Store.Principal principal() {
            if (!verified) {
                principal = server.store.verify(method, path, header("X-date"), ex.getRequestHeaders().get("Authorization"));
                verified = true;
            }
            return principal;
        }

        /** Any valid signature (global, device or user keys). */
        Store.Principal signed() {
            Store.Principal p = principal();
            if (p == null) throw new Fail(401, "401", "Missing or invalid request signature");
            return p;
        }

        /** Signed with the keys of this device, and the device exists. */
        JsonObject device(String tag) {
            Store.Principal p = signed();
            JsonObject d = server.store.device(tag);
            if (d == null) throw new Fail(404, "404", "Unknown device " + tag);
            if (!p.type().equals("device") || !p.id().equals(tag)) throw new Fail(403, "403", "Not signed with this device's keys");
            return d;
        }

        /** Signed with the keys of this user. Returns the user record. */
        JsonObject user(String email) {
            Store.Principal p = signed();
            JsonObject u = server.store.user(email);
            if (u == null) throw new Fail(404, "101", "Unknown user " + email);
            if (!p.type().equals("user") || !p.id().equals(email.trim().toLowerCase())) throw new Fail(403, "403", "Not signed with this user's keys");
            return u;
        }
    }
}
