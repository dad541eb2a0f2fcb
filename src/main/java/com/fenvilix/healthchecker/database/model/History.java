package com.fenvilix.healthchecker.database.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of the short history log kept by HistoryDao.
 */
public class History implements Serializable {
    public enum Type implements Serializable {
        TEST,
        UPLOAD,
        EVALUATION,
        CONFIG
    }

    public long id;
    public Type type;
    public Date timeStamp;
    public String data;

    public History(Type type) {
        this.type = type;
    }
}
