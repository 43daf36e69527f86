/*
 * Writes two quote ids to the realtime database, one new and q_001, whose content there differs
 * from what Room holds. It then runs QuotesRepository.fetchQuotes() and reads Room back through
 * the quotes and quote-text DAOs. The sync finishes after fetchQuotes() returns, so the test polls
 * for a text row before checking the new quote, its English text and q_001's stored content.
 */
package com.cyterix.appbase.repositories

import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.jobs.freshDatabase
import com.cyterix.appbase.jobs.io
import com.cyterix.appbase.jobs.waitFor
import com.cyterix.appbase.jobs.writeRealtimeDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** New quote ids in the realtime database are loaded with their texts into Room. */
@RunWith(RobolectricTestRunner::class)
class QuoteSyncTest {

    @Test
    fun fetchQuotesStoresNewQuotesAndLeavesStoredOnes() {
        val context = RuntimeEnvironment.getApplication()
        freshDatabase()
        // Here json_content is a nested object, while title and label are maps keyed by language,
        // with each language expected to become its own text row.
        writeRealtimeDatabase("""{"quote_ids": {"q_new": true, "q_001": true},
            "quotes_content": {
              "q_new": {"json_content": {"bg_image": "res_bg_sample"}, "tags": "life", "notf_type": "title_text",
                        "title": {"english": "New title", "tamil": "T"}, "label": {"english": "New text", "tamil": "U"}},
              "q_001": {"json_content": {"bg_image": "res_changed"}}}}""")

        QuotesRepository(context).fetchQuotes()

        val db = AppRoomDatabase.getDatabase(context)
        // waitFor polls because the rows are written after fetchQuotes() returns, and io runs each
        // DAO read off the main thread. The Tamil row of q_new is the signal, and the assertions
        // below expect the quote row and the English row to be present once it is.
        waitFor { io { db.quotesTextDAO().getQuotesText("q_new", "tamil") } != null }
        val quote = io { db.quotesDAO().getQuoteForId("q_new") }!!
        assertTrue(quote.jsonContent!!.contains("res_bg_sample"))
        assertEquals("title_text", quote.notificationType)
        assertEquals("life", quote.tags)
        val text = io { db.quotesTextDAO().getQuotesText("q_new", "english") }!!
        assertEquals("New title", text.titleText)
        assertEquals("New text", text.contentText)
        // q_001 is listed among the ids as well, but its changed bg_image must not reach Room, so
        // an id already stored keeps its content.
        assertFalse(io { db.quotesDAO().getQuoteContentForId("q_001") }!!.contains("res_changed"))
    }
}
