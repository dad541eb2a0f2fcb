/*
 * Abstract callbacks for the camera device lifecycle: initialisation, opening, disconnection and
 * errors with an integer code, each receiving the CameraDevice.
 */
package com.pelritix.testlogic.dualvideo;

import android.hardware.camera2.CameraDevice;

import org.jetbrains.annotations.NotNull;

public abstract class CameraStateListener {
   public abstract void onInitCamera(@NotNull CameraDevice camera);

   public abstract void onOpened(@NotNull CameraDevice camera);

   public abstract void onDisconnected(@NotNull CameraDevice camera);

   public abstract void onError(@NotNull CameraDevice camera, int error);
}
