/*
 * Wraps a stack trace, extra JSON, the VPN state and a timestamp in one exception.info record and
 * posts it with the given auth value to the grimlock endpoint's /record path.
 */
package org.norvivan.mobile.utils

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import edu.uci.calit2.antmonitor.lib.util.NetworkRequests
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

@Keep // for ProGuard -   do not remove or modify!
class ExceptionHandler() {
    companion object {
        @Throws(JSONException::class)
        fun sendToGrimlock(stack_trace: String, extra: JSONObject, vpnState: String,auth : String,context : Context) {
            // Local time to the millisecond with a numeric zone offset such as +0100.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK)
            val result_json = JSONObject()
            result_json.put("stack_trace", stack_trace)
            result_json.put("extra", extra)
            result_json.put("type", "exception.info")
            result_json.put("vpnState", vpnState)
            result_json.put("eventTimestamp", dateFormat.format(Date()))
            Log.d("", "Logging exception to grimlock")
            try {
                // The endpoint follows the norvivan.server system property when it is set.
                NetworkRequests.postRequest(
                    URL(ConstantValues.GRIMLOCK_ENDPOINT + "/record"),
                    result_json.toString(),
                    "2.0.0",
                    ConstantValues.MAX_RETRIES,
                    "",
                    auth,
                    true
                )
            } catch (e: MalformedURLException) {
                // Only these two failures are caught and logged, which drops the record; any other
                // exception reaches the caller.
                Log.d("ExceptionHandler", "Malformed URL")
            } catch (e: OutOfMemoryError) {
                Log.d("ExceptionHandler", "JSON object too big to parse as str")
            }
        }
    }
}
