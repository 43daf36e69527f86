/*
 * Positions one child of a ConstraintLayout from a PositionData. The view is sized as a percentage
 * of the display, and each side that has a rule is connected to a referenced sibling with a margin
 * that is a percentage of the target size. Scale is applied last. apply works on a clone of the
 * parent's current constraints, so other children keep theirs, and it drops every earlier
 * constraint of this view first. The view needs an id, since all constraints are keyed by view.id.
 */
package com.cyterix.appbase.ui.views

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.PositionRule
import com.cyterix.appbase.ui.Constants
import com.cyterix.baseui.config.DisplayConfig

class ViewAligner (private val view: View,
                   private val positionData: PositionData,
                   private val parentLayout: ConstraintLayout,
                   private val targetWidth: Int,
                   private val targetHeight: Int) {

    private val constraintSet = ConstraintSet()
    private val displayConfig = DisplayConfig.getInstance(view.context)

    fun apply() {
        constraintSet.clone(parentLayout)
        constraintSet.clear(view.id)

        //Align width/height
        val width = getActualViewSize(positionData.width, displayConfig.actualDisplayWidth)
        val height = getActualViewSize(positionData.height, displayConfig.actualDisplayHeight)

        constraintSet.constrainWidth(view.id, width)
        constraintSet.constrainHeight(view.id, height)

        //Align position
        setViewRule(positionData.ruleLeft, ConstraintSet.LEFT, true)
        setViewRule(positionData.ruleTop, ConstraintSet.TOP, false)
        setViewRule(positionData.ruleRight, ConstraintSet.RIGHT, true)
        setViewRule(positionData.ruleBottom, ConstraintSet.BOTTOM, false)

        // The constraints take effect only here. Scale is set afterwards and does not change the
        // laid-out size.
        constraintSet.applyTo(parentLayout)

        //Scaling
        view.scaleX = positionData.scaleX
        view.scaleY = positionData.scaleY
    }

    private fun setViewRule(ruleData: PositionRule?,ruleStart: Int, isWidth: Boolean) {
        ruleData?.let {
            // A rule is skipped when its name or reference tag is missing from the maps, or when
            // the referenced view is not found in the parent.
            val ruleEnd: Int? = Constants.POSITION.MAP_RULES[it.ruleName]
            var endView: View? = null

            val referenceID:Int? = Constants.POSITION.MAP_REFERENCE_IDS[it.endViewTAG]
            if(referenceID != null){
                endView = parentLayout.findViewById(referenceID)
            }

            if(endView != null && ruleEnd != null) {
                this.constraintSet.connect(this.view.id, ruleStart, endView.id, ruleEnd, getAbsoluteValue(it.margin, isWidth))
            }
        }
    }

    private fun getAbsoluteValue(percent: Int, isWidth: Boolean): Int {
        val finalViewTargetSize = if (isWidth) this.targetWidth else this.targetHeight
        // Float division keeps small percentages: 10 with a width of 1080 gives 108 px, where
        // integer math would give 0.
        return (percent / 100f * finalViewTargetSize).toInt()
    }

    private fun getActualViewSize(viewSize: Int, finalViewTargetSize: Int): Int{
        return when(viewSize) {
            //-1 means wrap content
            Constants.POSITION.WRAP_CONTENT -> ConstraintLayout.LayoutParams.WRAP_CONTENT
            // 0 is MATCH_CONSTRAINT in ConstraintSet, so the view stretches between its connected
            // sides.
            Constants.POSITION.MATCH_PARENT -> {
                0
            }
            else -> {
                // Any other value is a percentage of the display size, so 50 with a width of 1080
                // gives 540.
                val percent = viewSize / 100f
                (percent * finalViewTargetSize).toInt()
            }
        }
    }
}
