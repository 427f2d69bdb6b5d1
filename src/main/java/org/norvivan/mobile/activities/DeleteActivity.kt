package org.norvivan.mobile.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import edu.uci.calit2.antmonitor.lib.util.NetworkRequests
import java.net.URL
import org.norvivan.mobile.R
import org.norvivan.mobile.utils.ConstantValues

/**
 * An activity to handle the data deletion confirmation link opened from the server.
 * Confirms the deletion with the server and returns to the main screen with the result.
 */
class DeleteActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent)

        // onCreate and onNewIntent both go through handleIntent, so a link opened while this
        // activity already exists is handled too.
        handleIntent(getIntent());
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }


    private fun handleIntent(intent: Intent?) {
        // Handle the intent from here
        val action: String? = intent?.action
        val uri: Uri? = intent?.data


        // An intent without a URI throws, so this activity only proceeds with a link.
        if (null == uri) {
            throw Exception()
        }

        if (action == Intent.ACTION_VIEW) {

            // True when the path contains "/auth/2/delete/confirm". A null path throws through
            // the !!.
            if (uri.path?.let { it.contains("/auth/2/delete/confirm") }!!) {
                // The token comes from query parameter "d"; if it is absent, the activity throws.
                val deleteToken: String = uri.getQueryParameter("d") ?: throw Exception()

                // Send the deletion token to the server to confirm the deletion, on a background
                // thread: the request blocks until the reply.
                Thread {
                    val response: String = NetworkRequests.getRequest(
                            URL(ConstantValues.SLAG_ENDPOINT + "/auth/2/delete/confirm" + "?" +
                                    "d=" + deleteToken),
                            "",
                            "2.0.0"
                    )

                    // A "-1" response or one containing "Error code" counts as failure.
                    // MainActivity gets remove_done 1 on success and -1 otherwise.
                    runOnUiThread {
                        if (response != "-1" && !response.contains("Error code")) {
                            startActivity(Intent(this, MainActivity::class.java).putExtra("remove_done", 1))
                        } else {
                            startActivity(Intent(this, MainActivity::class.java).putExtra("remove_done", -1))
                        }
                    }
                }.start()

            }

        }

    }

}
