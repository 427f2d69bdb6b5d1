package org.norvivan.mobile

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.mobile.activities.MainActivity
import org.norvivan.mobile.activities.explanation.ExplanationPermissionsActivity
import org.norvivan.mobile.utils.StartAtBootReceiver
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** J1: the launcher intent starts the app and its first screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = ApplicationProvider.getApplicationContext<NioApplication>()

    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // the view model reads the stored participant on the IO dispatcher
        repeat(20) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        return activity
    }

    @Test
    fun launcherShowsTheEmailFormAndEnqueuesPeriodicWork() {
        assertNotNull(app.workerFactory)
        val activity = launch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emailFormText).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.check_email).visibility)
        val workManager = WorkManager.getInstance(app)
        for (name in listOf("InactivityChecker", "Survey")) {
            val works = workManager.getWorkInfosForUniqueWork(name).get()
            assertEquals(1, works.size)
            assertEquals(WorkInfo.State.ENQUEUED, works[0].state)
        }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aLoggedInParticipantMovesOnToOnboarding() {
        val receiver = StartAtBootReceiver().also { it.onReceive(app, Intent("none")) }
        receiver.repository.addNewUser("token", "a@b.org")
        while (runBlocking { receiver.repository.getLoggedIn("auth") } == null) Thread.sleep(20)
        val activity = launch()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ExplanationPermissionsActivity::class.java.name, next.component!!.className)
    }
}
