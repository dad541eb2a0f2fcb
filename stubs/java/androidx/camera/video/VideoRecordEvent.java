/*
 * Stand-in for androidx.camera.video.VideoRecordEvent (CameraX camera-video), which no registry
 * here serves. A camera is a device and is not rebuilt; only the members the app calls are here.
 */
package androidx.camera.video;

/** Events a recording reports to its listener. */
public abstract class VideoRecordEvent {
    VideoRecordEvent() {
    }

    /** The recording has started. */
    public static final class Start extends VideoRecordEvent {
        Start() {
        }
    }

    /** The recording has ended, with or without an error. */
    public static final class Finalize extends VideoRecordEvent {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_UNKNOWN = 1;
        public static final int ERROR_FILE_SIZE_LIMIT_REACHED = 2;
        public static final int ERROR_INSUFFICIENT_STORAGE = 3;
        public static final int ERROR_SOURCE_INACTIVE = 4;
        public static final int ERROR_INVALID_OUTPUT_OPTIONS = 5;
        public static final int ERROR_ENCODING_FAILED = 6;
        public static final int ERROR_RECORDER_ERROR = 7;
        public static final int ERROR_NO_VALID_DATA = 8;

        private final OutputResults outputResults;
        private final int error;
        private final Throwable cause;

        Finalize(OutputResults outputResults, int error, Throwable cause) {
            this.outputResults = outputResults;
            this.error = error;
            this.cause = cause;
        }

        public OutputResults getOutputResults() {
            return outputResults;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }

        /** One of the ERROR_* codes. */
        public int getError() {
            return error;
        }

        public Throwable getCause() {
            return cause;
        }
    }
}
