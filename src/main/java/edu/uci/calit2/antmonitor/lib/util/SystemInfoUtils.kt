/*
 * Reads device state for callers: battery charging status and percentage from the sticky battery
 * broadcast, and Wi-Fi or mobile connection state as text.
 */
package edu.uci.calit2.antmonitor.lib.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager

import androidx.core.content.ContextCompat

object SystemInfoUtils {

    fun isBatteryCharging(context: Context) : Boolean {
        // Registering a null receiver only returns the last sticky battery broadcast; no receiver
        // stays registered. A null intent leads to -1 and false.
        val batteryStatus: Intent? =
                IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter -> context.registerReceiver(null, ifilter) }
        val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL
    }

    fun getBatteryLevel(context: Context) : Double {
        val batteryStatus: Intent? =
                IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter -> context.registerReceiver(null, ifilter) }
        var level = -1.0
        batteryStatus?.apply {
            // Percentage from level over scale, e.g. level 45 with scale 50 gives 90.0; without an
            // intent the result stays -1.0.
            level = (getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100).toDouble() / getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        }
        return level
    }

    fun isWifiConnected(context: Context): String {
        val connManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)!!
        val mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        // Yields "true" or "false", or "null" when no network info exists for that type; the !!
        // above throws if the service is missing.
        return (mWifi?.isConnected).toString()
    }

    fun isCelluarConnected(context: Context): String{
        val connManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)!!
        // Same string results as the Wi-Fi check.
        val mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        return (mMobile?.isConnected).toString()
    }

}
