/*
 * Listens to its own RealTimeHelper and writes what it reports into Room on the IO dispatcher.
 * fetchQuotes leads to onRetrieveQuoteIDs, which requests content only for ids not yet stored.
 * Each content result is saved together with its texts and then reported to the callback. A
 * failure is logged and reported without touching the database. The callback is optional and is
 * called from background threads.
 */
package com.cyterix.appbase.repositories

import android.content.Context
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteDBObject
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.repositories.firebase.RealTimeHelper
import com.cyterix.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Tops up Room from the realtime database: fetchQuotes loads the content of every quote id not
 * stored yet, downloadQuote loads (or reloads) one quote and reports it to the callback.
 */
class QuotesRepository(private val context: Context) : QuoteLoadCompleteListener {

    interface QuoteRepositoryCallBack {
        fun onComplete(quoteId: String, isSuccess: Boolean, errorMsg: String?)
    }

    private val TAG = QuotesRepository::class.java.simpleName
    /**
     * Passing this makes the remote results come back through the listener methods below.
     */
    private val quotesRepository: IQuotesRepository = RealTimeHelper(context, this)
    private var quoteRepositoryCallBack: QuoteRepositoryCallBack? = null

    fun setQuoteRepositoryCallBack(callBack: QuoteRepositoryCallBack) {
        quoteRepositoryCallBack = callBack
    }

    fun fetchQuotes() {
        quotesRepository.getQuoteIDs()
    }

    fun downloadQuote(quoteID: String) {
        quotesRepository.getQuoteContent(quoteID)
    }

    override fun onRetrieveQuoteIDs(quoteIDs: ArrayList<String>) {
        GlobalScope.launch(Dispatchers.IO) {
            val storedIDs = AppRoomDatabase.getDatabase(context).quotesDAO().getAllQuoteIDs().toHashSet()
            // The stored ids are put in a hash set so that each check is quick. With remote ids
            // [a, b, c] and a already stored, only b and c are requested. Stored quotes are not
            // refreshed here; downloadQuote does that.
            val newIDs = quoteIDs.filterNot { storedIDs.contains(it) }
            Logger.d(TAG, "New quotes $newIDs")
            newIDs.forEach { quotesRepository.getQuoteContent(it) }
            // The fetch time is recorded as soon as the content requests have been sent, not when
            // they finish. The requests that follow may still fail.
            SharedPrefStorage.setLastQuotesFetchedTime(context)
        }
    }

    override fun onQuoteDataFetch(
        quoteID: String,
        jsonContent: String,
        quoteTexts: ArrayList<QuoteTextDBObject>,
        color: String?,
        ownerID: String?,
        viewCount: Int,
        notificationType: String?,
        tags: String?,
        isReady: Boolean
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val database = AppRoomDatabase.getDatabase(context)
            // The is_fav read and both inserts share one transaction. The quote and its texts are
            // therefore saved together, and a favourite change cannot slip in between the read and
            // the replacing insert.
            database.runInTransaction(Runnable {
                // A reloaded quote keeps the user's favourite mark.
                val isFav = database.quotesDAO().getQuoteForId(quoteID)?.isFav ?: false
                // hidden is always written as false, so a reloaded quote is shown in the lists
                // again.
                database.quotesDAO().insert(
                    QuoteDBObject(quoteID, jsonContent, color, isReady, viewCount, ownerID, isFav, false, notificationType, tags)
                )
                database.quotesTextDAO().insert(quoteTexts)
            })
            // Reported on the IO thread, only after the transaction has committed.
            quoteRepositoryCallBack?.onComplete(quoteID, true, null)
        }
    }

    override fun onQuoteDataFetchFail(quoteID: String, errorMsg: String) {
        Logger.e(TAG, "Quote $quoteID not loaded: $errorMsg")
        quoteRepositoryCallBack?.onComplete(quoteID, false, errorMsg)
    }
}
