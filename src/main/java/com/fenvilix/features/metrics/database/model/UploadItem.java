package com.fenvilix.features.metrics.database.model;

import java.util.Date;

/**
 * One queued upload: the web service class that sends it and its JSON payload (a row of
 * UploadDao's table).
 */
public class UploadItem {
    public long id;
    public String clazz;
    public String data;
    public int retries;
    public Date datetime;
}
