/*
 * Feeds JSON payloads straight to NotificationHandler and checks each branch. An open payload with
 * unusable params posts nothing. An "activity:<class>" action opens that class with qId and tag as
 * extras, or falls back to ActivityMain. An image that can't load leaves a text notification.
 * download_quote stores every listed id and posts nothing, and override_display shows the named
 * quote as notification 300. handle runs the handler on its own thread and waits for that thread
 * to end.
 */
package com.cyterix.appbase.jobs

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.initHost
import com.cyterix.appbase.ui.NotificationHandler
import com.cyterix.appbase.ui.activities.ActivityMain
import com.cyterix.appbase.ui.activities.ActivityProfile
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** NotificationHandler's payload branches. */
@RunWith(RobolectricTestRunner::class)
class NotificationPayloadTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The real manager is kept for cancelAll, and its shadow is used for reading posted
     * notifications.
     */
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val manager = shadowOf(notificationManager)

    /** Runs the handler on a worker thread, as the messaging service does, while the main looper turns. */
    private fun handle(payload: String) {
        val thread = Thread { NotificationHandler(context, JSONObject(payload)).showNotification() }
        thread.start()
        // Polling through waitFor keeps the main looper turning while the handler's thread runs.
        // Joining the thread instead would leave the looper still.
        waitFor { !thread.isAlive }
    }

    /**
     * The content intent names the activity a tap on the notification would open.
     */
    private fun openedActivity(notification: Notification) =
        shadowOf(notification.contentIntent).savedIntent.component!!.className

    @Test
    fun openPayloadWithNothingToShowPostsNothing() {
        // Here notif_params is a string that isn't JSON.
        handle("""{"notif_type": "open", "notif_params": "not json"}""")
        assertEquals(0, manager.size())
    }

    @Test
    fun activityActionOpensThatActivityOrElseTheMainScreen() {
        handle("""{"title": "t", "action": "activity:${ActivityProfile::class.java.name}", "notif_params": {"qId": "q_002", "tag": "love"}}""")
        val notification = manager.allNotifications.single()
        assertEquals(ActivityProfile::class.java.name, openedActivity(notification))
        val extras = shadowOf(notification.contentIntent).savedIntent
        // qId and tag from notif_params reach the opened activity as the extras "extra.q.id" and
        // "extra.tag.open".
        assertEquals("q_002", extras.getStringExtra("extra.q.id"))
        assertEquals("love", extras.getStringExtra("extra.tag.open"))

        // Clearing between cases lets single() see only the newest notification.
        notificationManager.cancelAll()
        // An unknown class name falls back to ActivityMain, as does a payload with no action at
        // all, checked below.
        handle("""{"msg": "m", "action": "activity:no.such.Activity"}""")
        assertEquals(ActivityMain::class.java.name, openedActivity(manager.allNotifications.single()))

        notificationManager.cancelAll()
        handle("""{"msg": "m"}""")
        assertEquals(ActivityMain::class.java.name, openedActivity(manager.allNotifications.single()))
    }

    @Test
    fun imageThatCannotBeLoadedLeavesTheTextNotification() {
        initHost(context)
        // Port 1 on localhost refuses the connection, so only the text can be shown.
        handle("""{"title": "t", "msg": "m", "img": "http://localhost:1/none.png"}""")
        assertEquals("m", manager.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun downloadPayloadLoadsEveryListedQuoteAndPostsNothing() {
        freshDatabase()
        // qId holds a comma-separated list, and both q_a and q_b must be stored.
        writeRealtimeDatabase("""{"quotes_content": {"q_a": {"json_content": {"bg_image": "res_a"}},
            "q_b": {"json_content": {"bg_image": "res_b"}}}}""")
        handle("""{"notif_type": "download_quote", "notif_params": {"qId": "q_a,q_b"}}""")
        val dao = AppRoomDatabase.getDatabase(context).quotesDAO()
        assertNotNull(io { dao.getQuoteForId("q_a") })
        assertNotNull(io { dao.getQuoteForId("q_b") })
        assertEquals(0, manager.size())
    }

    @Test
    fun overrideDisplayShowsTheNamedQuoteAsTheDailyQuote() {
        freshDatabase()
        SharedPrefStorage.setQuotesLanguage(context, "english")
        // There is no notif_type, only override_display, and the text comes from the seeded q_003
        // row.
        handle("""{"notif_params": {"qId": "q_003", "override_display": true}}""")
        val extras = manager.getNotification(300).extras
        assertEquals("Small steps every day lead to big results.", extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
