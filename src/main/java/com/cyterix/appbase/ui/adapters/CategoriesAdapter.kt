/*
 * Shows a grid or list of tags, each row drawn with a font picked for the tag's language, the
 * tag's label, a background color converted from the tag's color string and an image looked up by
 * name. Tapping a row posts that tag's value to the shared MutableLiveData, so whoever observes it
 * learns which tag was chosen. The list can be swapped later through notifyDataSetChanged(list),
 * which rebinds every row.
 */
package com.cyterix.appbase.ui.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.data.TagData
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.views.FontsProvider
import com.cyterix.appbase.utils.AppImageUtils
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.baseui.customviews.FontFactory
import com.cyterix.baseui.customviews.MTextView

class CategoriesAdapter(
    val context: Context,
    private var arrTagsData: ArrayList<TagData>,
    private var liveDataSelectedTag: MutableLiveData<String>
) :
    RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {
    private var itemLayoutID = R.layout.item_view_category

    var selectedLanguage: String

    init {
        selectedLanguage = SharedPrefStorage.getQuotesLanguage(context)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutID, parent, false)

        return ViewHolder(view)
    }


    /**
     * Keeps a reference to the caller's list, not a copy, then calls the no-argument RecyclerView
     * notifyDataSetChanged so every visible row is bound again from the new data.
     */
    fun notifyDataSetChanged(arrTagsData: ArrayList<TagData>) {
        this.arrTagsData = arrTagsData
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return arrTagsData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = arrTagsData[position]
        // The font path comes from the IMPACT font name together with this row's language, so rows
        // in different languages can use different font files.
        holder.tvLabel.fontAssetPath = FontsProvider.getAssetFontPath(
            FontFactory.FONT_DETAILS.IMPACT.getFontName(),
            data.language
        )

        holder.tvLabel.text = data.tagLabel

        // White is passed as the second argument to StringsHelper.toColor alongside the tag's
        // color string.
        holder.viewContainer.setBackgroundColor(StringsHelper.toColor(data.color, Color.parseColor("#ffffff")))

        // The image is found from data.img using the label view's application context.
        holder.ivBG.setImageDrawable(AppImageUtils.getDrawableImage(holder.tvLabel.context.applicationContext, data.img))

        // The listener is set again on every bind, so a recycled holder always captures the data
        // of the row it now shows.
        holder.itemView.setOnClickListener {
            // postValue hands the value to the main thread; if several taps arrive before it runs,
            // observers see only the last tag.
            liveDataSelectedTag.postValue(data.tag)
        }

    }


    data class LanguageData(val displayValue: String, val language: String)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvLabel = itemView.findViewById<MTextView>(R.id.tvLabel)
        val viewContainer = itemView.findViewById<View>(R.id.viewContainer)
        val ivBG = itemView.findViewById<ImageView>(R.id.ivCategoryBG)

    }


}
