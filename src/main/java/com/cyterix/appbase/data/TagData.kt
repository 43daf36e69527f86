/*
 * Immutable tag record with optional label, color and image, plus language.
 */
package com.cyterix.appbase.data

data class TagData(
    val tag        : String,
    val tagLabel   : String?,
    val color      : String?,
    val img        : String?,
    val language   : String
)
