/*
 * Feeds RealTimeHelper quote nodes written to the realtime database and records every
 * QuoteLoadCompleteListener callback as one line in events. Each test can then assert which
 * callbacks came, in what order, and what texts, readiness and view count they carried. load()
 * builds a new helper per call and waits before returning. The cases cover text rows built from
 * uneven language maps, nested content passed on as JSON text, nodes that must fail, and an empty
 * node that must stay silent.
 */
package com.cyterix.appbase.repositories

import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.jobs.writeRealtimeDatabase
import com.cyterix.appbase.repositories.firebase.RealTimeHelper
import com.cyterix.appbase.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How RealTimeHelper turns a quote node into texts, and what its listener hears when it can't. */
@RunWith(RobolectricTestRunner::class)
class RealTimeHelperTest {

    private val events = ArrayList<String>()
    private var texts = ArrayList<QuoteTextDBObject>()
    /**
     * Stays null until onQuoteDataFetch runs, so a missing callback can be told apart from isReady
     * false.
     */
    private var ready: Boolean? = null
    /**
     * -1 means no viewCount has arrived yet.
     */
    private var views = -1

    /**
     * Each callback adds one line to events, so a test that expects only failures or only data
     * sees any other call as an extra entry.
     */
    private val listener = object : QuoteLoadCompleteListener {
        override fun onRetrieveQuoteIDs(quoteIDs: ArrayList<String>) { events.add("ids $quoteIDs") }
        override fun onQuoteDataFetch(quoteID: String, jsonContent: String, quoteTexts: ArrayList<QuoteTextDBObject>,
            color: String?, ownerID: String?, viewCount: Int, notificationType: String?, tags: String?, isReady: Boolean) {
            events.add("data $quoteID $jsonContent"); texts = quoteTexts; ready = isReady; views = viewCount
        }
        override fun onQuoteDataFetchFail(quoteID: String, errorMsg: String) { events.add("fail $quoteID") }
    }

    private fun load(id: String) {
        RealTimeHelper(RuntimeEnvironment.getApplication(), listener).getQuoteContent(id)
        // The assertions run after settle(3), which is what lets the read and its listener call
        // complete before the checks.
        settle(3)
    }

    @Test
    fun textRowsFollowTheLargestMapAndFillGaps() {
        // Worked case: title has only english, label has english and tamil, and font_resize has
        // only tamil. Two rows come out, so the row set follows label, the largest map. Gaps are
        // filled with defaults: the tamil row gets an empty title and author, and the english row
        // gets a font ratio of "1". views is the non-numeric "many", which arrives as 0.
        writeRealtimeDatabase("""{"quotes_content": {"q": {"json_content": "id_q_001", "views": "many",
            "title": {"english": "A"}, "label": {"english": "L", "tamil": "M"}, "font_resize": {"tamil": "0.8"}}}}""")
        load("q")
        assertEquals(listOf("data q id_q_001"), events)
        assertEquals(true, ready)
        assertEquals(0, views)
        val byLanguage = texts.associateBy { it.language }
        assertEquals(setOf("english", "tamil"), byLanguage.keys)
        assertEquals("A", byLanguage["english"]!!.titleText)
        assertEquals("1", byLanguage["english"]!!.fontResizeRatio)
        assertEquals("", byLanguage["tamil"]!!.titleText)
        assertEquals("M", byLanguage["tamil"]!!.contentText)
        assertEquals("", byLanguage["tamil"]!!.authorText)
        assertEquals("0.8", byLanguage["tamil"]!!.fontResizeRatio)
    }

    @Test
    fun nestedContentIsSentAsJsonText() {
        // An object under json_content is passed on as compact JSON text. is_ready given as the
        // string "false" arrives as false. With no title or label maps, no text rows are built.
        writeRealtimeDatabase("""{"quotes_content": {"q": {"json_content": {"bg_image": "res_x"}, "is_ready": "false"}}}""")
        load("q")
        assertEquals(listOf("data q {\"bg_image\":\"res_x\"}"), events)
        assertEquals(false, ready)
        assertTrue(texts.isEmpty())
    }

    @Test
    fun missingOrUnusableContentFails() {
        // Node a has no json_content at all. Node b has a plain string that, unlike "id_q_001" in
        // the first test, is refused. Each load must end in onQuoteDataFetchFail and nothing else.
        writeRealtimeDatabase("""{"quotes_content": {"a": {"title": {"english": "A"}}, "b": {"json_content": "plain"}}}""")
        load("a")
        load("b")
        assertEquals(listOf("fail a", "fail b"), events)
    }

    @Test
    fun emptyIdNodeReportsNothing() {
        // Only an empty quotes_content node is written, so there are no ids to read. The listener
        // must then hear nothing, not even onRetrieveQuoteIDs with an empty list.
        writeRealtimeDatabase("""{"quotes_content": {}}""")
        RealTimeHelper(RuntimeEnvironment.getApplication(), listener).getQuoteIDs()
        settle(3)
        assertTrue(events.isEmpty())
    }
}
