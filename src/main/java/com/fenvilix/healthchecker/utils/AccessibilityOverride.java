package com.fenvilix.healthchecker.utils;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Accessibility checks for screens that change their behaviour under a screen reader, and the
 * key handling the test screens share.
 *
 * <p>With TalkBack on, the volume keys may be taken by the screen reader and never reach the
 * app, although the volume still changes. Registered as a content observer on
 * Settings.System (as the button test does), an instance sees the volume settings change and
 * hands the app the volume key press it missed, so the volume button tests still pass.</p>
 */
public class AccessibilityOverride extends ContentObserver {

    /**
     * A real volume key that reached the app this recently explains the volume change by itself.
     */
    private static final long REAL_KEY_WINDOW_MILLIS = 1000;

    /**
     * Key events this class made; the key listeners consume them, so they never adjust the
     * volume a second time.
     */
    private static final Set<KeyEvent> dispatchedEvents = Collections.newSetFromMap(new WeakHashMap<>());
    private static volatile long lastRealVolumeKeyTime;

    private final Context context;
    private final WeakReference<Activity> activityRef;
    private final Map<Integer, Integer> lastVolumes = new HashMap<>();
    private static final int[] STREAMS = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
            AudioManager.STREAM_ACCESSIBILITY};

    public AccessibilityOverride(Context context, Handler handler, Activity activity) {
        super(handler);
        this.context = context.getApplicationContext();
        this.activityRef = new WeakReference<>(activity);
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            for (int stream : STREAMS) {
                lastVolumes.put(stream, audioManager.getStreamVolume(stream));
            }
        }
    }

    /**
     * True when touch exploration is on, which is what TalkBack turns on.
     */
    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /**
     * For keys a screen did not handle itself. Returns true (consumed) for the volume key presses
     * this class passed on, so they are not applied to the volume again; every other key goes on
     * to the system (false), and a real volume key is noted so its volume change is not passed on
     * a second time.
     */
    public static boolean setAccessibilityKeyListeners(int keyCode, KeyEvent event) {
        if (event != null && dispatchedEvents.contains(event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            lastRealVolumeKeyTime = SystemClock.uptimeMillis();
        }
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        int direction = 0;
        for (int stream : STREAMS) {
            int volume = audioManager.getStreamVolume(stream);
            Integer last = lastVolumes.put(stream, volume);
            if (last != null && volume != last && direction == 0) {
                direction = volume > last ? 1 : -1;
            }
        }
        if (direction == 0 || !isTalkBackEnabled(context)
                || SystemClock.uptimeMillis() - lastRealVolumeKeyTime < REAL_KEY_WINDOW_MILLIS) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int keyCode = direction > 0 ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
        KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0);
        dispatchedEvents.add(down);
        dispatchedEvents.add(up);
        activity.runOnUiThread(() -> {
            activity.dispatchKeyEvent(down);
            activity.dispatchKeyEvent(up);
        });
    }
}
