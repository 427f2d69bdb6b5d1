package org.norvivan.mobile.workers

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import org.norvivan.databaseutils.model.nio.Usage
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.databaseutils.repository.NIORepository
import org.norvivan.mobile.R
import org.norvivan.usage.ApplicationStatistics

/**
 * Turns the usage events since the last run into one Usage row per app in the current NIO
 * database. The end of each run is kept as "last_usage" in the shared preferences.
 */
@HiltWorker
class UsageWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    val repository: MainRepository
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): ListenableWorker.Result {
        val sharedPref = applicationContext.getSharedPreferences(
            applicationContext.getString(R.string.shared_fname), Context.MODE_PRIVATE)
        val end = System.currentTimeMillis()
        // The first run looks back one period of the work (15 minutes).
        val start = sharedPref.getLong("last_usage", end - TimeUnit.MINUTES.toMillis(15))

        val usageStatsManager =
            applicationContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val events = usageStatsManager.queryEvents(start, end)
        val statistics = HashMap<String, ApplicationStatistics>()
        // When each app last came to the foreground; an app already in front at start counts from start.
        val resumed = HashMap<String, Long>()
        val event = UsageEvents.Event()
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            val pkg = event.packageName
            when (event.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> {
                    statistics.getOrPut(pkg) { ApplicationStatistics(pkg) }.launchCount++
                    resumed[pkg] = event.timeStamp
                }
                UsageEvents.Event.ACTIVITY_PAUSED ->
                    statistics.getOrPut(pkg) { ApplicationStatistics(pkg) }.timeForeground +=
                        event.timeStamp - (resumed.remove(pkg) ?: start)
            }
        }
        // Apps still in front at the end count until the end; the next run goes on from there.
        resumed.forEach { (pkg, time) -> statistics[pkg]!!.timeForeground += end - time }

        val nioRepository = NIORepository.of(applicationContext, repository.getCurrentDatabase().get())
            ?: return ListenableWorker.Result.success()

        for (app in statistics.values) {
            app.applicationlabel = try {
                val packageManager = applicationContext.packageManager
                packageManager.getApplicationLabel(packageManager.getApplicationInfo(app.packageName, 0)).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                app.packageName
            }
            nioRepository.insertUsage(
                Usage(start, end, app.packageName, app.applicationlabel, app.launchCount,
                    app.timeForeground, "usage.info")
            )
        }
        with(sharedPref.edit()) {
            putLong("last_usage", end)
            apply()
        }
        return ListenableWorker.Result.success()
    }
}
