/*
 * An AndroidViewModel that pages quotes out of a Room database on IO coroutines and publishes them
 * through four LiveData streams: the main list, the next batch, the favourites and the
 * tag-filtered list. Every load goes through getQuotesFromDB. It picks rows by the selected tag or
 * by the favourite flag, puts quotes requested by ID in front, looks up their text in the stored
 * language with an english fallback, and decodes each quote's JSON with Gson and QuotesSerializer.
 * The shared paging state (selectedTag and pageOffset) is changed under the provider's own
 * monitor. Pending view counts held in shared preferences are written to the database before the
 * main list and the tag list load. While paging, the last row of a page that has a notification
 * type can be held back as the next notification; its image is prefetched with Picasso and its ID
 * is saved to shared preferences.
 */
package com.cyterix.appbase.models

import android.app.Application
import android.content.Context
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.serializer.QuotesSerializer
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteDBObject
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.db.QuotesDAO
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.JsonHelper
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QuotesProvider(application: Application) : AndroidViewModel(application) {
    private val TAG = QuotesProvider::class.java.simpleName

    /**
     * All four streams are filled with postValue from IO coroutines, so observers receive the
     * lists on the main thread.
     */
    val liveQuotesList = MutableLiveData<java.util.ArrayList<QuoteData>?>()
    val liveQuotesListNextBatch = MutableLiveData<java.util.ArrayList<QuoteData>?>()
    val liveQuotesListFavourites = MutableLiveData<java.util.ArrayList<QuoteData>?>()
    val liveQuotesTagsList = MutableLiveData<java.util.ArrayList<QuoteData>?>()
    /**
     * Row offset of the next page for the current tag. Only non-favourite loads in getQuotesFromDB
     * advance it, and setSelectedTag sets it back to 0.
     */
    private var pageOffset: Int = 0
    /**
     * ID of the quote held back for the next notification. While it is set, paged lists leave that
     * quote out. getQuotesList clears it, and so does a failed image prefetch.
     */
    private var preparedNotificationID: String? = null
    /**
     * "all" turns the tag filter off. Any other value is wrapped in % wildcards and passed to the
     * DAO query.
     */
    private var selectedTag: String = "all"

    /**
     * The IDs in arrQIDsToAppend are placed in front of the first page of the new tag. The
     * progress provider is called with null only after the list has been posted.
     */
    fun setSelectedTag(currTag: String, progressMessageProvider: ProgressMessageProvider? = null, arrQIDsToAppend: ArrayList<String>? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            // The tag and offset are reset inside the IO coroutine, so a fetchNextBatch started
            // before it runs still reads the previous tag and offset. The reset and the first page
            // hold the provider's lock, so no other page load runs in between.
            val quotesList = synchronized(this@QuotesProvider) {
                selectedTag = currTag
                pageOffset = 0
                updateViewsCount()
                getQuotesFromDB(arrQIDsToAppend)
            }
            liveQuotesTagsList.postValue(quotesList)
            progressMessageProvider?.showMessage(null)
        }
    }


    /**
     * This clears the held-back notification on the calling thread before the load starts, so the
     * load may hold back a new quote. Unlike setSelectedTag it leaves pageOffset alone, so it
     * continues from the current offset.
     */
    fun getQuotesList(arrQIDsToAppend: ArrayList<String>? = null) {
        preparedNotificationID = null
        GlobalScope.launch(Dispatchers.IO) {
            updateViewsCount()
            val arr = ArrayList<QuoteData>()
            arr.addAll(getQuotesFromDB(arrQIDsToAppend))
            liveQuotesList.postValue(arr)
        }
    }

    /**
     * The offset in the log is read outside the lock, so it can differ from the one the query
     * uses. When no rows remain, an empty list is posted.
     */
    fun fetchNextBatch() {
        Logger.d(TAG, "Fetching next batch " + pageOffset)
        GlobalScope.launch(Dispatchers.IO) {
            val quotesListFinal = getQuotesFromDB()
            liveQuotesListNextBatch.postValue(quotesListFinal)
        }
    }

    /**
     * This returns quietly when no database is available. Lists that were already posted are not
     * refreshed.
     */
    fun updateFavourite(isFavourite: Boolean, quoteID: String) {
        GlobalScope.launch(Dispatchers.IO) {
            Logger.d(TAG, "Setting to fav " + isFavourite + " id " + quoteID)
            val database = AppRoomDatabase.getDatabase(getApplication()) ?: return@launch
            database.quotesDAO()?.setFav(isFavourite, quoteID)
        }
    }

    fun getFavourites() {
        GlobalScope.launch(Dispatchers.IO) {
            // Favourites skip the tag filter and the offset, and they never hold back a
            // notification quote.
            val quotesListFinal = getQuotesFromDB(null, true)
            liveQuotesListFavourites.postValue(quotesListFinal)
        }
    }

    /**
     * This locks the same monitor as the block in setSelectedTag, so reading a page and moving
     * pageOffset never interleave with a tag reset.
     */
    @Synchronized
    private fun getQuotesFromDB(
        arrQIDsToAppend: ArrayList<String>? = null,
        fetchFavourites: Boolean = false
    ): ArrayList<QuoteData> {
        val database = AppRoomDatabase.getDatabase(getApplication())
        val quotesDAO = database?.quotesDAO()
        val quotesDB = when {
            // Favourites ignore the tag filter and pageOffset, and leave pageOffset as it is.
            fetchFavourites -> quotesDAO?.getFavourites()
            selectedTag == "all" -> quotesDAO?.getQuotes(Constants.BATCH_COUNT, pageOffset)
            else -> quotesDAO?.getQuotes(Constants.BATCH_COUNT, pageOffset, "%$selectedTag%")
        }
        var currList: ArrayList<QuoteDBObject>? = null
        if (quotesDB != null) {
            currList = quotesDB as? ArrayList<QuoteDBObject>

        }
        // Only the rows of the page itself move the offset: favourites and the IDs added below
        // come from outside it.
        val pageRows = if (fetchFavourites) 0 else currList?.size ?: 0
        // Each ID that is found is inserted at index 0, so the IDs end up in reverse order: [a, b]
        // gives [b, a, page rows...]. IDs with no row are skipped.
        if (!arrQIDsToAppend.isNullOrEmpty()) {
            for (currQID in arrQIDsToAppend) {
                val quoteDBObject = quotesDAO?.getQuoteForId(currQID)
                Logger.d(TAG, "Appending item before $quoteDBObject")
                if (quoteDBObject != null) {
                    if (currList == null) currList = ArrayList()
                    currList.add(0, quoteDBObject)
                }
            }
        }

        val returnList = ArrayList<QuoteData>()
        // With no page rows and no appended quotes, an empty list is returned and pageOffset keeps
        // its value.
        if (currList.isNullOrEmpty()) {
            Logger.d(TAG, "Resetting page offset $pageOffset")
            return returnList
        }
        var count = 0
        // The language is read once per load and used for every row.
        val quotesLanguage = SharedPrefStorage.getQuotesLanguage(getApplication())
        // The offset moves by the rows of the page, so the next page starts right after it;
        // prepending two quotes to a page of 20 moves the offset by 20.
        pageOffset += pageRows
        for (currQuoteDB in currList) {
            val quotesTextDAO = AppRoomDatabase.getDatabase(getApplication())?.quotesTextDAO()
            // When the preferred language has no text, the english text is used. If that is
            // missing too, null is passed on to the serializer.
            var quoteText = quotesTextDAO?.getQuotesText(currQuoteDB.qid, quotesLanguage)
            if (quoteText == null) {
                Logger.d(TAG, "Selecting for english")
                quoteText = quotesTextDAO?.getQuotesText(currQuoteDB.qid, "english")
            }
            // jsonContent can hold either JSON or an id_ reference; getJsonContentString resolves
            // a reference before parsing.
            val quoteData = getQuoteData(
                currQuoteDB.jsonContent!!,
                currQuoteDB.qid,
                quoteText,
                currQuoteDB.themeColor,
                currQuoteDB.tags
            )
            // A quote that fails to decode is skipped and does not advance count.
            if (quoteData != null) {
                quoteData.isFavourite = currQuoteDB.isFav ?: false
                if (fetchFavourites) {
                    returnList.add(quoteData)
                } else {
                    // The last decoded row of a non-favourite page is held back when no
                    // notification is prepared yet and the row has a notification type. count
                    // counts only decoded rows, so it matches currList.size - 1 only when no
                    // earlier row failed. Example: a page of 20 whose 20th row has a type returns
                    // 19 quotes.
                    if (preparedNotificationID.isNullOrEmpty() && count == currList.size - 1 && !currQuoteDB.notificationType.isNullOrEmpty()) {
                        Logger.d(TAG, "Preparing for notification ${quoteData.q_id}")

                        prepareForNextNotification(
                            quoteData,
                            SharedPrefStorage.getLastShownNotificationID(
                                getApplication()
                            )
                        )
                        return returnList
                    }
                    // A held-back quote that shows up again on a later page is skipped.
                    if (preparedNotificationID.isNullOrEmpty() || quoteData.q_id != preparedNotificationID) {
                        returnList.add(quoteData)
                    } else {
                        Logger.d(TAG, "This is current notification item. Not adding it ${quoteData.q_id}")
                    }
                }
                count++
            }
        }
        return returnList
    }

    /**
     * This acts only when nothing is prepared. If the quote is the one shown last time, it is not
     * held back and no image is fetched, and the current (null) ID is written to preferences.
     */
    private fun prepareForNextNotification(quoteData: QuoteData, prevClickedNotificationID: String?) {
        if (preparedNotificationID.isNullOrEmpty()) {
            var canPrepare = true
            if (prevClickedNotificationID.isNullOrEmpty()) {
                preparedNotificationID = quoteData.q_id
            } else {
                if (quoteData.q_id == prevClickedNotificationID) {
                    canPrepare = false

                } else {
                    preparedNotificationID = quoteData.q_id
                }
            }
            if (canPrepare) {
                val bgImage = quoteData.bgImage
                // Only URLs that start with http (in any case) are prefetched.
                if (!bgImage.isNullOrEmpty() && bgImage.startsWith("http", true)) {
                    fetchNotificationImage(bgImage)
                }
            }
            Logger.d(TAG, "prepared notification id $preparedNotificationID")
            SharedPrefStorage.setPreparedNotificationID(getApplication(), preparedNotificationID)
        }
    }

    /**
     * Picasso fetches the image into its cache without a target. On error the held-back ID is
     * cleared both in memory and in preferences.
     */
    private fun fetchNotificationImage(imageURL: String?) {
        if (imageURL.isNullOrEmpty())
            return
        if (!imageURL.startsWith("http", true))
            return
        Logger.d(TAG, "Fetching image $imageURL")
        Picasso.get()
            .load(imageURL)
            .fetch(object : Callback {
                override fun onSuccess() {
                }

                override fun onError(e: Exception) {
                    Logger.d(TAG, "Fetching image failed")
                    preparedNotificationID = null
                    SharedPrefStorage.setPreparedNotificationID(getApplication(), null)
                }
            })
    }

    /**
     * The Gson instance is built for each quote because the serializer is bound to this quote's
     * ID, text, theme color and font ratio; 1.0f is passed as the ratio fallback. A parse error is
     * logged and gives null. If only the tag lookup throws, the parsed quote is returned without
     * tags.
     */
    private fun getQuoteData(
        quoteStringJson: String,
        qID: String,
        quoteTextDBObject: QuoteTextDBObject?,
        themeColor: String?,
        tags: String?
    ): QuoteData? {
        val database = AppRoomDatabase.getDatabase(getApplication())
        val strJson = getJsonContentString(database?.quotesDAO(), quoteStringJson)
        val gsonBuilder = GsonBuilder()
        val fontResizeRatio = StringsHelper.toFloat(quoteTextDBObject?.fontResizeRatio, 1.0f)
        gsonBuilder.registerTypeAdapter(
            QuoteData::class.java,
            QuotesSerializer(qID, quoteTextDBObject, themeColor, fontResizeRatio)
        )
        var quoteData: QuoteData? = null
        try {
            quoteData = gsonBuilder.create().fromJson(strJson, QuoteData::class.java)
            quoteData.arrTags =
                TagsProvider.getTagDetails(getApplication(), tags, AppRoomDatabase.getDatabase(getApplication())!!)
        } catch (error: Exception) {
            Logger.e(TAG, error.message)
        }
        return quoteData
    }

    /**
     * This runs on the calling thread. setSelectedTag and getQuotesList call it from IO
     * coroutines.
     */
    fun updateViewsCount() {
        val setQuotesIDs = SharedPrefStorage.getViewsCountToUpdateIDs(getApplication())
        if (!setQuotesIDs.isNullOrEmpty()) {
            val database = AppRoomDatabase.getDatabase(getApplication())
            // Only the IDs just written are removed, so IDs added between the read and the remove
            // wait for the next update.
            database?.quotesDAO()?.updateViewsCount(setQuotesIDs.toList())
            // Only the IDs just written are removed, so IDs added between the read and the
            // remove wait for the next update.
            SharedPrefStorage.removeViewCountSet(getApplication(), setQuotesIDs)
        }
    }


    /**
     * The asset files, texts and colors are matched by index, so the three lists must stay the
     * same length.
     */
    private fun quotesListFromAssets(): ArrayList<QuoteData> {
        val arrListItems: java.util.ArrayList<String> = arrayListOf("quote1.json", "quote_no_overlay.json")
        val arrListTextItems: java.util.ArrayList<Pair<String, String>> = arrayListOf(
            Pair("Yes", "If you think, You can"), Pair("T2", "I am, Because I tried")
        )
        val arrListThemeColor: java.util.ArrayList<Int> = arrayListOf(Color.parseColor("#2786DC"), Color.parseColor("#202328"))
        val quotesList = java.util.ArrayList<QuoteData>()
        for (i in arrListItems.indices) {
            val strQuoteJson = getStringFromJson(getApplication(), arrListItems[i])
            val textObject = arrListTextItems[i]
            val quoteTextDBObject = QuoteTextDBObject(
                i.toString(), textObject.first, textObject.second,
                null, "english", "1"
            )
            val quoteData =
                if (strQuoteJson != null) getQuoteData(strQuoteJson, i.toString(), quoteTextDBObject, null, null) else null
            if (quoteData != null) {
                // The theme color is set after decoding because null was passed to the serializer.
                quoteData.themeColor = arrListThemeColor[i]
                quotesList.add(quoteData)
            }

        }
        return quotesList
    }


    /**
     * Lines are joined without separators. Any failure is logged and gives null.
     */
    private fun getStringFromJson(context: Context, jsonFileName: String): String? {
        var jsonStr: String? = null
        try {
            val `is` = context.getAssets().open(jsonFileName)
            val reader = BufferedReader(InputStreamReader(`is`, "utf-8"))
            val myOutput = StringBuilder()
            var myLine = reader.readLine()
            while (myLine != null) {
                myOutput.append(myLine)
                myLine = reader.readLine()
            }
            reader.close()
            jsonStr = myOutput.toString()
        } catch (error: Exception) {
            Logger.e(TAG, error.message)
        }
        return jsonStr
    }


    companion object {
        /**
         * Example: "id_42#|&{...}" loads the stored content for "42" and merges the overwrite into
         * it. With more than one separator, the overwrite is ignored. An unknown ID gives the
         * DAO's empty result. "id_" alone, and any text without the prefix, is returned unchanged.
         */
        fun getJsonContentString(quotesDAO: QuotesDAO?, quoteIdOrStringContent: String?): String? {
            if (quoteIdOrStringContent.isNullOrEmpty()) {
                return quoteIdOrStringContent
            }
            //Content starting with id_ refers to a stored quote, optionally followed by "#|&" and a JSON overwrite
            if (quoteIdOrStringContent.startsWith("id_")) {
                //remove prefix id_
                val idPart = quoteIdOrStringContent.substring(3)
                if (idPart.isNotEmpty()) {
                    val arr = idPart.split("#|&")
                    //First one is quote_id
                    val quoteID = arr[0]
                    var quoteJsonString = quotesDAO?.getQuoteContentForId(quoteID)
                    if (!quoteJsonString.isNullOrEmpty()) {
                        if (arr.size == 2) {
                            val jsonOverwrite = arr[1]
                            if (jsonOverwrite.isNotEmpty()) {
                                quoteJsonString = JsonHelper.overwriteJson(quoteJsonString, jsonOverwrite)
                            }
                        }
                    }
                    return quoteJsonString
                }
            }
            return quoteIdOrStringContent
        }
    }

}
