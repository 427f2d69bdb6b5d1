/*
 * Drives the consent flow against the shared ResearchServer. A mailed consent link goes through
 * ConsentActivity to the form in WebviewActivity, and the form's answer leads to
 * ConsentDoneActivity. That screen polls the server until the participant agrees or refuses, or
 * until the server is unreachable. Each test gets a reset server from server(). The ServerSupport
 * helpers start the screens and wait, with bounded polling, for the next started activity, so
 * background threads and requests have time to finish. One test checks the Room DAO directly on an
 * in-memory database.
 */
package org.norvivan.mobile.activities

import android.app.AlertDialog
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.room.Room
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.databaseutils.database.MainDatabase
import org.norvivan.databaseutils.model.main.Consent
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.explanation.ExplanationPermissionsActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** The consent form in the web view and the consent check on the consent-done screen. */
@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    /**
     * server() resets the shared server and any leftover snackbars, and JUnit builds a new
     * instance per test, so every test starts from an empty server.
     */
    private val server = server()
    private val mail = "cid@example.org"

    /**
     * Opens the mailed link so that ConsentActivity starts the form, then sets up the intent it
     * started as the WebviewActivity.
     */
    private fun consentForm(): WebviewActivity {
        start<ConsentActivity>(open(server.inviteToConsent(mail)))
        return start(nextActivity())
    }

    /**
     * Opens the waiting screen directly with the secret in the "consent" extra, the same extra the
     * form's end passes on.
     */
    private fun consentDone(secret: String) =
        start<ConsentDoneActivity>(Intent(app, ConsentDoneActivity::class.java).putExtra("consent", secret))

    @Test
    fun theFormIsReportedAndItsEndOpensConsentDoneWithTheSecret() {
        val form = consentForm()
        val url = form.intent.getStringExtra("url")!!
        // The form reports the URL it loaded to the server. ifEmpty turns an empty report list
        // into null, so waitFor keeps polling until a report arrives, and exactly one report, for
        // this URL, must come.
        assertEquals(listOf(url), waitFor("the consent report") { server.consentReports().ifEmpty { null } })
        // the participant presses "I agree"
        form.findViewById<WebView>(R.id.webview).postUrl(url, "consent=yes".toByteArray())
        val done = nextActivity()
        assertEquals(ConsentDoneActivity::class.java.name, done.component!!.className)
        // The secret handed on is the part of the form URL after c=; for example, a URL ending in
        // c=abc gives abc.
        assertEquals(url.substringAfter("c="), done.getStringExtra("consent"))
    }

    @Test
    fun aFormLinkWithoutCTakesTheSecretFromItsSecondParameter() {
        val secret = server.inviteToConsent(mail).substringAfter("c=")
        // This form is opened with the secret in s= and no c=, while the posted URL carries it in
        // c=, and the waiting screen must still receive the same secret.
        val form = start<WebviewActivity>(Intent(app, WebviewActivity::class.java)
            .putExtra("url", server.url() + "/consent/form?lang=en&s=" + secret))
        form.findViewById<WebView>(R.id.webview).postUrl(server.url() + "/consent/form?c=" + secret, "consent=yes".toByteArray())
        val done = nextActivity()
        assertEquals(ConsentDoneActivity::class.java.name, done.component!!.className)
        assertEquals(secret, done.getStringExtra("consent"))
    }

    @Test
    fun aClosedFormStopsPollingAndARecreatedConsentScreenPollsAlone() {
        // Threads already running WebviewActivity code are recorded first, so that the set
        // difference below picks out only the thread this form starts.
        val forms = threadsIn(WebviewActivity::class.java)
        start<ConsentActivity>(open(server.inviteToConsent(mail)))
        val form = Robolectric.buildActivity(WebviewActivity::class.java, nextActivity()).setup()
        // singleOrNull gives null for zero or several new threads, so the wait goes on until
        // exactly one new thread runs form code.
        val formPolling = waitFor("the form's polling") { (threadsIn(WebviewActivity::class.java) - forms).singleOrNull() }
        // Destroying the form must end its polling thread; the wait fails after 15 seconds if the
        // thread stays alive.
        form.destroy()
        waitFor("the form's polling to end") { if (formPolling.isAlive) null else true }

        // commit rather than apply, so the mail is written before the waiting screen below is
        // created.
        prefs().edit().putString("mail", mail).commit()
        val link = server.inviteToConsent(mail)
        val checks = threadsIn(ConsentDoneActivity::class.java)
        val screen = Robolectric.buildActivity(ConsentDoneActivity::class.java,
            Intent(app, ConsentDoneActivity::class.java).putExtra("consent", link.substringAfter("c="))).setup()
        val polling = waitFor("the consent check") { (threadsIn(ConsentDoneActivity::class.java) - checks).singleOrNull() }
        // recreate destroys the first instance and builds a new one; the old instance's polling
        // thread must stop, leaving only the new instance's check.
        screen.recreate() // e.g. rotated
        waitFor("the first screen's polling to end") { if (polling.isAlive) null else true }
        // Consent is given only after the old thread has ended, so the onboarding start can only
        // come from the recreated screen's polling.
        answerConsent(server, link, "yes")
        assertEquals(ExplanationPermissionsActivity::class.java.name, nextActivity().component!!.className)
    }

    @Test
    fun closingTheFormAsksFirstThenGoesHome() {
        val form = consentForm()
        // The close item does not leave at once; it shows a dialog, and only that dialog's
        // positive button goes to MainActivity and finishes the form.
        form.findViewById<MaterialToolbar>(R.id.webviewAppBar).menu.performIdentifierAction(R.id.close, 0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, nextActivity().component!!.className)
        assertTrue(form.isFinishing)
    }

    @Test
    fun consentGrantedWhileWaitingStoresTheParticipantAndStartsOnboarding() {
        prefs().edit().putString("mail", mail).commit()
        val link = server.inviteToConsent(mail)
        consentDone(link.substringAfter("c="))
        // Consent is given only after at least one check has reached the server. The first check
        // therefore finds no answer, and a later poll must find the grant, which the count of more
        // than one check below confirms.
        waitFor("the first consent check") { if (server.requests("/consent/2/check") > 0) true else null }
        answerConsent(server, link, "yes")
        assertEquals(ExplanationPermissionsActivity::class.java.name, nextActivity().component!!.className)
        assertTrue(server.requests("/consent/2/check") > 1)
        // The stored auth token must be one the server issued; waitFor retries until the
        // repository returns it.
        assertTrue(server.knowsToken(waitFor("the stored login") { loggedIn("auth") }))
        assertEquals(mail, loggedIn("mail"))
    }

    @Test
    fun refusedConsentShowsTheServersMessage() {
        prefs().edit().putString("mail", mail).commit()
        val link = server.inviteToConsent(mail)
        // The refusal is recorded before the screen starts, so the screen's first check already
        // sees it.
        answerConsent(server, link, "no")
        consentDone(link.substringAfter("c="))
        val noConsent = nextActivity()
        assertEquals(NoConsentActivity::class.java.name, noConsent.component!!.className)
        val text = start<NoConsentActivity>(noConsent).findViewById<TextView>(R.id.introNoConsentText).text
        // The message ends with the contact path on the server's own URL.
        assertEquals("You did not consent to take part. " + server.url() + "/contact", text.toString())
    }

    @Test
    fun aServerDownSendsHomeWithAnError() {
        // With the server down, even an arbitrary secret gets no answer, and the screen must give
        // up rather than keep waiting.
        server.setDown(true)
        consentDone("secret")
        val home = nextActivity()
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(app.getString(R.string.server_unavailable), home.getStringExtra("showError"))
    }

    @Test
    fun storingAParticipantWhoseMailIsStoredReplacesTheRow() = runBlocking(Dispatchers.IO) {
        val db = Room.inMemoryDatabaseBuilder(app, MainDatabase::class.java).build()
        db.consentDao.addNewUser(Consent("old-token", 1, mail))
        // A second row for the same mail replaces the first, so getAuth returns the newer token.
        db.consentDao.addNewUser(Consent("new-token", 1, mail))
        assertEquals("new-token", db.consentDao.getAuth())
        db.close()
    }
}
