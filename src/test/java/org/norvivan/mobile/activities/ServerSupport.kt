/*
 * The top-level helpers the server-side tests share: a reset ResearchServer, the app's repository
 * and preferences, and bounded waits that idle the main looper. Other helpers open links, start
 * activities and read screen texts the way the system and a participant would. waitFor is the loop
 * under nextActivity, waitForText and shows. Each of its passes idles the main looper before
 * asking again, so results posted from background threads become visible. beforeTheReply holds the
 * server's monitor on a helper thread, so the server cannot answer a request while the action
 * runs.
 */
package org.norvivan.mobile.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import edu.uci.calit2.antmonitor.lib.util.NetworkRequests
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.NioApplication
import org.norvivan.mobile.R
import org.norvivan.stubs.ResearchServer
import org.norvivan.mobile.utils.StartAtBootReceiver
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** What the server-side tests share: the stand-in, the app, and bounded waits. */
val app: NioApplication get() = ApplicationProvider.getApplicationContext()

fun server(): ResearchServer {
    // Material's SnackbarManager outlives the test: a snackbar an earlier test left showing would queue
    // this test's first one, and a queued snackbar is only weakly held until it shows
    val snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
    // The manager is a private singleton, so getInstance and both fields are reached by reflection
    // and made accessible before being cleared.
    val manager = snackbars.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
    for (f in listOf("currentSnackbar", "nextSnackbar")) snackbars.getDeclaredField(f).apply { isAccessible = true }.set(manager, null)
    // A single shared server instance; reset clears whatever earlier tests left on it.
    return ResearchServer.shared().also { it.reset() }
}

/**
 * The repository is taken from a receiver after its onReceive has run once with a made-up action.
 */
fun repository(): MainRepository =
    StartAtBootReceiver().also { it.onReceive(app, Intent("none")) }.repository

/**
 * The preferences file named by the shared_fname string; tests write the stored mail here.
 */
fun prefs() = app.getSharedPreferences(app.getString(R.string.shared_fname), Context.MODE_PRIVATE)

/**
 * Blocks the caller until the repository answers, and gives null while no participant is stored.
 */
fun loggedIn(field: String): String? = runBlocking { repository().getLoggedIn(field) }

/** Runs the main looper until [get] gives a value (background threads and requests are involved). */
fun <T> waitFor(what: String, seconds: Int = 15, get: () -> T?): T {
    // seconds * 20 passes of about 50 ms each, so the default of 15 gives 300 passes, roughly
    // fifteen seconds plus idling time.
    repeat(seconds * 20) {
        ShadowLooper.idleMainLooper()
        get()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out waiting for $what")
}

/**
 * Runs [action] (on the main thread) while the stand-in holds back its answers, and fails if [action]
 * waited for one: a screen's request must not block the main thread. The answers come once it returns.
 */
fun <T> beforeTheReply(server: ResearchServer, action: () -> T): T {
    val held = CountDownLatch(1)
    val release = CountDownLatch(1)
    val waited = AtomicBoolean()
    // The helper thread takes the server's monitor, signals that it holds it, and keeps it until
    // release or until 20 seconds pass; waited is true only if the timeout ran out.
    val holder = Thread { synchronized(server) { held.countDown(); waited.set(!release.await(20, TimeUnit.SECONDS)) } }
    holder.start()
    // The action starts only once the monitor is held, so any reply it needs from the server is
    // held back.
    held.await()
    try {
        // Had the action blocked on the server, the main thread would have sat until the 20-second
        // timeout, so waited would be true when it returns.
        return action().also { assertFalse("the main thread waited for the server's answer", waited.get()) }
    } finally {
        // Releasing in finally frees the server even if the action or the assertion throws, and
        // join makes sure the monitor is given up before the test goes on.
        release.countDown()
        holder.join()
    }
}

/** The threads now running code of [type], e.g. a screen's polling thread. */
fun threadsIn(type: Class<*>): Set<Thread> = Thread.getAllStackTraces().filter { (thread, trace) ->
    thread !== Thread.currentThread() && trace.any { it.className.startsWith(type.name) }
}.keys

/**
 * Waits up to 15 seconds for a start, and consumes it so the next call sees a later one.
 */
fun nextActivity(): Intent = waitFor("an activity start") { shadowOf(app).nextStartedActivity }

/** Starts the activity an intent names, as the system does, and lets it settle. */
fun <A : Activity> start(intent: Intent): A {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<A>
    // Idling after setup lets work posted during creation run before the caller looks at the
    // screen.
    return Robolectric.buildActivity(type, intent).setup().get().also { ShadowLooper.idleMainLooper() }
}

/** A link opened from the mail: the manifest's VIEW filter for the server's host picks the screen. */
fun open(link: String): Intent {
    val uri = Uri.parse(link)
    // The scheme and host are swapped to the mailed form only to match the manifest filter; the
    // returned intent keeps the original URI that points at the test server.
    val asMailed = uri.buildUpon().scheme("https").encodedAuthority("observatory.example").build()
    // resolveActivity gives null when no filter matches, and this fails with the rewritten URI in
    // the message.
    val target = app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, asMailed), 0)
        ?: throw AssertionError("no activity for $asMailed")
    return Intent(Intent.ACTION_VIEW, uri).setClassName(app, target.activityInfo.name)
}

fun texts(activity: Activity): List<String> {
    val out = mutableListOf<String>()
    // A depth-first walk that collects every TextView's text, which includes buttons because
    // Button extends TextView.
    fun walk(v: View) {
        if (v is TextView) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(activity.window.decorView)
    return out
}

/**
 * Waits until some TextView in the window shows exactly the resource's text.
 */
fun waitForText(activity: Activity, text: Int) =
    waitFor("text \"${app.getString(text)}\"") { texts(activity).firstOrNull { it == app.getString(text) } }

/**
 * Waits for the message, then lets its snackbar time out: a later message is a new one, and it is not
 * queued behind this one (a queued snackbar is only weakly held and can be collected before it shows).
 */
fun shows(activity: Activity, text: Int) {
    waitForText(activity, text)
    // Advancing the main looper by ten seconds runs the snackbar's dismiss timer, and the assert
    // confirms that the text is gone.
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
    assertFalse(texts(activity).contains(app.getString(text)))
}

/** The participant asks for a login mail; returns the magic link. */
fun requestLogin(server: ResearchServer, mail: String): String {
    // Posts the address as the submit request does; lastMail then gives the mail the server
    // produced, which serves as the link.
    NetworkRequests.postRequest(URL(server.url() + "/auth/3/submit_email"), """{"email":"$mail"}""", "2.0.0")
    return server.lastMail(mail)!!
}

/** The participant answers the consent form, as its button does. */
fun answerConsent(server: ResearchServer, consentLink: String, answer: String) {
    // The secret is the c query parameter of the link, posted back to the form URL the same way
    // the form's button posts it.
    val secret = Uri.parse(consentLink).getQueryParameter("c")
    val c = URL(server.url() + "/consent/form?c=$secret").openConnection() as java.net.HttpURLConnection
    c.doOutput = true
    c.outputStream.use { it.write("consent=$answer".toByteArray()) }
    // Reading the response makes the connection complete the request and wait for the server to
    // handle the answer.
    c.inputStream.use { it.readBytes() }
}
