/*
 * Wraps the list of TradeInfo entries that arrives under the Results key.
 */
package com.fenvilix.healthchecker.trade.bmp.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TradeInfoResults implements Serializable {
    private static final long serialVersionUID = 2L;

    @SerializedName("Results")
    private ArrayList<TradeInfo> results;

    /**
     * Starting with an empty list keeps getResults non-null after construction and when the JSON
     * omits Results. Only setResults(null) or an explicit null clears it.
     */
    public TradeInfoResults() {
        // Create Arraylist and initialize
        this.results = new ArrayList<>();
    }

    public ArrayList<TradeInfo> getResults() {
        return results;
    }

    /** Set results */
    public void setResults(ArrayList<TradeInfo> results) {
        this.results = results;
    }
}
