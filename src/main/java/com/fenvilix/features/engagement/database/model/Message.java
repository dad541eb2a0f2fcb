/*
 * Holds one engagement message, both as the record the message DAO reads and writes and as the
 * payload passed between push handling, events and cards. Gson conversion covers only the @Expose
 * fields, so id, type and serverId never appear in toJson output and keep their defaults (0, ""
 * and null) after fromJson. Serializable lets the whole object travel inside a Bundle.
 */
package com.fenvilix.features.engagement.database.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {

    /**
     * Compared against displayType: NOTI routes the message to a system notification, and LOCKED
     * also makes the push handler send a lock command.
     */
    public static final String MESSAGE_DISPLAY_TYPE_NOTIFICATION = "NOTI";
    public static final String MESSAGE_DISPLAY_TYPE_LOCK = "LOCKED";

    /**
     * Values of type: LEASE also triggers an unlock command on push and is what the screen-on
     * receiver looks up, MARKT selects the banner card, and DIAGNOSTIC pushes are dropped.
     */
    public static final String MESSAGE_TYPE_LEASE = "LEASE";
    public static final String MESSAGE_TYPE_MARKETING = "MARKT";
    public static final String MESSAGE_TYPE_DIAGNOSTICS = "DIAGNOSTIC";
    public static final String MESSAGE_TYPE_TRADE = "TRADEIN";

    @SerializedName("id")
    public long id = 0;

    @SerializedName("type")
    public String type = "";

    @SerializedName(value = "serverId")
    public String serverId;

    @Expose
    @SerializedName(value = "expiry")
    public Date expiry;

    @Expose
    @SerializedName(value = "title")
    public String title = "";

    @Expose
    @SerializedName(value = "body")
    public String body;

    @Expose
    @SerializedName(value = "buttonText")
    public String buttonText;

    @Expose
    @SerializedName(value = "action")
    public String action = "";

    @Expose
    @SerializedName(value = "subAction")
    public String subAction = "";
    @Expose
    @SerializedName(value = "datetime")
    public Date datetime;

    @Expose
    @SerializedName(value = "view")
    String view;

    /**
     * Defaults to NOTI, so a message that never sets displayType is shown as a notification.
     */
    @Expose
    @SerializedName(value = "displayType")
    public String displayType = MESSAGE_DISPLAY_TYPE_NOTIFICATION;

    @Expose
    @SerializedName(value = "priority")
    public int priority = 0;

    @Expose
    @SerializedName(value = "read")
    public boolean read = false;

    /**
     * Returns null for a null or empty string and for any JSON that Gson rejects, so callers must
     * check for null rather than catch.
     */
    public static Message fromJson(String json) {
        if (TextUtils.isEmpty(json))
            return null;

        Message msg;

        try {
            msg = getGson().fromJson(json, Message.class);
        }
        catch (JsonParseException e) {
            msg = null;
        }

        return msg;
    }

    /**
     * Builds a fresh Gson on each call. The date pattern has a literal T and Z with milliseconds,
     * so dates are written and read in that text form.
     */
    private static Gson getGson() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
    }

    /**
     * Resets only the displayed content. Identity, type, datetime, display type, priority and read
     * flag are left as they were, and body and buttonText become empty rather than null.
     */
    public void clear() {
        title = "";
        body = "";
        buttonText = "";
        action = "";
        subAction = "";
        expiry = null;
        view = null;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", serverId='" + serverId + '\'' +
                ", expiry=" + expiry +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", action='" + action + '\'' +
                ", subAction='" + subAction + '\'' +
                ", datetime=" + datetime +
                ", view='" + view + '\'' +
                ", displayType='" + displayType + '\'' +
                ", priority=" + priority +
                ", read=" + read +
                '}';
    }

    public String toJson() {
        return getGson().toJson(this);
    }
}
