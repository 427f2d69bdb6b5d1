package edu.uci.calit2.antmonitor.lib.vpn

import android.content.Context
import org.norvivan.databaseutils.repository.MainRepository

/** While the VPN is connected: device and location rounds; reports NON_USA / LOCATION_MOCKED. */
class LocationThread(
    private val context: Context,
    private val repository: MainRepository,
    private val onState: (VpnState) -> Unit
) : Thread()
