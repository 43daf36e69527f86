package com.cyterix.appbase.jobs

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the device's wallpaper service, for tests only: Robolectric 4.18.1's own
 * ShadowWallpaperManager refers to an SDK 36 class and can't load on SDK 35. It keeps each bitmap
 * and flags that setBitmap is given; the one-argument setBitmap reaches it with both flags.
 */
@Implements(WallpaperManager::class)
class ShadowWallpaperService {
    val wallpapers = ArrayList<Pair<Bitmap, Int>>()

    @Implementation
    fun setBitmap(fullImage: Bitmap, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        wallpapers.add(fullImage to which)
        return wallpapers.size
    }
}
