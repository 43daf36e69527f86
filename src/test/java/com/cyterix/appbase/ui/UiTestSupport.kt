package com.cyterix.appbase.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.initHost
import com.cyterix.appbase.settle
import com.cyterix.appbase.ui.activities.ActivityMain
import com.cyterix.appbase.ui.adapters.QuotesAdapter
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

val app get() = RuntimeEnvironment.getApplication()

/** Material's Snackbar queue is process-wide; a previous test's unfinished Snackbar would hold it. */
fun freshSnackbarQueue() {
    // Sets the static manager field to null by reflection, so the next Snackbar starts on a new,
    // empty manager.
    Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
        .apply { isAccessible = true }.set(null, null)
}

/** Background work plus main-looper posts, delays and animations (virtual clock). */
fun idleUi() = repeat(3) {
    settle(10)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}

/** Starts the launcher with a chosen language (null: first run); introShown null keeps the stored flag. */
fun startMain(language: String? = "english", introShown: Boolean? = true, intent: Intent? = null): ActivityMain =
    mainController(language, introShown, intent).get()

fun mainController(language: String? = "english", introShown: Boolean? = true, intent: Intent? = null): ActivityController<ActivityMain> {
    // initHost runs before the preferences are written and before the activity is built.
    initHost(app)
    // A null language writes nothing, so whatever is stored stays.
    language?.let { SharedPrefStorage.setQuotesLanguage(app, it) }
    introShown?.let { SharedPrefStorage.setIsIntroShown(app, it) }
    // setup() runs create, start and resume; idleUi then lets the quote list load.
    return Robolectric.buildActivity(ActivityMain::class.java, intent).setup().also { idleUi() }
}

/** Quotes the main pager holds. */
fun ActivityMain.shownQuotes(): List<QuoteData> =
    (findViewById<RecyclerView>(R.id.recyclerContent).adapter as QuotesAdapter?)?.arrQuoteData ?: emptyList()

fun ActivityMain.shownIds(): List<String> = shownQuotes().map { it.q_id }

/**
 * Depth-first search for a TextView whose whole text equals the given one.
 */
fun hasText(view: View, text: String): Boolean = when {
    view is TextView && view.text.toString() == text -> true
    view is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
    else -> false
}

/** The realtime-db stand-in's tree (empty when nothing was written). */
fun realtimeDb(): JSONObject =
    File(app.filesDir, "realtime_database.json").let { if (it.exists()) JSONObject(it.readText()) else JSONObject() }
