/*
 * Resolves an image path of the form res_<name> to the drawable found under that name, tinted with
 * a parsed color when one is given; any other path yields null.
 */
package com.cyterix.appbase.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import com.cyterix.common.utils.GraphicsUtils

object AppImageUtils {

    fun getDrawableImage(context: Context, imagePath: String?, imageOverlayColor: String? = null): Drawable? {
        // Only the res_ prefix is handled, and substring(4) drops it, so "res_icon" looks up
        // "icon".
        if (!imagePath.isNullOrEmpty() && imagePath.startsWith("res_")) {
            val resName = imagePath.substring(4)
            val drawableImage = GraphicsUtils.getDrawableIDFromName(context.applicationContext, resName)
            if(!imageOverlayColor.isNullOrEmpty() && drawableImage != null) {
                val themeColor = StringsHelper.toColor(imageOverlayColor, Color.WHITE)
                return GraphicsUtils.drawColor(context, drawableImage, themeColor )
            }
            return drawableImage
        }
        return null
    }
}
