/*
 * Tests the e-mail login on two screens. MainActivity's form validates the address, asks the
 * server for a login mail, and moves to LoginActivity. LoginActivity resends the mail, opens a
 * mail app, or goes back. Every test uses a freshly reset ResearchServer and checks its side
 * effects, such as request counts and the mails sent. Messages are checked with shows, which waits
 * for a snackbar and then lets it expire, so a repeated identical message is seen as a new one
 * each time.
 */
package org.norvivan.mobile.activities

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.mobile.R
import org.norvivan.mobile.uiStates.MainActivityUIState
import org.norvivan.mobile.viewmodels.MainViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** E-mail login on the first screen and the login screen. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = server()

    /**
     * Types the address into the form and presses the check button, as the participant would.
     */
    private fun submit(activity: MainActivity, mail: String) {
        activity.findViewById<EditText>(R.id.emailFormText).setText(mail)
        activity.findViewById<android.view.View>(R.id.check_email).performClick()
    }

    @Test
    fun eachMistakeOnOneScreenIsShownAndAValidAddressThenGetsTheMagicLinkAndTheLoginScreen() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // The same invalid address twice in a row must show the message both times, not only the
        // first time.
        for (mail in listOf("grace.hopper-at-navy", "grace.hopper-at-navy", "ada.at.example.org")) {
            submit(activity, mail)
            shows(activity, R.string.invalid_mail)
        }
        // Invalid addresses are rejected in the app, so no submit request reaches the server.
        assertEquals(0, server.requests("/auth/3/submit_email"))
        server.setDown(true)
        // Two failures in a row while the server is down must each show server_unavailable, and
        // neither may start the login screen.
        repeat(2) {
            submit(activity, "ann@example.org")
            shows(activity, R.string.server_unavailable)
        }
        assertEquals(null, shadowOf(app).nextStartedActivity)
        server.setDown(false)
        submit(activity, "ann@example.org")
        assertEquals(LoginActivity::class.java.name, nextActivity().component!!.className)
        // The mail sent to the address carries a link to the server's confirm path with an a=
        // parameter.
        assertTrue(server.lastMail("ann@example.org")!!.startsWith(server.url() + "/auth/confirm?a="))
        assertEquals("ann@example.org", prefs().getString("mail", null))
    }

    @Test
    fun comingBackFromTheLoginScreenStaysOnTheStartScreen() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        submit(home.get(), "ann@example.org")
        assertEquals(LoginActivity::class.java.name, nextActivity().component!!.className)
        // ViewModelProvider on the same activity returns the instance that the activity itself
        // uses.
        val state = ViewModelProvider(home.get())[MainViewModel::class.java].uiState
        // The test waits for the state to be back at HideLoader before it simulates the return
        // from the login screen.
        waitFor("the state put back") { state.value.takeIf { it == MainActivityUIState.HideLoader } }
        // The lifecycle round trip stands for coming back from the login screen, and the resumed
        // screen must not start the login screen again.
        home.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theLoginScreenResendsOpensTheMailAppAndGoesBack() {
        prefs().edit().putString("mail", "bob@example.org").commit()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // beforeTheReply fails the test if the click blocks the main thread while waiting for the
        // server.
        beforeTheReply(server) { login.findViewById<android.view.View>(R.id.resend_email_button).performClick() }
        waitForText(login, R.string.check_mail)
        // The resend produced exactly one mail.
        assertEquals(1, server.mails("bob@example.org").size)
        login.findViewById<android.view.View>(R.id.open_email_app).performClick()
        val mailApp = nextActivity()
        assertEquals(Intent.ACTION_MAIN, mailApp.action)
        // The mail app is opened by action and category, not by a specific package.
        assertTrue(mailApp.hasCategory(Intent.CATEGORY_APP_EMAIL))
        login.findViewById<android.view.View>(R.id.changeMailButton).performClick()
        assertTrue(login.isFinishing)
    }

    @Test
    fun theOpenMailActionsDoNothingOnAPhoneWithoutAMailApp() {
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, as on
        // a phone without a mail app; both open-mail actions must then start nothing and not
        // crash.
        shadowOf(app).checkActivities(true)
        val home = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("remove", 1)).setup().get()
        // With the "remove" extra, the first screen shows a snackbar whose action is an open-mail
        // action.
        waitFor("the open-mail action") { home.findViewById<android.view.View>(com.google.android.material.R.id.snackbar_action) }
            .performClick()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.view.View>(R.id.open_email_app).performClick()
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theLoginScreenClosesWhenTheServerIsDown() {
        server.setDown(true)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.view.View>(R.id.resend_email_button).performClick()
        // A failed resend closes the screen; takeIf turns false into null so that waitFor keeps
        // polling.
        waitFor("the screen to close") { login.isFinishing.takeIf { it } }
    }
}
