// Stand-in for the app's own server (which can't be had here), for runs and tests.
// This file holds the lease calls (jaltaria.leaseapi: LeaseClient, AgentClient),
// answered from the operator data under "lease" and what the device sent.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;

import static stubserver.Store.bool;
import static stubserver.Store.str;

/** Lease eligibility: the lease configuration (with its condition questions), store agents and the validation. */
final class BattleaseApi {
    static final String LEASE = Api.V5 + "lease/v2/device/{tag}/";

    private BattleaseApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // The lease journey of the device: the operator's tests and questions, one journey id per device.
        s.on("GET", LEASE + "config", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject lease = lease(st);
            JsonObject out = new JsonObject();
            out.addProperty("Provider", str(lease, "Provider"));
            out.add("Tests", lease.getAsJsonArray("Tests").deepCopy());
            out.add("Questions", lease.getAsJsonArray("Questions").deepCopy());
            out.addProperty("Journey_id", journeyId(st, d));
            return Reply.ok(out);
        });
        // The answers decide: every operator question answered, each with an answer the operator
        // counts as positive.
        s.on("POST", LEASE + "results/{session}/validation", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonElement body = r.body();
            if (!body.isJsonArray()) throw new Fail(400, "400", "A list of condition assessments is expected");
            boolean eligible = true;
            for (JsonElement q : lease(st).getAsJsonArray("Questions")) {
                JsonObject question = q.getAsJsonObject();
                String given = null;
                for (JsonElement a : body.getAsJsonArray()) {
                    if (str(question, "Id").equals(str(a.getAsJsonObject(), "QuestionId", "question_id"))) {
                        given = str(a.getAsJsonObject(), "Answer", "answer");
                    }
                }
                boolean positive = false;
                for (JsonElement a : question.getAsJsonArray("Answers")) {
                    JsonObject answer = a.getAsJsonObject();
                    if (given != null && given.equals(str(answer, "Value"))) positive = bool(answer, "PositiveAnswer", false);
                }
                eligible &= positive;
            }
            JsonObject validation = new JsonObject();
            validation.addProperty("SessionId", r.var("session"));
            validation.addProperty("Eligible", eligible);
            validation.addProperty("PunchOutUrl", eligible ? str(lease(st), "PunchOutUrl") : null);
            validation.add("Assessments", body);
            validation.addProperty("Journey_id", journeyId(st, d));
            d.add("leaseValidation", validation);
            st.addUpload("leaseValidation", r.var("tag"), validation);
            st.save();
            JsonObject out = validation.deepCopy();
            out.remove("Assessments");
            out.remove("Journey_id");
            return Reply.ok(out);
        });
        // A store agent signs the device in by employee id: known ids only.
        s.on("GET", Api.V5 + "device/{tag}/store/agent/{employee}", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonArray agents = lease(st).getAsJsonArray("Agents");
            for (JsonElement a : agents) {
                if (a.getAsString().equalsIgnoreCase(r.var("employee"))) {
                    d.addProperty("storeAgent", a.getAsString());
                    st.save();
                    return Reply.ok(null);
                }
            }
            throw new Fail(404, "404", "Unknown employee id " + r.var("employee"));
        });
    }

    static JsonObject lease(Store st) {
        JsonObject lease = st.operator().getAsJsonObject("lease");
        if (lease == null) throw new Fail(404, "404", "No lease offer in the operator data");
        return lease;
    }

    static String journeyId(Store st, JsonObject d) {
        if (!d.has("leaseJourneyId")) {
            d.addProperty("leaseJourneyId", "lease-" + Store.randomHex(6));
            st.save();
        }
        return str(d, "leaseJourneyId");
    }
}
