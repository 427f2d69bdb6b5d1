package org.norvivan.databaseutils.dao.main

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

import org.norvivan.databaseutils.model.main.AccessibilityConfig

@Dao
interface AccessibilityConfigDao {

    /**
     * Each version is kept as its own row; REPLACE swaps out a row with the same version.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConfig(accessibilityConfig: AccessibilityConfig): Long

    @Query("SELECT * FROM AccessibilityConfig ORDER BY version DESC LIMIT 1")
    fun getLiveConfig(): Flow<AccessibilityConfig>

    /**
     * The row with the highest version; null until a row has been inserted.
     */
    @Query("SELECT * FROM AccessibilityConfig ORDER BY version DESC LIMIT 1")
    suspend fun getLatestConfig(): AccessibilityConfig?
}
