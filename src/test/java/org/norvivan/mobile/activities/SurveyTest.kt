/*
 * Drives the survey flow under Robolectric. A participant is logged in, the survey list loads, its
 * first row is clicked, and the resulting intent is checked. That intent is then started as a
 * WebviewActivity, and its form is posted to see where the app goes next. logIn comes first in
 * each test, because both the list and the completion run as the stored participant.
 */
package org.norvivan.mobile.activities

import android.content.Intent
import android.webkit.WebView
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.mobile.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** From the survey list: list, survey in the web view, completion reported, back home. */
@RunWith(RobolectricTestRunner::class)
class SurveyTest {
    private val server = server()
    private val mail = "sue@example.org"

    private fun logIn() {
        // The login is stored asynchronously, so the wait keeps later steps from running before a
        // participant is stored.
        repository().addNewUser(server.enroll(mail), mail)
        waitFor("the stored login") { loggedIn("auth") }
    }

    private fun submit(survey: WebviewActivity): Intent {
        val webView = survey.findViewById<WebView>(R.id.webview)
        webView.postUrl(webView.url!!, ByteArray(0)) // the participant presses "Submit"
        return nextActivity()
    }

    @Test
    fun aListedSurveyOpensWithTheIdsAndItsCompletionIsReported() {
        logIn()
        server.addSurvey("s1", "Weekly survey")
        val list = beforeTheReply(server) { Robolectric.buildActivity(SurveyListActivity::class.java).setup().get() }
        val listView = list.findViewById<ListView>(R.id.list_view)
        waitFor("the survey list") { listView.adapter?.count?.takeIf { it > 0 } }
        // Without measure and layout the ListView has no child views, so getChildAt(0) would give
        // null to the click.
        listView.measure(0, 0); listView.layout(0, 0, 480, 800)
        assertTrue("Weekly survey" in texts(list))
        listView.performItemClick(listView.getChildAt(0), 0, 0)
        val open = nextActivity()
        assertEquals(WebviewActivity::class.java.name, open.component!!.className)
        assertTrue(open.getBooleanExtra("isSurvey", false))
        assertEquals("s1", open.getStringExtra("surveyID"))
        assertTrue(open.getStringExtra("url")!!.matches(Regex(".*/surveys/form\\?userid=u\\w+&surveyid=s1")))
        val home = submit(start(open))
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // No showError extra means the completion was accepted.
        assertEquals(null, home.getStringExtra("showError"))
        assertEquals(setOf("s1"), server.completedSurveys(mail))
    }

    @Test
    fun aCompletionTheServerRefusesGoesHomeWithAnError() {
        logIn()
        // No survey "gone" was ever added to the server, so reporting its completion is refused
        // and the app goes home with the error.
        val survey = Intent(app, WebviewActivity::class.java).putExtra("isSurvey", true)
            .putExtra("url", server.url() + "/surveys/form").putExtra("surveyID", "gone")
        val home = submit(start(survey))
        assertEquals(app.getString(R.string.server_unavailable), home.getStringExtra("showError"))
    }
}
