package com.fenvilix.core.multidevice.database.model;

/**
 * A valuation as ValuationDAO stores it: the row id, the device tag code and the valuation data.
 */
public class Valuation {
    public long id;
    public String tagCode;
    public String data;
}
