/*
 * A Gson deserializer that builds a QuoteData from one JSON object and then fills in values given
 * to its constructor: the quote id, the localized title, content and author from a
 * QuoteTextDBObject, a parsed theme color, and a font resize ratio for each text element. It also
 * calls formatVariables on each nested part that is present. When doProcessData is false, the
 * plain Gson result comes back with none of this applied. An IllegalStateException during parsing
 * is logged and turns into a null result instead of propagating.
 */
package com.cyterix.appbase.data.serializer

import android.graphics.Color
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.common.logging.Logger
import java.lang.reflect.Type

class QuotesSerializer(
    private val qID: String,
    private val quoteTextDBObject: QuoteTextDBObject?,
    private val themeColor: String?,
    private val fontResizeRatio: Float = 1f,
    private val doProcessData: Boolean = true
) : JsonDeserializer<QuoteData> {

    /**
     * A plain Gson() with no registered adapters maps the fields by reflection, so this
     * deserializer is not called again for the same type. typeOfT and context are not used.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): QuoteData? {
        try {
            // asJsonObject throws IllegalStateException for a JSON array or primitive, so such
            // input ends in the catch below and returns null.
            val data = Gson().fromJson(json.asJsonObject, QuoteData::class.java)

            if(false == doProcessData) {
                return data
            }

            // Each text field is overwritten even when quoteTextDBObject is null, in which case
            // all three become null whatever the JSON held.
            data.q_id = qID
            data.quoteTitleText = quoteTextDBObject?.titleText
            data.quoteText = quoteTextDBObject?.contentText
            data.quoteAuthorText = quoteTextDBObject?.authorText
            // parseColor takes forms such as "#RRGGBB"; an unrecognised string raises
            // IllegalArgumentException, which passes out of this method.
            data.themeColor = themeColor?.let {
                Color.parseColor(it)
            }

            data.overlayViewData?.formatVariables()
            data.iconImage?.formatVariables()
            data.quoteLabel?.formatVariables()
            data.quoteTitle?.formatVariables()
            data.quoteAuthor?.formatVariables()
            data.bgGradientProperties?.formatVariables()
            // Only these three text elements get the ratio; with the default of 1f, sizes stay
            // unchanged.
            data.quoteLabel?.textProperties?.fontResizeRatio = fontResizeRatio
            data.quoteTitle?.textProperties?.fontResizeRatio = fontResizeRatio
            data.quoteAuthor?.textProperties?.fontResizeRatio = fontResizeRatio


            // A null row or an empty language both yield "english"; the !! is reached only when
            // language is non-empty, which implies the row is non-null.
            data.language =
                if (true == quoteTextDBObject?.language.isNullOrEmpty()) {
                    "english"
                } else {
                    quoteTextDBObject!!.language
                }

            return data
        } catch (ex: IllegalStateException) {
            Logger.e(TAG, ex.message)
            return null
        }
    }

    companion object {
        private const val TAG = "QuotesSerializer"

    }
}
