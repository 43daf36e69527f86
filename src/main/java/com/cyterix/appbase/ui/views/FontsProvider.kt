package com.cyterix.appbase.ui.views

/**
 * Fonts are kept per language in assets: fonts/<language>/<fontName>.ttf
 */
object FontsProvider {

    /**
     * Example: fontName "impact" with language "english" gives "fonts/english/impact.ttf".
     */
    fun getAssetFontPath(fontName: String, language: String): String = "fonts/$language/$fontName.ttf"
}
