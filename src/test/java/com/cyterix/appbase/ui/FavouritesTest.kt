/*
 * Follows one favourite across three screens that share state. Clicking btnFavNormal on the main
 * screen stores q_001, and ActivityProfile then loads it into its static quotesList and shows the
 * carousel. ActivityFavourites opens position 0 and shows the quote's text. Clicking the heart
 * there again empties that list, sets ActivityProfile.refreshAdapter, and leaves QuotesProvider
 * with no favourites.
 */
package com.cyterix.appbase.ui

import com.cyterix.appbase.jobs.freshDatabase
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cyterix.appbase.R
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.activities.ActivityFavourites
import com.cyterix.appbase.ui.activities.ActivityProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A favourite marked on the main screen, shown full screen from the profile's carousel, then dropped. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {

    @Before
    fun setUp() {
        freshDatabase()
        // quotesList is static and outlives any one activity, so it is cleared here; otherwise a
        // list left by an earlier test could be asserted on.
        ActivityProfile.quotesList = null
    }

    @Test
    fun favouriteMarkedOnMainIsListedShownAndCanBeDropped() {
        val main = startMain()
        assertEquals("q_001", main.shownIds().first())
        main.findViewById<View>(R.id.btnFavNormal).performClick()
        idleUi()

        val profile = Robolectric.buildActivity(ActivityProfile::class.java).setup().get()
        idleUi()
        assertEquals(listOf("q_001"), ActivityProfile.quotesList!!.map { it.q_id })
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.recyclerFavouritesCarousel).visibility)

        // Position 0 refers to the favourite the profile step just listed, which is why this
        // screen is built only after that step.
        val intent = Intent(app, ActivityFavourites::class.java).putExtra("position", 0)
        val favourites = Robolectric.buildActivity(ActivityFavourites::class.java, intent).setup().get()
        idleUi()
        assertEquals("Believe you can and you are halfway there.",
            favourites.findViewById<View>(R.id.quoteView).findViewById<TextView>(R.id.tvQuoteText).text.toString())

        favourites.findViewById<View>(R.id.btnFavNormal).performClick()
        idleUi()
        assertTrue(ActivityProfile.quotesList!!.isEmpty())
        assertTrue(ActivityProfile.refreshAdapter)
        // A new QuotesProvider reads favourites afresh, so an empty result shows the removal
        // reached the database and not only the static list.
        val provider = QuotesProvider(app)
        provider.getFavourites()
        idleUi()
        assertTrue(provider.liveQuotesListFavourites.value!!.isEmpty())
    }
}
