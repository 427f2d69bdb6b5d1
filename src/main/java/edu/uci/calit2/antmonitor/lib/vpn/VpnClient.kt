package edu.uci.calit2.antmonitor.lib.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.VpnService
import androidx.core.app.NotificationCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.norvivan.databaseutils.repository.MainRepository

/** The app's VPN service. */
@AndroidEntryPoint(VpnService::class)
class VpnClient : Hilt_VpnClient() {

    @Inject
    lateinit var repository: MainRepository

    companion object {
        /** Creates the notification channel if needed and returns a builder posting to it. */
        fun getNotificationBuilder(context: Context, channelId: String, importance: Int): NotificationCompat.Builder {
            val manager = context.getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(NotificationChannel(channelId, "NIO", importance))
            return NotificationCompat.Builder(context, channelId)
        }
    }
}
