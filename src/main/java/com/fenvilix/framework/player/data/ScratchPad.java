package com.fenvilix.framework.player.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Provides a simple mechanism for storing and retrieving scratch pad data.
 */
public class ScratchPad implements Serializable {

    /**
     * Any key or value HashMap accepts is allowed, including null.
     */
    protected HashMap<String,Object> scratchPad;

    public ScratchPad() {
        this.scratchPad = new HashMap<>();
    }

    /**
     * Returns true if the key exists in the scratchpad
     * @param key the key in the scratchpad we wish to check
     */
    public boolean containsKey(String key) {
        return scratchPad.containsKey( key );
    }

    /**
     * Retrieves an object from the scratchpad
     * @param key the key in the scratchpad we wish to retrieve
     * @return T
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key){
        // Returns null both for a missing key and for a key stored with a null value. Use
        // containsKey() to tell them apart.
        if(scratchPad.containsKey(key)) {
            try {
                return (T) scratchPad.get(key);
            }
            catch(ClassCastException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Stores an object in the scratchpad
     * @param key the key in the scratchpad we wish to modify
     * @param item the object we wish to store.
     */
    public <T> void put(String key, T item){
        scratchPad.put(key, item);
    }
    /**
     * Stores an object in the scratchpad
     * @param key the key in the scratchpad we wish to modify
     * @param item the object we wish to store.
     */
    public <T> ScratchPad putItem(String key, T item){
        put(key, item);
        return this;
    }
    /**
     * Removes an item from the scratchpad
     * @param key  the key in the scratchpad we wish to modify
     */
    public ScratchPad removeItem(String key){
        removeKey(key);
        return this;
    }
    /**
     * Removes an item from the scratchpad
     * @param key  the key in the scratchpad we wish to modify
     */
    public void removeKey(String key){
        if(containsKey(key)) this.scratchPad.remove(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public HashMap<String, Object> clone() {
        return (HashMap<String, Object>) this.scratchPad.clone();
    }
}
