package org.norvivan.databaseutils.database

import androidx.room.Database
import androidx.room.RoomDatabase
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
import org.norvivan.databaseutils.model.main.DBManager
import org.norvivan.databaseutils.model.main.VpnState

/**
 * Database manager for app
 */
@Database(
    entities = [DBManager::class, Consent::class, DataUploadFailure::class,
        AccessibilityConfig::class,
                Accessibility::class, VpnState::class], version = 5, exportSchema = true
)
/**
 * Holds the app's own tables, separate from the NIO_1 and NIO_2 databases, although all three are
 * at version 5. Any change to the entity list above needs a higher version and a migration.
 * Otherwise Room refuses to open an existing file whose stored schema hash no longer matches. With
 * exportSchema set, each version's schema is written out for migration checks.
 */
abstract class MainDatabase : RoomDatabase() {
    /**
     * Gets DAO for database manager
     * @see DBManagerDao
     */
    abstract val dbManagerDao: DBManagerDao

    /**
     * Gets DAO for consent
     * @see ConsentDao
     */
    abstract val consentDao: ConsentDao

    /**
     * Gets DAO for data failure upload attempts
     * @see DataUploadFailure
     */
    abstract val dataUploadFailureDao: DataUploadFailureDao

    /**
     * Gets DAO for accessibility config
     * @see AccessibilityConfigDao
     */
    abstract val accessibilityConfigDao: AccessibilityConfigDao

    /**
     * Gets DAO for accessibility
     * @see AccessibilityDao
     */
    abstract val accessibilityDao: AccessibilityDao

    /**
     * Gets DAO for VPN state
     * @see VpnStateDao
     */
    abstract val vpnStateDao: VpnStateDao
}
