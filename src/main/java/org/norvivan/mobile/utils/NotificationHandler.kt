/*
 * Helpers for user-facing messages: posting a tap-to-open notification through the VPN library's
 * builder, computing how long to wait until a 9-to-17 daytime window, and showing long errors in a
 * snackbar. The notification is skipped without error when POST_NOTIFICATIONS is not granted, and
 * every call reuses notification id 1, so a newer notification replaces the older one.
 */
package org.norvivan.mobile.utils

import android.Manifest
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import com.google.android.material.snackbar.Snackbar
import edu.uci.calit2.antmonitor.lib.vpn.VpnClient
import java.util.Calendar
import java.util.HashMap
import org.norvivan.mobile.R

@Keep // for ProGuard -   do not remove or modify!
class NotificationHandler() {
    companion object {
        fun createNotification(context: Context, intent: Intent, title: String) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras on each call; FLAG_IMMUTABLE stops receivers from changing it.
            val pendingIntent =
                PendingIntent.getActivity(context, 0, intent, FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT)
            val builder = VpnClient.getNotificationBuilder(
                context,
                "org.norvivan.VPN",
                NotificationManagerCompat.IMPORTANCE_HIGH
            )
            // The heading is always "NIO"; the title argument becomes the body text.
            builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("NIO")
                .setContentText(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

            with(NotificationManagerCompat.from(context)) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                notify(1, builder.build())
            }
        }

        fun getTimeoutForNotification(): HashMap<String, Int> {
            /**
             * Get the time in hours to wait until the allowed window between 9am and 5pm
             * min_time: the minimum time in hours to wait until the window opens
             * max_time: the maximum time in hours to wait, until the window closes
             */
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            val timeHashMap = HashMap<String, Int>()
            timeHashMap["min_time"] = 0
            timeHashMap["max_time"] = 0

            // Hours from 9 to 17 inclusive give min 0 and max 17 minus hour, so 12 gives 0 and 5
            // and 17 gives 0 and 0; hour 6 gives 3 and 11; after 17, 33 minus hour reaches 9 the
            // next day, so hour 20 gives 13 and 21.
            if (hour in 9..17) {
                timeHashMap["min_time"] = 0
                timeHashMap["max_time"] = (17 - hour)
            } else if (hour < 9) {
                timeHashMap["min_time"] = (9 - hour)
                timeHashMap["max_time"] = timeHashMap.get("min_time")!! + 8
            } else if (hour > 17) {
                timeHashMap["min_time"] = (33 - hour)
                timeHashMap["max_time"] = (41 - hour)
            }

            return timeHashMap
        }

        private fun allowInfiniteLines(snackbar: Snackbar): Snackbar {
            val snackbarTextId = com.google.android.material.R.id.snackbar_text
            // The text view is looked up by the Material library's id; if it is absent, the
            // snackbar is shown with its default line limit.
            val textView = snackbar.view.findViewById<View>(snackbarTextId) as? TextView
            textView?.isSingleLine = false
            return snackbar
        }

        fun showError(view: View, error: String) {
            val snackbar = Snackbar.make(view, error, Snackbar.LENGTH_LONG)
            allowInfiniteLines(snackbar).show()
        }
    }
}
