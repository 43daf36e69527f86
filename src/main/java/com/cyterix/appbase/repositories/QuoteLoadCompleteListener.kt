/*
 * Callbacks a remote quotes source uses: first the list of quote ids, then for each requested
 * quote either its data and texts or a failure message.
 */
package com.cyterix.appbase.repositories

import com.cyterix.appbase.db.QuoteTextDBObject

interface QuoteLoadCompleteListener {
    fun onRetrieveQuoteIDs(quoteIDs: ArrayList<String>)

    fun onQuoteDataFetch(
        quoteID: String,
        jsonContent: String,
        quoteTexts: ArrayList<QuoteTextDBObject>,
        color: String?,
        ownerID: String?,
        viewCount: Int,
        notificationType: String?,
        tags: String?,
        isReady: Boolean
    )

    fun onQuoteDataFetchFail(quoteID: String, errorMsg: String)
}
