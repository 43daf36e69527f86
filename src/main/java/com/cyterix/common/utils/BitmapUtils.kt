package com.cyterix.common.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

object BitmapUtils {

    /**
     * Returns a copy of base with top drawn on it, shrunk to fit when larger than base. Centred, or
     * else placed at xPercent / yPercent of the free space (0 = left / top edge, 100 = right /
     * bottom edge). Null when base is null; base alone when top is null.
     */
    fun drawBitmapInBitmap(base: Bitmap?, top: Bitmap?, centered: Boolean = true, xPercent: Int = 50, yPercent: Int = 50): Bitmap? {
        // When top is null, base itself is returned, not a copy.
        if (base == null || top == null) return base
        // The copy is mutable ARGB_8888, so base itself is never drawn on.
        val result = base.copy(Bitmap.Config.ARGB_8888, true)
        drawFitted(Canvas(result), top, result.width, result.height,
            if (centered) 50 else xPercent, if (centered) 50 else yPercent)
        return result
    }

    /** A width x height card of color with icon centred on it (shrunk to fit when larger). */
    fun drawBitmapInColor(color: Int, icon: Bitmap, width: Int, height: Int): Bitmap? {
        // width and height must be above 0, or createBitmap throws.
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(color)
        drawFitted(canvas, icon, width, height, 50, 50)
        return result
    }

    /** The largest centred circle of bitmap, transparent outside it. */
    fun getRoundBitmap(bitmap: Bitmap): Bitmap? {
        val size = minOf(bitmap.width, bitmap.height)
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // The circle is drawn first; SRC_IN then keeps the image only where the circle is.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // The offsets centre the image, e.g. 300x200 gives size 200 and draws at (-50, 0).
        canvas.drawBitmap(bitmap, (size - bitmap.width) / 2f, (size - bitmap.height) / 2f, paint)
        return result
    }

    fun decodeImage(resolver: ContentResolver, uri: Uri, options: BitmapFactory.Options?): Bitmap? {
        return try {
            // Null when the resolver gives no stream or the data does not decode; only
            // FileNotFoundException is caught.
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: FileNotFoundException) {
            null
        }
    }

    fun writeBitmapToFile(bitmap: Bitmap, file: File, format: Bitmap.CompressFormat): Boolean {
        // PNG ignores the quality of 100. The stream is closed even when compress throws.
        return FileOutputStream(file).use { bitmap.compress(format, 100, it) }
    }

    /** The image in file scaled to width x height (0 / 0: its own size); null when there is no file. */
    fun getResizedBitmap(context: Context, file: File, width: Int, height: Int, options: BitmapFactory.Options?): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, options) ?: return null
        // Both sides are set exactly, so the aspect ratio is not kept. Null is also returned when
        // the file does not decode.
        if (width <= 0 || height <= 0) return bitmap
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    private fun drawFitted(canvas: Canvas, bitmap: Bitmap, width: Int, height: Int, xPercent: Int, yPercent: Int) {
        // Never enlarges. E.g. a 400x200 bitmap in a 200x200 area scales by 0.5 to 200x100, with
        // its top at 50 when centred.
        val scale = minOf(1f, width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val w = bitmap.width * scale
        val h = bitmap.height * scale
        // The percentages place the image within the free space: xPercent 0 puts the left edge at
        // 0, and 100 puts the right edge at width.
        val left = (width - w) * xPercent / 100f
        val top = (height - h) * yPercent / 100f
        canvas.drawBitmap(bitmap, null, RectF(left, top, left + w, top + h), Paint(Paint.FILTER_BITMAP_FLAG))
    }
}
