package org.norvivan.mobile.activities

import android.window.SplashScreen

/**
 * Placeholder SplashScreen implementation; none of its methods are implemented yet.
 */
class SplashScreenActivity : SplashScreen {
    override fun setOnExitAnimationListener(listener: SplashScreen.OnExitAnimationListener) {
        TODO("Not yet implemented")
    }

    override fun clearOnExitAnimationListener() {
        TODO("Not yet implemented")
    }

    override fun setSplashScreenTheme(themeId: Int) {
        TODO("Not yet implemented")
    }
}
