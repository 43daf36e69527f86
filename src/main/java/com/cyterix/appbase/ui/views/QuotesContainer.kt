/*
 * Shows a vertically paging, endlessly wrapping list of quotes with a tools bar and a tags strip,
 * and keeps both in step with the page the user lands on. On its first call, displayList sets up
 * the RecyclerView, the adapter and a QuoteScreenBinder. Each page selection from the binder
 * updates the ad and rating counters and then runs handlePageScroll. handlePageScroll removes an
 * intro quote once the user has moved past it, updates tools, tags and favourite state, counts the
 * view, asks quotesProvider for more quotes when few remain, and prefetches images.
 */
package com.cyterix.appbase.ui.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.cyterix.ads.FullScreenAdHandler
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.TagData
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.models.AppRater
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.appbase.ui.ConstantAds
import com.cyterix.appbase.ui.adapters.QuotesAdapter
import com.cyterix.common.logging.Logger
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QuotesContainer(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    private val recyclerContent: RecyclerView
    private val quoteTools: QuoteToolsView
    private val tagsContainer: TagsContainerView
    private var tagsHolder: View? = null
    private val layoutManager: LinearLayoutManager
    private var quotesAdapter: QuotesAdapter? = null
    private val quoteItemClickListener: QuotesAdapter.QuoteItemClickListener
    var progressMessageProvider: ProgressMessageProvider? = null
    var quotesProvider: QuotesProvider? = null
    private var quotesList: ArrayList<QuoteData> = ArrayList()
    /**
     * Percentage covered by one page step: 100 divided by the number of gaps between quotes, so 5
     * quotes give 25.0. The binder reads it through getHeightSpan.
     */
    private var heightSpan = 0.0
    /**
     * Index in quotesList of the quote on screen, set by handlePageScroll; it stays -1 until the
     * first page has been handled.
     */
    private var prevSelectedItemPos = -1
    /**
     * Wrapped index of an intro quote that is on screen and must be removed on the next page
     * change; -1 means there is none.
     */
    private var prevIntroQuotePos = -1
    private var quoteScreenBinder: QuoteScreenBinder? = null
    /**
     * Counts every page selection; it is never reset, so the ad thresholds apply once per
     * container.
     */
    private var currScrolledCountForAd = 0
    private var isWorkScheduled: Boolean = false
    private var prevPercentScroll = 0.0
    private val TAG = QuotesContainer::class.java.simpleName
    /**
     * Next quotesList index whose images still need prefetching; it only grows and is capped at
     * the list size.
     */
    private var fetchImagesIndex: Int = 0
    var fullScreenAdHandler: FullScreenAdHandler? = null

    /**
     * Also passes the handler to quoteTools so both use the same instance; assigning the public
     * field directly skips quoteTools.
     */
    fun setFullScreenAd(fullScreenAdHandler: FullScreenAdHandler) {
        this.fullScreenAdHandler = fullScreenAdHandler
        quoteTools.fullScreenAdHandler = fullScreenAdHandler
    }

    private val quoteToolsListener = object : QuoteToolsView.QuoteToolsListener {
        private val ANIM_DURATION_TAGS: Long = 300

        override fun onFavouriteStatusChanged(newStatus: Boolean) {
            // Relies on handlePageScroll having run at least once, because -1 % size is -1 and
            // that list lookup throws.
            val quoteData = getDataFromPos(prevSelectedItemPos)
            quoteData.isFavourite = newStatus
            // The flag is also set on the cached QuoteData, so setFavButtonStatus shows the new
            // state when this quote is shown again.
            quotesProvider?.updateFavourite(newStatus, quoteData.q_id)
        }

        override fun getShareView(): View? {
            return quoteScreenBinder?.getCurrentQuoteView()
        }

        override fun getProfileMessageProvider(): ProgressMessageProvider? {
            return progressMessageProvider
        }

        override fun onVisibilityChange(isVisible: Boolean) {
            if (isVisible && !isWorkScheduled) {
                isWorkScheduled = true
            }
            tagsHolder?.let { tagsHolder ->
                if (isVisible) {
                    // Showing starts transparent and 80 px lower, then slides up with an overshoot
                    // over 300 ms.
                    tagsHolder.visibility = View.VISIBLE
                    tagsHolder.alpha = 0f
                    tagsHolder.translationY = 80f
                    tagsHolder.animate().alpha(1f)
                            .translationY(0f)
                            .setInterpolator(OvershootInterpolator())
                            .setDuration(ANIM_DURATION_TAGS)
                            .start()
                } else {
                    tagsHolder.animate().alpha(0f)
                            .translationY(80f)
                            .setInterpolator(DecelerateInterpolator())
                            .setDuration(ANIM_DURATION_TAGS)
                            .withEndAction {
                                // INVISIBLE rather than GONE, so the holder keeps its space in the
                                // layout.
                                this@QuotesContainer.tagsHolder?.visibility = View.INVISIBLE
                            }
                            .start()
                }
            }
        }
    }

    private val tagsContainerListener = object : TagsContainerView.TagsContainerListener {
        override fun onTagChanged(newTag: TagData) {
            progressMessageProvider?.showMessage("Tags..")
            // Stored so that handlePageScroll passes this tag to bindTags for each quote that
            // follows.
            selectedTag = newTag.tag
            quotesProvider?.setSelectedTag(newTag.tag, progressMessageProvider)
        }

        override fun onTagRemoved() {
            progressMessageProvider?.showMessage("Tags..")
            selectedTag = "all"
            quotesProvider?.setSelectedTag("all", progressMessageProvider)
        }
    }
    var selectedTag = "all"

    init {
        // With attachToRoot set to true, the inflated views become children of this container, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.quotes_container, this, true)
        recyclerContent = findViewById(R.id.recyclerContent)
        quoteTools = findViewById(R.id.quoteTools)
        tagsContainer = findViewById(R.id.tagsContainer)
        tagsHolder = findViewById(R.id.tagsHolder)

        quoteTools.quoteToolsListener = quoteToolsListener
        tagsContainer.tagsContainerListener = tagsContainerListener

        layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL //this is usually default
        // Each fling stops on a single item, so the list pages one quote at a time.
        PagerSnapHelper().attachToRecyclerView(recyclerContent)
        recyclerContent.layoutManager = layoutManager
        recyclerContent.setItemViewCacheSize(2)

        quoteItemClickListener = object : QuotesAdapter.QuoteItemClickListener {
            override fun onQuoteClick(position: Int, view: QuoteView) {
                val dataFromPos = getDataFromPos(position)
                if (!isIntroQuote(dataFromPos.q_id)) {
                    quoteTools.toggleVisibility(true)
                }
            }
        }
        prevIntroQuotePos = -1
    }

    fun displayList(list: ArrayList<QuoteData>) {
        this.quotesList = list
        // For example, 11 quotes give 100 / 10 = 10.0.
        heightSpan = 100.0 / (list.size - 1)
        // Only the first call builds the binder and the adapter; later calls reuse them and swap
        // the data.
        if (quotesAdapter == null) {
            fetchImagesInBackground()
            quoteScreenBinder = object : QuoteScreenBinder(recyclerContent, layoutManager) {
                override fun getQuotesList(): ArrayList<QuoteData> {
                    return list
                }

                override fun getHeightSpan(): Double {
                    return this@QuotesContainer.heightSpan
                }

                override fun dispatchPageSelection(position: Int) {
                    Logger.d(TAG, "dispatch selectino $position")
                    // the first pages only count towards the ad and rating prompts
                    if (currScrolledCountForAd < ConstantAds.FULL_SCREEN_HOME_MAX_SCROLLING_FOR_AD) {
                        Logger.d(TAG, "increasing for ad isAlloed " + isAdAllowed)
                        if (AppAdsHelper.adsAllowed(context))
                            fullScreenAdHandler?.increaseCount(false)
                        // This cast requires an Activity context; any other Context throws
                        // ClassCastException here and in the show call below.
                        AppRater.showRating(context as Activity)
                        AppRater.increase(context)
                    }
                    // after enough pages the full screen ad is shown once
                    if (currScrolledCountForAd >= ConstantAds.FULL_SCREEN_HOME_MAX_VIEW_WITHOUT_AD && isAdAllowed) {
                        Logger.d(TAG, "increasing for ad max $fullScreenAdHandler")
                        if (AppAdsHelper.adsAllowed(context))
                            fullScreenAdHandler?.show(context as Activity, true)
                        // Cleared for good, so this container shows the full screen ad at most
                        // once.
                        isAdAllowed = false
                        AppRater.increase(context)
                    }
                    currScrolledCountForAd++
                    this@QuotesContainer.handlePageScroll(position)
                }
            }
            quoteScreenBinder?.attach()
            quotesAdapter = QuotesAdapter(list, recyclerContent.width, recyclerContent.height)
            quotesAdapter?.setHasStableIds(true)
            // Positions can run past the list size; getDataFromPos wraps them with a modulo.
            quotesAdapter!!.isInfinite = true
            recyclerContent.adapter = quotesAdapter
            quotesAdapter?.quoteItemClickListener = quoteItemClickListener
            recyclerContent.alpha = 1f
            // Alpha is already 1, so this animation changes nothing on screen and only delays the
            // scroll to the first quote by 500 ms.
            recyclerContent.animate().alpha(1f).setDuration(500).withEndAction {
                if (list.size > 0) {
                    quoteScreenBinder!!.onScrollToPosition(0)
                }
            }.start()
            if (list.isNotEmpty()) {
                // Sets up tools, tags and favourite state for the first quote right away, without
                // waiting for a page selection.
                handlePageScroll(0)
            }
        } else {
            // Later lists reset the scroll, and after 200 ms the first quote is selected and
            // handled again.
            quotesAdapter!!.notifyDataSetChanged(list)
            quoteScreenBinder!!.scrollToTop()
            if (list.isNotEmpty()) {
                recyclerContent.postDelayed({
                    quoteScreenBinder!!.onScrollToPosition(0)
                    this@QuotesContainer.handlePageScroll(0)
                }, 200)
            }
        }
    }
    private var isAdAllowed: Boolean = true


    fun onNextBatchAvailable(newList: java.util.ArrayList<QuoteData>) {
        if (newList.isEmpty()) {
            Logger.d(TAG, "on next batch is empty")
            return
        }
        // The new quotes are appended in place; for example, 10 quotes plus a batch of 5 give 15,
        // and heightSpan becomes 100 / 14, about 7.14.
        quotesList.addAll(newList)
        heightSpan = 100.0 / (quotesList.size - 1)

        quotesAdapter?.notifyDataSetChanged(quotesList)
    }


    fun onRequestPermissionsResult(

        requestCode: Int, permission: kotlin.Array<out String>, grantResults: IntArray,
    ) {

        // This only forwards to quoteTools, so the host must pass its permission results here.
        quoteTools.onRequestPermissionsResult(requestCode, permission, grantResults)
    }

    // prefetches the images of the next quotes into the Picasso cache
    private fun fetchImagesInBackground() {
        var startIdx = fetchImagesIndex
        // The first call prefetches four quotes, and each later call one. With 10 quotes, the
        // first call covers indices 0 to 3 and sets fetchImagesIndex to 4; the next call covers
        // only index 4.
        var endIdx = if (startIdx == 0) 4 else startIdx + 1
        // Once the index reaches the list size, the loop does nothing until onNextBatchAvailable
        // makes the list longer.
        if (endIdx >= quotesList.size) endIdx = quotesList.size
        fetchImagesIndex = endIdx
        for (i in startIdx until endIdx) {
            val quoteData = quotesList[i]
            fetchURLIfHttp(quoteData.bgImage)
            fetchURLIfHttp(quoteData.iconImage?.imgURL)
            fetchURLIfHttp(quoteData.overlayViewData?.imgURL)
        }
    }

    private fun fetchURLIfHttp(url: String?) {
        // The prefix check ignores case, so https URLs pass as well; null values and non-http
        // paths are skipped.
        if (url?.startsWith("http", true) == true) {
            Logger.d(TAG, "Fetching url :$url")
            // fetch loads the image into Picasso's cache without a target view.
            Picasso.get()
                    .load(url)
                    .fetch()
        }
    }

    private fun isIntroQuote(quoteID: String): Boolean {
        return Constants.INTRO_QUOTE_IDS.contains(quoteID)
    }

    internal fun handlePageScroll(position: Int) {
        // Read before the intro removal below, using the position as the binder reports it.
        val dataFromPos = getDataFromPos(position)
        // An intro quote shown on the previous page is removed from the list and from the adapter
        // as soon as the user moves on.
        if (prevIntroQuotePos != -1) {
            quotesList.removeAt(prevIntroQuotePos)
            quotesAdapter?.removeItem(prevIntroQuotePos)
            quoteScreenBinder?.scrollToTop()
        }
        if (isIntroQuote(dataFromPos.q_id)) {
            quoteTools.hide(false)
            // Stored wrapped so the next call removes the right entry; position 13 with 10 quotes
            // stores 3.
            prevIntroQuotePos = position % quotesList.size
            SharedPrefStorage.setIsIntroShown(context, true)
        } else {
            prevIntroQuotePos = -1
            quoteTools.startShowTask()
            tagsContainer.bindTags(dataFromPos.arrTags, selectedTag)
        }
        // The view count is written on the IO dispatcher, off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            SharedPrefStorage.increaseViewCount(
                    context.applicationContext,
                    dataFromPos.q_id
            )
        }
        quoteTools.setFavButtonStatus(dataFromPos.isFavourite)
        // The landed quote's index after any intro removal is what onFavouriteStatusChanged uses.
        prevSelectedItemPos = quotesList.indexOf(dataFromPos)
        Logger.d(TAG, "Selected Positioin $prevSelectedItemPos")
        // For example, with 20 quotes and the user on index 15, 5 quotes remain, so a fetch starts
        // whenever BATCH_COUNT is above 5.
        if (quotesList.size - prevSelectedItemPos < Constants.BATCH_COUNT) {
            Logger.d(TAG, "fetching next")
            quotesProvider?.fetchNextBatch()
        }
        fetchImagesInBackground()
    }

    internal fun getDataFromPos(position: Int): QuoteData {
        // Wraps positions from the endless list, so 10 quotes and position 23 give index 3. An
        // empty list makes this Int modulo throw ArithmeticException, which is why displayList
        // checks for an empty list before calling.
        val index = position % quotesList.size
        return quotesList[index]
    }
}
