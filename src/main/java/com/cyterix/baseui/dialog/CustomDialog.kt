/*
 * Shows a dialog without a title bar that fills the screen width and is as tall as its content.
 * Its content comes from one of two sources: the layout of a CustomDialogData style, with icon,
 * title, summary and one button per label bound into it, or a caller's layout that a
 * CustomDialogViewListener fills in. Both sources are handled in onCreate, after setContentView,
 * because the views exist only from then on.
 */
package com.cyterix.baseui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cyterix.appbase.R

/**
 * A dialog either built from CustomDialogData in one of the DIALOG_STYLE layouts, with its buttons
 * reported to a CustomDialogButtonListener, or showing a caller's layout that a
 * CustomDialogViewListener fills in.
 */
class CustomDialog private constructor(
    context: Context,
    private val layoutRes: Int,
    private val data: CustomDialogData?,
    private val buttonListener: CustomDialogButtonListener?,
    private val viewListener: CustomDialogViewListener?
) : Dialog(context) {

    enum class DIALOG_STYLE(val layoutRes: Int) {
        CARD_TYPE(R.layout.custom_dialog_card)
    }

    constructor(context: Context, data: CustomDialogData, listener: CustomDialogButtonListener?) :
            this(context, data.style.layoutRes, data, listener, null)

    constructor(context: Context, layoutRes: Int, listener: CustomDialogViewListener?) :
            this(context, layoutRes, null, null, listener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature has to be requested before setContentView; Android refuses window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutRes)
        // This runs after setContentView so the window spans the full width and wraps the height
        // of the inflated layout.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        data?.let { bindData(it) }
        viewListener?.onViewCreate(this)
    }

    private fun bindData(data: CustomDialogData) {
        // A style layout must contain every one of these ids, or the !! fails here.
        findViewById<ImageView>(R.id.customDialogIcon)!!.setImageResource(data.iconRes)
        findViewById<TextView>(R.id.customDialogTitle)!!.text = data.title
        findViewById<TextView>(R.id.customDialogSummary)!!.text = data.summary
        findViewById<ImageView>(R.id.customDialogClose)!!.setOnClickListener {
            // With no listener, or one that returns false, the dialog dismisses itself; only true
            // keeps it open.
            if (buttonListener?.onCloseClicked() != true) dismiss()
        }
        val buttons = findViewById<LinearLayout>(R.id.customDialogButtons)!!
        data.buttons.forEachIndexed { index, text ->
            val button = Button(context, null, android.R.attr.borderlessButtonStyle)
            button.text = text
            button.setOnClickListener {
                // Every button dismisses unless a listener returns false, so a dialog with no
                // listener closes on any button.
                if (buttonListener?.onButtonClick(text, index) != false) dismiss()
            }
            // Width 0 with weight 1 shares the row equally, so three buttons each get a third.
            buttons.addView(button, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
