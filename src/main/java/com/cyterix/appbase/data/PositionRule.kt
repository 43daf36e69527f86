/*
 * Holds one side's parsed rule name, target view tag and margin.
 */
package com.cyterix.appbase.data

data class PositionRule(
    val ruleName: String,
    val endViewTAG: String,
    val margin: Int
)
