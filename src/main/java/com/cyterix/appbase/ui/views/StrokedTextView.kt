/*
 * Draws a text view with its own decoration: a filled background rectangle, an optional outer
 * border and, inside it, an optional inner border, then the text twice, first filled in the normal
 * color and then outlined in the stroke color. The public border and background fields and the
 * stroke setters only store values, and they show on the next draw.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import com.cyterix.baseui.customviews.MTextView

class StrokedTextView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyle: Int = 0): MTextView(context, attrs) {

    /**
     * A borderSize of 0 turns off both borders, because the inner border is drawn only inside that
     * check.
     */
    var borderColor: Int = 0
    var borderSize = 0f
    var borderInnerColor: Int = 0
    var borderInnerSize = 0f
    var borderInnerGap = 0f
    var bgColor: Int = 0
    private val paintCustom: Paint = Paint()
    private var _strokeColor: Int = 0
    private var _strokeWidth: Float = 0f


    init {
        // When attrs are given, the stroke color stays 0 until setStrokeColor is called.
        if(null == attrs) {
            // get the text color
            _strokeColor = currentTextColor
            // set the default stroke width
            _strokeWidth = 0f
        }

    }

    fun setStrokeColor(color: Int){
        _strokeColor=color
    }

    fun setStrokeWidth(width:Int){
        _strokeWidth= width.toFloat()
    }

    override  fun onDraw(canvas: Canvas) {
        paintCustom.color = bgColor
        paintCustom.style = Paint.Style.FILL
        // Stroke rectangles drawn on the view bounds straddle the edge, so only the inner half of
        // the outer border shows.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paintCustom)
        if (borderSize > 0) {
            paintCustom.color = borderColor
            paintCustom.style = Paint.Style.STROKE
            paintCustom.strokeWidth = borderSize
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paintCustom)

            if (borderInnerSize > 0) {
                paintCustom.color = borderInnerColor
                paintCustom.style = Paint.Style.STROKE
                paintCustom.strokeWidth = borderInnerSize
                // The inner border is inset by borderInnerGap on every side.
                canvas.drawRect(
                    borderInnerGap,
                    borderInnerGap,
                    width - borderInnerGap,
                    height - borderInnerGap,
                    paintCustom
                )
            }
        }
        paint.style =
            Paint.Style.FILL
        super.onDraw(canvas)
        // Kept so the text color can be restored after the stroke pass borrows setTextColor.
        val currentTextColor: Int = currentTextColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = _strokeWidth
        setTextColor(_strokeColor)
        // This second pass draws only the outline, with the shared paint set to STROKE at
        // _strokeWidth.
        super.onDraw(canvas)
        setTextColor(currentTextColor)
    }

    companion object {
        private const val DEFAULT_STROKE_WIDTH = 0
        /**
         * Rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5 + 0.5 = 6.
         */
        fun dpToPx(context: Context, dp: Float): Int {
            val density = context.resources.displayMetrics.density
            return (dp * density + 0.5f).toInt()
        }
    }
}
