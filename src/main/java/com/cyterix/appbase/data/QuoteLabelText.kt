/*
 * Holds a text label's properties, position, animation and scale type. formatVariables formats the
 * position, then the text properties, then the animation, and turns an empty scale type into
 * CENTER_CROP.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.ui.Constants

class QuoteLabelText(
    @SerializedName("text_properties")
    var textProperties: QuoteTextProperties,
    @SerializedName("position")
    var positionData: PositionData,
    @SerializedName("animation")
    var animationData: AnimationData?,
    @SerializedName("scale_type")
    var scaleType: String?
) : IQuoteBase {


    override fun formatVariables() {
        this.positionData.formatVariables()
        this.textProperties.formatVariables()
        // Animation is optional, so it is formatted only when present.
        this.animationData?.formatVariables()

        if (this.scaleType.isNullOrEmpty()) {
            this.scaleType = Constants.IMG_SCALE_TYPE.CENTER_CROP
        }
    }

}
