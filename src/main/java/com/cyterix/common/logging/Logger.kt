/*
 * Forwards debug and error messages to Logcat; a null message is logged as "null".
 */
package com.cyterix.common.logging

import android.util.Log

object Logger {

    fun d(tag: String?, message: String?) {
        Log.d(tag, message.toString())
    }

    fun e(tag: String?, message: String?) {
        Log.e(tag, message.toString())
    }
}
