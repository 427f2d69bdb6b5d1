package org.norvivan.mobile.workers

import android.content.Context
import android.content.Intent
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import edu.uci.calit2.antmonitor.lib.vpn.VpnState
import kotlinx.coroutines.flow.first
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.MainActivity
import org.norvivan.mobile.utils.ConstantValues
import org.norvivan.mobile.utils.NotificationHandler

/**
 * Reminds a logged-in participant whose VPN has been disconnected for longer than
 * ConstantValues.TRESHOLD_TIME. "last_stop" is written by VpnStartActivity when the VPN ends up
 * disconnected; without it the VPN was never stopped and nothing is shown.
 */
@HiltWorker
class InactivityCheckerWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    val repository: MainRepository
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): ListenableWorker.Result {
        if (repository.getLoggedIn("auth").isNullOrEmpty()) {
            return ListenableWorker.Result.success()
        }
        val sharedPref = applicationContext.getSharedPreferences(
            applicationContext.getString(R.string.shared_fname), Context.MODE_PRIVATE)
        val lastStop = sharedPref.getLong("last_stop", System.currentTimeMillis())
        val state = repository.vpnStateDao.getVpnState().first()?.status
        if (state == VpnState.DISCONNECTED.toString()
            && System.currentTimeMillis() - lastStop > ConstantValues.TRESHOLD_TIME) {
            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            NotificationHandler.createNotification(
                applicationContext,
                intent,
                applicationContext.getString(R.string.inactivity_reminder)
            )
        }
        return ListenableWorker.Result.success()
    }
}
