/*
 * Reports whether this app's own package holds the usage-stats app op. It looks up the package's
 * uid and asks the app-ops service, using the check call that suits the running SDK level.
 */
package org.norvivan.usage

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build

class Utility {
    companion object {
        fun isUsageEnabled(mContext: Context): Boolean {
            val pm = mContext.packageManager
            val info: ApplicationInfo = pm.getApplicationInfo(mContext.packageName, 0)
            val appOpsManager = mContext.getSystemService(
                    Context.APP_OPS_SERVICE) as AppOpsManager
            // From Android Q, unsafeCheckOpNoThrow takes the place of the deprecated
            // checkOpNoThrow.
            val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, info.uid,
                        info.packageName)
            } else {
                appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, info.uid,
                        info.packageName)
            }
            // Only MODE_ALLOWED counts; any other mode, including the default one, returns false.
            return mode == AppOpsManager.MODE_ALLOWED
        }
    }
}
