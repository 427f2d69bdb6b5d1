package edu.nyu.mobile.accesibility

import android.accessibilityservice.AccessibilityService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.accessibility.AccessibilityEvent
import androidx.core.content.ContextCompat
import dagger.hilt.android.AndroidEntryPoint
import edu.nyu.mobile.accesibility.services.DefaultService
import javax.inject.Inject
import org.norvivan.databaseutils.repository.MainRepository

/** The accessibility service that hands the screen content of the studied apps to their parsers. */
@AndroidEntryPoint(AccessibilityService::class)
class MobileMeasurementsAccessibilityService : Hilt_MobileMeasurementsAccessibilityService() {

    @Inject
    lateinit var defaultService: DefaultService

    @Inject
    lateinit var repository: MainRepository

    /** VpnStartActivity.turnOffAccessibilityService sends this when the participant stops the VPN. */
    private val disableReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = disableSelf()
    }

    override fun onCreate() {
        super.onCreate()
        ContextCompat.registerReceiver(this, disableReceiver,
            IntentFilter("org.norvivan.DISABLE_ACCESSIBILITY_SERVICE"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        repository.updateAccessibility(true)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        event?.let { defaultService.onAccessibilityEvent(it) }
    }

    override fun onInterrupt() {}

    /** Reached when the system unbinds the service, e.g. after disableSelf or in the settings. */
    override fun onDestroy() {
        unregisterReceiver(disableReceiver)
        repository.updateAccessibility(false)
        super.onDestroy()
    }
}
