/*
 * Reads and writes single values in a private SharedPreferences file, either the default one named
 * by FILE_NAME or one given by name, looked up from CoreContext's context on every call. put picks
 * the typed setter from the runtime class of the value, and get picks the typed getter from the
 * class of the default. So a key must be read back with a default of the same type it was written
 * with.
 */
package com.fenlanor.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlanor.core.CoreContext;

/**
 * Static SharedPreferences wrapper over the context given to CoreContext.init. Values are typed by
 * the value put, or by the default value read.
 */
public class LSSpUtil {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(String fileName) {
        return CoreContext.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        put(key, value, FILE_NAME);
    }

    public static void put(String key, Object value, String fileName) {
        SharedPreferences.Editor editor = sp(fileName).edit();
        // Any other type, such as a Double or a custom object, is stored as its toString() text,
        // and null stores a null string.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk asynchronously but updates the in-memory map at once, so a get
        // right after this put sees the new value.
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        return get(key, defaultValue, FILE_NAME);
    }

    public static Object get(String key, Object defaultValue, String fileName) {
        SharedPreferences sp = sp(fileName);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String default, a null default, and every type not matched above all come here. A
        // value written through the toString branch must therefore be read back with a String
        // default.
        return sp.getString(key, (String) defaultValue);
    }

    public static void remove(String key) {
        sp(FILE_NAME).edit().remove(key).apply();
    }

    public static void clearAll() {
        sp(FILE_NAME).edit().clear().apply();
    }
}
