/*
 * Stand-in for androidx.camera.core.impl.utils.Exif (CameraX camera-core, a restricted internal
 * class), which no registry here serves. A camera is a device and is not rebuilt; this part needs
 * none: it reads a saved picture's EXIF data with androidx.exifinterface. Only the members the app
 * calls are here.
 */
package androidx.camera.core.impl.utils;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/** EXIF data of a saved picture. */
public final class Exif {
    private final ExifInterface exifInterface;

    private Exif(ExifInterface exifInterface) {
        this.exifInterface = exifInterface;
    }

    public static Exif createFromFile(File file) throws IOException {
        return new Exif(new ExifInterface(file.toString()));
    }

    /** Clockwise rotation in degrees (0, 90, 180 or 270) that the orientation tag asks for. */
    public int getRotation() {
        switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 270;
            default:
                return 0;
        }
    }
}
