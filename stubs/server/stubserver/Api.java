// Stand-in for the app's own server (which can't be had here), for runs and tests.
// This file holds the calls it answers, built from what the app sent, what was stored, and the
// operator data; every licence call is refused.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import static stubserver.Store.bool;
import static stubserver.Store.get;
import static stubserver.Store.num;
import static stubserver.Store.str;

/** The routes: paths as the app's Retrofit interfaces and the test engine write them. */
final class Api {
    static final String V5 = "api/v5/";
    static final long DAY = 86_400_000L;

    private Api() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // ---- licences: always refused (HTTP 403; ErrorCode 302, which CreateSubscription reads as
        // "expired"; every other caller treats any non-2xx as a refusal) ----
        for (String p : new String[]{V5 + "licence/**", V5 + "device/{tag}/subscribe/**", V5 + "device/{tag}/tokens",
                V5 + "device/{tag}/createsubscription", V5 + "device/{tag}/subscription/**", V5 + "subscription/**",
                V5 + "infogathering/customer/{brand}/pin/default", "api/validate-license-key",
                "api/consume-feature-license", "api/asset/register-asset"}) {
            s.on("*", p, r -> Reply.error(403, "302",
                    "Licence refused: this stand-in server grants no licence, PIN, subscription or licence token"));
        }

        // ---- devices ----
        s.on("POST", V5 + "device", r -> createDevice(st, r));
        s.on("GET", V5 + "device/{tag}", r -> Reply.ok(r.device(r.var("tag")).get("dto")));
        s.on("PUT", V5 + "device/{tag}", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject dto = d.getAsJsonObject("dto");
            String oldPhone = str(dto, "PhoneNumber");
            for (Map.Entry<String, JsonElement> e : r.bodyObject().entrySet()) {
                if (!e.getValue().isJsonNull() && !e.getKey().equals("TagCode") && !e.getKey().equals("PhoneNumberVerified")) {
                    dto.add(e.getKey(), e.getValue());
                }
            }
            String newPhone = str(dto, "PhoneNumber");
            if (newPhone != null && !newPhone.equals(oldPhone)) dto.addProperty("PhoneNumberVerified", false);
            st.save();
            return Reply.ok(TradeApi.withColours(st, dto, dto.deepCopy()));
        });
        s.on("POST", V5 + "device/{tag}/user", r -> {
            JsonObject d = r.device(r.var("tag"));
            String email = str(r.bodyObject(), "Email");
            if (email == null || st.user(email) == null) throw new Fail(404, "101", "Unknown user " + email);
            d.addProperty("owner", email.trim().toLowerCase());
            st.save();
            return Reply.ok(null);
        });
        s.on("GET", V5 + "device/{tag}/settings", r -> Reply.ok(config(st, r.device(r.var("tag")))));
        s.on("PUT", V5 + "device/{tag}/settings", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonElement body = r.body();
            if (!body.isJsonArray()) throw new Fail(400, "400", "A list of settings is expected");
            JsonArray overrides = d.getAsJsonArray("overrides");
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String component = str(o, "Component");
                String feature = str(o, "Feature");
                if (component == null) throw new Fail(400, "400", "Component missing");
                for (Iterator<JsonElement> it = overrides.iterator(); it.hasNext(); ) {
                    JsonObject old = it.next().getAsJsonObject();
                    if (component.equalsIgnoreCase(str(old, "Component")) && String.valueOf(feature).equalsIgnoreCase(String.valueOf(str(old, "Feature")))) it.remove();
                }
                overrides.add(o);
            }
            ts(d, "settings");
            st.save();
            return Reply.ok(null);
        });
        s.on("GET", V5 + "device/{tag}/ping", r -> {
            JsonObject d = r.device(r.var("tag"));
            d.addProperty("lastPing", System.currentTimeMillis());
            st.save();
            return Reply.ok(ping(st, d));
        });
        s.on("GET", V5 + "device/{tag}/commands", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonArray pending = d.getAsJsonArray("commands");
            d.add("commands", new JsonArray());
            st.save();
            return Reply.ok(pending);
        });
        s.on("POST", V5 + "device/{tag}/command", r -> {
            Store.Principal p = r.signed();
            JsonObject d = st.device(r.var("tag"));
            if (d == null) throw new Fail(404, "404", "Unknown device " + r.var("tag"));
            if (!p.type().equals("user") || !p.id().equals(str(d, "owner"))) throw new Fail(403, "403", "Only the device's owner can send it commands");
            JsonObject cmd = r.bodyObject();
            if (str(cmd, "Command") == null) throw new Fail(400, "400", "Command missing");
            cmd.addProperty("Id", st.nextId());
            cmd.addProperty("Timestamp", System.currentTimeMillis());
            d.getAsJsonArray("commands").add(cmd);
            ts(d, "command");
            st.save();
            return Reply.ok(null);
        });
        s.on("GET", V5 + "device/{tag}/{command}/command", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject sync = new JsonObject();
            sync.addProperty("Command", r.var("command"));
            sync.addProperty("Timestamp", System.currentTimeMillis());
            d.getAsJsonArray("syncs").add(sync);
            st.save();
            return Reply.ok(ping(st, d));
        });
        s.on("PUT", V5 + "device/{tag}/location", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject loc = r.bodyObject();
            loc.addProperty("Received", System.currentTimeMillis());
            JsonArray locations = d.getAsJsonArray("locations");
            locations.add(loc);
            while (locations.size() > 50) locations.remove(0);
            st.save();
            return Reply.ok(null);
        });
        s.on("GET", V5 + "device/{tag}/state", r -> Reply.ok(r.device(r.var("tag")).getAsJsonArray("states")));
        s.on("PUT", V5 + "device/{tag}/state", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonElement body = r.body();
            if (!body.isJsonArray()) throw new Fail(400, "400", "A list of states is expected");
            JsonArray states = d.getAsJsonArray("states");
            for (JsonElement e : body.getAsJsonArray()) {
                String name = str(e.getAsJsonObject(), "State");
                if (name == null) throw new Fail(400, "400", "State missing");
                states.asList().removeIf(x -> name.equals(str(x.getAsJsonObject(), "State")));
                states.add(e);
            }
            ts(d, "state");
            st.save();
            return Reply.ok(null);
        });
        s.on("DELETE", V5 + "device/{tag}/state/{state}/{timestamp}", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonArray states = d.getAsJsonArray("states");
            boolean removed = states.asList().removeIf(x -> r.var("state").equals(str(x.getAsJsonObject(), "State"))
                    && r.var("timestamp").equals(str(x.getAsJsonObject(), "TimeStamp", "Timestamp")));
            if (!removed) throw new Fail(404, "404", "No such state");
            ts(d, "state");
            st.save();
            return Reply.ok(null);
        });
        s.on("POST", V5 + "device/{tag}/imei/validation", r -> {
            r.device(r.var("tag"));
            String imei = str(r.bodyObject(), "Imei");
            JsonObject o = new JsonObject();
            o.addProperty("Imei", imei);
            o.addProperty("Valid", imei != null && luhn(imei));
            return Reply.ok(o);
        });
        s.on("PUT", V5 + "device/{tag}/shareDownloadLink", r -> {
            r.device(r.var("tag"));
            return uploaded(st, "shareDownloadLink", r.var("tag"), r.body());
        });

        // ---- phone number ----
        s.on("POST", V5 + "device/{tag}/phoneNumber/validate", r -> sendCode(st, r));
        // The app's form: a verified number is answered 200; any other is sent a code and answered
        // with error code 401, on which the app asks for the code.
        s.on("POST", V5 + "device/{tag}/phoneNumber/validateAndroid", r -> {
            JsonObject dto = r.device(r.var("tag")).getAsJsonObject("dto");
            String number = str(r.bodyObject(), "PhoneNumber", "Number");
            if (number != null && number.replaceAll("[\\s()-]", "").equals(str(dto, "PhoneNumber"))
                    && bool(dto, "PhoneNumberVerified", false)) return Reply.ok(null);
            sendCode(st, r);
            return Reply.error(401, "401", "Phone number not verified: a code was sent to it");
        });
        s.on("POST", V5 + "device/{tag}/phoneNumber/verify", r -> {
            JsonObject d = r.device(r.var("tag"));
            String code = str(r.bodyObject(), "VerificationCode", "Code");
            JsonObject phone = d.getAsJsonObject("phone");
            if (phone == null) throw new Fail(400, "207", "No code was sent to this device");
            if (num(phone, "expires", 0) < System.currentTimeMillis()) throw new Fail(400, "208", "The code has expired");
            if (code == null || !code.trim().equals(str(phone, "code"))) {
                long tries = num(phone, "tries", 0) + 1;
                phone.addProperty("tries", tries);
                if (tries >= 5) phone.addProperty("expires", 0L);
                st.save();
                throw new Fail(400, "207", "The code is not valid");
            }
            JsonObject dto = d.getAsJsonObject("dto");
            dto.addProperty("PhoneNumber", str(phone, "number"));
            dto.addProperty("PhoneNumberVerified", true);
            d.remove("phone");
            st.save();
            return Reply.ok(null);
        });

        // ---- users ----
        s.on("POST", V5 + "user", r -> {
            r.signed();
            JsonObject body = r.bodyObject();
            String email = str(body, "Email");
            if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "101", "E-mail address not valid");
            String password = str(body, "Password");
            if (password == null || password.isEmpty()) throw new Fail(400, "102", "Password missing");
            if (st.user(email) != null) throw new Fail(409, "301", "An account with this e-mail exists");
            JsonObject u = newUser(st, email, body);
            String salt = Store.randomHex(8);
            u.addProperty("salt", salt);
            u.addProperty("hash", Store.hashPassword(salt, password));
            st.save();
            return Reply.ok(userAccess(st, u));
        });
        s.on("POST", V5 + "user/{email}/authenticate", r -> {
            r.signed();
            JsonObject u = st.user(r.var("email"));
            if (u == null) throw new Fail(404, "101", "No account with this e-mail");
            String password = str(r.bodyObject(), "Password");
            if (password == null || !u.has("hash") || !Store.hashPassword(str(u, "salt"), password).equals(str(u, "hash"))) {
                throw new Fail(401, "105", "Log-in failed");
            }
            JsonObject token = issueUserKey(st, u);
            st.save();
            return Reply.ok(token);
        });
        s.on("POST", V5 + "user/{email}/forgotPassword", r -> {
            r.signed();
            JsonObject u = st.user(r.var("email"));
            if (u == null) throw new Fail(404, "101", "No account with this e-mail");
            u.addProperty("resetToken", Store.randomHex(16));
            u.addProperty("resetExpires", System.currentTimeMillis() + DAY);
            st.save();
            // Stand-in for the reset e-mail.
            System.err.println("stubserver: password reset mail to " + str(u, "Email") + ": token " + str(u, "resetToken"));
            return Reply.ok(null);
        });
        s.on("GET", V5 + "user/{email}/readuserdevices", r -> {
            JsonObject u = r.user(r.var("email"));
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonElement> e : st.devices().entrySet()) {
                JsonObject d = e.getValue().getAsJsonObject();
                if (str(u, "Email").equals(str(d, "owner"))) out.add(d.get("dto"));
            }
            return Reply.ok(out);
        });
        s.on("PUT", V5 + "user/{email}", r -> {
            JsonObject u = r.user(r.var("email"));
            JsonObject body = r.bodyObject();
            for (String f : new String[]{"Country", "Language", "Name", "FirstName", "LastName", "PhoneNumber"}) {
                if (str(body, f) != null) u.addProperty(f, str(body, f));
            }
            String password = str(body, "Password");
            if (password != null && !password.isEmpty()) {
                String salt = Store.randomHex(8);
                u.addProperty("salt", salt);
                u.addProperty("hash", Store.hashPassword(salt, password));
            }
            st.save();
            return Reply.ok(null);
        });
        s.on("POST", V5 + "googleuser", r -> {
            r.signed();
            String email = googleEmail(st, r.bodyObject());
            if (st.user(email) != null) throw new Fail(409, "301", "An account with this e-mail exists");
            JsonObject u = newUser(st, email, r.bodyObject());
            u.addProperty("google", true);
            st.save();
            return Reply.ok(userAccess(st, u));
        });
        s.on("POST", V5 + "googleuser/authenticate", r -> {
            r.signed();
            JsonObject u = st.user(googleEmail(st, r.bodyObject()));
            if (u == null) throw new Fail(404, "204", "No account for this Google user");
            JsonObject token = issueUserKey(st, u);
            st.save();
            return Reply.ok(token);
        });

        // ---- customer settings and test lists (operator data) ----
        s.on("GET", V5 + "customer/{brand}/settings/{product}/{license}", r -> {
            r.signed();
            JsonObject c = copy(st.operator().getAsJsonObject("customer"));
            c.remove("_comment");
            for (String f : new String[]{"ServerUrl", "PingUrl", "DiagnosticsUrl"}) {
                if (str(c, f) == null) c.addProperty(f, r.baseUrl());
            }
            return Reply.ok(c);
        });
        s.on("GET", V5 + "library/device/{tag}/tests", r -> tests(st, r, "library"));
        s.on("GET", V5 + "autocapture/device/{tag}/tests", r -> tests(st, r, "autocapture"));

        // ---- results and uploads ----
        s.on("POST", V5 + "diagnostics/device/{tag}/results/{journey}", r -> {
            r.device(r.var("tag"));
            JsonObject up = new JsonObject();
            up.addProperty("Journey", r.var("journey"));
            up.add("Results", r.body());
            long id = st.addUpload("results", r.var("tag"), up);
            st.save();
            return Reply.ok(session(id));
        });
        s.on("PUT", V5 + "diagnostics/results/{id}/{journey}", r -> {
            Store.Principal p = r.signed();
            JsonObject up = st.uploads().getAsJsonObject(r.var("id"));
            if (up == null || !"results".equals(str(up, "Kind"))) throw new Fail(404, "404", "Unknown result " + r.var("id"));
            if (!p.type().equals("device") || !p.id().equals(str(up, "TagCode"))) throw new Fail(403, "403", "Not this device's result");
            JsonObject b = up.getAsJsonObject("Body");
            b.addProperty("Journey", r.var("journey"));
            // Each test's latest result replaces its earlier one; the session keeps the others.
            JsonArray kept = b.getAsJsonArray("Results");
            for (JsonElement e : r.body().getAsJsonArray()) {
                for (int i = kept.size() - 1; i >= 0; i--) {
                    if (Objects.equals(str(kept.get(i).getAsJsonObject(), "Name"), str(e.getAsJsonObject(), "Name"))) kept.remove(i);
                }
                kept.add(e);
            }
            up.addProperty("Updated", System.currentTimeMillis());
            st.save();
            return Reply.ok(session(Long.parseLong(r.var("id"))));
        });
        s.on("POST", V5 + "diagnostics/device/{tag}/screen/session/{mirror}/{journey}", r -> {
            r.device(r.var("tag"));
            JsonObject up = new JsonObject();
            up.addProperty("MirrorSessionId", r.var("mirror"));
            up.addProperty("Journey", r.var("journey"));
            return uploaded(st, "mirrorSession", r.var("tag"), up);
        });
        // The auto-capture mirror test's photo of the screen (multipart part "image", optional
        // query journey_id), kept with the device's record. A plain stand-in: judging a photo for
        // cracks and stains is the maker's image analysis, which is not rebuilt, so this finds no
        // defect (every ImageInfo flag false) and returns no marked-up image.
        s.on("POST", V5 + "diagnostics/device/{tag}/screen", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject parts = InsvalApi.parts(r);
            if (!parts.has("image") || !parts.get("image").isJsonObject()) throw new Fail(400, "400", "Image part missing");
            parts.addProperty("Journey", TradeApi.query(r).get("journey_id"));
            parts.addProperty("Received", System.currentTimeMillis());
            d.add("screenImage", parts);
            st.save();
            JsonObject info = new JsonObject();
            for (String flag : new String[]{"Cracked", "PurpleInkStain", "GhostImages", "ColouredVerticalLines", "BlackInkSpots", "LcdStar"}) {
                info.addProperty(flag, false);
            }
            info.add("ResultImage", JsonNull.INSTANCE);
            return Reply.ok(info);
        });
        s.on("POST", V5 + "diagnostics/qr/error/device/{tag}/results", r -> {
            r.device(r.var("tag"));
            return uploaded(st, "qrError", r.var("tag"), r.body());
        });
        s.on("POST", V5 + "diagnostics/device/{tag}/enclosure", r -> {
            r.device(r.var("tag"));
            return uploaded(st, "enclosure", r.var("tag"), r.body());
        });
        s.on("POST", "api/metrics/v4/{tag}", r -> {
            r.signed();
            return uploaded(st, "metrics", r.var("tag"), r.body());
        });
        for (String kind : new String[]{"appInfo", "appUninstalls"}) {
            StubServer.Handler h = r -> {
                r.signed();
                return uploaded(st, kind, r.var("tag"), r.body());
            };
            s.on("POST", "{tag}/diagnostics/" + kind, h);
            s.on("POST", "api/device/v4/{tag}/diagnostics/" + kind, h);
        }

        // ---- asset platform and the test engine's cloud: reports and logs ----
        s.on("PUT", "api/report-upload", r -> uploaded(st, "report", null, r.body()));
        s.on("POST", "api/logs", r -> uploaded(st, "logs", null, r.body()));

        // ---- the web tests screen (R.string.browser_tests_url): the maker's web app is not rebuilt ----
        s.on("GET", "browser-tests", r -> Reply.bytes("text/html; charset=utf-8", ("<html><body><p>This page stands in for the"
                + " web tests: the maker's web test app is not rebuilt here.</p></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    // ---- devices ----

    static Reply createDevice(Store st, Req r) {
        r.signed();
        JsonObject dto = r.bodyObject();
        String tag;
        do {
            tag = Store.randomHex(5).toUpperCase();
        } while (st.device(tag) != null);
        dto.addProperty("TagCode", tag);
        dto.addProperty("PhoneNumberVerified", false);
        JsonObject d = new JsonObject();
        d.add("dto", dto);
        d.addProperty("key", Store.randomHex(16));
        d.addProperty("secret", Store.randomHex(32));
        d.add("owner", JsonNull.INSTANCE);
        d.addProperty("created", System.currentTimeMillis());
        for (String list : new String[]{"overrides", "states", "commands", "syncs", "locations"}) d.add(list, new JsonArray());
        d.add("ts", new JsonObject());
        ts(d, "settings");
        st.devices().add(tag, d);
        st.save();

        JsonObject token = new JsonObject();
        token.addProperty("Key", str(d, "key"));
        token.addProperty("Secret", str(d, "secret"));
        token.addProperty("Expiry", 0L);
        JsonObject out = new JsonObject();
        out.addProperty("TagCode", tag);
        out.add("AccessToken", token);
        out.addProperty("MarketingName", marketingName(st, dto.getAsJsonObject("Model")));
        return Reply.ok(TradeApi.withColours(st, dto, out));
    }

    static String marketingName(Store st, JsonObject model) {
        if (model == null) return null;
        String number = str(model, "ModelNumber");
        JsonObject names = st.operator().getAsJsonObject("marketingNames");
        if (number != null && names != null && names.has(number)) return names.get(number).getAsString();
        String maker = str(model, "Manufacturer");
        return ((maker == null ? "" : maker) + " " + (number == null ? "" : number)).trim();
    }

    static void ts(JsonObject d, String what) {
        d.getAsJsonObject("ts").addProperty(what, System.currentTimeMillis());
    }

    static JsonObject ping(Store st, JsonObject d) {
        JsonObject t = d.getAsJsonObject("ts");
        long operator = st.operatorModified();
        JsonObject o = new JsonObject();
        o.addProperty("StateTimestamp", num(t, "state", 0));
        o.addProperty("SettingsTimestamp", Math.max(num(t, "settings", 0), operator));
        o.addProperty("CommandTimestamp", num(t, "command", 0));
        o.addProperty("ValuationTimestamp", 0L);
        o.addProperty("CustomerConfigTimestamp", operator);
        o.addProperty("SubscriptionTimestamp", 0L);
        return o;
    }

    /**
     * The device's configuration: the operator's components, with the device's own settings
     * (PUT .../settings) laid over them. A device may switch a feature On or Off and set its
     * properties; whether a component or feature is Enabled stays the operator's decision.
     */
    static JsonObject config(Store st, JsonObject d) {
        JsonArray components = st.operator().getAsJsonArray("components").deepCopy();
        for (JsonElement e : d.getAsJsonArray("overrides")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement c : components) {
                JsonObject comp = c.getAsJsonObject();
                if (!str(comp, "Name").equalsIgnoreCase(str(o, "Component"))) continue;
                String feature = str(o, "Feature");
                JsonObject target = comp;
                if (feature != null) {
                    target = null;
                    JsonArray features = comp.getAsJsonArray("Features");
                    for (JsonElement f : features == null ? new JsonArray() : features) {
                        if (feature.equalsIgnoreCase(str(f.getAsJsonObject(), "Feature"))) target = f.getAsJsonObject();
                    }
                    if (target == null) continue;
                }
                if (get(o, "On") != null && !get(o, "On").isJsonNull()) target.addProperty("On", bool(o, "On", false));
                JsonElement props = get(o, "Properties");
                if (props != null && props.isJsonObject()) {
                    if (!target.has("Properties") || !target.get("Properties").isJsonObject()) target.add("Properties", new JsonObject());
                    for (Map.Entry<String, JsonElement> p : props.getAsJsonObject().entrySet()) {
                        target.getAsJsonObject("Properties").add(p.getKey(), p.getValue());
                    }
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("Components", components);
        return out;
    }

    static Reply tests(Store st, Req r, String list) {
        JsonObject d = r.device(r.var("tag"));
        if (!d.has("journeyId")) {
            d.addProperty("journeyId", Store.randomHex(4) + "-" + Store.randomHex(2) + "-" + Store.randomHex(2) + "-" + Store.randomHex(6));
            st.save();
        }
        JsonObject tests = st.operator().getAsJsonObject("tests");
        JsonArray out = tests == null || !tests.has(list) ? new JsonArray() : tests.getAsJsonArray(list).deepCopy();
        for (JsonElement e : out) e.getAsJsonObject().addProperty("Journey_id", str(d, "journeyId"));
        return Reply.ok(out);
    }

    static boolean luhn(String number) {
        String n = number.trim();
        if (!n.matches("\\d{15}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int digit = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** Makes a code for the number given, keeps it, and "sends" it (the SMS is logged to stderr). */
    static Reply sendCode(Store st, Req r) {
        JsonObject d = r.device(r.var("tag"));
        String number = str(r.bodyObject(), "PhoneNumber", "Number");
        String plain = number == null ? "" : number.replaceAll("[\\s()-]", "");
        if (!plain.matches("\\+?\\d{6,15}")) throw new Fail(400, "206", "Phone number not valid");
        JsonObject settings = st.operator().getAsJsonObject("phoneCode");
        int length = (int) num(settings, "length", 6);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(Store.RANDOM.nextInt(10));
        JsonObject phone = new JsonObject();
        phone.addProperty("number", plain);
        phone.addProperty("code", code.toString());
        phone.addProperty("expires", System.currentTimeMillis() + 1000 * num(settings, "lifetimeSeconds", 600));
        phone.addProperty("tries", 0);
        d.add("phone", phone);
        st.save();
        System.err.println("stubserver: SMS to " + plain + " (device " + r.var("tag") + "): code " + code);
        return Reply.ok(null);
    }

    // ---- users ----

    static JsonObject newUser(Store st, String email, JsonObject body) {
        JsonObject u = new JsonObject();
        u.addProperty("Email", email.trim().toLowerCase());
        u.addProperty("UserID", st.nextId());
        u.addProperty("Country", str(body, "Country"));
        u.addProperty("Language", str(body, "Language"));
        u.addProperty("created", System.currentTimeMillis());
        u.add("keys", new JsonObject());
        st.users().add(email.trim().toLowerCase(), u);
        return u;
    }

    /** A new user key pair (AccessTokenDTO: Key, Secret, Expiry in epoch ms). */
    static JsonObject issueUserKey(Store st, JsonObject u) {
        long days = num(st.operator(), "userKeyLifetimeDays", 30);
        JsonObject token = new JsonObject();
        token.addProperty("Key", Store.randomHex(16));
        token.addProperty("Secret", Store.randomHex(32));
        token.addProperty("Expiry", System.currentTimeMillis() + days * DAY);
        JsonObject keys = u.getAsJsonObject("keys");
        long now = System.currentTimeMillis();
        keys.entrySet().removeIf(e -> num(e.getValue().getAsJsonObject(), "Expiry", 0) < now);
        keys.add(str(token, "Key"), token);
        return token;
    }

    static JsonObject userAccess(Store st, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("UserID", num(u, "UserID", 0));
        o.add("AccessToken", issueUserKey(st, u));
        return o;
    }

    /**
     * The e-mail claim of the Google ID token sent. The token's Google signature can't be checked
     * here (no network); when the operator data names googleClientId, the audience must match it.
     */
    static String googleEmail(Store st, JsonObject body) {
        String token = str(body, "IDToken");
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length < 2) throw new Fail(401, "105", "Google ID token missing or malformed");
        JsonObject claims;
        try {
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail(401, "105", "Google ID token malformed");
        }
        String audience = str(st.operator(), "googleClientId");
        if (audience != null && !audience.equals(str(claims, "aud"))) throw new Fail(401, "105", "Google ID token for another client");
        if (num(claims, "exp", Long.MAX_VALUE / 1000) * 1000 < System.currentTimeMillis()) throw new Fail(401, "105", "Google ID token expired");
        String email = str(claims, "email");
        if (email == null) throw new Fail(401, "105", "Google ID token has no e-mail");
        return email.trim().toLowerCase();
    }

    // ---- uploads ----

    static JsonObject session(long id) {
        JsonObject o = new JsonObject();
        o.addProperty("TestSessionId", id);
        return o;
    }

    static Reply uploaded(Store st, String kind, String tag, JsonElement body) {
        long id = st.addUpload(kind, tag, body);
        st.save();
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("Id", id);
        return Reply.ok(o);
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? new JsonObject() : o.deepCopy();
    }
}
