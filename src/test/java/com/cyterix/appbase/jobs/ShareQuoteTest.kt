package com.cyterix.appbase.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.cyterix.appbase.utils.ShareUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 13: sharing a quote starts a chooser for a JPEG the FileProvider serves. */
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
}
