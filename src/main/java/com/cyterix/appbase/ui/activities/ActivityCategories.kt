/*
 * Shows a two-column grid of tag categories from a TagsProvider view model, lets the user filter
 * them with a search field, and returns the chosen tag to the caller as an activity result.
 * onCreate sets up the window and then calls init. init must register the observers first, because
 * that step assigns the lateinit tagsProvider that the later calls use. The provider's live list
 * feeds setAdapter, and the search text drives filterCategory. A tag posted to liveTagSelected
 * ends the activity with RESULT_OK, and a banner ad is configured separately in initAd.
 */
package com.cyterix.appbase.ui.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.cyterix.ads.BannerAdHandler
import com.cyterix.appbase.R
import com.cyterix.appbase.data.TagData
import com.cyterix.appbase.models.TagsProvider
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.appbase.ui.ConstantAds
import com.cyterix.appbase.ui.adapters.CategoriesAdapter
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.customviews.MEditText
import com.cyterix.common.HardWareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityCategories : BaseActivity() {
    private val TAG: String = ActivityCategories::class.java.simpleName
    /**
     * Last trimmed query seen by the search watcher; comparing it with the new query lets the icon
     * swap only when the field goes between empty and non-empty.
     */
    private var prevFilterStr = ""


    private var adapterCategories: CategoriesAdapter? = null
    private lateinit var tagsProvider: TagsProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) window.sharedElementsUseOverlay =
            false
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setContentView(R.layout.activity_categories)

        init()
        supportActionBar?.hide()

        initAd()

    }

    /**
     * Applies the category banner limits, and calls increaseCount only when AppAdsHelper reports
     * that ads are allowed for this context.
     */
    private fun initAd() {
        BannerAdHandler(
            applicationContext,
            "category_banner",
            findViewById<AdView>(R.id.adView)
        ).apply {
            setAdFreeLimit(ConstantAds.LIMIT_BANNER_CATEGORY)
            setResetAfterLimit(ConstantAds.LIMIT_BANNER_CATEGORY_EXTRA)
        }.also {
            if (AppAdsHelper.adsAllowed(applicationContext))
                it.increaseCount(true)
        }
    }


    /**
     * The first call creates the adapter and attaches a 2-column grid; it shares liveTagSelected
     * so item taps can post a selection. Later calls hand the new list to the existing adapter
     * instead of rebuilding it.
     */
    internal fun setAdapter(arrTagsData: ArrayList<TagData>) {
        val adapter = adapterCategories
        if (adapter == null) {
            adapterCategories =
                CategoriesAdapter(this, arrTagsData, tagsProvider.liveTagSelected)
            findViewById<RecyclerView>(R.id.recyclerCategory).layoutManager =
                GridLayoutManager(applicationContext, 2)
            findViewById<RecyclerView>(R.id.recyclerCategory).adapter = adapterCategories

        } else adapter.notifyDataSetChanged(arrTagsData)
    }


    private fun registerObserver() {

        // Scoping to this activity keeps the same TagsProvider across configuration changes.
        ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(application)
        ).get(TagsProvider::class.java).also {
            tagsProvider = it
        }

        // Each list the provider emits is applied through setAdapter in a coroutine on the main
        // dispatcher.
        tagsProvider.liveTagsList.observe(
            this, Observer { arrCatData ->
                GlobalScope.launch(Dispatchers.Main) {
                    setAdapter(arrCatData)
                }
            }
        )
        // Any value posted here is stored under KEY_RESULT_SELECTED_TAG, and the activity closes
        // with RESULT_OK.
        tagsProvider.liveTagSelected.observe(
            this,
            Observer {
                val intent = Intent()
                intent.putExtra(KEY_RESULT_SELECTED_TAG, it)

                setResult(RESULT_OK, intent)
                finish()
            }
        )
    }


    private fun setDrawableImg(iv: ImageView, drawable: Int) {
        iv.setImageDrawable(ContextCompat.getDrawable(this, drawable))
    }


    private fun init() {

        // Must run before getTagsList, since registerObserver is what initializes tagsProvider;
        // calling them in the other order would throw UninitializedPropertyAccessException.
        registerObserver()

        // Only starts the load; the result arrives through the liveTagsList observer.
        tagsProvider.getTagsList()

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            ActivityCompat.finishAfterTransition(this)
        }

        findViewById<MEditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(
                char: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Reads and trims the field itself, so typing "  ab " filters by "ab". Going from ""
            // to "a" shows the close icon, and clearing back to "" restores the search icon. Every
            // change, including whitespace-only edits, calls filterCategory.
            override fun onTextChanged(char: CharSequence?, start: Int, before: Int, count: Int) {
                val query = findViewById<MEditText>(R.id.etSearch).text.toString().trim()
                if (query.isEmpty() && prevFilterStr.isNotEmpty()) {
                    setDrawableImg(findViewById(R.id.ivSearchBtn), R.drawable.ic_search)
                } else if (query.isNotEmpty() && prevFilterStr.isEmpty())
                    setDrawableImg(findViewById(R.id.ivSearchBtn), R.drawable.ic_close_search)

                prevFilterStr = query
                tagsProvider.filterCategory(query)
            }

        })

        // Acts as a clear button only while the field has non-blank text. setText("") triggers
        // onTextChanged, which resets the icon and the filter, and then the keyboard is hidden.
        findViewById<ImageView>(R.id.ivSearchBtn).setOnClickListener {
            if (findViewById<MEditText>(R.id.etSearch).text.toString().trim().isNotEmpty()) {
                findViewById<MEditText>(R.id.etSearch).setText("")
                HardWareUtils.hideKeyBoard(findViewById(R.id.etSearch))

            }

        }

    }

    companion object {
        /**
         * Extra key under which the selected tag is returned to the caller.
         */
        const val KEY_RESULT_SELECTED_TAG = "result.selected.tag"
        const val KEY_REQUEST_CODE = 397
    }
}
