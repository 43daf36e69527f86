/*
 * Covers three prompts. AppRater shows its rating dialog once enough increases are counted.
 * AppUpdateCheckModel reads remote_config.json in filesDir for its update check. AppAdsHelper
 * reads a per-version ads switch from that same file. Each test gets its own application, so
 * counts and files start empty.
 */
package com.cyterix.appbase.jobs

import android.app.Activity
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.AppRater
import com.cyterix.appbase.models.AppUpdateCheckModel
import com.cyterix.appbase.settle
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.baseui.dialog.CustomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Rating prompt, update offer and ads switch. */
@RunWith(RobolectricTestRunner::class)
class AppPromptsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Each call overwrites the whole file, so a test's JSON replaces any earlier config.
     */
    private fun remoteConfig(json: String) = File(context.filesDir, "remote_config.json").writeText(json)

    @Test
    fun ratingDialogShowsOnceTheCountPassesTheLimit() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Ten increases are not enough and no dialog appears, so the limit is first passed by the
        // eleventh increase below.
        repeat(10) { AppRater.increase(context) }
        AppRater.showRating(activity)
        assertNull(ShadowDialog.getLatestDialog())

        AppRater.increase(context)
        AppRater.showRating(activity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CustomDialog && dialog.isShowing)
    }

    @Test
    fun updateIsOfferedWhenRemoteConfigNamesANewerVersion() {
        remoteConfig("""{"latest_app_version": "100101200"}""")
        val model = AppUpdateCheckModel(context)
        model.checkForUpdate()
        // The check finishes off the main thread, and settle(2) gives it time to post its value
        // before the live data is read.
        settle(2)
        // The live data carries the remote latest_app_version parsed as a Long.
        assertEquals(100101200L, model.updateCheckLiveData.value)
        // The check must also store its refresh time, as milliseconds above the fixed constant.
        assertTrue(SharedPrefStorage.getAppVersionCheckLastRefreshTime(context) > 1614778023000L)
    }

    @Test
    fun adsFollowTheRemoteSwitchForThisVersion() {
        // ads_config is itself a JSON string mapping a version key to "false". The assertion holds
        // only if that key matches this build's version.
        remoteConfig("""{"ads_config": "{\"100101106\": \"false\"}"}""")
        assertFalse(AppAdsHelper.adsAllowed(context))
    }
}
