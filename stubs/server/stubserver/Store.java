// Stand-in for the app's own server (which can't be had here), for runs and tests.
// This file keeps what the server stores: devices, users, keys, uploads, and the operator data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Records kept in memory as one JSON tree, written to {@code saveFile} (when set) after each change:
 * devices by tag code, users by e-mail, uploads by id. Operator data is read from the operator file
 * and read again when the file changes.
 */
public class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().setPrettyPrinting().create();
    static final SecureRandom RANDOM = new SecureRandom();

    final Path operatorFile;
    final Path saveFile;
    JsonObject db = new JsonObject();
    JsonObject operator = new JsonObject();
    long operatorModified = -1;

    Store(Path operatorFile, Path saveFile) throws IOException {
        this.operatorFile = operatorFile;
        this.saveFile = saveFile;
        if (saveFile != null && Files.exists(saveFile)) {
            db = JsonParser.parseString(Files.readString(saveFile, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String part : new String[]{"devices", "users", "uploads"}) {
            if (!db.has(part)) db.add(part, new JsonObject());
        }
        if (!db.has("seq")) db.addProperty("seq", 1000L);
        operator();
    }

    /** The operator data, read again when the file has changed since the last read. */
    JsonObject operator() {
        try {
            long modified = Files.getLastModifiedTime(operatorFile).toMillis();
            if (modified != operatorModified) {
                operator = JsonParser.parseString(Files.readString(operatorFile, StandardCharsets.UTF_8)).getAsJsonObject();
                operatorModified = modified;
            }
        } catch (IOException e) {
            throw new IllegalStateException("operator file unreadable: " + operatorFile, e);
        }
        return operator;
    }

    long operatorModified() {
        operator();
        return operatorModified;
    }

    void save() {
        if (saveFile == null) return;
        try {
            Path tmp = saveFile.resolveSibling(saveFile.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(db), StandardCharsets.UTF_8);
            Files.move(tmp, saveFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            System.err.println("stubserver: could not save " + saveFile + ": " + e);
        }
    }

    long nextId() {
        long id = db.get("seq").getAsLong() + 1;
        db.addProperty("seq", id);
        return id;
    }

    JsonObject devices() { return db.getAsJsonObject("devices"); }
    JsonObject users() { return db.getAsJsonObject("users"); }
    JsonObject uploads() { return db.getAsJsonObject("uploads"); }

    JsonObject device(String tag) {
        return tag == null ? null : devices().getAsJsonObject(tag);
    }

    JsonObject user(String email) {
        return email == null ? null : users().getAsJsonObject(email.trim().toLowerCase());
    }

    /** Stores an upload under a new id and returns the id. */
    long addUpload(String kind, String tag, JsonElement body) {
        long id = nextId();
        JsonObject up = new JsonObject();
        up.addProperty("Id", id);
        up.addProperty("Kind", kind);
        up.addProperty("TagCode", tag);
        up.addProperty("Received", System.currentTimeMillis());
        up.add("Body", body);
        uploads().add(String.valueOf(id), up);
        return id;
    }

    // ---- keys and signatures ----

    /** Who signed a request: "global", "device" (id = tag code) or "user" (id = e-mail). */
    record Principal(String type, String id) {}

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte x : a) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** Hex of HmacSHA1(secret, input), as the app's Hmac class computes it. */
    static String hmacSha1Hex(String secret, String input) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(input.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hashPassword(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds the principal whose key signed the request. The app's HmacInterceptor sends
     * Authorization = base64(key + ":" + hex(HmacSHA1(secret, METHOD + "\n" + X-date + "\n" + path + "\n"))).
     * Returns null when no header is valid, the key is unknown, expired, or X-date is too far off.
     */
    Principal verify(String method, String path, String xdate, Iterable<String> authorizations) {
        if (xdate == null || authorizations == null) return null;
        long skew = operator().has("maxClockSkewSeconds") ? operator().get("maxClockSkewSeconds").getAsLong() : 900;
        try {
            if (skew > 0 && Math.abs(System.currentTimeMillis() - Long.parseLong(xdate.trim())) > skew * 1000) return null;
        } catch (NumberFormatException e) {
            return null;
        }
        String canonical = method + "\n" + xdate + "\n" + path + "\n";
        for (String auth : authorizations) {
            String decoded;
            try {
                decoded = new String(java.util.Base64.getDecoder().decode(auth.trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                continue;
            }
            int colon = decoded.lastIndexOf(':');
            if (colon <= 0) continue;
            String key = decoded.substring(0, colon);
            String digest = decoded.substring(colon + 1);
            Principal p = principalFor(key, canonical, digest);
            if (p != null) return p;
        }
        return null;
    }

    private Principal principalFor(String key, String canonical, String digest) {
        JsonObject global = operator().getAsJsonObject("globalKeys");
        if (global != null && global.has(key) && matches(global.get(key).getAsString(), canonical, digest)) {
            return new Principal("global", key);
        }
        for (Map.Entry<String, JsonElement> e : devices().entrySet()) {
            JsonObject d = e.getValue().getAsJsonObject();
            if (key.equals(str(d, "key")) && matches(str(d, "secret"), canonical, digest)) {
                return new Principal("device", e.getKey());
            }
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : users().entrySet()) {
            JsonObject keys = e.getValue().getAsJsonObject().getAsJsonObject("keys");
            if (keys == null || !keys.has(key)) continue;
            JsonObject k = keys.getAsJsonObject(key);
            long expiry = k.get("Expiry").getAsLong();
            if ((expiry <= 0 || expiry > now) && matches(str(k, "Secret"), canonical, digest)) {
                return new Principal("user", e.getKey());
            }
        }
        return null;
    }

    private static boolean matches(String secret, String canonical, String digest) {
        if (secret == null || secret.isEmpty()) return false;
        return MessageDigest.isEqual(hmacSha1Hex(secret, canonical).getBytes(StandardCharsets.UTF_8),
                digest.toLowerCase().getBytes(StandardCharsets.UTF_8));
    }

    // ---- small JSON helpers ----

    /** A member's value as text, looked up by any of the names given, ignoring case. */
    static String str(JsonObject o, String... names) {
        JsonElement e = get(o, names);
        return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    static JsonElement get(JsonObject o, String... names) {
        if (o == null) return null;
        for (String n : names) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getKey().equalsIgnoreCase(n)) return e.getValue();
            }
        }
        return null;
    }

    static boolean bool(JsonObject o, String name, boolean dflt) {
        JsonElement e = get(o, name);
        return e == null || e.isJsonNull() ? dflt : e.getAsBoolean();
    }

    static long num(JsonObject o, String name, long dflt) {
        JsonElement e = get(o, name);
        return e == null || e.isJsonNull() ? dflt : e.getAsLong();
    }
}
