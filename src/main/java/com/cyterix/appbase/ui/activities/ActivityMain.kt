/*
 * The main activity, whose onCreate has to follow a fixed order. It gets the view models, wires
 * observers that pass list changes to QuotesContainer on the main thread, and then either loads
 * quotes or first asks for a language. Background work starts on every creation: the user id, the
 * reminders and image worker once per app version, and a remote quote fetch when the last one is
 * older than Constants.QUOTES_FETCH_DELAY. The results of the language and categories screens, and
 * a language change found in onResume, run tag selection again so the list follows the settings.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cyterix.ads.FullScreenAdHandler
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.AlarmQuoteReminder
import com.cyterix.appbase.models.AppUpdateCheckModel
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.models.UpgradeHandler
import com.cyterix.appbase.models.WorkerPeriodicImageDownloader
import com.cyterix.appbase.repositories.QuotesRepository
import com.cyterix.appbase.repositories.UserInfoClient
import com.cyterix.appbase.ui.ConstantAds
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.ui.ProgressBarHelper
import com.cyterix.appbase.ui.views.QuoteToolsView
import com.cyterix.appbase.ui.views.QuotesContainer
import com.cyterix.baseui.BaseActivity
import com.cyterix.common.utils.Navigator
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The launcher: the quotes pager with its tools and tags, and the start of the app's background
 * work.
 */
class ActivityMain : BaseActivity() {

    /**
     * Lets onActivityResult tell the language screen's result apart from the others.
     */
    private val REQ_CODE_LANGUAGE = 8046

    private lateinit var quotesContainer: QuotesContainer
    private lateinit var quotesProvider: QuotesProvider
    private lateinit var progressMsgProvider: ProgressMessageProvider
    /**
     * The language the list was last loaded in. It stays null until loadQuotes runs, which keeps
     * onResume from reloading before the first load.
     */
    private var quotesLanguage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.hide()

        quotesContainer = findViewById(R.id.quotesContainer)
        // Must come before the next two lines, because it sets the lateinit providers they read.
        // In the other order, the assignment would throw.
        registerObserver()
        quotesContainer.quotesProvider = quotesProvider
        quotesContainer.progressMessageProvider = progressMsgProvider
        quotesContainer.setFullScreenAd(
            FullScreenAdHandler(this, ConstantAds.AD_ID_FULL_SCREEN_HOME, ConstantAds.LIMIT_FULL_SCREEN_HOME)
        )

        // A language is chosen first; the quotes follow it
        if (SharedPrefStorage.isQuotesLanguageSelected(this)) loadQuotes()
        else startActivityForResult(Intent(this, ActivityLanguage::class.java), REQ_CODE_LANGUAGE)

        startBackgroundWork()
    }

    private fun registerObserver() {
        val factory = ViewModelProvider.AndroidViewModelFactory(application)
        quotesProvider = ViewModelProvider(this, factory).get(QuotesProvider::class.java)
        progressMsgProvider = ViewModelProvider(this, factory).get(ProgressMessageProvider::class.java)

        // One observer serves both the full list and the tag list, since each replaces what is
        // shown.
        val listObserver = Observer<ArrayList<QuoteData>?> { list ->
            GlobalScope.launch(Dispatchers.Main) { list?.let { quotesContainer.displayList(it) } }
        }
        quotesProvider.liveQuotesList.observe(this, listObserver)
        quotesProvider.liveQuotesTagsList.observe(this, listObserver)
        // A next batch is appended to the list rather than replacing it.
        quotesProvider.liveQuotesListNextBatch.observe(this, Observer { list ->
            GlobalScope.launch(Dispatchers.Main) { list?.let { quotesContainer.onNextBatchAvailable(it) } }
        })
        progressMsgProvider.liveProgressMessage.observe(this, Observer {
            GlobalScope.launch(Dispatchers.Main) {
                ProgressBarHelper.progressBarVisibility(it, findViewById(R.id.progressLayout), findViewById(R.id.progressView))
            }
        })
        // The update check starts at creation. offerUpdate runs only when the model posts a
        // result.
        ViewModelProvider(this, factory).get(AppUpdateCheckModel::class.java).apply {
            updateCheckLiveData.observe(this@ActivityMain, Observer { offerUpdate() })
            checkForUpdate()
        }
    }

    /**
     * The intro quotes (until shown once) and a quote opened from a notification come first, then
     * the notification's tag's quotes when it names one.
     */
    private fun loadQuotes() {
        quotesLanguage = SharedPrefStorage.getQuotesLanguage(this)
        val arrQIDs = ArrayList<String>()
        // The notification's quote is added first so it comes before the intro quotes in the id
        // list passed to the provider.
        intent.getStringExtra(Constants.NOTIFICATION_EXTRA_Q_ID)?.let { arrQIDs.add(it) }
        if (!SharedPrefStorage.getIsIntroShown(this)) arrQIDs.addAll(Constants.INTRO_QUOTE_IDS)
        val tag = intent.getStringExtra(Constants.NOTIFICATION_EXTRA_TAG_TO_OPEN)
        // When the notification names a tag, the same ids go with the tag selection instead.
        if (tag == null) quotesProvider.getQuotesList(arrQIDs) else selectTag(tag, arrQIDs)
    }

    /**
     * arrQIDs stays null when the tag comes from onResume or the categories screen, so no
     * particular quotes are added first.
     */
    private fun selectTag(tag: String, arrQIDs: ArrayList<String>? = null) {
        quotesContainer.selectedTag = tag
        quotesProvider.setSelectedTag(tag, progressMsgProvider, arrQIDs)
    }

    /** A language or profile photo changed on another screen is followed on return. */
    override fun onResume() {
        super.onResume()
        val language = SharedPrefStorage.getQuotesLanguage(this)
        // Suppose the list was loaded in "en" and "fr" is now stored: quotesLanguage takes the new
        // value and the current tag is reloaded. Before the first load, quotesLanguage is null and
        // nothing happens.
        if (quotesLanguage != null && quotesLanguage != language) {
            quotesLanguage = language
            selectTag(quotesContainer.selectedTag)
        }
        if (ActivityProfile.isProfileImageChanged) findViewById<QuoteToolsView>(R.id.quoteTools).setProfileImage()
    }

    private fun startBackgroundWork() {
        // Creating the client is enough: on first use it makes, stores and sends the user id. The
        // object itself is not kept.
        UserInfoClient(applicationContext)
        // Scheduling happens only when the app version changed, and the new version is stored
        // afterwards, so later launches skip it.
        if (UpgradeHandler.isNewVersion(this)) {
            AlarmQuoteReminder(applicationContext).schedule()
            WorkerPeriodicImageDownloader.schedule(applicationContext)
            UpgradeHandler.updateCurrentVersion(this)
        }
        // Elapsed milliseconds since the last recorded fetch. The fetch runs only when this is
        // greater than the delay, and QuotesRepository records the new time.
        if (System.currentTimeMillis() - SharedPrefStorage.getLastQuotesFetchedTime(this) > Constants.QUOTES_FETCH_DELAY) {
            QuotesRepository(applicationContext).fetchQuotes()
        }
    }

    private fun offerUpdate() {
        Snackbar.make(quotesContainer, R.string.update_available, Snackbar.LENGTH_LONG)
            .setAction(R.string.update_action) { Navigator.launchMarket(this, packageName) }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so leaving the language screen without choosing still loads
        // quotes.
        if (requestCode == REQ_CODE_LANGUAGE) {
            loadQuotes()
        } else if (requestCode == ActivityCategories.KEY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra(ActivityCategories.KEY_RESULT_SELECTED_TAG)?.let { selectTag(it) }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The container gets every permission result, because it handles the tool actions that
        // need permissions.
        quotesContainer.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
