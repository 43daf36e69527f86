/*
 * Prefetches images for quotes that the database lists as not ready, and marks a quote ready once
 * one of its images is cached. fetchImages stops when offline, asks the DAO for a limited batch,
 * and turns each item's stored content into a QuoteData via Gson. It then starts a Picasso fetch
 * for the background, overlay and icon images. The callbacks set the ready flag on an IO
 * coroutine, so the flag changes after fetchImages has returned.
 */
package com.cyterix.appbase.models

import android.content.Context

import com.google.gson.GsonBuilder
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.serializer.QuotesSerializer
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.NetworkUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ImageDownloaderTask(private val context: Context) {

    private val TAG = ImageDownloaderTask::class.java.simpleName
    /**
     * Passed to getNotReadyItems as the limit for one batch.
     */
    private val NOT_READY_LIST_LIMIT = 10

    fun fetchImages() {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.e(TAG, "No Internet")
            return
        }

        val quoteDB = AppRoomDatabase.getDatabase(context)
        val quotesDao = quoteDB?.quotesDAO()
        // The DAO query runs on the calling thread.
        val itemsNotReady = quotesDao?.getNotReadyItems(NOT_READY_LIST_LIMIT)
        Logger.d(TAG, "List to download")
        itemsNotReady?.let { list ->
            if (!list.isEmpty()) {
                Logger.d(TAG, "Size ${list.size}")
                list.forEach {

                    // quotesDao!! cannot fail here because the list was returned by a non-null
                    // DAO.
                    val quoteData = getQuoteData(it.qid,
                            QuotesProvider.getJsonContentString(quotesDao!!, it.jsonContent))

                    quoteData?.let {
                        // Each image gets its own download, and whichever succeeds first marks the
                        // whole quote ready, whatever happens to the others.
                        PicassoDownload(quoteData.q_id, quoteData.bgImage).download()

                        quoteData.overlayViewData?.let { overlayViewData ->
                            PicassoDownload(quoteData.q_id, overlayViewData.imgURL).download()
                        }

                        quoteData.iconImage?.let { iconData ->
                            PicassoDownload(quoteData.q_id, iconData.imgURL).download()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for null or empty content and for content Gson cannot parse, so the caller
     * skips that quote; parse errors are only logged.
     */
    private fun getQuoteData(quoteID: String, quoteStringJson: String?): QuoteData? {
        var quoteObject: QuoteData? = null
        if (quoteStringJson == null || quoteStringJson.isEmpty()) {
            return null
        }
        val gson = GsonBuilder()
        gson.registerTypeAdapter(QuoteData::class.java, QuotesSerializer(quoteID, null, null))
        try {
            quoteObject = gson.create().fromJson(quoteStringJson, QuoteData::class.java)
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
        }
        return quoteObject
    }

    /**
     * Inner so that its callbacks can reach the outer context and TAG.
     */
    inner class PicassoDownload(var quoteID: String, var imgURL: String?) {


        fun download() {

            if (imgURL == null || imgURL!!.isEmpty()) {
                return
            }

            // The case-insensitive "http" prefix also admits https URLs and turns away local paths
            // and other schemes.
            if(imgURL!!.startsWith("http", true).not()){
                return
            }


            // fetch() downloads into Picasso's cache without a target, so later loads of the same
            // URL can be served from it.
            Picasso.get()
                    .load(imgURL)
                    .fetch(object : Callback {
                        override fun onSuccess() {

                            Logger.d(TAG, "Download success qID = $quoteID, img url = $imgURL")


                            // Picasso calls back on the main thread, so the database write is
                            // moved to an IO coroutine.
                            GlobalScope.launch(Dispatchers.IO){
                                AppRoomDatabase.getDatabase(context)?.quotesDAO()?.setIsReady(true,quoteID)
                            }
                        }

                        override fun onError(e: Exception) {
                            Logger.e(TAG, "Exception in loading url $imgURL")
                        }
                    })
        }

    }


}
