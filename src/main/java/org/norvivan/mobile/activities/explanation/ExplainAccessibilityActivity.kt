/*
 * Leads the user from the accessibility disclosure on to the VPN step. Declining shows a toast and
 * moves straight on. Accepting opens the system accessibility settings; when the user returns from
 * there, onRestart reads whether the service is now on and continues. Each outcome is stored in
 * the private "AppPreferences" file under "AccessibilityEnabled". The next screen depends on
 * whether the app still needs VPN consent: if it does, the VPN explanation opens; if not,
 * VpnStartActivity starts with autoStart set.
 */
package org.norvivan.mobile.activities.explanation

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.VpnStartActivity
import org.norvivan.mobile.utils.PermissionUtils

/**
 * An activity class for explaining accessibility aspects to the user.
 *
 * Summary:
 * This activity provides information and options related to accessibility settings.
 */
class ExplainAccessibilityActivity : AppCompatActivity() {

    private lateinit var acceptAccessibilityButton: Button
    private lateinit var declineAccessibilityButton: Button
    // set while the accessibility settings are open, so that only a return from there continues
    private var settingsOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explain_accessibility)

        setupViews()
        setupClickListeners()
    }

    private fun setupViews() {
        acceptAccessibilityButton = findViewById(R.id.accept)
        declineAccessibilityButton = findViewById(R.id.decline)
    }

    private fun setupClickListeners() {
        declineAccessibilityButton.setOnClickListener {
            val context = this
            val toastMessage = getString(R.string.accessibility_disclosure_decline_toast)
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show()

            // The navigation coroutine is only launched here, so the status below is saved before
            // or while the next screen opens.
            navigateToVpnScreen(context)
            saveAccessibilityStatus(context, false)
        }

        acceptAccessibilityButton.setOnClickListener {
            navigateToAccessibilitySettings()
        }
    }

    /**
     * Called when the user comes back, from the accessibility settings screen or by Back from the
     * VPN step. Only the former continues: both its branches go on to the VPN step; only the toast
     * differs.
     */
    override fun onRestart() {
        super.onRestart()
        val context = this

        val isAccessibilityServiceEnabled = PermissionUtils.isAccessibilityServiceEnabled(context)
        // The status is saved on every restart, before the settingsOpened check, so a Back from
        // the VPN step also refreshes the stored value.
        saveAccessibilityStatus(context, isAccessibilityServiceEnabled)
        if (!settingsOpened) return
        // The flag is cleared so that a later return by Back from the VPN step stops at the check
        // above.
        settingsOpened = false

        if (isAccessibilityServiceEnabled) {
            navigateToVpnScreen(context)
        } else {
            val toastMessage = getString(R.string.accessibility_disclosure_decline_toast)
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show()

            navigateToVpnScreen(context)
        }
    }

    private fun navigateToVpnScreen(context: Context) {
        lifecycleScope.launch {
            // VpnService.prepare returns null when this app already holds VPN consent, and
            // otherwise returns the intent for the system consent dialog. The intent is only
            // tested here, never launched.
            val isNull = VpnService.prepare(context) == null
            Log.d("ExplainAccessibilityActivity", "isNull $isNull")

            if (!isNull) {
                val intent = Intent(context, ExplanationVPNActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(context, VpnStartActivity::class.java)
                intent.putExtra("autoStart", true)
                startActivity(intent)
            }
        }
    }

    private fun navigateToAccessibilitySettings() {
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        // The flag is set before the settings screen opens, so the onRestart that follows the
        // return sees it.
        settingsOpened = true
        startActivity(intent)
    }

    private fun saveAccessibilityStatus(context: Context, isEnabled: Boolean) {
        val sharedPreferences =
            context.getSharedPreferences(
                "AppPreferences", MODE_PRIVATE
            )
        val editor = sharedPreferences.edit()
        // The flag is stored as the string "true" or "false", not as a boolean, so readers must
        // compare text.
        editor.putString("AccessibilityEnabled", isEnabled.toString())
        editor.apply()
    }

}
