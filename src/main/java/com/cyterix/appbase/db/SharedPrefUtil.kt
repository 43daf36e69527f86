/*
 * Reads and writes typed values in one private SharedPreferences file named by SHARED_PREF_NAME,
 * so strings, booleans, ints and longs all share one key namespace. Each getter returns the
 * caller's default when the context is null or the key is absent, and each setter does nothing for
 * a null context. Setters open an editor, put one value and commit it, so the write has finished
 * before the call returns.
 */
package com.cyterix.appbase.db

import android.content.Context
import android.content.SharedPreferences

object SharedPrefUtil {
    private val TAG = SharedPrefUtil::class.java.simpleName
    /**
     * Changing this name points every read at a different, empty file, so values stored earlier
     * would come back as defaults.
     */
    private const val SHARED_PREF_NAME = "finance.app"

    /**
     * Unlike the other members, this needs a non-null context and returns the preferences
     * themselves, for callers that need editors or listeners directly.
     */
    fun getPref(context: Context): SharedPreferences {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
    }

    fun getStringValue(context: Context?, key: String?, defaultValue: String?): String? {
        if (context == null) {
            return defaultValue
        }
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getString(key, defaultValue)
    }

    fun setStringValue(context: Context?, key: String?, value: String?) {

        if (context == null) {
            return
        }
        // commit() writes to disk synchronously on the calling thread, so on the main thread it
        // blocks until the write ends.
        context
                .getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .commit()
    }

    /**
     * Reading a key that was stored with another type, such as a string from setStringValue, makes
     * SharedPreferences throw ClassCastException rather than return the default.
     */
    fun getBoolean(context: Context?, key: String?, defaultValue: Boolean): Boolean {
        if (context == null) {
            return defaultValue
        }
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue)
    }

    fun setBooleanValue(context: Context?, key: String?, value: Boolean) {

        if (context == null) {
            return
        }
        context
                .getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .commit()
    }

    /**
     * Same null-context fallback as the other getters, written as one expression.
     */
    fun getIntValue(context: Context?, key: String?, defaultValue: Int): Int {
        return if (context == null) {
            defaultValue
        } else context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt(
                key,
                defaultValue
        )
    }

    fun setIntegerValue(context: Context?, key: String?, value: Int) {

        if (context == null) {
            return
        }
        context
                .getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .commit()
    }

    fun getLongValue(context: Context?, key: String?, defaultValue: Long): Long {

        return if (context == null) {
            defaultValue
        } else context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getLong(
                key,
                defaultValue
        )
    }

    fun setLongValue(context: Context?, key: String?, value: Long) {

        if (context == null) {
            return
        }
        context
                .getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .commit()
    }
}
