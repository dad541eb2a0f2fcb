/*
 * Holds one recorded metric result for a feature step: its id, success or fail state, creation
 * time and a map of named values. Keys are upper-cased on every write and read, so lookups ignore
 * case, and the typed getter converts Gson-decoded maps into the requested class.
 */
package com.fenvilix.features.metrics.database.model;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class Outcome {
    public long id;
    public String feature;
    public String step;
    public State state;

    public Date datetime = new Date();

    public HashMap<String, Object> data = new HashMap<>();

    public <T> T getValue(String name){
        // The cast is unchecked, so a stored value of a different type only fails where the caller
        // assigns the result.
        return (T)data.get(name.toUpperCase());
    }

    public <T> void setValue(String key, T value){
        data.put(key.toUpperCase(), value);
    }

    public <T> T getValue(String name, Class<T> type){
        name = name.toUpperCase();

        if(!data.containsKey(name)){
            return null;
        }

        try {
            // Values read back through gson arrive as LinkedTreeMap; convert them to T via gson
            if(LinkedTreeMap.class.isAssignableFrom(data.get(name).getClass())){
                Gson gson = OutcomeDao.getGson();
                return gson.fromJson(gson.toJson(data.get(name)), type);
            }
            else{
                return (T)data.get(name);
            }
        }
        catch(Exception ex){
            // A failed Gson conversion returns null, just as a missing key does.
            return null;
        }
    }

    public enum State implements Serializable {
        SUCCESS,
        FAIL
    }
}
