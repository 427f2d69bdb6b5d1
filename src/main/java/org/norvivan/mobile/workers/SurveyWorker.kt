package org.norvivan.mobile.workers

import android.content.Context
import android.content.Intent
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import edu.uci.calit2.antmonitor.lib.util.NetworkRequests
import java.net.URL
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.SurveyListActivity
import org.norvivan.mobile.utils.ConstantValues
import org.norvivan.mobile.utils.NotificationHandler

/**
 * Tells a logged-in participant with open surveys about them, within the hours that
 * NotificationHandler.getTimeoutForNotification allows. Outside them the worker runs again once,
 * when the window opens.
 */
@HiltWorker
class SurveyWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    val repository: MainRepository
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): ListenableWorker.Result {
        val auth = repository.getLoggedIn("auth")
        if (auth.isNullOrEmpty()) {
            return ListenableWorker.Result.success()
        }
        val minTime = NotificationHandler.getTimeoutForNotification()["min_time"]!!
        if (minTime > 0) {
            val request = OneTimeWorkRequestBuilder<SurveyWorker>()
                .setInitialDelay(minTime.toLong(), TimeUnit.HOURS).build()
            WorkManager.getInstance(applicationContext)
                .enqueueUniqueWork("SurveyWindow", ExistingWorkPolicy.KEEP, request)
            return ListenableWorker.Result.success()
        }
        val res = NetworkRequests.postRequest(
            URL("${ConstantValues.SLAG_ENDPOINT}/surveys/list"), "", "2.0.0", auth = auth)
        // "-1" and text containing "Error code" mark a failed request, as on the VPN screen.
        if (res != "-1" && !res.contains("Error code")
            && JSONObject(res).getJSONArray("surveys").length() > 0) {
            val intent = Intent(applicationContext, SurveyListActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            NotificationHandler.createNotification(
                applicationContext,
                intent,
                applicationContext.getString(R.string.survey_reminder)
            )
        }
        return ListenableWorker.Result.success()
    }
}
