/*
 * Holds an image layer's position, image URL, color, animation and scale type. formatVariables
 * prepares the nested position and animation data and fills in defaults before the layer is used.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.utils.StringsHelper

class QuoteIconData(
    @SerializedName("position")
    var positionData: PositionData,
    @SerializedName("img_url")
    private val _imgURL: String,
    @SerializedName("color")
    private var _bgColor: String,
    @SerializedName("animation")
    var animationData: AnimationData?,
    @SerializedName("scale_type")
    var scaleType: String?,
    @SerializedName("bg_image")
    var backgroundImage: String?,
    var bgColor: Int?
) : IQuoteBase {

    val imgURL
        get() = _imgURL

    override fun formatVariables() {

        this.positionData.formatVariables()
        this.animationData?.formatVariables()

        if (this.scaleType.isNullOrEmpty()) {
            this.scaleType = Constants.IMG_SCALE_TYPE.CENTER_CROP
        }

        // The color string is converted into bgColor only when it is non-empty; otherwise bgColor
        // keeps its current value, which is null if none was given.
        if (!_bgColor.isNullOrEmpty()) {
            this.bgColor = StringsHelper.toColor(_bgColor)
        }
    }
}
