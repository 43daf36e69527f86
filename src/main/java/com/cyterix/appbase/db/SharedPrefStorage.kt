/*
 * Keeps app settings, timestamps and counters in shared preferences, each getter and setter pair
 * reading and writing one fixed key and returning a set default when the key is unset. Most calls
 * go through SharedPrefUtils.getInstance, and the view-count and app-rater functions go through
 * SharedPrefUtil. Setters that take no value store System.currentTimeMillis() at the moment of the
 * call. The pending view-count ID set is read, changed and written back inside @Synchronized
 * functions, so increaseViewCount and removeViewCountSet cannot interleave on this object.
 */
package com.cyterix.appbase.db

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.Constants
import com.cyterix.common.persistent.SharedPrefUtils
import java.util.HashSet

@SuppressLint("CommitPrefEdits")
object SharedPrefStorage {

    /**
     * Returns 0 when no fetch has been recorded.
     */
    fun getLastQuotesFetchedTime(context: Context): Long {
        return SharedPrefUtils.getInstance(context).getLongValue("quotes.last.fetch", 0)
    }

    fun setLastQuotesFetchedTime(context: Context) {
        SharedPrefUtils.getInstance(context)
            .putLongValue("quotes.last.fetch", System.currentTimeMillis())
    }

    fun setDailyReminderTime(context: Context, timeInMinutes: Int) {
        SharedPrefUtils.getInstance(context).putIntValue("quotes.daily.reminder", timeInMinutes)
    }

    fun getDailyReminderTime(context: Context): Int {
        return SharedPrefUtils.getInstance(context).getIntValue("quotes.daily.reminder", Constants.QUOTE_DAILY_REMINDER_DEFAULT_MIN)
    }

    fun setDailyReminderEnabled(context: Context, isEnabled: Boolean) {
        SharedPrefUtils.getInstance(context)
            .setBooleanValue("quotes.daily.reminder.enabled", isEnabled)
    }

    /**
     * Defaults to true, so the reminder counts as on until it is turned off.
     */
    fun getDailyReminderEnabled(context: Context): Boolean {
        return SharedPrefUtils.getInstance(context)
            .getBooleanValue("quotes.daily.reminder.enabled", true)
    }

    fun setProfileName(context: Context, profileName: String) {
        SharedPrefUtils.getInstance(context).putStringValue("quotes.profile.name", profileName)
    }

    /**
     * Passing -1 makes the default an empty string; otherwise the default is the text of that
     * string resource.
     */
    fun getProfileName(context: Context, defaultNameRes: Int = R.string.notf_noname_placeholder): String {
        return SharedPrefUtils.getInstance(context).getStringValue(
            "quotes.profile.name",
            if (-1 == defaultNameRes) "" else context.resources.getString(defaultNameRes)
        )
    }

    fun setUserID(context: Context, userID: String) {
        SharedPrefUtils.getInstance(context).putStringValue("quotes.profile.user.id", userID)
    }

    fun getUserID(context: Context): String {
        return SharedPrefUtils.getInstance(context).getStringValue("quotes.profile.user.id", "")
    }

    fun getIsIntroShown(context: Context): Boolean {
        return SharedPrefUtils.getInstance(context).getBooleanValue("quotes.intro.shown", false)
    }

    fun setIsIntroShown(context: Context, status: Boolean) {
        SharedPrefUtils.getInstance(context).setBooleanValue("quotes.intro.shown", status)
    }

    /**
     * quoteID may be null, which getPreparedNotificationID reads back as null, the same as never
     * set.
     */
    fun setPreparedNotificationID(context: Context, quoteID: String?) {
        SharedPrefUtils.getInstance(context).putStringValue("quotes.notification.created", quoteID)
    }

    fun getPreparedNotificationID(context: Context): String? {
        return SharedPrefUtils.getInstance(context).getStringValue(
            "quotes.notification.created",
            null
        )
    }

    fun setLastShownNotificationID(context: Context, quoteID: String) {
        SharedPrefUtils.getInstance(context)
            .putStringValue("quotes.notification.last.shown", quoteID)
    }

    fun getLastShownNotificationID(context: Context): String {
        return SharedPrefUtils.getInstance(context)
            .getStringValue("quotes.notification.last.shown", "")
    }

    fun setLastShownNotificationTime(context: Context) {
        SharedPrefUtils.getInstance(context).putLongValue(
            "quotes.notification.last.shown.time",
            System.currentTimeMillis()
        )
    }

    fun getLastShownNotificationTime(context: Context): Long {
        return SharedPrefUtils.getInstance(context)
            .getLongValue("quotes.notification.last.shown.time", 0)
    }

    fun setIsNotificationEnabled(context: Context, isEnabled: Boolean) {
        SharedPrefUtils.getInstance(context)
            .setBooleanValue("quotes.notification.isEnabled", isEnabled)
    }

    /**
     * Defaults to true, like the reminder flag.
     */
    fun getIsNotificationEnabled(context: Context): Boolean {
        return SharedPrefUtils.getInstance(context)
            .getBooleanValue("quotes.notification.isEnabled", true)
    }

    fun setQuotesLanguage(context: Context, language: String) {
        SharedPrefUtils.getInstance(context).putStringValue("quotes.language", language)
    }

    fun getQuotesLanguage(context: Context): String {
        // The "english" default matches the fallback language in QuotesSerializer.
        return SharedPrefUtils.getInstance(context).getStringValue("quotes.language", "english")
    }

    private const val APP_VERSION_LONG = "app.version.long"

    fun setCurrentAppVersion(context: Context, version: Long) {
        SharedPrefUtils.getInstance(context).putLongValue(APP_VERSION_LONG, version)
    }

    fun getAppVersionLong(context: Context): Long {
        // Returns -1 when no version has been stored.
        return SharedPrefUtils.getInstance(context).getLongValue(APP_VERSION_LONG, -1)
    }

    /**
     * Reads the same key with a null default, so an unset or empty value counts as not selected;
     * getQuotesLanguage would report "english" for both.
     */
    fun isQuotesLanguageSelected(context: Context): Boolean {
        val language =
            SharedPrefUtils.getInstance(context).getStringValue("quotes.language", null)
        return !(true == language.isNullOrEmpty())
    }

    private const val QUOTE_VIEW_COUNT = "quote.view.count"

    @Synchronized
    fun increaseViewCount(context: Context, quoteID: String): Set<String>? {
        val sPref: SharedPreferences = SharedPrefUtil.getPref(context)
        val editor = sPref.edit()
        var set: MutableSet<String>? = getViewsCountToUpdateIDs(context)

        if (null != set && false == set.contains(quoteID)) {
            set.add(quoteID)
        }

        //to clear up any existing SET
        editor.remove(QUOTE_VIEW_COUNT).commit()
        editor.putStringSet(QUOTE_VIEW_COUNT, set).commit()

        return set
    }

    /**
     * Call this with the IDs whose view counts have been sent, so the same IDs are not counted
     * twice; IDs added since stay pending.
     */
    @Synchronized
    fun removeViewCountSet(context: Context, quoteIDs: Set<String>) {
        // The stored set becomes the pending set minus the given IDs. For example, pending {a, b,
        // c} minus sent {a, b} leaves {c}.
        SharedPrefUtil.getPref(context).edit().putStringSet(QUOTE_VIEW_COUNT, getViewsCountToUpdateIDs(context) - quoteIDs).commit()
    }

    /**
     * Copies the stored set into a new HashSet, so callers can change the result without touching
     * the preference's own instance. It returns an empty set when nothing has been stored.
     */
    fun getViewsCountToUpdateIDs(context: Context): HashSet<String> {
        return HashSet(SharedPrefUtil.getPref(context).getStringSet(
            QUOTE_VIEW_COUNT,
            HashSet<String>()
        ) as HashSet<String>)
    }

    fun getAppVersionCheckLastRefreshTime(context: Context): Long {
        return SharedPrefUtil.getLongValue(context,
            "app.version.update.time", 1614778023000L)
    }

    fun setAppVersionCheckLastRefreshTime(context: Context) {
        SharedPrefUtil.setLongValue(
            context,
            "app.version.update.time", System.currentTimeMillis())
    }

    /**
     * Returns 0 when no count has been stored.
     */
    fun getAppRaterCount(context: Context): Int {
        return SharedPrefUtil.getIntValue(context, "app.rater.count", 0)
    }

    fun setAppRaterCount(context: Context, count: Int) {
        SharedPrefUtil.setIntegerValue(context, "app.rater.count", count)
    }

    /**
     * Returns false until setAppRatingDone stores true.
     */
    fun isAppRatingDone(context: Context): Boolean {
        return SharedPrefUtil.getBoolean(context, "app.rater.status", false)
    }

    fun setAppRatingDone(context: Context, status: Boolean) {
        SharedPrefUtil.setBooleanValue(context, "app.rater.status", status)
    }
}
