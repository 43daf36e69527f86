/*
 * Runs as a short-lived foreground service that shows a quote notification, sets the next reminder
 * alarm and then stops itself. onStartCommand makes sure the channel exists, puts the service in
 * the foreground with a plain notification, and then hands off to an IO coroutine. That coroutine
 * calls QuoteNotificationHandler, then AlarmQuoteReminder, and last stopSelf.
 */
package com.cyterix.appbase.models

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.cyterix.appbase.R
import com.cyterix.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QuoteNotificationService : Service() {

    private val TAG = QuoteNotificationService::class.java.simpleName
    private val CHANNEL_ID = "QuoteNotificationService"

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Logger.d(TAG, "Service on start")

        // The channel must exist before a notification on CHANNEL_ID is posted on API 26 and up,
        // so this runs before the builder.
        createNotificationChannel()

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.notf_service_title))
            .setSmallIcon(R.drawable.ic_notification_icon)
            .build()

        // This runs synchronously, before the background work, because the receiver starts this
        // service with startForegroundService, and the system expects startForeground soon after.
        startForeground(1, notification)

        //do heavy work on a background thread
        GlobalScope.launch(Dispatchers.IO) {
            QuoteNotificationHandler(applicationContext).showNotification()
            AlarmQuoteReminder(applicationContext).schedule()

            stopSelf()
        }

        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26, so older versions skip this step. Creating
        // a channel with an ID that already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "QuotesForeground",
                NotificationManager.IMPORTANCE_LOW
            )
            serviceChannel.description = "Daily Quotes Foreground"
            val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(serviceChannel)
        }
    }
}
