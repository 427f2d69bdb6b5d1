package edu.uci.calit2.antmonitor.lib.vpn

import android.content.Context
import org.norvivan.databaseutils.repository.MainRepository

/** While the VPN is connected: uploads the NIO rows to the research server. */
class DataUploadThread(
    private val context: Context,
    private val repository: MainRepository
) : Thread()
