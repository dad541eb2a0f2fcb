/*
 * Carries the text and settings one test screen needs as a Parcelable, so it can pass between
 * Android components. These include titles, instruction messages, dialog texts for confirmation,
 * battery check and headset prompts, a drawable ID, a permission list and a few flags. The Parcel
 * constructor and writeToParcel form a pair that must list the same fields in the same order, and
 * CREATOR is how Android reaches that constructor. Every field is public, and the getters and
 * setters only read or assign them, so code may use either path to the same state.
 */
package com.pelritix.providers;

import android.os.Parcel;
import android.os.Parcelable;

public class DataProvider implements Parcelable {

    public String confirmDialogTitle;
    public String confirmDialogMessage;
    public String title;
    public String instructionMessage1;
    public String instructionMessage2;
    /**
     * Carried as a plain int; it stays 0 when never set, because the default constructor assigns
     * nothing.
     */
    public int drawableID;

    public boolean isLottieImage() {
        return isLottieImage;
    }

    public void setLottieImage(boolean lottieImage) {
        isLottieImage = lottieImage;
    }

    /**
     * Each boolean flag travels as one byte, 1 for true and 0 for false; reading treats any
     * non-zero byte as true.
     */
    public boolean isLottieImage;
    public boolean isPermissionCheckNeeded;
    /**
     * Written second, right after title, which is where the Parcel constructor reads it back.
     */
    public int testID;

    public String getBatterycheckdialogTitle() {
        return batterycheckdialogTitle;
    }

    public void setBatterycheckdialogTitle(String batterycheckdialogTitle) {
        this.batterycheckdialogTitle = batterycheckdialogTitle;
    }

    public String getBatterycheckdialogMessage() {
        return batterycheckdialogMessage;
    }

    public void setBatterycheckdialogMessage(String batterycheckdialogMessage) {
        this.batterycheckdialogMessage = batterycheckdialogMessage;
    }

    public boolean isTTSEnable() {
        return isTTSEnable;
    }

    public void setTTSEnable(boolean TTSEnable) {
        isTTSEnable = TTSEnable;
    }

    public boolean isTTSEnable;


    /**
     * Has no accessor here but still takes part in parcelling, third in order after testID.
     */
    public String instructiondialogTitle;
    public String batterycheckdialogTitle;
    public String batterycheckdialogMessage;


    public String infoText;

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }


    /**
     * May be null. writeStringArray records a null array, and createStringArray then returns null,
     * not an empty array, so readers must check.
     */
    public String[] permission;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to only one side
     * shifts every later read onto the wrong value. A field left out of both sides comes back
     * null after a round trip.
     */
    public DataProvider(Parcel in) {
        title = in.readString();
        testID = in.readInt();
        instructiondialogTitle = in.readString();
        instructionMessage1 = in.readString();
        instructionMessage2 = in.readString();
        infoText = in.readString();
        permission = in.createStringArray();
        isPermissionCheckNeeded = in.readByte() != 0;
        isLottieImage = in.readByte() != 0;
        batterycheckdialogTitle = in.readString();
        batterycheckdialogMessage = in.readString();
        confirmDialogTitle = in.readString();
        confirmDialogMessage = in.readString();
        drawableID = in.readInt();
        isTTSEnable = in.readByte() != 0;
        headsetRemoveTitle = in.readString();
        headsetRemoveMessage = in.readString();
        headsetConnectTitle = in.readString();
        headsetConnectMessage = in.readString();
        headsetConnectTitleWarehouse = in.readString();
        headsetConnectMessageWarehouse = in.readString();
    }

    /**
     * Leaves every string and the array null, both ints 0 and every flag false until setters or
     * fields assign them.
     */
    public DataProvider() {
    }

    public String[] getPermission() {
        return permission;
    }

    public void setPermission(String[] permission) {
        this.permission = permission;
    }

    public boolean isPermissionCheckNeeded() {
        return isPermissionCheckNeeded;
    }

    public void setPermissionCheckNeeded(boolean permissionCheckNeeded) {
        isPermissionCheckNeeded = permissionCheckNeeded;
    }

    public String getConfirmDialogTitle() {
        return confirmDialogTitle;
    }

    public void setConfirmDialogTitle(String confirmDialogTitle) {
        this.confirmDialogTitle = confirmDialogTitle;
    }

    public String getConfirmDialogMessage() {
        return confirmDialogMessage;
    }

    public void setConfirmDialogMessage(String confirmDialogMessage) {
        this.confirmDialogMessage = confirmDialogMessage;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * The first and second instruction accessors read and write the fields instructionMessage1 and
     * instructionMessage2, whose names differ from the accessor names.
     */
    public String getFirstInstructionMessage() {
        return instructionMessage1;
    }

    public void setFirstInstructionMessage(String message) {
        this.instructionMessage1 = message;
    }

    public String getSecondInstructionMessage() {
        return instructionMessage2;
    }

    public void setSecondInstructionMessage(String message) {
        this.instructionMessage2 = message;
    }

    public int getDrawableID() {
        return drawableID;
    }

    public void setDrawableID(int drawableID) {
        this.drawableID = drawableID;
    }

    /**
     * Android calls createFromParcel with the parcel positioned at the start of this object's
     * data. The constructor's read order therefore decides which value lands in which field.
     */
    public static final Creator<DataProvider> CREATOR = new Creator<DataProvider>() {
        @Override
        public DataProvider createFromParcel(Parcel in) {
            return new DataProvider(in);
        }

        @Override
        public DataProvider[] newArray(int size) {
            return new DataProvider[size];
        }
    };
    /**
     * Headset prompt texts, parcelled last and in this order, with the Warehouse pair after the
     * plain pair.
     */
    public String headsetRemoveTitle;
    public String headsetRemoveMessage;
    public String headsetConnectTitle;
    public String headsetConnectMessage;
    public String headsetConnectTitleWarehouse;
    public String headsetConnectMessageWarehouse;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not read, so the output is the same for any value. Null strings are written as null
     * markers and read back as null, so none of these fields needs a value before parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(testID);
        dest.writeString(instructiondialogTitle);
        dest.writeString(instructionMessage1);
        dest.writeString(instructionMessage2);
        dest.writeString(infoText);
        dest.writeStringArray(permission);
        dest.writeByte((byte) (isPermissionCheckNeeded ? 1 : 0));
        dest.writeByte((byte) (isLottieImage ? 1 : 0));
        dest.writeString(batterycheckdialogTitle);
        dest.writeString(batterycheckdialogMessage);
        dest.writeString(confirmDialogTitle);
        dest.writeString(confirmDialogMessage);
        dest.writeInt(drawableID);
        dest.writeByte((byte) (isTTSEnable ? 1 : 0));
        dest.writeString(headsetRemoveTitle);
        dest.writeString(headsetRemoveMessage);
        dest.writeString(headsetConnectTitle);
        dest.writeString(headsetConnectMessage);
        dest.writeString(headsetConnectTitleWarehouse);
        dest.writeString(headsetConnectMessageWarehouse);
    }

    public String getHeadsetRemoveTitle() {
        return headsetRemoveTitle;
    }

    public void setHeadsetRemoveTitle(String headsetRemoveTitle) {
        this.headsetRemoveTitle = headsetRemoveTitle;
    }

    public String getHeadsetRemoveMessage() {
        return headsetRemoveMessage;
    }

    public void setHeadsetRemoveMessage(String headsetRemoveMessage) {
        this.headsetRemoveMessage = headsetRemoveMessage;
    }

    public String getHeadsetConnectTitle() {
        return headsetConnectTitle;
    }

    public void setHeadsetConnectTitle(String headsetConnectTitle) {
        this.headsetConnectTitle = headsetConnectTitle;
    }

    public String getHeadsetConnectMessage() {
        return headsetConnectMessage;
    }

    public void setHeadsetConnectMessage(String headsetConnectMessage) {
        this.headsetConnectMessage = headsetConnectMessage;
    }

    public String getHeadsetConnectTitleWarehouse() {
        return headsetConnectTitleWarehouse;
    }

    public void setHeadsetConnectTitleWarehouse(String headsetConnectTitleWarehouse) {
        this.headsetConnectTitleWarehouse = headsetConnectTitleWarehouse;
    }

    public String getHeadsetConnectMessageWarehouse() {
        return headsetConnectMessageWarehouse;
    }

    public void setHeadsetConnectMessageWarehouse(String headsetConnectMessageWarehouse) {
        this.headsetConnectMessageWarehouse = headsetConnectMessageWarehouse;
    }

    public int getTestID() {
        return testID;
    }

    public void setTestID(int testID) {
        this.testID = testID;
    }
}
