/*
 * Drives the screen shown after a login email has been requested. The resend button posts the
 * address stored in shared preferences to the server on a background thread and returns to the UI
 * thread to show the outcome: a snackbar offering to open the mail app on success, or an error and
 * closing the screen on failure. The open-mail button launches the mail app directly, and the
 * change-mail link just finishes the activity. The content view held in the view field anchors
 * both the snackbar and the error message.
 */
package org.norvivan.mobile.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import edu.uci.calit2.antmonitor.lib.util.NetworkRequests
import java.net.URL
import org.json.JSONObject
import org.norvivan.mobile.R
import org.norvivan.mobile.utils.ConstantValues
import org.norvivan.mobile.utils.NotificationHandler

/**
 * Screen shown after the login email was requested. Lets the user resend the email,
 * open the mail app or go back to change the address.
 */
class LoginActivity : AppCompatActivity() {
    private val TAG = "Bumblebee - LoginActivity"
    lateinit var view: View

    /** Lets the snackbar text span multiple lines */
    fun Snackbar.allowInfiniteLines(): Snackbar {
        (view.findViewById<View>(R.id.snackbar_text) as? TextView)?.setSingleLine(false)
        // Inside this extension, view resolves to the snackbar's own view, not the activity field;
        // returning the snackbar lets showMail chain further calls.
        return this
    }

    fun showMail() {
        Snackbar.make(view, R.string.check_mail, Snackbar.LENGTH_LONG).allowInfiniteLines().setAction(R.string.open_mail) {
            val mailIntent = Intent(Intent.ACTION_MAIN)
            mailIntent.addCategory(Intent.CATEGORY_APP_EMAIL)
            mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // a phone without a mail app has nothing to open
            try { startActivity(mailIntent) } catch (e: ActivityNotFoundException) {}
        }.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = findViewById(android.R.id.content)
        setContentView(R.layout.activity_login)
        val changeMailButton = findViewById<TextView>(R.id.changeMailButton)
        changeMailButton.paintFlags = changeMailButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        val sharedPref = getSharedPreferences(
            resources.getString(R.string.shared_fname), Context.MODE_PRIVATE
        )
        val resendButton: Button = findViewById(R.id.resend_email_button)
        // Read once in onCreate, so every resend sends the same address; it defaults to an empty
        // string when none was stored.
        val email = sharedPref.getString("mail","")
        resendButton.setOnClickListener {
            // Resend the login email, on a background thread: the request blocks until the reply
            Thread {
                // JSONObject.quote escapes the address into a valid JSON string literal before it
                // is spliced into the body.
                val response: String = NetworkRequests.postRequest(
                    URL(ConstantValues.SLAG_ENDPOINT + "/auth/3/submit_email"),
                    "{\"email\":${JSONObject.quote(email)}, \"client_type\":\"bumblebee\", \"client_version\":\"52\"}",
                    "2.0.0"
                )
                Log.d(TAG, response)
                runOnUiThread {
                    // A reply of "-1", any reply containing "Error code" and an empty reply all
                    // take the failure branch.
                    if (response != "-1" && !response.contains("Error code") && response != "") {
                        val jsonObject = JSONObject(response)
                        // A reply whose success is false shows nothing; one with no success key or
                        // a non-boolean value throws here.
                        val success = jsonObject.get("success") as Boolean
                        if (success) {
                            showMail()
                        }
                    } else {
                        val message: String = getString(R.string.server_unavailable)
                        NotificationHandler.showError(view, message)
                        // Closes the screen after the error is shown, returning the user to the
                        // previous one.
                        finish()
                    }
                }
            }.start()
        }
        val openMailButton: Button = findViewById(R.id.open_email_app)
        openMailButton.setOnClickListener {
            val mailIntent = Intent(Intent.ACTION_MAIN)
            mailIntent.addCategory(Intent.CATEGORY_APP_EMAIL)
            mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try { startActivity(mailIntent) } catch (e: ActivityNotFoundException) {}
        }
        // Closes this screen without sending any request.
        findViewById<TextView>(R.id.changeMailButton).setOnClickListener{
            finish()
        }
    }
}
