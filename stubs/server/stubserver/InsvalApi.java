// Stand-in for the app's own server (which can't be had here), for runs and tests.
// This file holds the insurance and validation journeys' calls; the journeys' tests and condition
// questions, the pre-sales price, the validation punch-out link and product catalogue come from
// the operator data under "insval".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import static stubserver.Store.str;

/** Insurance (/api/v5/insurance/...) and validation (/api/v5/validation/..., cellairis, infogathering) routes. */
final class InsvalApi {
    static final String V5 = "api/v5/";

    private InsvalApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // Activation codes of the validation journey and the warranty's purchase code are licences:
        // refused like every other.
        for (String p : new String[]{V5 + "cellairis/device/{tag}/pin/**", V5 + "infogathering/device/{tag}/pin/default",
                V5 + "insurance/device/{tag}/pin/**"}) {
            s.on("*", p, r -> Reply.error(403, "302",
                    "Licence refused: this stand-in server grants no activation code"));
        }

        s.on("GET", V5 + "insurance/device/{tag}/config", r -> config(st, r, "insurance"));
        s.on("GET", V5 + "validation/device/{tag}/config", r -> config(st, r, "validation"));

        // The insurance test session: the results the app uploaded under that session id decide.
        // Insured with a policy number when every check passed, else FAILED (PENDING for a
        // registered warranty, whose checks can be redone).
        s.on("POST", V5 + "insurance/device/{tag}/tests", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject sent = r.bodyObject();
            String session = str(sent, "TestSessionId");
            if (session == null) throw new Fail(400, "400", "TestSessionId missing");
            boolean insured = allPassed(results(st, r.var("tag"), session));
            JsonObject policy = new JsonObject();
            boolean registered = registered(d);
            policy.addProperty("Status", insured ? "INSURED" : registered ? "PENDING" : "FAILED");
            if (insured) policy.addProperty("PolicyNumber", (registered ? "W-" : "P-") + Store.randomHex(4).toUpperCase());
            policy.addProperty("DeviceSession", session);
            if (str(sent, "Pin") != null) policy.addProperty("Pin", str(sent, "Pin"));
            journey(d, "insurance").add("policy", policy);
            st.save();
            return Reply.ok(status(st, d));
        });
        // Pre-sales insurance: the same insurance offer (checks, questions, journey), its price,
        // and the offer for a test session decided from the condition answers sent.
        s.on("GET", V5 + "insurance/sales/device/{tag}/config", r -> config(st, r, "insurance"));
        s.on("GET", V5 + "insurance/sales/device/{tag}/price", r -> {
            r.device(r.var("tag"));
            return Reply.ok(price(st));
        });
        s.on("POST", V5 + "insurance/sales/device/{tag}/results/{session}/validate", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject sent = r.bodyObject();
            JsonArray answers = sent.has("Answers") && sent.get("Answers").isJsonArray() ? sent.getAsJsonArray("Answers") : new JsonArray();
            boolean eligible = answers.size() > 0 && allPositive(st, "insurance", answers);
            JsonObject offer = new JsonObject();
            offer.addProperty("Eligible", eligible);
            if (eligible) {
                offer.add("Price", price(st));
                offer.addProperty("Punchout", str(operator(st, "insurance"), "Punchout"));
                offer.addProperty("InsuranceId", "INS-" + Store.randomHex(4).toUpperCase());
            }
            offer.addProperty("SessionId", r.var("session"));
            offer.add("Answers", answers);
            journey(d, "insurance").add("offer", offer);
            st.save();
            return Reply.ok(offer);
        });
        s.on("GET", V5 + "insurance/device/{tag}/poll", r -> Reply.ok(status(st, r.device(r.var("tag")))));

        // Validation's registration steps (behind its activation code): the owner with the
        // registration number the app sends, the operator's product catalogue, and the product
        // chosen from it.
        s.on("POST", V5 + "cellairis/device/{tag}/register/user", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject user = r.bodyObject();
            JsonObject customer = user.has("Customer") && user.get("Customer").isJsonObject() ? user.getAsJsonObject("Customer") : new JsonObject();
            for (String field : new String[]{"Name", "Email", "Phone", "Zip"}) {
                if (str(customer, field) == null || str(customer, field).trim().isEmpty()) throw new Fail(400, "400", field + " missing");
            }
            if (str(user, "RegistrationNumber") == null) throw new Fail(400, "400", "RegistrationNumber missing");
            user.addProperty("UserId", "U-" + Store.randomHex(4).toUpperCase());
            journey(d, "validation").add("user", user);
            st.save();
            return Reply.ok(user);
        });
        s.on("GET", V5 + "cellairis/device/{tag}/products", r -> {
            r.device(r.var("tag"));
            return Reply.ok(catalogue(st).deepCopy());
        });
        s.on("POST", V5 + "cellairis/device/{tag}/register/product", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject chosen = r.bodyObject();
            if (!str(catalogue(st), "ModelID").equals(str(chosen, "ModelID")) || variant(st, chosen) == null)
                throw new Fail(400, "400", "Not a product of this operator's catalogue");
            journey(d, "validation").add("product", chosen);
            st.save();
            JsonObject out = new JsonObject();
            out.addProperty("StatusCode", 200);
            out.addProperty("StatusMessage", "Registered " + str(variant(st, chosen), "name"));
            return Reply.ok(out);
        });

        // An external identifier is the global id of a trade-in quote this server made (valid
        // until the quote expires).
        s.on("GET", V5 + "infogathering/identifier/verify/{id}", r -> {
            r.signed();
            boolean valid = false;
            for (JsonElement e : st.devices().asMap().values()) {
                JsonObject quote = e.getAsJsonObject().getAsJsonObject("tradeQuote");
                if (quote != null && r.var("id").equalsIgnoreCase(str(quote, "QuoteId"))) {
                    valid = Instant.parse(str(quote, "Expiry")).isAfter(Instant.now());
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("Valid", valid);
            out.addProperty("ShowGoogleSignout", "false");
            return Reply.ok(out);
        });

        // Warranty registration: the owner's details (RegisterUserContainer), the sales receipt
        // and a smart watch's photo (multipart, with the activation code as Pin); 201 for each
        // upload, as the app expects.
        s.on("POST", V5 + "insurance/device/{tag}/userinfo", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject user = r.bodyObject();
            for (String field : new String[]{"FirstName", "LastName", "Email"}) {
                if (str(user, field) == null || str(user, field).isEmpty()) throw new Fail(400, "400", field + " missing");
            }
            warranty(d).add("user", user);
            st.save();
            return Reply.ok(null);
        });
        for (String kind : new String[]{"salesreceipt", "smartwatch"}) {
            s.on("POST", V5 + "insurance/device/{tag}/" + kind, r -> {
                JsonObject d = r.device(r.var("tag"));
                JsonObject parts = parts(r);
                if (str(parts, "Pin") == null) throw new Fail(400, "400", "Pin missing");
                warranty(d).add(kind, parts);
                st.save();
                return new Reply(201, null);
            });
        }

        // The validation results: eligible when every condition answer is a positive one; an
        // eligible device gets the operator's punch-out link.
        s.on("POST", V5 + "validation/device/{tag}/results/{session}/validation", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonElement answers = r.body();
            if (!answers.isJsonArray()) throw new Fail(400, "400", "A list of condition answers is expected");
            boolean eligible = allPositive(st, "validation", answers.getAsJsonArray());
            JsonObject result = new JsonObject();
            result.addProperty("Eligible", eligible);
            result.addProperty("PunchOutUrl", eligible ? str(operator(st, "validation"), "PunchOutUrl") : null);
            result.addProperty("SessionId", r.var("session"));
            result.add("Answers", answers);
            journey(d, "validation").add("result", result);
            st.save();
            return Reply.ok(result);
        });
        s.on("GET", V5 + "validation/device/{tag}/results/{session}/validate", r -> {
            JsonObject j = journey(r.device(r.var("tag")), "validation");
            if (!j.has("result") || !r.var("session").equals(str(j.getAsJsonObject("result"), "SessionId")))
                throw new Fail(404, "404", "No results for session " + r.var("session"));
            return Reply.ok(j.get("result"));
        });
    }

    /** The device's journey record of the given kind, with its journey id made on first use. */
    static JsonObject journey(JsonObject device, String kind) {
        if (!device.has(kind)) {
            JsonObject j = new JsonObject();
            j.addProperty("journeyId", Store.randomHex(4) + "-" + Store.randomHex(2) + "-" + Store.randomHex(6));
            device.add(kind, j);
        }
        return device.getAsJsonObject(kind);
    }

    static JsonObject operator(Store st, String kind) {
        JsonObject insval = st.operator().getAsJsonObject("insval");
        if (insval == null || !insval.has(kind)) throw new Fail(404, "404", "No " + kind + " offered by this operator");
        return insval.getAsJsonObject(kind);
    }

    /** TestConfigDTO / ValidationTestConfigDTO: Journey_id, Tests, Questions. */
    static Reply config(Store st, Req r, String kind) {
        JsonObject d = r.device(r.var("tag"));
        JsonObject offer = operator(st, kind);
        JsonObject out = new JsonObject();
        out.addProperty("Journey_id", str(journey(d, kind), "journeyId"));
        out.add("Tests", offer.getAsJsonArray("tests").deepCopy());
        out.add("Questions", offer.getAsJsonArray("questions").deepCopy());
        st.save();
        return Reply.ok(out);
    }

    /** ProductsDTO: the operator's product catalogue for validation. */
    static JsonObject catalogue(Store st) {
        JsonObject products = operator(st, "validation").getAsJsonObject("products");
        if (products == null) throw new Fail(404, "404", "No products offered by this operator");
        return products;
    }

    /** The catalogue's variant the chosen type, style and colour name, or null. */
    static JsonObject variant(Store st, JsonObject chosen) {
        for (JsonElement p : catalogue(st).getAsJsonArray("Products")) {
            if (!p.getAsJsonObject().get("productID").getAsString().equals(str(chosen, "TypeID"))) continue;
            for (JsonElement style : p.getAsJsonObject().getAsJsonArray("styles")) {
                if (!style.getAsJsonObject().get("styleID").getAsString().equals(str(chosen, "StyleID"))) continue;
                for (JsonElement v : style.getAsJsonObject().getAsJsonArray("variants")) {
                    if (v.getAsJsonObject().get("variantID").getAsString().equals(str(chosen, "ColourID"))) return v.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Whether the device's warranty owner is registered. */
    static boolean registered(JsonObject device) {
        JsonObject j = journey(device, "insurance");
        return j.has("warranty") && j.getAsJsonObject("warranty").has("user");
    }

    /** The device's warranty registration record. */
    static JsonObject warranty(JsonObject device) {
        JsonObject j = journey(device, "insurance");
        if (!j.has("warranty")) j.add("warranty", new JsonObject());
        return j.getAsJsonObject("warranty");
    }

    /** A multipart form's parts: text parts by name, a file part as its file name and size. */
    static JsonObject parts(Req r) {
        String type = r.contentType();
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0) throw new Fail(400, "400", "A multipart form is expected");
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        JsonObject out = new JsonObject();
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find()) continue;
            String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
            if (file.find()) {
                JsonObject f = new JsonObject();
                f.addProperty("FileName", file.group(1));
                f.addProperty("Bytes", value.length());
                out.add(name.group(1), f);
            } else {
                out.addProperty(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** InsurancePriceDTO: the operator's pre-sales price, valid for its number of days from now. */
    static JsonObject price(Store st) {
        JsonObject price = operator(st, "insurance").getAsJsonObject("Price");
        if (price == null) throw new Fail(404, "404", "No pre-sales price offered by this operator");
        JsonObject out = new JsonObject();
        out.addProperty("Price", price.get("Price").getAsDouble());
        out.addProperty("CurrencyCode", str(price, "CurrencyCode"));
        out.addProperty("PriceType", str(price, "PriceType"));
        long expiry = System.currentTimeMillis() + Store.num(price, "ValidDays", 14) * Api.DAY;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        out.addProperty("Expiry", iso.format(new Date(expiry)));
        return out;
    }

    /**
     * InsuranceStatusDTO: the device's policy, or 404 before any test session was sent. A device
     * whose warranty is registered (owner and receipt) has one from its latest results of the
     * insurance journey: INSURED when every check passed, else PENDING (checks to redo).
     */
    static JsonObject status(Store st, JsonObject device) {
        JsonObject j = journey(device, "insurance");
        if (!j.has("policy") && registered(device) && warranty(device).has("salesreceipt")) {
            JsonObject w = warranty(device);
            JsonArray results = new JsonArray();
            String session = null;
            for (JsonElement e : st.uploads().asMap().values()) {
                JsonObject up = e.getAsJsonObject();
                if ("results".equals(str(up, "Kind")) && str(device.getAsJsonObject("dto"), "TagCode").equals(str(up, "TagCode"))
                        && str(j, "journeyId").equals(str(up.getAsJsonObject("Body"), "Journey"))) {
                    results = up.getAsJsonObject("Body").getAsJsonArray("Results");
                    session = str(up, "Id");
                }
            }
            boolean insured = allPassed(results);
            JsonObject policy = new JsonObject();
            policy.addProperty("Status", insured ? "INSURED" : "PENDING");
            if (insured) policy.addProperty("PolicyNumber", "W-" + Store.randomHex(4).toUpperCase());
            policy.addProperty("DeviceSession", session);
            policy.addProperty("Pin", str(w.getAsJsonObject("user"), "Pin"));
            j.add("policy", policy);
            st.save();
        }
        if (!j.has("policy")) throw new Fail(404, "404", "No insurance test session for this device");
        JsonObject policy = j.getAsJsonObject("policy");
        JsonObject out = new JsonObject();
        out.addProperty("Status", str(policy, "Status"));
        out.addProperty("DeviceSession", str(policy, "DeviceSession"));
        if (str(policy, "PolicyNumber") != null) out.addProperty("PolicyNumber", str(policy, "PolicyNumber"));
        return out;
    }

    /**
     * The check results the device uploaded as test session {@code session} (POST
     * diagnostics/device/{tag}/results/{journey}, updated by PUT diagnostics/results/{id}/...).
     */
    static JsonArray results(Store st, String tag, String session) {
        JsonObject up = st.uploads().getAsJsonObject(session);
        if (up == null || !"results".equals(str(up, "Kind")) || !tag.equals(str(up, "TagCode")))
            throw new Fail(404, "404", "No results for session " + session);
        JsonElement results = up.getAsJsonObject("Body").get("Results");
        return results != null && results.isJsonArray() ? results.getAsJsonArray() : new JsonArray();
    }

    /** Whether there are results and each one's Result is PASSED. */
    static boolean allPassed(JsonArray results) {
        for (JsonElement e : results) {
            if (!"PASSED".equals(str(e.getAsJsonObject(), "Result"))) return false;
        }
        return results.size() > 0;
    }

    /**
     * Whether no answer sent (ConditionAssessment: QuestionId or question_id, Answer or answer,
     * the answer's Value or Id) is one the operator's question of this journey marks
     * PositiveAnswer false.
     */
    static boolean allPositive(Store st, String kind, JsonArray answers) {
        for (JsonElement a : answers) {
            JsonObject sent = a.getAsJsonObject();
            String question = str(sent, "QuestionId") != null ? str(sent, "QuestionId") : str(sent, "question_id");
            String answer = str(sent, "Answer") != null ? str(sent, "Answer") : str(sent, "answer");
            for (JsonElement q : operator(st, kind).getAsJsonArray("questions")) {
                if (!q.getAsJsonObject().get("Id").getAsString().equals(question)) continue;
                for (JsonElement offered : q.getAsJsonObject().getAsJsonArray("Answers")) {
                    JsonObject o = offered.getAsJsonObject();
                    boolean given = o.get("Id").getAsString().equals(answer) || o.get("Value").getAsString().equals(answer);
                    if (given && !o.get("PositiveAnswer").getAsBoolean()) return false;
                }
            }
        }
        return true;
    }
}
