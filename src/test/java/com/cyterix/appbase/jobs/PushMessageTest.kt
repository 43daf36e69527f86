/*
 * Sends payloads to QuotesMessagingService as an Intent with a "payload" extra, checking that they
 * get the same handling as NotificationHandler. A download_quote push stores the quote's English
 * label as its text and posts nothing. An open push posts one notification with the given title
 * and message. Both tests poll with waitFor because the handling finishes off the main thread.
 */
package com.cyterix.appbase.jobs

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.ui.QuotesMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushes reach NotificationHandler through the app's messaging service. */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun push(payload: String) {
        // The whole payload travels as one string extra named "payload".
        val intent = Intent(context, QuotesMessagingService::class.java).putExtra("payload", payload)
        Robolectric.buildService(QuotesMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun downloadQuotePushStoresTheQuote() {
        freshDatabase()
        writeRealtimeDatabase("""{"quotes_content": {"q_push": {"json_content": {"bg_image": "res_bg_sample"},
            "label": {"english": "Pushed text"}}}}""")
        // Here notif_params is a JSON string nested in the payload rather than an object, and the
        // quote is still stored.
        push("""{"notif_type": "download_quote", "notif_params": "{\"qId\": \"q_push\"}"}""")
        val db = AppRoomDatabase.getDatabase(context)
        // label.english becomes the contentText of the text row for language "english".
        waitFor { io { db.quotesTextDAO().getQuotesText("q_push", "english") } != null }
        assertEquals("Pushed text", io { db.quotesTextDAO().getQuotesText("q_push", "english") }!!.contentText)
        // A download push only stores the quote and posts nothing.
        assertEquals(0, shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).size())
    }

    @Test
    fun openPushPostsItsNotification() {
        push("""{"notif_type": "open", "title": "Hello", "msg": "A new quote is here"}""")
        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitFor { manager.size() == 1 }
        val extras = manager.allNotifications[0].extras
        assertEquals("Hello", extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("A new quote is here", extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
