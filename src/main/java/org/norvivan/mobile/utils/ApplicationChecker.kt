/*
 * Reports whether a package is installed by asking PackageManager for its info: success means
 * installed, while NameNotFoundException is logged at debug level and turned into false instead of
 * propagating.
 */
package org.norvivan.mobile.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.annotation.Keep

@Keep // for ProGuard -   do not remove or modify!
object ApplicationChecker{
    const val TAG = "BUMBLEEBEE-ApplicationCheckerObject"

    //Check the app is installed
    fun isApplicationInstall(context : Context, packageName : String?): Boolean{
        return try {
            context.packageManager.getPackageInfo(packageName!!, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            e.localizedMessage?.let { Log.d(TAG, it) }
            false
        }
    }

    }
