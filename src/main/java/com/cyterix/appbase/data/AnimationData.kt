package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.utils.StringsHelper

/**
 * JSON: {"types": "fade,scale", "pivot_x": "0.5", "pivot_y": "0.5",
 * "properties": {"fade": {"from": "0", "to": "1", "duration": "800", ...}, "scale": {...}}}.
 * formatVariables flattens properties into animationProperties as "<type>_<key>", e.g.
 * "fade_duration" -> "800". Pivots are fractions of the view size, 0.5 (the centre) by default.
 */
class AnimationData(
    @SerializedName("types")
    var types: String? = null,
    @SerializedName("pivot_x")
    private var _pivotX: String? = null,
    @SerializedName("pivot_y")
    private var _pivotY: String? = null,
    @SerializedName("properties")
    private var _properties: HashMap<String, HashMap<String, String>>? = null,
    var pivotXVal: Float = 0.5f,
    var pivotYVal: Float = 0.5f,
    var animationProperties: HashMap<String, Any?> = HashMap()
) : IQuoteBase {

    /**
     * Fills the typed pivots and the flat property map from the parsed strings; call after
     * deserialising.
     */
    override fun formatVariables() {
        // 0.5 is the fallback handed to StringsHelper.toFloat, so a missing pivot stays centred.
        pivotXVal = StringsHelper.toFloat(_pivotX, 0.5f)
        pivotYVal = StringsHelper.toFloat(_pivotY, 0.5f)
        // Entries are added to the existing map, and null properties leave it as it was. Type "a"
        // with key "_b" and type "a_" with key "b" both give "a__b", and the later one wins.
        _properties?.forEach { (type, properties) ->
            properties.forEach { (key, value) -> animationProperties[type + "_" + key] = value }
        }
    }
}
