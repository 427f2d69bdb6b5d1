/*
 * Shows the confirmation screen for withdrawing from the study. Pressing the confirm button
 * deletes all stored records on an IO thread. Once that job ends, it opens MainActivity and passes
 * on the "success" value this screen was started with, under the key "remove".
 */
package org.norvivan.mobile.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.R

@AndroidEntryPoint(AppCompatActivity::class)
class WithdrawParticipationConfirmationActivity: Hilt_WithdrawParticipationConfirmationActivity() {

    @Inject
    lateinit var repository: MainRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_participation_confirmation)
        setupViews()
    }

    private fun setupViews() {
        val confirmButton: Button = findViewById(R.id.confirm_button)
        confirmButton.setOnClickListener {
            logout()
        }
    }

    private fun logout() {
        // The value is read before the coroutine starts. It is -1 when the starting intent carries
        // no "success" extra, and it is passed on unchanged.
        val success = intent.getIntExtra("success", -1)
        lifecycleScope.launch(Dispatchers.IO) {
            // delete all records from database upon exiting study
            repository.deleteAllRecords()
        }.invokeOnCompletion {
            // The completion handler runs however the deletion job ends, including by failure or
            // cancellation, so MainActivity is opened in every case.
            val intent = Intent(this, MainActivity::class.java)
                .putExtra("remove", success)
            startActivity(intent)
        }
    }
}
