package com.pelritix.testlogic.dualvideo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

/**
 * What a dual video test asks of one camera: how to pick the preview size, a readable
 * description, the camera id, the requested size and the recording frame rate.
 */
public class CameraInfo implements Parcelable {
    private final CameraReqType cameraReqType;
    private final String description;
    private final String cameraId;
    private final Size size;
    private final int fps;

    public CameraInfo(CameraReqType cameraReqType, String description, String cameraId, Size size, int fps) {
        this.cameraReqType = cameraReqType;
        this.description = description;
        this.cameraId = cameraId;
        this.size = size;
        this.fps = fps;
    }

    protected CameraInfo(Parcel in) {
        cameraReqType = CameraReqType.values()[in.readInt()];
        description = in.readString();
        cameraId = in.readString();
        size = in.readSize();
        fps = in.readInt();
    }

    public CameraReqType getCameraReqType() {
        return cameraReqType;
    }

    public Size getSize() {
        return size;
    }

    public int getFps() {
        return fps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraReqType.ordinal());
        dest.writeString(description);
        dest.writeString(cameraId);
        dest.writeSize(size);
        dest.writeInt(fps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraInfo> CREATOR = new Creator<CameraInfo>() {
        @Override
        public CameraInfo createFromParcel(Parcel in) {
            return new CameraInfo(in);
        }

        @Override
        public CameraInfo[] newArray(int size) {
            return new CameraInfo[size];
        }
    };
}
