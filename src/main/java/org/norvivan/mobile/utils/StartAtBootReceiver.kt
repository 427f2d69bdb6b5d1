package org.norvivan.mobile.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.MainActivity

/**
 * The StartAtBootReceiver class is an internal broadcast receiver that listens for the
 * 'BOOT_COMPLETED' action from the Android OS. When the intent is received and the user is
 * logged in, a notification is shown that starts the app with the 'autoStart' extra.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class StartAtBootReceiver : Hilt_StartAtBootReceiver() {

    @Inject
    lateinit var repository: MainRepository

    override fun onReceive(context: Context?, intent: Intent?) {
        // The Hilt base receiver performs field injection in onReceive, so this call must come
        // before repository is touched.
        super.onReceive(context, intent)
        if (intent != null && context != null) {
            // intent.action may be null; the nullable equals then returns false and the broadcast
            // is ignored.
            if (intent.action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                // Runs the repository read off the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    val loggedIn = repository.getLoggedIn("auth")
                    if (!loggedIn.isNullOrEmpty()) {
                        Log.d("Reboot", "The user is logged in")
                        // Clicking the notification opens the MainActivity
                        val intent = Intent(context, MainActivity::class.java)
                        // NEW_TASK is required to start an activity from a receiver context;
                        // CLEAR_TASK makes MainActivity the root of a fresh task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        // Marks the launch as coming from the boot notification.
                        intent.putExtra("autoStart", true)
                        NotificationHandler.createNotification(
                            context,
                            intent,
                            context.getString(R.string.reboot_start)
                        )
                    }
                }

            }
        }
    }
}
