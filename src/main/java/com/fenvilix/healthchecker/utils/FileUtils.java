package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the screen (mirror) test: the photo taken on the device, which is uploaded, and the
 * result image the server sends back, which the result screens show.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String DIRECTORY = "ScreenTest";
    private static final String SCREEN_TEST_FILE = "screen_test.jpg";
    private static final String SERVER_RESULT_FILE = "server_result.jpg";

    /**
     * The photo of the screen as the test stored it (it may not exist yet).
     */
    public static File getScreenTestFile(Context context) {
        return new File(getDirectory(context), SCREEN_TEST_FILE);
    }

    /**
     * The result image last stored by storeServerResult (it may not exist yet).
     */
    public static File getServerResultFile(Context context) {
        return new File(getDirectory(context), SERVER_RESULT_FILE);
    }

    /**
     * Writes the server's result image over the previous one. Null or empty bytes remove it.
     */
    public static boolean storeServerResult(Context context, byte[] image) {
        File file = getServerResultFile(context);
        if (image == null || image.length == 0) {
            return !file.exists() || file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "could not store the server result image", e);
            return false;
        }
    }

    /**
     * Removes both images, so a new test starts without the last one's pictures.
     */
    public static void deleteTestFiles(Context context) {
        File[] files = {getScreenTestFile(context), getServerResultFile(context)};
        for (File file : files) {
            if (file.exists() && !file.delete()) {
                Log.w(TAG, "could not delete " + file.getName());
            }
        }
    }

    private static File getDirectory(Context context) {
        File directory = new File(context.getFilesDir(), DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }
}
