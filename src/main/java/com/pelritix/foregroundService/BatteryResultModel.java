/*
 * Holds start and end battery percentages, a journey status and a battery capacity, and implements
 * Parcelable so instances can be passed between Android components; fields are written and read in
 * one fixed order, three ints then a float.
 */
package com.pelritix.foregroundService;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryResultModel implements Parcelable {
    public int startBatteryPercent;
    public int endBatteryPercent;
    public int journeyStatus;
    public float batteryCapacity;

    /**
     * Parcelable requires this static field; the platform uses it to rebuild instances from a
     * Parcel and to allocate typed arrays.
     */
    public static final Creator<BatteryResultModel> CREATOR = new Creator<BatteryResultModel>() {
        @Override
        public BatteryResultModel createFromParcel(Parcel in) {
            return new BatteryResultModel(in);
        }

        @Override
        public BatteryResultModel[] newArray(int size) {
            return new BatteryResultModel[size];
        }
    };

    public BatteryResultModel() {
    }

    /**
     * Reads in the same order writeToParcel writes; swapping two reads would put, say, the end
     * percent into startBatteryPercent without any error.
     */
    public BatteryResultModel(Parcel in) {
        this.startBatteryPercent = in.readInt();
        this.endBatteryPercent = in.readInt();
        this.journeyStatus = in.readInt();
        this.batteryCapacity = in.readFloat();

    }

    public float getBatteryCapacity() {
        return batteryCapacity;
    }

    public void setBatteryCapacity(float batteryCapacity) {
        this.batteryCapacity = batteryCapacity;
    }

    public int getJourneyStatus() {
        return journeyStatus;
    }

    public void setJourneyStatus(int journeyStatus) {
        this.journeyStatus = journeyStatus;
    }

    public int getStartBatteryPercent() {
        return startBatteryPercent;
    }

    public void setStartBatteryPercent(int startBatteryPercent) {
        this.startBatteryPercent = startBatteryPercent;
    }

    public int getEndBatteryPercent() {
        return endBatteryPercent;
    }

    public void setEndBatteryPercent(int endBatteryPercent) {
        this.endBatteryPercent = endBatteryPercent;
    }

    @Override
    public int describeContents() {
        // 0 means the parceled content holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay matched to the Parcel constructor.
        dest.writeInt(this.startBatteryPercent);
        dest.writeInt(this.endBatteryPercent);
        dest.writeInt(this.journeyStatus);
        dest.writeFloat(this.batteryCapacity);

    }

}
