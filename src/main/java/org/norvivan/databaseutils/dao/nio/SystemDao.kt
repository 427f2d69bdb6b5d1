package org.norvivan.databaseutils.dao.nio

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.norvivan.databaseutils.model.nio.System

/**
 * System DAO for accessing NIO
 * @see NIO
 */

@Dao
interface SystemDao {

    /**
     * Gets all contents from the table
     */
    @Query("SELECT * FROM System LIMIT :limit OFFSET :offset")
    suspend fun getLocation(offset: Int, limit: Int): List<System>

    /**
     * Gets last mocked request for geolocation (if available)
     */
    @Query("SELECT * FROM System ORDER BY id desc limit 1")
    suspend fun getLastMockedLocation(): List<System>

    /**
     * Inserts new location into the database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocation(system: System)

    /**
     * Clears the table
     */
    @Query("DELETE FROM System")
    suspend fun deleteLocation()
}
