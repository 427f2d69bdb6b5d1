/*
 * Builds each worker through the application's worker factory, as WorkManager would, and awaits
 * its doWork on the test thread. It then checks the rows, notifications, scheduled work and stored
 * config the worker leaves behind. Inputs come from Robolectric's system-service shadows, shared
 * preferences and the research server, which is reset with each test instance. localHour changes
 * the JVM's default time zone, and restoreTimeZone puts back the one saved at construction after
 * each test.
 */
package org.norvivan.mobile.workers

import android.Manifest
import android.app.NotificationManager
import android.app.usage.UsageEvents.Event.ACTIVITY_PAUSED
import android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.databaseutils.database.NIO_1
import org.norvivan.mobile.NioApplication
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.MainActivity
import org.norvivan.mobile.activities.SurveyListActivity
import org.norvivan.mobile.utils.ConstantValues
import org.norvivan.mobile.utils.StartAtBootReceiver
import org.norvivan.stubs.ResearchServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each worker built by the app's HiltWorkerFactory and run. */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val app = ApplicationProvider.getApplicationContext<NioApplication>()
    private val repository = StartAtBootReceiver().also { it.onReceive(app, Intent("none")) }.repository
    private val server = ResearchServer.shared().also { it.reset() }
    private val timeZone = TimeZone.getDefault()
    private val notifications
        get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val prefs = app.getSharedPreferences(app.getString(R.string.shared_fname), Context.MODE_PRIVATE)

    @After
    fun restoreTimeZone() = TimeZone.setDefault(timeZone)

    /** What WorkManager does: the worker comes from the configured factory, then doWork runs. */
    private fun run(worker: Class<out CoroutineWorker>): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        // Random id, no input, no tags and a first run attempt. Progress and foreground updates
        // are accepted and dropped, each answered with a future that is never set.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(),
            0, 0, executor, WorkManagerTaskExecutor(executor), app.workerFactory,
            ProgressUpdater { _, _, _ -> SettableFuture.create() },
            ForegroundUpdater { _, _, _ -> SettableFuture.create() })
        // The cast fails if the factory returns anything other than a CoroutineWorker.
        val built = app.workerFactory.createWorker(app, worker.name, params) as CoroutineWorker
        // doWork is awaited directly, without WorkManager's scheduling, retries or constraints.
        return runBlocking { built.doWork() }
    }

    /**
     * Polls every 20 ms for up to ten seconds; unlike the VPN screen tests, it does not idle the
     * main looper.
     */
    private fun until(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    private fun logIn() {
        val token = server.enroll("p@example.org")
        repository.addNewUser(token, "p@example.org")
        // Waits until the stored login is this exact token, not merely any login.
        until { runBlocking { repository.getLoggedIn("auth") } == token }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun vpnState(state: String) {
        // Waits for a stored state to exist before updating it, then until the new status reads
        // back.
        until { runBlocking { repository.vpnStateDao.getVpnState().first() } != null }
        repository.updateVpnState(state)
        until { runBlocking { repository.vpnStateDao.getVpnState().first()?.status } == state }
    }

    /** Calendar.getInstance() reads the default time zone: pick one where it is now [hour]. */
    private fun localHour(hour: Int) {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // Example: for hour 12 at 20:00 UTC, ((12 - 20) % 24 + 36) % 24 - 12 = -8, giving GMT-8,
        // where it is 12:00. The +36 keeps the remainder positive, and the offset always stays
        // within -12..+11.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(((hour - utc) % 24 + 36) % 24 - 12)))
    }

    @Test
    fun usageEventsSinceTheLastRunBecomeRowsOfTheCurrentDatabase() {
        // The usage rows are read from NIO_1, so the test waits until that is the current
        // database.
        until { repository.getCurrentDatabase().get() == "NIO-1" }
        val min = 60_000L
        val now = System.currentTimeMillis()
        // The worker's window starts at last_usage, 15 minutes ago, which the stTime check below
        // confirms.
        prefs.edit().putLong("last_usage", now - 15 * min).commit()
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        usage.addEvent("com.example.other", now - 30 * min, ACTIVITY_RESUMED) // before the last run
        usage.addEvent(app.packageName, now - 10 * min, ACTIVITY_RESUMED)
        usage.addEvent(app.packageName, now - 7 * min, ACTIVITY_PAUSED)
        usage.addEvent(app.packageName, now - 5 * min, ACTIVITY_RESUMED)
        usage.addEvent(app.packageName, now - 4 * min, ACTIVITY_PAUSED)
        usage.addEvent("com.example.other", now - 2 * min, ACTIVITY_PAUSED) // in front since before

        val rows = {
            runBlocking { NIO_1.getInstance(app).usageDao.getUsage(0, 1000) }
                .filter { it.pkg in listOf(app.packageName, "com.example.other") }.sortedBy { it.pkg }
        }
        assertEquals(ListenableWorker.Result.success(), run(UsageWorker::class.java))
        // This app was resumed from 10 to 7 and from 5 to 4 minutes ago: 2 launches and 3 + 1 = 4
        // minutes. The other package was resumed before the window and paused 2 minutes ago: no
        // launch and 15 - 2 = 13 minutes.
        assertEquals(
            listOf(listOf("com.example.other", "com.example.other", 0, 13 * min, "usage.info"),
                listOf(app.packageName, "NIO", 2, 4 * min, "usage.info")),
            rows().map { listOf(it.pkg, it.app, it.launchCT, it.fgTime, it.type) })
        // Every row spans from the window start to at least the moment the test began.
        assertTrue(rows().all { it.stTime == now - 15 * min && it.endTime >= now })

        run(UsageWorker::class.java) // nothing happened since
        // The second run adds no rows, since no event falls after the first run.
        assertEquals(2, rows().size)
    }

    @Test
    fun surveyNotificationOnlyWithinTheAllowedHours() {
        logIn()
        // Hour 12 is within the allowed hours, so only the missing survey keeps the notification
        // away.
        localHour(12)
        run(SurveyWorker::class.java)
        assertEquals(0, notifications.size) // no open survey

        server.addSurvey("s1", "Daily habits")
        // Hour 3 is outside the allowed hours: nothing is shown, and a single SurveyWindow request
        // is left enqueued for later.
        localHour(3)
        run(SurveyWorker::class.java)
        assertEquals(0, notifications.size)
        val later = WorkManager.getInstance(app).getWorkInfosForUniqueWork("SurveyWindow").get()
        assertEquals(WorkInfo.State.ENQUEUED, later.single().state)

        localHour(12)
        run(SurveyWorker::class.java)
        val opens = shadowOf(notifications.single().contentIntent).savedIntent.component!!.className
        assertEquals(SurveyListActivity::class.java.name, opens)
    }

    @Test
    fun inactiveParticipantIsRemindedAndActiveOneIsNot() {
        logIn()
        vpnState("DISCONNECTED")
        prefs.edit().putLong("last_stop", System.currentTimeMillis() - 60_000).commit()
        run(InactivityCheckerWorker::class.java)
        assertEquals(0, notifications.size) // stopped a minute ago

        // One minute past TRESHOLD_TIME, so only the connected state keeps the reminder away.
        prefs.edit().putLong("last_stop", System.currentTimeMillis() - ConstantValues.TRESHOLD_TIME - 60_000).commit()
        vpnState("CONNECTED")
        run(InactivityCheckerWorker::class.java)
        assertEquals(0, notifications.size) // running again

        vpnState("DISCONNECTED")
        // Disconnected and stopped past the threshold, the participant gets exactly one reminder,
        // which opens MainActivity.
        run(InactivityCheckerWorker::class.java)
        val opens = shadowOf(notifications.single().contentIntent).savedIntent.component!!.className
        assertEquals(MainActivity::class.java.name, opens)
    }

    @Test
    fun configFromTheServerElseFromTheAssetKeptWhenTheStoredOneIsNewer() {
        logIn()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "org.norvivan.mobile/edu.nyu.mobile.accesibility.MobileMeasurementsAccessibilityService")
        val stored = { runBlocking { repository.queryAccessibilityConfig() }!! }

        // With the server down, the worker falls back to the config bundled with the app.
        server.setDown(true)
        run(AccessibilityConfigWorker::class.java)
        assertEquals(1, stored().version) // the bundled accessibility_config.json
        // Each of these apps gets a config whose parser carries the app's own name.
        for (app in listOf("twitter", "chrome", "brave", "youtube", "tiktok"))
            assertEquals(app, runBlocking { repository.getAccessibilityConfigForApp(app) }.getString("parser"))

        server.setDown(false)
        // Version 3 from the server replaces the bundled version 1.
        server.setConfig("""{"twitter":{"parser":"twitter","parserVersion":3}}""", 3)
        run(AccessibilityConfigWorker::class.java)
        assertEquals(3, runBlocking { repository.getAccessibilityConfigForApp("twitter") }.getInt("parserVersion"))

        // Neither the older version 2 nor the later outage replaces the stored version 3.
        server.setConfig("""{"twitter":{"parser":"twitter","parserVersion":2}}""", 2)
        run(AccessibilityConfigWorker::class.java)
        server.setDown(true)
        run(AccessibilityConfigWorker::class.java)
        assertEquals(3, stored().version)
    }
}
