/*
 * Covers AlarmQuoteReminder's rule that a time already past today is set for tomorrow. It also
 * covers two cases where QuotesAlarmReceiver starts no service but still leaves an alarm
 * scheduled: a quote was shown just now, and notifications are disabled.
 */
package com.cyterix.appbase.models

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import com.cyterix.appbase.db.SharedPrefStorage
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** AlarmQuoteReminder's next-day rule and the cases where QuotesAlarmReceiver shows nothing. */
@RunWith(RobolectricTestRunner::class)
class ReminderRulesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Test
    fun timeAlreadyPassedTodayIsSetForTomorrow() {
        val now = Calendar.getInstance()
        val minuteOfDay = now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]
        // One minute ago (at 00:00 this is 23:59, the same distance ahead either way).
        SharedPrefStorage.setDailyReminderTime(context, (minuteOfDay + 1439) % 1440)
        AlarmQuoteReminder(context).schedule()
        val ahead = alarms.nextScheduledAlarm!!.triggerAtMs - now.timeInMillis
        // Tomorrow's alarm lies 23 h 59 min ahead, minus the seconds already gone in this minute.
        // The window from 23 h 58 min to 24 h therefore covers it.
        assertTrue("$ahead", ahead in 23 * 3_600_000L + 58 * 60_000L..24 * 3_600_000L)
    }

    @Test
    fun quoteShownJustNowIsNotShownAgainButTheAlarmStays() {
        // Stores the current time as the last time a quote was shown.
        SharedPrefStorage.setLastShownNotificationTime(context)
        QuotesAlarmReceiver().onReceive(context, Intent())
        assertNull(shadowOf(context).nextStartedService)
        // The receiver keeps the daily alarm scheduled even when it skips showing.
        assertNotNull(alarms.nextScheduledAlarm)
    }

    @Test
    fun disabledNotificationsShowNothingButTheAlarmStays() {
        SharedPrefStorage.setIsNotificationEnabled(context, false)
        QuotesAlarmReceiver().onReceive(context, Intent())
        assertNull(shadowOf(context).nextStartedService)
        assertNotNull(alarms.nextScheduledAlarm)
    }
}
