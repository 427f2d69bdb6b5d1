/*
 * Walks the onboarding screens for runtime permissions, usage access, the accessibility service
 * and VPN consent. Each grant is made by changing Robolectric shadows or secure settings, not
 * through system dialogs. After a grant, a screen is rebuilt, or cycled through pause and resume.
 * The test then reads the next activity that screen started, to check that routing goes to the
 * first grant still missing. freshPhone resets usage access before every test. poll waits for
 * decisions made off the main thread by idling the main looper between sleeps, for up to about ten
 * seconds.
 */
package org.norvivan.mobile.activities

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.mobile.NioApplication
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.explanation.ExplainAccessibilityActivity
import org.norvivan.mobile.activities.explanation.ExplanationPermissionsActivity
import org.norvivan.mobile.activities.explanation.ExplanationUsageActivity
import org.norvivan.mobile.activities.explanation.ExplanationVPNActivity
import org.norvivan.mobile.utils.StartAtBootReceiver
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService

/** Onboarding: each explanation screen asks for its grant and routes to the first one missing. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = ApplicationProvider.getApplicationContext<NioApplication>()
    /**
     * The runtime permissions these tests grant; the first two are the location permissions.
     */
    private val runtimePermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS
    )

    // host parts: what the participant grants in system dialogs and settings
    private fun usageAccess(mode: Int) {
        // The mode is set under both the process uid and the application uid, so the app sees it
        // whichever uid it checks with; the set drops the duplicate when the two are equal.
        for (uid in setOf(Process.myUid(), app.applicationInfo.uid)) {
            shadowOf(app.getSystemService(AppOpsManager::class.java))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.packageName, mode)
        }
    }

    private fun grantUsageAccess() = usageAccess(AppOpsManager.MODE_ALLOWED)

    @Before
    fun freshPhone() = usageAccess(AppOpsManager.MODE_DEFAULT)

    private fun enableAccessibility() {
        // The enabled-services secure setting holds package/service component names, and writing
        // this one makes the app's accessibility service count as enabled.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "org.norvivan.mobile/edu.nyu.mobile.accesibility.MobileMeasurementsAccessibilityService")
    }

    private fun next(activity: Activity): Intent? {
        // Idling first lets a start that was posted to the main looper happen before the shadow is
        // asked.
        ShadowLooper.idleMainLooper()
        return shadowOf(activity).nextStartedActivity
    }

    private fun <T> poll(value: () -> T?): T {
        // 400 tries 25 ms apart, about ten seconds, before the AssertionError.
        repeat(400) { value()?.let { return it }; ShadowLooper.idleMainLooper(); Thread.sleep(25) }
        throw AssertionError("nothing came")
    }

    private fun assertOpens(target: Class<*>, intent: Intent?) = assertEquals(target.name, intent?.component?.className)

    private fun snackbar(activity: Activity) =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun permissionsScreenRoutesToTheFirstMissingGrant() {
        // a permission refused in the system dialog: a prompt to grant it in the settings
        shadowOf(app).grantPermissions(*runtimePermissions.copyOfRange(0, 2))
        // With only the first two permissions held, the button's request is answered below with
        // those two granted and the rest denied.
        var screen = Robolectric.buildActivity(ExplanationPermissionsActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.permsButton).performClick()
        val request = shadowOf(screen).lastRequestedPermission
        // Cleared so that next returns only a start made in response to the result.
        shadowOf(screen).clearNextStartedActivities() // the system's permission dialog
        // The result is built by hand: indexes 0 and 1 are granted and every later index is
        // denied, whatever the request's length.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { if (it < 2) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        assertNull(next(screen))
        assertEquals(app.getString(R.string.permission_request), snackbar(screen))

        shadowOf(app).grantPermissions(*runtimePermissions)
        // Each pair holds the grant made before rebuilding the screen and the screen expected
        // next. With all runtime permissions held, usage access is missing first; once it is
        // granted, accessibility is missing; once that is enabled, only VPN is left.
        val expected = listOf<Pair<() -> Unit, Class<*>>>(
            {} to ExplanationUsageActivity::class.java,
            ::grantUsageAccess to ExplainAccessibilityActivity::class.java,
            ::enableAccessibility to ExplanationVPNActivity::class.java
        )
        for ((grant, target) in expected) {
            grant()
            // A fresh screen for each step, so that nothing from the previous click carries over.
            screen = Robolectric.buildActivity(ExplanationPermissionsActivity::class.java).setup().get()
            screen.findViewById<Button>(R.id.permsButton).performClick()
            assertOpens(target, next(screen))
        }
    }

    @Test
    fun explanationScreensLeadToTheVpnScreen() {
        shadowOf(app).grantPermissions(*runtimePermissions)
        val usage = Robolectric.buildActivity(ExplanationUsageActivity::class.java).setup()
        usage.get().findViewById<Button>(R.id.usageExample).performClick()
        // The example button opens the system's usage-access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next(usage.get())!!.action)
        grantUsageAccess()
        // Cycling the lifecycle stands for returning from settings; on resume the screen finds the
        // grant and moves on to the accessibility screen.
        usage.pause().stop().restart().start().resume()
        assertOpens(ExplainAccessibilityActivity::class.java, next(usage.get()))

        val accessibility = Robolectric.buildActivity(ExplainAccessibilityActivity::class.java).setup()
        // declined: on to the VPN step, and Back from there stays here
        accessibility.get().findViewById<Button>(R.id.decline).performClick()
        assertOpens(ExplanationVPNActivity::class.java, next(accessibility.get()))
        accessibility.pause().stop().restart().start().resume()
        assertNull(next(accessibility.get()))
        // Accepting opens the system accessibility settings; once the service is enabled, resuming
        // moves on to the VPN screen.
        accessibility.get().findViewById<Button>(R.id.accept).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next(accessibility.get())!!.action)
        enableAccessibility()
        accessibility.pause().stop().restart().start().resume()
        assertOpens(ExplanationVPNActivity::class.java, next(accessibility.get()))

        // VPN consent refused: stays, with the need_vpn message; given: the VPN screen with autoStart
        val vpn = Robolectric.buildActivity(ExplanationVPNActivity::class.java).setup().get()
        // The VPN consent is first refused and then given, each time answered through the shadow
        // as the result of the system dialog.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            shadowOf(vpn).clearNextStartedActivities()
            vpn.findViewById<Button>(R.id.vpnStartButton).performClick()
            // The consent intent comes from the for-result record, which carries the request code
            // that receiveResult matches.
            val consent = poll { shadowOf(vpn).nextStartedActivityForResult } // asked from a worker thread
            // Cleared so that any start found after the loop comes only from the result just
            // delivered.
            shadowOf(vpn).clearNextStartedActivities()
            shadowOf(vpn).receiveResult(consent.intent, result, null)
        }
        // After both rounds, only the start caused by the OK result is left, while the snackbar
        // still shows need_vpn from the refusal.
        val start = next(vpn)
        assertEquals(app.getString(R.string.need_vpn), snackbar(vpn))
        assertOpens(VpnStartActivity::class.java, start)
        assertTrue(start!!.getBooleanExtra("autoStart", false))
    }

    @Test
    fun usageScreenWithAConsentChecksItOffTheMainThreadAndGoesOn() {
        // Here a consent already exists, and it was answered yes before the screen starts.
        val server = server()
        val mail = "una@example.org"
        val link = server.inviteToConsent(mail)
        answerConsent(server, link, "yes")
        shadowOf(app).grantPermissions(*runtimePermissions)
        // The screen gets the mail and the consent secret as extras, so it has a consent to check
        // with the server.
        val usage = Robolectric.buildActivity(ExplanationUsageActivity::class.java, Intent(app, ExplanationUsageActivity::class.java)
            .putExtra("mail", mail).putExtra("consent", link.substringAfter("c="))).setup()
        grantUsageAccess()
        usage.pause().stop()
        // The resume that follows the usage grant must not wait on the main thread for the consent
        // check.
        beforeTheReply(server) { usage.restart().start().resume() }
        // nextStartedActivity returns starts newest first, so ConsentDoneActivity, which comes out
        // first, was started after the accessibility screen.
        assertOpens(ConsentDoneActivity::class.java, poll { next(usage.get()) }) // the last one started
        assertOpens(ExplainAccessibilityActivity::class.java, next(usage.get()))
        assertTrue(server.knowsToken(waitFor("the stored login") { loggedIn("auth") }))
    }

    @Test
    fun launcherSendsAFullyGrantedParticipantToTheVpnScreen() {
        // The repository comes from the receiver; a participant is stored and polled for until it
        // can be read.
        val repository = StartAtBootReceiver().also { it.onReceive(app, Intent("none")) }.repository
        repository.addNewUser("token", "a@b.org")
        while (runBlocking { repository.getLoggedIn("auth") } == null) Thread.sleep(20)
        shadowOf(app).grantPermissions(*runtimePermissions)
        grantUsageAccess()
        enableAccessibility()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Two launches: without a held VPN consent, MainActivity routes to the VPN explanation,
        // and with one it goes straight to the VPN start screen with autoStart.
        for ((consentHeld, target) in listOf(false to ExplanationVPNActivity::class.java, true to VpnStartActivity::class.java)) {
            // A null result from prepare means the consent is already held, while a non-null
            // intent means the consent dialog is still needed.
            ShadowVpnService.setPrepareResult(if (consentHeld) null else Intent())
            val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
            val started = poll { next(main) } // once the view model has read the participant
            assertOpens(target, started)
            if (consentHeld) assertTrue(started.getBooleanExtra("autoStart", false))
        }
    }
}
