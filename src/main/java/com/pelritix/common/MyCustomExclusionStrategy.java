/*
 * A Gson exclusion strategy that skips the resultJson and dataDescription fields declared directly
 * on Result and never excludes a whole class.
 */
package com.pelritix.common;

import com.pelritix.communicator.Result;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class MyCustomExclusionStrategy implements ExclusionStrategy {

    public boolean shouldSkipField(FieldAttributes f) {
        return (f.getDeclaringClass() == Result.class &&
                (f.getName().equals("resultJson") || f.getName().equals("dataDescription")));
    }

    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
