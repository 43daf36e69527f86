/*
 * Pages quote views from a list. When isInfinite is set, the list appears endless: the item count
 * is Integer.MAX_VALUE and every adapter position wraps onto a list index with position % size.
 * Stable ids are forced on. Each id combines the quote's hash with its position, so the same quote
 * met on different laps still gets a distinct id. Taps report the wrapped list index, not the
 * adapter position, to the optional QuoteItemClickListener.
 */
package com.cyterix.appbase.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.ui.views.QuoteView

class QuotesAdapter(
    arrQuoteData: ArrayList<QuoteData>,
    private val targetWidth: Int,
    private val targetHeight: Int,
    private val dontShowAnimation: Boolean = false
) : RecyclerView.Adapter<QuotesAdapter.ViewHolder>() {

    /**
     * Passed through unchanged as the last argument of QuoteView.displayQuote.
     */
    var transformImageWidth: Boolean = false
    var arrQuoteData: ArrayList<QuoteData> = arrQuoteData
    var quoteItemClickListener: QuoteItemClickListener? = null

    var itemLayoutID = R.layout.item_view_content

    /**
     * When false, the count is simply the list size, and positions then never wrap.
     */
    var isInfinite = true

    // Stable ids are always enabled, whatever the caller asks for
    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(true)
    }

    /**
     * For a list of 3 at position 4, index is 1 and the id is item 1's hash plus 4. The same item
     * at position 1 gets hash plus 1, so the two ids differ. An empty list would divide by zero
     * here, which getItemCount prevents by reporting no rows.
     */
    override fun getItemId(position: Int): Long {

        val index = position % arrQuoteData.size

        return arrQuoteData[index].hashCode().toLong() + position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutID, parent, false)
        return ViewHolder(view)
    }

    /**
     * It only reports the removal at that position to the RecyclerView; arrQuoteData is left
     * unchanged by this method.
     */
    fun removeItem(index: Int) {
        notifyItemRemoved(index)
    }

    /**
     * Another list replaces every row. The same list, grown by a batch, only reports its last slot
     * as inserted, so the page on screen is not bound again.
     */
    fun notifyDataSetChanged(arrQuoteData: ArrayList<QuoteData>) {
        // Reference identity, not content equality, decides whether this counts as the same list.
        val isSameList = this.arrQuoteData === arrQuoteData
        this.arrQuoteData = arrQuoteData

        // If the same list grows from 10 to 15 items, only position 14 is reported as inserted.
        if(arrQuoteData.size > 0 && isSameList)
        notifyItemInserted(arrQuoteData.size-1)
        else
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Returning 0 for an empty list keeps the modulo in getItemId and onBindViewHolder from
        // dividing by zero.
        if (arrQuoteData.size == 0)
            return 0

        return if (isInfinite)
            Integer.MAX_VALUE
        else
            arrQuoteData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // In a list of 3, positions 0, 3, 6 and so on all show item 0.
        val index = position % arrQuoteData.size
        val data = arrQuoteData[index]


        holder.quoteView.displayQuote(
            data,
            targetWidth,
            targetHeight,
            dontShowAnimation,
            true,
            transformImageWidth
        )

        // The listener is attached only if one exists at bind time, so rows bound before it was
        // assigned get no click handler until they are bound again.
        if(quoteItemClickListener!=null){
            holder.quoteView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // index is the wrapped list index. For example, a tap at adapter position 7 in
                    // a 3-item list reports 1.
                    quoteItemClickListener!!.onQuoteClick(index,view as QuoteView)
                }
            })
        }

    }

    interface QuoteItemClickListener {
        fun onQuoteClick(positionInList: Int, quoteView: QuoteView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val quoteView = itemView.findViewById<QuoteView>(R.id.quoteView)

    }


}
