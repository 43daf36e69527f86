package com.cyterix.baseui.dialog

/**
 * The return values are opposite: true closes after a button, but keeps the dialog after close.
 */
interface CustomDialogButtonListener {
    /** index is the button's position in CustomDialogData.buttons; true closes the dialog. */
    fun onButtonClick(buttonText: String, index: Int): Boolean

    /** true when the listener has handled the close; false lets the dialog close itself. */
    fun onCloseClicked(): Boolean
}
