/*
 * Snackbar callback that starts MainActivity from the held activity once the snackbar is
 * dismissed, whatever the dismissal event, since the event is ignored.
 */
package org.norvivan.mobile.utils

import android.app.Activity
import android.content.Intent
import com.google.android.material.snackbar.Snackbar
import org.norvivan.mobile.activities.MainActivity

class CallbackMainActivity(val activity: Activity) : Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        // Launch the MainActivity
        activity.startActivity(Intent(activity, MainActivity::class.java))
    }
}
