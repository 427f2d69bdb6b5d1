/*
 * Handles deep links that open the app. On creation it asks the repository for a logged-in "auth"
 * user: if one exists it redirects to MainActivity, and otherwise it routes the VIEW link by its
 * path to login confirmation or to the consent start. Both routes call the server on the IO
 * dispatcher and pick the next screen from the reply text. Links that arrive while this screen
 * already exists come through onNewIntent and take the same route.
 */
package org.norvivan.mobile.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import edu.uci.calit2.antmonitor.lib.util.NetworkRequests
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.explanation.ExplanationPermissionsActivity
import org.norvivan.mobile.activities.explanation.ExplanationUsageActivity
import org.norvivan.mobile.utils.CallbackMainActivity
import org.norvivan.mobile.utils.ConstantValues
import org.norvivan.mobile.utils.PermissionChecker
import org.norvivan.usage.Utility

@AndroidEntryPoint(AppCompatActivity::class)
class ConsentActivity : Hilt_ConsentActivity() {
    @Inject
    lateinit var repository: MainRepository

    var TAG = "Bumblebee-ConsentActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent)
        // The login check and link handling run in a coroutine tied to this screen's lifecycle; a
        // null or empty id counts as nobody logged in.
        lifecycleScope.launch {
            val userId = repository.getLoggedIn("auth")
            if (userId == "" || userId == null) {
                handleIntent(this@ConsentActivity.intent)
            } else {
                navigate()
            }
        }
    }

    /**
     * CLEAR_TOP removes any screens above an existing MainActivity, and finish drops this screen,
     * so the already-logged message appears on a short stack.
     */
    private fun navigate() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("showError", getString(R.string.already_logged))
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * super.onNewIntent does not replace getIntent, so the new link is passed straight on; the
     * logged-in check from onCreate is not repeated.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        lifecycleScope.launch { handleIntent(intent) }
    }


    /**
     * Only VIEW links are acted on; a link with no data, no path or no secret parameter throws
     * instead of returning. Each branch tests whether its literal contains the path, so the first
     * literal that holds it wins: "/auth/success" is not inside "/auth/confirm" and reaches the
     * second branch. The auth paths read the secret from "a", the consent path from "c".
     */
    private suspend fun handleIntent(intent: Intent) {
        Log.d(TAG, "Checking what to do with the link")
        val action: String? = intent.action
        val data: Uri = intent.data ?: throw Exception()
        if (Intent.ACTION_VIEW == action) {
            when {
                //Magic links
                "/auth/confirm".contains(data.path!!) -> {
                    val secret = data.getQueryParameter("a") ?: throw Exception()  //The code to check
                    handleLogin(secret, repository)
                }
                "/auth/success".contains(data.path!!) -> {
                    val secret = data.getQueryParameter("a") ?: throw Exception()  //The code to check
                    handleLogin(secret, repository)
                }
                "/consent/2/begin".contains(data.path!!) -> {
                    val secret = data.getQueryParameter("c") ?: throw Exception()  //The code to check
                    handleConsent(secret)
                }
            }
        }
    }


    /**
     * The reply is classified by substring: "-1" or any "500" gives the unavailable error, then
     * any "404" gives login-not-found, and any other text is used as the page address for
     * WebviewActivity. A reply holding both "500" and "404" reports the server as unavailable.
     * This screen finishes either way.
     */
    private suspend fun handleConsent(secret: String) {
        // The requests block until the reply, so they run on an IO thread
        val response = withContext(Dispatchers.IO) { NetworkRequests.getRequest(
            URL("${ConstantValues.SLAG_ENDPOINT}/consent/2/begin?c=${Uri.encode(secret)}"), "", "2.0.0"
        ) }
        Log.d(TAG, response)
        val intent: Intent
        if (response == "-1" || response.contains("500")) {
            intent = Intent(this, MainActivity::class.java)
            intent.putExtra(
                "showError", getString(
                    R.string.server_unavailable
                )
            )
        } else if (response.contains("404")) {
            intent = Intent(this, MainActivity::class.java)
            intent.putExtra("showError", getString(R.string.login_not_found))
        } else {
            intent =
                Intent(this, WebviewActivity::class.java).putExtra("url", response)
        }
        startActivity(intent)
        finish()
    }

    private fun handleError(message: Int) {
        val parentLayout: View = findViewById(android.R.id.content)
        Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG)
            .addCallback(CallbackMainActivity(this)).show()
    }

    /**
     * The secret is sent both URL-encoded in the query and in the JSON body. A "405" reply is
     * matched against each known message separately, so no snackbar or several may appear. Any
     * reply that is not an error must be JSON, and when success is true the token is saved with
     * the stored mail. The next screen is then the first unmet step: permissions, then usage
     * access, then VPN start with autoStart.
     */
    private suspend fun handleLogin(secret: String, repository: MainRepository) {
        val response = withContext(Dispatchers.IO) { NetworkRequests.postRequest(
            URL("${ConstantValues.SLAG_ENDPOINT}/auth/confirm?a=${Uri.encode(secret)}"),
            JSONObject().put("a", secret).toString(), "2.0.0"
        ) }
        if (response.contains("405")) {
            if (response.contains("No such login found")) {
                handleError(R.string.login_not_found)
            }
            if (response.contains("Link already used")) {
                handleError(R.string.link_used)
            }
            if (response.contains("Link Expired")) {
                handleError(R.string.link_expired)
            }
        } else if (response == "-1" || response.contains("Error code")) {
            handleError(R.string.server_unavailable)
        } else {
            val obj = JSONObject(response)
            if (obj["success"] as Boolean) {
                val token = obj["authorization"] as String
                val settings = this.getSharedPreferences(
                    resources.getString(R.string.shared_fname), MODE_PRIVATE
                )
                //If an open link is received
                if (obj.has("open_link")) {
                    val editor = settings.edit()
                    editor.putString("open_link", obj["open_link"].toString())
                    editor.apply()
                }
                settings.getString("mail", "")?.let { repository.addNewUser(token, it) }

                val intent = if (!PermissionChecker.checkAllPerms(this))
                    Intent(
                        this, ExplanationPermissionsActivity::class.java
                    ) else if (!Utility.isUsageEnabled(this)) {
                    Intent(this, ExplanationUsageActivity::class.java)
                } else {
                    Intent(
                        this, VpnStartActivity::class.java
                    ).putExtra("autoStart", true)
                }
                // CLEAR_TASK with NEW_TASK makes the chosen screen the root of a fresh task, which
                // also removes this screen without finish.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }
}
