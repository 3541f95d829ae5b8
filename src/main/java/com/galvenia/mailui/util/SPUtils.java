/*
 * Wraps one named SharedPreferences file, opened in private mode, with typed put and get
 * overloads. Every put goes through the single Editor kept for the instance and is applied at
 * once, so a later get in the same process sees the value while the disk write happens in the
 * background. A get without a default returns a fixed fallback: null for strings and sets, -1 for
 * numbers, false for booleans.
 */
package com.galvenia.mailui.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SPUtils {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public SPUtils(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.apply();
    }

    /*
    **String
     */

    public void put(String key, String value) {
        editor.putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * Reading a key with a getter of a different type than the one it was written with throws
     * ClassCastException.
     */
    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    /*
    **int
     */

    public void put(String key, int value) {
        editor.putInt(key, value).apply();
    }

    /**
     * A missing key and a stored -1 both return -1. Use contains or the two-argument form when -1
     * is a meaningful value.
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    /*
    **long
     */

    public void put(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, -1L);
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    /*
    **float
     */

    public void put(String key, float value) {
        editor.putFloat(key, value).apply();
    }

    public float getFloat(String key) {
        return getFloat(key, -1f);
    }

    public float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    /*
    **Boolean
     */

    public void put(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    //StringSet
    public void put(String key, Set<String> value) {
        editor.putStringSet(key, value).apply();
    }

    /**
     * The returned set must not be modified; to change it, build a new set and put it.
     */
    public Set<String> getStringSet(String key) {
        return getStringSet(key, null);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return sp.getStringSet(key, defaultValue);
    }

    /*
    **Map
     */

    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    /*
    **Others
     */

    public void remove(String key) {
        editor.remove(key).apply();
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    /**
     * Applying a clear removes every key in this preferences file, including keys written by other
     * SPUtils instances that use the same name.
     */
    public void clear() {
        editor.clear().apply();
    }
}
