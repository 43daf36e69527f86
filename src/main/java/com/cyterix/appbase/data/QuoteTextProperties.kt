/*
 * Holds the text styling for a quote. Gson fills the private raw strings from their JSON keys, and
 * formatVariables parses them into the typed public fields. The typed fields reflect the JSON only
 * after formatVariables runs; until then they keep their constructor defaults. Most raw strings
 * are comma-separated lists, and a missing part keeps the field's existing value.
 */
package com.cyterix.appbase.data

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.utils.StringsHelper

class QuoteTextProperties(
    @SerializedName("text") private var _text : String = "",
    @SerializedName("stroke") private var _stroke : String = "",
    @SerializedName("padding") private var _paddingString : String = "",
    @SerializedName("bg_color") private var _bg_color : String = "",
    @SerializedName("border") private var _border : String = "",
    @SerializedName("border_inner") private var _border_inner : String = "",
    @SerializedName("gravity") private var _text_gravity : String = "",
    var textColor            : Int = Color.parseColor("#ffffff"),
    var textSize             : Int = 20,
    var fontName             : String = "impact",
    var strokeColor          : Int = Color.parseColor("#000000"),
    var strokeSize           : Int = 0,
    var borderColor          : Int = Color.parseColor("#00000000"),
    var borderSize           : Int = 0,
    var borderInnerColor     : Int = Color.parseColor("#00000000"),
    var borderInnerSize      : Int = 0,
    var borderInnerGap       : Int = 0,
    var paddingLeft          : Int = 0,
    var paddingTop           : Int = 0,
    var paddingRight         : Int = 0,
    var paddingBottom        : Int = 0,
    var bgColor              : Int? = null,
    @SerializedName("bg_image")
    var backgroundImage         : String? = null,
    @SerializedName("bg_image_color")
    var backgroundImageColorOverlay : String? = null,
    var fontResizeRatio      : Float = 1f,
    var textAlignment        : Int = Constants.POSITION.MAP_TEXT_ALIGNMENT["center"]!!
) : IQuoteBase {

    override fun formatVariables() {
        // text
        // color,size,font
        val textStrings = _text.split(",")
        // String.split always returns at least one element, so this check always passes; for an
        // empty string the single part is "" and goes to toColor with textColor as the default.
        if(textStrings.isNotEmpty()) {
            textColor = StringsHelper.toColor(textStrings[0], defaultValue = textColor)
            // Example: "#ff0000,32,arial" sets the color, size 32 and font "arial", while
            // "#ff0000" alone changes only the color.
            if(textStrings.size > 1){
                textSize  = StringsHelper.toInt(textStrings[1], defaultValue = textSize)
                if(textStrings.size > 2){
                    // The font name is taken as written and is not trimmed, so a space after the
                    // comma stays in the name.
                    fontName  = textStrings[2]
                }
            }
        }
        // stroke
        // color,size
        val strokeStrings = _stroke?.split(",")
        // Stroke format is color,size; with a single part only strokeColor changes.
        if(!strokeStrings.isNullOrEmpty()) {
            strokeColor = StringsHelper.toColor(strokeStrings[0], defaultValue = strokeColor)
            if(strokeStrings.size > 1){
                strokeSize  = StringsHelper.toInt(strokeStrings[1], defaultValue = strokeSize)
            }
        }
        // border
        val borderStrings = _border?.split(",")
        // Border format is color,size, parsed the same way as the stroke.
        if(!borderStrings.isNullOrEmpty()) {
            borderColor = StringsHelper.toColor(borderStrings[0], defaultValue = borderColor)
            if(borderStrings.size > 1){
                borderSize  = StringsHelper.toInt(borderStrings[1], defaultValue = borderSize)
            }
        }
        // border inner
        // color,size,gap
        val borderInnerStrings = _border_inner?.split(",")
        // Inner border format is color,size,gap, with each later part optional.
        if(!borderInnerStrings.isNullOrEmpty()) {
            borderInnerColor = StringsHelper.toColor(borderInnerStrings[0], defaultValue = borderInnerColor)
            if(borderInnerStrings.size > 1){
                borderInnerSize  = StringsHelper.toInt(borderInnerStrings[1], defaultValue = borderSize)
                if(borderInnerStrings.size > 2){
                    borderInnerGap  = StringsHelper.toInt(borderInnerStrings[2], defaultValue = borderInnerGap)
                }
            }
        }
        val paddingStrings = _paddingString?.split(",")
        // Padding applies only with exactly four parts, in left,top,right,bottom order; any other
        // count leaves all four values unchanged, so "4,8" does nothing.
        if(!paddingStrings.isNullOrEmpty() && paddingStrings.size==4) {
            // Unlike the other fields, an unparsable part here becomes 0 instead of keeping the
            // earlier value.
            paddingLeft   = StringsHelper.toInt(paddingStrings[0], defaultValue = 0)
            paddingTop    = StringsHelper.toInt(paddingStrings[1], defaultValue = 0)
            paddingRight  = StringsHelper.toInt(paddingStrings[2], defaultValue = 0)
            paddingBottom = StringsHelper.toInt(paddingStrings[3], defaultValue = 0)
        }
        if(!_bg_color.isNullOrEmpty()){
            // Color.parseColor throws IllegalArgumentException for an unknown format; the catch
            // leaves bgColor as it was, which is null by default.
            try {
                val color = Color.parseColor(_bg_color)
                bgColor = color
            }catch(ex: Exception){
            }
        }

        // parse the text alignment (if it exists)
        if(!_text_gravity.isNullOrEmpty() && Constants.POSITION.MAP_TEXT_ALIGNMENT.containsKey(_text_gravity)){
            // Unknown gravity names fail the containsKey check and are ignored, so textAlignment
            // keeps its earlier value, which is "center" by default.
            textAlignment = Constants.POSITION.MAP_TEXT_ALIGNMENT[_text_gravity]!!
        }
    }
}
