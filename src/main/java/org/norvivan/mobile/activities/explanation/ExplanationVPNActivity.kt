/*
 * Shows the VPN explanation and asks for VPN consent when its button is pressed. The consent check
 * runs on a single-use executor thread. If consent is needed, the system dialog opens with request
 * code 10; if not, onActivityResult is called directly with RESULT_OK. Either way, a successful
 * result starts VpnStartActivity with autoStart set, and any other result shows a snackbar.
 */
package org.norvivan.mobile.activities.explanation

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.Executors
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.VpnStartActivity

class ExplanationVPNActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explanation_vpn)

        val toReqVpnPermissions: Button = findViewById<Button>(R.id.vpnStartButton)
        toReqVpnPermissions.setOnClickListener {
            val execServ = Executors.newSingleThreadScheduledExecutor()
            execServ.execute {
                // prepare returns null when this app already holds VPN consent.
                val intent = VpnService.prepare(this)
                if (intent != null) {
                    ActivityCompat.startActivityForResult(this, intent, 10, null)
                } else {
                    // Calling the result handler directly sends the already-consented case through
                    // the same path as an accepted dialog.
                    onActivityResult(10, RESULT_OK, null)
                }
            }
            // its thread ends once this one task has run
            execServ.shutdown()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dismissing the consent dialog returns a result other than RESULT_OK and so shows the
        // snackbar.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            val intent = Intent(this, VpnStartActivity::class.java)
            intent.putExtra("autoStart", true)
            startActivity(intent)
        } else {
            Snackbar.make(
                this.findViewById(android.R.id.content),
                getString(R.string.need_vpn),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }
}
