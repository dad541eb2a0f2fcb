/*
 * A timestamped array of float readings that crosses process boundaries as a Parcelable.
 * writeToParcel and readFromParcel must keep the same field order, and the receiving side uses
 * CREATOR to rebuild an event.
 */
package com.samsung.android.sdk.penremote;

import android.os.Parcel;
import android.os.Parcelable;

public class SpenEvent implements Parcelable {

    /**
     * SPen Button Event
     */
    public static final int TYPE_BUTTON = 0;

    /**
     * SPen Sensor Event
     */
    public static final int TYPE_AIR_MOTION = 1;
    public long mTimeStamp;
    public float[] mValues;
    public static final Creator<SpenEvent> CREATOR = new Creator<SpenEvent>() {
        @Override
        public SpenEvent createFromParcel(Parcel parcel) {
            return new SpenEvent(parcel);
        }

        @Override
        public SpenEvent[] newArray(int size) {
            return new SpenEvent[size];
        }
    };

    /**
     * The timestamp and every value start at 0 until set, and setValue at or past valueSize
     * throws.
     */
    public SpenEvent(int valueSize) {
        mValues = new float[valueSize];
    }

    public SpenEvent(Parcel parcel) {
        readFromParcel(parcel);
    }

    public final void readFromParcel(Parcel parcel) {
        mTimeStamp = parcel.readLong();
        // The explicit count sizes the array first; readFloatArray also reads its own length
        // prefix and throws if the two differ.
        mValues = new float[parcel.readInt()];
        parcel.readFloatArray(mValues);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeLong(mTimeStamp);
        parcel.writeInt(mValues.length);
        parcel.writeFloatArray(mValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setValue(int pos, float value) {
        mValues[pos] = value;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public float getValue(int pos) {
        // Only positions at or past the end get the sentinel, for example getValue(3) on three
        // values; a negative position still reaches the array access and throws.
        if (mValues.length <= pos) {
            // Sentinel returned for an out-of-range position
            return -9.8765434E08F;
        }
        return mValues[pos];
    }
}
