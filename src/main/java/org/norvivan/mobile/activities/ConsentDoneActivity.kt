/*
 * Waits for the server to confirm consent by polling its consent check from a background thread,
 * for up to 150 attempts. Each attempt sends the stored mail and the consent secret from the
 * intent. Error replies with awaiting_consent pause five seconds and retry, other refusals open
 * NoConsentActivity, and a confirmed reply saves the token. A shared volatile flag kept by
 * onResume and onPause then decides whether to open the next setup screen directly or to post a
 * notification.
 */
package org.norvivan.mobile.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import edu.uci.calit2.antmonitor.lib.util.NetworkRequests
import java.net.URL
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.explanation.ExplainAccessibilityActivity
import org.norvivan.mobile.activities.explanation.ExplanationPermissionsActivity
import org.norvivan.mobile.activities.explanation.ExplanationUsageActivity
import org.norvivan.mobile.activities.explanation.ExplanationVPNActivity
import org.norvivan.mobile.utils.ConstantValues
import org.norvivan.mobile.utils.NotificationHandler
import org.norvivan.mobile.utils.PermissionUtils
import org.norvivan.usage.Utility

@AndroidEntryPoint(AppCompatActivity::class)
class ConsentDoneActivity : Hilt_ConsentDoneActivity() {
    private lateinit var mail: String
    private lateinit var consent: String

    @Inject
    lateinit var repository: MainRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        val settings = getSharedPreferences(
            resources.getString(R.string.shared_fname), Context.MODE_PRIVATE
        )
        // A missing mail becomes the text "Null", and a missing consent extra becomes "null"
        // through toString, so both are always sent as strings.
        mail = settings.getString("mail", "Null").toString()
        consent = intent.getStringExtra("consent").toString()
        setContentView(R.layout.activity_consent_done)
        // The thread starts after super.onCreate, where the Hilt base injects repository, so the
        // lateinit field is set when the runnable is built.
        super.onCreate(savedInstanceState)
        // Polling runs on a plain thread that holds this activity as its context. A screen created
        // later (e.g. on rotation) interrupts the earlier one's thread, which then ends quietly,
        // and polls in its place.
        checker?.interrupt()
        val thread = Thread {
            try { CheckUserCreated(mail, consent, this, repository).run() } catch (e: InterruptedException) {}
        }
        checker = thread
        thread.start()
    }

    /**
     * Runs on the polling thread and uses the activity as context for starting screens and reading
     * preferences. It ends on the first decision, on interruption, or after the last attempt with
     * no screen shown.
     */
    class CheckUserCreated(
        private val mail: String,
        private val consent: String,
        private val context: Context,
        val repository: MainRepository
    ) : Runnable {
        private val TAG = "ConsentDoneActivity"
        override fun run() {
            Log.d("ConsentCheck", "Starting check thread")
            val obj = JSONObject()
            obj.put("email_address", mail)
            obj.put("consent_secret", consent)
            for (i in 1..150) {
                Log.d("ConsentDone", "About to attempt consent for the $i time")
                var url = URL("${ConstantValues.SLAG_ENDPOINT}/consent/2/check")
                val response = NetworkRequests.postRequest(
                    url, obj.toString(), "2.0.0"
                )
                Log.d("ConsentDone", "Response received")
                // Error replies are expected to carry JSON after a "payload:" marker. For "-1" the
                // split yields a single part, so index 1 throws; that lands in the generic catch
                // and sends the user to MainActivity with the unavailable error.
                if (response == "-1" || response.contains("Error code")) {
                    try {
                        val payload = JSONObject(response.split("payload:")[1])
                        // A payload without a reason throws JSONException and is retried after the
                        // pause, like unreadable JSON.
                        if (payload["reason"] != "awaiting_consent") {
                            Log.e("ConsentDone", "We should open no consent")
                            val noConsentIntent = Intent(context, NoConsentActivity::class.java)
                            noConsentIntent.putExtra("errorMessage", payload.toString())
                            context.startActivity(noConsentIntent)
                            break
                        } else {
                            Thread.sleep(5000)
                        }
                    } catch (e: JSONException) {
                        Log.d(TAG, "JSONException: $e")
                        Thread.sleep(5000)
                    } catch (e: InterruptedException) {
                        return
                    } catch (e: java.lang.Exception) {
                        context.startActivity(
                            Intent(context, MainActivity::class.java).putExtra(
                                "showError", context.getString(R.string.server_unavailable)
                            )
                        )
                        break
                    }
                } else {
                    // A body that is not JSON is retried like an unreadable error reply above.
                    val obj = try { JSONObject(response) } catch (e: JSONException) {
                        Log.d(TAG, "JSONException: $e")
                        Thread.sleep(5000)
                        continue
                    }
                    // A reply whose success is false starts the next attempt at once, without the
                    // five-second pause.
                    if (obj["success"] as Boolean) {
                        val token = obj["authorization"] as String
                        val settings = context.getSharedPreferences(
                            context.resources.getString(R.string.shared_fname),
                            Context.MODE_PRIVATE
                        )
                        // The mail is read again from preferences, defaulting to empty, rather
                        // than taken from the mail field.
                        repository.addNewUser(token, settings.getString("mail", "") ?: "")

                        if (obj.has("open_link")) {
                            val editor = settings.edit()
                            editor.putString("open_link", obj["open_link"].toString())
                            editor.apply()
                        }
                        // When the screen is in front, the first unmet step opens directly,
                        // checked in order: permissions, usage access, accessibility service, then
                        // the VPN explanation. Each branch ends the thread.
                        if (visibility) {
                            if (!PermissionUtils.allPermissionsGranted(context)) {
                                context.startActivity(
                                    Intent(
                                        context, ExplanationPermissionsActivity::class.java
                                    )
                                )
                                return
                            } else if (!Utility.isUsageEnabled(context)) {
                                context.startActivity(
                                    Intent(
                                        context, ExplanationUsageActivity::class.java
                                    )
                                )
                                return
                            } else if (!PermissionUtils.isAccessibilityServiceEnabled(context)) {
                                context.startActivity(
                                    Intent(
                                        context, ExplainAccessibilityActivity::class.java
                                    )
                                )
                                return
                            } else {
                                context.startActivity(
                                    Intent(
                                        context, ExplanationVPNActivity::class.java
                                    )
                                )
                                return
                            }
                        } else {
                            // In the background, a notification is posted instead; its intent
                            // starts the VPN explanation as the root of a new task.
                            val intent = Intent(context, ExplanationVPNActivity::class.java)
                            intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

                            NotificationHandler.createNotification(
                                context, intent, context.getString(R.string.app_ready)
                            )
                            return
                        }
                    }
                }
            }
        }

    }


    /**
     * The flag is set before the super calls and is read by the polling thread once the account is
     * confirmed.
     */
    override fun onResume() {
        visibility = true
        super.onResume()
    }

    override fun onPause() {
        visibility = false
        super.onPause()
    }


    companion object {
        @Volatile
        private var visibility = true

        /** The polling thread of the screen created last. */
        private var checker: Thread? = null
    }
}
