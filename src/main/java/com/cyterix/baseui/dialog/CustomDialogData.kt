package com.cyterix.baseui.dialog

/** Content of a styled dialog: icon resource, title, summary and the button labels in order. */
class CustomDialogData(
    val style: CustomDialog.DIALOG_STYLE,
    val iconRes: Int,
    val title: String?,
    val summary: String?,
    val buttons: Array<String>
)
