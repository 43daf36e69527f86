/*
 * Shows menu entries as rows in a dialog and reports the tapped entry to a listener. The
 * CustomDialog is built on the first show() and reused afterwards; hideDialog() keeps it, while
 * dismissDialog() drops it so the next show() builds a new one from arrMenus.
 */
package com.cyterix.appbase.ui.views

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.cyterix.appbase.R
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.baseui.dialog.CustomDialog
import com.cyterix.baseui.dialog.CustomDialogViewListener

class DialogMenu(internal val context: Context, internal val arrMenus : ArrayList<MenuDialogData> , internal val menuListener : DialogMenuListener?, internal val layoutID : Int = R.layout.item_view_dialog_menu) {

    private var customDialog : CustomDialog? = null

    interface DialogMenuListener {
        fun onSelected(menuDialogData: MenuDialogData) : Boolean
    }

    data class MenuDialogData(val type: Int, val iconRes: Int, val label: String)

    fun show() {
        if (customDialog == null) {
            customDialog = CustomDialog(context, R.layout.dialog_more_options, object : CustomDialogViewListener {
                override fun onViewCreate(dialog: Dialog?) {

                    val layout: LinearLayout? = dialog?.findViewById<LinearLayout>(R.id.optionsContainer)

                    for (data in arrMenus) {
                        // The row is inflated with the container as parent but not attached, so it
                        // gets that parent's layout params before addView; with a null container
                        // the rows are never added.
                        val optionView: View = LayoutInflater.from(context).inflate(layoutID, layout, false)

                        layout?.addView(optionView)

                        val ivIcon : ImageView = optionView.findViewById(R.id.ivIcon)
                        val tvLabel : MTextView = optionView.findViewById(R.id.tvLabel)

                        // An iconRes of -1 means no icon, leaving whatever image the row layout
                        // has.
                        if (data.iconRes != -1) {
                            ivIcon.setImageResource(data.iconRes)
                        }
                        tvLabel.text = data.label
                        optionView.tag = data
                        optionView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // The row's tag carries its entry; only a listener result of true
                                // hides the dialog, while false or a null listener leaves it open.
                                val closeDialog = menuListener?.onSelected(view.tag as MenuDialogData)
                                if (closeDialog == true) {
                                    hideDialog()
                                }
                            }
                        })
                    }
                }
            })
        }
        customDialog!!.show()
    }

    fun hideDialog() {
        customDialog?.hide()
    }

    fun dismissDialog() {
        customDialog?.dismiss()
        customDialog = null
    }
}
