package com.cyterix.appbase.data

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.ui.Constants

/**
 * JSON: {"colors": "#ff512f,#dd2476", "orientation": "top_bottom"}. Colours that don't parse are
 * left out; an unknown orientation draws top to bottom.
 */
class GradientProperties(
    @SerializedName("colors")
    private var _colors: String? = null,
    @SerializedName("orientation")
    private var _orientation: String? = null,
    var arrColors: ArrayList<Int> = ArrayList(),
    var gradientOrientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TOP_BOTTOM
) : IQuoteBase {

    override fun formatVariables() {
        // Each comma-separated entry is trimmed and parsed on its own, so "#ff512f, bad" keeps one
        // colour. Null colours give an empty list.
        arrColors = ArrayList(_colors?.split(",")?.mapNotNull { runCatching { Color.parseColor(it.trim()) }.getOrNull() } ?: emptyList())
        // A null or unmapped orientation falls back to TOP_BOTTOM.
        gradientOrientation = Constants.GRADIENT.MAP_ORIENTATION[_orientation] ?: GradientDrawable.Orientation.TOP_BOTTOM
    }
}
