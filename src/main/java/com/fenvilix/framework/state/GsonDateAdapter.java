/*
 * Converts java.util.Date values to and from JSON strings for Gson. Reading parses the string with
 * DateUtils.toDate, and writing formats the value with DateUtils.formatUTC. When DateUtils cannot
 * parse a string, reading fails with a JsonParseException that quotes the bad text and lists
 * DateUtils.DATE_FORMATS.
 */
package com.fenvilix.framework.state;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.fenvilix.framework.date.DateUtils;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;

public class GsonDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    @Override
    public Date deserialize(final JsonElement json, final Type typeOfT,
            final JsonDeserializationContext context) throws JsonParseException {
        final Date date = DateUtils.toDate(json.getAsString());
        // A null from DateUtils.toDate means the text matched no supported format. It becomes an
        // exception so that a caller never gets a Date field silently left unset.
        if (date == null) {
            throw new JsonParseException(new StringBuilder().append("Unparseable date: \"")
                    .append(json.getAsString()).append("\". Supported formats: ")
                    .append(Arrays.toString(DateUtils.DATE_FORMATS)).toString());
        }
        return date;
    }

    @Override
    public JsonElement serialize(final Date src, final Type typeOfSrc,
            final JsonSerializationContext context) {
        // Output follows DateUtils.formatUTC, not the pattern given to setDateFormat in
        // GsonProvider.
        return new JsonPrimitive(DateUtils.formatUTC(src));
    }
}
