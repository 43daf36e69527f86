/*
 * Builds QuoteData through Gson with QuotesSerializer and renders it in QuoteView inside a plain
 * Activity prepared by initHost. The image cases write a new PNG file on every call, so no test
 * loads a file an earlier one could have cached. They then poll or settle while the image decodes.
 * The last case drives AnimationHandler directly and checks that animating under a new id ends the
 * previous animation.
 */
package com.cyterix.appbase.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyterix.appbase.R
import com.cyterix.appbase.data.AnimationData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.serializer.QuotesSerializer
import com.cyterix.appbase.initHost
import com.cyterix.appbase.jobs.waitFor
import com.cyterix.appbase.settle
import com.cyterix.appbase.ui.views.AnimationHandler
import com.cyterix.appbase.ui.views.QuoteView
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.UUID

/** What the pager's and the favourites' QuoteViews rest on: text sizes, images and animations. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuoteViewTest {

    /**
     * This field initialiser runs for each test, because JUnit creates a new instance per test
     * method, so every test gets its own host activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().also { initHost(it) }

    private fun quote(json: String): QuoteData =
        GsonBuilder().registerTypeAdapter(QuoteData::class.java, QuotesSerializer("q", null, "#102030"))
            .create().fromJson(json, QuoteData::class.java)

    /** A quote whose background is a new 40x20 PNG file, which Picasso loads in the background. */
    private fun quoteWithImageFile(): QuoteData {
        val file = File(app.cacheDir, "${UUID.randomUUID()}.png")
        file.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return quote("""{"bg_image": "${Uri.fromFile(file)}"}""")
    }

    /**
     * The height is fixed at 300, and transformImageToWidth true asks for the background scaled to
     * the given width.
     */
    private fun show(data: QuoteData, width: Int) =
        QuoteView(activity, null).apply { displayQuote(data, width, 300, transformImageToWidth = true) }

    private fun QuoteView.background() = findViewById<ImageView>(R.id.ivBG).drawable

    @Test
    @Config(qualifiers = "xhdpi")
    fun textSizeIsInDensityUnits() {
        // The text spec "#ffffff,10,comic" holds size 10. On xhdpi, with density 2, 10 dp becomes
        // 20 px, which is what textSize returns.
        val view = show(quote("""{"content": {"text_properties": {"text": "#ffffff,10,comic"},
            "position": {"size": "90*-1", "position_end_rule": "-", "position_end": "-"}}}"""), 200)
        assertEquals(20f, view.findViewById<TextView>(R.id.tvQuoteText).textSize)
    }

    @Test
    fun imageScaledToTheWidthIsKeptApartForEachWidth() {
        val data = quoteWithImageFile()
        // The same data is shown at 100 and 60 px wide. Each view must get a bitmap of its own
        // width, so a copy scaled for one width must not be reused for the other.
        val views = listOf(show(data, 100), show(data, 60))
        waitFor { views.all { it.background() is BitmapDrawable } }
        assertEquals(listOf(100, 60), views.map { (it.background() as BitmapDrawable).bitmap.width })
    }

    @Test
    fun imageStillLoadingDoesNotLandOnTheNextQuote() {
        val view = show(quoteWithImageFile(), 100)
        // The second displayQuote comes before the first file has decoded. The drawable captured
        // right after it must still be in place once settle has run, so the late result of the
        // earlier load must not replace it.
        view.displayQuote(quote("""{"bg_image": "res_bg_sample"}"""), 100, 300, transformImageToWidth = false)
        val shown = view.background()
        settle()
        assertSame(shown, view.background())
    }

    @Test
    fun animatingAnotherIdEndsTheAnimationsOfTheLastOne() {
        // The fade lasts 5000 ms and no clock advances here, so it is still running when the
        // second handler starts. Alpha 0 shows the first fade at its start, and alpha 1 shows it
        // was ended at its final value once another id animated.
        val fade = AnimationData("fade", animationProperties = hashMapOf("fade_duration" to "5000"))
        val first = View(activity)
        // Each handler gets a random UUID as its id, so the second one always counts as a
        // different id.
        AnimationHandler(first, fade, UUID.randomUUID().toString(), 100, 100).animate()
        assertEquals(0f, first.alpha)
        AnimationHandler(View(activity), fade, UUID.randomUUID().toString(), 100, 100).animate()
        assertEquals(1f, first.alpha)
    }
}
