package com.cyterix.appbase.jobs

import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.settle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Room refuses the main (test) thread, so database reads and writes go through here. */
fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

/** Each test has its own application and files; the process-wide Room instance is reopened on it. */
fun freshDatabase() {
    // INSTANCE is private, so only reflection reaches it.
    val field = AppRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppRoomDatabase?)?.close()
    // Closing and then clearing it makes the next getDatabase call open a database on the current
    // test's application.
    field.set(null, null)
}

/** Lets the main looper and background work run until the condition holds (fails after ~20 s). */
fun waitFor(condition: () -> Boolean) {
    // The condition is checked before each settle, so one that already holds returns at once. The
    // final assert reports a timeout.
    repeat(400) { if (condition()) return; settle(1) }
    assertTrue("condition not reached", condition())
}

/** Writes the realtime database stand-in's tree (<filesDir>/realtime_database.json). */
fun writeRealtimeDatabase(json: String) =
    File(RuntimeEnvironment.getApplication().filesDir, "realtime_database.json").writeText(json)
