/*
 * Closed set of stateless signals for the main screen: show or hide the loader, show one of two
 * email errors, or go to login.
 */
package org.norvivan.mobile.uiStates

sealed class MainActivityUIState {
    object HideLoader : MainActivityUIState()
    object ShowLoader : MainActivityUIState()
    object ShowInvalidEmailError : MainActivityUIState()
    object ShowSubmitEmailError : MainActivityUIState()
    object NavigateToLoginActivity : MainActivityUIState()

}
