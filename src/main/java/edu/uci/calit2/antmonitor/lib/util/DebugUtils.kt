/*
 * Logs verbose messages through Android's Log, splitting any message of _charLimit characters or
 * more into consecutive chunks of at most that length.
 */
package edu.uci.calit2.antmonitor.lib.util

import android.util.Log

object DebugUtils {
    var _charLimit = 2000

    @JvmStatic
    fun v(tag: String?, message: String): Int {
        if (message.length < _charLimit) {
            return Log.v(tag, message)
        }

        // For 4500 characters with the limit at 2000 this gives 2, so the chunks are [0,2000),
        // [2000,4000) and [4000,4500).
        val chunkCount: Int = message.length / _charLimit // integer division
        for (i in 0..chunkCount) {
            var max: Int = _charLimit * (i + 1)
            if (max >= message.length) {
                Log.v(tag, message.substring(_charLimit * i))
            } else {
                Log.v(tag, message.substring(_charLimit * i, max))
            }
        }
        return 1
    }
}
