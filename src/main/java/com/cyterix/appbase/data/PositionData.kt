/*
 * Turns a deserialized layout position's raw strings into typed values. formatVariables must run
 * before width, height, scaleX, scaleY or the four rules are read, because until then they hold
 * their defaults. It parses a "W*H" size and an "X*Y" scale. It then splits the comma-separated
 * rule names and end references in parallel, and getRuleData builds one PositionRule for each
 * side.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.utils.StringsHelper

class PositionData(
    @SerializedName("size")
    private var _size: String,

    @SerializedName("position_end_rule")
    private var _position_end_rule: String,

    @SerializedName("position_end")
    private var _position_end: String,

    @SerializedName("scale_xy")
    private var _scale_xy: String?,

    var width: Int = 0,
    var height: Int = 0,

    var scaleX: Float = 1f,
    var scaleY: Float = 1f,

    var ruleLeft: PositionRule? = null,
    var ruleTop: PositionRule? = null,
    var ruleRight: PositionRule? = null,
    var ruleBottom: PositionRule? = null
) : IQuoteBase {

    override fun formatVariables() {

        // For "100*50", "100" goes to width and "50" goes to height; any other number of parts
        // leaves both unchanged.
        val arrSizeValues = _size.split("*")
        if (arrSizeValues.size == 2) {
            width = StringsHelper.toInt(arrSizeValues[0])
            height = StringsHelper.toInt(arrSizeValues[1])
        }

        // Reset first so that a repeated call without scale_xy falls back to 1; a single value
        // such as "1.5" sets only scaleX.
        scaleX = 1f
        scaleY = 1f

        val arrScaleValues = _scale_xy?.split("*")
        if (!arrScaleValues.isNullOrEmpty()) {
            scaleX = StringsHelper.toFloat(arrScaleValues[0], 1f)
            if (arrScaleValues.size == 2) {
                scaleY = StringsHelper.toFloat(arrScaleValues[1], 1f)
            }
        }

        val arrPositionRules = _position_end_rule.split(",")

        //Since we need to set 4 rules
        if (arrPositionRules.size != 4) {
            return
        }

        val arrRuleEndIDs = _position_end.split(",")

        //Since we need to set 4 ruleEndID's
        if (arrRuleEndIDs.size != 4) {
            return
        }

        // Both lists are read in the order left, top, right, bottom; if either count check above
        // fails, all four rules keep their previous values.
        ruleLeft = getRuleData(ruleName = arrPositionRules[0], ruleEndID = arrRuleEndIDs[0])
        ruleTop = getRuleData(ruleName = arrPositionRules[1], ruleEndID = arrRuleEndIDs[1])
        ruleRight = getRuleData(ruleName = arrPositionRules[2], ruleEndID = arrRuleEndIDs[2])
        ruleBottom = getRuleData(ruleName = arrPositionRules[3], ruleEndID = arrRuleEndIDs[3])
    }


    /**
     * Returns null when the name is "-" or the part before "+" is "-"; for "header+8" the tag is
     * "header" and "8" becomes the margin, while any other number of "+" parts leaves the margin
     * at 0.
     */
    private fun getRuleData(ruleName: String, ruleEndID: String): PositionRule? {

        if (ruleName == "-") {
            return null
        }

        //Find out the references and make their object
        val valuesList = ruleEndID.split("+")
        val endViewTAGId: String

        if (valuesList.isNullOrEmpty()) {
            return null
        } else if (valuesList[0].trim() == "-") {
            return null
        }

        var margin = 0

        if (valuesList.size == 2) {
            margin = StringsHelper.toInt(valuesList[1])
        }

        endViewTAGId = valuesList[0].trim()

        return PositionRule(
            ruleName = ruleName.trim(),
            endViewTAG = endViewTAGId,
            margin = margin
        )
    }


}
