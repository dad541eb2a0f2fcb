/*
 * Holds one test behaviour's state as a Parcelable object so it can pass between Android
 * components. The state is three step strings, two JSON payloads, a message list and five flags.
 * writeToParcel and the Parcel constructor, reached through CREATOR, must walk the fields in the
 * same order, with JSON carried as its text form and each boolean as one byte. Every field is
 * public, so the getters and setters are one of two equal ways to reach the same state.
 */
package com.pelritix.providers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BehaviourPojo implements Parcelable {

    /**
     * Progress flags, one per step. Each starts false after the default constructor and travels
     * through the parcel as a single byte.
     */
    public boolean isShowDone;
    public boolean isRunDone;
    public boolean isConfirmDone;
    /**
     * Kept as a JSONObject in memory but parcelled as a string; readJson describes when it comes
     * back null.
     */
    public JSONObject runJsonObject;
    public JSONObject prerequisiteJsonObject;
    /**
     * May stay null. writeStringList then records a null list, and createStringArrayList rebuilds
     * null rather than an empty list.
     */
    public ArrayList<String> messageList;
    public boolean isTTSEnable;


    public String getShowDisplayScreen() {
        return showDisplayScreen;
    }

    public void setShowDisplayScreen(String showDisplayScreen) {
        this.showDisplayScreen = showDisplayScreen;
    }

    public String getRunPerform() {
        return runPerform;
    }

    public void setRunPerform(String runPerform) {
        this.runPerform = runPerform;
    }

    public String getConfirmLogic() {
        return confirmLogic;
    }

    public void setConfirmLogic(String confirmLogic) {
        this.confirmLogic = confirmLogic;
    }

    public String showDisplayScreen;
    public String runPerform;
    public String confirmLogic;
    public boolean confirmShowResult;

    public static final Creator<BehaviourPojo> CREATOR = new Creator<BehaviourPojo>() {
        @Override
        public BehaviourPojo createFromParcel(Parcel in) {
            return new BehaviourPojo(in);
        }

        @Override
        public BehaviourPojo[] newArray(int size) {
            return new BehaviourPojo[size];
        }
    };

    public BehaviourPojo() {

    }

    /**
     * Reads in the exact order writeToParcel writes: the two step strings, the two JSON texts, the
     * list, confirmLogic, then the five flag bytes from confirmShowResult to isTTSEnable. Any byte
     * other than 0 reads as true.
     */
    public BehaviourPojo(Parcel in) {
        showDisplayScreen = in.readString();
        runPerform = in.readString();
        runJsonObject = readJson(in);
        prerequisiteJsonObject = readJson(in);
        messageList = in.createStringArrayList();
        confirmLogic = in.readString();
        confirmShowResult = in.readByte() != 0;
        isShowDone = in.readByte() != 0;
        isRunDone = in.readByte() != 0;
        isConfirmDone = in.readByte() != 0;
        isTTSEnable = in.readByte() != 0;
    }

    /**
     * Turns a parcelled JSON string back into an object. A null string, written when the field was
     * null, gives null. Text that fails to parse also gives null instead of throwing, so a caller
     * cannot tell those two cases apart.
     */
    private static JSONObject readJson(Parcel in) {
        String json = in.readString();
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Another name for the isTTSEnable flag; setShowTTS writes the same field.
     */
    public boolean isShowTTS() {
        return isTTSEnable;
    }

    public void setShowTTS(boolean showTTS) {
        isTTSEnable = showTTS;
    }

    public JSONObject getRunJsonObject() {
        return runJsonObject;
    }

    public void setRunJsonObject(JSONObject runJsonObject) {
        this.runJsonObject = runJsonObject;
    }

    public JSONObject getPrerequisiteJsonObject() {
        return prerequisiteJsonObject;
    }

    public void setPrerequisiteJsonObject(JSONObject prerequisiteJsonObject) {
        this.prerequisiteJsonObject = prerequisiteJsonObject;
    }


    public ArrayList<String> getMessageList() {
        return messageList;
    }

    public void setMessageList(ArrayList<String> messageList) {
        this.messageList = messageList;
    }


    public static Creator<BehaviourPojo> getCREATOR() {
        return CREATOR;
    }


    public boolean isConfirmShowResult() {
        return confirmShowResult;
    }

    public void setConfirmShowResult(boolean confirmShowResult) {
        this.confirmShowResult = confirmShowResult;
    }

    public boolean isShowDone() {
        return isShowDone;
    }

    public void setShowDone(boolean showDone) {
        isShowDone = showDone;
    }

    public boolean isRunDone() {
        return isRunDone;
    }

    public void setRunDone(boolean runDone) {
        isRunDone = runDone;
    }

    public boolean isConfirmDone() {
        return isConfirmDone;
    }

    public void setConfirmDone(boolean confirmDone) {
        isConfirmDone = confirmDone;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(showDisplayScreen);
        dest.writeString(runPerform);
        // A null object is written as a null string so readJson can restore null; otherwise
        // toString gives the JSON text that readJson parses back.
        dest.writeString(runJsonObject != null ? runJsonObject.toString() : null);
        dest.writeString(prerequisiteJsonObject != null ? prerequisiteJsonObject.toString() : null);
        dest.writeStringList(messageList);
        dest.writeString(confirmLogic);
        dest.writeByte((byte) (confirmShowResult ? 1 : 0));
        dest.writeByte((byte) (isShowDone ? 1 : 0));
        dest.writeByte((byte) (isRunDone ? 1 : 0));
        dest.writeByte((byte) (isConfirmDone ? 1 : 0));
        dest.writeByte((byte) (isTTSEnable ? 1 : 0));
    }
}
