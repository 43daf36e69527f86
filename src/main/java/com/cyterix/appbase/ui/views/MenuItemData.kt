package com.cyterix.appbase.ui.views

/**
 * One row of the profile menu: its type, icon, label, optional small label and arrow.
 */
data class MenuItemData(
    val type: Int,
    val resID: Int,
    val label: String,
    val labelSmall: String? = null,
    val showArrow: Boolean = false
)
