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
     * The config is kept as the single row with id 1; REPLACE swaps out any row with a conflicting
     * key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConfig(accessibilityConfig: AccessibilityConfig): Long

    @Query("SELECT * FROM accessibility_config WHERE id = 1")
    fun getLiveConfig(): Flow<AccessibilityConfig>

    /**
     * Null until that row has been inserted.
     */
    @Query("SELECT * FROM accessibility_config WHERE id = 1")
    suspend fun getLatestConfig(): AccessibilityConfig?
}
