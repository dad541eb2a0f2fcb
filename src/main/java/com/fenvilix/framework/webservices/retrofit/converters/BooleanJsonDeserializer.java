/*
 * Gson deserializer that turns loosely typed JSON values into a Boolean. JSON booleans pass
 * through unchanged, numbers count as true only when equal to one, and strings are true for
 * "true", "1" or "yes" in any letter case.
 */
package com.fenvilix.framework.webservices.retrofit.converters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanJsonDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive prim = json.getAsJsonPrimitive();
            if (prim.isBoolean()) {
                return prim.getAsBoolean();
            } else if (prim.isNumber()) {
                return prim.getAsInt() == 1;
            } else if (prim.isString()) {
                String booleanAsString = prim.getAsString().toLowerCase();
                return booleanAsString.equals("true") || booleanAsString.equals("1") || booleanAsString.equals("yes");
            }
        }
        // Any element that is not a primitive, such as an array or object, ends up here as false
        // instead of raising a parse error.
        return false;
    }
}
