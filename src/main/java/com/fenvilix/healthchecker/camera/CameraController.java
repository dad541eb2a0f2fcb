/*
 * Abstract base for camera implementations that also detects device movement from the
 * accelerometer. Subclasses supply camera setup, capture, preview size, shutdown and picture info,
 * while this class owns movement detection and the event registry. startMovementMonitoring resets
 * the filter state and registers this object as a sensor listener. onSensorChanged then filters
 * the change in acceleration magnitude, and once it crosses a threshold it unregisters, raises
 * IMovementEvent and sets moved. shutdown stops monitoring before closing the camera and clearing
 * subscriptions.
 */
package com.fenvilix.healthchecker.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;

/**
 * Base class for camera implementations. It also watches the accelerometer so that device movement can be detected.
 */
public abstract class CameraController implements SensorEventListener {

    public static final String TAG = "CameraController";

    /**
     * Non-null exactly while this object is registered as the accelerometer listener, so start and
     * stop use it to avoid registering twice or unregistering when not registered.
     */
    private Sensor accelerometer;
    /**
     * Last computed magnitude of the acceleration vector; zero means no reading has arrived since
     * monitoring started.
     */
    private double accelCurrent;
    private double accelLast;
    /**
     * Filtered running change in magnitude; it decays by 0.9 per reading and is compared against
     * 0.5.
     */
    private double accel;

    protected Frame.FrameCallback frameCallback;
    /**
     * Volatile because the sensor callback writes it and other threads poll it through hasMoved.
     */
    protected volatile boolean moved;
    protected volatile boolean isMonitoring;

    protected Context context;
    protected Events events;

    public static class NoCameraAvailableException extends Exception {
    }

    public abstract void initialize() throws NoCameraAvailableException;

    public abstract void takePicture();

    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();

    public abstract void cameraShutdown();

    public abstract CameraInfo getInfo();

    public CameraController(Context context){
        this.context = context;
        events = new Events(context);
    }

    /**
     * Sensor monitoring is stopped first so no movement event can fire while the camera is
     * closing, and subscriptions are cleared last.
     */
    public void shutdown(){
        stopMovementMonitoring();
        cameraShutdown();
        events.clear();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Get the change of the x,y,z values of the accelerometer
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Keeps the previous magnitude so each reading contributes only its change, not the
            // constant pull of gravity.
            accelLast = accelCurrent;
            accelCurrent = Math.sqrt(x * x + y * y + z * z);
            double delta = accelCurrent - accelLast;
            // The first reading after a reset only seeds accelCurrent; comparing it with the
            // zeroed accelLast would make the whole gravity magnitude look like a jump.
            if(accelLast != 0){
                // Example: magnitudes 9.8 then 10.5 give delta 0.7 and accel 0 * 0.9 + 0.7 = 0.7,
                // which passes the check; with no further change it decays to 0.63, then 0.567,
                // then about 0.51, then about 0.46.
                accel = accel * 0.9f + delta; // perform low-cut filter
                Log.d(TAG, String.format("Accelerometer x:%f y:%f z:%f c:%f", x,y,z, accel));
                if (Math.abs(accel) > 0.5) {
                    // Unregistering first makes detection fire once per startMovementMonitoring
                    // call, so later readings do not raise duplicate events.
                    stopMovementMonitoring();
                    Log.d(TAG, "MOVED");
                    events.raiseEvent(CameraController.IMovementEvent.class, event);
                    moved = true;
                }
            }
        }
    }

    public interface ITakePictureEvent extends ITypeEvent<byte[]> {}

    public interface IMovementEvent extends IEvent {}

    public boolean hasMoved(){
        return moved;
    }

    public boolean isMonitoring(){
        return isMonitoring;
    }

    public static class CameraInfo{
        public int pictureWidth;
        public int pictureHeight;
        public float horizontalViewAngle;
        public float verticalViewAngle;
    }

    public void setFrameCallback(Frame.FrameCallback frameCallback){
        this.frameCallback = frameCallback;
    }

    /**
     * Resets all filter state on every call; if the listener is already registered it is kept as
     * is rather than added again.
     */
    public synchronized void startMovementMonitoring(){
        moved = false;
        isMonitoring = true;
        accel = 0.0f;
        accelCurrent = 0.0f;
        accelLast = 0.0f;
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if(accelerometer == null){
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(CameraController.this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    /**
     * Can be called repeatedly or without a prior start; only isMonitoring changes when nothing is
     * registered.
     */
    public synchronized void stopMovementMonitoring(){
        if(accelerometer != null){
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(CameraController.this, accelerometer);
            accelerometer = null;
        }
        isMonitoring = false;
    }

    /**
     * Subscribe to one of the {@link Events.IEventType} in order to receive events
     *
     * @param eventType an instance of the {@link Events.IEventType} to subscribe to
     */
    public synchronized <V extends Events.IEventType> CameraController subscribe(V eventType) {
        // Subscribes only when no subscription for this event class exists, so duplicate calls are
        // ignored; it returns this so calls can be chained.
        if(!events.hasEvent(eventType.getClass())) {
            events.subscribe(eventType);
        }
        return this;
    }

    /**
     * Unsubscribes from the given event type
     *
     * @param eventType the event type that should be unsubscribed from
     */
    public synchronized CameraController unSubscribe(Class<? extends Events.IEventType> eventType) {
        events.unSubscribe(eventType);
        return this;
    }
}
