/*
 * Drives the main screen by exposing StateFlows that the activity observes: one pair for the
 * splash screen and where to go next, and one login UI state. The splash check reads the stored
 * login value from the repository. The Play install referrer is read once, handed to a persistence
 * callback and posted through sendInstall. Login validates the email, calls the network repository
 * and maps the outcome to UI states, and resetUiState puts the state back to HideLoader. All work
 * is launched in viewModelScope on the provider's IO dispatcher, so it is cancelled when the
 * ViewModel is cleared.
 */
package org.norvivan.mobile.viewmodels

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.regex.Pattern
import javax.inject.Inject
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.repositories.NetworkRepository
import org.norvivan.mobile.uiStates.MainActivityUIState
import org.norvivan.mobile.utils.DefaultDispatcherProvider
import org.norvivan.mobile.utils.DispatcherProvider
import org.norvivan.mobile.utils.Validators

/**
 * ViewModel for the main activity.
 * Handles what is shown, loading logic etc.
 */
class MainViewModel @Inject constructor(
    val dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider(),
    val repository: MainRepository
) : ViewModel() {
    private val TAG = "MainViewModel"
    /**
     * Used by login only; sendInstall builds a fresh NetworkRepository on each call instead.
     */
    private val networkRepository = NetworkRepository()


    //region splash screen
    private val _keepSplashScreenOn = MutableStateFlow(false)
    val keepSplashScreenOn: StateFlow<Boolean> = _keepSplashScreenOn
    private val _navigateToVpnStart = MutableStateFlow(false)
    val navigateToVpnStart: StateFlow<Boolean> = _navigateToVpnStart

    fun checkAuthAndHandleSplashScreen(context: Context) {
        viewModelScope.launch(dispatcherProvider.ioDispatcher) {
            // Set before collecting, so the splash stays up while the stored value loads.
            _keepSplashScreenOn.emit(true)
            //get the currently logged in value
            repository.getLoggedIn().catch {
                // On a failing flow only the splash is released, and navigateToVpnStart keeps its
                // previous value, which starts as false.
                _keepSplashScreenOn.emit(false)
            }.collect {
                // Null and an empty string both give false; any non-empty stored value, such as
                // "abc", gives true.
                if (it == null) {
                    _navigateToVpnStart.emit(false)
                } else {
                    //if its logged in, take the user to the vpnStartActivity, if logged out login
                    _navigateToVpnStart.emit(it.isNotEmpty())
                }
                // Released after every emitted value, not only the first, so a flow that emits
                // again just sets false again.
                _keepSplashScreenOn.emit(false)
            }
        }
    }
    //endregion

    //region Google Referrer API

    /**
     * Sends the install referrer parameters through the network repository
     */
    fun sendInstall(srParams: String) {
        viewModelScope.launch(dispatcherProvider.ioDispatcher) {
            NetworkRepository().sendInstall(srParams)
        }
    }

    /**
     * Handles how our app should perform when we call the Google Referrer API
     */
    fun handleGooglePlayConnect(
        writeToSharedPref: (String) -> Unit,
        context: Context
    ) {
        Log.i(TAG, "handleGooglePlayConnect called")
        viewModelScope.launch(dispatcherProvider.ioDispatcher) {
            // startConnection returns at once; the listener below runs later, after the service
            // binding has finished.
            val client = InstallReferrerClient.newBuilder(context).build()
            val srParams = JSONObject()
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // Response codes other than the three handled fall through with no action, but
                    // the connection is still ended below.
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            val details: ReferrerDetails = client.installReferrer
                            val referrerUrl: String = details.installReferrer
                            // A referrer containing "not set" is dropped: nothing is written or
                            // sent.
                            if (!referrerUrl.contains("not set")) {
                                srParams.put("referrerUrl", details.installReferrer)
                                srParams.put("referrerClickTime", details.referrerClickTimestampSeconds)
                                srParams.put("installTime", details.installBeginTimestampSeconds)
                                srParams.put("instantExperienceLaunched", details.googlePlayInstantParam)
                                // The same JSON string goes both to the callback and to
                                // sendInstall, which launches its own IO coroutine.
                                writeToSharedPref(srParams.toString())
                                sendInstall(srParams.toString())
                            }
                        }

                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED ->
                            Log.d(TAG, "API not available on the current Play Store app.")

                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE ->
                            Log.d(TAG, "Connection couldn't be established.")
                    }
                    // the referrer is read once: the service binding is not needed any more
                    client.endConnection()
                }

                override fun onInstallReferrerServiceDisconnected() {
                    // nothing to do: the connection is ended once the referrer has been read
                }

            })
        }
    }
    //endregion

    private val _uiState =
        MutableStateFlow<MainActivityUIState>(MainActivityUIState.HideLoader)
    /**
     * Starts as HideLoader; a StateFlow only notifies collectors when the new value differs from
     * the current one.
     */
    val uiState: StateFlow<MainActivityUIState> = _uiState
    fun login(
        srParams: String,
        mail: String,
        writeMailToSharedPreferences: (String) -> Unit,
        pattern: Pattern = android.util.Patterns.EMAIL_ADDRESS
    ) {
        viewModelScope.launch(dispatcherProvider.ioDispatcher) {
            //show the loader to start with
            _uiState.emit(MainActivityUIState.ShowLoader)
            //check if the email address is valid
            val isValid = Validators(pattern).isValidEmail(
                mail
            )
            if (!isValid) {
                // The network is not called for an invalid address.
                _uiState.emit(MainActivityUIState.ShowInvalidEmailError)
            } else { //if correct call the login API method in the networkRepo
                networkRepository.login(
                    mail,
                    srParams
                ).catch {
                    // A failing login flow ends in the same state as a false result.
                    _uiState.emit(MainActivityUIState.ShowSubmitEmailError)
                }.collect {
                    if (it) {
                        // The mail is stored only on success and before the navigation state is
                        // emitted, so it is already saved when the activity reacts.
                        writeMailToSharedPreferences(mail)
                        _uiState.emit(MainActivityUIState.NavigateToLoginActivity)
                    } else {
                        _uiState.emit(MainActivityUIState.ShowSubmitEmailError)
                    }
                }
            }
        }
    }

    /**
     * Returns the state to HideLoader after the activity has handled a state.
     */
    fun resetUiState() {
        viewModelScope.launch(dispatcherProvider.ioDispatcher) {
            _uiState.emit(MainActivityUIState.HideLoader)
        }
    }
}
