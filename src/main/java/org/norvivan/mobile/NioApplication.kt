/*
 * Hands WorkManager a configuration built around the Hilt-injected worker factory, with verbose
 * logging, so workers can be created with injected dependencies.
 */
package org.norvivan.mobile

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class NioApplication : Hilt_NioApplication(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory
    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Reads the lateinit factory, so a request made before injection would throw.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
            .setMinimumLoggingLevel(android.util.Log.VERBOSE)
            .setWorkerFactory(workerFactory)
            .build()
    }
}
