/*
 * Follows the daily reminder from end to end. AlarmQuoteReminder turns the stored minute of the
 * day into an alarm whose PendingIntent targets QuotesAlarmReceiver, and a boot broadcast
 * schedules that time again. The receiver starts QuoteNotificationService, which posts
 * notification 300 from the seeded quotes and schedules the next alarm. The last test shows that a
 * quote whose design JSON is broken, or whose image can't be fetched, still lets the service
 * reschedule. State is shared through SharedPreferences and the process-wide Room instance, which
 * freshDatabase reopens for this test's application.
 */
package com.cyterix.appbase.jobs

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteDBObject
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.initHost
import com.cyterix.appbase.models.AlarmQuoteReminder
import com.cyterix.appbase.models.DeviceRebootReceiver
import com.cyterix.appbase.models.QuoteNotificationService
import com.cyterix.appbase.models.QuotesAlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The daily alarm at the stored time, its broadcast, the service and the posted quote. */
@RunWith(RobolectricTestRunner::class)
class DailyReminderTest {

    private val context = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Test
    fun alarmIsSetForTheStoredTimeAndRebootSetsItAgain() {
        // 570 minutes after midnight is 9 × 60 + 30, so the alarm must fall at 09:30.
        SharedPrefStorage.setDailyReminderTime(context, 570)
        AlarmQuoteReminder(context).schedule()
        val alarm = alarms.nextScheduledAlarm!!
        val due = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(9, due[Calendar.HOUR_OF_DAY])
        assertEquals(30, due[Calendar.MINUTE])
        // The next 09:30 is today if it hasn't passed yet, otherwise tomorrow, so it is never more
        // than a day ahead.
        assertTrue(alarm.triggerAtMs - Calendar.getInstance().timeInMillis in 0..86_400_000L)
        assertEquals(QuotesAlarmReceiver::class.java.name,
            shadowOf(alarm.operation).savedIntent.component!!.className)

        DeviceRebootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Both times are compared in whole seconds, so the reboot's rescheduled alarm matches even
        // if the milliseconds differ.
        assertEquals(alarm.triggerAtMs / 1000, alarms.nextScheduledAlarm!!.triggerAtMs / 1000)
    }

    @Test
    fun alarmBroadcastPostsTheDailyQuote() {
        freshDatabase()
        SharedPrefStorage.setQuotesLanguage(context, "english")
        QuotesAlarmReceiver().onReceive(context, Intent())
        val serviceIntent = shadowOf(context).nextStartedService
        assertEquals(QuoteNotificationService::class.java.name, serviceIntent.component!!.className)

        // The service is driven by hand with the receiver's own intent. It goes to the foreground,
        // and that notification must carry a small icon.
        val service = Robolectric.buildService(QuoteNotificationService::class.java, serviceIntent).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification.smallIcon)

        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Posting and rescheduling happen in background work, so the test waits for both before
        // reading either.
        waitFor { manager.getNotification(300) != null && alarms.peekNextScheduledAlarm() != null }
        // The seed's only quote with a notification type (title_text) comes first: q_003.
        val extras = manager.getNotification(300).extras
        assertEquals("Keep going", extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Small steps every day lead to big results.", extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The service records the shown quote's id in SharedPrefStorage.
        assertEquals("q_003", SharedPrefStorage.getLastShownNotificationID(context))
        assertNotNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun quoteWhoseDesignOrImageCannotLoadDoesNotStopTheReminder() {
        freshDatabase()
        val dao = AppRoomDatabase.getDatabase(context).quotesDAO()
        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        initHost(context)
        fun remind(qID: String, design: String) {
            // Each row carries its own design JSON and the "text_bg" type.
            // setPreparedNotificationID then points the service at that row rather than at a pick
            // from the seed.
            io { dao.insert(QuoteDBObject(qID, design, null, true, 0, null, false, true, "text_bg", null)) }
            SharedPrefStorage.setPreparedNotificationID(context, qID)
            Robolectric.buildService(QuoteNotificationService::class.java).create().startCommand(0, 1)
            waitFor { alarms.peekNextScheduledAlarm() != null }
        }

        // "{"title": [}" is not valid JSON, so nothing is posted. remind still returns because the
        // next alarm gets scheduled.
        remind("q_broken", """{"title": [}""")
        assertNull(manager.getNotification(300))

        // Port 1 on localhost refuses the connection, so the image can't load. The notification is
        // posted anyway, and the id is recorded.
        remind("q_offline", """{"bg_image": "http://localhost:1/bg.png"}""")
        waitFor { manager.getNotification(300) != null }
        assertEquals("q_offline", SharedPrefStorage.getLastShownNotificationID(context))
    }
}
