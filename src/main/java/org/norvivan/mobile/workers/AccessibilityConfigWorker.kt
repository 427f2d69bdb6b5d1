package org.norvivan.mobile.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import edu.uci.calit2.antmonitor.lib.util.NetworkRequests
import java.io.IOException
import java.net.URL
import org.json.JSONObject
import org.norvivan.databaseutils.model.main.AccessibilityConfig
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.utils.ConstantValues
import org.norvivan.mobile.utils.PermissionUtils

/**
 * AccessibilityConfigWorker is a background worker that updates the stored accessibility config,
 * either from the server or from the bundled local copy.
 */
class AccessibilityConfigWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    val repository: MainRepository
) : CoroutineWorker(context, params) {
    private val tag = "AccessibilityConfigWorker"
    var context: Context = context

    override suspend fun doWork(): ListenableWorker.Result {


        // Before we access the config we have to check whether the user has enabled the accessibility service.
        // If not, we will not perform any work or update the table.
        if (!PermissionUtils.isAccessibilityServiceEnabled(context)) {
            // Reports success rather than failure so WorkManager does not retry while the service
            // is off; the stored config stays as it was.
            return ListenableWorker.Result.success()
        }
        val auth = repository.getLoggedIn("auth")
        // A missing login is sent as an empty auth string; the request is still made.
        val jsonOutput = getAccessibilityConfig(auth ?: "")
        val lastConfig = repository.queryAccessibilityConfig()
        // Read on every run, even when the server answers.
        val localConfig = parseLocalConfigFile(context)

        // if jsonOutput is null, we can't update the config from the server, so the local config is used
        // when nothing is stored yet or when it is newer than the stored one.
        if (jsonOutput == null) {
            // check version
            if (lastConfig == null) {
                // first time so we will create a new row in the table with the local config
                repository.insertAccessibilityConfig(localConfig)
            } else if (lastConfig.version < localConfig.version) {
                // insert local config into table as it has a newer version.
                repository.insertAccessibilityConfig(localConfig)
            }

            return ListenableWorker.Result.success()
        }
        try {
            // parse the JSON output
            val jsonObject = JSONObject(jsonOutput)
            val parsers = jsonObject.getString("parsers")
            val version = jsonObject.getInt("version")
            val currentConfig = AccessibilityConfig(version, parsers)
            // if the server has an version which is older than the latest update stored by the app we don't need to re-populate the table as there
            // is no change in config
            if (lastConfig != null && lastConfig.version > currentConfig.version) {
                return ListenableWorker.Result.success()
            }
            // insert the new config into the accessibilityConfig table
            repository.insertAccessibilityConfig(currentConfig)
        } catch (e: Exception) {
            // Parse and insert failures are logged and, as when the server gives no answer, the
            // local config is stored if it is newer. The worker still reports success, so
            // WorkManager does not retry.
            Log.d(tag, "Error parsing/inserting accessibility config: $e")
            if (lastConfig == null || lastConfig.version < localConfig.version)
                repository.insertAccessibilityConfig(localConfig)
        }

        return ListenableWorker.Result.success()
    }

    private fun parseLocalConfigFile(context: Context): AccessibilityConfig {
        var jsonString = ""
        try {
            // If the server connection goes wrong we can load a local copy of the config to proceed with.
            jsonString = context.assets.open("accessibility_config.json").bufferedReader()
                .use { it.readText() }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
        }
        // If the asset could not be read, jsonString is still empty and JSONObject throws
        // JSONException. This call in doWork sits outside its try, so the exception ends doWork.
        val jsonObject = JSONObject(jsonString)
        val parsers = jsonObject.getString("parsers")
        val version = jsonObject.getInt("version")
        return AccessibilityConfig(version, parsers)
    }

    private fun getAccessibilityConfig(auth: String): String? {
        val jsonOutput = NetworkRequests.postRequest(
            URL("${ConstantValues.SLAG_ENDPOINT}/bumblebee/1/config"),
            "",
            "2.0.0",
            auth = auth
        )
        // "-1" (the request failed) or a reply containing "Error code" counts as a failed request
        // and falls back to the local copy.
        return if (jsonOutput == "-1" || jsonOutput.contains("Error code")) {
            null
        } else {
            jsonOutput
        }
    }
}
