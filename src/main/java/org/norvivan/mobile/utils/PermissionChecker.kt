/*
 * Returns true only when every runtime permission the app needs is granted, adding
 * POST_NOTIFICATIONS on Android 13 and later, where it is a runtime permission. It checks the same
 * set as PermissionUtils.allPermissionsGranted but uses checkCallingOrSelfPermission.
 */
package org.norvivan.mobile.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.Keep

@Keep // for ProGuard -   do not remove or modify!
object PermissionChecker {

    fun checkAllPerms(context: Context): Boolean {
        var permissions: Array<String>
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS
            )
        } else {
            permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
            )
        }


        for (perm in permissions) {
            // This check also accepts a permission held by a process calling in over IPC, not just
            // by this app.
            val res = context.checkCallingOrSelfPermission(perm)
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}
