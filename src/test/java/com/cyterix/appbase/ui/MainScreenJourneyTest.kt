/*
 * Exercises ActivityMain through the UiTestSupport helpers. startMain and mainController set the
 * language and intro flag in SharedPrefStorage before building the activity, and shownIds and
 * shownQuotes read the pager adapter's list. The cases cover the intro page, tag chips in
 * tagsContainerHolder, results from the categories and language screens, a language changed while
 * the activity is stopped, and a notification intent naming a quote and a tag. Each case starts
 * from freshDatabase(), and the ids, tags and labels it expects are those that data holds.
 */
package com.cyterix.appbase.ui

import com.cyterix.appbase.jobs.freshDatabase
import com.cyterix.appbase.jobs.io
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.activities.ActivityMain
import com.cyterix.appbase.ui.activities.ActivityCategories
import com.cyterix.appbase.ui.activities.ActivityLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher's pager, intro, tag filters and first run. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJourneyTest {

    @Before
    fun setUp() = freshDatabase()

    @Test
    fun pagingPastTheIntroCountsThePageAndTheIntroIsShownOnce() {
        // With introShown false, intro_1 is the first page, ahead of the quotes.
        val main = startMain(introShown = false)
        assertEquals("intro_1", main.shownIds().first())

        // Scrolling to position 1 leaves the intro. q_001 must then be queued as viewed for a
        // later views update, the intro flag must be stored, and the intro page must be dropped
        // from the adapter.
        main.findViewById<RecyclerView>(R.id.recyclerContent).smoothScrollToPosition(1)
        idleUi()

        assertTrue(SharedPrefStorage.getViewsCountToUpdateIDs(app).contains("q_001"))
        assertTrue(SharedPrefStorage.getIsIntroShown(app))
        assertFalse(main.shownIds().contains("intro_1"))
        // introShown null keeps the flag stored by the first launch, so this second launch checks
        // that the intro is not shown again.
        val again = startMain(introShown = null)
        assertTrue(again.shownIds().isNotEmpty())
        assertFalse(again.shownIds().contains("intro_1"))
    }

    @Test
    fun tagChipShowsOnlyQuotesOfThatTag() {
        val main = startMain()
        assertEquals("q_001", main.shownIds().first())

        // Chip 0 is expected to be Motivation, and clicking it must narrow the pager to q_001 and
        // q_003.
        val chip = main.findViewById<LinearLayout>(R.id.tagsContainerHolder).getChildAt(0)
            .findViewById<TextView>(R.id.tvLabel)
        assertEquals("Motivation", chip.text.toString())
        chip.performClick()
        idleUi()

        assertEquals(setOf("q_001", "q_003"), main.shownIds().toSet())
    }

    @Test
    fun afterATagChipEachPageKeepsItsOwnQuotesDesign() {
        val main = startMain()
        // Chip 1 is Life. Each filtered page is scrolled into view in turn, and its icon and title
        // views must be visible exactly when that position's QuoteData has an iconImage or a
        // quoteTitle. A reused page must therefore not keep the previous quote's layout.
        chip(main, 1).apply { assertEquals("Life", text.toString()) }.performClick()
        idleUi()

        val recycler = main.findViewById<RecyclerView>(R.id.recyclerContent)
        val quotes = main.shownQuotes()
        for (position in quotes.indices) {
            recycler.smoothScrollToPosition(position)
            idleUi()
            val page = recycler.layoutManager!!.findViewByPosition(position)!!
            val data = quotes[position]
            // A missing part is expected to be INVISIBLE, not GONE.
            val visible = { has: Boolean -> if (has) View.VISIBLE else View.INVISIBLE }
            // q_id is passed as the assertion message, so a failure names the quote.
            assertEquals(data.q_id, visible(data.iconImage != null), page.findViewById<View>(R.id.ivQuoteIcon).visibility)
            assertEquals(data.q_id, visible(data.quoteTitle != null), page.findViewById<View>(R.id.tvQuoteTitle).visibility)
        }
    }

    @Test
    fun favouriteRightAfterTheIntroMarksTheQuoteOnScreen() {
        // Once the intro is left, q_001 heads the list. The favourite click must apply to q_001
        // and not to the removed intro page, so Room must then hold exactly q_001 as a favourite.
        val main = startMain(introShown = false)
        main.findViewById<RecyclerView>(R.id.recyclerContent).smoothScrollToPosition(1)
        idleUi()
        assertEquals("q_001", main.shownIds().first())

        main.findViewById<View>(R.id.btnFavNormal).performClick()
        idleUi()
        assertEquals(listOf("q_001"), io { AppRoomDatabase.getDatabase(app)!!.quotesDAO()!!.getFavourites() }.map { it.qid })
    }

    @Test
    fun languageChangedWhileAwayIsFollowedWhenTheMainScreenReturns() {
        // The controller is kept so the same activity can be paused, stopped, restarted and
        // resumed. The language changes in SharedPrefStorage while it is stopped, without going
        // through ActivityLanguage.
        val controller = mainController()
        controller.pause().stop()
        SharedPrefStorage.setQuotesLanguage(app, "tamil")
        controller.restart().resume()
        idleUi()

        val quotes = controller.get().shownQuotes()
        // After the restart, the first page must be q_002 in Tamil, and the first chip must carry
        // the Tamil label, so both the quotes and the tags are reloaded on return.
        assertEquals(listOf("q_002", "tamil"), listOf(quotes.first().q_id, quotes.first().language))
        assertEquals("அன்பு", chip(controller.get()).text.toString())
    }

    @Test
    fun notificationWithQuoteAndTagShowsThatQuoteThenTheTagsQuotes() = repeat(3) {
        val intent = Intent(app, ActivityMain::class.java)
            .putExtra(Constants.NOTIFICATION_EXTRA_Q_ID, "q_006").putExtra(Constants.NOTIFICATION_EXTRA_TAG_TO_OPEN, "love")
        val main = startMain(intent = intent)

        // The notification's quote q_006 comes first, followed by the love tag's quotes q_002 and
        // q_006, so q_006 appears twice.
        assertEquals(listOf("q_006", "q_002", "q_006"), main.shownIds())
        assertEquals("Love", chip(main).text.toString())
        // The tag stored under key R.id.tvLabel on the chip is expected to be true for the tag
        // opened by the notification.
        assertEquals(true, chip(main).getTag(R.id.tvLabel))
    }

    /**
     * Returns the label TextView of the chip at index in tagsContainerHolder, with the first chip
     * as the default.
     */
    private fun chip(main: ActivityMain, index: Int = 0) =
        main.findViewById<LinearLayout>(R.id.tagsContainerHolder).getChildAt(index).findViewById<TextView>(R.id.tvLabel)

    @Test
    fun categoriesResultShowsOnlyQuotesOfThePickedTag() {
        val main = startMain()
        main.findViewById<android.view.View>(R.id.btnCategories).performClick()
        // The button must start ActivityCategories for a result with request code 397.
        // receiveResult then plays back the picked tag as if that screen had returned it.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ActivityCategories::class.java.name, request.intent.component?.className)
        assertEquals(397, request.requestCode)

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra(ActivityCategories.KEY_RESULT_SELECTED_TAG, "love"))
        idleUi()

        assertEquals(setOf("q_002", "q_006"), main.shownIds().toSet())
    }

    @Test
    fun firstRunAsksForTheLanguageBeforeShowingQuotes() {
        // With language null the helper sets no language, so the activity must open
        // ActivityLanguage for a result and show no quote yet.
        val main = startMain(language = null)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ActivityLanguage::class.java.name, request.intent.component?.className)
        assertTrue(main.shownIds().isEmpty())

        // The language screen is built from the very intent main sent. Confirming without picking
        // a row must still mark a language as selected, and its result code and intent are then
        // handed back to main, which must go on to load quotes.
        val language = Robolectric.buildActivity(ActivityLanguage::class.java, request.intent).setup().get()
        language.findViewById<android.view.View>(R.id.btnLanguageSelect).performClick()
        assertTrue(SharedPrefStorage.isQuotesLanguageSelected(app))
        shadowOf(main).receiveResult(request.intent, shadowOf(language).resultCode, shadowOf(language).resultIntent)
        idleUi()

        assertTrue(main.shownIds().contains("q_001"))
    }
}
