/*
 * Opens ActivityLanguage with no extras, picks the second row of its list and confirms. It then
 * checks three effects: SharedPrefStorage holds "tamil", the activity finishes with RESULT_OK, and
 * a new QuotesProvider gives q_001 its Tamil text.
 */
package com.cyterix.appbase.ui

import com.cyterix.appbase.jobs.freshDatabase
import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.activities.ActivityLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Picking Tamil stores it and the quotes follow it. */
@RunWith(RobolectricTestRunner::class)
class LanguageScreenTest {

    @Before
    fun setUp() = freshDatabase()

    @Test
    fun tamilPickedIsStoredAndQuotesComeInTamil() {
        val screen = Robolectric.buildActivity(ActivityLanguage::class.java).setup().get()
        idleUi()
        // Launched with no extras, the screen is expected to hide its back button.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.btnBackLanguage).visibility)
        // Row 1 must be the one that maps to "tamil". The pick takes effect only when
        // btnLanguageSelect is clicked.
        screen.findViewById<RecyclerView>(R.id.recyclerLanguage).getChildAt(1).performClick()
        screen.findViewById<View>(R.id.btnLanguageSelect).performClick()

        assertEquals("tamil", SharedPrefStorage.getQuotesLanguage(app))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)

        val provider = QuotesProvider(app)
        // getQuotesList fills liveQuotesList asynchronously, hence idleUi before value is read.
        provider.getQuotesList()
        idleUi()
        val quote = provider.liveQuotesList.value!!.first { it.q_id == "q_001" }
        assertEquals("உன்னால் முடியும் என்று நம்பு; பாதி தூரம் கடந்துவிட்டாய்.", quote.quoteText)
    }
}
