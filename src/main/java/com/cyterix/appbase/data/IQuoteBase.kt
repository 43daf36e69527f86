package com.cyterix.appbase.data

/**
 * Parts of a quote parsed from JSON strings; formatVariables turns those strings into typed values.
 */
interface IQuoteBase {
    /**
     * Turns the deserialised strings into the typed fields; call once after parsing.
     */
    fun formatVariables()
}
