/*
 * Forwards each tag and message unchanged to android.util.Log at debug, info or error level.
 */
package com.gartelix.modulehome.abc

import android.util.Log

/** Log lines to android.util.Log. */
object Logger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
