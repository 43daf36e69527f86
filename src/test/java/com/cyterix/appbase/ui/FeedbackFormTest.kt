/*
 * Fills ActivityFeedbackForm's email and message fields, clicks submit and reads back the tree
 * that realtimeDb() parses from the saved file. Accepted feedback lands under feedback, then the
 * user id, as one entry with the trimmed message and the email, and the form finishes. Text under
 * the minimum length keeps the form open, shows the warning string and writes no feedback node.
 */
package com.cyterix.appbase.ui

import android.view.View
import android.widget.EditText
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.settle
import com.cyterix.appbase.ui.activities.ActivityFeedbackForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Feedback sent to the realtime database, too-short text refused. */
@RunWith(RobolectricTestRunner::class)
class FeedbackFormTest {

    @Before
    fun setUp() = freshSnackbarQueue()

    private fun submit(content: String): ActivityFeedbackForm {
        val form = Robolectric.buildActivity(ActivityFeedbackForm::class.java).setup().get()
        form.findViewById<EditText>(R.id.etEmail).setText("reader@example.com")
        form.findViewById<EditText>(R.id.etContent).setText(content)
        form.findViewById<View>(R.id.btnSubmit).performClick()
        settle() // no clock advance: the short Snackbar stays up
        return form
    }

    @Test
    fun submittedFeedbackIsStored() {
        // The leading and trailing spaces must be trimmed before storing. The 27 characters of the
        // trimmed text are long enough to pass.
        val form = submit("  Lovely quotes every morning  ")
        assertTrue(form.isFinishing)
        val byUser = realtimeDb().getJSONObject("feedback").getJSONObject(SharedPrefStorage.getUserID(app))
        // Exactly one entry under this user, whose generated key is not known in advance, so it is
        // read through keys().next().
        assertEquals(1, byUser.length())
        val entry = byUser.getJSONObject(byUser.keys().next())
        assertEquals("Lovely quotes every morning", entry.getString("message"))
        assertEquals("reader@example.com", entry.getString("email"))
    }

    @Test
    fun tooShortFeedbackIsRefused() {
        // Nine characters are refused. The minimum therefore lies above 9 and at most at the
        // length of the accepted text.
        val form = submit("too short")
        assertFalse(form.isFinishing)
        assertTrue(hasText(form.window.decorView, form.getString(R.string.feedback_min_char_warning)))
        assertFalse(realtimeDb().has("feedback"))
    }
}
