package com.cyterix.appbase.jobs

import android.app.Activity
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
import com.cyterix.appbase.ui.startMain
import com.cyterix.appbase.utils.ShareUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 13: sharing a quote starts a chooser for a JPEG the FileProvider serves; More → Download saves one. */
@RunWith(RobolectricTestRunner::class)
class ShareQuoteTest {

    @Test
    fun shareQuoteStartsAChooserWithTheImageUri() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val quoteView = View(activity).apply { layout(0, 0, 200, 300) }

        ShareUtils.shareQuote(quoteView, null, "Quote text")

        var started: Intent? = null
        waitFor { started = shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(Intent.ACTION_CHOOSER, started!!.action)
        val send = started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        assertEquals("Quote text", send.getStringExtra(Intent.EXTRA_TEXT))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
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
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.optionsContainer).getChildAt(0).performClick()

        waitFor { hasText(main.window.decorView, main.getString(R.string.more_downloading_complete)) }
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uri = main.contentResolver.query(images, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!
            .use { assertTrue(it.moveToFirst()); ContentUris.withAppendedId(images, it.getLong(0)) }
        val bytes = main.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), bytes.take(2))
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(quote.width to quote.height, image.width to image.height)
    }
}
