/*
 * Keeps one named, app-private SharedPreferences file and reads or writes typed values in it by
 * key. The constructor opens the file and creates a single Editor. Every put, remove and clear
 * call reuses that editor and applies its change at once, so the write finishes in the background.
 * Each typed getter has a one-argument form with a fixed default: null for strings and string
 * sets, -1 for int, long and float, and false for boolean.
 */
package com.galvenia.librarysecurityengine;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SPUtils {

    private SharedPreferences sp;
    /**
     * Created once in the constructor and shared by all writers. Each write calls apply() straight
     * away, so no edit is left waiting between calls.
     */
    private SharedPreferences.Editor editor;

    public SPUtils(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.apply();
    }

    public void put(String key, String value) {
        editor.putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public void put(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public void put(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, -1);
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public void put(String key, float value) {
        editor.putFloat(key, value).apply();
    }

    public float getFloat(String key) {
        return getFloat(key, -1);
    }

    public float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    public void put(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void put(String key, Set<String> value) {
        editor.putStringSet(key, value).apply();
    }

    public Set<String> getStringSet(String key) {
        return getStringSet(key, null);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return sp.getStringSet(key, defaultValue);
    }

    /**
     * Values keep their stored types, so callers must check or cast each entry themselves.
     */
    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    public void remove(String key) {
        editor.remove(key).apply();
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    /**
     * Removes every key in this named file, including keys written through other SPUtils instances
     * opened on the same name.
     */
    public void clear() {
        editor.clear().apply();
    }
}
