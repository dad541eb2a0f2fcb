package com.pelritix.testlogic.dualvideo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A CameraInfo together with the id of the camera it is requested for, handed to a dual video
 * fragment in its arguments.
 */
public class CameraInfoExt implements Parcelable {
    private final String cameraRequestId;
    private final CameraInfo cameraInfo;

    public CameraInfoExt(String cameraRequestId, CameraInfo cameraInfo) {
        this.cameraRequestId = cameraRequestId;
        this.cameraInfo = cameraInfo;
    }

    protected CameraInfoExt(Parcel in) {
        cameraRequestId = in.readString();
        cameraInfo = in.readParcelable(CameraInfo.class.getClassLoader());
    }

    public String getCameraRequestId() {
        return cameraRequestId;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cameraRequestId);
        dest.writeParcelable(cameraInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraInfoExt> CREATOR = new Creator<CameraInfoExt>() {
        @Override
        public CameraInfoExt createFromParcel(Parcel in) {
            return new CameraInfoExt(in);
        }

        @Override
        public CameraInfoExt[] newArray(int size) {
            return new CameraInfoExt[size];
        }
    };
}
