// Stand-in for the app's own server (which can't be had here): the trade-in calls (TradeWS,
// ProvidersFragment, ProviderIdFragment), and the colours a device's model comes in. Prices,
// deductions and colours come from the operator data's "tradein" key; what a device was offered
// is kept with the device.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import static stubserver.Store.str;

/** Trade-in: config, providers, estimate (pricing), quote and provider-id checks. */
final class TradeApi {
    private static final String T = Api.V5 + "tradein/";

    private TradeApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // The journey's test list and the providers that take this device.
        s.on("GET", T + "device/{tag}/config", r -> {
            JsonObject d = r.device(r.var("tag"));
            JsonObject trade = trade(st);
            JsonObject out = new JsonObject();
            out.addProperty("Journey_id", journey(st, d));
            out.add("Providers", trade.getAsJsonArray("providers").deepCopy());
            out.add("Tests", trade.getAsJsonArray("tests").deepCopy());
            return Reply.ok(out);
        });
        s.on("GET", T + "device/{tag}/providers", r -> {
            r.device(r.var("tag"));
            return Reply.ok(trade(st).getAsJsonArray("providers").deepCopy());
        });

        // Estimate: the operator's price for the device's model through that provider's channel, with
        // the condition questions the quote will ask.
        s.on("GET", T + "device/{tag}/pricing", r -> {
            JsonObject d = r.device(r.var("tag"));
            Map<String, String> q = query(r);
            JsonObject channel = channel(st, q.get("provider"), q.get("channel"));
            BigDecimal price = price(st, d, channel);
            JsonObject out = new JsonObject();
            out.addProperty("Eligible", price.signum() > 0 ? "TRUE" : "FALSE");
            out.addProperty("Value", price.toPlainString());
            out.addProperty("CurrencyCode", str(trade(st), "currency"));
            out.addProperty("FlowType", str(channel, "Type"));
            if (trade(st).has("questions")) out.add("Questions", trade(st).getAsJsonArray("questions").deepCopy());
            return Reply.ok(out);
        });

        // Quote: the estimate less the operator's deduction for each answer given, valid for the
        // provider's quoteExpiryInMinutes. Kept with the device as its last quote.
        s.on("POST", T + "device/{tag}/results/{session}/quote", r -> {
            JsonObject d = r.device(r.var("tag"));
            Map<String, String> q = query(r);
            JsonObject provider = provider(st, q.get("provider"));
            JsonObject channel = channel(st, q.get("provider"), q.get("channel"));
            BigDecimal price = price(st, d, channel);
            JsonObject deductions = trade(st).getAsJsonObject("deductions");
            JsonElement answers = r.body().isJsonObject() ? r.body().getAsJsonObject().get("ModifierAnswers") : null;
            if (answers != null && answers.isJsonArray()) {
                for (JsonElement a : answers.getAsJsonArray()) {
                    String answer = str(a.getAsJsonObject(), "Answer");
                    if (answer != null && deductions.has(answer)) price = price.subtract(deductions.get(answer).getAsBigDecimal());
                }
            }
            price = price.max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
            long minutes = provider.has("quoteExpiryInMinutes") ? provider.get("quoteExpiryInMinutes").getAsLong() : 60 * 24 * 14;
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject out = new JsonObject();
            out.addProperty("QuoteId", Store.randomHex(4).toUpperCase());
            out.addProperty("Eligible", price.signum() > 0 ? "TRUE" : "FALSE");
            out.addProperty("Value", price.toPlainString());
            out.addProperty("CurrencyCode", str(trade(st), "currency"));
            out.addProperty("FlowType", str(channel, "Type"));
            out.addProperty("Expiry", iso.format(new Date(System.currentTimeMillis() + minutes * 60_000L)));
            JsonObject kept = out.deepCopy();
            kept.addProperty("Session", r.var("session"));
            kept.addProperty("Provider", str(provider, "Name"));
            kept.addProperty("Channel", str(channel, "Name"));
            kept.add("Answers", answers == null ? new JsonArray() : answers.deepCopy());
            d.add("tradeQuote", kept);
            st.save();
            return Reply.ok(out);
        });

        // Store trade-in: a store employee's PIN (StoreLoginFragment), valid when the operator
        // lists it.
        s.on("GET", T + "device/{tag}/pin/{pin}", r -> {
            r.device(r.var("tag"));
            JsonArray pins = trade(st).getAsJsonArray("storePins");
            JsonObject out = new JsonObject();
            out.addProperty("PinValid", pins != null && pins.contains(new com.google.gson.JsonPrimitive(r.var("pin"))));
            return Reply.ok(out);
        });

        // A provider's customer id (ProviderIdFragment): valid when it is one the operator lists.
        s.on("GET", T + "client/{tag}/verify/{pid}", r -> {
            r.device(r.var("tag"));
            JsonArray ids = trade(st).getAsJsonArray("providerIds");
            JsonObject out = new JsonObject();
            out.addProperty("Valid", ids != null && ids.contains(new com.google.gson.JsonPrimitive(r.var("pid"))));
            return Reply.ok(out);
        });
    }

    static JsonObject trade(Store st) {
        JsonObject t = st.operator().getAsJsonObject("tradein");
        if (t == null) throw new Fail(404, "404", "No trade-in is offered");
        return t;
    }

    static String journey(Store st, JsonObject d) {
        if (!d.has("journeyId")) {
            d.addProperty("journeyId", Store.randomHex(4) + "-" + Store.randomHex(2) + "-" + Store.randomHex(2) + "-" + Store.randomHex(6));
            st.save();
        }
        return str(d, "journeyId");
    }

    static JsonObject provider(Store st, String name) {
        for (JsonElement p : trade(st).getAsJsonArray("providers")) {
            if (p.getAsJsonObject().get("Name").getAsString().equals(name)) return p.getAsJsonObject();
        }
        throw new Fail(404, "404", "Unknown provider " + name);
    }

    static JsonObject channel(Store st, String provider, String name) {
        for (JsonElement c : provider(st, provider).getAsJsonArray("Channels")) {
            if (c.getAsJsonObject().get("Name").getAsString().equals(name)) return c.getAsJsonObject();
        }
        throw new Fail(404, "404", "Unknown channel " + name);
    }

    /**
     * Adds the colours the operator gives for the device's model (or the default ones) to an
     * answer about that device, as ModelColourOptions (DeviceAccessDTO).
     */
    static JsonObject withColours(Store st, JsonObject dto, JsonObject out) {
        JsonObject trade = st.operator().getAsJsonObject("tradein");
        JsonObject colours = trade == null ? null : trade.getAsJsonObject("colours");
        JsonObject model = dto.getAsJsonObject("Model");
        String number = model == null ? null : str(model, "ModelNumber");
        if (colours != null) out.add("ModelColourOptions", colours.get(number != null && colours.has(number) ? number : "default"));
        return out;
    }

    /** The model's price (or the default one), times the channel's factor. */
    static BigDecimal price(Store st, JsonObject d, JsonObject channel) {
        JsonObject prices = trade(st).getAsJsonObject("prices");
        JsonObject model = d.getAsJsonObject("dto").getAsJsonObject("Model");
        String number = model == null ? null : str(model, "ModelNumber");
        BigDecimal price = (number != null && prices.has(number) ? prices.get(number) : prices.get("default")).getAsBigDecimal();
        if (channel.has("Factor")) price = price.multiply(channel.get("Factor").getAsBigDecimal());
        return price.setScale(2, RoundingMode.HALF_UP);
    }

    static Map<String, String> query(Req r) {
        Map<String, String> out = new HashMap<>();
        String q = r.ex.getRequestURI().getRawQuery();
        if (q == null) return out;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }
}
