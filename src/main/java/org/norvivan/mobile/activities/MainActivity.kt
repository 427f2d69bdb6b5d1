package org.norvivan.mobile.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.explanation.ExplainAccessibilityActivity
import org.norvivan.mobile.activities.explanation.ExplanationPermissionsActivity
import org.norvivan.mobile.activities.explanation.ExplanationUsageActivity
import org.norvivan.mobile.activities.explanation.ExplanationVPNActivity
import org.norvivan.mobile.uiStates.MainActivityUIState
import org.norvivan.mobile.utils.NotificationHandler
import org.norvivan.mobile.utils.PermissionUtils
import org.norvivan.mobile.viewmodels.MainViewModel
import org.norvivan.mobile.workers.InactivityCheckerWorker
import org.norvivan.mobile.workers.SurveyWorker

/**
 * Main and landing activity.
 *
 * Contains methods to check user's email, which is the keypoint of this activity's job.
 *
 * In addition, it decides which activity should be started next, so that all the necessary configuration
 * (permissions, usage data, accessibility, VPN setup...) is made by the user.
 *
 * Uses MainViewModel.
 *
 * @property viewModel: MainViewModel
 *
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity()
{
    /** Button used to check user's email. */
    private lateinit var mailButton: Button

    private lateinit var scope: CoroutineScope

    private lateinit var splashScreen: SplashScreen
    private lateinit var sharedPref: SharedPreferences
    private lateinit var introTextNioTextView: TextView
    private lateinit var reportAProblemTextView: TextView
    private lateinit var textForm: EditText
    private lateinit var mail: String
    private lateinit var spinner: ProgressBar
    private lateinit var spinnerText: TextView
    private val TAG = "Bumblebee - MainActivity"

    private val viewModel: MainViewModel by viewModels()

    /** Allows text in snackbar to have more than 1 line. Useful to show errors to user. */
    private fun Snackbar.allowInfiniteLines() = this.apply{
        (this
                .view
                .findViewById<View>(R.id.snackbar_text) as? TextView)
                ?.setSingleLine(false)
            }


    /** Sets up the splash screen, the UI, the periodic workers and the back button behaviour. */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The AndroidX splash screen must be installed before super.onCreate(); the order of these
        // two calls matters.
        splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)

        // Collection only begins once the activity reaches STARTED, after onCreate returns, so
        // splashScreen, mailButton and the spinner views are assigned by the time the observers
        // touch them.
        registerObservers()

        // check whether the user is already authenticated, handling the splash screen meanwhile
        viewModel.checkAuthAndHandleSplashScreen(this)

        setContentView(R.layout.activity_main)
        setupUI()

        // initialize survey workers
        val workManager = WorkManager.getInstance(application)
        // This must be assigned here, because onStart reads it through handleFirstInstall() and
        // checkMail() reads it on button clicks.
        sharedPref = this.getSharedPreferences(
            getString(R.string.shared_fname), Context.MODE_PRIVATE)

        // check for inactivity every 24 hours
        val workerRequestInactivity: PeriodicWorkRequest =
            PeriodicWorkRequest.Builder(InactivityCheckerWorker::class.java, 24, TimeUnit.HOURS)
                .build()

        // KEEP leaves an already enqueued work item with this name untouched, so running onCreate
        // again does not restart the 24-hour period or add a duplicate.
        workManager.enqueueUniquePeriodicWork(
            "InactivityChecker",
            ExistingPeriodicWorkPolicy.KEEP,
            workerRequestInactivity
        )

        // surveys are sent every 24 hours.
        val workerRequestSurvey: PeriodicWorkRequest =
            PeriodicWorkRequest.Builder(SurveyWorker::class.java, 24, TimeUnit.HOURS)
                .build()

        // This is a separate unique name, so the survey schedule is independent of the inactivity
        // schedule.
        workManager.enqueueUniquePeriodicWork(
            "Survey",
            ExistingPeriodicWorkPolicy.KEEP,
            workerRequestSurvey
        )

        // make sure that when "BACK" button is pressed, it will exit
        // instead of re-opening the last activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Passing true moves the whole task to the background even when this is not its
                // root activity; the activity is not finished.
                moveTaskToBack(true)
            }
        })

        // show an error passed in through the intent
        if (intent.getStringExtra("showError") != null) {
            val view = findViewById<View>(android.R.id.content)
            // The extra was checked for null just above, so reading it again here yields the same
            // non-null string.
            NotificationHandler.showError(view, intent.getStringExtra("showError")!!)
        }
    }

    /** Centralised way to navigate to the VPN start activity
     *
     *  Redirects to the explanation activity of the first missing permission, otherwise to VPN start.
     */
    fun navigateToVpnStartActivity() {
        // The checks run in a fixed order: runtime permissions, usage access, accessibility, then
        // VPN consent. Only the first missing one is shown, and each branch finishes this activity
        // so Back does not return here.
        val accessibilityPermissionGranted = PermissionUtils.isAccessibilityServiceEnabled(this)
        if (!PermissionUtils.allPermissionsGranted(this)) {
            val intent = Intent(this, ExplanationPermissionsActivity::class.java)
            startActivity(intent)
            finish()
            return
        } else if (!PermissionUtils.canCollectUsageData(this)) {
            // show explanation of why usage stats are needed
            val intent = Intent(this, ExplanationUsageActivity::class.java)
            startActivity(intent)
            finish()
            return
        } else if (!accessibilityPermissionGranted) {
            // show explanation of why accessibility service is needed
            val intent = Intent(this, ExplainAccessibilityActivity::class.java)
            startActivity(intent)
            finish()
            return
        }
        // prepare() returns null when VPN consent is already granted; a non-null intent means the
        // user still has to approve.
        val vpnPermissionIntent = VpnService.prepare(this)
        if (vpnPermissionIntent != null) {
            val intent = Intent(this, ExplanationVPNActivity::class.java)
            startActivity(intent)
            finish()
            return
        } else {
            // go to VPN start activity
            val intent = Intent(this, VpnStartActivity::class.java).putExtra("autoStart", true)
            // The reboot flag and any error message from the launching intent are forwarded so
            // VpnStartActivity sees them too.
            if (this.intent.getBooleanExtra("reboot", false))
                intent.putExtra("reboot", true)
            if (this.intent.getStringExtra("showError") != null)
                intent.putExtra("showError", this.intent.getStringExtra("showError"))
            startActivity(intent)
            finish()
            return
        }
    }

    /** Upon starting this activity:
     * - Reset the UI state of the view model
     * - Handle the first install of the app
     * - Handle the "remove" and "remove_done" extras of the intent
     */
    override fun onStart()
    {
        super.onStart()
        scope = MainScope()
        viewModel.resetUiState()
        handleFirstInstall()
        handleRemoveLogic()
        Log.d(TAG, "RESUME")
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "RESUME")
    }

    /** Wrapper method to handle the first install of Bumblebee. Includes:
     *  - checking the SharedPref to see if this is really an installation  (SharedPref are destroyed on uninstall)
     *  - storing the params received from the Google Play connection
     *  - set first run to false
     */
    private fun handleFirstInstall() {

        // A missing key defaults to true, so a fresh install or cleared app data counts as a first
        // run.
        if (sharedPref.getBoolean("first_run", true)) {

            // The callback stores sr_params only on success. The first_run flag is cleared below
            // without waiting for it, so this request is made only once.
            viewModel.handleGooglePlayConnect({ //success
                srParams: String ->
                sharedPref.edit {
                    putString("sr_params", srParams)
                }
            }, this)

            // set first run for next time to false
            sharedPref.edit { putBoolean("first_run", false) }
        }
    }

    /** Wrapper method to handle the removal of app or inactivity due to user supervisors finishing the study.
     *  A value of 1 shows a message, a value of -1 shows an error.
     */
    private fun handleRemoveLogic()
    {
        // A missing extra reads as 0, which matches neither branch, so nothing is shown.
        when (intent.getIntExtra("remove", 0))
        {
            1 ->
            {
                // ask the user to check their mail
                Snackbar.make(findViewById(android.R.id.content), R.string.check_mail, Snackbar.LENGTH_SHORT)
                        .allowInfiniteLines()
                        .setAction(R.string.open_mail)
                        {
                            // start intent mail
                            val intent = Intent(Intent.ACTION_MAIN)
                            intent.addCategory(Intent.CATEGORY_APP_EMAIL)
                            // The mail app is launched into its own task rather than on top of
                            // this one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // a phone without a mail app has nothing to open
                            try { startActivity(intent) } catch (e: ActivityNotFoundException) {}
                        }.show()
            }
            -1 ->
            {
                // show error to user
                val view = findViewById<View>(android.R.id.content)
                NotificationHandler.showError(view, getString(R.string.server_unavailable))
            }
        }

        // This extra is handled independently of "remove", so both messages can appear for the
        // same intent.
        when (intent.getIntExtra("remove_done", 0))
        {
            1 ->
                // notify the user that the removal is done
                Snackbar.make(findViewById(android.R.id.content), R.string.remove_done, Snackbar.LENGTH_SHORT).allowInfiniteLines().show()
            -1 ->
            {
                // show error to user
                val view = findViewById<View>(android.R.id.content)
                NotificationHandler.showError(view, getString(R.string.server_unavailable))
            }
        }

        // shown once: a later return to this screen does not show them again
        intent.removeExtra("remove")
        intent.removeExtra("remove_done")
    }

    /**
     * Checks e-mail address through the view model and stores it on success.
     */
    private fun checkMail()
    {
        // The text is taken as typed, with no trimming. Validation is left to the view model.
        mail = textForm.text.toString()

        // Hide the keyboard after clicking on the button
        currentFocus?.let { view ->
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        // If no sr_params were stored, nothing follows the "=".
        val srParams = "sr_params=" + sharedPref.getString("sr_params", "")

        // check logic happens in the view model
        viewModel.login(srParams, mail,
            { usersMail: String ->
                sharedPref.edit { putString("mail", usersMail) }
            }
        )
    }

    private fun setupUI()
    {
        mailButton = findViewById(R.id.check_email)
        mailButton.setOnClickListener {
            checkMail()
        }

        textForm = findViewById(R.id.emailFormText)

        // trigger check_mail upon pressing the keyboard 'done' icon.
        textForm.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // This reuses the button's click listener, so the keyboard action and the button
                // run the same check.
                mailButton.performClick()
                // Returning true consumes the action, so the IME does not also run its default
                // handling for it. Other actions return false and pass through.
                true
            } else {
                false
            }
        }

        introTextNioTextView = findViewById(R.id.introTextNIO)
        // Without a movement method, links in the text are displayed but do not respond to taps.
        introTextNioTextView.movementMethod = LinkMovementMethod.getInstance()

        // make the links of the "report a problem" text clickable
        reportAProblemTextView = findViewById(R.id.report_a_problem)
        reportAProblemTextView.movementMethod = LinkMovementMethod.getInstance()

        spinnerText = findViewById(R.id.spinnerText)
        spinner = findViewById(R.id.spinner)
    }

    private fun registerObservers()
    {
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and restarts from scratch on
            // the next start, so no UI update runs while the activity is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED)
            {
                launch {
                    // Each emission installs a new keep-on-screen condition that returns the value
                    // captured from that emission.
                    viewModel.keepSplashScreenOn.collect { keepSplashScreen ->
                        splashScreen.setKeepOnScreenCondition { keepSplashScreen }
                    }
                }

                launch {
                    // Only a true value navigates; false emissions are ignored.
                    viewModel.navigateToVpnStart.collect { loggedIn ->
                        if (loggedIn) {
                            navigateToVpnStartActivity()
                        }
                    }
                }

                launch {
                    viewModel.uiState.collect { state ->
                        when (state) {
                            MainActivityUIState.NavigateToLoginActivity -> {
                                spinnerText.visibility = View.GONE
                                spinner.visibility = View.GONE
                                // The loader is hidden before LoginActivity starts, so it is not
                                // still visible if the user comes back.
                                startActivity(
                                    Intent(
                                        this@MainActivity,
                                        LoginActivity::class.java
                                    )
                                )
                                // put back, so coming back from the login screen does not open it again
                                viewModel.resetUiState()
                            }
                            MainActivityUIState.ShowSubmitEmailError -> {
                                NotificationHandler.showError(
                                    mailButton,
                                    getString(R.string.server_unavailable)
                                )
                                spinnerText.visibility = View.GONE
                                spinner.visibility = View.GONE
                                // put back, so the same error on the next attempt is shown again
                                viewModel.resetUiState()
                            }
                            MainActivityUIState.ShowInvalidEmailError -> {
                                Snackbar.make(mailButton, R.string.invalid_mail, Snackbar.LENGTH_SHORT).show()
                                spinnerText.visibility = View.GONE
                                spinner.visibility = View.GONE
                                viewModel.resetUiState()
                            }
                            MainActivityUIState.ShowLoader -> {
                                spinnerText.visibility = View.VISIBLE
                                spinner.visibility = View.VISIBLE
                            }
                            MainActivityUIState.HideLoader -> {
                                spinnerText.visibility = View.GONE
                                spinner.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }
}
