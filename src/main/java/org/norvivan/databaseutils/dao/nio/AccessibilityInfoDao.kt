package org.norvivan.databaseutils.dao.nio

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.norvivan.databaseutils.model.nio.AccessibilityInfo

/**
 * Data Access Object (DAO) for accessibility info entries
 */
@Dao
interface AccessibilityInfoDao {
    /**
     * Gets all contents from the table
     */
    @Query("SELECT * FROM AccessibilityInfo LIMIT :limit OFFSET :offset")
    suspend fun getAccessibility(offset: Int, limit: Int): List<AccessibilityInfo>

    /**
     * Gets the most recent entry for the given app
     */
    @Query("SELECT * FROM AccessibilityInfo where appName=:appName order by eventTimeStamp desc limit 1")
    fun getRecentAccessibilityRecord(appName: String): AccessibilityInfo?

    /**
     * Inserts new entry into the database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAccessibilityInfo(accessibilityInfo: AccessibilityInfo)

    /**
     * Clears table
     */
    @Query("DELETE FROM AccessibilityInfo")
    suspend fun deleteAccessibilityInfoTable()
}
