/*
 * Stores a preference value under its SettingItem key in whatever type the item declares,
 * converting between String, Boolean, Integer, Long and Float as needed. savePref dispatches on
 * the value's runtime type to one of the save methods. Each save method asks getValueType for the
 * target type and writes with the matching put call, committing it at once. A save method returns
 * false for a target type it does not handle, and savePref then throws.
 */
package com.fenvilix.common.settings.converter;

import android.content.SharedPreferences;

import com.fenvilix.common.settings.model.SettingItem;

public class PreferenceConverter {

    /**
     * A null target type stores the string as is. For a Boolean target only "on" in any letter
     * case is true, so "off" or "yes" store false. Numeric targets parse the text, so "12" stores
     * 12, while "abc", or "1.5" for an Integer target, throws NumberFormatException to the caller.
     */
    public final boolean saveString(SettingItem item, SharedPreferences.Editor editor, String val, boolean getPreference) {
        if (getValueType(item, getPreference) == null) {
            editor.putString(item.getKey(), val).commit();
            return true;
        } else if (getValueType(item, getPreference) == String.class) {
            editor.putString(item.getKey(), val).commit();
            return true;
        } else if (getValueType(item, getPreference) == Boolean.class) {
            editor.putBoolean(item.getKey(), val.toLowerCase().equals("on")).commit();
            return true;
        } else if (getValueType(item, getPreference) == Integer.class) {
            editor.putInt(item.getKey(), new Integer(val)).commit();
            return true;
        } else if (getValueType(item, getPreference) == Float.class) {
            editor.putFloat(item.getKey(), new Float(val)).commit();
            return true;
        } else if (getValueType(item, getPreference) == Long.class) {
            editor.putLong(item.getKey(), new Long(val)).commit();
            return true;
        }
        return false;
    }

    /**
     * The getPreference flag only chooses which of the item's declared types is the target. Each
     * instanceof check matches at most one type, so a false return from the matching save method
     * falls through to the Unknown Type exception. A null value or any other value type ends there
     * too.
     */
    public void savePref(SharedPreferences.Editor editor, SettingItem item, Object val, boolean getPreference) throws Exception {
        if (val instanceof String) {
            if (saveString(item, editor, (String)val, getPreference)) return;
        }
        if (val instanceof Boolean) {
            if (saveBoolean(editor, item, (Boolean)val, getPreference)) return;
        }
        if (val instanceof Integer) {
            if (saveInteger(editor, item, (Integer)val, getPreference)) return;
        }
        if (val instanceof Long) {
            if (saveLong(editor, item, (Long)val, getPreference)) return;
        }
        if (val instanceof Float) {
            if (saveFloat(editor, item, (Float)val, getPreference)) return;
        }
        throw new Exception("Unknown Type");
    }

    /**
     * True maps to "on", 1, 1f or 1L and false maps to "off" or zero, so a Boolean round-trips
     * through saveString's on/off rule.
     */
    public final boolean saveBoolean(SharedPreferences.Editor editor, SettingItem item, Boolean val, boolean getPreference) {
        if (getValueType(item, getPreference) == Boolean.class || getValueType(item, getPreference) == null) {
            editor.putBoolean(item.getKey(), val).commit();
            return true;
        } else if (getValueType(item, getPreference) == String.class) {
            editor.putString(item.getKey(), val ? "on" : "off").commit();
            return true;
        } else if (getValueType(item, getPreference) == Integer.class) {
            editor.putInt(item.getKey(), val ? 1 : 0).commit();
            return true;
        } else if (getValueType(item, getPreference) == Float.class) {
            editor.putFloat(item.getKey(), val ? 1f : 0f).commit();
            return true;
        } else if (getValueType(item, getPreference) == Long.class) {
            editor.putLong(item.getKey(), val ? 1l : 0l).commit();
            return true;
        }
        return false;
    }

    /**
     * For a Boolean target only exactly 1 becomes true, so 2 stores false. Widening to float can
     * round large values; for example, 16777217 is stored as 16777216f.
     */
    public final boolean saveInteger(SharedPreferences.Editor editor, SettingItem item, Integer val, boolean getPreference) {
        if (getValueType(item, getPreference) == Integer.class || getValueType(item, getPreference) == null) {
            editor.putInt(item.getKey(), val).commit();
            return true;
        } else if (getValueType(item, getPreference) == Boolean.class) {
            editor.putBoolean(item.getKey(), val == 1).commit();
            return true;
        } else if (getValueType(item, getPreference) == String.class) {
            editor.putString(item.getKey(), String.valueOf(val)).commit();
            return true;
        } else if (getValueType(item, getPreference) == Float.class) {
            editor.putFloat(item.getKey(), val).commit();
            return true;
        } else if (getValueType(item, getPreference) == Long.class) {
            editor.putLong(item.getKey(), ((Number)val).longValue()).commit();
            return true;
        }
        return false;
    }

    /**
     * A Float target goes through longValue and then widens to float. An Integer target goes
     * through the decimal string, so 5L stores 5, while a value outside int range such as
     * 3000000000L throws NumberFormatException.
     */
    public final boolean saveLong(SharedPreferences.Editor editor, SettingItem item, Long val, boolean getPreference) {
        if (getValueType(item, getPreference) == Long.class || getValueType(item, getPreference) == null) {
            editor.putLong(item.getKey(), val).commit();
            return true;
        } else if (getValueType(item, getPreference) == Boolean.class) {
            editor.putBoolean(item.getKey(), val == 1).commit();
            return true;
        } else if (getValueType(item, getPreference) == String.class) {
            editor.putString(item.getKey(), String.valueOf(val)).commit();
            return true;
        } else if (getValueType(item, getPreference) == Float.class) {
            editor.putFloat(item.getKey(), ((Number)val).longValue()).commit();
            return true;
        } else if (getValueType(item, getPreference) == Integer.class) {
            editor.putInt(item.getKey(), Integer.valueOf(String.valueOf(val))).commit();
            return true;
        }
        return false;
    }

    /**
     * A Boolean target compares with 1, so only 1.0f gives true. Integer and Long targets truncate
     * toward zero: 2.7f stores 2 and -2.7f stores -2.
     */
    public final boolean saveFloat(SharedPreferences.Editor editor, SettingItem item, Float val, boolean getPreference) {
        if (getValueType(item, getPreference) == Float.class || getValueType(item, getPreference) == null) {
            editor.putFloat(item.getKey(), val).commit();
            return true;
        } else if (getValueType(item, getPreference) == Boolean.class) {
            editor.putBoolean(item.getKey(), val == 1).commit();
            return true;
        } else if (getValueType(item, getPreference) == String.class) {
            editor.putString(item.getKey(), String.valueOf(val)).commit();
            return true;
        } else if (getValueType(item, getPreference) == Long.class) {
            editor.putLong(item.getKey(), val.longValue()).commit();
            return true;
        } else if (getValueType(item, getPreference) == Integer.class) {
            editor.putInt(item.getKey(), val.intValue()).commit();
            return true;
        }
        return false;
    }

    /**
     * When getPreference is true this reads the item's preference type, and when false its key
     * type. A null from either means the value is stored in its own type.
     */
    public final Class<?> getValueType(SettingItem item, boolean getPreference) {
        if (getPreference) {
            return item.getPreferenceType();
        } else {
            return item.getKeyType();
        }
    }

}
