/*
 * Checks two separate behaviours under Robolectric: the FAQ screen's expandable answers and the
 * notification the boot receiver posts. The FAQ test clicks header layouts and then dispatches a
 * raw touch at another view's on-screen centre, so it depends on the layout having been measured.
 * The boot test gets the repository through StartAtBootReceiver and broadcasts BOOT_COMPLETED once
 * before and once after storing a participant. Between steps it idles the main looper and sleeps,
 * so that work done off the main thread can finish.
 */
package org.norvivan.mobile.activities

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.mobile.NioApplication
import org.norvivan.mobile.R
import org.norvivan.mobile.utils.StartAtBootReceiver
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The FAQ screen and the boot notification. */
@RunWith(RobolectricTestRunner::class)
class FaqAndBootTest {
    private val app = ApplicationProvider.getApplicationContext<NioApplication>()

    @Test
    fun faqHeadersToggleTheirAnswersAndATouchElsewhereCollapses() {
        val faq = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val extension = faq.findViewById<View>(R.id.browser_extension_answer)
        val contact = faq.findViewById<View>(R.id.contact_answer)
        faq.findViewById<View>(R.id.browser_extension_layout).performClick()
        // Opening one answer leaves the other closed.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(extension.visibility, contact.visibility))
        faq.findViewById<View>(R.id.contact_layout).performClick()
        // Opening the second answer closes the first, so at most one answer shows at a time.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(extension.visibility, contact.visibility))
        // A second click on the same header closes its answer again.
        faq.findViewById<View>(R.id.contact_layout).performClick()
        assertEquals(View.GONE, contact.visibility)
        faq.findViewById<View>(R.id.contact_layout).performClick()
        // Idling lets layout run, so the link below has a non-empty visible rectangle to aim at.
        ShadowLooper.idleMainLooper()
        val link = Rect().also { faq.findViewById<View>(R.id.faq_link).getGlobalVisibleRect(it) }
        assertTrue(!link.isEmpty)
        val now = SystemClock.uptimeMillis()
        // A single ACTION_DOWN at the FAQ link's centre, outside any header, must close the
        // contact answer that the last click reopened.
        faq.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, link.exactCenterX(), link.exactCenterY(), 0))
        assertEquals(listOf(View.GONE, View.GONE), listOf(extension.visibility, contact.visibility))
    }

    @Test
    fun bootNotifiesOnlyALoggedInParticipant() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // onReceive is called with a made-up action just to obtain the repository the receiver
        // sets up, which is used later to store a participant.
        val repository = StartAtBootReceiver().also { it.onReceive(app, Intent("none")) }.repository
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Twenty rounds of 25 ms give the first broadcast time to act; since no one is stored, no
        // notification may appear.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(25) }
        assertEquals(0, notifications.allNotifications.size)

        repository.addNewUser("token", "a@b.org")
        // The stored row may be written later, so the loop polls until the login can be read
        // before booting again.
        while (runBlocking { repository.getLoggedIn("auth") } == null) Thread.sleep(20)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Up to 400 rounds of 25 ms, about ten seconds, are spent idling while no notification
        // exists; once one appears, the remaining rounds do nothing.
        repeat(400) { if (notifications.allNotifications.isEmpty()) { ShadowLooper.idleMainLooper(); Thread.sleep(25) } }
        val notification = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.reboot_start), shadowOf(notification).contentText)
        // savedIntent is the intent wrapped in the notification's PendingIntent, and it must open
        // MainActivity with autoStart set.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertTrue(open.getBooleanExtra("autoStart", false))
    }
}
