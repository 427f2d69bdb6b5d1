package org.norvivan.databaseutils.dao.nio

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import org.norvivan.databaseutils.model.nio.Pointer

/**
 * Pointer DAO for accessing NIO
 * @see NIO
 */

@Dao
interface PointerDao {

    /**
     * Gets pointer location
     */
    @Query("SELECT :pointerName FROM pointer")
    suspend fun getPointer(pointerName: String): Int

    /**
     * Gets pointers locations
     */
    @Query("SELECT * FROM pointer")
    suspend fun getPointer(): List<Pointer>

    /**
     * Inserts new entries into database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPointer(pointer: Pointer)

    /**
     * Update query for single column
     */
    @RawQuery
    suspend fun updatePointer(sqLiteQuery: SupportSQLiteQuery): Int

    /**
     * Clears the table
     */
    @Query("DELETE FROM pointer")
    suspend fun deletePointer()
}
