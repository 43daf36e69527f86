/*
 * Copies the style values of a QuoteTextProperties onto a StrokedTextView, using a font looked up
 * for the given language. Every dimension goes through DisplayConfig.getDensityValue before it is
 * set. The properties are read only while decorate runs, so decorate has to run again after they
 * change.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue

import com.cyterix.appbase.data.QuoteTextProperties
import com.cyterix.appbase.utils.AppImageUtils
import com.cyterix.baseui.config.DisplayConfig

class TextDecorator(private val mTextView: StrokedTextView,
                    private val quoteTextProperties: QuoteTextProperties,
                    private val language: String) {
    private val displayConfig: DisplayConfig = DisplayConfig.getInstance(mTextView.context)

    /**
     * The suppression covers the deprecated setBackgroundDrawable call at the end of decorate.
     */
    @Suppress("DEPRECATION")
    fun decorate() {
        // A null bgColor sets the view to transparent instead of leaving its previous bgColor.
        quoteTextProperties.bgColor?.let {
            mTextView.bgColor = it
        } ?: kotlin.run {
            mTextView.bgColor = Color.TRANSPARENT
        }

        mTextView.setFontAssetPath(FontsProvider.getAssetFontPath(quoteTextProperties.fontName, language))
        // Size in density units, scaled by the resize ratio and set in pixels; for example a size of
        // 10 at a density factor of 2 with a ratio of 1.5 gives 30 px.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.getDensityValue(quoteTextProperties.textSize) * quoteTextProperties.fontResizeRatio)
        mTextView.setTextColor(quoteTextProperties.textColor)
        mTextView.setStrokeColor(quoteTextProperties.strokeColor)
        // Stroke width is truncated to whole pixels, so 2.7 becomes 2.
        mTextView.setStrokeWidth(displayConfig.getDensityValue(quoteTextProperties.strokeSize).toInt())
        mTextView.borderColor = quoteTextProperties.borderColor
        mTextView.borderSize = displayConfig.getDensityValue(quoteTextProperties.borderSize)

        mTextView.borderInnerColor = quoteTextProperties.borderInnerColor
        mTextView.borderInnerSize = displayConfig.getDensityValue(quoteTextProperties.borderInnerSize)
        mTextView.borderInnerGap = displayConfig.getDensityValue(quoteTextProperties.borderInnerGap)

        // Each padding side is converted and truncated on its own, so 4.5 px becomes 4.
        mTextView.setPadding(
            displayConfig.getDensityValue(quoteTextProperties.paddingLeft).toInt(),
            displayConfig.getDensityValue(quoteTextProperties.paddingTop).toInt(),
            displayConfig.getDensityValue(quoteTextProperties.paddingRight).toInt(),
            displayConfig.getDensityValue(quoteTextProperties.paddingBottom).toInt())

        mTextView.invalidate()

        mTextView.textAlignment = quoteTextProperties.textAlignment

        mTextView.setBackgroundDrawable(getBackgroundImage())
    }

    /**
     * The drawable is built through the application context from the image and its color overlay.
     * A null result clears the view's background.
     */
    private fun getBackgroundImage(): Drawable? {
        return AppImageUtils.getDrawableImage(mTextView.context.applicationContext,
            quoteTextProperties.backgroundImage,
            quoteTextProperties.backgroundImageColorOverlay)
    }
}
