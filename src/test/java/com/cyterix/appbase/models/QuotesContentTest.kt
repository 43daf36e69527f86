/*
 * Checks how QuotesProvider.getJsonContentString resolves content references against the seeded
 * database. "id_<qid>" returns that quote's stored design, and a plain JSON string comes back
 * unchanged. An unknown id gives null, and "id_<qid>#|&<json>" merges the JSON into the stored
 * design. It also checks that TagsProvider uses English tag details when the chosen language has
 * none and leaves out unknown tags. openSeed reopens the seeded database before each test.
 */
package com.cyterix.appbase.models

import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.jobs.freshDatabase
import com.cyterix.appbase.jobs.io
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Stored content references (QuotesProvider.getJsonContentString) and TagsProvider's language fallback. */
@RunWith(RobolectricTestRunner::class)
class QuotesContentTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var db: AppRoomDatabase

    @Before
    fun openSeed() {
        freshDatabase()
        db = AppRoomDatabase.getDatabase(context)
    }

    private fun content(value: String?) = io { QuotesProvider.getJsonContentString(db.quotesDAO(), value) }

    @Test
    fun idReferenceGivesTheStoredDesign() {
        val stored = io { db.quotesDAO().getQuoteContentForId("q_001") }
        assertEquals(stored, content("id_q_001"))
        // This JSON has no spaces, so returning it unchanged compares equal as text.
        assertEquals("""{"bg_image":"x"}""", content("""{"bg_image":"x"}"""))
        assertNull(content("id_q_missing"))
    }

    @Test
    fun idReferenceWithOverwriteMergesIt() {
        // The merge is shallow for bg_image, which is replaced. bg_gradient merges one level
        // deeper: orientation is replaced while colors stays from q_002. content is left exactly
        // as stored.
        val merged = JSONObject(content("""id_q_002#|&{"bg_gradient": {"orientation": "br_tl"}, "bg_image": "res_x"}"""))
        val original = JSONObject(io { db.quotesDAO().getQuoteContentForId("q_002") }!!)
        assertEquals("br_tl", merged.getJSONObject("bg_gradient").getString("orientation"))
        assertEquals(original.getJSONObject("bg_gradient").getString("colors"), merged.getJSONObject("bg_gradient").getString("colors"))
        assertEquals("res_x", merged.getString("bg_image"))
        assertEquals(original.getJSONObject("content").toString(), merged.getJSONObject("content").toString())
    }

    @Test
    fun tagWithoutDetailsInTheLanguageFallsBackToEnglish() {
        SharedPrefStorage.setQuotesLanguage(context, "hindi")
        val tags = io { TagsProvider.getTagDetails(context, "love,unknown", db) }
        // "unknown" gives no entry at all, and "love" takes its label from the English details.
        assertEquals(listOf("Love"), tags.map { it.tagLabel })
    }
}
