/*
 * Schedules one broadcast to QuotesAlarmReceiver at the next occurrence of the stored daily
 * reminder time. The stored minutes are split into hour and minute and set on today's date, and
 * the time moves a day ahead if it has already passed. Any earlier alarm with the same request
 * code is cancelled first.
 */
package com.cyterix.appbase.models

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.common.logging.Logger

import java.util.Calendar

class AlarmQuoteReminder(private val context: Context) {

    /**
     * cancel and set match the PendingIntent by this request code, so it must stay the same across
     * calls.
     */
    private val REQ_ID_ALARM = 298

    private val TAG = AlarmQuoteReminder::class.java.simpleName

    fun schedule() {

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, QuotesAlarmReceiver::class.java)
        val alarmIntent = PendingIntent.getBroadcast(
                context,
                REQ_ID_ALARM,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        )

        if (alarmIntent != null && alarmManager != null) {
            val calendar = Calendar.getInstance()
            val dueDate = Calendar.getInstance()

            // get Daily Reminder time
            val dailyReminderTimeInMinutes = SharedPrefStorage.getDailyReminderTime(context)
            // Example: 450 minutes gives hour 7 and minute 30, which is 07:30.
            val hourOfTheDay = dailyReminderTimeInMinutes / 60
            val minuteOfTheDay = dailyReminderTimeInMinutes % 60
            Logger.d(TAG, "Setting time to Hour:$hourOfTheDay, Minutes:$minuteOfTheDay")

            // Set Time
            dueDate[Calendar.HOUR_OF_DAY] = hourOfTheDay
            dueDate[Calendar.MINUTE] = minuteOfTheDay
            dueDate[Calendar.SECOND] = 0

            // Calculate Time
            if (dueDate.before(calendar)) {
                // Example: at 09:00 a 07:30 reminder is already behind the clock, so it moves to
                // 07:30 tomorrow.
                dueDate.add(Calendar.HOUR_OF_DAY, 24)
            }

            val dueTime = dueDate.timeInMillis

            // Cancel older alarm and set it
            alarmManager.cancel(alarmIntent)
            // RTC does not wake the device; the broadcast is delivered at the first wake after
            // dueTime, and it fires only once.
            alarmManager[AlarmManager.RTC, dueTime] = alarmIntent
        }
    }
}
