/*
 * Runs LocationThread once per round against Robolectric's location and battery services. It
 * checks the device.info rows written to NIO_1 and the VpnState reported through the thread's
 * callback. Each round sets a last known GPS location, starts a new thread, waits for a new row
 * and then interrupts and joins it, so rounds never overlap. ThreadTestSupport holds the database
 * reset and the polling wait that the thread tests share.
 */
package edu.uci.calit2.antmonitor.lib.vpn

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import androidx.test.core.app.ApplicationProvider
import edu.uci.calit2.antmonitor.lib.vpn.ThreadTestSupport.await
import edu.uci.calit2.antmonitor.lib.vpn.ThreadTestSupport.resetNioDatabases
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.databaseutils.database.NIO_1
import org.norvivan.databaseutils.database.NIO_2
import org.norvivan.databaseutils.repository.NIORepository
import org.norvivan.mobile.NioApplication
import org.norvivan.mobile.utils.StartAtBootReceiver
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Rounds of the location/device monitor, as VpnClient runs it while connected. */
@RunWith(RobolectricTestRunner::class)
class LocationThreadTest {
    private val app = ApplicationProvider.getApplicationContext<NioApplication>()
    private val repository = StartAtBootReceiver().also { it.onReceive(app, Intent("none")) }.repository
    /**
     * States are added from LocationThread while the test thread reads them, hence a thread-safe
     * list.
     */
    private val states = CopyOnWriteArrayList<VpnState>()

    @Before
    fun setUp() {
        resetNioDatabases()
        // Sticky battery state: level 45 of scale 100, charging. Every row must then show 45 and
        // "true".
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        await { repository.getCurrentDatabase().get() == "NIO-1" }
    }

    private fun rows() = runBlocking { NIO_1.getInstance(app).systemDao.getLocation(0, 100) }

    /** One round with this last known location; waits for its row, and for a state when one is expected. */
    private fun round(lat: Double, lon: Double, mock: Boolean, expected: VpnState?) {
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply {
                // An accuracy of 12f is stored as locationAccuracyInMeters 12.
                latitude = lat; longitude = lon; accuracy = 12f; time = System.currentTimeMillis(); isMock = mock
            })
        // Counts taken before the thread starts let the wait see only this round's row and state.
        val before = rows().size
        val seen = states.size
        val thread = LocationThread(app, repository) { states.add(it) }
        thread.start()
        await { rows().size > before && (expected == null || states.size > seen) }
        thread.interrupt()
        thread.join(5000)
        // getOrNull gives null when no state arrived, which is what a null expected asks for.
        assertEquals(expected, states.getOrNull(seen))
    }

    @Test
    fun roundsWriteDeviceRowsAndReportForeignAndMockedLocations() {
        // A US location reports nothing, a Paris location reports NON_USA, and a mocked location
        // reports LOCATION_MOCKED even inside the US.
        round(40.71, -74.0, false, null)                      // New York
        round(48.85, 2.35, false, VpnState.NON_USA)           // Paris
        round(40.71, -74.0, true, VpnState.LOCATION_MOCKED)
        val rows = rows()
        // Rows come back in round order.
        assertEquals(listOf(40.71, 48.85, 40.71), rows.map { it.lat })
        assertEquals(listOf("false", "false", "true"), rows.map { it.isLocationMocked })
        assertTrue(rows.all { it.batteryPercentage == 45 && it.isCharging == "true" && it.locationAccuracyInMeters == 12 && it.type == "device.info" })
        // the record the VPN screen uploads when the location is mocked
        val mocked = runBlocking { NIORepository(NIO_1.getInstance(app)).getMockedLocationData() }!!
        assertTrue(mocked, mocked.contains("\"isLocationMocked\":\"true\""))
    }
}

/** Shared by the tests of the VPN engine's threads. */
object ThreadTestSupport {
    /** NIO_1/NIO_2 keep their instance in a static field, which would outlive the test's files. */
    fun resetNioDatabases() {
        for (db in listOf(NIO_1::class.java, NIO_2::class.java))
            // INSTANCE is a private static field, so reflection makes it accessible and sets it to
            // null.
            db.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** Polls for at most 10 s. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms. check throws IllegalStateException once 10 s have passed with the
        // condition still false.
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met within 10 s" }
            Thread.sleep(20)
        }
    }
}
