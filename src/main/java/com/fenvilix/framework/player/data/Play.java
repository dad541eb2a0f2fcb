package com.fenvilix.framework.player.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Play list class for managing the list of {@link Part}s.
 */
@SuppressWarnings("unused")
public class Play implements Serializable {

    /**
     * Null until PlayBuilder.build() assigns it. On a Play made with new, hasParts() and
     * getParts() cannot be relied on.
     */
    ArrayList<Part> parts;
    Config          config;
    String          screenName;

    public Play(){
        config = new Config();
    }

    public Config getConfig() {
        return config;
    }

    public ArrayList<Part> getParts() {
        return parts;
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * Checks if there are any parts loaded or not
     * @return - true if there are parts, false if not
     */
    public boolean hasParts() {
        return parts.size() > 0;
    }

}
