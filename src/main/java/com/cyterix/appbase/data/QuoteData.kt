/*
 * Holds one quote and its visual parts as Gson deserializes them; each SerializedName key names
 * the JSON field that fills that property.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName

class QuoteData(
    var q_id: String,
    var quoteText: String?,
    var quoteTitleText: String?,
    var quoteAuthorText: String?,
    var innerBGPath: Int?,
    var bgPath: Int?,
    var themeColor: Int?,
    var language: String,
    var arrTags: ArrayList<TagData>?,

    @SerializedName("bg_image")
    private var _bgPath: String? = null,

    @SerializedName("overlay_image")
    var overlayViewData: QuoteIconData? = null,

    @SerializedName("icon_image")
    var iconImage: QuoteIconData? = null,

    @SerializedName("content")
    var quoteLabel: QuoteLabelText? = null,

    @SerializedName("title")
    var quoteTitle: QuoteLabelText? = null,

    @SerializedName("author")
    var quoteAuthor: QuoteLabelText? = null,

    @SerializedName("bg_gradient")
    var bgGradientProperties: GradientProperties? = null,

    var isFavourite: Boolean = false

) {

    /**
     * The no-argument form sets q_id and language to empty strings and the other required
     * arguments to null, leaving the rest at their defaults.
     */
    constructor() : this("", null, null, null, null, null, null, "", null)

    /**
     * Read-only access to the bg_image value.
     */
    val bgImage
        get() = _bgPath
}
