package com.cyterix.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat

object GraphicsUtils {

    /** The drawable resource called name, or null when there is none. */
    fun getDrawableIDFromName(context: Context, name: String): Drawable? {
        // getIdentifier returns 0 when this package has no drawable of that name.
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else ContextCompat.getDrawable(context, id)
    }

    /** Tints drawable with color (a mutated copy, so other users of the resource keep theirs). */
    fun drawColor(context: Context, drawable: Drawable, color: Int): Drawable? {
        // The tint goes on the drawable passed in, which is returned; mutate only keeps it from
        // spreading to other drawables from the same resource.
        return drawable.mutate().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
    }

    /** The view as drawn now, or null while it has no size. */
    fun getScreenshot(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Only the view's own drawing is captured, not what lies behind it.
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
