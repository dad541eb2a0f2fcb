package com.pelritix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Locates the two storage volumes whose use the engine measures: internal shared storage and a
 * removable card.
 */
public class StorageInfo {

    public Context mContext;

    public StorageInfo(Context context) {
        this.mContext = context;
    }

    /**
     * Primary shared storage, or the app's data partition when shared storage is not mounted.
     */
    public File getInternalDir() {
        File directory = Environment.getExternalStorageDirectory();
        if (directory != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return directory;
        }
        return Environment.getDataDirectory();
    }

    /**
     * The app's folder on a mounted removable volume, or null when there is none.
     */
    public File getExternalDir() {
        try {
            File[] directories = mContext.getExternalFilesDirs(null);
            for (File directory : directories) {
                if (directory != null && Environment.isExternalStorageRemovable(directory)
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(directory))) {
                    return directory;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
