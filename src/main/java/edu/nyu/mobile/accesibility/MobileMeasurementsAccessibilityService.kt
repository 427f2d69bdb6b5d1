package edu.nyu.mobile.accesibility

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import dagger.hilt.android.AndroidEntryPoint
import edu.nyu.mobile.accesibility.services.DefaultService
import javax.inject.Inject

/** The accessibility service that hands the screen content of the studied apps to their parsers. */
@AndroidEntryPoint(AccessibilityService::class)
class MobileMeasurementsAccessibilityService : Hilt_MobileMeasurementsAccessibilityService() {

    @Inject
    lateinit var defaultService: DefaultService

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}
}
