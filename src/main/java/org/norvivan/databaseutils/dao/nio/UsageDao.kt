package org.norvivan.databaseutils.dao.nio

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.norvivan.databaseutils.model.nio.Usage

/**
 * Usage DAO for accessing NIO
 * @see NIO
 */

@Dao
interface UsageDao {

    /**
     * Gets all contents from the table
     */
    @Query("SELECT * FROM Usage LIMIT :limit OFFSET :offset")
    suspend fun getUsage(offset: Int, limit: Int): List<Usage>

    /**
     * Inserts new usage info into the database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsage(usage: Usage)

    /**
     * Clears the table
     */
    @Query("DELETE FROM Usage")
    suspend fun deleteUsage()
}
