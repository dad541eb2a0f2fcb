/*
 * Stand-in for androidx.camera.video.FileOutputOptions (CameraX camera-video), which no registry
 * here serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.video;

import java.io.File;

/** A recording's destination file. */
public final class FileOutputOptions {
    private final File file;

    FileOutputOptions(File file) {
        this.file = file;
    }

    public static final class Builder {
        private final File file;

        public Builder(File file) {
            this.file = file;
        }

        public FileOutputOptions build() {
            return new FileOutputOptions(file);
        }
    }
}
