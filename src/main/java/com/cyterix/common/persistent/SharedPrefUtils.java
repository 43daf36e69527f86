package com.cyterix.common.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyterix.appbase.db.SharedPrefUtil;

/**
 * Typed access to the app's single preferences file (the one SharedPrefUtil opens), so values
 * written here and through SharedPrefUtil live in the same store.
 */
public class SharedPrefUtils {

    private final SharedPreferences pref;

    private SharedPrefUtils(Context context) {
        pref = SharedPrefUtil.INSTANCE.getPref(context);
    }

    /**
     * Each call makes a new wrapper, and all of them share the preferences SharedPrefUtil returns.
     */
    public static SharedPrefUtils getInstance(Context context) {
        return new SharedPrefUtils(context);
    }

    public long getLongValue(String key, long defaultValue) {
        // A key stored with another type throws ClassCastException instead of returning the
        // default.
        return pref.getLong(key, defaultValue);
    }

    public void putLongValue(String key, long value) {
        // apply writes to disk in the background; reads made right after it already see the new
        // value.
        pref.edit().putLong(key, value).apply();
    }

    public int getIntValue(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    public void putIntValue(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    /** A null value removes the key, so later reads return their default. */
    public void putStringValue(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }
}
