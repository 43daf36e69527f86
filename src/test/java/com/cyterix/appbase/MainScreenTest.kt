/*
 * Starts the main activity under Robolectric on a fixed phone screen after setting up WorkManager
 * and Picasso and choosing English quotes. It then checks that the quote list has items and writes
 * the drawn screen to a PNG.
 */
package com.cyterix.appbase

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.activities.ActivityMain
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MainScreenTest {

    @Test
    fun mainScreenShowsQuotesFromTheSeedDatabase() {
        val context = RuntimeEnvironment.getApplication()
        initHost(context)
        // The language is stored before the activity is built so that its first load reads English
        // quotes.
        SharedPrefStorage.setQuotesLanguage(context, "english")
        val controller = Robolectric.buildActivity(ActivityMain::class.java).setup()
        // Background loading and posted layout have to finish before the adapter count is read.
        settle()
        val activity = controller.get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerContent)
        assertTrue((recycler.adapter?.itemCount ?: 0) > 0)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // mkdirs lets the PNG be written even when the target folder does not exist yet.
        File("target/main-screen.png").apply { parentFile?.mkdirs() }.outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
