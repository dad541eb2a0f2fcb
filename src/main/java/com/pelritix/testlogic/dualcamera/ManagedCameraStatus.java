/*
 * Callback contract for a managed camera to report state and frame-rate changes, saved photo
 * files, and errors with an optional message object.
 */
package com.pelritix.testlogic.dualcamera;

import com.example.dualcamera.services.ManagedCamera;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ManagedCameraStatus {

    void cameraStateChanged(@NotNull ManagedCamera cam, int state);

    void cameraFPSchanged(@NotNull ManagedCamera cam, int fps);

    void cameraSavedPhoto(@NotNull ManagedCamera cam, @NotNull File file);

    void cameraError(@NotNull String error, @Nullable Object message);


}
