package com.cyterix.appbase.ui.views

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.ui.adapters.QuotesAdapter

/**
 * Follows the quote pager: hides the current quote's animated views while it is dragged, and once
 * a page settles dispatches that position (once per page) and highlights its QuoteView.
 */
abstract class QuoteScreenBinder(
    private val recyclerView: RecyclerView,
    private val layoutManager: LinearLayoutManager
) {
    // Position 0 is dispatched by the owner itself when the list is first shown
    private var currentPosition = 0

    abstract fun getQuotesList(): ArrayList<QuoteData>

    abstract fun getHeightSpan(): Double

    abstract fun dispatchPageSelection(position: Int)

    fun attach() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // A drag hides the animated views of the page last settled on, not of the page
                // being dragged to.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    getCurrentQuoteView()?.hideOnScrollViews()
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only a fully visible item counts; while two pages share the screen this is
                    // NO_POSITION and nothing is dispatched.
                    val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                    // Settling back on the same page dispatches nothing a second time.
                    if (position != RecyclerView.NO_POSITION && position != currentPosition) {
                        currentPosition = position
                        dispatchPageSelection(position)
                        onScrollToPosition(position)
                    }
                }
            }
        })
    }

    fun onScrollToPosition(position: Int) {
        // The adapter's list is used before getQuotesList. The modulo keeps the index in range,
        // e.g. position 7 with 5 quotes highlights quote 2.
        val list = (recyclerView.adapter as? QuotesAdapter)?.arrQuoteData ?: getQuotesList()
        if (list.isEmpty()) return
        // A page with no view laid out yet is skipped without a highlight.
        val view = layoutManager.findViewByPosition(position)?.findViewById<QuoteView>(R.id.quoteView)
        view?.onHighlight(list[position % list.size])
    }

    fun scrollToTop() {
        // currentPosition is reset here, so settling on page 0 afterwards dispatches nothing.
        currentPosition = 0
        layoutManager.scrollToPosition(0)
    }

    fun getCurrentQuoteView(): QuoteView? =
        layoutManager.findViewByPosition(currentPosition)?.findViewById(R.id.quoteView)
}
