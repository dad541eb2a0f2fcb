// Stand-in for the app's own server (which can't be had here): the fault-check and
// recommendations calls, answered from what the device sent and stored and from the operator
// data's "faultCheck" key.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;

/**
 * Fault check: the configuration (fault codes, tests, providers, thresholds, a journey per
 * device), fault reports and their events, the outcome of a report, and the recommendations for a
 * reported fault (with the e-mail of them); the newest OS version and the brand's thresholds.
 */
final class FaultApi {
    private static final String V5 = "api/v5/";

    private FaultApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("GET", V5 + "faultcheck/device/{tag}/config", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject fc = data(st);
            JsonObject o = new JsonObject();
            o.add("FaultCodes", list(fc, "faultCodes"));
            o.addProperty("Journey_id", journey(d));
            o.add("Providers", list(fc, "providers"));
            o.add("Tests", list(fc, "tests"));
            o.add("Thresholds", list(fc, "thresholds"));
            return Reply.ok(o);
        });
        s.on("GET", V5 + "faultcheck/device/{tag}/providers", r -> {
            r.device(r.var("tag"));
            JsonObject o = new JsonObject();
            o.add("data", list(data(st), "providers"));
            return Reply.ok(o);
        });
        s.on("GET", V5 + "faultcheck/device/{tag}/os", r -> {
            r.device(r.var("tag"));
            JsonObject o = new JsonObject();
            o.addProperty("MaxVersion", Store.str(data(st), "maxOsVersion"));
            return Reply.ok(o);
        });
        s.on("GET", V5 + "faultcheck/customer/{brand}/thresholds", r -> {
            r.signed();
            return Reply.ok(list(data(st), "thresholds"));
        });
        s.on("POST", V5 + "faultcheck/device/{tag}/report", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject report = r.bodyObject();
            String code = Store.str(report, "FaultCode");
            if (code == null || faultCode(st, code) == null)
                throw new Fail(400, "400", "Unknown fault code " + code);
            report.addProperty("Journey_id", journey(d));
            report.add("Events", new JsonArray());
            long id = st.addUpload("faultReport", r.var("tag"), report);
            st.save();
            JsonObject o = new JsonObject();
            o.addProperty("Id", id);
            return Reply.ok(o);
        });
        s.on("POST", V5 + "faultcheck/report/{id}/event", r -> {
            JsonObject report = report(st, r);
            report.getAsJsonArray("Events").add(r.body());
            st.save();
            return Reply.ok(new JsonObject());
        });
        s.on("GET", V5 + "faultcheck/report/{id}/results/{session}/response", r -> {
            JsonObject up = upload(st, r.var("id"));
            r.device(Store.str(up, "TagCode"));
            JsonObject report = up.getAsJsonObject("Body");
            JsonObject code = faultCode(st, Store.str(report, "FaultCode"));
            long days = Store.num(data(st), "returnDays", 14);
            long expiry = up.get("Received").getAsLong() + days * 24L * 3600_000L;
            JsonObject o = new JsonObject();
            o.addProperty("FaultFound", Store.bool(code, "faultFound", false));
            o.addProperty("ReferenceCode", "FC" + up.get("Id").getAsLong() + "-" + r.var("session"));
            o.addProperty("ReferenceCodeExpiry", expiry);
            return Reply.ok(o);
        });
        s.on("GET", V5 + "faultcheck/device/{tag}/report/{id}/recommendations", r -> {
            r.device(r.var("tag"));
            JsonObject up = upload(st, r.var("id"));
            if (!r.var("tag").equals(Store.str(up, "TagCode")))
                throw new Fail(404, "404", "No fault report " + r.var("id") + " for this device");
            JsonObject code = faultCode(st, Store.str(up.getAsJsonObject("Body"), "FaultCode"));
            JsonArray recommendations = new JsonArray();
            if (code != null && code.has("recommendations") && code.getAsJsonArray("recommendations").size() > 0) {
                JsonObject rec = new JsonObject();
                rec.addProperty("Status", "FAILED");
                rec.addProperty("HeaderKey", Store.str(code, "Key"));
                rec.addProperty("HeaderText", Store.str(code, "text"));
                rec.add("Points", code.getAsJsonArray("recommendations"));
                recommendations.add(rec);
            }
            return Reply.ok(recommendations);
        });
        s.on("POST", V5 + "faultcheck/device/{tag}/report/{id}/recommendations/mail/{email}", r -> {
            r.device(r.var("tag"));
            String email = r.var("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new Fail(400, "400", "Invalid e-mail address " + email);
            JsonObject up = upload(st, r.var("id"));
            JsonObject mail = new JsonObject();
            mail.addProperty("Mail", email);
            up.getAsJsonObject("Body").getAsJsonArray("Events").add(mail);
            st.save();
            return Reply.ok(new JsonObject());
        });
    }

    static JsonObject data(Store st) {
        JsonObject fc = st.operator().getAsJsonObject("faultCheck");
        return fc == null ? new JsonObject() : fc;
    }

    static JsonArray list(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name).deepCopy() : new JsonArray();
    }

    static JsonObject faultCode(Store st, String key) {
        for (JsonElement e : list(data(st), "faultCodes")) {
            if (key != null && key.equals(Store.str(e.getAsJsonObject(), "Key")))
                return e.getAsJsonObject();
        }
        return null;
    }

    /** The device's fault-check journey, made on its first configuration request. */
    static String journey(JsonObject device) {
        if (!device.has("faultCheckJourney"))
            device.addProperty("faultCheckJourney", "FCJ-" + Store.randomHex(6));
        return device.get("faultCheckJourney").getAsString();
    }

    static JsonObject upload(Store st, String id) {
        JsonObject up = st.uploads().getAsJsonObject(id);
        if (up == null || !"faultReport".equals(Store.str(up, "Kind")))
            throw new Fail(404, "404", "No fault report " + id);
        return up;
    }

    static JsonObject report(Store st, StubServer.Req r) {
        JsonObject up = upload(st, r.var("id"));
        r.device(Store.str(up, "TagCode"));
        return up.getAsJsonObject("Body");
    }
}
