/*
 * Builds one shared Gson instance on first use and hands it out through getGson. The instance
 * turns off HTML escaping and names fields in upper camel case. It also routes Date, byte[] and
 * Boolean values through dedicated adapters. ByteArrayAdapter carries byte arrays as single-line
 * Base64 strings.
 */
package com.fenvilix.framework.state;

import android.util.Base64;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.fenvilix.framework.webservices.retrofit.converters.BooleanJsonDeserializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonProvider {

    /**
     * Assigned in getGson. Being volatile, an instance assigned by one thread is seen by other
     * threads.
     */
    public static volatile Gson gson;

    public static Gson getGson() {
        // Only the first call, or any call made while the field is still null, builds an instance.
        // Later calls return the cached one.
        if (gson == null) {
            // Gson consults a type adapter registered for Date.class before the adapter it derives
            // from setDateFormat. So for java.util.Date fields, GsonDateAdapter decides the text.
            // UPPER_CAMEL_CASE turns a field such as brandId into BrandId, but only when no
            // @SerializedName gives the key.
            gson = new GsonBuilder()

                    // prevent automatic escaping of HTML characters
                    .disableHtmlEscaping()

                    // field names are translated to upper camel case
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)

                    // give all the dates a unified format
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .registerTypeAdapter(Date.class, new GsonDateAdapter())

                    // handle byte array serialization
                    .registerTypeHierarchyAdapter(byte[].class, new ByteArrayAdapter())

                    // parse boxed and primitive booleans with BooleanJsonDeserializer
                    .registerTypeAdapter(Boolean.class, new BooleanJsonDeserializer())
                    .registerTypeAdapter(boolean.class, new BooleanJsonDeserializer())


                    .create();
        }
        return gson;
    }

    /**
     * Encodes byte arrays as Base64 text, for example the bytes 1, 2, 3 become "AQID". NO_WRAP
     * keeps the output on one line with no trailing newline, so the string round-trips through
     * decode unchanged.
     */
    public static class ByteArrayAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

        public ByteArrayAdapter() {
        }

        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Android's Base64.decode throws IllegalArgumentException when the text is not valid
            // Base64.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}
