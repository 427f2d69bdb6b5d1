package edu.uci.calit2.antmonitor.lib.vpn

import android.content.Context
import android.location.LocationManager
import edu.uci.calit2.antmonitor.lib.util.SystemInfoUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.norvivan.databaseutils.model.nio.System as DeviceInfo
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.databaseutils.repository.NIORepository
import org.norvivan.mobile.utils.ExceptionHandler
import org.norvivan.mobile.utils.Point
import org.norvivan.mobile.utils.RayCasting

/** While the VPN is connected: device and location rounds; reports NON_USA / LOCATION_MOCKED. */
class LocationThread(
    private val context: Context,
    private val repository: MainRepository,
    private val onState: (VpnState) -> Unit
) : Thread() {

    override fun run() {
        // Ends when interrupted, either while sleeping or inside a round.
        while (!isInterrupted) {
            try {
                round()
            } catch (e: InterruptedException) {
                return
            } catch (e: Exception) {
                ExceptionHandler.sendToGrimlock(e.stackTraceToString(), JSONObject().put("thread", "LocationThread"),
                    VpnController.getInstance(context, repository).checkVpnState().toString(),
                    runBlocking { repository.getLoggedIn("auth") } ?: "", context)
            }
            try {
                sleep(ROUND_MS)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    /**
     * Writes one device.info row to the current NIO database, then reports a mocked location, or
     * a location outside every USA outline. Without any last known location nothing is written.
     */
    private fun round() {
        val manager = context.getSystemService(LocationManager::class.java)
        // The newest of the providers' last known locations
        val location = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time } ?: return
        val nio = NIORepository.of(context, repository.getCurrentDB()) ?: return
        val mocked = location.isFromMockProvider
        runBlocking {
            // Stored before the state is reported: the screen uploads the newest row when mocked.
            nio.insertSystem(DeviceInfo(
                location.latitude, location.longitude,
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK).format(Date()),
                location.accuracy.toInt(),
                SystemInfoUtils.getBatteryLevel(context).toInt(),
                SystemInfoUtils.isBatteryCharging(context).toString(),
                SystemInfoUtils.isCelluarConnected(context),
                SystemInfoUtils.isWifiConnected(context),
                mocked.toString()
            ))
        }
        if (mocked) {
            onState(VpnState.LOCATION_MOCKED)
        } else if (!RayCasting.check(RayCasting.geoFigures, Point(location.latitude, location.longitude))) {
            onState(VpnState.NON_USA)
        }
    }

    companion object {
        /** Time between two rounds. */
        const val ROUND_MS = 5 * 60 * 1000L
    }
}
