package com.pelritix.mirrortestv2.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Where the screen (mirror) test keeps the pictures it takes before upload.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The "Diag" folder, made if missing: in the app's cache from Android 10 on or without the
     * storage permission, otherwise in the public Pictures folder.
     */
    public static File getStorageDirectory(Context context) {
        File storage;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            storage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Diag");
        } else {
            storage = new File(context.getCacheDir(), "Diag");
        }
        if (!storage.exists()) {
            storage.mkdirs();
        }
        return storage;
    }
}
