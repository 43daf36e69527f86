package com.cyterix.baseui.config

import android.content.Context
import android.util.DisplayMetrics

/** Display size in pixels and density, read from the context's resources. */
class DisplayConfig private constructor(metrics: DisplayMetrics) {

    val actualDisplayWidth: Int = metrics.widthPixels
    val actualDisplayHeight: Int = metrics.heightPixels
    private val density: Float = metrics.density

    /** value in dp as pixels. */
    fun getDensityValue(value: Int): Float = value * density

    companion object {
        /**
         * Each call reads the metrics afresh; a kept instance keeps the size it was built with.
         */
        fun getInstance(context: Context): DisplayConfig = DisplayConfig(context.resources.displayMetrics)
    }
}
