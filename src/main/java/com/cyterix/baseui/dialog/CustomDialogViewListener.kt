package com.cyterix.baseui.dialog

import android.app.Dialog

/**
 * Used only with a caller's layout; the dialog passed is the dialog itself, so it is never null.
 */
interface CustomDialogViewListener {
    /** Called once, when the dialog's layout has been set, to fill in its views. */
    fun onViewCreate(dialog: Dialog?)
}
