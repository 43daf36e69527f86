/*
 * Drives ActivityProfile's reminder, menu and photo flows using Robolectric shadows for the system
 * parts. The time picker's listener is called directly, and the AlarmManager shadow is asked for a
 * scheduled alarm. Results of activities the profile starts are fed back with receiveResult. The
 * cropper runs as a real activity, fed a PNG written in the test. Every case starts from
 * freshDatabase() and a profile that has already idled once.
 */
package com.cyterix.appbase.ui

import com.cyterix.appbase.jobs.freshDatabase
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.activities.ActivityFeedbackForm
import com.cyterix.appbase.ui.activities.ActivityLanguage
import com.cyterix.appbase.ui.activities.ActivityProfile
import com.cyterix.appbase.utils.FileUtils
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The profile's daily reminder, its menu and its photo. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {

    @Before
    fun setUp() = freshDatabase()

    /**
     * idleUi after setup lets the profile's asynchronous loading finish before a test touches its
     * views.
     */
    private fun startProfile(): ActivityProfile =
        Robolectric.buildActivity(ActivityProfile::class.java).setup().get().also { idleUi() }

    @Test
    fun reminderTimeAndSwitchAreStored() {
        val profile = startProfile()
        profile.findViewById<View>(R.id.tvDailyQuotesTime).performClick()
        idleUi()
        // The click shows the TimePickerDialog fragment under the tag "Datepickerdialog". Calling
        // its onTimeSetListener directly picks 19:30 without touching the dialog's views.
        val picker = profile.supportFragmentManager.findFragmentByTag("Datepickerdialog") as TimePickerDialog
        picker.onTimeSetListener.onTimeSet(picker, 19, 30, 0)
        idleUi()

        // The time is stored as minutes since midnight: 19 * 60 + 30 = 1170. The label must
        // contain "7:30", so it shows the time in 12-hour form.
        assertEquals(19 * 60 + 30, SharedPrefStorage.getDailyReminderTime(app))
        assertTrue(profile.findViewById<TextView>(R.id.tvDailyQuotesTime).text.contains("7:30"))
        // Setting the time must also schedule an alarm with the system AlarmManager.
        assertNotNull(shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm)

        val switch = profile.findViewById<CheckBox>(R.id.btnReminder)
        // After a time is picked the reminder switch is expected to be on, and one click turns
        // notifications off in SharedPrefStorage.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(SharedPrefStorage.getIsNotificationEnabled(app))
    }

    @Test
    fun menuOpensLanguageAndFeedbackAndShowsTheNewLanguage() {
        val profile = startProfile()
        val menu = profile.findViewById<LinearLayout>(R.id.menuContainer)

        // Menu row 0 opens ActivityLanguage for a result. The language is set directly in
        // SharedPrefStorage and RESULT_OK comes back with no data, so the row's small label must
        // be refreshed from storage to show the Tamil name.
        menu.getChildAt(0).performClick()
        val request = shadowOf(profile).nextStartedActivityForResult
        assertEquals(ActivityLanguage::class.java.name, request.intent.component?.className)
        SharedPrefStorage.setQuotesLanguage(app, "tamil")
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("தமிழ்", menu.getChildAt(0).findViewById<TextView>(R.id.tvLabelSmall).text.toString())

        // Row 1 opens ActivityFeedbackForm with a plain start rather than for a result, so
        // nextStartedActivity is read here instead.
        menu.getChildAt(1).performClick()
        assertEquals(ActivityFeedbackForm::class.java.name,
            shadowOf(profile).nextStartedActivity.component?.className)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profilePhotoIsCroppedStoredAndSent() {
        val profile = startProfile()
        profile.findViewById<View>(R.id.ivChangeProfile).performClick()
        // Tapping the photo starts the cropper with CropImage's request code, and the profile's
        // result handling is keyed to that code.
        val cropRequest = shadowOf(profile).nextStartedActivityForResult
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, cropRequest.requestCode)

        // The cropper asks the picker for an image, crops its centre square and returns the file
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, cropRequest.intent).setup().get()
        val picked = File(app.cacheDir, "picked.png")
        // The image is 40 by 20, wider than it is tall, so a square crop must bring it to 20 by
        // 20.
        picked.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The activity the cropper itself started is the image picker; it is answered with the
        // file's Uri. The cropper's result code and intent are then passed back to the profile as
        // its result.
        shadowOf(cropper).receiveResult(shadowOf(cropper).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        shadowOf(profile).receiveResult(cropRequest.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        idleUi()

        val stored = BitmapFactory.decodeFile(FileUtils.getProfileImageFile(app).path)
        // 20 by 20 in the stored file shows that the full height became the side of the square.
        assertEquals(20, stored.width)
        assertEquals(20, stored.height)
        // The photo must also be written under users, the user id and photo in the realtime
        // database.
        assertTrue(realtimeDb().getJSONObject("users").getJSONObject(SharedPrefStorage.getUserID(app)).has("photo"))
    }
}
