/*
 * Opens links as they arrive by mail and follows the screens they start. Login links and consent
 * links go through ConsentActivity, and delete links go through DeleteActivity. open resolves each
 * link through the manifest's VIEW filters, start builds the named activity, and nextActivity
 * waits for whatever that screen starts next. The server is reset for each test, and the tests
 * check its state: the mails it sent, the tokens it knows and the participants it still holds.
 */
package org.norvivan.mobile.activities

import edu.uci.calit2.antmonitor.lib.util.NetworkRequests
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.explanation.ExplanationPermissionsActivity
import org.robolectric.RobolectricTestRunner

/** Magic links and the delete-confirmation link, opened from the mail. */
@RunWith(RobolectricTestRunner::class)
class MagicLinkTest {
    private val server = server()

    @Test
    fun aLoginLinkStoresTheParticipantAndStartsOnboarding() {
        prefs().edit().putString("mail", "ann@example.org").commit()
        // requestLogin posts the address and returns the link from the mail sent to it.
        val link = requestLogin(server, "ann@example.org")
        start<ConsentActivity>(open(link))
        assertEquals(ExplanationPermissionsActivity::class.java.name, nextActivity().component!!.className)
        val token = waitFor("the stored login") { loggedIn("auth") }
        assertTrue(server.knowsToken(token))
        assertEquals("ann@example.org", loggedIn("mail"))
    }

    @Test
    fun unknownUsedAndExpiredLinksShowTheirMessage() {
        // A confirm link with a secret the server never issued shows login_not_found.
        shows(start(open(server.url() + "/auth/confirm?a=nosuchsecret")), R.string.login_not_found)
        val link = requestLogin(server, "ann@example.org")
        // Posting to the link directly uses it up, so opening it in the app afterwards shows
        // link_used.
        NetworkRequests.postRequest(URL(link), "{}", "2.0.0") // opened once already
        shows(start(open(link)), R.string.link_used)
        // With a lifetime of zero, a freshly requested link has already expired by the time it is
        // opened.
        server.linkLifetimeMillis = 0
        shows(start(open(requestLogin(server, "ann@example.org"))), R.string.link_expired)
        server.setDown(true)
        waitForText(start(open(link)), R.string.server_unavailable)
    }

    @Test
    fun aLoggedInParticipantIsSentHomeAsAlreadyLogged() {
        // A participant is stored before the link is opened, so the link finds someone already
        // logged in.
        repository().addNewUser("token", "ann@example.org")
        waitFor("the stored login") { loggedIn("auth") }
        start<ConsentActivity>(open(requestLogin(server, "ann@example.org")))
        val home = nextActivity()
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(app.getString(R.string.already_logged), home.getStringExtra("showError"))
    }

    @Test
    fun aConsentLinkOpensTheFormElseSaysWhy() {
        val link = server.inviteToConsent("cid@example.org")
        start<ConsentActivity>(open(link))
        val form = nextActivity()
        assertEquals(WebviewActivity::class.java.name, form.component!!.className)
        // The form URL reuses the secret from the consent link's c= parameter.
        assertEquals(server.url() + "/consent/form?c=" + link.substringAfter("c="), form.getStringExtra("url"))
        start<ConsentActivity>(open(server.url() + "/consent/2/begin?c=unknown"))
        assertEquals(app.getString(R.string.login_not_found), nextActivity().getStringExtra("showError"))
        server.setDown(true)
        start<ConsentActivity>(open(link))
        assertEquals(app.getString(R.string.server_unavailable), nextActivity().getStringExtra("showError"))
    }

    @Test
    fun theDeleteLinkConfirmsOnceAndReportsTheResultHome() {
        // enroll makes the address a participant and returns its auth token, which the delete
        // request then sends.
        val token = server.enroll("ann@example.org")
        NetworkRequests.postRequest(URL(server.url() + "/auth/2/delete/request"),
            """{"email_address":"ann@example.org"}""", "2.0.0", auth = token)
        // The delete request makes the server mail a confirmation link to the address.
        val link = server.lastMail("ann@example.org")!!
        // The same link is opened twice: the first opening must report 1 in remove_done and the
        // second -1.
        for (expected in listOf(1, -1)) {
            // Neither opening may wait on the main thread for the server's reply.
            beforeTheReply(server) { start<DeleteActivity>(open(link)) }
            val home = nextActivity()
            assertEquals(MainActivity::class.java.name, home.component!!.className)
            assertEquals(expected, home.getIntExtra("remove_done", 0))
        }
        assertFalse(server.isParticipant("ann@example.org"))
    }
}
