package com.cyterix.appbase.utils

import android.graphics.Color
import android.widget.EditText
import com.cyterix.common.logging.Logger

object StringsHelper {

    fun toInt(strValue: String?, defaultValue: Int = 0): Int {
        try {
            // Input is trimmed first, so " 42 " yields 42; null or unparsable text such as "4x"
            // falls through to defaultValue.
            if (strValue != null) return strValue.trim().toInt()
        } catch (ignored: Exception) {
        }
        return defaultValue
    }

    fun toBoolean(strValue: String?, defaultValue: Boolean): Boolean {
        var returnValue = defaultValue
        try {
            // Kotlin's toBoolean returns true only for "true", ignoring case, so any other text
            // gives false rather than defaultValue; defaultValue applies only to null.
            if (strValue != null) returnValue = strValue.trim().toBoolean()
        } catch (ignored: Exception) {
        }
        return returnValue
    }

    fun toFloat(strValue: String?, defaultValue: Float): Float {
        try {
            if (strValue != null) return strValue.trim().toFloat()
        } catch (ignored: Exception) {
        }
        return defaultValue
    }

    fun toColor(strColor: String?, defaultValue: Int = Color.TRANSPARENT): Int
    {
        try {
            // Null or empty strings and unknown color formats all return defaultValue instead of
            // throwing.
            if(strColor.isNullOrEmpty())
                return defaultValue
            return Color.parseColor(strColor)
        }
        catch (e: Exception) {
            return defaultValue
        }
    }

    /**
     * Blank text and unparsable numbers both give 0.0, which the caller cannot tell apart from an
     * entered zero; parse failures are only logged at debug level.
     */
    fun parseString(editText : EditText): Double {
        var number = 0.0
        val strInput = editText.text.toString().trim()
        if(strInput.isNotEmpty()) {
            try {
                number = strInput.toDouble()
            }
            catch (e: Exception) {
                Logger.d("StringsHelper", e.message)
            }
        }
        return number
    }

    fun parseString(strInput : String): Double {
        var number = 0.0
        val input = strInput.trim()
        if(input.isNotEmpty()) {
            try {
                number = input.toDouble()
            }
            catch (e: Exception) {
                Logger.d("StringsHelper", e.message)
            }
        }
        return number
    }
}
