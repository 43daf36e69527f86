/*
 * Types a name into ActivityProfileName and submits it with the keyboard's Done action rather than
 * a button. It then checks that the screen finishes, that SharedPrefStorage holds the name, and
 * that the realtime database has it under users, the user id and name. A new ActivityProfile must
 * then show it in tvProfileName.
 */
package com.cyterix.appbase.ui

import com.cyterix.appbase.jobs.freshDatabase
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.activities.ActivityProfile
import com.cyterix.appbase.ui.activities.ActivityProfileName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The profile name saved locally and in the realtime database, then shown. */
@RunWith(RobolectricTestRunner::class)
class ProfileNameTest {

    @Before
    fun setUp() = freshDatabase()

    @Test
    fun doneSavesTheNameAndTheProfileShowsIt() {
        val screen = Robolectric.buildActivity(ActivityProfileName::class.java).setup().get()
        val field = screen.findViewById<EditText>(R.id.evProfileName)
        field.setText("Asha")
        // onEditorAction with IME_ACTION_DONE sends the action as the keyboard would, and it is
        // the only save path this test covers.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUi()

        assertTrue(screen.isFinishing)
        assertEquals("Asha", SharedPrefStorage.getProfileName(app))
        val userID = SharedPrefStorage.getUserID(app)
        // The user id comes from SharedPrefStorage, so the local and remote records are expected
        // to share that key.
        assertEquals("Asha", realtimeDb().getJSONObject("users").getJSONObject(userID).getString("name"))

        // The profile is built after the save, so it must read the stored name while it starts.
        val profile = Robolectric.buildActivity(ActivityProfile::class.java).setup().get()
        assertEquals("Asha", profile.findViewById<TextView>(R.id.tvProfileName).text.toString())
    }
}
