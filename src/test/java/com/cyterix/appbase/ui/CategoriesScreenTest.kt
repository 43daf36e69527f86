/*
 * Drives ActivityCategories through its search field and tag RecyclerView. The grid opens with the
 * four tags expected from the freshDatabase() data. A query with no match empties it, "lo" leaves
 * only Love, and tapping that row finishes the activity with RESULT_OK and the tag in the result
 * extras.
 */
package com.cyterix.appbase.ui

import com.cyterix.appbase.jobs.freshDatabase
import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.ui.activities.ActivityCategories
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tag grid, its search and the picked tag handed back. */
@RunWith(RobolectricTestRunner::class)
class CategoriesScreenTest {

    @Before
    fun setUp() = freshDatabase()

    @Test
    fun searchNarrowsTheTagGridAndPickingReturnsTheTag() {
        val categories = Robolectric.buildActivity(ActivityCategories::class.java).setup().get()
        idleUi()
        val grid = categories.findViewById<RecyclerView>(R.id.recyclerCategory)
        // Four is the number of tags the prepared database is expected to yield before any search.
        assertEquals(4, grid.adapter!!.itemCount)

        categories.findViewById<EditText>(R.id.etSearch).setText("zz")
        idleUi()
        assertEquals(0, grid.adapter!!.itemCount)

        // The typed "lo" matches only the tag shown as Love, so filtering runs on every text
        // change, and idleUi lets the adapter update before the count is read.
        categories.findViewById<EditText>(R.id.etSearch).setText("lo")
        idleUi()
        assertEquals(1, grid.adapter!!.itemCount)
        assertTrue(hasText(grid, "Love"))

        // After filtering, child 0 is the only row left.
        grid.getChildAt(0).performClick()
        idleUi()
        assertTrue(categories.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(categories).resultCode)
        // The row displays Love, but the result carries the lowercase key love, which is what a
        // caller filters on.
        assertEquals("love", shadowOf(categories).resultIntent.getStringExtra("result.selected.tag"))
    }
}
