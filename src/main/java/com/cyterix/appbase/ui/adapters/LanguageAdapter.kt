/*
 * Lists languages and marks the one that matches selectedLanguage, which starts from the stored
 * quotes language. Each row uses a font chosen for its own language. Tapping a row changes
 * selectedLanguage in memory only and, 350 ms later, rebinds all rows so the check mark and label
 * colors move to the tapped language. This class does not save the new choice; it stays in the
 * public selectedLanguage field.
 */
package com.cyterix.appbase.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.views.FontsProvider
import com.cyterix.baseui.customviews.FontFactory
import com.cyterix.baseui.customviews.MTextView

class LanguageAdapter(val context: Context, private var arrLanguageData: ArrayList<LanguageData>) :
    RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {
    private var itemLayoutID = R.layout.item_view_language

    /**
     * Compared to each row's language ignoring case, so "EN" and "en" count as the same choice.
     */
    var selectedLanguage: String

    init {
        selectedLanguage = SharedPrefStorage.getQuotesLanguage(context)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutID, parent, false)

        return ViewHolder(view)
    }


    /**
     * Replaces the list reference and rebinds every row.
     */
    fun notifyDataSetChanged(arrLanguageData: ArrayList<LanguageData>) {
        this.arrLanguageData = arrLanguageData
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return arrLanguageData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = arrLanguageData[position]
        holder.tvLanguage.fontAssetPath = FontsProvider.getAssetFontPath(
            FontFactory.FONT_DETAILS.IMPACT.getFontName(),
            data.language
        )
        holder.tvLanguage.text = data.displayValue

        // Every row starts with the unchecked color, and the color is always set, so a recycled
        // holder never keeps the checked color from an earlier row.
        var labelColor = context.resources.getColor(R.color.language_item_label_unchecked)
        // Both branches set the indicator image because a recycled holder would otherwise still
        // show the icon of the row it displayed before.
        if (selectedLanguage.equals(data.language, true)) {
            labelColor = context.resources.getColor(R.color.language_item_label_checked)
            holder.ivIndicator.setImageResource(R.drawable.ic_language_checked)
        } else {
            holder.ivIndicator.setImageResource(R.drawable.ic_language_unchecked)
        }

        holder.tvLanguage.setTextColor(labelColor)

        holder.itemView.setOnClickListener { view ->
            selectedLanguage = data.language
            // After a 350 ms delay, this calls RecyclerView's no-argument notifyDataSetChanged,
            // not the list overload, so every row is redrawn against the new selection. Quick
            // repeated taps queue one rebind each.
            view.postDelayed(object : Runnable {
                override fun run() {
                    notifyDataSetChanged()
                }
            }, 350)
        }

    }


    /**
     * displayValue is the text shown. language is matched against selectedLanguage and passed to
     * FontsProvider.
     */
    data class LanguageData(val displayValue: String, val language: String)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvLanguage = itemView.findViewById<MTextView>(R.id.tvLanguage)
        val ivIndicator = itemView.findViewById<ImageView>(R.id.ivIndicator)

    }


}
