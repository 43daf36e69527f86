/*
 * Each test feeds a small JSON quote design through parse and checks the fields QuotesSerializer
 * fills: position sizes and rules, text properties, animation data and the background gradient.
 * label wraps the three content parts in the shape the serializer reads. anyPosition and anyText
 * are minimal parts for tests that look at only one part.
 */
package com.cyterix.appbase.data

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import com.cyterix.appbase.data.serializer.QuotesSerializer
import com.cyterix.appbase.db.QuoteTextDBObject
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A quote design's JSON parsed as the app parses it (Gson + QuotesSerializer, then formatVariables). */
@RunWith(RobolectricTestRunner::class)
class QuoteDesignParsingTest {

    /**
     * The other serializer arguments are fixed; only the text row and ratio vary, and the ratio is
     * expected back as fontResizeRatio.
     */
    private fun parse(json: String, text: QuoteTextDBObject? = null, ratio: Float = 1f): QuoteData =
        GsonBuilder().registerTypeAdapter(QuoteData::class.java, QuotesSerializer("q", text, "#102030", ratio))
            .create().fromJson(json, QuoteData::class.java)

    /**
     * Animation defaults to JSON null, so the key is present even when a test has no animation.
     */
    private fun label(textProperties: String, position: String, animation: String = "null") =
        """{"content": {"text_properties": $textProperties, "position": $position, "animation": $animation}}"""

    private val anyPosition = """{"size": "1*1", "position_end_rule": "-", "position_end": "-"}"""
    private val anyText = """{"text": "#ffffff"}"""

    @Test
    fun positionGivesSizeScaleAndRules() {
        // "90*-1" gives width 90 and height -1, and a single scale 1.5 sets scaleX only, leaving
        // scaleY at 1. Rules and ends pair by index as left, top, right, bottom; "parent+5" splits
        // into tag parent and margin 5, and " title+6" is trimmed. A "-" rule or an "x" or "-" end
        // leaves that side null.
        val p = parse(label(anyText, """{"size": "90*-1", "scale_xy": "1.5",
            "position_end_rule": "toLeft,toBottom,-,toTop", "position_end": "parent+5, title+6,x,-"}""")).quoteLabel!!.positionData
        assertEquals(listOf(90, -1, 1.5f, 1f), listOf(p.width, p.height, p.scaleX, p.scaleY))
        assertEquals(listOf("toLeft", "parent", 5), p.ruleLeft!!.let { listOf(it.ruleName, it.endViewTAG, it.margin) })
        assertEquals(listOf("toBottom", "title", 6), p.ruleTop!!.let { listOf(it.ruleName, it.endViewTAG, it.margin) })
        assertNull(p.ruleRight)
        assertNull(p.ruleBottom)
    }

    @Test
    fun positionWithoutFourRulesKeepsNone() {
        // A size without "*" gives 0 by 0, "2*3" sets both scales, and fewer than four rules keep
        // no rule at all.
        val p = parse(label(anyText, """{"size": "50", "scale_xy": "2*3", "position_end_rule": "toLeft,toTop",
            "position_end": "parent,parent"}""")).quoteLabel!!.positionData
        assertEquals(listOf(0, 0, 2f, 3f), listOf(p.width, p.height, p.scaleX, p.scaleY))
        assertNull(p.ruleLeft)
    }

    @Test
    fun textPropertiesFillWhatIsGivenAndKeepDefaultsElsewhere() {
        // "#ff0000,30" sets colour and size, with the font left at impact. The inner border's
        // unreadable size comes out as 3, equal to the border, with gap 5. A padding with two
        // values sets nothing, and an unparsable bg_color stays null.
        val t = parse(label("""{"text": "#ff0000,30", "stroke": "#00ff00,2", "padding": "4,8", "bg_color": "bad",
            "border": "#0000ff,3", "border_inner": "#000000,x,5", "gravity": "left"}""", anyPosition), ratio = 0.8f)
            .quoteLabel!!.textProperties
        assertEquals(listOf(Color.RED, 30, "impact"), listOf(t.textColor, t.textSize, t.fontName))
        assertEquals(listOf(Color.GREEN, 2, 3, 3, 5), listOf(t.strokeColor, t.strokeSize, t.borderSize, t.borderInnerSize, t.borderInnerGap))
        assertEquals(listOf(0, 0, 0, 0), listOf(t.paddingLeft, t.paddingTop, t.paddingRight, t.paddingBottom))
        assertNull(t.bgColor)
        assertEquals(5, t.textAlignment)
        assertEquals(0.8f, t.fontResizeRatio)

        // A third text value picks the font, and one unreadable padding entry becomes 0 while the
        // other three are kept. A colour with alpha is parsed in full.
        val u = parse(label("""{"text": "#ffffff,20,comic", "padding": "1,2,x,4", "bg_color": "#80000000", "gravity": "top"}""",
            anyPosition)).quoteLabel!!.textProperties
        assertEquals("comic", u.fontName)
        assertEquals(listOf(1, 2, 0, 4), listOf(u.paddingLeft, u.paddingTop, u.paddingRight, u.paddingBottom))
        assertEquals(Color.parseColor("#80000000"), u.bgColor)
        assertEquals(4, u.textAlignment)
    }

    @Test
    fun animationPropertiesAreFlattenedByType() {
        // pivot_x is given and pivot_y falls back to 0.5; each type's properties are flattened
        // into type_key entries.
        val a = parse(label(anyText, anyPosition, """{"types": "fade,scale", "pivot_x": "0.2",
            "properties": {"fade": {"duration": "800"}, "scale": {"from": "0.5"}}}""")).quoteLabel!!.animationData!!
        assertEquals(listOf(0.2f, 0.5f), listOf(a.pivotXVal, a.pivotYVal))
        assertEquals(mapOf("fade_duration" to "800", "scale_from" to "0.5"), a.animationProperties)
    }

    @Test
    fun gradientKeepsParsableColoursAndKnownOrientation() {
        // Colour entries are trimmed and the unparsable one is dropped; "bl_tr" maps to BL_TR.
        val g = parse("""{"bg_gradient": {"colors": "#ff0000, nope,#0000ff", "orientation": "bl_tr"}}""").bgGradientProperties!!
        assertEquals(listOf(Color.RED, Color.BLUE), g.arrColors)
        assertEquals(GradientDrawable.Orientation.BL_TR, g.gradientOrientation)
        // An unknown orientation falls back to TOP_BOTTOM.
        val h = parse("""{"bg_gradient": {"colors": "#ff0000", "orientation": "sideways"}}""").bgGradientProperties!!
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, h.gradientOrientation)
    }
}
