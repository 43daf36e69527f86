/*
 * Drives sharing and the More menu on the main screen. ShareUtils.shareQuote starts a chooser that
 * wraps ACTION_SEND with a JPEG served by the app's FileProvider. More → Download writes a JPEG of
 * the first quote view into MediaStore Downloads. More → Set as wallpaper, with
 * ShadowWallpaperService installed, sets that quote's bitmap for each of the three choices.
 * tapMenuRow always taps the latest dialog, so taps must follow the order in which the dialogs
 * open.
 */
package com.cyterix.appbase.jobs

import android.app.Activity
import android.app.WallpaperManager
import android.content.ContentUris
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.freshSnackbarQueue
import com.cyterix.appbase.ui.hasText
import com.cyterix.appbase.ui.idleUi
import com.cyterix.appbase.ui.startMain
import com.cyterix.common.utils.GraphicsUtils
import com.cyterix.appbase.utils.ShareUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.IOException

/**
 * Sharing a quote starts a chooser for a JPEG the FileProvider serves; More → Download saves
 * one; More → Set as wallpaper sets the quote on the chosen screens.
 */
@RunWith(RobolectricTestRunner::class)
class ShareQuoteTest {

    @Test
    fun shareQuoteStartsAChooserWithTheImageUri() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The view is laid out at 200×300 so that it has a size to render.
        val quoteView = View(activity).apply { layout(0, 0, 200, 300) }

        ShareUtils.shareQuote(quoteView, null, "Quote text")

        var started: Intent? = null
        // The chooser starts after background work, so the intent is captured inside the polled
        // condition.
        waitFor { started = shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(Intent.ACTION_CHOOSER, started!!.action)
        val send = started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        assertEquals("Quote text", send.getStringExtra(Intent.EXTRA_TEXT))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        // The authority must match the app's FileProvider for openInputStream below to read the
        // bytes.
        assertEquals("com.cyterix.quotes.share.image", uri.authority)
        assertTrue(activity.contentResolver.openInputStream(uri)!!.use { it.readBytes().isNotEmpty() })
    }

    @Test
    fun downloadFromTheMoreMenuSavesAJpegOfTheQuote() {
        freshDatabase()
        freshSnackbarQueue()
        val main = startMain() // the tools have shown themselves by now
        val quote = main.findViewById<RecyclerView>(R.id.recyclerContent).getChildAt(0).findViewById<View>(R.id.quoteView)
        main.findViewById<View>(R.id.btnMore).performClick()
        // Row 0 of the More dialog is Download.
        tapMenuRow(0)

        waitFor { hasText(main.window.decorView, main.getString(R.string.more_downloading_complete)) }
        val downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        // The first row of Downloads is taken as the saved file.
        val uri = main.contentResolver.query(downloads, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!
            .use { assertTrue(it.moveToFirst()); ContentUris.withAppendedId(downloads, it.getLong(0)) }
        // Robolectric's MediaStore keeps every collection in one table, so the saved path tells which one took it.
        assertTrue(ShadowLog.getLogsForTag("QuoteToolsView").any { it.msg == "saved path : $uri" })
        val bytes = main.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // FF D8 is the JPEG start-of-image marker.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), bytes.take(2))
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The saved image keeps the quote view's pixel size.
        assertEquals(quote.width to quote.height, image.width to image.height)
    }

    @Test
    @Config(shadows = [ShadowWallpaperService::class])
    fun setAsWallpaperFromTheMoreMenuSetsTheQuoteOnTheChosenScreens() {
        freshDatabase()
        freshSnackbarQueue()
        val main = startMain()
        val quote = main.findViewById<RecyclerView>(R.id.recyclerContent).getChildAt(0).findViewById<View>(R.id.quoteView)
        // The shadow collects every bitmap and flag passed to setBitmap, in call order.
        val wallpapers = Shadow.extract<ShadowWallpaperService>(WallpaperManager.getInstance(main.applicationContext)).wallpapers
        val done = main.getString(R.string.wallpaper_set_complete)
        // Wallpaper choices 0, 1 and 2 must give FLAG_SYSTEM, FLAG_LOCK and both flags together,
        // as the assertion below expects.
        for (choice in 0..2) {
            main.findViewById<View>(R.id.btnMore).performClick()
            tapMenuRow(1)
            tapMenuRow(choice)
            waitFor { hasText(main.window.decorView, done) }
            // Waiting for the message to disappear keeps the next round from matching the previous
            // round's message.
            waitFor { !hasText(main.window.decorView, done) }
        }
        val both = WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
        assertEquals(listOf(WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK, both), wallpapers.map { it.second })
        val shown = GraphicsUtils.getScreenshot(quote)!!
        // Every stored bitmap must equal a fresh screenshot of the quote view, compared pixel by
        // pixel with sameAs.
        assertTrue(wallpapers.all { it.first.sameAs(shown) })
    }

    @Test
    @Config(shadows = [ShadowWallpaperService::class])
    fun wallpaperThatCannotBeSetClearsThePreparingMessage() {
        freshDatabase()
        freshSnackbarQueue()
        val main = startMain()
        // From here on, every setBitmap call throws this IOException.
        Shadow.extract<ShadowWallpaperService>(WallpaperManager.getInstance(main.applicationContext)).failure = IOException("disk full")
        main.findViewById<View>(R.id.btnMore).performClick()
        tapMenuRow(1)
        tapMenuRow(0)
        idleUi() // "Preparing" shows first
        // After the failure, progressLayout must be hidden again and no success message may
        // appear.
        waitFor { main.findViewById<View>(R.id.progressLayout).visibility == View.GONE }
        assertFalse(hasText(main.window.decorView, main.getString(R.string.wallpaper_set_complete)))
    }

    /** Taps a row of the menu dialog shown last (More, or the wallpaper choices). */
    private fun tapMenuRow(row: Int) =
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.optionsContainer).getChildAt(row).performClick()
}
