/*
 * Handles the reminder alarm broadcast. If a quote was shown in the last minute, or notifications
 * are turned off, it only sets the alarm again. Otherwise it starts QuoteNotificationService in
 * the foreground, and that service shows the quote and sets the next alarm.
 */
package com.cyterix.appbase.models

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.common.logging.Logger

class QuotesAlarmReceiver : BroadcastReceiver() {

    private val TAG = QuotesAlarmReceiver::class.java.simpleName

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.d(TAG, "On Receive quote reminder alarm")

        //check if quote shown just now
        val lastQuoteDisplayedTime = SharedPrefStorage.getLastShownNotificationTime(context)
        // The window is 60 * 1000 = 60000 ms. A quote shown 30 s ago gives 30000 < 60000, so this
        // run is skipped.
        if (System.currentTimeMillis() - lastQuoteDisplayedTime < 60 * 1000) {
            Logger.e(TAG, "Quote shown just now..")
            AlarmQuoteReminder(context).schedule()
            return
        }

        if(!SharedPrefStorage.getIsNotificationEnabled(context)) {
            Logger.e(TAG, "Quote is not enabled..")
            // The alarm is set again even when notifications are off, so the alarms keep coming
            // and the next check happens later.
            AlarmQuoteReminder(context).schedule()
            return
        }
        startService(context)
    }

    private fun startService(context: Context) {
        val serviceIntent = Intent(context, QuoteNotificationService::class.java)
        serviceIntent.putExtra("inputExtra", "Receiver intent")
        // This start requires the service to call startForeground soon after, which
        // QuoteNotificationService does.
        ContextCompat.startForegroundService(context, serviceIntent)
    }

}
