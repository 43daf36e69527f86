/*
 * Registers a notification channel of default importance on API 26 and later, so notifications
 * posted to channelID can appear; on older versions this does nothing.
 */
package com.cyterix.baseui.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object NotificationUtils {

    /** Registers the channel on API 26+; earlier versions have no channels. */
    fun createNotificationChannel(context: Context, channelID: String, channelName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }
}
