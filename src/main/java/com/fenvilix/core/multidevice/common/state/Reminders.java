package com.fenvilix.core.multidevice.common.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Date;

/**
 * Manages the reminders.
 */
public class Reminders {

    public final static String PREFS_NAME = "RemindersPrefsFile";

    /**
     * The full key is this prefix plus the reminder name, e.g. "REMINDERS_ASK_MARKETING".
     */
    public final static String ASK_PREFIX = "REMINDERS_ASK_";

    private final static String LAST_PREFIX = "REMINDERS_LAST_";

    public final static String PERMISSION_MARKETING = "MARKETING";
    public final static String PERMISSION_LOCATION = "LOCATION";

    public Context context;
    public Resources resources;
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;

    /**
     * Initialise the Reminders object
     *
     * @param context Current context
     */
    public Reminders(Context context) {
        // Only the stored context is the application context. The preferences and resources come
        // from the context passed in.
        this.context = context.getApplicationContext();
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        resources = context.getResources();
    }

    /**
     * Check if a specific screen should be shown.
     *
     * @param reminderName This is the name of screen to check. Use the constants in Reminders to set the name because
     *                     this will minimise problems with spelling errors.
     * @return True if this screen should be shown.
     */
    public boolean hasReminder(String reminderName) {
        // A reminder that was never set counts as enabled, so the screen shows until it is
        // switched off.
        return settings.getBoolean(ASK_PREFIX + reminderName, true);
    }

    /**
     * Sets state of reminder flag
     *
     * @param reminderName This is the name of screen to check. Use the constants in Reminders to set the name because
     *                     this will minimise problems with spelling errors.
     * @param enabled      Set the submitted reminder state
     */
    public void setReminder(String reminderName, Boolean enabled) {
        // commit() is synchronous. A null Boolean throws on unboxing.
        editor.putBoolean(ASK_PREFIX + reminderName, enabled).commit();
    }

    /**
     * Return the last time a reminder was shown
     *
     * @param reminderName This is the name of screen to check. Use the constants in Reminders to set the name because
     *                     this will minimise problems with spelling errors.
     * @return date value
     */
    public Date getLastReminder(String reminderName) {
        // A stored value of 0 (or no value) means never shown and gives null, not the epoch.
        long timeMilliseconds = settings.getLong(LAST_PREFIX + reminderName, 0);
        if (timeMilliseconds > 0) {
            return new Date(timeMilliseconds);
        } else {
            return null;
        }
    }

    /**
     * Set the date which is shown
     *
     * @param reminderName This is the name of screen to check. Use the constants in Reminders to set the name because
     *                     this will minimise problems with spelling errors.
     * @param date         Date to start
     */
    public void setLastReminder(String reminderName, Date date) {
        // date must not be null. It is stored as epoch milliseconds.
        editor.putLong(LAST_PREFIX + reminderName, date.getTime()).commit();
    }

}
