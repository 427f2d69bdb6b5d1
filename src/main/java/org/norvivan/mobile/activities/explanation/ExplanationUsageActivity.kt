/*
 * Explains usage access and opens the system usage access settings. Back sends the user to the
 * home screen instead of closing this activity. When the user returns, onRestart checks whether
 * "mail" and "consent" extras were given. If so, it posts them to the consent check endpoint,
 * stores the returned authorization, and then opens ConsentDoneActivity. If not, it opens the
 * accessibility explanation only when PermissionUtils allows usage data collection.
 */
package org.norvivan.mobile.activities.explanation

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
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
import org.norvivan.mobile.activities.ConsentDoneActivity
import org.norvivan.mobile.utils.ConstantValues
import org.norvivan.mobile.utils.PermissionUtils

@AndroidEntryPoint(AppCompatActivity::class)
class ExplanationUsageActivity : Hilt_ExplanationUsageActivity() {

    private val TAG = "ExplanationUsage"
    private lateinit var consent: String

    @Inject
    lateinit var repository: MainRepository
    private lateinit var mail: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explanation_usage)

        // A missing extra becomes the empty string, which onRestart treats as not given.
        mail = intent.getStringExtra("mail") ?: ""
        consent = intent.getStringExtra("consent") ?: ""

        // The callback is registered as enabled, so it replaces the default Back behaviour, which
        // would otherwise close this activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                goBack()
            }
        })

        val usageAccessButton = findViewById<Button>(R.id.usageExample)
        usageAccessButton.setOnClickListener {
            startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
        }
    }

    fun goBack() {
        // Starting the home screen in a new task moves the app to the background and leaves this
        // activity in its back stack.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onRestart() {
        super.onRestart()

        // A consent check is made only when both values are non-empty. Otherwise the else branch
        // below runs.
        if (mail != "" && consent != ""){
            // request authorization code to send data
            val conObj = JSONObject()
            conObj.put("email_address", mail)
            conObj.put("consent_secret", consent)

            val url = URL(ConstantValues.SLAG_ENDPOINT + "/consent/2/check")

            // The request blocks until the reply, so it runs on an IO thread
            lifecycleScope.launch {
                // The result of withContext is returned to the main-thread coroutine, so the code
                // after it runs on the main thread again.
                val resp = withContext(Dispatchers.IO) {
                    NetworkRequests.postRequest(
                        url,
                        conObj.toString(),
                        "2.0.0",
                        repository = repository
                    )
                }
                // the response carries the authorization code, so only its outcome is logged
                Log.d(TAG, "consent check response received, error: ${resp == "-1" || resp.contains("Error code")}")
                // A reply of "-1", or one containing "Error code", counts as a failed request.
                // Such a reply is not parsed, and the user still reaches ConsentDoneActivity
                // below.
                if (resp != "-1" && !resp.contains("Error code")) {
                    val json = JSONObject(resp)
                    if (json.get("success") as Boolean){
                        // Parse response and hand the authorization code to the repository
                        val auth = json.get("authorization") as String
                        // The authorization code from the reply is stored together with the mail
                        // address.
                        repository.addNewUser(auth, mail)
                        // If this check passes, both the accessibility explanation and
                        // ConsentDoneActivity start one after the other. ConsentDoneActivity
                        // starts last, so it ends up on top.
                        if (PermissionUtils.canCollectUsageData(this@ExplanationUsageActivity)) {
                            val intent = Intent(this@ExplanationUsageActivity, ExplainAccessibilityActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
                // ConsentDoneActivity opens after every consent check, whatever the outcome, and
                // receives the same mail and consent values.
                val intent = Intent(this@ExplanationUsageActivity, ConsentDoneActivity::class.java)
                intent.putExtra("mail", mail)
                intent.putExtra("consent", consent)
                startActivity(intent)
            }
        } else {
            // Without consent data, no request is made, and the activity stays here unless usage
            // data can be collected.
            if (PermissionUtils.canCollectUsageData(this)) {
                val intent = Intent(this, ExplainAccessibilityActivity::class.java)
                startActivity(intent)
            }
        }

    }


}
