package com.cyterix.appbase.ui

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

/**
 * Receives the app's pushes and hands their payload JSON to NotificationHandler.
 */
class QuotesMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Pushes without the payload key are ignored. A payload that is not JSON makes JSONObject
        // throw.
        remoteMessage.data[NotificationHandler.KEY_PAYLOAD]?.let {
            NotificationHandler(applicationContext, JSONObject(it)).showNotification()
        }
    }
}
