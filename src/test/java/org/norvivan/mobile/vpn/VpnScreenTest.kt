/*
 * Runs VpnStartActivity against a VpnClient service built by Robolectric. It checks what the
 * screen, VpnController, the stored VPN state, WorkManager and the research server show
 * afterwards. participantWithGrants logs a participant in, grants usage access and notifications,
 * and makes any bind to VpnClient reach the test's service. connect then plays the system's part:
 * it waits for the bind, answers the consent request and delivers the start command to that
 * service. Progress is observed through stored, which the repository's state callback keeps
 * current, and through waitUntil, which also runs queued main-thread work.
 */
package org.norvivan.mobile.vpn

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Process
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.appbar.MaterialToolbar
import edu.uci.calit2.antmonitor.lib.vpn.VpnClient
import edu.uci.calit2.antmonitor.lib.vpn.VpnController
import edu.uci.calit2.antmonitor.lib.vpn.VpnState
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.mobile.NioApplication
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.MainActivity
import org.norvivan.mobile.activities.VpnStartActivity
import org.norvivan.mobile.activities.WebviewActivity
import org.norvivan.mobile.activities.WithdrawParticipationConfirmationActivity
import org.norvivan.mobile.activities.start
import org.norvivan.mobile.utils.StartAtBootReceiver
import org.norvivan.mobile.workers.AccessibilityConfigWorker
import org.norvivan.mobile.workers.UsageWorker
import org.norvivan.stubs.ResearchServer
import org.norvivan.stubs.TunnelDevice
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** The VPN screen, its survey list and its menu: through VpnStartActivity, VpnController and VpnClient. */
@RunWith(RobolectricTestRunner::class)
class VpnScreenTest {
    private val app = ApplicationProvider.getApplicationContext<NioApplication>()
    /**
     * The server is shared between tests, so it is reset whenever a test instance is built;
     * otherwise surveys, records and mail from an earlier test would still be seen.
     */
    private val server = ResearchServer.shared().also { it.reset() }
    /**
     * The repository is read off a receiver after its onReceive has run with the action "none".
     */
    private val repository = StartAtBootReceiver().also { it.onReceive(app, Intent("none")) }.repository
    /**
     * The service is only created here; its start commands are delivered by hand, and it is
     * destroyed after each test.
     */
    private val service = Robolectric.buildService(VpnClient::class.java).create()
    private val mail = "p@example.org"
    /**
     * The same token logs the participant in and later reads the records the server received for
     * them.
     */
    private val token = server.enroll(mail)
    /**
     * Last VPN status the repository reported; volatile so a write from the callback's thread is
     * seen by the test thread polling it.
     */
    @Volatile private var stored: String? = null

    @Before
    fun participantWithGrants() {
        repository.addNewUser(token, mail)
        // addNewUser stores the login asynchronously, and the steps that follow need it present.
        waitUntil { runBlocking { repository.getLoggedIn("auth") } != null }
        prefs().edit().putString("mail", mail).commit()
        // Subscribed once: every later state change overwrites stored, which the tests poll for
        // CONNECTED or PAUSED.
        repository.getVpnState { stored = it.status }
        // host part: usage access, notifications, and the system binding the service
        for (uid in setOf(Process.myUid(), app.applicationInfo.uid)) {
            shadowOf(app.getSystemService(AppOpsManager::class.java))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Any bindService to VpnClient gets this test's service binder, so the controller talks to
        // the same instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnClient::class.java), service.get().onBind(Intent())
        )
    }

    @After
    fun stopTheService() {
        service.destroy() // its threads would outlive the test
    }

    private fun prefs() = app.getSharedPreferences(app.getString(R.string.shared_fname), Context.MODE_PRIVATE)

    /**
     * Tries up to 400 rounds of 25 ms, about ten seconds, and fails the test if the condition
     * never holds. Each round first idles the main looper so that posted callbacks run.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(400) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("condition not reached")
    }

    /**
     * Returns the first non-null value seen; result!! cannot throw, because waitUntil returns only
     * after a non-null value was stored.
     */
    private fun <T> waitFor(value: () -> T?): T {
        var result: T? = null
        waitUntil { value().also { result = it } != null }
        return result!!
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Opens the screen with autoStart and connects: consent given, service started as the system would. */
    private fun connectedScreen(): VpnStartActivity = connect().get()

    /**
     * With untilConnected false it returns right after the start command, for tests where the
     * location check keeps the VPN from staying connected.
     */
    private fun connect(untilConnected: Boolean = true): ActivityController<VpnStartActivity> {
        val screen = Robolectric.buildActivity(
            VpnStartActivity::class.java, Intent(app, VpnStartActivity::class.java).putExtra("autoStart", true)
        ).setup()
        val activity = screen.get()
        // The consent request is looked for only after the controller reports that it is bound.
        waitUntil { VpnController.getInstance(app, repository).isBound }
        shadowOf(app).clearStartedServices() // Robolectric lists the bound service as started
        screen.windowFocusChanged(true)
        // The next activity started for result is the VPN consent request; answering RESULT_OK
        // plays a participant who agrees.
        val consent = shadowOf(activity).nextStartedActivityForResult
        // Cleared so that later reads of nextStartedActivity do not return the consent request.
        shadowOf(activity).clearNextStartedActivities()
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        // After consent the activity asks for the service to start; that intent goes to the
        // service with start id 1, as the system would send it.
        service.withIntent(waitFor { shadowOf(app).nextStartedService }).startCommand(0, 1)
        if (untilConnected) waitUntil { stored == "CONNECTED" }
        return screen
    }

    private fun menu(activity: Activity, id: Int) {
        // performIdentifierAction runs the toolbar's handler for that item as if it had been
        // chosen.
        activity.findViewById<MaterialToolbar>(R.id.topAppBar).menu.performIdentifierAction(id, 0)
    }

    private fun confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun autoStartConnectsTheVpn() {
        val screen = connect()
        val activity = screen.get()
        assertEquals(app.getString(R.string.status_on), text(activity, R.id.statusVPN))
        assertEquals(app.getString(R.string.pause), text(activity, R.id.vpnButton))
        assertEquals(VpnState.CONNECTED, VpnController.getInstance(app, repository).checkVpnState())
        assertNotNull(TunnelDevice.peer())
        // A foreground notification was recorded, so the service called startForeground.
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        val workManager = WorkManager.getInstance(app)
        for (name in listOf("Usage", "AccessibilityConfig")) {
            // single() also checks that each unique name holds exactly one request.
            val state = workManager.getWorkInfosForUniqueWork(name).get().single().state
            assertTrue(state in setOf(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING))
        }
        // back from another app: the state already handled is not handled again
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        screen.pause().stop().restart().start().resume()
        // Same instance: no newer dialog was built during the cycle.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun refusedConsentLeavesTheVpnOff() {
        // Without the autoStart extra nothing happens until the button is pressed.
        val screen = Robolectric.buildActivity(VpnStartActivity::class.java).setup()
        waitUntil { VpnController.getInstance(app, repository).isBound }
        shadowOf(app).clearStartedServices()
        screen.get().findViewById<Button>(R.id.vpnButton).performClick()
        val consent = shadowOf(screen.get()).nextStartedActivityForResult
        // RESULT_CANCELED plays a participant who declines the consent dialog.
        shadowOf(screen.get()).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        ShadowLooper.idleMainLooper()
        // Without consent, no start command is sent to the service.
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(app.getString(R.string.status_off), text(screen.get(), R.id.statusVPN))
    }

    @Test
    fun pauseForAChosenTimeThenRestart() {
        val activity = connectedScreen()
        // Taken while connected, so the tunnel can still be reached after the pause.
        val tunnel = TunnelDevice.peer()!!
        // While connected the button pauses, offering a list of durations.
        activity.findViewById<Button>(R.id.vpnButton).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2) // 2 hours
        waitUntil { stored == "PAUSED" }
        assertEquals(app.getString(R.string.resume), text(activity, R.id.vpnButton))
        // Back opens the main screen only while connected
        shadowOf(activity).clearNextStartedActivities()
        activity.onBackPressedDispatcher.onBackPressed()
        assertNull(shadowOf(activity).nextStartedActivity)
        // the app closed its end; unlike Android's close, Robolectric's wakes no blocked reader: a packet does
        tunnel.write(ByteArray(1))
        assertEquals(0, tunnel.read(5000)!!.size)
        assertEquals(0L, prefs().getLong("last_stop", 0)) // paused, not stopped
        // the chosen time is over: what the delayed coroutine then runs
        activity.lifecycleScope.launch { activity.restartVpn() }
        // Start id 2, because this is the service's second start within the test.
        service.withIntent(waitFor { shadowOf(app).nextStartedService }).startCommand(0, 2)
        waitUntil { stored == "CONNECTED" }
        assertEquals(app.getString(R.string.pause), text(activity, R.id.vpnButton))
    }

    /** The newest location the phone knows, which the VPN's location thread reads. */
    private fun located(latitude: Double, longitude: Double, mock: Boolean = false) {
        // The fix is stamped with the current time; isMock marks it as coming from a mock
        // provider.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).also {
                it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis(); it.isMock = mock
            })
    }

    @Test
    fun leavingTheUsaWarnsAndDisconnects() {
        // Paris lies outside every outline in RayCasting.geoFigures.
        located(48.86, 2.35)
        // untilConnected is false because this test expects the VPN to end up DISCONNECTED.
        val screen = connect(untilConnected = false)
        val activity = screen.get()
        val warning = app.getString(R.string.warning_location)
        // While the screen is in front the warning shows as a snackbar; the looked-up view stays
        // null until one is shown.
        waitUntil { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == warning }
        assertEquals(VpnState.DISCONNECTED, service.get().state)
        assertTrue(prefs().getLong("last_stop", 0) > 0)
        // a delayed restart does not reconnect a disconnected VPN, nor schedule its workers again
        val restart = activity.lifecycleScope.launch { activity.restartVpn() }
        waitUntil { restart.isCompleted }
        assertNull(shadowOf(app).nextStartedService)
        for (name in listOf("Usage", "AccessibilityConfig"))
            assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().all { it.state.isFinished })
        // with the screen in the background the warning comes as a notification
        screen.pause()
        // Connecting again runs the location check once more, this time with the screen paused.
        service.get().connect()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // singleOrNull yields null for two or more notifications, so a duplicate warning keeps
        // waitFor polling until the test fails.
        assertEquals(warning, shadowOf(waitFor { notifications.allNotifications.singleOrNull() }).contentText)
    }

    @Test
    fun mockedLocationStopsDataCollectionAndIsReported() {
        // New York lies inside the outlines, so the mock flag alone is what stops collection.
        located(40.71, -74.0, mock = true) // already mocked when the participant starts the VPN
        connect(untilConnected = false)
        val title = app.getString(R.string.location_spoofed_dialog_title)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == title }
        assertEquals(VpnState.DISCONNECTED, service.get().state)
        // The first record the server received under this participant's token, parsed as JSON.
        val record = JSONObject(waitFor { server.records(token).firstOrNull() })
        // The flag arrives as the string "true", not as a JSON boolean.
        assertEquals("true", record.getString("isLocationMocked"))
        assertEquals(40.71, record.getDouble("lat"), 0.0)
    }

    @Test
    fun connectedScreenListsSurveys() {
        // Added before connecting, so the list the connected screen fetches already holds it.
        server.addSurvey("s1", "First survey")
        val activity = connectedScreen()
        val list = activity.findViewById<ListView>(R.id.list_view)
        waitUntil { list.adapter?.count == 1 }
        // No layout has been done, so no row view exists; the null view still lets position 0 pick
        // the survey.
        list.performItemClick(null, 0, 0)
        val survey = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, survey.component!!.className)
        assertTrue(survey.getStringExtra("url")!!.matches(Regex(".*/surveys/form\\?userid=u\\w+&surveyid=s1")))
        assertTrue(survey.getBooleanExtra("isSurvey", false))
    }

    @Test
    fun withdrawRequestsDeletionAndConfirms() {
        val activity = connectedScreen()
        menu(activity, R.id.withdraw)
        confirmDialog()
        val confirmation = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(WithdrawParticipationConfirmationActivity::class.java.name, confirmation.component!!.className)
        // The server's mail to the participant carries the deletion confirmation link.
        assertTrue(server.lastMail(mail)!!.contains("/auth/2/delete/confirm?d="))
        assertEquals(VpnState.DISCONNECTED, service.get().state)
        // Withdrawing also clears the stored login.
        waitUntil { runBlocking { repository.getLoggedIn("auth") } == null }
        val screen = Robolectric.buildActivity(WithdrawParticipationConfirmationActivity::class.java, confirmation).setup()
        screen.get().findViewById<Button>(R.id.confirm_button).performClick()
        val main = waitFor { shadowOf(screen.get()).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // remove=1 is what the confirmation screen passes on to MainActivity.
        assertEquals(1, main.getIntExtra("remove", 0))
    }

    @Test
    fun menuOpensPagesAndLogsOut() {
        // workers of an earlier session: the screen's requests (KEEP) leave them in place
        val workManager = WorkManager.getInstance(app)
        workManager.enqueueUniquePeriodicWork("Usage", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<UsageWorker>(15, TimeUnit.MINUTES).build())
        workManager.enqueueUniquePeriodicWork("AccessibilityConfig", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<AccessibilityConfigWorker>(6, TimeUnit.HOURS).build())
        val activity = connectedScreen()
        for (id in listOf(R.id.nav_faq, R.id.report_a_problem)) {
            menu(activity, id)
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(WebviewActivity::class.java.name, page.component!!.className)
            assertTrue(page.getStringExtra("url")!!.startsWith("https://"))
            // These pages are outside addresses, which RenderingWebView does not fetch; loadUrl
            // still records the URL, and the next line checks that.
            val view = start<WebviewActivity>(page).findViewById<WebView>(R.id.webview)
            assertEquals(page.getStringExtra("url"), shadowOf(view).lastLoadedUrl)
        }
        menu(activity, R.id.nav_policy)
        // The policy is opened with ACTION_VIEW, handing it to another app rather than
        // WebviewActivity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        menu(activity, R.id.nav_logout)
        confirmDialog()
        val main = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(VpnState.DISCONNECTED, service.get().state)
        waitUntil { runBlocking { repository.getLoggedIn("auth") } == null }
        for (name in listOf("Usage", "AccessibilityConfig"))
            // Every request is cancelled, including the ones enqueued before the screen opened.
            assertTrue(workManager.getWorkInfosForUniqueWork(name).get().all { it.state == WorkInfo.State.CANCELLED })
    }
}
