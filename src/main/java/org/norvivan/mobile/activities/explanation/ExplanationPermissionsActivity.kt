/*
 * Asks for location, phone-state and notification permissions when the user presses a button, then
 * picks the next onboarding screen. The routing does not use the grant map. It asks
 * PermissionUtils and Utility for the current state, and the first matching branch wins. For
 * example, with all permissions granted and usage access on, a disabled accessibility service
 * leads to the accessibility screen, and only an enabled one reaches the VPN explanation. If not
 * every permission is granted, a snackbar offers the app's system settings page.
 */
package org.norvivan.mobile.activities.explanation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import org.norvivan.mobile.R
import org.norvivan.mobile.utils.PermissionUtils
import org.norvivan.usage.Utility

class ExplanationPermissionsActivity: AppCompatActivity() {

    private val TAG = "PermActivity"
    private val permissions = arrayOf(
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.READ_PHONE_STATE,
        android.Manifest.permission.POST_NOTIFICATIONS,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explanation_permissions)

        // The launcher is registered in onCreate because AndroidX requires registration before the
        // activity is started. Its callback gets a map from each permission to whether it was
        // granted.
        val requestPermissionLauncher =
            registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) { grantResults: Map<String, Boolean> ->

                if (grantResults.getOrDefault(android.Manifest.permission.ACCESS_FINE_LOCATION, false)) {
                    Log.d(TAG, "We got fine location")
                } else if (grantResults.getOrDefault(android.Manifest.permission.ACCESS_COARSE_LOCATION, false)) {
                    // coarse location only: nothing to do
                }

                if (!grantResults.getOrDefault(android.Manifest.permission.READ_PHONE_STATE, false)) {
                    Log.d(TAG, "We did not get read state")
                }

                if (!grantResults.getOrDefault(android.Manifest.permission.POST_NOTIFICATIONS, false)) {
                    Log.d(TAG, "We did not get read state")
                }

                // Route to the next explanation screen depending on what has been granted
                val context: Context = this
                // Usage access is checked first. With permissions granted but usage access off,
                // the usage explanation opens, whatever the accessibility state.
                if (PermissionUtils.allPermissionsGranted(context) && !Utility.isUsageEnabled(context)) {
                    // starts activity about registering usage permission
                    val intent = Intent(this, ExplanationUsageActivity::class.java)
                    startActivity(intent)
                } else if (!PermissionUtils.isAccessibilityServiceEnabled(context) && PermissionUtils.allPermissionsGranted(context)) {
                    // This branch is reached only with all permissions granted and usage access
                    // on, because the first branch catches the case where it is off.
                    val intent = Intent(this, ExplainAccessibilityActivity::class.java)
                    startActivity(intent)
                }
                else if(PermissionUtils.allPermissionsGranted(context) && Utility.isUsageEnabled(this)) {
                    // This branch is reached only with all permissions granted, usage access on
                    // and the accessibility service enabled.
                    val intent = Intent(this, ExplanationVPNActivity::class.java)
                    startActivity(intent)

                }
                else {
                    // prompt user to grant the permissions in the app settings
                    Snackbar.make(
                        this.findViewById(android.R.id.content),
                        getString(R.string.permission_request),
                        Snackbar.LENGTH_SHORT
                    ).setAction(R.string.settings) {
                        // FLAG_ACTIVITY_NEW_TASK opens the settings page as a separate task from
                        // this activity.
                        val intent: Intent =
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                            )
                        // The "package" URI carrying this app's package name selects the app's own
                        // details page in settings.
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)

                    }.show()
                }

            }

        findViewById<Button>(R.id.permsButton).setOnClickListener {
            // All four permissions are requested in one launch, and the callback above runs once
            // with the combined results.
            requestPermissionLauncher.launch(permissions)
        }

    }
}
