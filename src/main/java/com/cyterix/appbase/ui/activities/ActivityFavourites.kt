/*
 * Shows one quote, taken from ActivityProfile.quotesList at the index passed in the "position"
 * extra, on a drag-to-dismiss screen. onCreate reads that index and then calls init. init closes
 * the screen if the shared list is null or empty. Otherwise it obtains the two view models, sets
 * up the tools bar and renders the quote once the view has been laid out. Toggling the favourite
 * button saves the change through QuotesProvider and also edits ActivityProfile.quotesList and its
 * refreshAdapter flag directly, so both screens share that static state.
 */
package com.cyterix.appbase.ui.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.ui.ProgressBarHelper
import com.cyterix.appbase.ui.adapters.QuotesAdapter
import com.cyterix.appbase.ui.views.QuoteScreenBinder
import com.cyterix.appbase.ui.views.QuoteToolsView
import com.cyterix.appbase.ui.views.QuoteView
import com.cyterix.common.logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import xyz.klinker.android.drag_dismiss.activity.DragDismissActivity

class ActivityFavourites : DragDismissActivity() {

    private val TAG: String = ActivityFavourites::class.java.simpleName
    private var quotesAdapter: QuotesAdapter? = null
    private var quoteScreenBinder: QuoteScreenBinder? = null
    private var quoteTools: QuoteToolsView? = null
    private var currQuoteData: QuoteData? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Index into ActivityProfile.quotesList; it is 0 when the launching intent has no "position"
     * extra. It selects the quote to show and is also where a re-favourited quote is put back into
     * the list.
     */
    private var startPos = 0
    private var heightSpan: Double = 0.0
    /**
     * Both providers are assigned only in registerObserver, which init calls only after the list
     * check passes, and before initToolsView installs the listener that reads them.
     */
    private lateinit var quotesProvider: QuotesProvider
    private lateinit var progressMsgProvider: ProgressMessageProvider

    private val activity: ActivityFavourites = this

    override fun onCreateContent(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_favourites, parent, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.setSharedElementsUseOverlay(false)
        }
        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds.
        window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // This must be read before init, because init indexes the shared list with it.
        startPos = intent.getIntExtra("position", 0)
        init()
        supportActionBar?.hide()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The tools view gets the permission results too, so any permission request it started can
        // carry on.
        quoteTools?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun registerObserver() {
        quotesProvider = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(QuotesProvider::class.java)
        progressMsgProvider = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(ProgressMessageProvider::class.java)
        // The observer is tied to this activity's lifecycle, and each message is applied to the
        // progress views on the main dispatcher.
        progressMsgProvider.liveProgressMessage.observe(this, Observer {
            GlobalScope.launch(Dispatchers.Main) {
                ProgressBarHelper.progressBarVisibility(it, findViewById(R.id.progressLayout), findViewById(R.id.progressView))
            }
        })
    }

    private fun initToolsView() {
        quoteTools = findViewById(R.id.quoteTools)
        quoteTools!!.removeCategoriesBtn()
        quoteTools!!.removeProfileBtn()
        quoteTools!!.startShowTask()
        quoteTools!!.quoteToolsListener = object : QuoteToolsView.QuoteToolsListener {
            override fun getShareView(): View? {
                return findViewById<QuoteView>(R.id.quoteView)
            }

            override fun getProfileMessageProvider(): ProgressMessageProvider {
                return progressMsgProvider
            }

            override fun onVisibilityChange(visible: Boolean) {

            }

            // The new state is saved through quotesProvider by q_id, and the shared QuoteData
            // object is changed in place. Un-favouriting removes the quote from the profile list
            // and sets refreshAdapter to true. Favouriting again inserts it back at startPos with
            // refreshAdapter false, so a quote opened at position 3 returns to index 3.
            override fun onFavouriteStatusChanged(isSelected: Boolean) {
                currQuoteData?.apply {
                    quotesProvider.updateFavourite(isSelected, q_id)
                    this.isFavourite = isSelected
                    if (isSelected) {
                        ActivityProfile.refreshAdapter = false
                        ActivityProfile.quotesList?.add(startPos, this)
                    } else {
                        ActivityProfile.refreshAdapter = true
                        ActivityProfile.quotesList?.remove(this)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun init() {
        val list = ActivityProfile.quotesList
        // On an empty list the activity finishes and returns before the view models or tools are
        // set up, so those lateinit fields stay unassigned.
        if (list.isNullOrEmpty()) {
            Logger.e(TAG, "List empty")
            ActivityCompat.finishAfterTransition(this)
            return
        }

        registerObserver()
        initToolsView()

        val quoteView = findViewById<QuoteView>(R.id.quoteView)
        currQuoteData = list[startPos]
        // post waits until the view is laid out, so width and height are measured sizes. The
        // highlight is then drawn 200 ms later.
        quoteView.post {
            quoteView.displayQuote(currQuoteData!!, quoteView.width, quoteView.height, false, false, true)
            quoteView.postDelayed({
                quoteView.onHighlight(currQuoteData!!)
            }, 200)
        }

        quoteView.setOnClickListener {
            quoteTools!!.toggleVisibility(true)
        }
        // The favourite button starts out matching the quote's stored favourite state.
        quoteTools!!.setFavButtonStatus(currQuoteData!!.isFavourite)
    }
}
