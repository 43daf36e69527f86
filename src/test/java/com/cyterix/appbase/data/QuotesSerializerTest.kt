/*
 * Checks that QuotesSerializer, registered as Gson's adapter for QuoteData, adds the quote id, the
 * text row's fields and the parsed theme colour on top of the design JSON. It also checks what the
 * serializer leaves when both the text row and the colour are null. Each test builds a fresh Gson
 * through parse with the same id, q_9.
 */
package com.cyterix.appbase.data

import android.graphics.Color
import com.cyterix.appbase.data.serializer.QuotesSerializer
import com.cyterix.appbase.db.QuoteTextDBObject
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** QuotesSerializer puts the id, the language's text and the theme colour on the parsed design. */
@RunWith(RobolectricTestRunner::class)
class QuotesSerializerTest {

    /**
     * The design JSON carries only bg_image, so every other field the tests assert must come from
     * the serializer's constructor arguments.
     */
    private fun parse(text: QuoteTextDBObject?, color: String?) =
        GsonBuilder().registerTypeAdapter(QuoteData::class.java, QuotesSerializer("q_9", text, color))
            .create().fromJson("""{"bg_image": "res_bg_sample"}""", QuoteData::class.java)

    @Test
    fun textRowGivesTextsAndLanguage() {
        val data = parse(QuoteTextDBObject("q_9", "Title", "Text", "Author", "tamil", "0.9"), "#00ff00")
        assertEquals(listOf("q_9", "Title", "Text", "Author", "tamil"),
            listOf(data.q_id, data.quoteTitleText, data.quoteText, data.quoteAuthorText, data.language))
        // "#00ff00" has a full green channel and zero red and blue, which is Color.GREEN.
        assertEquals(Color.GREEN, data.themeColor)
        assertEquals("res_bg_sample", data.bgImage)
    }

    @Test
    fun withoutTextRowTextsAreEmptyAndLanguageIsEnglish() {
        val data = parse(null, null)
        assertEquals("q_9", data.q_id)
        assertNull(data.quoteText)
        assertNull(data.quoteTitleText)
        assertNull(data.themeColor)
        // With no text row, no language is given, yet the language falls back to "english".
        assertEquals("english", data.language)
    }
}
