/*
 * Turns a push payload JSON into quote downloads, a system notification, or both. showNotification
 * reads notif_type and the notif_params JSON string. For download_quote it downloads each listed
 * id and stops. Any other type can download first, then either hands off to
 * QuoteNotificationHandler or builds a notification in createNotification. createNotification
 * picks the tap target from the action key, loads an optional picture through Picasso and posts
 * the result. Each download blocks the calling thread in runBlocking until the repository callback
 * fires.
 */
package com.cyterix.appbase.ui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.cyterix.appbase.R
import com.cyterix.appbase.models.QuoteNotificationHandler
import com.cyterix.appbase.repositories.QuotesRepository
import com.cyterix.appbase.ui.activities.ActivityMain
import com.cyterix.baseui.notification.NotificationUtils
import com.cyterix.common.HardWareUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.NetworkUtils
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.io.IOException
import java.util.Random
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NotificationHandler(private val context: Context, private val payLoadJson: JSONObject) {

    val TAG: String = NotificationHandler::class.java.simpleName
    /**
     * These are public and mutable, so a caller can change the channel and icon before
     * showNotification; createNotification reads them when it builds.
     */
    var notificationChannelID = "notification_channel"
    var notificationChannelName = "App Notification"
    var notificationSmallIcon = R.drawable.ic_notification_icon


    fun showNotification() {

        val notifType = payLoadJson.optString(KEY_NOTIFICATION_TYPE, NOTIFICATION_TYPE_OPEN)
        Logger.d(TAG, "Notification type $notifType")

        // notif_params holds JSON as a string. When it is malformed, the catch leaves paramsJson
        // empty, so every parameter below falls back to its default: qId is "", and download and
        // override_display are false.
        val paramsJsonStr = payLoadJson.optString(KEY_NOTIFICATION_TYPE_PARAMS, "{}")

        var paramsJson = JSONObject()

        try {
            paramsJson = JSONObject(paramsJsonStr)
        } catch (e: Exception) {
            Logger.e(TAG, e.message.toString())
        }

        // For download_quote this is a comma-separated list: "12,15" downloads "12" and then "15".
        // The other branch passes the whole string unchanged.
        val qIDsString = paramsJson.optString("qId")


        when (notifType) {
            NOTIFICATION_TYPE_DOWNLOAD_QUOTE -> {

                if (qIDsString.isNotEmpty()) {
                    for (qID in qIDsString.split(",")) {
                        // Each runBlocking returns only after that id's onComplete, so downloads
                        // run one after another on this thread.
                        runBlocking {
                            downloadQuote(qID)
                        }
                    }
                }
                // download_quote posts no notification.
                return
            }
            else -> {
                val shouldDownload = paramsJson.optBoolean("download", false)
                Logger.d(TAG, "should download $shouldDownload")
                // The download finishes before anything is displayed below.
                if (shouldDownload) {

                    runBlocking {
                        downloadQuote(qIDsString)
                    }
                }

                val overrideDisplay = paramsJson.optBoolean("override_display", false)
                val tagToOpen = paramsJson.optString("tag")
                Logger.d(TAG, "override_display $overrideDisplay, tag to open :$tagToOpen")

                // With override_display set, title, msg and img are not used; only the ids and tag
                // are passed on.
                if (overrideDisplay) {
                    QuoteNotificationHandler(context).showNotification(qIDsString, tagToOpen)
                } else {
                    createNotification(payLoadJson.optString(KEY_NOTIFICATION_TITLE), payLoadJson.optString(KEY_NOTIFICATION_MSG), payLoadJson.optString(KEY_NOTIFICATION_IMG), qIDsString, tagToOpen)
                }
            }
        }
    }

    private fun createNotification(title: String, msg: String, imgURL: String, quoteID: String, tagToOpen: String) {

        // With nothing to show, no channel is created and nothing is posted.
        if (title.isEmpty() && msg.isEmpty() && imgURL.isEmpty()) {
            Logger.e(TAG, "all null")
            return
        }

        NotificationUtils.createNotificationChannel(context, notificationChannelID, notificationChannelName)

        // Defaults to true, so a missing is_large still gets expandable text.
        val isLargeNotification = payLoadJson.optBoolean(KEY_NOTIFICATION_IS_LARGE, true)

        val action = payLoadJson.optString(KEY_ACTION_TARGET)

        Logger.d(TAG, "action = $action")

        var intent: Intent? = null

        // The prefix match ignores case. "activity:com.x.Foo" loads com.x.Foo; an unknown class
        // falls back to ActivityMain.
        if (action.startsWith(ACTION_PREFIX_ACTIVITY, true)) {

            val targetClass = getActivityFromName(action)

            Logger.d(TAG, "targetClass = $targetClass")

            intent = Intent(context, targetClass ?: ActivityMain::class.java)

        } else if (action.isNotEmpty()) {

            try {
                // Any other non-empty action becomes an ACTION_VIEW intent on the parsed URI; with
                // no action ActivityMain opens.
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(action))
            } catch (e: Exception) {

            }
        }

        if (intent == null) {
            intent = Intent(context, ActivityMain::class.java)
        }

        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("extra.q.id", quoteID)

        if (tagToOpen.isNotEmpty()) {
            intent.putExtra("extra.tag.open", tagToOpen)
        }

        // A random request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT does not
        // rewrite the extras of an earlier pending notification.
        val resultPendingIntent = PendingIntent.getActivity(context, Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val mBuilder = NotificationCompat.Builder(context, notificationChannelID)
                .setSmallIcon(notificationSmallIcon)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)

        var bigPictureSet = false

        // A loaded picture takes priority. Only when there is no bitmap and is_large is true does
        // BigTextStyle apply.
        if (imgURL.isNotEmpty()) {
            val bitmap = getBitmap(imgURL)
            if (bitmap != null) {
                // bigLargeIcon(null) hides the large icon while the notification is expanded.
                val mBigPictureStyle = NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null)
                mBuilder.setLargeIcon(bitmap).setStyle(mBigPictureStyle)
                bigPictureSet = true
            }
        }

        if (!bigPictureSet && isLargeNotification) {
            mBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(msg))
        }

        val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Ids fall in 0 to 99; posting with an id that is already showing replaces that
        // notification.
        mNotifyMgr.notify((100 * Math.random()).toInt(), mBuilder.build())

        HardWareUtils.vibrate(context, 500)
    }

    /**
     * This resumes exactly once, from onComplete, with the requested id, whatever isSuccess says.
     */
    private suspend fun downloadQuote(quoteID: String) = suspendCoroutine<String> { cont ->

        val quoteDownloadRepo = QuotesRepository(context)

        Logger.d(TAG, "quote download $quoteID")

        quoteDownloadRepo.setQuoteRepositoryCallBack(object : QuotesRepository.QuoteRepositoryCallBack {
            override fun onComplete(quoteId: String, isSuccess: Boolean, errorMsg: String?) {

                Logger.d(TAG, "quote download complete id = $quoteID, msg:$errorMsg")
                cont.resume(quoteID)
            }
        })

        quoteDownloadRepo.downloadQuote(quoteID)

    }

    private fun getActivityFromName(activityClass: String): Class<*>? {
        if (activityClass.isEmpty()) {
            return null
        }

        // Callers pass only strings that start with the prefix, so stripping its length leaves the
        // class name.
        val activityPackagePath = activityClass.substring(ACTION_PREFIX_ACTIVITY.length)

        return try {
            Class.forName(activityPackagePath)
        } catch (e: Exception) {
            null
        }
    }

    private fun getBitmap(strURL: String): Bitmap? {

        Logger.d(TAG, "Image load $strURL")

        if (strURL.isEmpty()) {
            return null
        }

        // For http URLs, fetch() starts a background download that warms Picasso's cache for later
        // loads.
        if (strURL.startsWith("http", true)) {
            Picasso.get().load(strURL).fetch()
        }

        try {
            // OFFLINE serves only what is cached; get() is synchronous and blocks this thread.
            val bitmap = Picasso.get().load(strURL).networkPolicy(NetworkPolicy.OFFLINE).get()
            Logger.d(TAG, "Is Cached $bitmap")
            if (bitmap != null) {
                return bitmap
            }
        } catch (e: IOException) {
            Logger.e(TAG, e.message)
            // With no network, a network retry cannot succeed, so the method gives up here.
            if (NetworkUtils.isNetworkAvailable(context).not()) {
                return null
            }
        }

        // Falls back to a blocking network load; when that fails too there is no picture.
        return try {
            Picasso.get().load(strURL).get()
        } catch (e: IOException) {
            Logger.e(TAG, e.message)
            null
        }

    }

    companion object {

        val KEY_PAYLOAD = "payload"
        val KEY_NOTIFICATION_TITLE = "title"
        val KEY_NOTIFICATION_MSG = "msg"
        val KEY_NOTIFICATION_IMG = "img"
        val KEY_NOTIFICATION_IS_LARGE = "is_large"
        val KEY_NOTIFICATION_TYPE = "notif_type"

        /**
         * Any notif_type other than download_quote, including a missing one, takes the display
         * path.
         */
        val NOTIFICATION_TYPE_OPEN = "open"
        val NOTIFICATION_TYPE_DOWNLOAD_QUOTE = "download_quote"

        val KEY_NOTIFICATION_TYPE_PARAMS = "notif_params"

        val KEY_ACTION_TARGET = "action"

        val ACTION_PREFIX_ACTIVITY = "activity:"


    }


}
