package org.norvivan.mobile.utils

import android.app.Activity
import edu.uci.calit2.antmonitor.lib.vpn.VpnController
import javax.inject.Inject
import org.norvivan.databaseutils.repository.MainRepository

/** Starts the VPN once the participant has granted VPN consent. */
class VpnStarter @Inject constructor(private val repository: MainRepository) {
    fun startVPN(activity: Activity) {
        VpnController.getInstance(activity, repository).connect()
    }
}
