/*
 * Builds and posts the daily quote notification. The public showNotification picks a quote id,
 * loads that quote's row and localized text from Room, and parses the stored JSON into QuoteData.
 * It then hands the result to the private showNotification, which lays out the notification
 * according to the row's notification type. The layout helpers fetch images synchronously through
 * Picasso and combine them with BitmapUtils, falling back to the user's profile image or the app
 * icon. SharedPrefStorage holds the shared state: every call clears the prepared id, and the last
 * shown id and time are written only after a notification is posted.
 */
package com.cyterix.appbase.models

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.serializer.QuotesSerializer
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteDBObject
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.db.QuotesDAO
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.ui.activities.ActivityMain
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.baseui.config.DisplayConfig
import com.cyterix.common.HardWareUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.BitmapUtils
import com.cyterix.common.utils.NetworkUtils
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import java.io.IOException
import java.util.Calendar
import java.util.Random

/**
 * Holds only the application context. All other state lives in SharedPrefStorage and the Room
 * database, so separate instances behave alike.
 */
class QuoteNotificationHandler(private val applicationContext: Context) {
    private val TAG = QuoteNotificationHandler::class.java.simpleName
    /**
     * Channel id used both when the channel is created and by every notification builder; the two
     * must match, or on API 26+ the notification has no valid channel.
     */
    private val CHANNEL_ID = "quote_daily"
    /**
     * Every post uses this one id, so a new quote notification replaces any earlier one still in
     * the shade instead of stacking.
     */
    private val NOTIFICATION_ID = 300

    /**
     * Both arguments are optional. A non-empty quoteIdToShow forces that quote even if it was
     * already shown, and tagToOpen is only passed through into the launch intent.
     */
    fun showNotification(quoteIdToShow: String? = null, tagToOpen: String? = null) {
        var preparedNotificationID = SharedPrefStorage.getPreparedNotificationID(applicationContext)
        Logger.d(TAG, "showNotification for $preparedNotificationID")

        // True only when a prepared id exists and differs from the last shown one. For example,
        // prepared "q7" with last shown "q7" gives false, so an already shown quote is not
        // repeated and the code falls back to the DAO's notificationData.
        var isDataAvailable = preparedNotificationID.isNullOrEmpty().not()
                && SharedPrefStorage.getLastShownNotificationID(applicationContext).equals(
            preparedNotificationID)
            .not()

        var quoteID: String? = preparedNotificationID
        // An explicit id overrides the prepared one. This also keeps quoteID non-null whenever
        // isDataAvailable is true, which the !! on the lookup below relies on.
        if (quoteIdToShow.isNullOrEmpty().not()) {
            isDataAvailable = true
            quoteID = quoteIdToShow
        }
        Logger.d(TAG, "Prepared notification id $quoteID")

        //     reset prepared content
        SharedPrefStorage.setPreparedNotificationID(applicationContext, null)

        // getDatabase and the DAO are null-checked, so a missing database yields a null
        // quoteDBObject and the method returns without posting.
        var quotesDAO = AppRoomDatabase.getDatabase(applicationContext)?.quotesDAO()
        // get data from db preparedNotificationID
        var quoteDBObject: QuoteDBObject? = if (isDataAvailable) {
            quotesDAO?.getQuoteForId(quoteID!!)
        } else {
            quotesDAO?.notificationData
        }
        Logger.d(TAG, "quote db data :$quoteDBObject")

        if (quoteDBObject == null) {
            return
        }

        if (quoteDBObject.notificationType.isNullOrEmpty()) {
            // A row with no notification type is given TITLE_TEXT_ICON_BG, so every row that
            // reaches this point has a layout.
            quoteDBObject.notificationType = Constants.NOTIFICATION_TYPE.TITLE_TEXT_ICON_BG
        }

        Logger.d(TAG, "notification type :" + quoteDBObject.notificationType)

        if (quoteDBObject.notificationType.isNullOrEmpty()) {
            return
        }

        var quotesTextDAO = AppRoomDatabase.getDatabase(applicationContext)?.quotesTextDAO()
        var quotesLanguage = SharedPrefStorage.getQuotesLanguage(applicationContext)
        // Tries the user's chosen language first and retries with "english" only when that lookup
        // gives null. If the text DAO itself is null, both attempts give null and the quote is
        // parsed with no text object.
        var quoteTextDBObject = quotesTextDAO?.getQuotesText(quoteDBObject.qid, quotesLanguage)
            ?: quotesTextDAO?.getQuotesText(quoteDBObject.qid, "english")

        var quoteData = getQuoteData(quoteDBObject.jsonContent,
            quoteDBObject.qid,
            quoteTextDBObject,
            quoteDBObject.themeColor,
            quotesDAO)
        Logger.d(TAG, "quote data :$quoteData")

        // Runs only when parsing succeeded. A null QuoteData posts nothing and leaves the last
        // shown id and time unchanged.
        quoteData?.run {
            showNotification(quoteDBObject.notificationType!!, this, tagToOpen)

            // save quote shown
            SharedPrefStorage.setLastShownNotificationID(applicationContext, q_id)
            SharedPrefStorage.setLastShownNotificationTime(applicationContext)
        }
    }

    /**
     * Builds QuoteData from the stored JSON, with the id, the localized text and the theme colour
     * supplied to the serializer. Returns null for null or empty JSON, and for JSON that raises
     * IllegalStateException or a Gson parse error while parsing.
     */
    private fun getQuoteData(quoteStringJson: String?,
        qID: String,
        quoteTextDBObject: QuoteTextDBObject?,
        themeColor: String?,
        quotesDAO: QuotesDAO?): QuoteData? {
        // Null or empty JSON means there is nothing to parse, so the DAO is never dereferenced in
        // that case.
        if (quoteStringJson.isNullOrEmpty()) return null

        // The stored string is first resolved through QuotesProvider with the DAO. Gson parses
        // that result, not the raw column value.
        val jsonContentFromFile = QuotesProvider.getJsonContentString(quotesDAO!!, quoteStringJson)

        var gsonBuilder = GsonBuilder()
        // The custom adapter receives the id, text and theme colour, so those values come from
        // these arguments and not only from the JSON.
        gsonBuilder.registerTypeAdapter(QuoteData::class.java,
            QuotesSerializer(qID, quoteTextDBObject, themeColor))

        // Only IllegalStateException and JsonParseException become null. Any other exception from
        // parsing propagates to the caller.
        return try {
            gsonBuilder.create().fromJson(jsonContentFromFile, QuoteData::class.java)
        } catch (e: IllegalStateException) {
            Logger.e(TAG, e.message)
            null
        } catch (e: JsonParseException) {
            Logger.e(TAG, e.message)
            null
        }
    }

    private fun showNotification(notificationType: String, quoteData: QuoteData, tagToOpen: String?) {
        // The channel has to exist before notify on API 26+. Creating it on every call keeps this
        // method independent of any earlier setup.
        createNotificationChannel()
        val intent = Intent(applicationContext, ActivityMain::class.java)
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK makes
        // tapping the notification replace any existing task with a fresh ActivityMain.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("extra.q.id", quoteData.q_id)
        if (tagToOpen.isNullOrEmpty().not()) {
            intent.putExtra("extra.tag.open", tagToOpen)
        }
        // A random request code stops this PendingIntent from matching earlier ones. Otherwise
        // FLAG_UPDATE_CURRENT would overwrite their extras with this quote's id and tag.
        val pendingIntent = PendingIntent.getActivity(applicationContext,
            Random().nextInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT)

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
        builder.setAutoCancel(true)
        builder.setSmallIcon(R.drawable.ic_notification_icon)

        // Content to be set according to notification type
        // large bitmap, large icon (bitmap), contentText (or bigContentText), contentTitle
        val title = quoteData.quoteTitleText
        val quoteText = quoteData.quoteText
        // The time-based greeting is the default title. Branches that set their own title override
        // it, and a type matched by no branch keeps this title with no content text.
        builder.setContentTitle(getQuoteTitle())

        when (notificationType) {
        // main title : today's quote, content : quote title
            Constants.NOTIFICATION_TYPE.TITLE -> {
                builder.setContentTitle(getString(R.string.notf_title_today_quote))
                builder.setContentText(title)
                builder.setLargeIcon(getDefaultIcon())
            }

        // content : today's quote, large content : quote text
            Constants.NOTIFICATION_TYPE.TEXT -> {
                builder.setContentText(getString(R.string.notf_title_today_quote))
                builder.setLargeIcon(getDefaultIcon())
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(quoteText))
            }

        // content : quote title, icon from icon image field, large content : quote title
            Constants.NOTIFICATION_TYPE.TITLE_ICON -> {
                builder.setContentText(title)
                // getLargeIcon falls back to the profile image or app icon when the icon URL gives
                // no bitmap.
                builder.setLargeIcon(getLargeIcon(quoteData.iconImage?.imgURL))
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(title))
            }

        // content : today's quote, icon from icon image field, large content : quote text
            Constants.NOTIFICATION_TYPE.TEXT_ICON -> {
                builder.setContentText(getString(R.string.notf_title_today_quote))
                builder.setLargeIcon(getLargeIcon(quoteData.iconImage?.imgURL))
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(quoteText))
            }

        // main title : quote title, content : text of quoteText large content : quoteText
            Constants.NOTIFICATION_TYPE.TITLE_TEXT -> {
                builder.setContentTitle(quoteData.quoteTitleText)
                if (quoteData.quoteTitleText.isNullOrEmpty()) {
                    builder.setContentTitle(getString(R.string.notf_title_today_quote))
                }

                builder.setContentText(quoteText)
                builder.setLargeIcon(getDefaultIcon())
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(quoteText))
            }

        // content : quote text, large content : bg image if available else quote title
            Constants.NOTIFICATION_TYPE.TEXT_BG -> {
                builder.setContentText(quoteText)
                builder.setLargeIcon(getDefaultIcon())
                // getBitmap is called a second time below for the same image, which repeats the
                // blocking load, usually served from Picasso's cache.
                if (getBitmap(quoteData.bgImage) == null) {
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(title))
                } else {
                    builder.setStyle(NotificationCompat.BigPictureStyle()
                        .bigPicture(getBitmap(quoteData.bgImage)).bigLargeIcon(null))
                }
            }
        // content : quote title, large content : bg image if available
            Constants.NOTIFICATION_TYPE.TITLE_BG -> {
                builder.setContentText(title)
                builder.setLargeIcon(getDefaultIcon())
                if (getBitmap(quoteData.bgImage) != null) {
                    var bigPictureNotificationStyle = NotificationCompat.BigPictureStyle()
                    bigPictureNotificationStyle.bigPicture(getBitmap(quoteData.bgImage))
                    bigPictureNotificationStyle.bigLargeIcon(null)
                    builder.setStyle(bigPictureNotificationStyle)
                }
            }

        // content : quote title, icon from icon image field, large content : bg image if available
            Constants.NOTIFICATION_TYPE.TITLE_ICON_BG -> {
                // Unlike the other branches, this one replaces the greeting with a fixed English
                // title rather than a string resource.
                builder.setContentTitle("Quote for you")
                builder.setContentText(title)
                builder.setLargeIcon(getLargeIcon(quoteData.iconImage?.imgURL))

                var largeBG = getBitmap(quoteData.bgImage)
                var bigPictureNotificationStyle = NotificationCompat.BigPictureStyle()
                if (largeBG != null) {
                    // Here the expanded view keeps the quote icon as its large icon, whereas the
                    // other big-picture branches clear it with null.
                    bigPictureNotificationStyle.bigPicture(largeBG)
                        .bigLargeIcon(getLargeIcon(quoteData.iconImage?.imgURL))
                    builder.setStyle(bigPictureNotificationStyle)
                }
            }

        // main title : today's quote, content : quote text, icon from icon image field (else bg image), large content : bg image
            Constants.NOTIFICATION_TYPE.TEXT_ICON_BG -> {
                builder.setContentTitle(getString(R.string.notf_title_today_quote))
                builder.setContentText(quoteText)

                var largeBG = getBitmap(quoteData.bgImage)
                var iconBitmap = getBitmap(quoteData.iconImage?.imgURL)

                // The icon may be null. It is replaced by the background only when a background
                // exists, so with neither image the notification has no large icon.
                builder.setLargeIcon(iconBitmap)
                if (largeBG != null) {
                    if (iconBitmap == null) {
                        builder.setLargeIcon(largeBG)
                    }
                    var bigPictureNotificationStyle = NotificationCompat.BigPictureStyle()
                    bigPictureNotificationStyle.bigPicture(largeBG).bigLargeIcon(null)

                    builder.setStyle(bigPictureNotificationStyle)
                }
            }

        // content : quote text, large content : bg image if overlay image is available else quote title
            Constants.NOTIFICATION_TYPE.TEXT_OVERLAY -> {
                builder.setContentText(quoteText)

                // Only the overlay URL decides between the two styles. The picture that is shown
                // is still loaded from bgImage.
                var largeBG = getBitmap(quoteData.overlayViewData?.imgURL)
                builder.setLargeIcon(getDefaultIcon())
                if (largeBG == null) {
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(title))
                } else {
                    builder.setStyle(NotificationCompat.BigPictureStyle()
                        .bigPicture(getBitmap(quoteData.bgImage)).bigLargeIcon(null))
                }
            }

        // large content : icon drawn in bg image, bg image alone, or icon in theme color
            Constants.NOTIFICATION_TYPE.TITLE_TEXT_ICON_IN_BG -> {
                var largeIcon = getDefaultIcon()
                var largeMain = getBitmap(quoteData.bgImage)
                var iconInMain = getBitmap(quoteData.iconImage?.imgURL)
                builder.setLargeIcon(largeIcon)

                var largeBitmap: Bitmap? = null

                // place icon in color if available
                if (largeMain == null) {
                    if (iconInMain != null) {
                        largeBitmap = quoteData.themeColor?.let { getIconInColorBitmap(it, iconInMain) }
                    }
                } else { // background is available

                    if (null != iconInMain) {
                        largeBitmap = BitmapUtils.drawBitmapInBitmap(largeMain, iconInMain)
                    } else {
                        largeBitmap = largeMain
                    }

                }

                displayLargeBitmapTitleTextStyle(builder = builder,
                    quoteData = quoteData,
                    largeBitmap = largeBitmap)
            }

        // title : quote title if available, large content : icon in theme color
            Constants.NOTIFICATION_TYPE.TITLE_TEXT_ICON_IN_COLOR -> {
                // the selected icon will be displayed in color card
                var largeIcon = getDefaultIcon()
                var iconInMain = getBitmap(quoteData.iconImage?.imgURL)
                builder.setLargeIcon(largeIcon)
                // The large icon ends up cleared here, but displayLargeBitmapTitleTextStyle below
                // sets it again from the profile image or the coloured icon.
                builder.setLargeIcon(null)

                var largeBitmap: Bitmap? = null

                if (null != iconInMain) {
                    // A missing theme colour falls back to white, so an available icon always
                    // yields a coloured card in this branch.
                    largeBitmap = getIconInColorBitmap(quoteData.themeColor ?: Color.WHITE, iconInMain)
                }

                displayLargeBitmapTitleTextStyle(builder = builder,
                    quoteData = quoteData,
                    largeBitmap = largeBitmap)
            }

            Constants.NOTIFICATION_TYPE.TITLE_TEXT_OVERLAY_IN_BG -> {
                // The overlay image plays the icon role, and displayIconInBitmap tries to draw it
                // inside the background.
                displayIconInBitmap(builder, quoteData, quoteData?.overlayViewData?.imgURL)
            }

            Constants.NOTIFICATION_TYPE.TITLE_TEXT_ICON_BG -> {
                displayLargeBitmapTitleTextStyle(builder, quoteData, getBitmap(quoteData.bgImage))
            }

            Constants.NOTIFICATION_TYPE.TITLE_TEXT_ICON_IN_BG -> {
                displayIconInBitmap(builder, quoteData, quoteData?.iconImage?.imgURL)
            }

            Constants.NOTIFICATION_TYPE.TITLE_TEXT_OVERLAY_IN_COLOR -> {
                // the selected icon will be displayed in color card
                var largeIcon = getDefaultIcon()
                var iconInMain = getBitmap(quoteData?.overlayViewData?.imgURL)
                builder.setLargeIcon(largeIcon)
                builder.setLargeIcon(null)

                var largeBitmap: Bitmap? = null

                if (null != iconInMain) {
                    largeBitmap = getIconInColorBitmap(quoteData.themeColor ?: Color.WHITE, iconInMain)
                }

                displayLargeBitmapTitleTextStyle(builder = builder,
                    quoteData = quoteData,
                    largeBitmap = largeBitmap)

            }
        }

        // Tapping opens ActivityMain with the quote id. Auto-cancel, set earlier, removes the
        // notification on tap.
        builder.setContentIntent(pendingIntent)
        builder.setPriority(NotificationCompat.PRIORITY_MAX)

        // Vibration is triggered on every post, whatever the layout, before the notification is
        // shown.
        HardWareUtils.vibrate(applicationContext, 500)

        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(applicationContext)
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    /**
     * Draws the icon on a solid colour card whose width is the device's actual display width. Its
     * other size argument is fixed.
     */
    private fun getIconInColorBitmap(color: Int, bmpIcon: Bitmap): Bitmap? {
        return BitmapUtils.drawBitmapInColor(color,
            bmpIcon,
            DisplayConfig.getInstance(applicationContext).actualDisplayWidth,
            600)
    }

    /**
     * Chooses the expanded picture from a background and an icon URL. Both images give the icon
     * drawn into the background, a background alone is used as is, and an icon alone is drawn on
     * the theme colour when one exists.
     */
    private fun displayIconInBitmap(builder: NotificationCompat.Builder,
        quoteData: QuoteData,
        imgURL: String?) {

        // place icon in image if available
        var largeIcon = getDefaultIcon()
        var largeMain = getBitmap(quoteData.bgImage)
        var iconInMain = getBitmap(imgURL)
        builder.setLargeIcon(largeIcon)

        var largeBitmap: Bitmap? = null
        // both are available
        if (null != largeMain && null != iconInMain) {
            largeBitmap = BitmapUtils.drawBitmapInBitmap(largeMain, iconInMain)
        } else if (null == largeMain) {
            if (null != iconInMain) {
                largeBitmap = quoteData.themeColor?.let { getIconInColorBitmap(it, iconInMain) }
            }
        } else {
            largeBitmap = largeMain
        }

        displayLargeBitmapTitleTextStyle(
            builder,
            quoteData,
            largeBitmap)
    }

    /**
     * Shared finishing step for the picture layouts. It replaces the title only with a non-empty
     * quote title and otherwise keeps whatever title was already set.
     */
    private fun displayLargeBitmapTitleTextStyle(builder: NotificationCompat.Builder,
        quoteData: QuoteData,
        largeBitmap: Bitmap?) {
        if (quoteData.quoteTitleText.isNullOrEmpty().not()) {
            builder.setContentTitle(quoteData.quoteTitleText)
        }

        // An empty quote text falls back to the "today's quote" string, so the collapsed view
        // never shows an empty line.
        if (quoteData.quoteText.isNullOrEmpty()) {
            builder.setContentText(getString(R.string.notf_title_today_quote))
        } else {
            builder.setContentText(quoteData.quoteText)
        }

        val profileImage = getProfileImage()
        // The profile image is preferred as the large icon. The picture itself becomes the large
        // icon only when there is no profile image.
        builder.setLargeIcon(profileImage)
        if (largeBitmap != null) {
            if (profileImage == null) {
                builder.setLargeIcon(largeBitmap)
            }
            var bigPictureNotificationStyle = NotificationCompat.BigPictureStyle()
            // bigLargeIcon(null) hides the large icon while the notification is expanded, so it
            // does not sit beside the picture.
            bigPictureNotificationStyle.bigPicture(largeBitmap).bigLargeIcon(null)
            builder.setStyle(bigPictureNotificationStyle)
        }
    }

    /**
     * Picks the greeting by the local hour on a 24-hour clock. At 16:59 the hour is 16, which
     * gives the morning string; from 17:00 onwards the evening string is used.
     */
    private fun getQuoteTitle(): String {
        val cal: Calendar = Calendar.getInstance()
        val hour: Int = cal.get(Calendar.HOUR_OF_DAY)

        var strToUse = if (hour > 16) {
            getString(R.string.notf_title_evening)
        } else {
            getString(R.string.notf_title_morning)
        }

        // The chosen string is used as a format pattern with the stored profile name as its only
        // argument.
        return String.format(strToUse, SharedPrefStorage.getProfileName(applicationContext))
    }

    private fun getString(resID: Int): String {
        return applicationContext.getString(resID)
    }

    /**
     * Returns the stored profile image cropped to a round bitmap, or null when either the file or
     * the rounding gives nothing.
     */
    private fun getProfileImage(): Bitmap? {
        FileUtils.getProfileImage(applicationContext)?.run {
            BitmapUtils.getRoundBitmap(this)?.let {
                return it
            }
        }
        return null
    }

    /**
     * Fallback chain used across the layouts: round profile image first, otherwise the app's
     * notification icon decoded from resources.
     */
    private fun getDefaultIcon(): Bitmap? {
        val profileImage = getProfileImage()
        if (profileImage != null) {
            return profileImage
        }
        return BitmapFactory.decodeResource(applicationContext.resources, R.drawable.ic_notification_icon)
    }

    /**
     * Unlike getBitmap, this result falls back to the default icon when the URL cannot be loaded.
     */
    private fun getLargeIcon(url: String?): Bitmap? {
        var bitmap = getBitmap(url)
        if (bitmap == null) bitmap = getDefaultIcon()

        return bitmap
    }

    /**
     * Loads an image synchronously. It returns null for an empty path, or when the cached load
     * fails while there is no network. Otherwise it falls through to a blocking network load,
     * which also gives null when it fails.
     */
    private fun getBitmap(strURL: String?): Bitmap? {
        val imagePath = FileUtils.getFormattedImagePath(strURL)
        Logger.d(
            TAG,
            "Image load $imagePath")
        // Empty or null paths return before Picasso is called at all.
        if (imagePath.isNullOrEmpty()) return null

        // preload image
        if (imagePath.startsWith("http", true)) {
            // fetch() only starts an asynchronous download into the cache. The offline load below
            // may still miss if that download has not finished.
            Picasso.get().load(imagePath).fetch()
        }

        try {
            // Reads from cache only. Picasso's get() blocks and throws when called on the main
            // thread, so every caller of this method has to run on a background thread.
            val bitmap = Picasso.get().load(imagePath).networkPolicy(NetworkPolicy.OFFLINE).get()
            Logger.d(
                TAG,
                "Is Cached $bitmap")
            if (bitmap != null) {
                return bitmap
            }
        } catch (constEx: IOException) {
            Logger.e(TAG, constEx.message)

            // A cache miss with no connection stops here instead of waiting on a network load that
            // cannot succeed.
            if (NetworkUtils.isNetworkAvailable(applicationContext).not()) {
                return null
            }
        }
        // Reached after a cache miss while online, or when the cached load gave null. A failure
        // here also yields null.
        return try {
            Picasso.get().load(imagePath).get()
        } catch (e: IOException) {
            Logger.e(TAG, e.message)
            null
        }
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets the notification appear as a heads-up on API 26+, where the
            // channel's importance takes the place of the builder's priority.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, "Quotes", importance)
            channel.description = "Daily Quotes"
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
