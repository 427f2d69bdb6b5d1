package org.norvivan.mobile.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject
import org.norvivan.mobile.R

/**
 * Shown when no consent has been obtained; displays the message sent by the server.
 */
class NoConsentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_consent)

        // The "errorMessage" extra is required. A missing extra throws at !!, and text that is not
        // JSON throws JSONException.
        val error: JSONObject = JSONObject(intent.getStringExtra("errorMessage")!!)

        val noConsentTextView: TextView = findViewById(R.id.introNoConsentText)
        // The two fields are joined with no separator. get throws if either key is missing.
        noConsentTextView.text = "${error.get("message")}${error.get("message_link")}"

        // override the behaviour when cancel is pressed since no consent has been obtained
        // so we want to return to home screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Finishing removes this screen, so back leaves it for MainActivity.
                startActivity(Intent(this@NoConsentActivity, MainActivity::class.java))
                finish()
            }
        })
    }
}
