package com.cyterix.appbase.repositories

/**
 * Remote source of quotes; results arrive through a QuoteLoadCompleteListener.
 */
interface IQuotesRepository {
    fun getQuoteIDs()

    /**
     * Answers through onQuoteDataFetch or onQuoteDataFetchFail.
     */
    fun getQuoteContent(quoteID: String)
}
