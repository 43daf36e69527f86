package com.cyterix.appbase

import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets background coroutines run and the main looper's clock move on (posts, animations). */
fun settle(rounds: Int = 20) {
    repeat(rounds) {
        // The real sleep lets background threads finish; idleFor then runs the main-thread posts
        // they made. 20 rounds take about 1 s of real time and 2 s of looper time.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

/**
 * Library manifests are not merged here and Robolectric creates providers only when asked, so
 * WorkManager and Picasso are set up as their providers do when the app starts on a device.
 */
fun initHost(context: Context) {
    try {
        // getInstance throws IllegalStateException when WorkManager is not initialised, and
        // initialising twice also throws, hence the check first.
        WorkManager.getInstance(context)
    } catch (e: IllegalStateException) {
        WorkManager.initialize(context, Configuration.Builder().build())
    }
    // Acquiring the client is what makes Robolectric create the provider; the client itself is not
    // needed.
    context.contentResolver.acquireContentProviderClient("com.cyterix.quotes.com.squareup.picasso")?.close()
}
