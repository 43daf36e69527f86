package com.cyterix.appbase.jobs

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException

/**
 * Stand-in for the device's wallpaper service, for tests only: Robolectric 4.18.1's own
 * ShadowWallpaperManager refers to an SDK 36 class and can't load on SDK 35. It keeps each bitmap
 * and flags that setBitmap is given; the one-argument setBitmap reaches it with both flags. A test
 * can set a failure for it to throw instead, as a device does when it can't write the wallpaper.
 */
@Implements(WallpaperManager::class)
class ShadowWallpaperService {
    val wallpapers = ArrayList<Pair<Bitmap, Int>>()
    var failure: IOException? = null

    @Implementation
    fun setBitmap(fullImage: Bitmap, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        // A set failure is thrown before the bitmap is kept, so a failed call leaves wallpapers
        // unchanged.
        failure?.let { throw it }
        wallpapers.add(fullImage to which)
        // Returning the count gives each successful call a distinct positive number.
        return wallpapers.size
    }
}
