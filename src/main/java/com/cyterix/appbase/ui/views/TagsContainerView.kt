/*
 * Shows a row of tappable tag labels inside a horizontal scroller and reports taps to a listener.
 * bindTags rebinds item views inflated by earlier calls in order, inflates and caches new ones
 * only when the list grows, and then hides the leftovers. Each label stores its TagData and its
 * selected flag as view tags. The click listener reads these when the tap happens, so a reused
 * view always acts on its latest binding.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.cyterix.appbase.R
import com.cyterix.appbase.data.TagData
import com.cyterix.baseui.customviews.FontFactory
import com.cyterix.baseui.customviews.MTextView

class TagsContainerView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private val TAG: String = TagsContainerView::class.java.simpleName

    var tagsContainerListener: TagsContainerListener? = null

    private val tagsContainer: LinearLayout
    /**
     * Cache of inflated item views in child order. Each view inflated below is added to the holder
     * and to this list in the same step, so the list index and the child index line up.
     */
    private val arrTagItemViews: ArrayList<View> = ArrayList()


    init {
        LayoutInflater.from(context).inflate(R.layout.tags_container, this, true)
        tagsContainer = findViewById(R.id.tagsContainerHolder)
    }


    fun bindTags(arrTagData: ArrayList<TagData>?, selectedTag: String) {
        // On null or empty input only the holder is made invisible, and the cached item views keep
        // their last state. The next non-empty bind makes the holder visible again.
        if (arrTagData == null || arrTagData.isEmpty()) {
            tagsContainer.visibility = View.INVISIBLE
        } else {
            tagsContainer.visibility = View.VISIBLE
            var bindIndex = 0
            for (tagData in arrTagData) {
                var itemView: View
                var isTagSelected: Boolean
                // Views are reused by position. With three cached views and two tags, views 0 and
                // 1 are rebound and view 2 is hidden below. With five tags, two more views are
                // inflated and cached.
                if (bindIndex < arrTagItemViews.size) {
                    itemView = arrTagItemViews[bindIndex]
                    itemView.visibility = View.VISIBLE
                } else {
                    itemView = LayoutInflater.from(context)
                        .inflate(R.layout.item_view_tag, tagsContainer, false)
                    tagsContainer.addView(itemView)
                    arrTagItemViews.add(itemView)
                }

                //Update font path, on reused views too, from this tag's language
                itemView.findViewById<MTextView>(R.id.tvLabel)
                    .setFontAssetPath(
                        FontsProvider.getAssetFontPath(
                            FontFactory.FONT_DETAILS.COMIC.fontName, tagData.language
                        )
                    )

                // Selection is an exact string match with selectedTag, so repeated tags would all
                // show as selected.
                isTagSelected = tagData.tag == selectedTag

                // Left null when the tag is not selected, so a reused view loses the stroke it got
                // from an earlier selected binding.
                var bgDrawable: Drawable? = null
                if (isTagSelected) {
                    bgDrawable = ContextCompat.getDrawable(context, R.drawable.tag_item_stroke)
                }

                val textColor =
                    if (isTagSelected) R.color.tags_label_selected else R.color.tags_label_normal
                val tvLabel = itemView.findViewById<TextView>(R.id.tvLabel)
                tvLabel.setTextColor(ContextCompat.getColor(context, textColor))
                tvLabel.background = bgDrawable

                //Store latest data items in tag
                tvLabel.text = tagData.tagLabel
                tvLabel.tag = tagData
                // The selected flag is stored with the label's id as key, apart from the plain tag
                // that holds TagData. The click listener reads both back.
                tvLabel.setTag(R.id.tvLabel, isTagSelected)


                bindIndex++

                //Animate view
                itemView.alpha = 0f
                itemView.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .start()

                // The listener is replaced on every bind. Tapping the selected tag calls
                // onTagRemoved, and tapping any other tag passes its TagData to onTagChanged.
                // Neither call happens while no listener is set.
                tvLabel.setOnClickListener { v ->
                    val isSelected = v.getTag(R.id.tvLabel) as Boolean
                    if (isSelected) {
                        tagsContainerListener?.onTagRemoved()
                    } else {
                        tagsContainerListener?.onTagChanged(v.tag as TagData)
                    }
                }
            }

            //Hide unused views
            val hideViews = ArrayList<View>()
            // Each child from bindIndex on is left over from a longer earlier list. With five
            // children and two tags, children 2 to 4 are hidden. When bindIndex equals childCount
            // the range is empty.
            for (i in bindIndex..(tagsContainer.childCount -1)) {
                val view = tagsContainer.getChildAt(i)
                hideViews.add(view)
                view.alpha = 0f
                view.setTag(R.id.tagsContainerHolder, false)
            }

            for (view in hideViews) {
                view.visibility = View.GONE
            }
            // Scrolls back to the first tag after each non-empty rebind.
            findViewById<HorizontalScrollView>(R.id.tagsScroll).smoothScrollTo(0, 0)
        }
    }


    interface TagsContainerListener {
        fun onTagChanged(tagData: TagData)
        fun onTagRemoved()
    }
}
