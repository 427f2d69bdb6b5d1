/*
 * Checks what the app has been granted: the runtime permissions it needs, the usage-stats app op,
 * and whether a named accessibility service in this package is enabled in secure settings. Each
 * check reads current system state on every call and returns false when access is missing.
 */
package org.norvivan.mobile.utils

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.annotation.Keep
import androidx.core.content.ContextCompat

@Keep // for ProGuard -   do not remove or modify!
object PermissionUtils {
    fun allPermissionsGranted(context: Context): Boolean {
        // POST_NOTIFICATIONS is checked only from Android 13, where it became a runtime
        // permission; the && chain stops at the first denial.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermissionsGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    && checkPermissionsGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    && checkPermissionsGranted(context, Manifest.permission.READ_PHONE_STATE)
                    && checkPermissionsGranted(context, Manifest.permission.POST_NOTIFICATIONS)
        } else checkPermissionsGranted(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) &&
                checkPermissionsGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                checkPermissionsGranted(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                )
    }

    private fun checkPermissionsGranted(context: Context, permission: String): Boolean {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context,
            permission
        )
    }

    fun canCollectUsageData(context: Context): Boolean {
        val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // unsafeCheckOpNoThrow is used from Android Q onward; older releases call checkOp with the
        // same op, uid and package.
        val state = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) manager.unsafeCheckOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(),
            context.packageName
        ) else manager.checkOp(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(),
            context.packageName
        )
        // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not allowed.
        return state == AppOpsManager.MODE_ALLOWED
    }

    fun isAccessibilityServiceEnabled(context: Context): Boolean {
        val accessibilityServicesString: String? = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        )
        // The setting lists enabled service components separated by colons; a plain substring
        // match looks for this app's service, and a null setting, meaning no services are enabled,
        // yields false.
        return accessibilityServicesString?.contains("org.norvivan.mobile/edu.nyu.mobile.accesibility.MobileMeasurementsAccessibilityService") ?: false
    }
}
