package org.norvivan.databaseutils.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject
import org.norvivan.databaseutils.dao.main.AccessibilityConfigDao
import org.norvivan.databaseutils.dao.main.AccessibilityDao
import org.norvivan.databaseutils.dao.main.ConsentDao
import org.norvivan.databaseutils.dao.main.DBManagerDao
import org.norvivan.databaseutils.dao.main.DataUploadFailureDao
import org.norvivan.databaseutils.dao.main.VpnStateDao
import org.norvivan.databaseutils.model.main.Accessibility
import org.norvivan.databaseutils.model.main.AccessibilityConfig
import org.norvivan.databaseutils.model.main.Consent
import org.norvivan.databaseutils.model.main.DataUploadFailure
import org.norvivan.databaseutils.model.main.VpnState

/**
 * Repository for all data used throughout the application.
 */
class MainRepository @Inject constructor(
    private val consentDao: ConsentDao,
    private val dataUploadFailureDao: DataUploadFailureDao,
    private val dbManagerDao: DBManagerDao,
    internal val accessibilityDao: AccessibilityDao,
    internal val vpnStateDao: VpnStateDao,
    private val accessibilityConfigDao: AccessibilityConfigDao,
) {
    /**
     * The coroutine scope for the repository.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * The executor for the repository.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Adds the new user's email and authentication token to the database. This will also automatically delete all
     * existing users.
     *
     * @param auth The authentication token for the user.
     * @param mail The email for the user.
     * @return None.
     */
    fun addNewUser(auth: String, mail: String) {
        coroutineScope.launch {
            // Old rows are removed first so that the new user is the only row with status 1. Both
            // steps run in order within one coroutine, but this method returns before either
            // finishes.
            consentDao.deleteRecords()
            consentDao.addNewUser(Consent(auth = auth, status = 1, mail = mail))
        }
    }

    /**
     * Returns the given field from the logged-in user. This is a suspending function that must be called in a
     * coroutine context.
     *
     * @param field The field to return.
     * @return The field from the logged in user. Returns null if no user is logged in or does not exist.
     */
    suspend fun getLoggedIn(field: String): String? {
        // Column names cannot be bound as query arguments, so only plain identifiers are accepted
        if (!field.matches(Regex("[A-Za-z_][A-Za-z0-9_]*"))) {
            // Rejected names return null, just like the case where no user is logged in.
            return null
        }
        // The field can only be a plain identifier here, e.g. "mail", so interpolating it adds
        // nothing beyond a column name.
        val query = SimpleSQLiteQuery("SELECT $field from consent where status = 1")
        return consentDao.getLoggedIn(query)
    }

    /**
     * A flow that emits the logged-in user's authentication token.
     *
     * @return The logged-in user's authentication token.
     */
    fun getLoggedIn(): Flow<String> {
        return flow {
            // The flow is cold, so the DAO is queried each time it is collected. It emits once and
            // does not follow later changes.
            val loggedInAuth = consentDao.getAuth()
            emit(loggedInAuth)
        }
    }

    /**
     * Adds a new data upload failure to the database.
     *
     * @param dataUploadFailure The data upload failure to add.
     * @return None.
     */
    fun addNewDataUploadFailure(dataUploadFailure: DataUploadFailure) {
        // Fire-and-forget: returns before the failure is stored.
        coroutineScope.launch {
            dataUploadFailureDao.addNewDataUploadFailure(dataUploadFailure)
        }
    }

    /**
     * Deletes all records from the consent and data upload failure tables. This is irreversible and will delete all
     * data.
     *
     * @return None.
     */
    fun deleteAllRecords() {
        // Only consent and upload-failure rows are removed. The database, VPN, accessibility and
        // config tables are left as they are.
        coroutineScope.launch {
            consentDao.deleteRecords()
            dataUploadFailureDao.deleteRecords()
        }
    }

    /**
     * Returns the current database in use.
     *
     * @return The current database in use.
     */
    fun getCurrentDatabase(): Future<String?> {
        // All calls share one worker thread, so they run one at a time in the order submitted. The
        // caller blocks only when it calls get().
        return executor.submit(
            Callable {
                // Status 1 marks the current database. The result is null when no row has status
                // 1.
                dbManagerDao.getDBManager(1)?.name
            },
        )
    }

    /**
     * Gets the string value of the current database in use, and passes it to the callback function.
     *
     * @param callback The callback function to pass the value to.
     * @return None.
     */
    fun getCurrentDatabaseString(callback: (String?) -> Unit) {
        // Each call starts a new thread, and the callback runs on that thread, not the caller's.
        val thread =
            Thread {
                val dbName = dbManagerDao.getDBManager(1)?.name
                callback(dbName)
            }

        thread.start()
    }

    /**
     * Returns the current database in use.
     *
     * @return The current database in use, or null if none is set.
     */
    fun getCurrentDB(): String? {
        // Queries on the calling thread and blocks until the read is done.
        return dbManagerDao.getDBManager(1)?.name
    }

    /**
     * Changes the current database in use. This method swaps which of the two database entries is marked as the
     * current one.
     *
     * @return None.
     */
    fun changeCurrentDB() {
        coroutineScope.launch {
            val currentDBManager = dbManagerDao.getDBManager(1)
            val nextDBManager = dbManagerDao.getDBManager(0)

            // If either row is missing, nothing changes and the current database stays as it was.
            if (currentDBManager != null && nextDBManager != null) {
                // Marks the next entry current before clearing the old one. Between the two
                // updates both rows carry status 1.
                dbManagerDao.updateDBManager(nextDBManager.copy(status = 1))
                dbManagerDao.updateDBManager(currentDBManager.copy(status = 0))
            }
        }
    }

    /**
     * Updates the authentication token for the logged-in user.
     *
     * @param newToken The new authentication token.
     * @return None.
     */
    fun updateToken(newToken: String) {
        coroutineScope.launch {
            val query = SimpleSQLiteQuery("SELECT mail from consent where status = 1")
            // Same lookup as getLoggedIn("mail"). With no logged-in row the token is left
            // unchanged.
            val mail = consentDao.getLoggedIn(query)
            mail?.let {
                consentDao.updateAuth(mail, newToken)
            }
        }
    }

    /** Accessibility methods */

    /**
     * Retrieves the accessibility state from the database and passes it to the callback function.
     * This method runs in a coroutine and collects the accessibility state from the database.
     *
     * @param callback A function that takes an [Accessibility] object as a parameter. This function
     *                 will be called with the accessibility state once it is retrieved.
     * @return The collecting job; its owner cancels it when the callback is no longer wanted.
     */
    fun getAccessibility(callback: (Accessibility) -> Unit): Job {
        return coroutineScope.launch {
            withContext(Dispatchers.IO) {
                // collect keeps running while the DAO flow stays open, calling the callback on
                // every emission that holds a row, until the returned job is cancelled.
                accessibilityDao.getAccessibility().collect { accessibility ->
                    accessibility?.let(callback)
                }
            }
        }
    }

    /**
     * Updates the accessibility state in the database.
     * This method runs in a coroutine and updates the accessibility state with the provided value.
     *
     * @param value The new accessibility state as a [Boolean]. `true` if accessibility is enabled, `false` otherwise.
     */
    fun updateAccessibility(value: Boolean) {
        coroutineScope.launch {
            // The existing id is read first so that the update targets the stored row rather than
            // a new one.
            val id = accessibilityDao.id
            accessibilityDao.updateAccessibility(Accessibility(id = id, accessibility = value))
        }
    }

    /** VPN Status methods  **/

    /**
     * Retrieves the VPN state from the database and passes it to the callback function.
     * This method runs in a coroutine and collects the VPN state from the database.
     *
     * @param callback A function that takes a [VpnState] object as a parameter. This function
     *                 will be called with the VPN state once it is retrieved.
     * @return The collecting job; its owner cancels it when the callback is no longer wanted.
     */
    fun getVpnState(callback: (VpnState) -> Unit): Job {
        return coroutineScope.launch {
            withContext(Dispatchers.IO) {
                vpnStateDao.getVpnState()
                    .collect { vpnStatus ->
                        vpnStatus?.let(callback)
                    }
            }
        }
    }

    /**
     * Updates the VPN state in the database.
     * This method runs in a coroutine and updates the VPN state with the provided value.
     *
     * @param state The new VPN state as a [String]. This value represents the VPN status.
     */
    fun updateVpnState(state: String) {
        coroutineScope.launch {
            val id = vpnStateDao.id
            vpnStateDao.updateVpnState(VpnState(id = id, status = state))
        }
    }

    /**
     * Inserts a new VPN state into the database.
     * This method runs in a coroutine and inserts the provided VPN state.
     *
     * @param state The new VPN state as a [String]. This value represents the VPN status.
     */
    fun insertVpnState(state: String) {
        coroutineScope.launch {
            // No id is given, so its value is left to the model's default.
            vpnStateDao.insertVpnState(VpnState(status = state))
        }
    }

    /**
     * Accessibility Config methods
     */

    /**
     * Inserts a new [AccessibilityConfig] into the database.
     *
     * @param newAccessibilityConfig The new accessibility configuration to be stored in the database.
     */
    suspend fun insertAccessibilityConfig(newAccessibilityConfig: AccessibilityConfig): Long {
        return accessibilityConfigDao.insertConfig(newAccessibilityConfig)
    }

    /**
     * One-shot read of the latest config, null when none is stored. Use getAccessibilityConfigFlow
     * to follow changes.
     */
    suspend fun queryAccessibilityConfig(): AccessibilityConfig? {
        return accessibilityConfigDao.getLatestConfig()
    }

    /**
     * Retrieves a [Flow] of the latest [AccessibilityConfig].
     * It also returns a Flow for future changes to the table e.g. new entries/config changes.
     *
     * @return A flow emitting the latest accessibility configuration.
     */
    fun getAccessibilityConfigFlow(): Flow<AccessibilityConfig> {
        return accessibilityConfigDao.getLiveConfig()
    }

    /**
     * Retrieves the latest accessibility configuration for a specific app from the database.
     *
     * This suspend function fetches the most recent accessibility configuration stored in the database,
     * extracts the JSON object corresponding to the given app name, and returns it. If no configuration
     * is stored, it returns an empty JSON object.
     *
     * @param appName The name of the app whose accessibility configuration is to be retrieved.
     * @return A [JSONObject] containing the configuration for the specified app, or an empty [JSONObject]
     *         if no configuration is stored.
     */
    suspend fun getAccessibilityConfigForApp(appName: String): JSONObject {
        val configString = accessibilityConfigDao.getLatestConfig()?.config
        if (configString != null) {
            // Throws if the stored text is not valid JSON, or if it has no object under appName.
            // The empty object is returned only when no config row exists.
            return JSONObject(configString).getJSONObject(appName)
        }
        return JSONObject()
    }
}
