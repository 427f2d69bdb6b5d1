/*
 * Launches MainActivity through the package's launcher intent under Robolectric and checks three
 * things: the first screen, the periodic work, and the job services behind that work. launch
 * builds and sets up the activity. It then alternates short sleeps with idling the main looper, so
 * that results posted from background threads reach the views before the test reads them. The test
 * then asks WorkManager about two unique work names and JobScheduler about its pending jobs, so it
 * relies on the launch having scheduled both.
 */
package org.norvivan.mobile

import android.Manifest
import android.app.job.JobScheduler
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.mobile.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The launcher intent starts the app and its first screen. */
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
            // Each unique name must hold exactly one work request, and it must be waiting to run,
            // not running or finished.
            assertEquals(1, works.size)
            assertEquals(WorkInfo.State.ENQUEUED, works[0].state)
        }
        // on a phone JobScheduler runs the work, through a service the manifest must declare
        val jobs = app.getSystemService(JobScheduler::class.java).allPendingJobs
        // Two pending jobs are expected, one for each unique work checked above.
        assertEquals(2, jobs.size)
        // getServiceInfo throws for a service the package does not declare, and each declared job
        // service must require BIND_JOB_SERVICE.
        for (job in jobs) assertEquals(Manifest.permission.BIND_JOB_SERVICE, app.packageManager.getServiceInfo(job.service, 0).permission)
        // The launch starts no further screen, because the first screen itself carries the e-mail
        // form.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
